/*
 * Displays a text screen of six titled sections. When ifHaveToRestart returns false, it inflates
 * the healthy layout, calls inizializzaActivity, fades the root layout in and sets the shared font
 * on each title and body view. The back key opens MenuListActivity without animation in place of
 * the default back behaviour.
 */
package it.dorvavik.zushi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dorvavik.zushi.R;

public class HealthyActivity extends ZushiBaseActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The whole setup is skipped when ifHaveToRestart reports that a restart is needed, so no
		// layout is set and no views are looked up.
		if(!ifHaveToRestart()){
			setContentView(R.layout.healthy);
			inizializzaActivity();

			// The fade-in runs on the root layout, so all child text views appear together.
			LinearLayout layout = (LinearLayout) findViewById(R.id.healthy_layout);
	        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
	      	layout.startAnimation(animation);


	        TextView tmpTV;
	        // Each of the twelve ids must exist in the healthy layout; a missing one makes
	        // findViewById return null and the following setTypeface call throw.
	        tmpTV = (TextView) findViewById(R.id.healthy_testo1_titolo);
			tmpTV.setTypeface(font);
	        tmpTV = (TextView) findViewById(R.id.healthy_testo1);
	        tmpTV.setTypeface(font);
			tmpTV = (TextView) findViewById(R.id.healthy_testo2_titolo);
			tmpTV.setTypeface(font);
			tmpTV = (TextView) findViewById(R.id.healthy_testo2);
			tmpTV.setTypeface(font);
			tmpTV = (TextView) findViewById(R.id.healthy_testo3_titolo);
			tmpTV.setTypeface(font);
			tmpTV = (TextView) findViewById(R.id.healthy_testo3);
			tmpTV.setTypeface(font);
			tmpTV = (TextView) findViewById(R.id.healthy_testo4_titolo);
			tmpTV.setTypeface(font);
			tmpTV = (TextView) findViewById(R.id.healthy_testo4);
			tmpTV.setTypeface(font);
			tmpTV = (TextView) findViewById(R.id.healthy_testo5_titolo);
			tmpTV.setTypeface(font);
			tmpTV = (TextView) findViewById(R.id.healthy_testo5);
			tmpTV.setTypeface(font);
			tmpTV = (TextView) findViewById(R.id.healthy_testo6_titolo);
			tmpTV.setTypeface(font);
			tmpTV = (TextView) findViewById(R.id.healthy_testo6);
			tmpTV.setTypeface(font);
		
		}
	}

	/**
	 * Opens the menu list with FLAG_ACTIVITY_NO_ANIMATION rather than calling super, so this
	 * activity is not finished by the back key.
	 */
	@Override
	public void onBackPressed(){
		Intent i = new Intent(this, MenuListActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}
	
}
