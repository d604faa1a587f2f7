package it.dorvavik.zushi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import it.dorvavik.zushi.activity.CarrelloConsegnaActivity;
import it.dorvavik.zushi.activity.InformativaActivity;
import it.dorvavik.zushi.activity.MyzushiActivity;
import it.dorvavik.zushi.activity.MyzushiLoginActivity;
import it.dorvavik.zushi.activity.RegistrazioneActivity;
import it.dorvavik.zushi.entita.Utente;
import it.dorvavik.zushi.widget.FormEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, registration, privacy notice and My Zushi. */
public class MyzushiTest extends ZushiTestSupport {

	/**
	 * Order matters: registrazione types v[i] into INPUTS[i], so index 10 is the email, 12 the
	 * password and 13 its repetition.
	 */
	private static final int[] INPUTS = { R.id.registrazione_nome_input, R.id.registrazione_cognome_input,
			R.id.registrazione_indirizzo_input, R.id.registrazione_numero_input, R.id.registrazione_cap_input,
			R.id.registrazione_citta_input, R.id.registrazione_provincia_input, R.id.registrazione_campanello_input,
			R.id.registrazione_codfisc_input, R.id.registrazione_telefono_input, R.id.registrazione_email_input,
			R.id.registrazione_account_input, R.id.registrazione_password_input, R.id.registrazione_password1_input };

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * getLatestAlertDialog still returns a dialog after it closes; giving null then keeps waitFor
	 * from taking a closed dialog for a new one.
	 */
	private static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Waits for the message dialog, checks its text and closes it. */
	private void expectMsg(Activity a, int msg) throws InterruptedException {
		// Requiring dialog_testo keeps a showing dialog without that view from being read as the
		// message.
		waitFor(() -> dialog() != null && dialog().findViewById(R.id.dialog_testo) != null);
		assertEquals(a.getString(msg), ((TextView) dialog().findViewById(R.id.dialog_testo)).getText().toString());
		// Closing it lets the next expectMsg wait for a newly shown dialog rather than read this
		// one again.
		dialog().findViewById(R.id.chiudi_btn).performClick();
	}

	private MyzushiLoginActivity login(Intent intent, String account, String pwd) {
		MyzushiLoginActivity login = open(MyzushiLoginActivity.class, intent);
		type(login, R.id.myzushi_login_account_input, account);
		type(login, R.id.myzushi_login_password_input, pwd);
		login.findViewById(R.id.myzushi_login_accedi_btn).performClick();
		return login;
	}

	private RegistrazioneActivity registrazione(String email, String pwd1) {
		RegistrazioneActivity r = open(RegistrazioneActivity.class, new Intent().putExtra("returnActivity", ""));
		// The two empty values fill campanello and codfisc, so the form must accept them empty;
		// pwd1 goes to the repeat field, where segreto makes it differ from segreta.
		String[] v = { "Anna", "Bianchi", "Via Po", "3", "10123", "Torino", "TO", "", "", "011 1234567", email, "anna", "segreta", pwd1 };
		for (int i = 0; i < v.length; i++) {
			type(r, INPUTS[i], v[i]);
		}
		r.findViewById(R.id.registrazione_salva_btn).performClick();
		return r;
	}

	private static int myzushiIcon(Activity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.footer_myzushi_ico)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void loginOpensMyZushiAndLogoutGoesBackToTheLogin() throws Exception {
		AppConfiguration conf = loggedOutAt("TO");
		MyzushiLoginActivity login = login(new Intent(), "mario", "rossi");
		waitFor(() -> nextActivity(login, MyzushiActivity.class) != null);

		MyzushiActivity my = open(MyzushiActivity.class, new Intent());
		assertEquals("MARIO", ((TextView) my.findViewById(R.id.myzushi_nome_txt)).getText().toString());
		assertEquals("ROSSI", ((TextView) my.findViewById(R.id.myzushi_cognome_txt)).getText().toString());
		assertEquals(R.drawable.ic_myzushi_small_on, myzushiIcon(my));

		my.findViewById(R.id.myzushi_logout_btn).performClick();
		// Logout needs no wait: the toast, the cleared login and the intent back to the login are
		// all there right after the tap.
		assertEquals("logout", ShadowToast.getTextOfLatestToast());
		assertFalse(conf.isUtenteLoggato());
		assertNotNull(nextActivity(my, MyzushiLoginActivity.class));
		assertEquals(R.drawable.ic_myzushi_small_off, myzushiIcon(open(MyzushiLoginActivity.class, new Intent())));
	}

	@Test
	public void loginMessagesAndTheWayBackToTheCart() throws Exception {
		AppConfiguration conf = loggedOutAt("TO");
		MyzushiLoginActivity login = login(new Intent(), "mario", "");
		// An empty password gives the validator message; a wrong one, verdi, gives
		// myzushi_login_account_errato_msg instead.
		expectMsg(login, R.string.myzushi_login_validator_msg);
		type(login, R.id.myzushi_login_password_input, "verdi");
		login.findViewById(R.id.myzushi_login_accedi_btn).performClick();
		expectMsg(login, R.string.myzushi_login_account_errato_msg);

		// With returnActivity set to CarrelloConsegnaActivity, a good login starts that screen
		// instead of MyzushiActivity, and the register button passes the same extra on.
		Intent fromCart = new Intent().putExtra("returnActivity", "CarrelloConsegnaActivity");
		MyzushiLoginActivity again = login(fromCart, "mario", "rossi");
		waitFor(() -> nextActivity(again, CarrelloConsegnaActivity.class) != null);
		again.findViewById(R.id.myzushi_login_registrati_btn).performClick();
		// waitFor above already took the CarrelloConsegnaActivity intent, so this reads the one
		// that the register tap started.
		assertEquals("CarrelloConsegnaActivity", nextActivity(again, RegistrazioneActivity.class).getStringExtra("returnActivity"));

		conf.getNegozi().remove("TO"); // the user's shop is no longer listed
		expectMsg(login(new Intent(), "mario", "rossi"), R.string.myzushi_login_no_negozio_msg);
	}

	@Test
	public void registrationChecksTheFormAsksConsentSendsAndLogsIn() throws Exception {
		AppConfiguration conf = loggedOutAt("TO");
		// anna@ fails the email check with registrazione_errore_form; segreto against segreta
		// gives registrazione_errore_password_uguali.
		expectMsg(registrazione("anna@", "segreta"), R.string.registrazione_errore_form);
		RegistrazioneActivity r = registrazione("anna@example.com", "segreto");
		expectMsg(r, R.string.registrazione_errore_password_uguali);

		r = registrazione("anna@example.com", "segreta");
		// A valid form shows the consent dialog at once, so it is read right after the tap with no
		// wait.
		AlertDialog consent = dialog();
		consent.findViewById(R.id.registrazione_dialog_informativa_btn).performClick();
		// The notice opens over the consent dialog, whose buttons still work after the notice
		// finishes.
		InformativaActivity info = open(InformativaActivity.class, nextActivity(r, InformativaActivity.class));
		assertEquals(r.getString(R.string.informativa_testo), ((TextView) info.findViewById(R.id.informativa_testo)).getText().toString());
		info.findViewById(R.id.informativa_chiudi_btn).performClick();
		assertTrue(info.isFinishing());
		consent.findViewById(R.id.registrazione_dialog_nonacconsento_btn).performClick();
		assertFalse(consent.isShowing());
		assertFalse(conf.isUtenteLoggato());

		RegistrazioneActivity reg = registrazione("anna@example.com", "segreta");
		dialog().findViewById(R.id.registrazione_dialog_acconsento_btn).performClick();
		waitFor(() -> nextActivity(reg, MyzushiActivity.class) != null);
		assertEquals("anna", conf.getUtente().getAccount());
		assertEquals("BIANCHI", ((TextView) open(MyzushiActivity.class, new Intent()).findViewById(R.id.myzushi_cognome_txt)).getText().toString());

		RegistrazioneActivity twice = registrazione("anna@example.com", "segreta");
		dialog().findViewById(R.id.registrazione_dialog_acconsento_btn).performClick();
		expectMsg(twice, R.string.registrazione_account_esistente);
	}

	@Test
	public void withTheWebServiceDownLoginAndRegistrationShowTheError() throws Exception {
		loggedOutAt("TO");
		webService.stop();
		expectMsg(login(new Intent(), "mario", "rossi"), R.string.gen_error_msg);
		RegistrazioneActivity r = registrazione("anna@example.com", "segreta");
		dialog().findViewById(R.id.registrazione_dialog_acconsento_btn).performClick();
		expectMsg(r, R.string.gen_error_msg);
		startWebService();
	}

	/**
	 * Builds a bare FormEditText from an attribute set: testType, emptyAllowed as text, and
	 * customRegexp only when given.
	 */
	private static boolean valid(String type, String regexp, boolean emptyAllowed, String text) {
		AttributeSetBuilder b = Robolectric.buildAttributeSet().addAttribute(R.attr.testType, type)
				.addAttribute(R.attr.emptyAllowed, "" + emptyAllowed);
		if (regexp != null) {
			b.addAttribute(R.attr.customRegexp, regexp);
		}
		FormEditText f = new FormEditText(RuntimeEnvironment.getApplication(), b.build());
		f.setText(text);
		return f.testValidity();
	}

	@Test
	public void formEditTextChecksEachTestTypeAndEmptiness() {
		// Each row holds a testType, a text it must accept and one it must reject; nocheck has
		// nothing to reject, hence null.
		String[][] goodBad = { { "numeric", "10122", "10l22" }, { "alpha", "Anna Maria", "Anna2" },
				{ "alphaNumeric", "RSSMRA80A01", "RSS-MRA" }, { "email", "anna@example.com", "anna@" },
				{ "creditCard", "4111 1111 1111 1111", "4111 1111 1111 1112" }, { "phone", "+39 011 5550000", "tel" },
				{ "domainName", "example.com", "exa mple" }, { "ipAddress", "192.168.1.10", "300.1.1.1" },
				{ "webUrl", "http://example.com/menu", "not a url" }, { "nocheck", "a|b ~!", null } };
		for (String[] t : goodBad) {
			assertTrue(t[0], valid(t[0], null, false, t[1]));
			assertTrue(t[0], t[2] == null || !valid(t[0], null, false, t[2]));
			assertFalse(t[0], valid(t[0], null, false, ""));
			assertTrue(t[0], valid(t[0], null, true, ""));
		}
		assertTrue(valid("regexp", "[A-Z]{2}", false, "TO"));
		assertFalse(valid("regexp", "[A-Z]{2}", false, "Torino"));

		FormEditText empty = new FormEditText(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		assertFalse(empty.testValidity());
		assertEquals(empty.getContext().getString(R.string.error_field_must_not_be_empty), empty.getError().toString());
	}

	@Test
	public void loadUtenteReadsTheSixteenFieldsKeepingEmptyOnes() throws Exception {
		AppConfiguration conf = loggedOutAt("TO");
		// Sixteen fields are split on '|' with empty ones kept, in the order of the getters below.
		// Empty cf_piva and campanello put three spaces between TO and anna, and the trailing '|'
		// gives an empty note.
		conf.loadUtente("7|TO|Anna|Bianchi|011 1234567|anna@example.com|Via Po|3|10123|Torino|TO|||anna|segreta|");
		Utente u = conf.getUtente();
		assertEquals("7 TO Anna Bianchi 011 1234567 anna@example.com Via Po 3 10123 Torino TO   anna segreta ",
				String.join(" ", u.getId(), u.getLocalita(), u.getNome(), u.getCognome(), u.getTelefono(), u.getEmail(),
						u.getIndirizzo(), u.getNumero(), u.getCap(), u.getCitta(), u.getProvincia(), u.getCf_piva(),
						u.getCampanello(), u.getAccount(), u.getPassword(), u.getNote()));
		// Eight empty fields in a row, then Interno 2 at index 12: the empties do not shift later
		// fields, and without a trailing '|' the note is dopo le 20.
		conf.loadUtente("7|TO|Anna|Bianchi|||||||||Interno 2|anna|segreta|dopo le 20");
		assertEquals("Interno 2|dopo le 20|", conf.getUtente().getCampanello() + "|" + conf.getUtente().getNote() + "|" + conf.getUtente().getCf_piva());
	}
}
