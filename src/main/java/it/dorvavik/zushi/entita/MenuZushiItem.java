/*
 * Pairs a label string with an int icon value, both set once in the constructor, since there are
 * no setters.
 */
package it.dorvavik.zushi.entita;

public class MenuZushiItem {

	private String testo;
	private int icoRes;

	public MenuZushiItem(String testo, int icoRes) {
		this.testo = testo;
		this.icoRes = icoRes;
	}

	public String getTesto() {
		return testo;
	}

	public int getIcoRes() {
		return icoRes;
	}
}
