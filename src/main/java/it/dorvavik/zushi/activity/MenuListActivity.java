/*
 * Builds the main menu for the shop already held in appConfiguration. It inflates one row per
 * section into the menu_list container, sets the shared font on each text, and wires each row to a
 * private load method. Every load method starts its target screen with FLAG_ACTIVITY_NO_ANIMATION,
 * so the fade-in started on the container is the only transition shown. When the shop's
 * getf_tipo() returns 2, two texts change and one row opens a different screen. Pressing back
 * returns to the shop list instead of finishing this screen.
 */
package it.dorvavik.zushi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dorvavik.zushi.R;
import it.dorvavik.zushi.entita.Utente;

public class MenuListActivity extends ZushiBaseActivity{
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The screen is built only when ifHaveToRestart() returns false; otherwise onCreate stops
	// after super.onCreate and no layout is set.
	if(!ifHaveToRestart()) {
	    
	    // setContentView must run before every findViewById below, since those lookups search this
	    // layout.
	    setContentView(R.layout.menu_list);
	    this.inizializzaActivity();
	    
	    LinearLayout layout = (LinearLayout) findViewById(R.id.menu_list);
	    // apply animation
	    Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
	    layout.startAnimation(animation);
	    
	    TextView header_titoloTW = (TextView) findViewById( R.id.header_titolo );
	    header_titoloTW.setTypeface(font);
	    
	    TextView info_negozioTW = (TextView) findViewById( R.id.menu_list_info_negozio );
	    // The header joins the header_seia string, a space and the current shop's name in upper
	    // case. It needs getNegozio() to be set, which NegoziListActivity.setNegozio does before
	    // opening this screen.
	    info_negozioTW.setText(getResources().getString(R.string.header_seia)+" "+appConfiguration.getNegozio().getNome().toUpperCase());
	    info_negozioTW.setTypeface(font);
	    
	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    LinearLayout row = null;
	    TextView label = null;
	    TextView sublabel = null;
	    ImageView icon = null;
	    
	    // Only this first row uses menu_row1, which also holds the menu_row_text1 subtitle; later
	    // rows use menu_row with just a label and an icon. Inflating with a null parent leaves the
	    // row detached until addView puts it in the list.
	    row = (LinearLayout) inflater.inflate(R.layout.menu_row1, null);
	    label = (TextView) row.findViewById(R.id.menu_row_text);
	    label.setText(this.getResources().getString(R.string.menuList_ordina));
	    label.setTypeface(font);
	    
	    String sub = this.getResources().getString(R.string.menuList_ordina_sottotitolo);
	    // The subtitle is chosen once, when the menu is built; a getf_tipo() of 2 swaps in the
	    // _air variant.
	    if (appConfiguration.getNegozio().getf_tipo()==2){  // negozio di tipo air
		sub = this.getResources().getString(R.string.menuList_ordina_sottotitolo_air);  
	    }
	    sublabel = (TextView) row.findViewById(R.id.menu_row_text1);
	    sublabel.setText(sub);
	    sublabel.setTypeface(font);
	    
	    icon = (ImageView) row.findViewById(R.id.menu_row_icon);
	    icon.setImageResource(R.drawable.ic_ordinaonline);
	    
	    // Each listener is created while row refers to the current view, so reusing the row, label
	    // and icon variables for later rows does not affect it.
	    row.setOnClickListener( new View.OnClickListener() {
		
		public void onClick(final View v) {
		    loadCatalogoActivity();
		}
	    });
	    // Rows appear in the order they are added: ordina, carrello, myzushi, contatti, experience
	    // or air, healthy, lingua.
	    layout.addView(row);
	    
	    row = (LinearLayout) inflater.inflate(R.layout.menu_row, null);
	    label = (TextView) row.findViewById(R.id.menu_row_text);
	    label.setText(this.getResources().getString(R.string.menuList_carrello));
	    label.setTypeface(font);
	    
	    icon = (ImageView) row.findViewById(R.id.menu_row_icon);
	    icon.setImageResource(R.drawable.ic_trolley);
	    row.setOnClickListener( new View.OnClickListener() {
		
		public void onClick(final View v) {
		    loadCarrelloActivity();
		}
	    });
	   
	    layout.addView(row);
	    
	    row = (LinearLayout) inflater.inflate(R.layout.menu_row, null);
	    label = (TextView) row.findViewById(R.id.menu_row_text);
	    label.setText(this.getResources().getString(R.string.menuList_myzushi));
	    label.setTypeface(font);
	    
	    icon = (ImageView) row.findViewById(R.id.menu_row_icon);
	    icon.setImageResource(R.drawable.ic_myzushi);
	    row.setOnClickListener( new View.OnClickListener() {
		
		public void onClick(final View v) {
		    loadMyzushiActivity();
		}
	    });
	    
	    layout.addView(row);
	    
	    row = (LinearLayout) inflater.inflate(R.layout.menu_row, null);
	    label = (TextView) row.findViewById(R.id.menu_row_text);
	    label.setText(this.getResources().getString(R.string.menuList_contatti));
	    label.setTypeface(font);
	    
	    icon = (ImageView) row.findViewById(R.id.menu_row_icon);
	    icon.setImageResource(R.drawable.ic_zushi);
	    row.setOnClickListener( new View.OnClickListener() {
		
		public void onClick(final View v) {
		    loadContattiActivity();
		}
	    });
	    
	    layout.addView(row);
	    
	     // The label is picked at build time by the same getf_tipo() test that the click handler
	     // repeats, so a type-2 shop shows menuList_air and opens AirActivity.
	     String experience = this.getResources().getString(R.string.menuList_experience);

	    if (appConfiguration.getNegozio().getf_tipo()==2){  // negozio di tipo air
	    experience = this.getResources().getString(R.string.menuList_air);
	    }  
	    
	    row = (LinearLayout) inflater.inflate(R.layout.menu_row, null);
	    label = (TextView) row.findViewById(R.id.menu_row_text);
	    label.setText(experience);
	    label.setTypeface(font);
	    
	    icon = (ImageView) row.findViewById(R.id.menu_row_icon);
	    icon.setImageResource(R.drawable.ic_experience);
	    row.setOnClickListener( new View.OnClickListener() {
		public void onClick(final View v) {
		    
		    // The destination is decided again at click time from the shop in appConfiguration,
		    // not from the label text on screen.
		    if (appConfiguration.getNegozio().getf_tipo()==2){  // negozio di tipo air
			loadAirActivity();
		    }else{
			loadExperienceActivity();
		    }
		    
		}
		
	    });
	    layout.addView(row);
	    
	    row = (LinearLayout) inflater.inflate(R.layout.menu_row, null);
	    label = (TextView) row.findViewById(R.id.menu_row_text);
	    label.setText(this.getResources().getString(R.string.menuList_healty));
	    label.setTypeface(font);
	    
	    icon = (ImageView) row.findViewById(R.id.menu_row_icon);
	    icon.setImageResource(R.drawable.ic_healthy);
	    row.setOnClickListener( new View.OnClickListener() {
		
		public void onClick(final View v) {
		    loadHealthyActivity();
		}
	    });
	    
	    layout.addView(row);
	    
	    row = (LinearLayout) inflater.inflate(R.layout.menu_row, null);
	    label = (TextView) row.findViewById(R.id.menu_row_text);
	    label.setText(this.getResources().getString(R.string.menuList_lingua));
	    label.setTypeface(font);
	    
	    icon = (ImageView) row.findViewById(R.id.menu_row_icon);
	    icon.setImageResource(R.drawable.ic_language);
	    row.setOnClickListener( new View.OnClickListener() {
		
		public void onClick(final View v) {
		    loadLinguaActivity();
		}
	    });
	    
	    layout.addView(row);
	}
    }
    
    private void loadCatalogoActivity(){
	Intent intent = new Intent(this, CatCatalogoActivity.class);
	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	startActivity(intent);
    }
    
    private void loadCarrelloActivity(){
	Intent intent = new Intent(this, CarrelloActivity.class);
	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	startActivity(intent);
    }
    
    /**
     * Opens MyzushiActivity when appConfiguration already holds a user, otherwise the login
     * screen. No returnActivity extra is passed, so after a successful login MyzushiLoginActivity
     * goes on to MyzushiActivity.
     */
    private void loadMyzushiActivity(){
	Intent intent;
	Utente utente = appConfiguration.getUtente();
	if (utente != null){
	    intent= new Intent(this,MyzushiActivity.class);
	}else{
	    intent= new Intent(this,MyzushiLoginActivity.class);
	}
	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	startActivity(intent);
    }

    private void loadContattiActivity(){
	Intent intent = new Intent(this, ContattiActivity.class);
	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	startActivity(intent);
    }
    
    
    private void loadExperienceActivity(){
	Intent intent = new Intent(this, ExperienceActivity.class);
	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	startActivity(intent);
    }
    
    private void loadAirActivity(){
      Intent intent = new Intent(this, AirActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      startActivity(intent);
    }
    
    private void loadHealthyActivity(){
	Intent intent = new Intent(this, HealthyActivity.class);
	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	startActivity(intent);
    }
    
    private void loadLinguaActivity(){
	Intent intent = new Intent(this, LinguaActivity.class);
	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	startActivity(intent);
    }
    
    @Override
    public void onBackPressed() {
	// FLAG_ACTIVITY_CLEAR_TOP makes Android finish the activities above an existing
	// NegoziListActivity in the task and bring it forward, so back from the menu returns to shop
	// selection rather than to the previous screen.
	Intent intent = new Intent(this, NegoziListActivity.class);
	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	startActivity(intent);
    }
}
