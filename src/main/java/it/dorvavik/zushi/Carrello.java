/*
 * Keeps the shopping cart: the chosen quantity for each product id, plus the delivery day, date
 * and time slot. addProdotto sets a quantity rather than adding to it, and drops the entry at zero
 * or below. getTotale sums price times quantity, and svuota resets the cart to empty for today.
 */
package it.dorvavik.zushi;

import it.dorvavik.zushi.entita.Orario;
import it.dorvavik.zushi.entita.Prodotto;
import it.dorvavik.zushi.entita.ProdottoQta;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class Carrello {

	private TreeMap<Integer, ProdottoQta> prodotti = new TreeMap<Integer, ProdottoQta>();
	private int giornoConsegna = AppConfiguration.OGGI;
	private Calendar dataConsegna = null;
	private Orario orarioConsegna = null;
	
	public boolean isVuoto() {
		return prodotti.isEmpty();
	}
	
	public void svuota() {
		// Uses a new map rather than clear(), so a map obtained earlier from getProdotti keeps its
		// old entries.
		prodotti = new TreeMap<Integer, ProdottoQta>();
		giornoConsegna = AppConfiguration.OGGI;
		dataConsegna = null;
		orarioConsegna = null;
	}
	
	public int addProdotto(Prodotto prodotto, int quantita) {
		ProdottoQta prodottoQta = prodotti.get(prodotto.getId());
		
		if (prodottoQta != null) {
			// The new quantity replaces the stored one, so adding 2 to an entry of 3 leaves 2.
			if (quantita > 0) { // aggiorno la quantità
				prodottoQta.setQuantita(quantita);
			}
			else { // se la quantità è zero o negativa rimuovo l'entry dalla mappa
				prodotti.remove(prodottoQta.getId());				
			}
		}
		else {
			// A zero or negative quantity for a product not in the cart is ignored.
			if (quantita > 0) {
				prodottoQta = new ProdottoQta(prodotto, quantita);
				prodotti.put(prodotto.getId(), prodottoQta);
			}
		}
		
		// Returns the argument even when nothing was stored.
		return quantita;
	}
	
	public int getQtaProdotto(int idProdotto) {
		ProdottoQta prodottoQta = prodotti.get(idProdotto);
		
		return (prodottoQta != null) ? prodottoQta.getQuantita() : 0;
	}
	
	public TreeMap<Integer, ProdottoQta> getProdotti() {
		return prodotti;
	}
	
	public int getTotale() {
		List<ProdottoQta> listaProdotti = new ArrayList<ProdottoQta>(prodotti.values());
		ProdottoQta prodotto;
		Iterator<ProdottoQta> iterator = listaProdotti.iterator(); 
		int totale = 0;
		
		while (iterator.hasNext()) {
			prodotto = iterator.next();
			// For example, 2 at 450 plus 1 at 300 gives 1200, in the units of getPrezzo; an empty
			// cart gives 0.
			totale += prodotto.getPrezzo()*prodotto.getQuantita();
		}
		
		return totale;
	}
	
	public int getGiornoConsegna() {
		return giornoConsegna;		
	}
	
	public void setGiornoConsegna(int giorno) {
		this.giornoConsegna = giorno;
	}
	
	public Calendar getDataConsegna() {
		return dataConsegna;		
	}
	
	public void setDataConsegna(Calendar data) {
		this.dataConsegna = data;
	}
	
	public void setOrarioConsegna(Orario orario) {
		this.orarioConsegna = orario;
	}

	public Orario getOrarioConsegna() {
		return orarioConsegna;
	}
}
