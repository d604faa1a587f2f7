/*
 * Holds one menu product: its ids, name, Italian and English descriptions, price in hundredths,
 * photo, sort order and a bitmask of food kinds. setfTipoMask folds the five kind flags into
 * fTipoMask, and isKind tests them.
 */
package it.dorvavik.zushi.entita;

import android.graphics.drawable.Drawable;

public class Prodotto {
	/**
	 * Each constant is a distinct power of two, so each kind has its own bit in fTipoMask.
	 */
	public static final int CRUDO = 1;
	public static final int COTTO = 2;
	public static final int PICCANTE = 4;
	public static final int VEGETARIANO = 8;
	public static final int GLUTENFREE = 16;

	protected int id;
	protected int idCategoria;
	protected int idSottocategoria;
	protected String nome;
	protected String descrizione_it;
	protected String descrizione_en;

	protected String qta;
	/**
	 * Price in hundredths of the unit, since getPrezzoStr divides it by 100.
	 */
	protected int prezzo;

	protected int idFoto = 0;
	protected Drawable foto = null;

	protected int fTipoMask = 0;

	protected int ordine = 0;

	public Prodotto() {
	}

	public Prodotto(int id, int idCategoria, int idSottocategoria, String nome, String descrizione_it, String descrizione_en, String qta, int prezzo, int idFoto, int fPesceCrudo, int fPesceCotto, int fPiccante, int fVegetariano, int fGlutenFree, int ordine) {
		this.id = id;
		this.idCategoria = idCategoria;
		this.idSottocategoria = idSottocategoria;
		this.nome = nome;
		this.descrizione_it = descrizione_it;
		this.descrizione_en = descrizione_en;
		this.qta = qta;
		this.prezzo = prezzo;
		this.idFoto = idFoto;
		this.ordine = ordine;

		setfTipoMask(fPesceCrudo, fPesceCotto, fPiccante, fVegetariano, fGlutenFree);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdCategoria() {
		return idCategoria;
	}

	public void setIdCategoria(int idCategoria) {
		this.idCategoria = idCategoria;
	}

	public int getIdSottocategoria() {
		return idSottocategoria;
	}

	public void setIdSottocategoria(int idSottocategoria) {
		this.idSottocategoria = idSottocategoria;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * Any lang other than "it", ignoring case, selects the English description; getDescrizione
	 * reads by the same rule.
	 */
	public void setDescrizione(String lang, String par) {
		if (lang.equalsIgnoreCase("it"))
			this.descrizione_it = par;
		else
			this.descrizione_en = par;
	}

	public String getDescrizione(String lang) {
		return (lang.equalsIgnoreCase("it") ? this.descrizione_it : this.descrizione_en);
	}

	public String getQta() {
		return qta;
	}

	public void setQta(String qta) {
		this.qta = qta;
	}

	/**
	 * Divides as a double and concatenates the result, so 1250 gives "12.5" and 1200 gives "12.0",
	 * not a two-decimal price.
	 */
	public String getPrezzoStr() {
		double prezzo = 1d * this.prezzo / 100;
		return "" + prezzo;
	}

	public int getPrezzo() {
		return this.prezzo;
	}

	public void setPrezzo(int prezzo) {
		this.prezzo = prezzo;
	}

	public int getIdFoto() {
		return idFoto;
	}

	public void setIdFoto(int idFoto) {
		this.idFoto = idFoto;
	}

	public Drawable getFoto() {
		return foto;
	}

	public void setFoto(Drawable foto) {
		this.foto = foto;
	}

	public int getfTipoMask() {
		return fTipoMask;
	}

	public void setfTipoMask(int fTipoMask) {
		this.fTipoMask = fTipoMask;
	}

	/**
	 * Each flag should be 0 or 1 and is multiplied by its bit value; CRUDO equals 1, so
	 * fPesceCrudo is used as it is. Crudo 1 and piccante 1 give 1 | 4 = 5, while a flag above 1
	 * would spill into other bits.
	 */
	public void setfTipoMask(int fPesceCrudo, int fPesceCotto, int fPiccante, int fVegetariano, int fGlutenFree) {
		this.fTipoMask = ((fPesceCrudo) | (fPesceCotto * COTTO) | (fPiccante * PICCANTE) | (fVegetariano * VEGETARIANO) | (fGlutenFree * GLUTENFREE));
	}

	public int getOrdine() {
		return ordine;
	}

	public void setOrdine(int ordine) {
		this.ordine = ordine;
	}

	/**
	 * True only if every bit of kind is set: with mask 5, isKind(CRUDO | PICCANTE) is true and
	 * isKind(COTTO) is false, and isKind(0) is always true.
	 */
	public boolean isKind(int kind) {
		return ((fTipoMask & kind) == kind);
	}
}
