/*
 * Shows the signed-in user's name and surname in upper case under a fade-in and offers logout. It
 * reads the user from appConfiguration, so one must be present; its callers in MenuListActivity
 * and MyzushiLoginActivity check for or load the user first.
 */
package it.dorvavik.zushi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.dorvavik.zushi.R;
import it.dorvavik.zushi.entita.Utente;

public class MyzushiActivity extends ZushiBaseActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	if(!ifHaveToRestart()) {
	    setContentView(R.layout.myzushi);    
	    this.inizializzaActivity();
	    
	    // Precondition: a user must already be loaded, because getNome and getCognome are called
	    // on it directly below.
	    Utente utente = appConfiguration.getUtente();
	
	    LinearLayout layout = (LinearLayout) findViewById(R.id.myzushi_layout);
	    	    
	    // apply animation
	    Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
	    layout.startAnimation(animation);
	
	    TextView myzushi_benvenuto_txt = (TextView) findViewById( R.id.myzushi_benvenuto_txt );
	    myzushi_benvenuto_txt.setTypeface(font);
	    
	    TextView myzushi_nome_txt = (TextView) findViewById( R.id.myzushi_nome_txt );
	    myzushi_nome_txt.setTypeface(font);
	    myzushi_nome_txt.setText(utente.getNome().toUpperCase());
	    
	    TextView myzushi_cognome_txt = (TextView) findViewById( R.id.myzushi_cognome_txt );
	    myzushi_cognome_txt.setTypeface(font);
	    myzushi_cognome_txt.setText(utente.getCognome().toUpperCase());
	    
	    Button logoutBtn = (Button)findViewById(R.id.myzushi_logout_btn);
	    logoutBtn.setTypeface(font); 
	}
    }
    
    /**
     * Public with a single View parameter, the form that a layout onClick attribute calls. It
     * clears the user through logoutUtente before opening the login screen, so that screen starts
     * with no user.
     */
    public void logout(View v){
	Toast.makeText(getApplicationContext(), "logout", Toast.LENGTH_SHORT).show();
	appConfiguration.logoutUtente();
	Intent intent = new Intent(this, MyzushiLoginActivity.class);
	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	startActivity(intent);
    }
    
    @Override
    public void onBackPressed() {
	Intent intent = new Intent(this, MenuListActivity.class);
	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	startActivity(intent);
    }
}
