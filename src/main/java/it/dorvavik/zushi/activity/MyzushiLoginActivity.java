/*
 * Collects an account and password, checks them against the remote checkuser.asp service in a
 * background AsyncTask and, on a non-empty reply, loads the user into appConfiguration. A
 * ProgressDialog is shown before the task starts and cancelled on both the success and the error
 * path. The screen opened after login depends on returnActivity, which is read from the launching
 * intent and passed on to registration so the same target survives a sign-up. A user whose
 * locality has no matching shop stays on this screen and sees a message.
 */
package it.dorvavik.zushi.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dorvavik.zushi.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

public class MyzushiLoginActivity extends ZushiBaseActivity{
        
    static int OGGI = 0;
    protected ProgressDialog attendereDialog=null;
    /**
     * Empty by default, so without a returnActivity extra a successful login goes to
     * MyzushiActivity.
     */
    protected String returnActivity = "";
    
    protected TextView accountInput;
    protected TextView pwdInput;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	if(!ifHaveToRestart()) {
	    Bundle b = getIntent().getExtras();
	    if (b!=null){
		returnActivity = b.getString("returnActivity");
	    }
	    
	    setContentView(R.layout.myzushi_login);    
	    this.inizializzaActivity();
	
	    LinearLayout layout = (LinearLayout) findViewById(R.id.myzushi_layout);
	    
	    // apply animation
	    Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
	    layout.startAnimation(animation);
	
	    accountInput = (TextView) findViewById(R.id.myzushi_login_account_input);
	    accountInput.setTypeface(font);
	    
	    pwdInput = (TextView) findViewById(R.id.myzushi_login_password_input);
	    pwdInput.setTypeface(font);
	    
	    TextView myzushi_login_text = (TextView) findViewById(R.id.myzushi_login_text); 
	    myzushi_login_text.setTypeface(font);
	    
	    Button accediBtn = (Button) findViewById(R.id.myzushi_login_accedi_btn);
	    accediBtn.setTypeface(font);
	    
	    Button registratiBtn = (Button)findViewById(R.id.myzushi_login_registrati_btn);
	    registratiBtn.setTypeface(font);
	    
	    
	    
	}
    }
    
    public void login(View v){
	
	String account = accountInput.getText().toString();
	String pwd = pwdInput.getText().toString();
	
	// Both fields must be non-empty; otherwise the validator message is shown and no request is
	// made.
	if ((account.length() != 0)&&(pwd.length() !=0)){
	    
	    //caricare utente: è l'operazione che carica l'utento e controlla l'esistenza e lo salva in appConfiguration
	    if(appConfiguration.isOnline(this)){
		attendereDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.gen_caricamento_in_corso),
			true);
		// The account and password are URL-encoded into the query after the ws_url base address.
		// attendereDialog is assigned before execute so the task can cancel it on either path.
		new LoadUser().execute(this.getResources().getString(R.string.ws_url)+"/izushi/checkuser.asp?account="+URLEncoder.encode(account)+"&password="+URLEncoder.encode(pwd));
	    }else{
		showMsg(this.getResources().getString(R.string.gen_attenzione),this.getResources().getString(R.string.gen_no_online_msg));
	    }
	}else{
	    showMsg(this.getResources().getString(R.string.gen_attenzione),this.getResources().getString(R.string.myzushi_login_validator_msg));
	}
	
    }
    
    public void nuovaRegistrazione(View v){
	loadRegistrazioneActivity();
    }
    
    private void loadMyzushiActivity(){
	Intent intent = new Intent(this,MyzushiActivity.class);
	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	startActivity(intent);
    }
    
    private void loadRegistrazioneActivity(){
        Intent intent = new Intent(this, RegistrazioneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	intent.putExtra("returnActivity", this.returnActivity);
        startActivity(intent);
    }
    
    private void loadCarrelloConsegnaActivity(){
	Intent intent = new Intent(this, CarrelloConsegnaActivity.class);
	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	startActivity(intent);
    }
    
    @Override
    public void onBackPressed() {
	Intent intent = new Intent(this, MenuListActivity.class);
	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	startActivity(intent);
    }
    
    private class LoadUser extends AsyncTask<String, Void, String> {
	
	/**
	 * Reads the whole reply as ISO-8859-1 and joins the lines with no separator. It returns an
	 * empty string when the service sends nothing.
	 */
	protected String doInBackground(String... urls) {
	    String resultStr = "";
	    try {
		URL url;
		url = new URL(urls[0]);
		
		BufferedReader in = new BufferedReader(new InputStreamReader(
			url.openStream(),"ISO8859_1"));
		String inputLine;
		while ((inputLine = in.readLine()) != null) {
		
		    resultStr = resultStr.concat(inputLine);
		}

		in.close();
	    } catch (Exception e) {
		// After cancel(true), AsyncTask does not call onPostExecute, so the Runnable below is the
		// only place the dialog is closed on the error path.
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
	    // Any non-empty reply counts as a found user and is passed whole to loadUtente; an empty
	    // reply means the account was rejected.
	    if (resultStr.length() > 0 ){
		//setto l'utente in appConfiguration
		appConfiguration.loadUtente(resultStr);
		//controllo se il negozio dell'utente esiste
		
		if (appConfiguration.getNegozio(appConfiguration.getUtente().getLocalita()) == null){
		    showMsg(getResources().getString(R.string.gen_attenzione),getResources().getString(R.string.myzushi_login_no_negozio_msg));
		}else{
		    
		    // Compared case-insensitively with the literal CarrelloConsegnaActivity; any other
		    // value, including the default empty string, leads to MyzushiActivity.
		    if(returnActivity.equalsIgnoreCase("CarrelloConsegnaActivity")){
			loadCarrelloConsegnaActivity();
		    }else{
			loadMyzushiActivity();
		    }
		}
	    }else{
		showMsg(getResources().getString(R.string.gen_attenzione),getResources().getString(R.string.myzushi_login_account_errato_msg));
	    }
	}
    }
    
}
