/*
 * Language picker. Tapping the it or en icon applies that locale, then opens MenuListActivity. The
 * back key opens the same menu without changing the language.
 */
package it.dorvavik.zushi.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dorvavik.zushi.R;

import java.util.Locale;

public class LinguaActivity extends ZushiBaseActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup is skipped entirely when ifHaveToRestart reports that a restart is needed, so the
		// icons get no listeners.
		if(!ifHaveToRestart()){
			setContentView(R.layout.lingua);
			inizializzaActivity();
			
			LinearLayout layout = (LinearLayout) findViewById(R.id.lingua_layout);
	        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
	      	layout.startAnimation(animation);


	        // Both language labels take the shared font; the two icons below carry the click
	        // listeners, so tapping a label does nothing.
	        TextView lingua_scegli_it = (TextView) findViewById(R.id.lingua_scegli_it);
	        lingua_scegli_it.setTypeface(font);
	        TextView lingua_scegli_en = (TextView) findViewById(R.id.lingua_scegli_en);
	        lingua_scegli_en.setTypeface(font);

			ImageView lingua_ico_it = (ImageView)findViewById(R.id.lingua_ico_it);
			lingua_ico_it.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) 
				{
					loadLingua("it");
				} 
			});
			ImageView lingua_ico_en = (ImageView)findViewById(R.id.lingua_ico_en);
			lingua_ico_en.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) 
				{
					loadLingua("en");
				} 
			});
		}
	}

	/**
	 * lang is an ISO language code such as it or en. setDefault changes the default Locale for
	 * later lookups, and updateConfiguration applies the locale to the base context's resources.
	 * This activity is not recreated; only MenuListActivity is started afterwards.
	 */
	private void loadLingua(String lang){
		Locale locale = new Locale(lang); 
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		Intent i = new Intent(this, MenuListActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}
	
	/**
	 * Returns to the menu with no transition instead of finishing, and leaves the current locale
	 * unchanged.
	 */
	@Override
	public void onBackPressed(){
		Intent i = new Intent(this, MenuListActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}
}
