/*
 * Holds one shop's details and its delivery time slots for each day. setOrari parses a delimited
 * string into one day's map and records when it did so. haveOrari checks that record against
 * today's date. getOrari returns that day's slots keyed by limite, and drops slots already past
 * the current HHmm time when the day is AppConfiguration.OGGI. The maps orari and
 * dataAggiornamentoOrari share the same day keys, so setOrari must run for a day before getOrari
 * is called for it.
 */
package it.dorvavik.zushi.entita;

import com.google.android.maps.GeoPoint;

import it.dorvavik.zushi.AppConfiguration;
import it.dorvavik.zushi.comparator.OrariComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class Negozio {

	public Negozio(String chiave) {
		this.chiave = chiave;
	}

	private String chiave;
	private String nome;
	private String indirizzo;
	private String cap;

	private String email;
	private String telefono;
	private String fax;

	private int car_ordine_min_consegna_pranzo;
	private int car_ordine_min_consegna_cena;
	private int car_limite_consegna_gratis;
	private int car_spese_consegna;

	private String dati_chiusura_it;
	private String dati_chiusura_en;

	private Double latitudine;
	private Double longitudine;

	private int f_ordini_attivi;
	private int f_tipo;
	private int ordine = 0;

	/**
	 * Maps each day key to that day's slots, and each inner map is keyed and sorted by the slot's
	 * limite string.
	 */
	private TreeMap<Integer, TreeMap<String, Orario>> orari = new TreeMap<Integer, TreeMap<String, Orario>>();
	/**
	 * Maps each day key to the moment setOrari last filled that day; haveOrari reads it.
	 */
	private HashMap<Integer, Calendar> dataAggiornamentoOrari = new HashMap<Integer, Calendar>();

	private int f_delivery_takeaway;

	/**
	 * Converts decimal degrees to integer microdegrees, truncating toward zero, so latitude
	 * 45.4642 becomes 45464200. Both coordinates must be set, because the Double fields are
	 * unboxed here.
	 */
	public GeoPoint getGeoPoint() {
		Double geoLat = this.latitudine * 1E6;
		Double geoLng = this.longitudine * 1E6;

		return new GeoPoint(geoLat.intValue(), geoLng.intValue());
	}

	public void setChiave(String par) {
		this.chiave = par;
	}

	public String getChiave() {
		return this.chiave;
	}

	public void setNome(String par) {
		this.nome = par;
	}

	public String getNome() {
		return this.nome;
	}

	public void setIndirizzo(String par) {
		this.indirizzo = par;
	}

	public String getIndirizzo() {
		return this.indirizzo;
	}

	public void setCap(String par) {
		this.cap = par;
	}

	public String getCap() {
		return this.cap;
	}

	public void setEmail(String par) {
		this.email = par;
	}

	public String getEmail() {
		return this.email;
	}

	public void setTelefono(String par) {
		this.telefono = par;
	}

	public String getTelefono() {
		return this.telefono;
	}

	public void setFax(String par) {
		this.fax = par;
	}

	public String getFax() {
		return this.fax;
	}

	/**
	 * Any lang other than "it", ignoring case, writes the English text, so "IT" stores Italian and
	 * "fr" stores English; getDati_chiusura picks the field by the same rule.
	 */
	public void setDati_chiusura(String lang, String par) {
		if (lang.equalsIgnoreCase("it"))
			this.dati_chiusura_it = par;
		else
			this.dati_chiusura_en = par;
	}

	public String getDati_chiusura(String lang) {
		return (lang.equalsIgnoreCase("it") ? this.dati_chiusura_it : this.dati_chiusura_en);
	}

	public void setCar_ordine_min_consegna_pranzo(int par) {
		this.car_ordine_min_consegna_pranzo = par;
	}

	public int getCar_ordine_min_consegna_pranzo() {
		return this.car_ordine_min_consegna_pranzo;
	}

	public void setCar_ordine_min_consegna_cena(int par) {
		this.car_ordine_min_consegna_cena = par;
	}

	public int getCar_ordine_min_consegna_cena() {
		return this.car_ordine_min_consegna_cena;
	}

	public void setCar_limite_consegna_gratis(int par) {
		this.car_limite_consegna_gratis = par;
	}

	public int getCar_limite_consegna_gratis() {
		return this.car_limite_consegna_gratis;
	}

	public void setCar_spese_consegna(int par) {
		this.car_spese_consegna = par;
	}

	public int getCar_spese_consegna() {
		return this.car_spese_consegna;
	}

	public Double getLatitudine() {
		return latitudine;
	}

	public void setLatitudine(Double latitudine) {
		this.latitudine = latitudine;
	}

	public Double getLongitudine() {
		return longitudine;
	}

	public void setLongitudine(Double longitudine) {
		this.longitudine = longitudine;
	}

	public int getf_ordini_attivi() {
		return f_ordini_attivi;
	}

	public void setf_ordini_attivi(int f_ordini_attivi) {
		this.f_ordini_attivi = f_ordini_attivi;
	}

	public int getf_delivery_takeaway() {
		return f_delivery_takeaway;
	}

	public void setf_delivery_takeaway(int f_delivery_takeaway) {
		this.f_delivery_takeaway = f_delivery_takeaway;
	}

	public int getf_tipo() {
		return f_tipo;
	}

	public void setf_tipo(int f_tipo) {
		this.f_tipo = f_tipo;
	}

	public int getOrdine() {
		return ordine;
	}

	public void setOrdine(int ordine) {
		this.ordine = ordine;
	}

	/**
	 * Returns a new map on each call that holds the same Orario objects. The day must already have
	 * been filled by setOrari.
	 */
	public TreeMap<String, Orario> getOrari(int giorno) {
		TreeMap<String, Orario> orariData = orari.get(giorno);
		TreeMap<String, Orario> orari = new TreeMap<String, Orario>();

		// Formats the current time as a four-digit HHmm string and compares it lexically with each
		// limite: at 13:05 it is "1305", so today's "1300" slot is skipped and "1330" is kept.
		SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
		Calendar cal = Calendar.getInstance();
		String limite = sdf.format(cal.getTime());

		// A day stored as empty, as after the "#$$#" marker, gives an empty map.
		if (orariData.size() > 0) {
			List<Orario> listaOrari = new ArrayList<Orario>(orariData.values());
			OrariComparator comp = new OrariComparator();
			Collections.sort(listaOrari, comp);

			Iterator<Orario> iterator = listaOrari.iterator();
			while (iterator.hasNext()) {
				Orario orario = iterator.next();
				// for today, skip time slots already past the current time
				if (giorno == AppConfiguration.OGGI && orario.getLimite().compareTo(limite) < 0)
					continue;

				orari.put(orario.getLimite(), orario);
			}

			return orari;
		} else
			return orari;
	}

	/**
	 * True only when setOrari ran for this day on the current calendar date, meaning the same year
	 * and day of year in the default time zone; a record from yesterday gives false even if slots
	 * were stored.
	 */
	public boolean haveOrari(int giorno) {
		Calendar oggi = Calendar.getInstance();
		Calendar data = dataAggiornamentoOrari.get(giorno);

		return (data != null && (data.get(Calendar.YEAR) == oggi.get(Calendar.YEAR) && data.get(Calendar.DAY_OF_YEAR) == oggi.get(Calendar.DAY_OF_YEAR)) && getOrari(giorno) != null);
	}

	// entries separated by "~", fields by "|": id|fPranzoCena|limite|descrizione
	public void setOrari(int giorno, String orariStr) {
		// Replaces the day's whole map, so slots from earlier calls for that day are discarded.
		TreeMap<String, Orario> orariData = new TreeMap<String, Orario>();

		// Input that begins with "#$$#" stores an empty map for the day; the input must be at
		// least four characters long.
		if (!orariStr.substring(0, 4).equalsIgnoreCase("#$$#")) {
			String[] temp = orariStr.split("~");
			for (int i = 0; i < temp.length; i++) {
				// The "|" is escaped because split takes a regex. Each entry needs at least four
				// fields, and id and fPranzoCena must parse as integers: "3|1|1230|12:30" gives id
				// 3, fPranzoCena 1 and limite "1230".
				String[] dati = temp[i].split("\\|");
				int id = Integer.parseInt(dati[0]);
				int fPranzoCena = Integer.parseInt(dati[1]);
				String limite = dati[2];
				String descrizione = dati[3];

				Orario orario = new Orario();
				orario.setId(id);
				orario.setfPranzoCena(fPranzoCena);
				orario.setLimite(limite);
				orario.setDescrizione(descrizione);

				// Entries with the same limite overwrite earlier ones, so the last one wins.
				orariData.put(limite, orario);
			}
		}

		orari.put(giorno, orariData);
		// The record is taken even for an empty day, so haveOrari still reports that day as loaded
		// today.
		dataAggiornamentoOrari.put(giorno, Calendar.getInstance());
	}
}
