/*
 * Shows an informational text with a close button. When ifHaveToRestart returns false, it inflates
 * the informativa layout, fades it in and sets the shared font on the text and the button.
 */
package it.dorvavik.zushi.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dorvavik.zushi.R;

public class InformativaActivity extends ZushiBaseActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(!ifHaveToRestart()){
			setContentView(R.layout.informativa);
			inizializzaActivity();
			
			LinearLayout layout = (LinearLayout) findViewById(R.id.informativa_layout);
	        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
	      	layout.startAnimation(animation);
			
			TextView tmpTV;
			tmpTV = (TextView) findViewById(R.id.informativa_testo);
			tmpTV.setTypeface(font);
			Button tmpBtn;
			tmpBtn = (Button) findViewById(R.id.informativa_chiudi_btn);
			tmpBtn.setTypeface(font);
		}
	}
	
	/**
	 * Public, and takes a View, so it can act as a click handler; it runs the inherited
	 * onBackPressed directly, because this class does not override it.
	 */
	public void onClickChiudi(View v){
		super.onBackPressed();
	}
}
