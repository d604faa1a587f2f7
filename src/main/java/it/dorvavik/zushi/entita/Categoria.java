/*
 * Immutable category record whose id, name and ordine number are set once in the constructor and
 * only read afterward.
 */
package it.dorvavik.zushi.entita;

public class Categoria {

	private int id;
	private String nome;
	private int ordine;

	public Categoria(int id, String nome, int ordine) {
		this.id = id;
		this.nome = nome;
		this.ordine = ordine;
	}

	public int getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public int getOrdine() {
		return ordine;
	}
}
