/*
 * Mutable bean for a user's record, with every field a String filled through its setters and no
 * checks on any value. A getter returns null until its setter has run. In the tests the record is
 * loaded into the configuration. localita then decides which shop the cart uses, and the order
 * sent to the web service carries nome, cognome, telefono, indirizzo, numero, campanello and note
 * from it.
 */
package it.dorvavik.zushi.entita;

public class Utente {

	/**
	 * Held as a String, not a number.
	 */
	private String id;
	/**
	 * A shop key such as "TO"; CatalogoTest shows a user with localita "TO" making the cart switch
	 * the current shop to that key.
	 */
	private String localita;
	private String nome;
	private String cognome;
	private String telefono;
	private String email;
	private String indirizzo;
	/**
	 * Kept as a String, so a house number such as "5/A" passes through unchanged.
	 */
	private String numero;
	private String cap;
	private String citta;
	private String provincia;
	private String cf_piva;
	private String campanello;
	private String account;
	private String password;
	private String note;

	public void setId(String par) {
		this.id = par;
	}

	public String getId() {
		return this.id;
	}

	public void setLocalita(String par) {
		this.localita = par;
	}

	public String getLocalita() {
		return this.localita;
	}

	public void setNome(String par) {
		this.nome = par;
	}

	public String getNome() {
		return this.nome;
	}

	public void setCognome(String par) {
		this.cognome = par;
	}

	public String getCognome() {
		return this.cognome;
	}

	public void setTelefono(String par) {
		this.telefono = par;
	}

	public String getTelefono() {
		return this.telefono;
	}

	public void setEmail(String par) {
		this.email = par;
	}

	public String getEmail() {
		return this.email;
	}

	public void setIndirizzo(String par) {
		this.indirizzo = par;
	}

	public String getIndirizzo() {
		return this.indirizzo;
	}

	public void setNumero(String par) {
		this.numero = par;
	}

	public String getNumero() {
		return this.numero;
	}

	public void setCap(String par) {
		this.cap = par;
	}

	public String getCap() {
		return this.cap;
	}

	public void setCitta(String par) {
		this.citta = par;
	}

	public String getCitta() {
		return this.citta;
	}

	public void setProvincia(String par) {
		this.provincia = par;
	}

	public String getProvincia() {
		return this.provincia;
	}

	public void setCf_piva(String par) {
		this.cf_piva = par;
	}

	public String getCf_piva() {
		return this.cf_piva;
	}

	public void setCampanello(String par) {
		this.campanello = par;
	}

	public String getCampanello() {
		return this.campanello;
	}

	public void setAccount(String par) {
		this.account = par;
	}

	public String getAccount() {
		return this.account;
	}

	public void setPassword(String par) {
		this.password = par;
	}

	public String getPassword() {
		return this.password;
	}

	public void setNote(String par) {
		this.note = par;
	}

	public String getNote() {
		return this.note;
	}
}
