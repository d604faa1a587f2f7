/*
 * Orders Categoria objects ascending by getOrdine, with equal values as ties.
 */
package it.dorvavik.zushi.comparator;

import it.dorvavik.zushi.entita.Categoria;

import java.util.Comparator;

public class CategorieComparator implements Comparator<Categoria> { 
	@Override
	public int compare(Categoria lhs, Categoria rhs) {
		// Direct comparisons, unlike subtracting the two values, cannot overflow.
		return (lhs.getOrdine() == rhs.getOrdine() ? 0 : (lhs.getOrdine() < rhs.getOrdine() ? -1 : 1));
	}
}
