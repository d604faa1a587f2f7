/*
 * Orders Negozio objects ascending by getOrdine, with equal values as ties.
 */
package it.dorvavik.zushi.comparator;

import it.dorvavik.zushi.entita.Negozio;

import java.util.Comparator;

public class NegoziComparator implements Comparator<Negozio> { 
	@Override
	public int compare(Negozio lhs, Negozio rhs) {
		return (lhs.getOrdine() == rhs.getOrdine() ? 0 : (lhs.getOrdine() < rhs.getOrdine() ? -1 : 1));
	}
}
