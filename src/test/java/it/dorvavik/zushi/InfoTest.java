package it.dorvavik.zushi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;

import it.dorvavik.zushi.activity.AirActivity;
import it.dorvavik.zushi.activity.ContattiActivity;
import it.dorvavik.zushi.activity.ExperienceActivity;
import it.dorvavik.zushi.activity.HealthyActivity;
import it.dorvavik.zushi.activity.LinguaActivity;
import it.dorvavik.zushi.activity.MappaActivity;
import it.dorvavik.zushi.activity.MenuListActivity;
import it.dorvavik.zushi.adapter.NegozioAdapter;
import it.dorvavik.zushi.entita.Negozio;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Contacts, map, Experience/Air, Healthy, language and NegozioAdapter. */
public class InfoTest extends ZushiTestSupport {

	/** Opens the menu of the shop, taps its row and opens the screen that the tap starts. */
	private <T extends Activity> T fromMenu(String chiave, int row, Class<T> cls) throws Exception {
		loggedOutAt(chiave);
		MenuListActivity menu = open(MenuListActivity.class, new Intent());
		((LinearLayout) menu.findViewById(R.id.menu_list)).getChildAt(row).performClick();
		// nextActivity gives null unless the tap started cls, so this fails when the row leads
		// elsewhere, as row 4 does for a shop of the other kind.
		Intent next = nextActivity(menu, cls);
		assertNotNull(next);
		return open(cls, next);
	}

	@Test
	public void contactsShowTheShopAndCallIt() throws Exception {
		ContattiActivity contatti = fromMenu("TO", 3, ContattiActivity.class);
		assertEquals("Via Po 12", text(contatti, R.id.contatti_indirizzo));
		assertEquals("10123", text(contatti, R.id.contatti_cap));
		assertEquals("torino@zushi.example", text(contatti, R.id.contatti_email));
		assertEquals("011 5551234", text(contatti, R.id.contatti_telefono));
		assertEquals("011 5551235", text(contatti, R.id.contatti_fax));
		assertEquals("CLOSED ON MONDAYS", text(contatti, R.id.contatti_dati_chiusura));

		contatti.findViewById(R.id.contatti_chiama_btn).performClick();
		Intent call = shadowOf(contatti).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The tel: URI carries the contatti_telefono text as shown, space included.
		assertEquals("tel:011 5551234", call.getDataString());
	}

	@Test
	public void theMapMarksEveryShopAndCentresOnTheCurrentOne() throws Exception {
		ContattiActivity contatti = fromMenu("TO", 3, ContattiActivity.class);
		contatti.findViewById(R.id.contatti_mappa_btn).performClick();
		MappaActivity mappa = open(MappaActivity.class, nextActivity(contatti, MappaActivity.class));
		MapView map = mappa.findViewById(R.id.mappa_mapView);
		// One ZushiMapMarker overlay holds every shop: three items, as many as the configuration
		// holds after the download.
		assertEquals(1, map.getOverlays().size());
		ZushiMapMarker marker = (ZushiMapMarker) map.getOverlays().get(0);
		assertEquals(3, marker.size());
		assertEquals("Zushi BOLOGNA", marker.getItem(0).getTitle());
		assertEquals("Via Rizzoli 8", marker.getItem(0).getSnippet());
		// The view centres on TO, the current shop, rather than on item 0; E6 values are degrees
		// times a million, so 45068600 is 45.0686.
		assertEquals(17, map.getZoomLevel());
		assertEquals(45068600, map.getMapCenter().getLatitudeE6());
		assertEquals(7693000, map.getMapCenter().getLongitudeE6());

		// The stub ItemizedOverlay.onTap answers false, so true here comes from ZushiMapMarker;
		// item 2 is TORINO, and its dialog shows title and snippet.
		assertTrue(marker.onTap(2));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Zushi TORINO", shadowOf(dialog).getTitle().toString());
		assertEquals("Via Po 12", shadowOf(dialog).getMessage().toString());

		mappa.onBackPressed();
		assertNotNull(nextActivity(mappa, ContattiActivity.class));
	}

	@Test
	public void theFifthRowOpensExperienceOrAirByTheShopKind() throws Exception {
		// Row 4 depends on the shop: ExperienceActivity for TO, AirActivity for MXP; the second
		// fromMenu starts the app again and switches the shop.
		ExperienceActivity experience = fromMenu("TO", 4, ExperienceActivity.class);
		assertEquals(experience.getString(R.string.experience_testo4), text(experience, R.id.experience_testo4));
		AirActivity air = fromMenu("MXP", 4, AirActivity.class);
		assertEquals(air.getString(R.string.air_testo3_titolo), text(air, R.id.air_testo3_titolo));
	}

	@Test
	public void healthyShowsSixTitlesAndTexts() throws Exception {
		HealthyActivity healthy = fromMenu("TO", 5, HealthyActivity.class);
		assertEquals(healthy.getString(R.string.healthy_testo1_titolo), text(healthy, R.id.healthy_testo1_titolo));
		assertEquals(healthy.getString(R.string.healthy_testo6), text(healthy, R.id.healthy_testo6));
	}

	@Test
	public void theChosenLanguageReachesTheMenuAndTheClosingDays() throws Exception {
		LinguaActivity lingua = fromMenu("TO", 6, LinguaActivity.class);
		AppConfiguration conf = app().getAppConfiguration();
		// Captured before any icon is tapped; choosing Italian must change it, and choosing
		// English must give it back as seen[3].
		String english = lingua.getString(R.string.menuList_contatti);
		// Three values per round, Italian then English: menu row 3, the contacts closing days and
		// conf.getLanguage().
		String[] seen = new String[6];
		int k = 0;
		for (int ico : new int[] { R.id.lingua_ico_it, R.id.lingua_ico_en }) {
			lingua.findViewById(ico).performClick();
			MenuListActivity menu = open(MenuListActivity.class, nextActivity(lingua, MenuListActivity.class));
			seen[k++] = ((TextView) ((LinearLayout) menu.findViewById(R.id.menu_list)).getChildAt(3).findViewById(R.id.menu_row_text)).getText().toString();
			// A ContattiActivity opened afresh after each choice must show the closing days in
			// that language.
			seen[k++] = text(open(ContattiActivity.class, new Intent()), R.id.contatti_dati_chiusura);
			seen[k++] = conf.getLanguage();
		}
		assertNotEquals(english, seen[0]);
		assertArrayEquals(new String[] { "CHIUSO IL LUNEDÌ", "it", english, "CLOSED ON MONDAYS", "en" },
				new String[] { seen[1], seen[2], seen[3], seen[4], seen[5] });
	}

	@Test
	public void negozioAdapterShowsShopNamesUpperCased() throws Exception {
		AppConfiguration conf = loggedOutAt("TO");
		// Position 1 of getNegozi().values() must be the AIR MALPENSA shop, the same order in
		// which NegoziListActivity lists them.
		NegozioAdapter<Negozio> adapter = new NegozioAdapter<Negozio>(app(), android.R.layout.simple_list_item_1, new ArrayList<Negozio>(conf.getNegozi().values()));
		TextView row = (TextView) adapter.getView(1, null, new ListView(app()));
		assertEquals("AIR MALPENSA", row.getText().toString());
		// The row's typeface family must be the name held in the app_font string.
		assertEquals(app().getString(R.string.app_font), shadowOf(row.getTypeface()).getFontDescription().getFamilyName());
	}
}
