/*
 * Shows the cart. It may first switch the selected shop to the logged-in user's shop. If that shop
 * takes orders, it lists each cart product, sorted by ProdottiComparator, with a quantity spinner
 * and a photo; otherwise it shows an empty or closed message and hides the continue button.
 * Spinner changes write the new quantity into carrello and refresh the total. Picking 0 asks for
 * confirmation, and on yes restarts the activity to rebuild every row. Photos not yet cached are
 * fetched by a background task that fills the row's image and stores the drawable on the product
 * so later rebuilds reuse it.
 */
package it.dorvavik.zushi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import it.dorvavik.zushi.AppConfiguration;
import it.dorvavik.zushi.R;
import it.dorvavik.zushi.Utils;
import it.dorvavik.zushi.comparator.ProdottiComparator;
import it.dorvavik.zushi.entita.Negozio;
import it.dorvavik.zushi.entita.Prodotto;
import it.dorvavik.zushi.entita.ProdottoQta;
import it.dorvavik.zushi.entita.Utente;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class CarrelloActivity extends ZushiBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (!ifHaveToRestart()) {
		
			setContentView(R.layout.carrello);
			
            Negozio negozio = appConfiguration.getNegozio();
            
            // Se il negozio selezionato non è quello dell'utente (se ce l'ha)
            // allora si resetta, lo si forza al negozio dell'utente
            Utente utente = appConfiguration.getUtente();
            // The keys are compared ignoring case. With no user, the selected shop is kept as it
            // is.
            if (utente != null && !negozio.getChiave().equalsIgnoreCase(utente.getLocalita())) {
            	appConfiguration.setNegozio(utente.getLocalita());

            	// The local reference is re-read after setNegozio so the order check below uses
            	// the user's shop, not the old one.
            	negozio = appConfiguration.getNegozio();
            	
            	showMsg(getResources().getString(R.string.gen_attenzione), getResources().getString(R.string.carrello_redirect_negozio) + " " + appConfiguration.getNegozio().getNome());
            }
             	
			inizializzaActivity();
    
			LinearLayout layout = (LinearLayout)findViewById(R.id.carrello_layout);
        	Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        	
        	layout.startAnimation(animation);

        	// Area prodotti
        	LinearLayout prodottiLayout = (LinearLayout)findViewById(R.id.carrello_prodotti_list);
	
        	// Titolo del carrello
        	TextView tmpTV = (TextView)findViewById(R.id.carrello_titolo_text);
        	tmpTV.setText(getResources().getString(R.string.carrello_titolo_text));
        	tmpTV.setTypeface(font);
        	
        	// Totale
        	tmpTV = (TextView)findViewById(R.id.carrello_totale_text);
        	// The cart total is held as an int and turned into display text by
        	// Utils.intValueToFloatString; aggiornaTotale repeats this same formatting.
        	tmpTV.setText("€ " + Utils.intValueToFloatString(carrello.getTotale()));
        	tmpTV.setTypeface(font);
        	
        	// Bottone
        	Button btn1 = (Button)findViewById(R.id.carrello_prosegui_btn);
        	btn1.setTypeface(font);

        	// Lista prodotti
        	final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	TreeMap<Integer, ProdottoQta> prodotti = carrello.getProdotti();

        	// Only the value 1 means the shop takes orders. Any other value shows the closed-shop
        	// message with [negozio] replaced by the shop name.
        	if (negozio.getf_ordini_attivi() == 1) {
            	if (prodotti.size() > 0) {
	        		// Inserisco i prodotti ordinati per descrizione
	        		List<ProdottoQta> listaProdotti = new ArrayList<ProdottoQta>(prodotti.values()); 
	
	        		ProdottiComparator comp = new ProdottiComparator();
	        		// The list is built from the map's values, so it holds the same product
	        		// objects as the cart. Later setFoto calls on them are therefore seen by the
	        		// cart.
	        		Collections.sort(listaProdotti, comp);
	
	        		for (final ProdottoQta prodotto : listaProdotti) {
	        			final LinearLayout rowLayout = (LinearLayout)inflater.inflate(R.layout.carrello_row, null);
	
	                    // Riferimento al TextView
	        			TextView txtNome = (TextView)rowLayout.findViewById(R.id.carrello_row_nome_text);
	        			txtNome.setText(prodotto.getNome().toUpperCase());
	        			txtNome.setTypeface(font);
	        			
	        			// Riferimento al TextView
	        			TextView txtPrezzo = (TextView)rowLayout.findViewById(R.id.carrello_row_prezzo_text);
	        			txtPrezzo.setText("€ " +prodotto.getPrezzoStr());
	        			txtPrezzo.setTypeface(font);

	        			// Riferimento allo spinner
	        			final Spinner spinner = (Spinner)rowLayout.findViewById(R.id.carrello_row_spinner);
	        			// The spinner position is taken to equal the quantity, so position n is
	        			// expected to show the number n. The listener reads the shown text, not
	        			// the position.
	        			spinner.setSelection(prodotto.getQuantita());
	
	        			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            		    public void onItemSelected(AdapterView<?> parent, View vi, int pos, long id) {
	            		    	// Prendo il valore della quantità
	            		    	TextView quantitaTV = (TextView)vi;
	            		    	// The quantity is parsed from the selected item's text, so each
	            		    	// spinner entry must be a plain integer or parseInt throws.
	            		    	int quantita = Integer.parseInt("" + quantitaTV.getText());
	
	            		    	// Se quantità è 0 do conferma della cancellazione
	            		    	if (quantita == 0) {
	            		    		// Se si conferma viene eliminato dal carrello
	            		    		// altrimenti si ripristina la quantità precedente
	            		    		chiediConfermaCancellazione(spinner, prodotto);
	            		    	}
	            		    	else {
	            		    		// A non-zero quantity is written straight into the cart and
	            		    		// the total is refreshed. A zero is not written until the user
	            		    		// confirms.
	            		    		aggiungi(prodotto, quantita);
	            		    	}
	            		    }
	
	            		    @Override
	            		    public void onNothingSelected(AdapterView<?> parent) {
	            		    }
	            		});

	        			// Foto
	        			if (prodotto.getFoto() != null) {
	        				// La foto è stata scaricata ed è in cache
	        				ProgressBar progBar = (ProgressBar)rowLayout.findViewById(R.id.carrello_row_progress);
	        				progBar.setVisibility(View.GONE);
	        				
	        				ImageView iv = (ImageView)rowLayout.findViewById(R.id.carrello_row_foto);
	        				// A photo cached on the product by an earlier download is reused, so
	        				// no request is made.
	        				iv.setImageDrawable(prodotto.getFoto());
	        			}
	        			else {
	        				// La foto deve ancora essere scaricata
	        				if (prodotto.getIdFoto() != 0) {
	        					String nomeFoto = "" + prodotto.getIdFoto();
	                        	// The id is left-padded with zeros to six digits, then prefixed.
	                        	// For example, id 42 becomes 000042 and then i_000042, giving
	                        	// src=i_000042.jpg&w=200. Ids of six or more digits are left
	                        	// unchanged.
	                        	while (nomeFoto.length() < 6) {
	        	                	nomeFoto = "0" + nomeFoto;
	                        	}
	                        	nomeFoto = "i_" + nomeFoto;
	    				    	
	        					DownloadFoto downloadFotoTask = new DownloadFoto();
	        		    		// The three parameters are the URL, the row to update and the
	        		    		// product to cache on; doInBackground reads them in this order.
	        		    		downloadFotoTask.execute(getResources().getString(R.string.ws_url) + "/db/lib/resize.aspx?src=" + nomeFoto + ".jpg&w=200", rowLayout, prodotto);
	        				}
	        			}
	
	        			prodottiLayout.addView(rowLayout);
	        	    }
            	}
            	else {
    				// Carrello vuoto
    				final LinearLayout rowLayout = (LinearLayout)inflater.inflate(R.layout.carrello_empty, null);
    				
    				TextView txtEmpty = (TextView)rowLayout.findViewById(R.id.carrello_empty_text);
    				txtEmpty.setText(getResources().getString(R.string.carrello_empty_text));
    				txtEmpty.setTypeface(font);
    				
    				prodottiLayout.addView(rowLayout);
    				
    				// Hidden and disabled together, so prosegui cannot be reached when there is
    				// nothing to order.
    				btn1.setVisibility(Button.GONE);
    				btn1.setEnabled(false);
            	}
        	}
        	else {
				// Non si accettano ordini nel negozio selezionato
				final LinearLayout rowLayout = (LinearLayout)inflater.inflate(R.layout.carrello_empty, null);
				
				TextView txtEmpty = (TextView)rowLayout.findViewById(R.id.carrello_empty_text);
				txtEmpty.setText(getResources().getString(R.string.carrello_no_ordini_attivi_text).replace("[negozio]", negozio.getNome()));
				txtEmpty.setTypeface(font);
				
				prodottiLayout.addView(rowLayout);
				
				btn1.setVisibility(Button.GONE);
				btn1.setEnabled(false);
        	}
        }
    }
    
	/**
	 * rowLayout and prodotto are set in doInBackground and read in onPostExecute, which AsyncTask
	 * runs on the UI thread after the background work ends. One instance serves one row.
	 */
	private class DownloadFoto extends AsyncTask<Object, Void, Drawable> {
		LinearLayout rowLayout;
		Prodotto prodotto;
		
	    protected Drawable doInBackground(Object... parameters) {
	    	URL aURL;
	    	Object content = null;
	    	
	    	try {
	            aURL = new URL((String)parameters[0]);
	            rowLayout = (LinearLayout)parameters[1];
	            prodotto = (Prodotto)parameters[2];
	            
	            // getContent returns the response content, which is cast below to an InputStream
	            // and decoded into a Drawable.
	            content = aURL.getContent();            
	    	}
	    	catch(Exception e) {
	    		Log.e("APP", "Eccezione durante download della foto " + e.toString());
	    	}

	        // The stream is closed after decoding, and any error while closing is ignored.
	        Drawable image = Drawable.createFromStream((InputStream)content, "src");
	        try { if (content != null) ((InputStream)content).close(); } catch (Exception e) { }
	        
	    	return image;
	    }
		
	    protected void onPostExecute(Drawable result) {
	    	// La foto è stata scaricata
	    	ProgressBar progBar = (ProgressBar)rowLayout.findViewById(R.id.carrello_row_progress);
	    	progBar.setVisibility(View.GONE);
	    	
	        ImageView fotografia = (ImageView)rowLayout.findViewById(R.id.carrello_row_foto);
	        fotografia.setImageDrawable(result);

	        // Salvo in cache l'immagine
	        prodotto.setFoto(result);
	    }
	}
	
	/*
	 * Conferma la cancellazione
	 */
	private void chiediConfermaCancellazione(final Spinner spinner, final ProdottoQta prodotto) {
    	// The buttons are looked up on alertDialog right after showConfirmMsg, and this code
    	// relies on that order to attach the listeners to the dialog just shown.
    	showConfirmMsg(getResources().getString(R.string.gen_conferma), getResources().getString(R.string.carrello_rimozione_msg));
    	
    	Button btnSi = (Button)alertDialog.findViewById(R.id.si_btn);
    	btnSi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	alertDialog.cancel();

		    	// Rimuove il prodotto
		    	carrello.addProdotto(prodotto, 0);
				
				// Ricarica il carrello
				ricaricaCarrello();
			}
		});

    	Button btnNo = (Button)alertDialog.findViewById(R.id.no_btn);
    	btnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	alertDialog.cancel();
		    	
		    	// The spinner goes back to the product's stored quantity, because the zero choice
		    	// was never passed to the cart.
		    	spinner.setSelection(prodotto.getQuantita());
		    	
		    	// Aggiorna il totale del carrello
				aggiornaTotale();
			}
		});
	}
	
	/*
	 * Aggiunge il prodotto al carrello
	 */
	private void aggiungi(Prodotto prodotto, int quantita) {
    	// The product is added or updated with the given quantity; setting quantity 0 is how the
    	// yes branch removes it.
    	carrello.addProdotto(prodotto, quantita);
		
    	// Aggiorna il totale del carrello
		aggiornaTotale();
	}
	
	/*
	 * Aggiorna il totale del carrello
	 */
	private void aggiornaTotale() {
    	// Only the total label is updated; the product rows are left as they are.
    	TextView tmpTV = (TextView)findViewById(R.id.carrello_totale_text);
    	tmpTV.setText("€ " + Utils.intValueToFloatString(carrello.getTotale()));
	}
	
	/*
	 * Ricarica il carrello
	 */
	private void ricaricaCarrello() {
    	// A new instance of this activity is started so every row is rebuilt, and this one is
    	// finished.
    	Intent i = new Intent(this, CarrelloActivity.class);
	    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    startActivity(i);			
	    finish();
	}
	
	/*
	 * Prosegue
	 */
	public void prosegui(View v) {
    	// Se l'utente ha già fatto la login si procede direttamente con
    	// la schermata successiva, altrimenti si passa prima dalla login
        if (appConfiguration.isUtenteLoggato()) {
    		// Utente già loggato
    		Intent i = new Intent(this, CarrelloConsegnaActivity.class);
    	    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	    // The delivery screen reads this extra to decide which day is shown first; it opens on
    	    // today.
    	    i.putExtra("giorno", AppConfiguration.OGGI);
    	    startActivity(i);
    	}
    	else {
        	// Login
    		Intent i = new Intent(this, MyzushiLoginActivity.class);
    	    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	    // The login screen receives the next screen's class name as a plain string.
    	    i.putExtra("returnActivity", "CarrelloConsegnaActivity");
    	    startActivity(i);
    	}
    }

	@Override
	public void onBackPressed() {
    	Intent i = new Intent(this, MenuListActivity.class);
	    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    startActivity(i);
	}
}
