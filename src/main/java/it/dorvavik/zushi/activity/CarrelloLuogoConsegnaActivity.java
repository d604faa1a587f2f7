/*
 * Lets the user choose delivery or takeaway for the current cart, fill in the contact details and
 * send the order to the web service. onCreate reads the shop and user from appConfiguration,
 * checks whether delivery is allowed and fills both switcher panels. The delivery and takeaway
 * handlers change the visible panel through setLuogo. The prosegui_* handlers validate the form
 * and ask for confirmation, then the *_ok methods start SaveOrder, which posts the order fields
 * and the cart lines. The luogo, speseConsegna and attendereDialog fields carry state from setup
 * and the handlers through to the background task and its callback.
 */
package it.dorvavik.zushi.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import it.dorvavik.zushi.AppConfiguration;
import it.dorvavik.zushi.R;
import it.dorvavik.zushi.Utils;
import it.dorvavik.zushi.entita.Negozio;
import it.dorvavik.zushi.entita.ProdottoQta;
import it.dorvavik.zushi.entita.Utente;
import it.dorvavik.zushi.widget.FormEditText;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CarrelloLuogoConsegnaActivity extends ZushiBaseActivity {
	/**
	 * Loaded in onCreate and read again by SaveOrder when building the request, so SaveOrder
	 * depends on onCreate having run its full setup.
	 */
	protected Negozio negozio;
	protected Utente utente;
	/**
	 * DELIVERY or TAKEAWAY; it also matches the switcher child index.
	 */
	private int luogo=AppConfiguration.DELIVERY;
	/**
	 * Same integer unit as the shop's minimum-order amounts, which are divided by 100 for display.
	 * It is set only when the delivery form is built and stays 0 otherwise.
	 */
	protected int speseConsegna=0;
	ViewSwitcher switcher;
	TextView deliveryTV;
	TextView takeawayTV;
	/**
	 * Text colour of the delivery label read before any highlight is applied; setLuogo uses it to
	 * return the unselected label to its normal colour.
	 */
	int defaultColor;
	/**
	 * Shown by the *_ok methods just before SaveOrder starts and cancelled first thing in
	 * onPostExecute.
	 */
	protected ProgressDialog attendereDialog;

	/**
	 * Label ids of the delivery form; onCreate only uses them to apply the custom font.
	 */
	private int[] labelRef = new int[]{
			R.id.consegna_nome_txt,
			R.id.consegna_cognome_txt,
			R.id.consegna_indirizzo_txt,
			R.id.consegna_numero_txt,
			R.id.consegna_campanello_txt,
			R.id.consegna_telefono_txt,
			R.id.consegna_note_txt
	};
	/**
	 * Input ids of the delivery form, in the same order as labelRef. onCreate applies the font to
	 * them, and prosegui_delivery casts each one to FormEditText to validate it, so every id here
	 * must be a FormEditText in the layout.
	 */
	private int[] inputRef = new int[]{
			R.id.consegna_nome_input,
			R.id.consegna_cognome_input,
			R.id.consegna_indirizzo_input,
			R.id.consegna_numero_input,
			R.id.consegna_campanello_input,
			R.id.consegna_telefono_input,
			R.id.consegna_note_input
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When ifHaveToRestart returns true none of the setup below runs, so the view fields stay
		// null.
		if (!ifHaveToRestart()) {
			setContentView(R.layout.carrello_consegna_luogo);
			inizializzaActivity();
			LinearLayout layout = (LinearLayout)findViewById(R.id.carrello_luogo_consegna_layout);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
			layout.startAnimation(animation);		

			negozio = appConfiguration.getNegozio();
			utente = appConfiguration.getUtente();

			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			switcher = (ViewSwitcher)findViewById(R.id.carrello_luogo_consegna_switcher);
			Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
			Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
			switcher.setAnimation(inAnimation);
			switcher.setInAnimation(inAnimation);
			switcher.setOutAnimation(outAnimation);

			LinearLayout deliveryLayout = (LinearLayout)findViewById(R.id.delivery_layout);
			LinearLayout takeawayLayout = (LinearLayout)findViewById(R.id.takeaway_layout);
			deliveryTV = (TextView)findViewById(R.id.delivery_text);
			deliveryTV.setTypeface(font);
			takeawayTV = (TextView)findViewById(R.id.takeaway_text);
			takeawayTV.setTypeface(font);
			// Captured here, before setLuogo recolours anything, so it holds the layout's own
			// colour.
			defaultColor = deliveryTV.getTextColors().getDefaultColor();

			boolean fNoDelivery = false;
			String fNoDeliveryMsg="";
			// CHECK IMPORTO MINIMO
			int totale = carrello.getTotale();
			// Bit 1 of the shop flags enables delivery and bit 2 enables takeaway. With a value of
			// 3 both panels get their forms; with 2 only takeaway does, and the delivery panel
			// shows the "no delivery" message.
			if((negozio.getf_delivery_takeaway() & 1) == 1){
				// Chooses which minimum order applies to the cart's delivery slot. Any value other
				// than lunch or dinner skips the check, so delivery stays allowed.
				int fPranzoCena = carrello.getOrarioConsegna().getfPranzoCena();
				switch(fPranzoCena){
				case AppConfiguration.PRANZO:
					if(totale < negozio.getCar_ordine_min_consegna_pranzo()){
						fNoDelivery=true;
						fNoDeliveryMsg=getResources().getString(R.string.carrello_luogo_consegna_no_delivery_pranzo_msg);
						// A minimum of 1500 gives 1500 / 100.0 = 15.0, so the placeholder becomes
						// "15.0".
						fNoDeliveryMsg=fNoDeliveryMsg.replace("[IMPORTO]","" + (negozio.getCar_ordine_min_consegna_pranzo() / 100.0));
					}
					break;
				case AppConfiguration.CENA:
					if(totale < negozio.getCar_ordine_min_consegna_cena()){
						fNoDelivery=true;
						fNoDeliveryMsg=getResources().getString(R.string.carrello_luogo_consegna_no_delivery_cena_msg);
						fNoDeliveryMsg=fNoDeliveryMsg.replace("[IMPORTO]","" + (negozio.getCar_ordine_min_consegna_cena() / 100.0));
					}
					break;
				default:
					break;
				}				
			}else{
				fNoDelivery=true;
				fNoDeliveryMsg=getResources().getString(R.string.carrello_luogo_consegna_no_delivery_msg);
			}
			// The delivery form, including its confirm button, is inflated only in this branch.
			// Otherwise the panel holds just the message, so prosegui_delivery cannot be reached
			// from it.
			if(fNoDelivery==false){
				LinearLayout deliveryContentsLayout = (LinearLayout)inflater.inflate(R.layout.carrello_consegna_luogo_delivery_layout, null);
				deliveryLayout.addView(deliveryContentsLayout);
				speseConsegna=negozio.getCar_spese_consegna();
				// Delivery becomes free once the cart reaches the threshold. For example, with a
				// fee of 250, a limit of 2000 and a total of 2500, speseConsegna ends up 0.
				if(totale >= negozio.getCar_limite_consegna_gratis()) speseConsegna=0;
				String speseConsegnaStr = Utils.intValueToFloatString(speseConsegna) + " €";
				TextView speseConsegnaLabel = (TextView)deliveryContentsLayout.findViewById(R.id.spese_consegna_label);
				speseConsegnaLabel.setTypeface(font);
				TextView speseConsegnaText = (TextView)deliveryContentsLayout.findViewById(R.id.spese_consegna_text);
				speseConsegnaText.setText(speseConsegnaStr);
				speseConsegnaText.setTypeface(font);
				
				// LABEL INPUT
				TextView tmp;
				for (int ref: labelRef){
					tmp = (TextView)deliveryContentsLayout.findViewById(ref);
					tmp.setTypeface(font);		         
				}
				EditText tmp2;
				for (int ref: inputRef){
					tmp2 = (EditText)deliveryContentsLayout.findViewById(ref);
					tmp2.setTypeface(font);		         
				}
				
				// DATI UTENTE
				if(utente.getNome()!=null){
					tmp2 = (EditText)deliveryContentsLayout.findViewById(R.id.consegna_nome_input);
					tmp2.setText(utente.getNome());		         
				} 
				if(utente.getCognome()!=null){
					tmp2 = (EditText)deliveryContentsLayout.findViewById(R.id.consegna_cognome_input);
					tmp2.setText(utente.getCognome());		         
				}
				if(utente.getIndirizzo()!=null){
					tmp2 = (EditText)deliveryContentsLayout.findViewById(R.id.consegna_indirizzo_input);
					tmp2.setText(utente.getIndirizzo());		         
				}
				if(utente.getNumero()!=null){
					tmp2 = (EditText)deliveryContentsLayout.findViewById(R.id.consegna_numero_input);
					tmp2.setText(utente.getNumero());		         
				}
				if(utente.getCampanello()!=null){
					tmp2 = (EditText)deliveryContentsLayout.findViewById(R.id.consegna_campanello_input);
					tmp2.setText(utente.getCampanello());		         
				}
				if(utente.getTelefono()!=null){
					tmp2 = (EditText)deliveryContentsLayout.findViewById(R.id.consegna_telefono_input);
					tmp2.setText(utente.getTelefono());		         
				}
				
				Button buttonDelivery = (Button)deliveryContentsLayout.findViewById(R.id.delivery_conferma_btn);
				buttonDelivery.setTypeface(font);
			}else{
				LinearLayout msgLayout = (LinearLayout)inflater.inflate(R.layout.carrello_consegna_luogo_msg_layout, null);
				deliveryLayout.addView(msgLayout);
				TextView textView = (TextView)msgLayout.findViewById(R.id.msg_text); 
				textView.setText(fNoDeliveryMsg);
				textView.setTypeface(font);
			}

			// Tests bit 2 independently of bit 1, so the takeaway panel is decided separately from
			// the delivery checks above.
			if((negozio.getf_delivery_takeaway() & 2) == 2){
				LinearLayout takeawayContentsLayout = (LinearLayout)inflater.inflate(R.layout.carrello_consegna_luogo_takeaway_layout, null);
				takeawayLayout.addView(takeawayContentsLayout);
				TextView takeawayTesto = (TextView)takeawayContentsLayout.findViewById(R.id.takeaway_testo);
				takeawayTesto.setTypeface(font);
				TextView takeawayNoteTxt = (TextView)takeawayContentsLayout.findViewById(R.id.takeaway_note_txt);
				takeawayNoteTxt.setTypeface(font);
				FormEditText takeawayNoteInput = (FormEditText)takeawayContentsLayout.findViewById(R.id.takeaway_note_input);
				takeawayNoteInput.setTypeface(font);
				Button takeawayConfermaBtn = (Button)takeawayContentsLayout.findViewById(R.id.takeaway_conferma_btn);
				takeawayConfermaBtn.setTypeface(font);
			}else{
				LinearLayout msgLayout = (LinearLayout)inflater.inflate(R.layout.carrello_consegna_luogo_msg_layout, null);
				takeawayLayout.addView(msgLayout);
				TextView textView = (TextView)msgLayout.findViewById(R.id.msg_text);
				textView.setText(getResources().getString(R.string.carrello_luogo_consegna_no_takeaway_msg));
				textView.setTypeface(font);
			}	    

			// Applies the initial DELIVERY selection to the switcher, labels and arrows. It has to
			// run after switcher, deliveryTV, takeawayTV and defaultColor are assigned, because
			// setLuogo uses all of them.
			setLuogo(luogo);
		}
	}	

	/**
	 * The (View) parameter fits an onClick handler. It calls setLuogo only when the choice
	 * actually changes.
	 */
	public void delivery(View v) {
		if(luogo == AppConfiguration.TAKEAWAY){
			setLuogo(AppConfiguration.DELIVERY);
		}		
	}	

	public void takeaway(View v) {
		if(luogo == AppConfiguration.DELIVERY){
			setLuogo(AppConfiguration.TAKEAWAY);
		}		
	}

	/**
	 * Child 0 of the switcher is the delivery panel and child 1 is takeaway. The selected label
	 * turns green, the other goes back to defaultColor, and only the selected side's arrow is
	 * visible.
	 */
	private void setLuogo(int luogo) {
		this.luogo = luogo;
		ImageView frecciaDelivery = (ImageView)findViewById(R.id.delivery_freccia);
		ImageView frecciaTakeaway = (ImageView)findViewById(R.id.takeaway_freccia);		
		if(luogo == AppConfiguration.TAKEAWAY){
			switcher.setDisplayedChild(1);
			deliveryTV.setTextColor(defaultColor);
			takeawayTV.setTextColor(getResources().getColor(R.color.verdeZushi));
			frecciaDelivery.setVisibility(View.INVISIBLE);
			frecciaTakeaway.setVisibility(View.VISIBLE);
		}else{
			switcher.setDisplayedChild(0);			
			deliveryTV.setTextColor(getResources().getColor(R.color.verdeZushi));
			takeawayTV.setTextColor(defaultColor);
			frecciaDelivery.setVisibility(View.VISIBLE);
			frecciaTakeaway.setVisibility(View.INVISIBLE);
		}
	}	
	


	// DELIVERY
	public void prosegui_delivery(View v) {
		// The loop keeps calling testValidity after a failure instead of stopping at the first
		// invalid field, so every field in inputRef is checked on each tap.
		Boolean novalida = false;
		FormEditText tmpFet;
		for (int ref: inputRef){
			tmpFet = (FormEditText)findViewById(ref);
			if(tmpFet.testValidity()==false){
				novalida=true;
			}
		}
		if(novalida){
			showMsg(getResources().getString(R.string.gen_attenzione), getResources().getString(R.string.carrello_luogo_consegna_errore_form));
		}else{
			// showConfirmMsg leaves the dialog in the inherited alertDialog field, so the two
			// buttons are looked up in it right after it is shown. Only "si" goes on to
			// submission; both buttons close the dialog.
			showConfirmMsg(getResources().getString(R.string.gen_conferma), getResources().getString(R.string.carrello_luogo_consegna_conferma_spedizione_ordine)); 
			Button btnSi = (Button)alertDialog.findViewById(R.id.si_btn);
			btnSi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					alertDialog.cancel();
					prosegui_delivery_ok();
				}		
			});
			Button btnNo = (Button)alertDialog.findViewById(R.id.no_btn);
			btnNo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					alertDialog.cancel();
				}
			});
		}
	}

	public void prosegui_delivery_ok() {
		if(appConfiguration.isOnline(this)){
			attendereDialog = ProgressDialog.show(this, "", getResources().getString(R.string.registrazione_salvataggio_in_corso), true);
			// The first argument is parsed in doInBackground and compared with
			// AppConfiguration.DELIVERY to decide where the contact fields come from. The second
			// is the fee computed in onCreate, formatted as a string.
			new SaveOrder().execute("0",Utils.intValueToFloatString(speseConsegna));
		}else{
			showMsg(getResources().getString(R.string.gen_attenzione), getResources().getString(R.string.gen_no_online_msg));
		}
	}


	// TAKEAWAY
	public void prosegui_takeaway(View v) {
		Boolean novalida = false;
		// Only the notes field exists in the takeaway form, so it is the only field validated.
		FormEditText tmpFet = (FormEditText)findViewById(R.id.takeaway_note_input);
		if(tmpFet.testValidity()==false){
			novalida=true;
		}
		if(novalida){
			showMsg(getResources().getString(R.string.gen_attenzione), getResources().getString(R.string.carrello_luogo_consegna_errore_form));
		}else{
			showConfirmMsg(getResources().getString(R.string.gen_conferma), getResources().getString(R.string.carrello_luogo_consegna_conferma_spedizione_ordine)); 
			Button btnSi = (Button)alertDialog.findViewById(R.id.si_btn);
			btnSi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					alertDialog.cancel();
					prosegui_takeaway_ok();
				}		
			});
			Button btnNo = (Button)alertDialog.findViewById(R.id.no_btn);
			btnNo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					alertDialog.cancel();
				}
			});
		}
	}

	public void prosegui_takeaway_ok() {
		if(appConfiguration.isOnline(this)){ 
			attendereDialog = ProgressDialog.show(this, "", getResources().getString(R.string.registrazione_salvataggio_in_corso), true);
			// Takeaway sends type "1" and a fixed fee of "0"; speseConsegna is not used here.
			new SaveOrder().execute("1","0");
		}else{
			showMsg(getResources().getString(R.string.gen_attenzione), getResources().getString(R.string.gen_no_online_msg));
		}
	}

	/**
	 * Called only after the server returns an empty body. It empties the cart and then opens the
	 * final screen without a transition animation.
	 */
	private void ordineSalvato(){
		carrello.svuota();		 
		Intent i = new Intent(this, CarrelloFineActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);		
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		// Back always starts CarrelloConsegnaActivity explicitly instead of calling the default
		// back behaviour.
		Intent i = new Intent(this, CarrelloConsegnaActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}	 

	/**
	 * Builds and posts the order as a URL-encoded form. It returns null after reporting a local or
	 * network error on the UI thread, and otherwise returns the response body. The form inputs are
	 * read with findViewById from the background thread.
	 */
	private class SaveOrder extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... parameters) {
			// recupero parametri d'ingresso
			String idaccount = ""+utente.getId();
			String tipoconsegna = parameters[0];
			String dataconsegna = ""+carrello.getGiornoConsegna();
			String idorarioconsegna = ""+carrello.getOrarioConsegna().getId();
			String speseconsegna = parameters[1];
			String totale = Utils.intValueToFloatString(carrello.getTotale());
			String note = "";
			String device = "ANDROID";
			
			String nome = "";
			String cognome = "";
			String telefono = "";
			String indirizzo = "";
			String numero = "";
			String campanello = "";			

			// inizializzazione submit chiamata http
			DefaultHttpClient hc=new DefaultHttpClient();  
			ResponseHandler <String> res=new BasicResponseHandler();        	  
			HttpPost postMethod=new HttpPost(getResources().getString(R.string.ws_url) + "/izushi/setorder.asp"); 
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("idaccount",idaccount));
			// The server's delivery type is the parameter plus one, so "0" is sent as "1" and "1"
			// as "2".
			nameValuePairs.add(new BasicNameValuePair("tipoconsegna","" + (Integer.parseInt(tipoconsegna) + 1)));
			nameValuePairs.add(new BasicNameValuePair("dataconsegna",dataconsegna));
			nameValuePairs.add(new BasicNameValuePair("idorarioconsegna",idorarioconsegna));
			nameValuePairs.add(new BasicNameValuePair("speseconsegna",speseconsegna));
			nameValuePairs.add(new BasicNameValuePair("totale",totale));
			nameValuePairs.add(new BasicNameValuePair("device",device));

			// For delivery, the contact data comes from the form. For takeaway it comes from the
			// stored user profile, whose getters may return null, and only the note is read from
			// the takeaway form.
			if(Integer.parseInt(tipoconsegna) == AppConfiguration.DELIVERY){			
				nome = ((FormEditText)findViewById(R.id.consegna_nome_input)).getText().toString();
				cognome = ((FormEditText)findViewById(R.id.consegna_cognome_input)).getText().toString();
				telefono = ((FormEditText)findViewById(R.id.consegna_telefono_input)).getText().toString();
				indirizzo = ((FormEditText)findViewById(R.id.consegna_indirizzo_input)).getText().toString();
				numero = ((FormEditText)findViewById(R.id.consegna_numero_input)).getText().toString();
				campanello = ((FormEditText)findViewById(R.id.consegna_campanello_input)).getText().toString();
				note = ((FormEditText)findViewById(R.id.consegna_note_input)).getText().toString();
				nameValuePairs.add(new BasicNameValuePair("nome",nome));
				nameValuePairs.add(new BasicNameValuePair("cognome",cognome));
				nameValuePairs.add(new BasicNameValuePair("telefono",telefono));
				nameValuePairs.add(new BasicNameValuePair("indirizzo",indirizzo));
				nameValuePairs.add(new BasicNameValuePair("numero",numero));
				nameValuePairs.add(new BasicNameValuePair("campanello",campanello));
				nameValuePairs.add(new BasicNameValuePair("note",note));
			}else{
				nome = utente.getNome();
				cognome = utente.getCognome();
				telefono = utente.getTelefono();
				indirizzo = utente.getIndirizzo();
				numero = utente.getNumero();
				campanello = utente.getCampanello();
				note = ((FormEditText)findViewById(R.id.takeaway_note_input)).getText().toString();
				nameValuePairs.add(new BasicNameValuePair("nome",nome));
				nameValuePairs.add(new BasicNameValuePair("cognome",cognome));
				nameValuePairs.add(new BasicNameValuePair("telefono",telefono));
				nameValuePairs.add(new BasicNameValuePair("indirizzo",indirizzo));
				nameValuePairs.add(new BasicNameValuePair("numero",numero));
				nameValuePairs.add(new BasicNameValuePair("campanello",campanello));
				nameValuePairs.add(new BasicNameValuePair("note",note));
			}
			

			// dettaglio carrello
			TreeMap<Integer, ProdottoQta> prodotti = carrello.getProdotti();
			// Each cart line adds an indexed pair starting at 0, in the TreeMap's key order. Two
			// products produce prd[0], qta[0], prd[1] and qta[1].
			int indice = 0;
			if(prodotti.size()>0){
				ArrayList<ProdottoQta> listaProdotti;
				listaProdotti = new ArrayList<ProdottoQta>(prodotti.values());
				for (ProdottoQta prodotto : listaProdotti){
					nameValuePairs.add(new BasicNameValuePair("prd["+indice+"]",""+prodotto.getId()));
					nameValuePairs.add(new BasicNameValuePair("qta["+indice+"]",""+prodotto.getQuantita()));
					indice++;
				}
			}			

			// chiamata http
			String responseStr = null;
			
			try {
				postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				Log.e("AGA", "UnsupportedEncodingException: " + e.toString());
				// i dialog vanno gestiti sul thread della UI
				runOnUiThread(new Runnable() {
					public void run() {
						showMsg(getResources().getString(R.string.gen_attenzione), getResources().getString(R.string.gen_error_msg));
					}
				});
				return null;
			}        	            
			// BasicResponseHandler returns the body as a string and throws on non-success HTTP
			// statuses. Those exceptions, along with I/O failures, reach the catch below, and
			// responseStr is still null at that point.
			try{ responseStr=hc.execute(postMethod, res);}
			catch(Exception x){
				Log.e("AGA", "Exception: " + x.toString());
				// i dialog vanno gestiti sul thread della UI
				runOnUiThread(new Runnable() {
					public void run() {
						showMsg(getResources().getString(R.string.gen_attenzione), getResources().getString(R.string.gen_error_msg));
					}
				});
				return responseStr;
			}
			finally { hc.getConnectionManager().shutdown(); }
			return responseStr;
		}

		@Override
		protected void onPostExecute(String responseStr) {
			// Runs on the UI thread and always closes the progress dialog before looking at the
			// result.
			attendereDialog.cancel();
			// errore già segnalato in doInBackground
			if(responseStr == null){
				return;
			}
			// Only an empty body counts as success. Any text the server returns is shown as the
			// generic error, and the cart is kept.
			if(responseStr.length() == 0){
				ordineSalvato();
			}else{
				showMsg(getResources().getString(R.string.gen_attenzione), getResources().getString(R.string.gen_error_msg));
			}
		}
	}
}
