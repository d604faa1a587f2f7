package it.dorvavik.zushi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.dorvavik.zushi.activity.IntroActivity;
import it.dorvavik.zushi.activity.MenuListActivity;
import it.dorvavik.zushi.activity.NegoziListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start, shop choice and menu, footer and restart. */
public class StartTest extends ZushiTestSupport {

	@Test
	public void introLoadsEverythingAndOpensTheShopsInOrder() throws Exception {
		IntroActivity intro = startApp();
		AppConfiguration conf = app().getAppConfiguration();
		assertTrue(conf.checkIfAllDownloadsEntityAreFinished());
		assertEquals(3, conf.getNegozi().size());

		// startApp's waitFor already consumed the intent to the shop list, so a new one is built
		// here.
		NegoziListActivity list = open(NegoziListActivity.class, new Intent(intro, NegoziListActivity.class));
		LinearLayout rows = list.findViewById(R.id.negozi_list);
		assertEquals(3, rows.getChildCount());
		assertEquals("TORINO", ((TextView) rows.getChildAt(0).findViewById(R.id.negozi_row_text)).getText().toString());
		assertEquals("AIR MALPENSA", ((TextView) rows.getChildAt(1).findViewById(R.id.negozi_row_text)).getText().toString());

		// The tap sets the current shop in the configuration before the menu starts, and the menu
		// reads it from there.
		rows.getChildAt(1).performClick();
		assertEquals("MXP", conf.getNegozio().getChiave());
		Intent menuIntent = nextActivity(list, MenuListActivity.class);
		assertNotNull(menuIntent);

		MenuListActivity menu = open(MenuListActivity.class, menuIntent);
		// The header is header_seia, a space and the shop name.
		assertEquals(menu.getString(R.string.header_seia) + " AIR MALPENSA", ((TextView) menu.findViewById(R.id.menu_list_info_negozio)).getText().toString());
		LinearLayout menuRows = menu.findViewById(R.id.menu_list);
		assertEquals(7, menuRows.getChildCount());
		// For MXP, row 0's subtitle and row 4 use the air strings, whereas the footer test finds
		// menuList_experience in row 4 for TO.
		assertEquals(menu.getString(R.string.menuList_ordina_sottotitolo_air), ((TextView) menuRows.getChildAt(0).findViewById(R.id.menu_row_text1)).getText().toString());
		assertEquals(menu.getString(R.string.menuList_air), ((TextView) menuRows.getChildAt(4).findViewById(R.id.menu_row_text)).getText().toString());
	}

	@Test
	public void footerShowsTheCartBadgeAndTheLoginState() throws Exception {
		AppConfiguration conf = loggedOutAt("TO");
		app().getCarrello().addProdotto(conf.getProdotti(11).firstEntry().getValue(), 3);
		app().getCarrello().addProdotto(conf.getProdotti(12).firstEntry().getValue(), 1);

		MenuListActivity menu = open(MenuListActivity.class, new Intent());
		// The badge counts cart lines, not pieces: two products with 3 and 1 give 2, not 4.
		assertEquals("2", ((TextView) menu.findViewById(R.id.foote_carrello_qta)).getText().toString());
		// The icon is off, since loggedOutAt only chooses the shop and logs nobody in.
		assertEquals(R.drawable.ic_myzushi_small_off, shadowOf(((android.widget.ImageView) menu.findViewById(R.id.footer_myzushi_ico)).getDrawable()).getCreatedFromResId());
		assertEquals(menu.getString(R.string.menuList_experience), ((TextView) ((LinearLayout) menu.findViewById(R.id.menu_list)).getChildAt(4).findViewById(R.id.menu_row_text)).getText().toString());

		// Each tap's intent is read straight after it, since nextActivity takes it off the queue.
		menu.findViewById(R.id.footer_carrello_ico).performClick();
		assertNotNull(nextActivity(menu, it.dorvavik.zushi.activity.CarrelloActivity.class));
		menu.findViewById(R.id.footer_myzushi_ico).performClick();
		assertNotNull(nextActivity(menu, it.dorvavik.zushi.activity.MyzushiLoginActivity.class));
	}

	@Test
	public void aScreenOpenedWithoutShopsGoesBackToTheIntro() {
		// Robolectric gives each test a new application, so without startApp no shops are loaded,
		// and the menu sends the user to IntroActivity.
		MenuListActivity menu = Robolectric.buildActivity(MenuListActivity.class).setup().get();
		assertNotNull(nextActivity(menu, IntroActivity.class));
	}

	@Test
	public void aFailedDownloadShowsTheNetworkErrorAndClosingItRetries() throws Exception {
		webService.stop();
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(intro.getString(R.string.gen_network_error_msg), ((TextView) dialog.findViewById(R.id.dialog_testo)).getText().toString());

		startWebService();
		((Button) dialog.findViewById(R.id.chiudi_btn)).performClick();
		waitFor(() -> nextActivity(intro, NegoziListActivity.class) != null);
	}
}
