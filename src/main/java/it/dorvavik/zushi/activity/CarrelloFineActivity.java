/*
 * Shows the closing screen after an order. Its text comes from the layout resources, and after the
 * base class check passes it only fades the layout in and applies the shared font. Back opens the
 * menu list.
 */
package it.dorvavik.zushi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dorvavik.zushi.R;

// Tutto il testo dell'activity viene caricato dai file delle risorse
public class CarrelloFineActivity extends ZushiBaseActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (!ifHaveToRestart()) {
        	setContentView(R.layout.carrello_fine);
        	
        	inizializzaActivity();
        	
        	LinearLayout layout = (LinearLayout)findViewById(R.id.carrello_fine_layout);
        	Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        	
        	layout.startAnimation(animation);

        	TextView tmpTV = (TextView)findViewById(R.id.carrello_fine_text);
        	tmpTV.setTypeface(font);
    	}
    }
    
    /**
     * Back does not call super, so this screen is not finished; the menu list opens with no
     * transition animation.
     */
    @Override
    public void onBackPressed() {
    	Intent i = new Intent(this, MenuListActivity.class);
 	    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
 	    startActivity(i);
    }
}
