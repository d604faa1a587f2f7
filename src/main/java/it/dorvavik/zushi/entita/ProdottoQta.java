/*
 * Pairs an int quantita with a copy of a Prodotto's fields, which the constructor reads one by one
 * through the source's getters.
 */
package it.dorvavik.zushi.entita;

public class ProdottoQta extends Prodotto {
	private int quantita;

	public ProdottoQta(Prodotto prodotto, int quantita) {
		super();

		id = prodotto.getId();
		idCategoria = prodotto.getIdCategoria();
		idSottocategoria = prodotto.getIdSottocategoria();
		nome = prodotto.getNome();
		descrizione_it = prodotto.getDescrizione("it");
		descrizione_en = prodotto.getDescrizione("en");

		qta = prodotto.getQta();
		prezzo = prodotto.getPrezzo();
		idFoto = prodotto.getIdFoto();
		// The Drawable is the same object the source product holds, not a copy.
		foto = prodotto.getFoto();

		ordine = prodotto.getOrdine();
		fTipoMask = prodotto.getfTipoMask();

		this.quantita = quantita;
	}

	public int getQuantita() {
		return quantita;
	}

	public void setQuantita(int quantita) {
		this.quantita = quantita;
	}
}
