/*
 * Registers a new customer account and then logs it in. onClickSalva validates every field and
 * checks that the two passwords match, then shows a consent dialog whose accept button starts
 * SaveUser. SaveUser posts the form and the current shop key; an empty reply counts as success and
 * leads to loadUtente, which runs LoadUser with the same account and password. LoadUser stores the
 * returned user and opens either the delivery-cart screen or the personal area, chosen by
 * returnActivity. Both tasks share attendereDialog, which is closed on the UI thread either in
 * onPostExecute or, after a failure, through runOnUiThread.
 */
package it.dorvavik.zushi.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dorvavik.zushi.R;
import it.dorvavik.zushi.entita.Negozio;
import it.dorvavik.zushi.widget.FormEditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RegistrazioneActivity extends ZushiBaseActivity {
	
	/**
	 * Shown while each network task runs. acconsento and loadUtente reassign it, and whichever
	 * path ends the task cancels it.
	 */
	protected ProgressDialog attendereDialog = null;
	/**
	 * Built anew on every onClickSalva, so the accept and decline handlers always find it set when
	 * they run.
	 */
	protected AlertDialog acconsentoDialog = null;
	/**
	 * Screen to continue to after login. Only "CarrelloConsegnaActivity" is tested for; every
	 * other value leads to MyzushiActivity.
	 */
	protected String returnActivity = "";
    
    /**
     * Used only to apply the font in onCreate.
     */
    private int[] labelRef = {
        	R.id.registrazione_nome_txt,
        	R.id.registrazione_cognome_txt,
        	R.id.registrazione_indirizzo_txt,
        	R.id.registrazione_numero_txt,
        	R.id.registrazione_cap_txt,
        	R.id.registrazione_citta_txt,
        	R.id.registrazione_provincia_txt,
        	R.id.registrazione_campanello_txt,
        	R.id.registrazione_codfisc_txt,
        	R.id.registrazione_telefono_txt,
        	R.id.registrazione_email_txt,
        	R.id.registrazione_account_txt,
        	R.id.registrazione_password_txt,
        	R.id.registrazione_password1_txt        	
    	};

    /**
     * Every id here is validated by onClickSalva, so each must be a FormEditText in the layout or
     * the cast there fails. A new field needs its id here and, for it to be sent, its own pair in
     * SaveUser.
     */
    private int[] inputRef = {
        	R.id.registrazione_nome_input,
        	R.id.registrazione_cognome_input,
        	R.id.registrazione_indirizzo_input,
        	R.id.registrazione_numero_input,
        	R.id.registrazione_cap_input,
        	R.id.registrazione_citta_input,
        	R.id.registrazione_provincia_input,
        	R.id.registrazione_campanello_input,
        	R.id.registrazione_codfisc_input,
        	R.id.registrazione_telefono_input,
        	R.id.registrazione_email_input,
        	R.id.registrazione_account_input,
        	R.id.registrazione_password_input,
        	R.id.registrazione_password1_input
    	};
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The base class has already started IntroActivity in this case, so nothing in this layout
        // is set up.
        if (ifHaveToRestart()) return;
        
        Bundle b = getIntent().getExtras();
        if (b != null) {
        	returnActivity = b.getString("returnActivity");
        }
        
        setContentView(R.layout.registrazione);
        // Must follow setContentView, because it looks up the header and footer views in this
        // layout.
        inizializzaActivity();
        
	    // Animazione form 
    	LinearLayout layout=(LinearLayout)findViewById(R.id.registrazione_table);
    	Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
    	layout.startAnimation(animation);
        
	    // font tipography
		for (int ref : labelRef) {
			TextView tmp = (TextView) findViewById(ref);
			tmp.setTypeface(font);
		}
		for (int ref : inputRef) {
			EditText tmp = (EditText) findViewById(ref);
			tmp.setTypeface(font);
		}

		Button salvaBtn = (Button)findViewById(R.id.registrazione_salva_btn);
		salvaBtn.setTypeface(font);
		
	}
    
    public void onClickSalva(View v) {

    	// Every field is tested without stopping at the first failure, so each invalid field gets
    	// its own error mark before the single message appears.
    	Boolean novalida = false;
        for (int ref : inputRef) {
			FormEditText tmpFet = (FormEditText) findViewById(ref);
			if (!tmpFet.testValidity()) {
				novalida = true;
			}
		}        
        if (novalida) {
        	showMsg(getResources().getString(R.string.gen_attenzione), getResources().getString(R.string.registrazione_errore_form));
        	return;
        }
                        
        FormEditText pwdFet = (FormEditText) findViewById(R.id.registrazione_password_input);
        FormEditText pwd1Fet = (FormEditText) findViewById(R.id.registrazione_password1_input);
        String pwd = pwdFet.getText().toString();
        String pwd1 = pwd1Fet.getText().toString();
        // Exact, case-sensitive comparison. A mismatch marks only the confirmation field.
        if (!pwd.equals(pwd1)) {
    		pwd1Fet.setError(getResources().getString(R.string.registrazione_errore_password_uguali));
    		showMsg(getResources().getString(R.string.gen_attenzione), getResources().getString(R.string.registrazione_errore_password_uguali));
        	return;
        }
        
        // Alert di acconsent privacy
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.registrazione_dialog, (ViewGroup) findViewById(R.id.registrazione_dialog_layout));

		TextView text = (TextView) layout.findViewById(R.id.registrazione_dialog_testo);
		text.setTypeface(font);
	
		Button btn = (Button) layout.findViewById(R.id.registrazione_dialog_acconsento_btn);
    	btn.setTypeface(font);
    	btn.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	acconsento();
    	    }
    	});
		
    	btn = (Button) layout.findViewById(R.id.registrazione_dialog_informativa_btn);
    	btn.setTypeface(font);
    	btn.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	informativa();
    	    }
    	});

    	btn = (Button) layout.findViewById(R.id.registrazione_dialog_nonacconsento_btn);
    	btn.setTypeface(font);
    	btn.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	nonacconsento();
    	    }
    	});
    	
    	// The dialog is not cancelable, so only its three buttons close it. The information button
    	// leaves it open while InformativaActivity is shown.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setView(layout)
    	    .setCancelable(false)
            .setTitle(R.string.gen_attenzione)
            .setIcon(getResources().getDrawable(R.drawable.ic_sun_small));
    	acconsentoDialog = builder.create();
    	acconsentoDialog.show();        

    }

    public void acconsento() {
    	// The consent dialog closes before the connectivity check, so when the device is offline
    	// the user must press save again to see it.
    	acconsentoDialog.cancel();
    	
        // Salvataggio utente
		if (appConfiguration.isOnline(this)) {
			// Indeterminate progress dialog, kept in the field so that the task can close it from
			// either of its exit paths.
			attendereDialog = ProgressDialog.show(
					this, "", getResources().getString(R.string.registrazione_salvataggio_in_corso), true);
			new SaveUser().execute();			
		} else {
    		showMsg(getResources().getString(R.string.gen_attenzione), getResources().getString(R.string.gen_no_online_msg));        	
		}    	
    }

    public void informativa() {
    	Intent i = new Intent(this, InformativaActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }
    
    public void nonacconsento() {
    	acconsentoDialog.cancel();
    }
    
    /**
     * Runs the POST on a background thread. The endpoint is built from the ws_url resource rather
     * than taken from the execute arguments.
     */
    private class SaveUser extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... urls) {
			
			String responseStr = null;
			
	        // The current shop's key is sent as localita, which ties the new account to that shop.
	        Negozio negozio = appConfiguration.getNegozio();
	        
	        DefaultHttpClient hc = new DefaultHttpClient();
		    ResponseHandler<String> res = new BasicResponseHandler();
		    HttpPost postMethod = new HttpPost(getResources().getString(R.string.ws_url) +  "/izushi/adduser.asp");
		    // The initial capacity of 15 matches the fifteen pairs added below. note is always
		    // sent empty.
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(15);
			nameValuePairs.add(new BasicNameValuePair("localita", negozio.getChiave()));
		    nameValuePairs.add(new BasicNameValuePair("nome", ((FormEditText) findViewById(R.id.registrazione_nome_input)).getText().toString()));
		    nameValuePairs.add(new BasicNameValuePair("cognome", ((FormEditText) findViewById(R.id.registrazione_cognome_input)).getText().toString()));
		    nameValuePairs.add(new BasicNameValuePair("telefono", ((FormEditText) findViewById(R.id.registrazione_telefono_input)).getText().toString()));
		    nameValuePairs.add(new BasicNameValuePair("email", ((FormEditText) findViewById(R.id.registrazione_email_input)).getText().toString()));
		    nameValuePairs.add(new BasicNameValuePair("indirizzo", ((FormEditText) findViewById(R.id.registrazione_indirizzo_input)).getText().toString()));
		    nameValuePairs.add(new BasicNameValuePair("numero", ((FormEditText) findViewById(R.id.registrazione_numero_input)).getText().toString()));
		    nameValuePairs.add(new BasicNameValuePair("cap", ((FormEditText) findViewById(R.id.registrazione_cap_input)).getText().toString()));
		    nameValuePairs.add(new BasicNameValuePair("citta", ((FormEditText) findViewById(R.id.registrazione_citta_input)).getText().toString()));
		    nameValuePairs.add(new BasicNameValuePair("provincia", ((FormEditText) findViewById(R.id.registrazione_provincia_input)).getText().toString()));
		    nameValuePairs.add(new BasicNameValuePair("cf_piva", ((FormEditText) findViewById(R.id.registrazione_codfisc_input)).getText().toString()));
		    nameValuePairs.add(new BasicNameValuePair("campanello", ((FormEditText) findViewById(R.id.registrazione_campanello_input)).getText().toString()));

		    nameValuePairs.add(new BasicNameValuePair("account", ((FormEditText) findViewById(R.id.registrazione_account_input)).getText().toString()));
		    nameValuePairs.add(new BasicNameValuePair("password", ((FormEditText) findViewById(R.id.registrazione_password_input)).getText().toString()));

		    nameValuePairs.add(new BasicNameValuePair("note", ""));
		    
		    try {    
			    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			    // BasicResponseHandler returns the body as a string and throws for a status of 300
			    // or above, so a server error also lands in the catch block.
			    responseStr = hc.execute(postMethod, res);	        
		    } catch (Exception e) {
	    		// Once the task is cancelled, AsyncTask calls onCancelled instead of
	    		// onPostExecute. That is why this block has to close the progress dialog and show
	    		// the error itself, on the UI thread.
	    		cancel(true);
	    		// i dialog vanno gestiti sul thread della UI
	    		runOnUiThread(new Runnable() {
	    		    public void run() {
	    		        attendereDialog.cancel();
	    		        showMsg(getResources().getString(R.string.gen_attenzione),getResources().getString(R.string.gen_error_msg));
	    		    }
	    		});
		    } finally {
		    	// Releases the client's connections whether the request succeeded or failed.
		    	hc.getConnectionManager().shutdown();
		    }
		    return responseStr;
		}

		protected void onPostExecute(String responseStr) {
			attendereDialog.cancel();
			
			// The reply follows a fixed convention: null means no body, any text means the account
			// name is already taken, and an empty body means the user was created.
			if (responseStr == null) {
	    		showMsg(getResources().getString(R.string.gen_attenzione),getResources().getString(R.string.gen_error_msg));
			} else if (responseStr.length() > 0) {
	    		FormEditText accountFet = (FormEditText) findViewById(R.id.registrazione_account_input);
	    		accountFet.setError(getResources().getString(R.string.registrazione_account_esistente));
	    		showMsg(getResources().getString(R.string.gen_attenzione), getResources().getString(R.string.registrazione_account_esistente));				
			} else {
				// Registration succeeded, so the new user is logged in at once with the
				// credentials just entered.
				loadUtente();
			}
		}
	}



    private void loadUtente() {
		attendereDialog = ProgressDialog.show(
				this, "", getResources().getString(R.string.gen_caricamento_in_corso), true);
		// Credentials travel in the query string of a GET request, each value passed through
		// codificaParametro. For example, account "a b&c" becomes "a+b%26c".
		new LoadUser().execute(getResources().getString(R.string.ws_url) 
    			                + "/izushi/checkuser.asp?account=" + codificaParametro(((FormEditText) findViewById(R.id.registrazione_account_input)).getText().toString()) 
    			                + "&password=" + codificaParametro(((FormEditText) findViewById(R.id.registrazione_password_input)).getText().toString())
		);
    }

    // Codifica un valore per la query string
    private String codificaParametro(String valore) {
        try {
            // Java always supports ISO-8859-1, so the fallback that returns the raw value is not
            // expected to run.
            return URLEncoder.encode(valore, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return valore;
        }
    }
        
    private class LoadUser extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... urls) {
			
			// Starts empty, so a reply with no lines reads as a rejected login in onPostExecute.
			String resultStr = "";
	        URL url;
	    	
	        try {
				url = new URL(urls[0]);
		        BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "ISO8859_1"));
		        String inputLine;
		        while ((inputLine = in.readLine()) != null) {
		        	// Lines are joined with no separator, so a multi-line reply arrives as a
		        	// single string.
		        	resultStr = resultStr.concat(inputLine);
		        }		    	
		        in.close();
			} catch (Exception e) {
	    		// As in SaveUser, cancelling skips onPostExecute, so the dialog is closed and the
	    		// error shown here on the UI thread.
	    		cancel(true);
	    		// i dialog vanno gestiti sul thread della UI
	    		runOnUiThread(new Runnable() {
	    		    public void run() {
	    		        attendereDialog.cancel();
	    		        showMsg(getResources().getString(R.string.gen_attenzione),getResources().getString(R.string.gen_error_msg));
	    		    }
	    		});
			}
			
			return resultStr;
		}

	    protected void onPostExecute(String resultStr) {

    		attendereDialog.cancel();

	    	// A non-empty body is the user record. An empty one means the account or password was
	    	// rejected.
	    	if (resultStr.length() > 0) {
	    		
	    		appConfiguration.loadUtente(resultStr);
	    		
		        // Returns null when the user's localita is not among the loaded shops. The user
		        // then stays on this screen with a message.
		        if (appConfiguration.getNegozio(appConfiguration.getUtente().getLocalita()) == null) {
		    		showMsg(getResources().getString(R.string.gen_attenzione),getResources().getString(R.string.myzushi_login_no_negozio_msg));		    		
		    	} else {
			        // Case-insensitive match against the plain class name supplied by the caller.
			        if (returnActivity.equalsIgnoreCase("CarrelloConsegnaActivity")) {
			        	loadCarrelloConsegnaActivity();					
			        } else {
			            loadMyzushiActivity();
			        }
		    	}
			        
		    } else {
	    		showMsg(getResources().getString(R.string.gen_attenzione),getResources().getString(R.string.myzushi_login_account_errato_msg));
	    	}
		}
	}

    private void loadMyzushiActivity() {
        Intent i = new Intent(this, MyzushiActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    private void loadCarrelloConsegnaActivity() {
        Intent i = new Intent(this, CarrelloConsegnaActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    /**
     * Back opens the login screen instead of finishing this activity.
     */
    public void onBackPressed(){
    	Intent i = new Intent(this, MyzushiLoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);    
    }

}
