/*
 * Shows a static text screen. When ifHaveToRestart returns false, it inflates the experience
 * layout, runs inizializzaActivity, fades the root layout in and applies the shared font to each
 * text view. The back key opens the menu list instead of running the default back behaviour.
 */
package it.dorvavik.zushi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dorvavik.zushi.R;

public class ExperienceActivity extends ZushiBaseActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When ifHaveToRestart returns true, no layout is set, so every findViewById below would
		// find nothing; the whole setup has to stay inside this branch.
		if(!ifHaveToRestart()){
			setContentView(R.layout.experience);
			inizializzaActivity();
			
			LinearLayout layout = (LinearLayout) findViewById(R.id.experience_layout);
	        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
	      	layout.startAnimation(animation);

	        TextView tmpTV;
	        tmpTV = (TextView) findViewById(R.id.experience_testo1);
	        tmpTV.setTypeface(font);
			tmpTV = (TextView) findViewById(R.id.experience_testo2_titolo);
			tmpTV.setTypeface(font);
			tmpTV = (TextView) findViewById(R.id.experience_testo2);
			tmpTV.setTypeface(font);
			tmpTV = (TextView) findViewById(R.id.experience_testo3_titolo);
			tmpTV.setTypeface(font);
			tmpTV = (TextView) findViewById(R.id.experience_testo3);
			tmpTV.setTypeface(font);
			tmpTV = (TextView) findViewById(R.id.experience_testo4_titolo);
			tmpTV.setTypeface(font);
			tmpTV = (TextView) findViewById(R.id.experience_testo4);
			tmpTV.setTypeface(font);
		}
	}

	/**
	 * Starts MenuListActivity with no transition instead of calling super, so the default finish
	 * on back never runs for this screen.
	 */
	@Override
	public void onBackPressed(){
		Intent i = new Intent(this, MenuListActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}
	
}
