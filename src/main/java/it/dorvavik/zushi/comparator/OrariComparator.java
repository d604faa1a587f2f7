/*
 * Orders Orario objects by their limite strings in plain lexical order.
 */
package it.dorvavik.zushi.comparator;

import it.dorvavik.zushi.entita.Orario;

import java.util.Comparator;

public class OrariComparator implements Comparator<Orario> {
	@Override
	public int compare(Orario lhs, Orario rhs) {
		// For zero-padded times of equal length, lexical order matches clock order, so "0930"
		// sorts before "1300".
		return lhs.getLimite().compareTo(rhs.getLimite());
	}
}
