/*
 * Holds twenty IDE values as text, each read and written through its own getter and setter;
 * nothing checks, trims or converts the values. Objetos.getInstance(4) hands out the single shared
 * instance, so a value set here is what every later caller reads until it is set again. The fields
 * start as empty strings, but a setter called with null stores null, so a getter can return null
 * after that.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the IDE group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class Aux_XmlIde extends Tags {

	/**
	 * Op_XmlConsulta reads the configured IDE\cUF through Utils.pesquisarValor rather than from
	 * this object, so setting this field does not change the request's dhUF.
	 */
	private String cUF = "";
	private String cNF = "";
	private String nNF = "";
	private String natOP = "";
	private String indPag = "";
	private String mod = "";
	private String serie = "";
	private String tpNF = "";
	private String idDest = "";
	private String cMunFG = "";
	private String tpImp = "";
	private String tpEmis = "";
	private String finNfe = "";
	private String indFinal = "";
	private String indPres = "";
	private String verProc = "";
	private String indIntermed = "";
	private String xJust = "";
	private String ctgSerie = "";
	private String ctgNNF = "";

	/**
	 * Accessor names keep each field's spelling after get and set, e.g. getcUF, setnNF and
	 * getxJust, so a search for getCUF finds nothing.
	 */
	public String getcUF() {
		return cUF;
	}

	public void setcUF(String cUF) {
		this.cUF = cUF;
	}

	public String getcNF() {
		return cNF;
	}

	public void setcNF(String cNF) {
		this.cNF = cNF;
	}

	public String getnNF() {
		return nNF;
	}

	public void setnNF(String nNF) {
		this.nNF = nNF;
	}

	public String getNatOP() {
		return natOP;
	}

	public void setNatOP(String natOP) {
		this.natOP = natOP;
	}

	public String getIndPag() {
		return indPag;
	}

	public void setIndPag(String indPag) {
		this.indPag = indPag;
	}

	public String getMod() {
		return mod;
	}

	public void setMod(String mod) {
		this.mod = mod;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getTpNF() {
		return tpNF;
	}

	public void setTpNF(String tpNF) {
		this.tpNF = tpNF;
	}

	public String getIdDest() {
		return idDest;
	}

	public void setIdDest(String idDest) {
		this.idDest = idDest;
	}

	public String getcMunFG() {
		return cMunFG;
	}

	public void setcMunFG(String cMunFG) {
		this.cMunFG = cMunFG;
	}

	public String getTpImp() {
		return tpImp;
	}

	public void setTpImp(String tpImp) {
		this.tpImp = tpImp;
	}

	public String getTpEmis() {
		return tpEmis;
	}

	public void setTpEmis(String tpEmis) {
		this.tpEmis = tpEmis;
	}

	public String getFinNfe() {
		return finNfe;
	}

	public void setFinNfe(String finNfe) {
		this.finNfe = finNfe;
	}

	public String getIndFinal() {
		return indFinal;
	}

	public void setIndFinal(String indFinal) {
		this.indFinal = indFinal;
	}

	public String getIndPres() {
		return indPres;
	}

	public void setIndPres(String indPres) {
		this.indPres = indPres;
	}

	public String getVerProc() {
		return verProc;
	}

	public void setVerProc(String verProc) {
		this.verProc = verProc;
	}

	public String getIndIntermed() {
		return indIntermed;
	}

	public void setIndIntermed(String indIntermed) {
		this.indIntermed = indIntermed;
	}

	public String getxJust() {
		return xJust;
	}

	public void setxJust(String xJust) {
		this.xJust = xJust;
	}

	public String getCtgSerie() {
		return ctgSerie;
	}

	public void setCtgSerie(String ctgSerie) {
		this.ctgSerie = ctgSerie;
	}

	public String getCtgNNF() {
		return ctgNNF;
	}

	public void setCtgNNF(String ctgNNF) {
		this.ctgNNF = ctgNNF;
	}
}
