/*
 * Plain JUnit with no Robolectric runner. AppConfiguration, built with a null argument, parses
 * '~'-separated records of '|'-separated fields, and Negozio keeps a day's delivery slots.
 */
package it.dorvavik.zushi;

import static org.junit.Assert.*;

import it.dorvavik.zushi.entita.Negozio;
import it.dorvavik.zushi.entita.Orario;
import it.dorvavik.zushi.entita.Prodotto;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TreeMap;

import org.junit.Test;

/** The rules that the start and the shop choice rest on: parsing and a shop's slots. */
public class RulesTest {

	private static final String NEGOZIO = "K|Nome|Via 1|10100|a@b.it|011|012|lun|mon|15|20|40|3|45.5|7.5|1|3|1";

	@Test
	public void parsingReturnsZeroOnlyForTwoOrMoreWholeRecords() {
		AppConfiguration conf = new AppConfiguration(null);
		// One whole record answers 1 and stores nothing; adding a cut-short second record also
		// answers 1 and leaves getNegozi() null.
		assertEquals(1, conf.setNegozi(NEGOZIO));
		assertFalse(conf.haveNegozi());
		assertEquals(1, conf.setNegozi(NEGOZIO + "~B|short"));
		assertNull(conf.getNegozi());
		assertEquals(0, conf.setNegozi(NEGOZIO.replace("K|", "Z|") + "~" + NEGOZIO));
		Negozio k = conf.getNegozio("k");
		assertEquals(1, k.getOrdine());
		assertEquals(1500, k.getCar_ordine_min_consegna_pranzo());
		// 45.5 in the record becomes 45500000 in E6, degrees times a million.
		assertEquals(45500000, k.getGeoPoint().getLatitudeE6());

		// Every category needs a third field: one short record makes the whole call answer 1.
		assertEquals(1, conf.setCategorie("1|A|2~2|B"));
		assertEquals(0, conf.setCategorie("1|A|2~2|B|1"));
		assertEquals(1, conf.getCategoria(2).getOrdine());
		assertEquals(0, conf.setSottocategorie("10|1|X~11|2|Y~12|1|Z"));
		assertEquals(2, conf.getSottocategorie(1).get(12).getOrdine());
		assertEquals(0, conf.setProdotti("5|1|10|P|0|it|en|1 pz|4,10|1|0|1|0|0~6|1|11|Q|3|it|en|2 pz|4|0|1|0|0|1"));
		// Products are keyed first by their third field, 10, then by id, 5.
		Prodotto p = conf.getProdotti(10).get(5);
		assertEquals(410, p.getPrezzo()); // 4.10 * 100 is 409.99999999999994 as a double
		assertTrue(conf.checkIfAllDownloadsEntityAreFinished());
	}

	@Test
	public void todaysSlotsDropThoseAlreadyPastAndAnEmptyDayStillCounts() {
		Negozio negozio = new Negozio("K");
		String now = new SimpleDateFormat("HHmm").format(Calendar.getInstance().getTime());
		// A slot of today is dropped once now is later than its HHmm limit, so 0000 survives only
		// at midnight, while 2359 always stays.
		negozio.setOrari(AppConfiguration.OGGI, "1|0|0000|past~2|1|2359|late");
		negozio.setOrari(AppConfiguration.DOMANI, "#$$#");
		TreeMap<String, Orario> oggi = negozio.getOrari(AppConfiguration.OGGI);
		// At 00:00 the 0000 slot is not yet past.
		assertEquals(now.equals("0000") ? 2 : 1, oggi.size());
		assertEquals(now.equals("0000"), oggi.containsKey("0000"));
		// That answer still counts as loaded, with no slots in it.
		assertTrue(negozio.haveOrari(AppConfiguration.DOMANI));
		assertTrue(negozio.getOrari(AppConfiguration.DOMANI).isEmpty());
	}
}
