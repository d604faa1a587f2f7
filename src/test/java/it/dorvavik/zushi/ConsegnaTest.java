/*
 * Robolectric tests of the steps after the cart: picking today's or tomorrow's delivery slot,
 * filling the delivery or takeaway form and confirming. Each order the web service records is
 * compared field by field. loggedInWith prepares state in the order the screens need it: shop TO,
 * then the user record from the stubs data, then the cart rows. luogo chains the slot screen into
 * the place screen. conferma confirms and then waits for either the end screen or an error dialog,
 * since the order is sent in the background.
 */
package it.dorvavik.zushi;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** Delivery time, place and order, with mario logged in at TO. */
public class ConsegnaTest extends ZushiTestSupport {

	private AppConfiguration conf;
	private ActivityController<CarrelloConsegnaActivity> orariController;

	/** Starts the app at TO, logs mario in with the stand-in's record, fills the cart: sottocategoria, id, quantity... */
	private Carrello loggedInWith(String idaccount, int... righe) throws Exception {
		conf = loggedOutAt("TO");
		String mario = Files.readAllLines(Paths.get("stubs/webservice/data/utenti.txt")).get(0);
		// Only a leading "1|" is replaced by idaccount, so the same record can log in as another
		// account, such as "99" below.
		conf.loadUtente(mario.replaceFirst("^1\\|", idaccount + "|"));
		Carrello carrello = app().getCarrello();
		// righe is read in triples, so its length must be a multiple of 3; for 11, 101, 2 it adds
		// two of product 101 from subcategory 11.
		for (int i = 0; i < righe.length; i += 3) {
			carrello.addProdotto(conf.getProdotti(righe[i]).get(righe[i + 1]), righe[i + 2]);
		}
		return carrello;
	}

	/** Opens the delivery time screen as the cart does and waits for both days' slots. */
	private CarrelloConsegnaActivity orari() throws Exception {
		// giorno 0 matches what the cart passes. setup runs the activity through create, start and
		// resume, and the controller is kept so a test can pause and restart it.
		orariController = Robolectric.buildActivity(CarrelloConsegnaActivity.class, new Intent().putExtra("giorno", 0)).setup();
		CarrelloConsegnaActivity a = orariController.get();
		// The switcher gets one child per day once the slot lists arrive, so two children means
		// both days have loaded.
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

	/**
	 * The labels react through their parent view, so the click goes there.
	 */
	private static void clickParent(Activity a, int id) {
		((View) a.findViewById(id).getParent()).performClick();
	}

	private static FormEditText input(Activity a, int id) {
		return a.findViewById(id);
	}

	private static String dialogText() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_testo)).getText().toString();
	}

	/** Confirms the order with "si" and waits for the end screen or an error message. */
	private void conferma(CarrelloLuogoConsegnaActivity a, int bottone) throws Exception {
		a.findViewById(bottone).performClick();
		AlertDialog conferma = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.carrello_luogo_consegna_conferma_spedizione_ordine), dialogText());
		conferma.findViewById(R.id.si_btn).performClick();
		// Because the order is sent in the background, the wait ends on either outcome: a started
		// activity, or a dialog with a close button.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.chiudi_btn) != null);
	}

	private static String ora() {
		// The current time as HHmm, the same shape as the slot limits, so plain string comparison
		// orders them.
		return new SimpleDateFormat("HHmm").format(Calendar.getInstance().getTime());
	}

	/** The TO slots of today still to come at HHmm time, from the stand-in's data. */
	private static long slotsOggiDopo(String ora) throws Exception {
		// Rows are pipe-separated, with the shop key first and the limit in field 4; "TO|0|" keeps
		// TO's rows whose second field is 0.
		return Files.readAllLines(Paths.get("stubs/webservice/data/orari.txt")).stream()
				.filter(r -> r.startsWith("TO|0|") && r.split("\\|")[4].compareTo(ora) >= 0).count();
	}

	@Test
	public void todayAndTomorrowShowTheirSlotsAndATapStoresTheChoice() throws Exception {
		Carrello carrello = loggedInWith("1", 11, 101, 2, 12, 104, 2);
		// Counting before and after opening brackets the screen's own reading of the clock, since
		// a slot may pass while the screen loads; the shown count must lie between the two.
		long primaDopo = slotsOggiDopo(ora());
		CarrelloConsegnaActivity a = orari();
		long poiDopo = slotsOggiDopo(ora());
		SimpleDateFormat giorno = new SimpleDateFormat("dd MMMMM");
		Calendar data = Calendar.getInstance();
		assertEquals(giorno.format(data.getTime()), text(a, R.id.oggi_data_text));
		data.add(Calendar.DATE, 1);
		assertEquals(giorno.format(data.getTime()), text(a, R.id.domani_data_text));

		// today: only the slots not yet past, or the no-slots text
		View oggi = switcher(a).getChildAt(0);
		// With no slots left the screen shows the no-slots text instead of rows, which holds only
		// if none were left after opening.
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
		// Tomorrow's list does not depend on the current time, so all seven TO slots show, from
		// 11:30-12:00 to 23:30-24:00.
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
		// Row 3 of tomorrow is slot 14; the tap stores day 1, the slot and tomorrow's date in the
		// cart before the place screen starts.
		righe(a, 1).getChildAt(3).performClick();
		assertNotNull(nextActivity(a, CarrelloLuogoConsegnaActivity.class));
		assertEquals(1, carrello.getGiornoConsegna());
		assertEquals(14, carrello.getOrarioConsegna().getId());
		assertEquals(data.get(Calendar.DAY_OF_YEAR), carrello.getDataConsegna().get(Calendar.DAY_OF_YEAR));
	}

	@Test
	public void aDeliveryOrderSendsTheFormAndTheFeeThenEmptiesTheCart() throws Exception {
		Carrello carrello = loggedInWith("1", 11, 101, 2, 12, 104, 2); // 28.00: over dinner's minimum, under the free threshold
		CarrelloLuogoConsegnaActivity a = luogo(3); // tomorrow 18:30, dinner
		// The fee is 3.0 because 28.00 is under the free threshold; the form comes filled from the
		// user's record.
		assertEquals("3.0 €", text(a, R.id.spese_consegna_text));
		assertEquals("Mario", input(a, R.id.consegna_nome_input).getText().toString());
		assertEquals("011 5550000", input(a, R.id.consegna_telefono_input).getText().toString());
		input(a, R.id.consegna_indirizzo_input).setText("Via Roma");
		input(a, R.id.consegna_numero_input).setText("5/A");
		conferma(a, R.id.delivery_conferma_btn);
		// The whole request is one string, so field order and the float formatting of fee and
		// total both matter.
		assertEquals(List.of("ordine 1 negozio=TO idaccount=1 tipoconsegna=1 dataconsegna=1 idorarioconsegna=14 speseconsegna=3.0"
				+ " totale=28.0 device=ANDROID nome=Mario cognome=Rossi telefono=011 5550000 indirizzo=Via Roma numero=5/A"
				+ " campanello=Rossi note= prd[0]=101 qta[0]=2 prd[1]=104 qta[1]=2"), webService.getOrdini());
		assertTrue(carrello.isVuoto());
		CarrelloFineActivity fine = open(CarrelloFineActivity.class, nextActivity(a, CarrelloFineActivity.class));
		assertEquals(fine.getString(R.string.carrello_fine_ordine_salvato), text(fine, R.id.carrello_fine_text));
		// An emptied cart leaves the footer count blank, not "0".
		assertEquals("", text(fine, R.id.foote_carrello_qta));
	}

	@Test
	public void underTheLunchMinimumTakeawaySendsTheUsersFieldsAndTheNote() throws Exception {
		Carrello carrello = loggedInWith("1", 11, 101, 4); // 14.00: under the lunch minimum of 15
		CarrelloLuogoConsegnaActivity a = luogo(0); // tomorrow 11:30, lunch
		// Under the lunch minimum the delivery side shows a message with the amount in place of
		// [IMPORTO].
		assertEquals(a.getString(R.string.carrello_luogo_consegna_no_delivery_pranzo_msg).replace("[IMPORTO]", "15.0"), text(a, R.id.msg_text));
		clickParent(a, R.id.takeaway_text);
		assertEquals(1, ((ViewSwitcher) a.findViewById(R.id.carrello_luogo_consegna_switcher)).getDisplayedChild());
		assertEquals(a.getResources().getColor(R.color.verdeZushi), ((TextView) a.findViewById(R.id.takeaway_text)).getCurrentTextColor());
		assertEquals(View.VISIBLE, a.findViewById(R.id.takeaway_freccia).getVisibility());
		input(a, R.id.takeaway_note_input).setText("Senza wasabi");
		conferma(a, R.id.takeaway_conferma_btn);
		// Takeaway sends tipoconsegna 2 and fee 0, with the address fields taken from the user's
		// record.
		assertEquals(List.of("ordine 1 negozio=TO idaccount=1 tipoconsegna=2 dataconsegna=1 idorarioconsegna=11 speseconsegna=0"
				+ " totale=14.0 device=ANDROID nome=Mario cognome=Rossi telefono=011 5550000 indirizzo=Via Garibaldi numero=5"
				+ " campanello=Rossi note=Senza wasabi prd[0]=101 qta[0]=4"), webService.getOrdini());
		assertTrue(carrello.isVuoto());
	}

	@Test
	public void theMinimumFollowsTheSlotDeliveryIsFreeFromTheThresholdAndAnEmptyFieldSendsNothing() throws Exception {
		Carrello carrello = loggedInWith("1", 11, 101, 2, 12, 103, 1); // 16.90: over lunch's minimum (15), under dinner's (20)
		// At lunch, 16.90 clears the minimum of 15, so the delivery form shows with the 3.0 fee;
		// at dinner it falls under 20 and the form is gone.
		assertEquals("3.0 €", text(luogo(0), R.id.spese_consegna_text));
		CarrelloLuogoConsegnaActivity cena = luogo(3);
		assertNull(cena.findViewById(R.id.consegna_nome_input));
		assertEquals(cena.getString(R.string.carrello_luogo_consegna_no_delivery_cena_msg).replace("[IMPORTO]", "20.0"), text(cena, R.id.msg_text));

		carrello.svuota();
		carrello.addProdotto(conf.getProdotti(11).get(102), 10); // 40.00, the free threshold itself
		CarrelloLuogoConsegnaActivity a = luogo(3);
		// At exactly 40.00 the fee is already 0, so the threshold itself counts as free.
		assertEquals("0.0 €", text(a, R.id.spese_consegna_text));
		input(a, R.id.consegna_nome_input).setText("");
		input(a, R.id.consegna_campanello_input).setText("");
		a.findViewById(R.id.delivery_conferma_btn).performClick();
		assertEquals(a.getString(R.string.carrello_luogo_consegna_errore_form), dialogText());
		// Only the name fails, so campanello accepts empty text; an invalid form sends no order.
		assertNotNull(input(a, R.id.consegna_nome_input).getError());
		assertNull(input(a, R.id.consegna_campanello_input).getError());
		assertTrue(webService.getOrdini().isEmpty());
	}

	@Test
	public void aShopWithoutDeliveryOrWithoutTakeawaySaysSo() throws Exception {
		loggedInWith("1", 11, 101, 10);
		// Value 2 leaves takeaway without delivery, and 1 the reverse, as the messages and forms
		// below show.
		conf.getNegozio().setf_delivery_takeaway(2);
		CarrelloLuogoConsegnaActivity a = luogo(3);
		assertEquals(a.getString(R.string.carrello_luogo_consegna_no_delivery_msg), text(a, R.id.msg_text));
		assertNotNull(a.findViewById(R.id.takeaway_note_input));
		conf.getNegozio().setf_delivery_takeaway(1);
		a = luogo(3);
		assertEquals(a.getString(R.string.carrello_luogo_consegna_no_takeaway_msg), text(a, R.id.msg_text));
		assertNotNull(a.findViewById(R.id.consegna_nome_input));
	}

	@Test
	public void aRefusedOrFailedOrderShowsTheErrorAndKeepsTheCart() throws Exception {
		Carrello carrello = loggedInWith("99", 11, 101, 10); // an account the service does not know
		CarrelloLuogoConsegnaActivity a = luogo(3);
		conferma(a, R.id.delivery_conferma_btn);
		assertEquals(a.getString(R.string.gen_error_msg), dialogText());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.chiudi_btn).performClick();
		// With the service stopped the send fails outright, yet the same generic error appears.
		webService.stop();
		conferma(a, R.id.delivery_conferma_btn);
		assertEquals(a.getString(R.string.gen_error_msg), dialogText());
		// Neither failure starts another screen or empties the cart.
		assertNull(shadowOf(a).peekNextStartedActivity());
		assertEquals(10, carrello.getQtaProdotto(101));
	}
}
