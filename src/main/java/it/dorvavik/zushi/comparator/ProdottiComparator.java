/*
 * Orders Prodotto objects ascending by getOrdine, with equal values as ties.
 */
package it.dorvavik.zushi.comparator;

import it.dorvavik.zushi.entita.Prodotto;

import java.util.Comparator;

public class ProdottiComparator implements Comparator<Prodotto> { 
	@Override
	public int compare(Prodotto lhs, Prodotto rhs) {
		return (lhs.getOrdine() == rhs.getOrdine() ? 0 : (lhs.getOrdine() < rhs.getOrdine() ? -1 : 1));
	}
}
