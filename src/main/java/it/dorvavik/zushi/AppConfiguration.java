/*
 * Holds the app's session state. This covers the shop, category, subcategory and product
 * catalogues, which are parsed from '~'-separated records of '|'-separated fields. It also covers
 * the logged-in user and the user's current selections. Each set* parser builds a fresh map and
 * returns 0 on success or 1 on failure. A record with too few fields sets that map back to null,
 * while input with fewer than two records returns 1 and leaves the map as it was. The have* checks
 * and checkIfAllDownloadsEntityAreFinished test those maps for null, and the lookup getters need
 * the matching parser to have succeeded first.
 */
package it.dorvavik.zushi;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import it.dorvavik.zushi.entita.Categoria;
import it.dorvavik.zushi.entita.Negozio;
import it.dorvavik.zushi.entita.Prodotto;
import it.dorvavik.zushi.entita.Sottocategoria;
import it.dorvavik.zushi.entita.Utente;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class AppConfiguration {

	public static final int DELIVERY = 0;
	public static final int TAKEAWAY = 1;

	public static final int PRANZO = 0;
	public static final int CENA = 1;
	
	/**
	 * These are delivery-day codes; Carrello starts from OGGI and returns to it in svuota.
	 */
	public static final int OGGI = 0;
	public static final int DOMANI = 1;
	
	/**
	 * Shops are keyed by their chiave string, and the map stays null until setNegozi succeeds.
	 */
	private TreeMap<String, Negozio> negozi = null;
	private TreeMap<Integer, Categoria> categorie = null;
	/**
	 * A two-level map: category id, then subcategory id, then the subcategory.
	 */
	private TreeMap<Integer, TreeMap<Integer, Sottocategoria>> sottocategorie = null;
	/**
	 * Keyed by subcategory id, then product id; the category id plays no part in the grouping.
	 */
	private TreeMap<Integer, TreeMap<Integer, Prodotto>> prodotti = null;
	
	private Resources resources = null;
	/**
	 * The user's current selections are separate from the maps above, so reparsing a catalogue
	 * does not clear them.
	 */
	private Negozio negozio = null;
	private Utente utente = null;
	private Categoria categoria = null;
	private Sottocategoria sottocategoria = null;
	private Prodotto prodotto = null;

	public AppConfiguration(Resources resources) {
		this.resources = resources;
	}
	
	// restituisce una stringa corrispondente alla lingua corrente
	public String getLanguage() {
		// Gives a lowercase language code such as "it" or "en", the same keys setNegozi uses for
		// the closing-days text.
		Locale locale = resources.getConfiguration().locale;
	   
		return locale.getLanguage();
	}

	public boolean haveNegozi() {
		return (negozi != null);
	}
	
	public boolean haveCategorie() {
		return (categorie != null);
	}

	public boolean haveSottocategorie() {
		return (sottocategorie != null); 
	}
	
	public boolean haveProdotti() {
		return (prodotti != null);
	}
	
	// controllo se tutti i download delle entit,sono stati effettuati per poter aprire la schermata selezione menù
	public boolean checkIfAllDownloadsEntityAreFinished() {
		
		// All four parsers must have returned 0, since a parser that hit a short record has set
		// its map back to null.
		if (negozi == null || categorie == null || sottocategorie == null || prodotti == null) {
			return false;
		}
		else {
			return true;
		}
	}
	
    // controllo se il device è connesso ad internet
    public boolean isOnline(Context context) {
       ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
       // getActiveNetworkInfo returns null when no network is active, and that case counts as
       // offline.
       NetworkInfo netInfo = cm.getActiveNetworkInfo();
       if (netInfo != null && netInfo.isConnected()) {
           return true;
       }
       return false;
    }	
	
	public int setNegozi(String negoziStr) {
		// negozi sono raggruppati da stringhe chiave|nome|indirizzo|cap|email|telefono|fax|dati_chiusura(IT)|dati_chiusura(EN)|car_ordine_min_consegna_pranzo|car_ordine_min_consegna_cena|car_limite_consegna_gratis|car_spese_consegna|latitudine|longitudine|f_ordini_attivi|f_delivery_takeaway|f_tipo
		String[] temp = negoziStr.split("~");		
		String [] dati;
		int car_ordine_min_consegna_pranzo;
		int car_ordine_min_consegna_cena;
		int car_limite_consegna_gratis;
		int car_spese_consegna;
		Double latitudine;
		Double longitudine;
		int f_ordini_attivi;
		int f_delivery_takeaway;
		int f_tipo;
		
		String chiave;
		String nome;
		String indirizzo;
		String cap;
		String email;
		String telefono;
		String fax;
		String dati_chiusura_it;
		String dati_chiusura_en;	
		
		int ordine = 0;
		Negozio negozio;
		
		// An empty string or a single record splits into one element, so it is refused with 1 and
		// the current map is not touched.
		if (temp.length > 1) {
			// A fresh map replaces any earlier one, so a reparse drops shops that are no longer
			// sent.
			negozi = new TreeMap<String, Negozio>();

			for (int i = 0; i < temp.length; i++) {
				dati = temp[i].split("\\|");
				// A record with fewer than 18 fields discards the whole partly built map; fields
				// beyond the 18th are ignored.
				if (dati.length < 18) {
					negozi = null;
					return 1;
				}	
				
                chiave = dati[0];
                nome = dati[1];
                indirizzo = dati[2];
                cap = dati[3];
                email = dati[4];
                telefono = dati[5];
                fax = dati[6];
                dati_chiusura_it = dati[7];
                dati_chiusura_en = dati[8];
                
                // Whole-unit amounts are stored in hundredths, so "15" becomes 1500. A non-integer
                // value makes parseInt throw NumberFormatException, which propagates to the
                // caller.
                car_ordine_min_consegna_pranzo = Integer.parseInt(dati[9])*100;
                car_ordine_min_consegna_cena = Integer.parseInt(dati[10])*100;
                car_limite_consegna_gratis = Integer.parseInt(dati[11])*100;
                car_spese_consegna = Integer.parseInt(dati[12])*100;
                latitudine = Double.parseDouble(dati[13]);
                longitudine = Double.parseDouble(dati[14]);
                f_ordini_attivi = Integer.parseInt(dati[15]);
                f_delivery_takeaway = Integer.parseInt(dati[16]);
                f_tipo = Integer.parseInt(dati[17]);
				
				negozio = new Negozio(chiave);
				
				negozio.setChiave(chiave);
				negozio.setNome(nome);
				negozio.setIndirizzo(indirizzo);
				negozio.setCap(cap);
				negozio.setEmail(email);
				negozio.setTelefono(telefono);
				negozio.setFax(fax);
				negozio.setDati_chiusura("it", dati_chiusura_it);
				negozio.setDati_chiusura("en", dati_chiusura_en);
				negozio.setCar_ordine_min_consegna_pranzo(car_ordine_min_consegna_pranzo);
				negozio.setCar_ordine_min_consegna_cena(car_ordine_min_consegna_cena);
				negozio.setCar_limite_consegna_gratis(car_limite_consegna_gratis);
				negozio.setCar_spese_consegna(car_spese_consegna);
				negozio.setLatitudine(latitudine);
				negozio.setLongitudine(longitudine);
				negozio.setf_ordini_attivi(f_ordini_attivi);
				negozio.setf_delivery_takeaway(f_delivery_takeaway);
				negozio.setf_tipo(f_tipo);
				// ordine keeps the record's position in the input, 0 for the first, because the
				// TreeMap itself sorts by chiave.
				negozio.setOrdine(ordine);
				
				// A repeated chiave replaces the earlier shop, while ordine still advances.
				negozi.put(chiave, negozio);
				ordine++;
			}
			
		}
		else {
			return 1;
		}

		return 0;
	}

	// restituisce la lista dei negozi
	public TreeMap<String, Negozio> getNegozi() {
		return negozi;
	}	
	
	// imposta il negozio selezionato
	public void setNegozio(Negozio negozio) {
		this.negozio = negozio;
	}

	public void setNegozio(String chiave) {
		// Becomes null when no shop matches, and that replaces any previous selection.
		this.negozio = getNegozio(chiave);
	}

	// resituisce il negozio selezionato
	public Negozio getNegozio() {
		return negozio;
	}
	
	// resituisce il negozio con la chiave indicata
	public Negozio getNegozio(String chiave) {
		// Scans every value and compares chiave ignoring case, so "ABC" finds a shop stored under
		// "abc", which negozi.get would miss. It throws NullPointerException if setNegozi never
		// succeeded.
		List<Negozio> listaNegozi = new ArrayList<Negozio>(negozi.values());
		Negozio negozio;
		Iterator<Negozio> iterator = listaNegozi.iterator(); 
		
		while (iterator.hasNext()) {
		    negozio = iterator.next();
			if (negozio.getChiave().equalsIgnoreCase(chiave)) {
				return negozio;
			}
		}
		
		return null;
	}
	
	public int setCategorie(String categorieStr) {
		// categorie sono raggruppate da stringhe id|nome|ordine
		String[] temp = categorieStr.split("~");
		int id;
		String nome;
		int ordine;
		Categoria categoria;
		String [] dati;
		
		if (temp.length > 1) {
			categorie = new TreeMap<Integer, Categoria>();
			
			for (int i = 0; i < temp.length; i++) {
				dati = temp[i].split("\\|");
				// A record with fewer than three fields nulls the map; id and ordine must parse as
				// integers.
				if (dati.length < 3) {
					categorie = null;
					return 1;
				}	
                id = Integer.parseInt(dati[0]);
                nome = dati[1];
				ordine = Integer.parseInt(dati[2]);
				
				// Unlike the other parsers, ordine here comes from the record itself rather than
				// from the record's position.
				categoria = new Categoria(id, nome, ordine);
				categorie.put(id, categoria);
			}
			
		}
		else {
			return 1;
		}

		return 0;
	}

	// restituisce la lista delle categorie
	public TreeMap<Integer, Categoria> getCategorie() {
		return categorie;
	}
	
	public Categoria getCategoria(int idCategoria) {
		// Returns null for an unknown id.
		return categorie.get(idCategoria);
	}

	public int setSottocategorie(String sottocategorieStr) {
		// sottocategorie sono raggruppate da stringhe id|id_categoria|nome
		String[] temp = sottocategorieStr.split("~");
		String [] dati;
		
		int id;
		int idCategoria;
		String nome;
		
		// ordine counts across all subcategories, not per category, so the third record gets 2
		// whatever its category.
		int ordine = 0;
		Sottocategoria sottocategoria;
		
		TreeMap<Integer, Sottocategoria> tmpScat;
		
		if (temp.length > 1) {
			sottocategorie = new TreeMap<Integer, TreeMap<Integer, Sottocategoria>>();

			for (int i = 0; i < temp.length; i++) {
				dati = temp[i].split("\\|");
				if (dati.length < 3) {
					sottocategorie = null;
					return 1;
				}	
                id = Integer.parseInt(dati[0]);
                idCategoria = Integer.parseInt(dati[1]);
                nome = dati[2];
				
				sottocategoria = new Sottocategoria(id, idCategoria, nome, ordine);
				
				tmpScat = sottocategorie.get(idCategoria);
						
				// The first subcategory of a category creates the inner map and later ones reuse
				// it. A repeated id within the same category overwrites the earlier entry.
				if (tmpScat == null) {
					tmpScat = new TreeMap<Integer, Sottocategoria>();
				}
				tmpScat.put(id, sottocategoria);
				// inserisco nella treemap relativa alla categoria la sottocategoria
				sottocategorie.put(idCategoria, tmpScat);

				ordine++;
			}
			
		}
		else {
			return 1;
		}

		return 0;
	}

	// restituisce la lista delle sottocategorie
	public TreeMap<Integer, Sottocategoria> getSottocategorie(int idCategoria) {
		// Returns null for a category that has no subcategories.
		return sottocategorie.get(idCategoria);
	}

	public int setProdotti(String prodottiStr) {	
		String[] temp = prodottiStr.split("~");
		String [] dati;
		
		int id; // 0
		int idCategoria; // 1
		int idSottocategoria; // 2
		String nome; // 3
		int idFoto; // 4
		String descrizione_it; // 5
		String descrizione_en; // 6
		String qta; // 7
		int prezzo; // 8
		int fPesceCrudo; // 9
		int fPesceCotto; // 10
		int fPiccante; // 11
		int fVegetariano; // 12
		int fGlutenFree; // 13
		Double tmp;
		
		int ordine = 0;
		Prodotto prodotto;
		
		TreeMap<Integer, Prodotto> tmpProdotti;
		
		if (temp.length > 1) {
			prodotti = new TreeMap<Integer, TreeMap<Integer, Prodotto>>();

			for (int i = 0; i < temp.length; i++) {
				dati = temp[i].split("\\|");
				// A record with fewer than 14 fields nulls the map, and any numeric field that
				// fails to parse throws.
				if (dati.length < 14) {
					prodotti = null;
					return 1;
				}	
				id = Integer.parseInt(dati[0]);
                idCategoria = Integer.parseInt(dati[1]);
                idSottocategoria = Integer.parseInt(dati[2]);
                nome = dati[3];
                idFoto = Integer.parseInt(dati[4]);
                descrizione_it = dati[5];
                descrizione_en = dati[6];
                qta = dati[7];
                
                // The price may use a decimal comma, so "12,50" becomes 1250 hundredths, rounded
                // to the nearest so that "4,10" gives 410.
                tmp = Double.parseDouble(dati[8].replace(',', '.'))*100.0;
                prezzo = (int) Math.round(tmp);
                
                fPesceCrudo = Integer.parseInt(dati[9]);
                fPesceCotto = Integer.parseInt(dati[10]);
                fPiccante = Integer.parseInt(dati[11]);
                fVegetariano = Integer.parseInt(dati[12]);
                fGlutenFree = Integer.parseInt(dati[13]);
				
				prodotto = new Prodotto(id, idCategoria, idSottocategoria, nome, descrizione_it, descrizione_en, qta, prezzo, idFoto, fPesceCrudo, fPesceCotto, fPiccante, fVegetariano, fGlutenFree, ordine);
				
				// Products are grouped only by subcategory id; idCategoria is stored in the
				// product but not used for grouping.
				tmpProdotti = prodotti.get(idSottocategoria);
						
				if (tmpProdotti == null) {
					tmpProdotti = new TreeMap<Integer, Prodotto>();
				}
				tmpProdotti.put(id, prodotto);
				// inserisco nella treemap relativa alla sottocategoria il prodotto
				prodotti.put(idSottocategoria, tmpProdotti);

				ordine++;
			}
			
		}
		else {
			return 1;
		}

		return 0;
	}

	// restituisce la lista dei prodotti
	public TreeMap<Integer, Prodotto> getProdotti(int idSottocategoria) {
		// Returns null for a subcategory that has no products.
		return prodotti.get(idSottocategoria);
	}
	
	public void loadUtente(String datiStr) {
		// String.split drops trailing empty fields, so an empty note at index 15 would vanish. The
		// appended "| " adds a last non-empty field that keeps it. Input with fewer than 16 fields
		// still throws ArrayIndexOutOfBoundsException.
		datiStr = datiStr + "| ";
		String [] dati = datiStr.split("\\|");
		
		Utente utente = new Utente();
		
		utente.setId(dati[0]);
		utente.setLocalita(dati[1]);
		utente.setNome(dati[2]);
		utente.setCognome(dati[3]);
		utente.setTelefono(dati[4]);
		utente.setEmail(dati[5]);
		utente.setIndirizzo(dati[6]);
		utente.setNumero(dati[7]);
		utente.setCap(dati[8]);
		utente.setCitta(dati[9]);
		utente.setProvincia(dati[10]);
		utente.setCf_piva(dati[11]);
		utente.setCampanello(dati[12]);
		utente.setAccount(dati[13]);
		utente.setPassword(dati[14]);
		utente.setNote(dati[15]);

		// Replaces any current user, which makes isUtenteLoggato return true.
		setUtente(utente);
	}
	
	public void setUtente(Utente utente) {
		this.utente = utente;
	}
	
	public Utente getUtente() {
		return utente;
	}

	/**
	 * Login state is simply whether a user object is held; logoutUtente clears it.
	 */
	public boolean isUtenteLoggato() {
		return (utente != null);
	}

	public void logoutUtente() {
		utente = null;
	}

	public Categoria getCategoria() {
		return categoria;
	}

	public void setCategoria(Categoria categoria) {
		this.categoria = categoria;
	}

	public void setSottocategoria(Sottocategoria sottocategoria) {
		this.sottocategoria = sottocategoria;
	}
	
	public Sottocategoria getSottocategoria() {
		return sottocategoria;
	}

	public Prodotto getProdotto() {
		return prodotto;
	}
	
	public void setProdotto(Prodotto prodotto) {
		this.prodotto = prodotto;
	}
}
