/*
 * Shows the shop's contact details from the Negozio held in appConfiguration: address, postal
 * code, email, phone, fax and upper-cased closing information in the configured language, each
 * beside its label in the shared font. One button places a phone call to the shop number, another
 * opens MappaActivity. Back starts the menu activity rather than finishing this one.
 */
package it.dorvavik.zushi.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dorvavik.zushi.R;
import it.dorvavik.zushi.entita.Negozio;

public class ContattiActivity extends ZushiBaseActivity { 
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ifHaveToRestart()) {
	        setContentView(R.layout.contatti);
	        
	        inizializzaActivity();
	        
	        // Read once to fill the fields; the call button reads the shop again when pressed.
	        Negozio negozio = appConfiguration.getNegozio();
	        
	        LinearLayout layout = (LinearLayout)findViewById(R.id.contatti_layout);
	        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
	        layout.startAnimation(animation);
	        
	        //Inizializza gli oggetti della view
	        TextView indirizzoLabel = (TextView)findViewById(R.id.contatti_indirizzo_label);
	        indirizzoLabel.setTypeface(font);
	                
	        TextView indirizzo = (TextView)findViewById(R.id.contatti_indirizzo);
	        indirizzo.setText(negozio.getIndirizzo());
	        indirizzo.setTypeface(font);
	        
	        TextView capLabel = (TextView)findViewById(R.id.contatti_cap_label);
	        capLabel.setTypeface(font);
	                
	        TextView cap = (TextView)findViewById(R.id.contatti_cap);
	        cap.setText(negozio.getCap());
	        cap.setTypeface(font);
	        
	        TextView emailLabel = (TextView)findViewById(R.id.contatti_email_label);
	        emailLabel.setTypeface(font);
	        
	        TextView email = (TextView)findViewById(R.id.contatti_email);
	        email.setText(negozio.getEmail());
	        email.setTypeface(font);
	        
	        TextView telefonoLabel = (TextView)findViewById(R.id.contatti_telefono_label);
	        telefonoLabel.setTypeface(font);
	        
	        TextView telefono = (TextView)findViewById(R.id.contatti_telefono);
	        telefono.setText(negozio.getTelefono());
	        telefono.setTypeface(font);
	        
	        TextView faxLabel = (TextView)findViewById(R.id.contatti_fax_label);
	        faxLabel.setTypeface(font);
	        
	        TextView fax = (TextView)findViewById(R.id.contatti_fax);
	        fax.setText(negozio.getFax());
	        fax.setTypeface(font);
	        
	        //Dati Chiusura
	        TextView datiChiusuraText = (TextView)findViewById(R.id.contatti_dati_chiusura);
	        // The closing information is chosen by the configured language and upper-cased, so
	        // getDati_chiusura must return a non-null string.
	        datiChiusuraText.setText(negozio.getDati_chiusura(appConfiguration.getLanguage()).toUpperCase());
	        datiChiusuraText.setTypeface(font);
	        
	        //BOTTONE PER CHIAMARE
	        Button chiamaBtn = (Button)findViewById(R.id.contatti_chiama_btn);
	        chiamaBtn.setTypeface(font);
	        chiamaBtn.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	// Reading the configuration at click time means the call uses whatever phone
		        	// number it holds then, not the one shown when the screen was built.
		        	Negozio negozio = appConfiguration.getNegozio();
		        	chiama(negozio.getTelefono());
		        }
	        });
	        
	        //BOTTONE PER APRIRE LA MAPPA
	        Button mappaBtn = (Button)findViewById(R.id.contatti_mappa_btn);
	        mappaBtn.setTypeface(font);
	        mappaBtn.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	openMappa();
		        }
	        });
        }
    }
    
    private void chiama(String numero) {
    	try {
    		// ACTION_CALL places the call directly instead of only opening the dialer; the number
    		// is appended to "tel:" exactly as stored.
    		Intent callIntent = new Intent(Intent.ACTION_CALL);
    		callIntent.setData(Uri.parse("tel:" + numero));
    		startActivity(callIntent);
    	} catch (ActivityNotFoundException e) {
    		Log.e("AGA ERROR", "Non è possibile telefonare", e);
    	}    	
    }
    
    private void openMappa() {
    	// No extras are passed to the map screen.
    	Intent i = new Intent(this, MappaActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);        
        startActivity(i);        
    }
    
    @Override
    public void onBackPressed() {
    	// Back starts the menu activity as a new screen instead of calling super, as the catalogue
    	// screen does.
    	Intent i = new Intent(this, MenuListActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);        
        startActivity(i);     
    }
}
