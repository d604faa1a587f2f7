/*
 * Lists every shop from appConfiguration as a tappable row, sorted with NegoziComparator; tapping
 * a row stores that shop as the current one and opens MenuListActivity. Unlike the other screens,
 * it loads the font itself from the app_font asset and does not call inizializzaActivity.
 */
package it.dorvavik.zushi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dorvavik.zushi.R;
import it.dorvavik.zushi.comparator.NegoziComparator;
import it.dorvavik.zushi.entita.Negozio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class NegoziListActivity extends ZushiBaseActivity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	if(!ifHaveToRestart()) {
	    setContentView(R.layout.negozi_list);
	    font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.app_font));

	    LinearLayout layout = (LinearLayout) findViewById(R.id.negozi_layout);

	    // apply animation
	    Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
	    layout.startAnimation(animation);
    
	    // The layout variable is reused: the fade-in runs on the outer negozi_layout, while the
	    // rows go into the inner negozi_list.
	    layout = (LinearLayout) findViewById(R.id.negozi_list);
	    
	    TextView header_titoloTW = (TextView) findViewById( R.id.header_titolo );
	    header_titoloTW.setTypeface(font);
	    
	    
	    TextView negozi_titolettoTW = (TextView) findViewById( R.id.negozi_titoletto );
	    negozi_titolettoTW.setTypeface(font);
	    
	    
	    LayoutInflater inflater = (LayoutInflater)
            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
		LinearLayout row = null;
		TextView label = null;	
	    
		TreeMap<String, Negozio> negozi = appConfiguration.getNegozi();
		
		// The map's values are copied into a list and sorted again, so the display order comes
		// from NegoziComparator rather than from the TreeMap's key order; an empty map gives an
		// empty list.
		List<Negozio> listaNegozi = new ArrayList<Negozio>(negozi.values());
		NegoziComparator comp = new NegoziComparator();
		Collections.sort(listaNegozi,comp);
		
		Iterator<Negozio> iterator = listaNegozi.iterator();
		
		while (iterator.hasNext()) {
		    // Declared final inside the loop so that each click listener captures its own shop.
		    final Negozio negozio = iterator.next();
		    row = (LinearLayout) inflater.inflate(R.layout.negozi_row, null);
		    label = (TextView) row.findViewById(R.id.negozi_row_text);
		    label.setText(negozio.getNome().toUpperCase());
		    label.setTypeface(font);
		    
		    row.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(final View v) {
			    setNegozio(negozio);
			}
		    });
		    
		    layout.addView(row);
		}
		
	    
	}
    }
    
    /**
     * The shop must be stored before the menu starts, because MenuListActivity reads getNegozio()
     * in onCreate for its header and row texts.
     */
    public void setNegozio(Negozio negozio){
	super.appConfiguration.setNegozio(negozio);
	Intent intent = new Intent(this,MenuListActivity.class);
	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	startActivity(intent);
    }
}
