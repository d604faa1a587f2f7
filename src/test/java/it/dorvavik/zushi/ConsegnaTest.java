package it.dorvavik.zushi;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import it.dorvavik.zushi.activity.CarrelloConsegnaActivity;
import it.dorvavik.zushi.activity.CarrelloFineActivity;
import it.dorvavik.zushi.activity.CarrelloLuogoConsegnaActivity;
import it.dorvavik.zushi.widget.FormEditText;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 8-9: delivery time, place and order, with mario logged in at TO. */
public class ConsegnaTest extends ZushiTestSupport {

	private AppConfiguration conf;
	private ActivityController<CarrelloConsegnaActivity> orariController;

	/** Starts the app at TO, logs mario in with the stand-in's record, fills the cart: sottocategoria, id, quantity... */
	private Carrello loggedInWith(String idaccount, int... righe) throws Exception {
		conf = loggedOutAt("TO");
		String mario = Files.readAllLines(Paths.get("stubs/webservice/data/utenti.txt")).get(0);
		conf.loadUtente(mario.replaceFirst("^1\\|", idaccount + "|"));
		Carrello carrello = app().getCarrello();
		for (int i = 0; i < righe.length; i += 3) {
			carrello.addProdotto(conf.getProdotti(righe[i]).get(righe[i + 1]), righe[i + 2]);
		}
		return carrello;
	}

	/** Opens the delivery time screen as the cart does and waits for both days' slots. */
	private CarrelloConsegnaActivity orari() throws Exception {
		orariController = Robolectric.buildActivity(CarrelloConsegnaActivity.class, new Intent().putExtra("giorno", 0)).setup();
		CarrelloConsegnaActivity a = orariController.get();
		waitFor(() -> switcher(a).getChildCount() == 2);
		return a;
	}

	private static ViewSwitcher switcher(CarrelloConsegnaActivity a) {
		return a.findViewById(R.id.carrello_consegna_switcher);
	}

	private static ViewGroup righe(CarrelloConsegnaActivity a, int giorno) {
		return switcher(a).getChildAt(giorno).findViewById(R.id.orari_layout);
	}

	/** Chooses tomorrow's slot at that row and opens the place screen it starts. */
	private CarrelloLuogoConsegnaActivity luogo(int riga) throws Exception {
		CarrelloConsegnaActivity a = orari();
		clickParent(a, R.id.domani_text);
		righe(a, 1).getChildAt(riga).performClick();
		return open(CarrelloLuogoConsegnaActivity.class, nextActivity(a, CarrelloLuogoConsegnaActivity.class));
	}

	private static void clickParent(android.app.Activity a, int id) {
		((View) a.findViewById(id).getParent()).performClick();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		return text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.dialog_testo);
	}

	/** Confirms the order with "si" and waits for the end screen or an error message. */
	private void conferma(CarrelloLuogoConsegnaActivity a, int bottone) throws Exception {
		a.findViewById(bottone).performClick();
		AlertDialog conferma = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.carrello_luogo_consegna_conferma_spedizione_ordine), dialogText());
		conferma.findViewById(R.id.si_btn).performClick();
		waitFor(() -> nextActivity(a, CarrelloFineActivity.class) != null || ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.chiudi_btn) != null);
	}

	private static String ora() {
		return new SimpleDateFormat("HHmm").format(Calendar.getInstance().getTime());
	}

	/** The TO slots of today still to come at HHmm time, from the stand-in's data. */
	private static long slotsOggiDopo(String ora) throws Exception {
		return Files.readAllLines(Paths.get("stubs/webservice/data/orari.txt")).stream()
				.filter(r -> r.startsWith("TO|0|") && r.split("\\|")[4].compareTo(ora) >= 0).count();
	}

	@Test
	public void todayAndTomorrowShowTheirSlotsAndATapStoresTheChoice() throws Exception {
		Carrello carrello = loggedInWith("1", 11, 101, 2, 12, 104, 2);
		long primaDopo = slotsOggiDopo(ora());
		CarrelloConsegnaActivity a = orari();
		long poiDopo = slotsOggiDopo(ora());
		SimpleDateFormat giorno = new SimpleDateFormat("dd MMMMM");
		Calendar domani = Calendar.getInstance();
		assertEquals(giorno.format(domani.getTime()), text(a.getWindow().getDecorView(), R.id.oggi_data_text));
		domani.add(Calendar.DATE, 1);
		assertEquals(giorno.format(domani.getTime()), text(a.getWindow().getDecorView(), R.id.domani_data_text));

		// today: only the slots not yet past, or the no-slots text
		View oggi = switcher(a).getChildAt(0);
		if (oggi.findViewById(R.id.no_orari_text) != null) {
			assertTrue(poiDopo == 0);
		} else {
			int n = righe(a, 0).getChildCount();
			assertTrue(n <= primaDopo && n >= poiDopo && n > 0);
		}
		int verde = a.getResources().getColor(R.color.verdeZushi);
		assertEquals(0, switcher(a).getDisplayedChild());
		assertEquals(verde, ((TextView) a.findViewById(R.id.oggi_text)).getCurrentTextColor());
		assertEquals(View.VISIBLE, a.findViewById(R.id.oggi_freccia).getVisibility());

		clickParent(a, R.id.domani_text);
		assertEquals(1, switcher(a).getDisplayedChild());
		assertEquals(verde, ((TextView) a.findViewById(R.id.domani_text)).getCurrentTextColor());
		assertNotEquals(verde, ((TextView) a.findViewById(R.id.oggi_text)).getCurrentTextColor());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.oggi_freccia).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.domani_freccia).getVisibility());
		ViewGroup righeDomani = righe(a, 1);
		assertEquals(7, righeDomani.getChildCount());
		assertEquals("11:30-12:00", text(righeDomani.getChildAt(0), R.id.carrello_consegna_row_text));
		assertEquals("23:30-24:00", text(righeDomani.getChildAt(6), R.id.carrello_consegna_row_text));

		// coming back to the screen keeps tomorrow's list under tomorrow's label
		orariController.pause().stop().restart();
		assertEquals(View.VISIBLE, switcher(a).getChildAt(1).getVisibility());
		clickParent(a, R.id.oggi_text);
		assertEquals(0, switcher(a).getDisplayedChild());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.domani_freccia).getVisibility());

		clickParent(a, R.id.domani_text);
		righe(a, 1).getChildAt(3).performClick();
		assertNotNull(nextActivity(a, CarrelloLuogoConsegnaActivity.class));
		assertEquals(1, carrello.getGiornoConsegna());
		assertEquals(14, carrello.getOrarioConsegna().getId());
		assertEquals(domani.get(Calendar.DAY_OF_YEAR), carrello.getDataConsegna().get(Calendar.DAY_OF_YEAR));
	}
}
