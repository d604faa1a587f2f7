/*
 * Lets a logged-in user pick a delivery time slot for today or tomorrow from the selected shop. It
 * first forces the shop to the user's shop, and goes back to the cart if that shop takes no
 * orders. On start it downloads any missing slot lists in background tasks. Once both days are
 * known it builds one ViewSwitcher child per day, today first, then shows the chosen day. When
 * offline it shows a message and retries every 3 seconds after the dialog closes. Tapping a slot
 * stores the day, date and slot in carrello and opens the delivery place screen.
 */
package it.dorvavik.zushi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import it.dorvavik.zushi.AppConfiguration;
import it.dorvavik.zushi.R;
import it.dorvavik.zushi.comparator.OrariComparator;
import it.dorvavik.zushi.entita.Negozio;
import it.dorvavik.zushi.entita.Orario;
import it.dorvavik.zushi.entita.Utente;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class CarrelloConsegnaActivity extends ZushiBaseActivity {
	/**
	 * Holds exactly two children once built: index 0 for today and index 1 for tomorrow. setGiorno
	 * depends on this order.
	 */
	ViewSwitcher switcher;
	TextView oggiTV;
	TextView domaniTV;
	/**
	 * The label's original colour, used to un-highlight the day that is not selected.
	 */
	int defaultColor;
	/**
	 * Only OGGI and DOMANI are used. Any value other than DOMANI is shown as today.
	 */
	private int giorno = AppConfiguration.OGGI;
	Negozio negozio;	
	boolean noPostCreate = false;
	/**
	 * Runs the delayed retry on the main thread. The pending retry is removed in onPause so it
	 * does not fire while the screen is paused.
	 */
	protected Handler mHandler = new Handler();
	protected Runnable noReteRunnable;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!ifHaveToRestart()) {
        	setContentView(R.layout.carrello_consegna);
        	
            negozio = appConfiguration.getNegozio();
            
            // Se il negozio selezionato non è quello dell'utente
            // allora si resetta, lo si forza al negozio dell'utente
            Utente utente = appConfiguration.getUtente();
            // The user is dereferenced without a null check, unlike in the cart screen.
            if (!negozio.getChiave().equalsIgnoreCase(utente.getLocalita())) {
            	appConfiguration.setNegozio(utente.getLocalita());

            	negozio = appConfiguration.getNegozio();
            	
            	showMsg(getResources().getString(R.string.gen_attenzione), getResources().getString(R.string.carrello_redirect_negozio) + " " + appConfiguration.getNegozio().getNome());
            	
        		Button btn = (Button)alertDialog.findViewById(R.id.chiudi_btn);
            	btn.setOnClickListener(new View.OnClickListener() {
            		public void onClick(View vi) {
            	    	alertDialog.cancel();
            	    	
            	    	// Runs only after the redirect message is closed, so the user reads why
            	    	// the shop changed before possibly being sent back.
            	    	afterNegozioRedirect();
            		}
            	});
            }
        	
        	inizializzaActivity();
        	
        	// Recupero la data
            Bundle b = getIntent().getExtras();

            if (b != null) {
            	// Bundle.getInt returns 0 when the key is absent.
            	giorno = b.getInt("giorno");
            }
            
        	LinearLayout layout = (LinearLayout)findViewById(R.id.carrello_consegna_layout);
        	Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        	
        	layout.startAnimation(animation);
        	
        	// Day plus full month name in the default locale, for example 07 marzo under an
        	// Italian locale.
        	Format formatter = new SimpleDateFormat("dd MMMMM");
        	Calendar data;
        	TextView tmpTV;
        	
        	oggiTV = (TextView)findViewById(R.id.oggi_text);
        	oggiTV.setTypeface(font);

        	data = Calendar.getInstance();
        	tmpTV = (TextView)findViewById(R.id.oggi_data_text);
        	tmpTV.setText(formatter.format(data.getTime()));
        	tmpTV.setTypeface(font);
        	
        	domaniTV = (TextView)findViewById(R.id.domani_text);
        	domaniTV.setTypeface(font);
        	
        	// Calendar.add rolls over month and year, so 31 January gives 01 February.
        	data.add(Calendar.DATE, 1);
        	tmpTV = (TextView)findViewById(R.id.domani_data_text);
        	tmpTV.setText(formatter.format(data.getTime()));
        	tmpTV.setTypeface(font);
        	
        	// Recupero il colore di default di una label
        	defaultColor = oggiTV.getTextColors().getDefaultColor();
        	
        	switcher = (ViewSwitcher)findViewById(R.id.carrello_consegna_switcher);
        	Animation inAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.fadein);
        	Animation outAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.fadeout);
        	switcher.setAnimation(inAnimation);
        	switcher.setInAnimation(inAnimation);
        	switcher.setOutAnimation(outAnimation);
        	
        	// Called before any hour lists exist, to set the label colours and arrows.
        	// checkIfAllDownloadsAreFinished later shows the right child once the children are
        	// added.
        	setGiorno(giorno);
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        if (!ifHaveToRestart()) {
        	// Runs on every start, not only the first, so slots missing on return to the screen
        	// are fetched again.
        	downloadOrari();
        }
    }
    
    @Override
    protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(noReteRunnable);
    }
    
    /*
     * Download degli orari del negozio
     */
    private void downloadOrari() {
    	// Ho gli orari sia per oggi che per domani?
    	// Se no vado online a scaricarli
    	// Controllo prima se ho il collegamento
        if (negozio.haveOrari(AppConfiguration.OGGI) && negozio.haveOrari(AppConfiguration.DOMANI) || appConfiguration.isOnline(this)) {
	    	// The condition reads as (both days cached) or online. Only days without slots are
	    	// downloaded, each in its own task.
	    	if (!negozio.haveOrari(AppConfiguration.OGGI)) {
	    		// Download degli orari di oggi
				DownloadDeliveryHours downloadDeliveryHoursTask = new DownloadDeliveryHours();
				downloadDeliveryHoursTask.execute(getResources().getString(R.string.ws_url) + "/izushi/getdeliveryhours.asp?codNegozio=" + negozio.getChiave() + "&when=" + AppConfiguration.OGGI, AppConfiguration.OGGI);
	    	}
	    	
	    	if (!negozio.haveOrari(AppConfiguration.DOMANI)) {
	    		// Download degli orari di domani
				DownloadDeliveryHours downloadDeliveryHoursTask = new DownloadDeliveryHours();
				downloadDeliveryHoursTask.execute(getResources().getString(R.string.ws_url) + "/izushi/getdeliveryhours.asp?codNegozio=" + negozio.getChiave() + "&when=" + AppConfiguration.DOMANI, AppConfiguration.DOMANI);
	    	}
	    	
	    	// If both days were already cached, the lists are built right away. Otherwise each
	    	// task's onPostExecute calls this again, and the lists are built only once the last
	    	// missing day has arrived.
	    	checkIfAllDownloadsAreFinished();
        }
        else {
            showMsg(getResources().getString(R.string.gen_attenzione), getResources().getString(R.string.gen_no_online_msg));
			Button btn = (Button)alertDialog.findViewById(R.id.chiudi_btn);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vi) {
			    	alertDialog.cancel();
			    	
					// The retry starts only after the dialog is closed. If still offline, the
					// retry shows the dialog again, so the loop continues while the user keeps
					// closing it.
					noRete();
				}
			});
        }
    }
    
    /*
     * Programma la chiamata fra 3 secondi, ritenta il collegamento
     */
	protected void noRete() {
		// Riprovo il collegamento fra 3 secondi
		noReteRunnable = new Runnable() {
			public void run() {
				downloadOrari();
			}
		};
		// 3000 ms, matching the 3 second retry. Only the latest runnable is kept in the field for
		// onPause to remove.
		mHandler.postDelayed(noReteRunnable, 3000);
	}
    
	/*
	 * Eseguito dopo il reindirizzamento al negozio dell'utente
	 */
	protected void afterNegozioRedirect() {
    	// Only the value 1 means the shop takes orders. Otherwise the cart screen is opened, which
    	// shows the closed-shop message.
    	if (negozio.getf_ordini_attivi() != 1) {
			// Il negozio selezionato non accetta ordini
			// Ritorno nel carrello
    		Intent i = new Intent(this, CarrelloActivity.class);
    		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    		startActivity(i);
    	}		
	}
	
    /*
     * Controlla se ha scaricato tutti gli orari
     */
    private void checkIfAllDownloadsAreFinished() {
    	// Ho gli orari sia per oggi che per domani?
    	if (negozio.haveOrari(AppConfiguration.OGGI) && negozio.haveOrari(AppConfiguration.DOMANI)) {
	    	// Clearing first prevents a second call from stacking the days after the existing
	    	// children and breaking the 0/1 mapping.
	    	switcher.removeAllViews();

	    	// Faccio la lista degli orari
        	addOrariToSwitcher(AppConfiguration.OGGI);
        	addOrariToSwitcher(AppConfiguration.DOMANI);
        	// removeAllViews shows the first child again: show the chosen day
        	switcher.setDisplayedChild(giorno);
    	}
    }

    /*
     * Aggiunge lo scroller con gli orari
     */
    private void addOrariToSwitcher(final int giorno) {
    	final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	final TreeMap<String, Orario> orari = negozio.getOrari(giorno);
    	
    	if (orari.size() > 0) {
	    	final ScrollView scroller = (ScrollView)inflater.inflate(R.layout.carrello_consegna_layout, null);
	    	switcher.addView(scroller);
	
			LinearLayout orariLayout = (LinearLayout)scroller.findViewById(R.id.orari_layout);
	
	        // Inserisco gli orari
	    	List<Orario> listaOrari = new ArrayList<Orario>(orari.values()); 
	    	
	    	OrariComparator comp = new OrariComparator();
	    	Collections.sort(listaOrari, comp);
	    	
			for (final Orario orario : listaOrari) {
				LinearLayout rowLayout = (LinearLayout)inflater.inflate(R.layout.carrello_consegna_row, null);
				rowLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						selezionatoOrario(giorno, orario);
					}
				});
				
		        // Riferimento al TextView
		        TextView textView = (TextView)rowLayout.findViewById(R.id.carrello_consegna_row_text);
		        textView.setText(orario.getDescrizione());
		        textView.setTypeface(font);
				
		        orariLayout.addView(rowLayout);
			}
    	}
    	else {
			// A day with no slots still gets one placeholder child, which keeps tomorrow at index
			// 1 even when today is empty.
			LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.carrello_consegna_no_orari_layout, null);
			switcher.addView(layout);
			
			TextView textView = (TextView)layout.findViewById(R.id.no_orari_text);
			textView.setTypeface(font);
    	}
    }
    
    /*
     * Oggi
     */
    public void oggi(View v) {
    	// Only switches when the other day is shown, so tapping the current day does nothing.
    	if (this.giorno == AppConfiguration.DOMANI) {
    		setGiorno(AppConfiguration.OGGI);
    	}
    }
    
    /*
     * Domani
     */
    public void domani(View v) {
    	if (this.giorno == AppConfiguration.OGGI) {
    		setGiorno(AppConfiguration.DOMANI);
    	}
    }
    
    /*
     * Imposta il giorno
     */
    private void setGiorno(int giorno) {
    	this.giorno = giorno;
    	
    	ImageView frecciaOggi = (ImageView)findViewById(R.id.oggi_freccia);
    	ImageView frecciaDomani = (ImageView)findViewById(R.id.domani_freccia);

    	// Any value other than DOMANI shows today.
    	if (giorno == AppConfiguration.DOMANI) {
    		switcher.setDisplayedChild(1);
    		
    		oggiTV.setTextColor(defaultColor);
    		domaniTV.setTextColor(getResources().getColor(R.color.verdeZushi));

    		frecciaDomani.setVisibility(View.VISIBLE);
    		frecciaOggi.setVisibility(View.INVISIBLE);
    	}
    	else {
    		switcher.setDisplayedChild(0);
    		
    		oggiTV.setTextColor(getResources().getColor(R.color.verdeZushi));
    		domaniTV.setTextColor(defaultColor);
    		
    		frecciaOggi.setVisibility(View.VISIBLE);
    		frecciaDomani.setVisibility(View.INVISIBLE);
    	}
    }
    
    /*
     * Selezionato un'orario
     */
	private void selezionatoOrario(int giorno, Orario orario) {
        Calendar dataConsegna = Calendar.getInstance();
        // The day constant is added as a number of days to the current date, giving the delivery
        // date for the chosen list.
        dataConsegna.add(Calendar.DATE, giorno);

		// Salvo nel carrello la data e l'orario di consegna
		carrello.setGiornoConsegna(giorno);
        carrello.setDataConsegna(dataConsegna);
        carrello.setOrarioConsegna(orario);
        
		// Passo alla chiamata successiva
		Intent i = new Intent(this, CarrelloLuogoConsegnaActivity.class);
	    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    startActivity(i);
    }
    
    /**
     * giorno is set from the second execute parameter in doInBackground and used in onPostExecute
     * to file the response under the right day.
     */
    private class DownloadDeliveryHours extends AsyncTask<Object, Void, String> {
	    int giorno;

	    protected String doInBackground(Object... parameters) {
	    	URL aURL;
	    	String resultStr = "";
	    	
	    	try {
	            aURL = new URL((String)parameters[0]);
	            giorno = (Integer)parameters[1];

	            BufferedReader in = new BufferedReader(new InputStreamReader(
	                    aURL.openStream(), "ISO8859_1"));
	            String inputLine;
	            while ((inputLine = in.readLine()) != null) {
	            	resultStr = resultStr.concat(inputLine);
	            }
	            in.close();
	    	}
	    	catch(Exception e) {
	    		// After cancel(true), AsyncTask does not call onPostExecute, so no slots are
	    		// stored for this day. networkError leads to afterNetworkError, which retries.
	    		this.cancel(true);
	    		
	    		networkError();
	    	}

	    	return resultStr;
	    }
		
	    protected void onPostExecute(String resultStr) {
	        // The raw response text is handed to the shop to be stored under this day.
	        // checkIfAllDownloadsAreFinished then builds the lists once both days are present.
	        negozio.setOrari(giorno, resultStr);
	        
	        checkIfAllDownloadsAreFinished();
	    }
	}
    
    @Override
    public void afterNetworkError() {
    	// After the base handling, downloadOrari runs again and requests only the days still
    	// missing.
    	super.afterNetworkError();
    	
		// Riprovo il collegamento
		downloadOrari();
    }
    
    @Override
    public void onBackPressed() {
    	Intent i = new Intent(this, CarrelloActivity.class);
	    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    startActivity(i);
	}
}
