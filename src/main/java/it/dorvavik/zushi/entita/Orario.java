/*
 * Mutable bean for a delivery slot, filled one field at a time by its setters with no checks, so
 * an unset field stays 0 or null.
 */
package it.dorvavik.zushi.entita;

/**
 * A delivery slot: fPranzoCena is AppConfiguration.PRANZO or CENA, limite the time as HHmm.
 */
public class Orario {

	private int id;
	private int fPranzoCena;
	private String limite;
	private String descrizione;

	public void setId(int par) {
		this.id = par;
	}

	public int getId() {
		return this.id;
	}

	public void setfPranzoCena(int par) {
		this.fPranzoCena = par;
	}

	public int getfPranzoCena() {
		return this.fPranzoCena;
	}

	public void setLimite(String par) {
		this.limite = par;
	}

	public String getLimite() {
		return this.limite;
	}

	public void setDescrizione(String par) {
		this.descrizione = par;
	}

	public String getDescrizione() {
		return this.descrizione;
	}
}
