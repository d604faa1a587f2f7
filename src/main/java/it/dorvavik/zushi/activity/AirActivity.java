/*
 * Shows a static screen whose text comes from the layout resources. After the base class check
 * passes, it fades the layout in and sets the shared font on the two titles and texts. Back always
 * opens the menu list.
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
public class AirActivity extends ZushiBaseActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Everything below runs only when ifHaveToRestart() returns false; otherwise no content
        // view is set.
        if (!ifHaveToRestart()) {
        	setContentView(R.layout.air);
        	
        	inizializzaActivity();
        	
        	LinearLayout layout = (LinearLayout)findViewById(R.id.air_layout);
        	Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        	
        	layout.startAnimation(animation);

        	TextView tmpTV = (TextView)findViewById(R.id.air_testo2_titolo);
        	tmpTV.setTypeface(font);
        	
        	tmpTV = (TextView)findViewById(R.id.air_testo2);
        	tmpTV.setTypeface(font);
        	
        	tmpTV = (TextView)findViewById(R.id.air_testo3_titolo);
        	tmpTV.setTypeface(font);
        	
        	tmpTV = (TextView)findViewById(R.id.air_testo3);
        	tmpTV.setTypeface(font);
    	}
    }
    
    /**
     * Back does not call super, so the default back behaviour is replaced: the menu list opens
     * with no transition animation and this activity is not finished.
     */
    @Override
    public void onBackPressed() {
    	Intent i = new Intent(this, MenuListActivity.class);
 	    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
 	    startActivity(i);
    }
}
