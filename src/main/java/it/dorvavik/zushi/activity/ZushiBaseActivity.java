/*
 * Base for the app's screens. onCreate loads the font and takes the shared AppConfiguration and
 * Carrello from ZushiApplication, so subclasses must call it before using them. After
 * setContentView, a subclass calls inizializzaActivity to style the header and wire the optional
 * footer icons to home, personal-area and cart navigation. showMsg and showConfirmMsg share a
 * single alertDialog slot, and networkError uses a separate one; onPause cancels both.
 * ifHaveToRestart sends the user back to IntroActivity when the shop list is not loaded.
 */
package it.dorvavik.zushi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.dorvavik.zushi.AppConfiguration;
import it.dorvavik.zushi.Carrello;
import it.dorvavik.zushi.R;
import it.dorvavik.zushi.ZushiApplication;
import it.dorvavik.zushi.entita.Negozio;

import java.util.TreeMap;

public class ZushiBaseActivity extends Activity {

	protected Typeface font;
	protected AlertDialog alertDialog = null;
	protected AlertDialog networkErrorDialog = null;
	protected AppConfiguration appConfiguration = null;
	protected Carrello carrello = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The font is created once per activity from the asset named by app_font.
	    font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.app_font));
	    appConfiguration = ((ZushiApplication) this.getApplication()).getAppConfiguration();
	    carrello = ((ZushiApplication) this.getApplication()).getCarrello();
	}
	
	@Override 
	protected void onPause() {
		super.onPause();
		// Open dialogs are cancelled when the screen goes to the background. The fields stay set,
		// so later isShowing checks decide whether a new dialog can be built.
		if ((alertDialog != null) && (alertDialog.isShowing())) {
			alertDialog.cancel();
		}
		if ((networkErrorDialog != null) && (networkErrorDialog.isShowing())) {
			networkErrorDialog.cancel();
		}
	}
	
	protected void inizializzaActivity() {
        
		// Titolo activity
		TextView header_titoloTW = (TextView) findViewById(R.id.header_titolo);
	    header_titoloTW.setTypeface(font);
	    
        // Nome Negozio
        TextView info_negozioTW  = (TextView) findViewById(R.id.menu_list_info_negozio);
        // Needs a current shop. Its name is shown in upper case after the header_seia prefix.
        info_negozioTW.setText(getResources().getString(R.string.header_seia) + " " + appConfiguration.getNegozio().getNome().toUpperCase());
        info_negozioTW.setTypeface(font);
        
        // Home (footer) 
        ImageView footer_home_ico = (ImageView) findViewById(R.id.footer_home_ico);
        // Each footer icon is optional, so layouts without a footer can still call this method.
        if (footer_home_ico != null) {
        	footer_home_ico.setOnClickListener(new View.OnClickListener() {
        	    public void onClick(View v) {
		    		goHome();
        	    }
        	});
        }
        
        // Myzushi (footer)
        ImageView footer_myzushi_ico = (ImageView) findViewById(R.id.footer_myzushi_ico);
        if (footer_myzushi_ico != null) {
	        // The icon reflects the login state at the moment of this call and is not refreshed
	        // afterwards.
	        if (appConfiguration.isUtenteLoggato()) {
	        	footer_myzushi_ico.setImageResource(R.drawable.ic_myzushi_small_on);
	        } else {
	        	footer_myzushi_ico.setImageResource(R.drawable.ic_myzushi_small_off);
	        }
	        footer_myzushi_ico.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
			    	goMyzushi();
	        	}
	        });
        }
        
        // Carrello (footer)
        ImageView footer_carrello_ico = (ImageView) findViewById(R.id.footer_carrello_ico);
        if (footer_carrello_ico != null) {
            // Assumes the foote_carrello_qta label exists whenever the cart icon does.
            aggiornaStatoCarrello();
	        footer_carrello_ico.setOnClickListener(new View.OnClickListener() {
        	    public void onClick(View v) {
			    	goCarrello();
        	    }
        	});
        }
        
	}

	protected void aggiornaStatoCarrello() {
		TextView carrelloQtaTW = (TextView) findViewById(R.id.foote_carrello_qta);
		carrelloQtaTW.setTypeface(font);
		// The badge shows getProdotti().size(), the number of entries in the cart. An empty cart
		// shows a blank label rather than 0.
		if (carrello.isVuoto()) {
	        carrelloQtaTW.setText("");			
		} else {
	        carrelloQtaTW.setText("" + carrello.getProdotti().size());
		}	    
	};
	
	protected void goHome() {	
		Intent i = new Intent(this, MenuListActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
	}

	protected void goMyzushi() {	
		Intent i;
        // Logged-in users go straight to their area; everyone else goes to the login screen.
        if (appConfiguration.isUtenteLoggato()) {		        	
        	i = new Intent(this, MyzushiActivity.class);
        } else {
        	i = new Intent(this, MyzushiLoginActivity.class);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.startActivity(i);
	}

	protected void goCarrello() {	
		Intent i = new Intent(this, CarrelloActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.startActivity(i);
	}
	
	protected void showMsg(String msg) {
		showMsg(null, msg);		
	}
	
	protected void showMsg(String titolo, String msg) {
		// Only one message shows at a time. A message arriving while another dialog is open is
		// dropped, not queued.
		if (alertDialog == null || !alertDialog.isShowing()) {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_alert, (ViewGroup) findViewById(R.id.dialog_layout));
			TextView text = (TextView) layout.findViewById(R.id.dialog_testo);
			text.setText(msg);
			text.setTypeface(font);
			Button btn = (Button) layout.findViewById(R.id.chiudi_btn);
	    	btn.setTypeface(font);
	    	btn.setOnClickListener(new View.OnClickListener() {
	    	    public void onClick(View v) {
	    	        alertDialog.cancel();
	    	    }
	    	});
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setView(layout)
    	    	.setCancelable(false)
        		.setTitle(R.string.gen_attenzione)
        		.setIcon(getResources().getDrawable(R.drawable.ic_sun_small));
	    	if ((alertDialog != null) && (alertDialog.isShowing())) {
				alertDialog.cancel();
			}
	    	alertDialog = builder.create();
	    	alertDialog.show();
		}
	};

	protected void showConfirmMsg(String titolo, String msg) {
		if (alertDialog == null || !alertDialog.isShowing()) {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_confirm, (ViewGroup) findViewById(R.id.dialog_layout));
			TextView text = (TextView) layout.findViewById(R.id.dialog_testo);
			text.setText(msg);
			text.setTypeface(font);

			Button btnSi = (Button) layout.findViewById(R.id.si_btn);
			btnSi.setTypeface(font);

			Button btnNo = (Button) layout.findViewById(R.id.no_btn);
			btnNo.setTypeface(font);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setView(layout).setCancelable(false);
	    	// Unlike showMsg, the title and icon appear only when a title is passed.
	    	if (titolo != null) {
	    		builder.setTitle(titolo)
	    		.setIcon(getResources().getDrawable(R.drawable.ic_sun_small));
	    	}
	    	if ((alertDialog != null) && (alertDialog.isShowing())) {
				alertDialog.cancel();
			}
	    	alertDialog = builder.create();
	    	alertDialog.show();
		}
	};
	

    public void networkError() {
    	// i dialog vanno gestiti sul thread della UI: the downloads call this from their background threads
    	if (Looper.myLooper() != Looper.getMainLooper()) {
    		runOnUiThread(new Runnable() {
    			public void run() {
    				networkError();
    			}
    		});
    		return;
    	}
		// This slot is separate from alertDialog, so a network error can show while a message is
		// already open. Repeated errors while this dialog is showing are dropped.
		if (networkErrorDialog == null || !networkErrorDialog.isShowing()) {
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_alert, (ViewGroup) findViewById(R.id.dialog_layout));

			TextView text = (TextView) layout.findViewById(R.id.dialog_testo);
			text.setText(getResources().getString(R.string.gen_network_error_msg));
			text.setTypeface(font);
		
			Button btn = (Button) layout.findViewById(R.id.chiudi_btn);
	    	btn.setTypeface(font);
	    	btn.setOnClickListener(new View.OnClickListener() {
	    	    public void onClick(View v) {
	    	    	afterNetworkError();
	    	    }
	    	});
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setView(layout)
	    	    .setCancelable(false)
	            .setTitle(R.string.gen_attenzione)
	            .setIcon(getResources().getDrawable(R.drawable.ic_sun_small));
	    	networkErrorDialog = builder.create();
	    	networkErrorDialog.show();        
		}
    }

    public void afterNetworkError() {
    	// Only closes the dialog. It is public and not final, so a subclass can override it to
    	// react once the user acknowledges the error.
    	networkErrorDialog.cancel();
    }
    
    protected boolean ifHaveToRestart() {
    	boolean ifHaveToRestart = false;
        /*
         * se i negozi non sono caricati si riparte dall'intro
         */
        TreeMap<String,Negozio> negozi = appConfiguration.getNegozi();
        // A null map means the shops were never loaded. When this returns true the caller must
        // stop its own setup, as RegistrazioneActivity does in onCreate.
        if (negozi == null) {
	        Intent i = new Intent(this, IntroActivity.class);
	        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        startActivity(i);
	        ifHaveToRestart = true;
        }
        return ifHaveToRestart;
    }

}
