/*
 * Robolectric tests that walk from the menu of shop TO through the category list, a product list
 * and a product detail into the cart, asserting texts, visibility and cart state on each screen.
 * follow takes the intent an activity just started and opens its target, so each step needs the
 * previous click to have started that activity. A static block and a system property set around
 * each test make photo downloads and spinner selections behave as on a device. The last test
 * checks Carrello, Prodotto and ProdottiComparator directly.
 */
package it.dorvavik.zushi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import it.dorvavik.zushi.activity.*;
import it.dorvavik.zushi.comparator.ProdottiComparator;
import it.dorvavik.zushi.entita.Categoria;
import it.dorvavik.zushi.entita.Prodotto;
import it.dorvavik.zushi.entita.Sottocategoria;
import it.dorvavik.zushi.entita.Utente;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Catalogue, product list, product detail, cart. */
public class CatalogoTest extends ZushiTestSupport {

	static {
		// Android's URLConnection.getContent() gives the body's stream for any type; the JDK's gives an
		// ImageProducer for image/jpeg. The photo downloads cast it to InputStream, as on Android.
		try {
			// setContentHandlerFactory can be set only once per JVM and throws an Error on a
			// second call; the catch swallows it, so the class still loads when the factory is
			// already in place.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
	}

	/** Robolectric's Spinner.setSelection(int) calls the listener at once with no view; Android's lays out first. */
	@Before
	public void realSpinnerSelection() {
		// Set before each test, so every spinner opened in it takes the real selection path.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinnerSelection() {
		// Cleared afterward, so other test classes in the same JVM keep Robolectric's default
		// spinner behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/**
	 * Asserting the intent with the class name makes a missing navigation fail with that name
	 * rather than later inside open.
	 */
	private <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent i = nextActivity(from, cls);
		assertNotNull(cls.getSimpleName(), i);
		return open(cls, i);
	}

	/**
	 * Rows are the direct children of the list's LinearLayout, so n counts title rows as well as
	 * item rows.
	 */
	private static View row(Activity a, int list, int n) {
		return ((LinearLayout) a.findViewById(list)).getChildAt(n);
	}

	/** Chooses a spinner entry as a user would, then lets the selection reach its listener. */
	private static void select(Spinner s, int pos) {
		s.setSelection(pos);
		// Running the main looper for 100 ms delivers the selection the real spinner posts, so its
		// listener has acted before the caller asserts.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** From the menu of shop TO to the catalogue, with the extra categories loaded as well. */
	private CatCatalogoActivity catalogo(Categoria... extra) throws Exception {
		AppConfiguration conf = loggedOutAt("TO");
		// The extra categories go into the configuration's map by id before the menu opens, so the
		// catalogue built from it shows them.
		for (Categoria c : extra) conf.getCategorie().put(c.getId(), c);
		MenuListActivity menu = open(MenuListActivity.class, new Intent());
		row(menu, R.id.menu_list, 0).performClick();
		return follow(menu, CatCatalogoActivity.class);
	}

	/** The products of the catalogue's n-th row. */
	private CatProdottiActivity prodotti(int n) throws Exception {
		CatCatalogoActivity cat = catalogo();
		// n counts every row, titles included; with the default data, 4 is Uramaki and 5 is
		// Nigiri.
		row(cat, R.id.cat_catalogo_list, n).performClick();
		return follow(cat, CatProdottiActivity.class);
	}

	@Test
	public void catalogueShowsCategoriesThenTheirSubcategoriesByOrdine() throws Exception {
		CatCatalogoActivity cat = catalogo(new Categoria(4, "Novita", 4)); // no subcategories yet
		LinearLayout list = cat.findViewById(R.id.cat_catalogo_list);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.cat_catalogo_title_text);
			shown.add((t != null ? t : (TextView) list.getChildAt(i).findViewById(R.id.cat_catalogo_row_text)).getText().toString());
		}
		// Each category title is followed by its subcategories. Novita, with ordine 4 and no
		// subcategories, comes last as a bare title. Titles appear upper-cased and subcategory
		// rows as named.
		assertEquals(Arrays.asList("ANTIPASTI", "Zuppe", "Insalate", "SUSHI", "Uramaki", "Nigiri", "CUCINA", "Tempura", "Noodles", "NOVITA"), shown);

		// Child 5 is Nigiri under SUSHI; the product screen shows the category as title and the
		// subcategory as subtitle.
		list.getChildAt(5).performClick();
		CatProdottiActivity prodotti = follow(cat, CatProdottiActivity.class);
		assertEquals("Sushi", text(prodotti, R.id.cat_prodotti_title_text));
		assertEquals("Nigiri", text(prodotti, R.id.cat_prodotti_subtitle_text));

		// a subcategory with no products yet opens with its titles alone
		app().getAppConfiguration().getSottocategorie(1).put(13, new Sottocategoria(13, 1, "Temaki", 9));
		// The screen is reopened so that it rebuilds from the configuration. Temaki is under
		// category 1 with ordine 9, so it lands at row 6, after Uramaki and Nigiri.
		cat = open(CatCatalogoActivity.class, new Intent());
		row(cat, R.id.cat_catalogo_list, 6).performClick();
		prodotti = follow(cat, CatProdottiActivity.class);
		assertEquals("Temaki", text(prodotti, R.id.cat_prodotti_subtitle_text));
		assertEquals(0, ((LinearLayout) prodotti.findViewById(R.id.cat_prodotti_list)).getChildCount());
	}

	@Test
	public void productListShowsTheProductsWithTheirPhotosAndOpensOne() throws Exception {
		final CatProdottiActivity prodotti = prodotti(5);
		View salmone = row(prodotti, R.id.cat_prodotti_list, 0), gambero = row(prodotti, R.id.cat_prodotti_list, 1);
		// Prices show as the euro sign and the amount with no padding, so 3.50 reads "3.5".
		assertEquals(2, ((LinearLayout) prodotti.findViewById(R.id.cat_prodotti_list)).getChildCount());
		assertEquals("NIGIRI SALMONE", text(salmone, R.id.cat_prodotti_row_nome_text));
		assertEquals("Rice and fresh salmon", text(salmone, R.id.cat_prodotti_row_descrizione_text));
		assertEquals("2 pezzi", text(salmone, R.id.cat_prodotti_row_qta_text));
		assertEquals("\u20AC 3.5", text(salmone, R.id.cat_prodotti_row_prezzo_text));
		assertEquals("\u20AC 4.0", text(gambero, R.id.cat_prodotti_row_prezzo_text));

		// Photos load in the background. Once the progress indicator is hidden, the salmon row has
		// its photo and the shrimp row, which gets none, stays empty.
		waitFor(() -> salmone.findViewById(R.id.cat_prodotti_row_progress).getVisibility() != View.VISIBLE);
		assertNotNull(((ImageView) salmone.findViewById(R.id.cat_prodotti_row_foto)).getDrawable());
		assertNull(((ImageView) gambero.findViewById(R.id.cat_prodotti_row_foto)).getDrawable());

		salmone.performClick();
		assertNotNull(nextActivity(prodotti, CatProdottoActivity.class));
		// Opening a product stores it in the configuration, along with its downloaded photo,
		// before the detail screen starts.
		assertEquals(101, app().getAppConfiguration().getProdotto().getId());
		assertNotNull(app().getAppConfiguration().getProdotto().getFoto());
	}

	@Test
	public void productDetailShowsItsKindsTheirInfoAndSetsTheQuantityInTheCart() throws Exception {
		CatProdottiActivity prodotti = prodotti(4);
		row(prodotti, R.id.cat_prodotti_list, 1).performClick();
		CatProdottoActivity prodotto = follow(prodotti, CatProdottoActivity.class);
		assertEquals("SPICY TUNA ROLL", text(prodotto, R.id.cat_prodotto_nome_text));
		assertEquals("\u20AC 10.5", text(prodotto, R.id.cat_prodotto_prezzo_text));
		int[] kinds = { R.id.kind_crudo_img, R.id.kind_cotto_img, R.id.kind_piccante_img, R.id.kind_vegetariano_img, R.id.kind_glutenfree_img };
		// Expected visibility of each icon, in the order of kinds: the spicy tuna roll is raw and
		// spicy only.
		int[] visibility = { View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE };
		for (int i = 0; i < kinds.length; i++)
			assertEquals(visibility[i], prodotto.findViewById(kinds[i]).getVisibility());

		prodotto.findViewById(R.id.kind_piccante_img).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(prodotto.getString(R.string.cat_prodotto_kind_piccante), text(dialog, R.id.dialog_testo));
		// The dialog's image is checked by the resource Robolectric records it was created from.
		assertEquals(R.drawable.ic_kind_piccante, shadowOf(((ImageView) dialog.findViewById(R.id.dialog_image)).getDrawable()).getCreatedFromResId());
		dialog.findViewById(R.id.chiudi_btn).performClick();
		assertFalse(dialog.isShowing());

		// Spinner position 3 means quantity 3; the footer counts the distinct products in the
		// cart, here 1.
		select((Spinner) prodotto.findViewById(R.id.cat_prodotto_spinner), 3);
		assertEquals(3, app().getCarrello().getQtaProdotto(104));
		assertEquals("1", text(prodotto, R.id.foote_carrello_qta));

		// Going back starts the product list again, so follow picks up its intent; reopening the
		// product shows the spinner restored from the cart.
		prodotto.onBackPressed();
		prodotti = follow(prodotto, CatProdottiActivity.class);
		row(prodotti, R.id.cat_prodotti_list, 1).performClick();
		prodotto = follow(prodotti, CatProdottoActivity.class);
		assertEquals(3, ((Spinner) prodotto.findViewById(R.id.cat_prodotto_spinner)).getSelectedItemPosition());
		assertEquals(3, app().getCarrello().getQtaProdotto(104));
	}

	@Test
	public void cartShowsRowsAndTotalAndChangesOrRemovesAfterConfirmation() throws Exception {
		AppConfiguration conf = loggedOutAt("TO");
		Carrello carrello = app().getCarrello();
		carrello.addProdotto(conf.getProdotti(12).get(104), 2);
		// The total is 2 × 10.50 + 1 × 3.50 = 24.50, shown below as "€ 24.5", and each spinner's
		// position equals its quantity.
		carrello.addProdotto(conf.getProdotti(11).get(101), 1);
		webService.stop(); // the photos cannot come: the rows go on without them
		MenuListActivity menu = open(MenuListActivity.class, new Intent());
		row(menu, R.id.menu_list, 1).performClick();
		CarrelloActivity cart = follow(menu, CarrelloActivity.class);
		// Salmon comes first although tuna was added first, so the rows do not follow insertion
		// order.
		View salmone = row(cart, R.id.carrello_prodotti_list, 0), tonno = row(cart, R.id.carrello_prodotti_list, 1);
		assertEquals("NIGIRI SALMONE", text(salmone, R.id.carrello_row_nome_text));
		assertEquals("\u20AC 3.5", text(salmone, R.id.carrello_row_prezzo_text));
		assertEquals("SPICY TUNA ROLL", text(tonno, R.id.carrello_row_nome_text));
		Spinner spinnerSalmone = salmone.findViewById(R.id.carrello_row_spinner), spinnerTonno = tonno.findViewById(R.id.carrello_row_spinner);
		assertEquals(1, spinnerSalmone.getSelectedItemPosition());
		assertEquals(2, spinnerTonno.getSelectedItemPosition());
		assertEquals("\u20AC 24.5", text(cart, R.id.carrello_totale_text));
		waitFor(() -> salmone.findViewById(R.id.carrello_row_progress).getVisibility() == View.GONE);

		// Tuna drops to 1, giving 10.50 + 3.50 = 14.00.
		select(spinnerTonno, 1);
		assertEquals("\u20AC 14.0", text(cart, R.id.carrello_totale_text));

		// Position 0 means removal, which asks for confirmation before the cart is touched.
		select(spinnerSalmone, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(cart.getString(R.string.carrello_rimozione_msg), text(dialog, R.id.dialog_testo));
		dialog.findViewById(R.id.no_btn).performClick();
		// After "no", the spinner returns to 1 through a posted selection, so the looper runs
		// before the checks; the quantity and total stay as they were.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, spinnerSalmone.getSelectedItemPosition());
		assertEquals(1, carrello.getQtaProdotto(101));
		assertEquals("\u20AC 14.0", text(cart, R.id.carrello_totale_text));

		select(spinnerSalmone, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.si_btn).performClick();
		assertEquals(0, carrello.getQtaProdotto(101));
		// Confirming the removal starts the cart screen again, so the new instance is followed to
		// see the one row left.
		cart = follow(cart, CarrelloActivity.class);
		assertEquals(1, ((LinearLayout) cart.findViewById(R.id.carrello_prodotti_list)).getChildCount());
		assertEquals("1", text(cart, R.id.foote_carrello_qta));

		cart.findViewById(R.id.carrello_prosegui_btn).performClick();
		Intent login = nextActivity(cart, MyzushiLoginActivity.class);
		// Going on while logged out leads to the login screen, which receives the name of the
		// screen to return to.
		assertEquals("CarrelloConsegnaActivity", login.getStringExtra("returnActivity"));
	}

	@Test
	public void cartEmptyOrdersOffAndMovedToTheUsersShop() throws Exception {
		AppConfiguration conf = loggedOutAt("TO");
		CarrelloActivity cart = open(CarrelloActivity.class, new Intent());
		assertEquals(cart.getString(R.string.carrello_empty_text), text(cart, R.id.carrello_empty_text));
		assertEquals(View.GONE, cart.findViewById(R.id.carrello_prosegui_btn).getVisibility());

		app().getCarrello().addProdotto(conf.getProdotti(11).get(101), 1);
		// Once the shop is BO, the cart holding TO products shows the no-active-orders text,
		// naming the shop by its city, and hides the button to go on.
		conf.setNegozio("BO");
		cart = open(CarrelloActivity.class, new Intent());
		assertEquals(cart.getString(R.string.carrello_no_ordini_attivi_text).replace("[negozio]", "Bologna"), text(cart, R.id.carrello_empty_text));
		assertEquals(View.GONE, cart.findViewById(R.id.carrello_prosegui_btn).getVisibility());

		Utente mario = new Utente();
		mario.setLocalita("TO");
		// With a user whose localita is TO, opening the cart switches the shop back to TO, says so
		// in a dialog and shows the row again.
		conf.setUtente(mario);
		cart = open(CarrelloActivity.class, new Intent());
		assertEquals("TO", conf.getNegozio().getChiave());
		assertEquals(cart.getString(R.string.carrello_redirect_negozio) + " Torino", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.dialog_testo));
		assertEquals(1, ((LinearLayout) cart.findViewById(R.id.carrello_prodotti_list)).getChildCount());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.chiudi_btn).performClick();
		cart.findViewById(R.id.carrello_prosegui_btn).performClick();
		// From this flow the delivery screen opens on day 0.
		assertEquals(0, nextActivity(cart, CarrelloConsegnaActivity.class).getIntExtra("giorno", -1));
	}

	@Test
	public void cartSetsQuantitiesAndKindsAndProductsFollowTheirMaskAndOrder() {
		Carrello carrello = new Carrello();
		// The five 0/1 arguments before the last one are the kind flags, in the order crudo,
		// cotto, piccante, vegetariano, glutenfree, matching the mask assertions below.
		Prodotto a = new Prodotto(1, 1, 1, "a", "", "", "", 350, 0, 1, 0, 1, 0, 0, 5);
		Prodotto b = new Prodotto(2, 1, 1, "b", "", "", "", 1050, 0, 0, 1, 0, 1, 1, 2);
		carrello.addProdotto(a, 2);
		// A second add replaces the quantity rather than adding to it, and quantity 0 leaves the
		// product out or takes it out.
		carrello.addProdotto(a, 3);
		carrello.addProdotto(b, 0);
		assertEquals(3, carrello.getQtaProdotto(1));
		assertFalse(carrello.getProdotti().containsKey(2));
		carrello.addProdotto(b, 1);
		// Amounts here are integers: 3 × 350 + 1050 = 2100.
		assertEquals(3 * 350 + 1050, carrello.getTotale());
		carrello.addProdotto(a, 0);
		assertEquals(1050, carrello.getTotale());

		assertTrue(a.isKind(Prodotto.CRUDO) && a.isKind(Prodotto.PICCANTE) && !a.isKind(Prodotto.COTTO));
		assertEquals(Prodotto.COTTO | Prodotto.VEGETARIANO | Prodotto.GLUTENFREE, b.getfTipoMask());

		List<Prodotto> l = new ArrayList<Prodotto>(Arrays.asList(a, b));
		l.sort(new ProdottiComparator());
		// The comparator puts b before a, the reverse of their ids.
		assertEquals(Arrays.asList(b, a), l);
	}
}
