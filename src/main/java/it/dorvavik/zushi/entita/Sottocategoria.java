/*
 * Immutable subcategory record, set only by its constructor: its id, the id of its parent
 * Categoria, a name and an ordine number.
 */
package it.dorvavik.zushi.entita;

public class Sottocategoria {

	private int id;
	/**
	 * Links the subcategory to its Categoria by id, not by reference.
	 */
	private int idCategoria;
	private String nome;
	private int ordine;

	public Sottocategoria(int id, int idCategoria, String nome, int ordine) {
		this.id = id;
		this.idCategoria = idCategoria;
		this.nome = nome;
		this.ordine = ordine;
	}

	public int getId() {
		return id;
	}

	public int getIdCategoria() {
		return idCategoria;
	}

	public String getNome() {
		return nome;
	}

	public int getOrdine() {
		return ordine;
	}
}
