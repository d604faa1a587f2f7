/*
 * Map screen that places a marker on every shop with a known position and centres the map on the
 * selected shop. It extends MapActivity, so it takes appConfiguration, the cart and the font from
 * ZushiApplication itself and carries its own header and footer setup, cart badge, footer
 * navigation and restart check. When the shop list is missing, ifHaveToRestart sends the user to
 * IntroActivity and the map is not built. Otherwise the layout fades in, the markers go into one
 * ZushiMapMarker overlay and the map zooms to level 17.
 */
package it.dorvavik.zushi.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import it.dorvavik.zushi.AppConfiguration;
import it.dorvavik.zushi.Carrello;
import it.dorvavik.zushi.R;
import it.dorvavik.zushi.ZushiApplication;
import it.dorvavik.zushi.ZushiMapMarker;
import it.dorvavik.zushi.entita.Negozio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class MappaActivity extends MapActivity {

	/**
	 * Shared objects taken from ZushiApplication in onCreate; they are assigned before
	 * ifHaveToRestart, which reads appConfiguration.
	 */
	protected Carrello carrello;
	protected AppConfiguration appConfiguration;

	Typeface font;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appConfiguration = ((ZushiApplication)this.getApplication()).getAppConfiguration();
		carrello = ((ZushiApplication)this.getApplication()).getCarrello();

		// The font path comes from the app_font string resource. It is loaded before the restart
		// check because inizializzaActivity and aggiornaStatoCarrello both use it.
		font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.app_font));

		if(!ifHaveToRestart()){
			setContentView(R.layout.mappa);
			inizializzaActivity();

			// The selected shop must be non-null here, and inizializzaActivity also reads its
			// name; its GeoPoint may be null, in which case the map is not moved.
			Negozio negozio = appConfiguration.getNegozio(); 
			GeoPoint geoPoint = negozio.getGeoPoint();

			LinearLayout layout = (LinearLayout) findViewById(R.id.mappa_layout);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
			layout.startAnimation(animation);
			
			MapView mapView = (MapView)findViewById(R.id.mappa_mapView);
			mapView.setClickable(true); //per permettere di mettere i pallini di click
			mapView.setBuiltInZoomControls(true); //per visualizzare i controlli di google maps
			MapController mapController = mapView.getController(); //per il controllo di google maps
			mapController.setZoom(17); //per il controllo di google maps                 
			ZushiMapMarker marker = new ZushiMapMarker(getResources().getDrawable(R.drawable.ic_sun_small),this);
			List<Overlay> overlays = mapView.getOverlays();
			// Shops are visited in TreeMap key order, and those with a null GeoPoint are skipped.
			// Each marker has the title Zushi followed by the upper-cased name, with the address
			// as snippet.
			TreeMap<String, Negozio> negozi = appConfiguration.getNegozi();
			List<Negozio> listaNegozi = new ArrayList<Negozio>(negozi.values());
			Iterator<Negozio> iterator = listaNegozi.iterator();
			while(iterator.hasNext()) {
				Negozio neg = iterator.next();
				GeoPoint geoPointNeg = neg.getGeoPoint();
				if(geoPointNeg!=null){
					OverlayItem overlayitem = new OverlayItem(geoPointNeg, "Zushi " + neg.getNome().toUpperCase(), neg.getIndirizzo());
					marker.addOverlay(overlayitem);
				}
			}
			// The overlay is added once, after all of its items are in it.
			overlays.add(marker);
			if (geoPoint != null) {
				mapController.animateTo(geoPoint); //per il controllo di google maps
			}
		}
	}


	/**
	 * Required by MapActivity; returning false states that this map shows no route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Procedura che inizializza l'activity corrente.
	 */
	protected void inizializzaActivity(){

		// The header joins the header_seia string and the selected shop's upper-cased name with a
		// space, so it needs a selected shop.
		TextView header_titoloTW = (TextView) findViewById(R.id.header_titolo);
		header_titoloTW.setTypeface(font);

		TextView info_negozioTW = (TextView) findViewById(R.id.menu_list_info_negozio);
		info_negozioTW.setText(getResources().getString(R.string.header_seia)+" "+appConfiguration.getNegozio().getNome().toUpperCase());
		info_negozioTW.setTypeface(font);


		
		ImageView footer_home_ico = (ImageView)findViewById(R.id.footer_home_ico);
		// Footer icons are optional; each listener is attached only if the layout contains that
		// icon.
		if(footer_home_ico!=null){
			footer_home_ico.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) 
				{
					goHome();
				} 
			});
		}

		ImageView footer_myzushi_ico = (ImageView)findViewById(R.id.footer_myzushi_ico);
		if(footer_myzushi_ico!=null){
			// The Myzushi icon picks its on or off drawable from the login state at the moment of
			// setup.
			if(appConfiguration.isUtenteLoggato()){
				footer_myzushi_ico.setImageResource(R.drawable.ic_myzushi_small_on);
			}else{
				footer_myzushi_ico.setImageResource(R.drawable.ic_myzushi_small_off);
			}
			footer_myzushi_ico.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) 
				{
					goMyzushi();
				} 
			});
		}

		ImageView footer_carrello_ico = (ImageView)findViewById(R.id.footer_carrello_ico);
		if(footer_carrello_ico!=null){
			// The badge is refreshed only when the cart icon exists, because aggiornaStatoCarrello
			// expects foote_carrello_qta in the layout.
			aggiornaStatoCarrello();
			footer_carrello_ico.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) 
				{
					goCarrello();
				} 
			});
		}
	}

	/**
	 * Shows the number of product entries in the cart, or empty text when the cart is empty; for
	 * example, three entries in getProdotti display 3.
	 */
	protected void aggiornaStatoCarrello(){
		TextView textView = (TextView) findViewById(R.id.foote_carrello_qta);
		textView.setTypeface(font);
		if(carrello.isVuoto())
			textView.setText("");
		else
			textView.setText(""+carrello.getProdotti().size());
	}
	
	protected void goHome(){
		Intent i = new Intent(this, MenuListActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}

	/**
	 * Logged-in users go to MyzushiActivity, and all others go to the login screen.
	 */
	protected void goMyzushi(){
		Intent i;
		if(appConfiguration.isUtenteLoggato()){
			i = new Intent(this, MyzushiActivity.class);
		}else{
			i = new Intent(this, MyzushiLoginActivity.class);			
		}
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}

	protected void goCarrello(){
		Intent i = new Intent(this, CarrelloActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}
	
	
	/**
	 * Opens ContattiActivity without animation instead of finishing this activity.
	 */
	@Override
	public void onBackPressed(){
		Intent i = new Intent(this, ContattiActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}

	/**
	 * Only a null shop map triggers the restart to IntroActivity; an empty map counts as loaded.
	 * When this returns true, the caller must skip building the screen.
	 */
	protected boolean ifHaveToRestart(){
		boolean restartFlag = false;
		TreeMap<String, Negozio> negozi = appConfiguration.getNegozi();
		if(negozi==null){
			Intent i = new Intent(this, IntroActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			restartFlag = true;
		}
		return restartFlag;
	}
}
