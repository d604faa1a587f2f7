/*
 * Orders Sottocategoria objects ascending by getOrdine, with equal values as ties, and without any
 * subtraction that could overflow.
 */
package it.dorvavik.zushi.comparator;

import it.dorvavik.zushi.entita.Sottocategoria;

import java.util.Comparator;

public class SottocategorieComparator implements Comparator<Sottocategoria> { 
	@Override
	public int compare(Sottocategoria lhs, Sottocategoria rhs) {
		return (lhs.getOrdine() == rhs.getOrdine() ? 0 : (lhs.getOrdine() < rhs.getOrdine() ? -1 : 1));
	}
}
