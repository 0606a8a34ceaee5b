/*
 * Holds the text values of one ISSQN group. Each field is written by its setter and read by its
 * getter. Nothing is parsed, checked or derived, and no call order matters. Every field starts as
 * "", so one never set reads back as "".
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the IMPOSTO/ISSQN group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class IssQnAuxiliar extends Tags {

	/**
	 * The sixteen fields begin as "". Only the setters change them.
	 */
	private String vBC = "";
	/**
	 * vAliq and vISSQN are not linked. After setvBC("100.00") and setvAliq("5.00"), getvISSQN()
	 * still returns "".
	 */
	private String vAliq = "";
	private String vISSQN = "";
	private String cMunFG = "";
	private String cListServ = "";
	private String vDeducao = "";
	private String vOutro = "";
	private String vDescIncond = "";
	private String vDescCond = "";
	private String vISSRet = "";
	/**
	 * indISS and indIncentivo are stored as text, not as numbers or enums. Any string is accepted,
	 * and the reader must interpret it.
	 */
	private String indISS = "";
	private String cServico = "";
	private String cMun = "";
	private String cPais = "";
	private String nProcesso = "";
	private String indIncentivo = "";

	public String getvBC() {
		return vBC;
	}

	/**
	 * Assigns the argument as is. A null argument makes getvBC return null instead of "".
	 */
	public void setvBC(String vBC) {
		this.vBC = vBC;
	}

	public String getvAliq() {
		return vAliq;
	}

	public void setvAliq(String vAliq) {
		this.vAliq = vAliq;
	}

	public String getvISSQN() {
		return vISSQN;
	}

	public void setvISSQN(String vISSQN) {
		this.vISSQN = vISSQN;
	}

	public String getcMunFG() {
		return cMunFG;
	}

	public void setcMunFG(String cMunFG) {
		this.cMunFG = cMunFG;
	}

	public String getcListServ() {
		return cListServ;
	}

	public void setcListServ(String cListServ) {
		this.cListServ = cListServ;
	}

	public String getvDeducao() {
		return vDeducao;
	}

	public void setvDeducao(String vDeducao) {
		this.vDeducao = vDeducao;
	}

	public String getvOutro() {
		return vOutro;
	}

	public void setvOutro(String vOutro) {
		this.vOutro = vOutro;
	}

	public String getvDescIncond() {
		return vDescIncond;
	}

	public void setvDescIncond(String vDescIncond) {
		this.vDescIncond = vDescIncond;
	}

	public String getvDescCond() {
		return vDescCond;
	}

	public void setvDescCond(String vDescCond) {
		this.vDescCond = vDescCond;
	}

	public String getvISSRet() {
		return vISSRet;
	}

	public void setvISSRet(String vISSRet) {
		this.vISSRet = vISSRet;
	}

	/**
	 * These accessors capitalize the field name (getIndISS, getIndIncentivo), while most others
	 * here keep it lower-case.
	 */
	public String getIndISS() {
		return indISS;
	}

	public void setIndISS(String indISS) {
		this.indISS = indISS;
	}

	public String getcServico() {
		return cServico;
	}

	public void setcServico(String cServico) {
		this.cServico = cServico;
	}

	public String getcMun() {
		return cMun;
	}

	public void setcMun(String cMun) {
		this.cMun = cMun;
	}

	public String getcPais() {
		return cPais;
	}

	public void setcPais(String cPais) {
		this.cPais = cPais;
	}

	public String getnProcesso() {
		return nProcesso;
	}

	public void setnProcesso(String nProcesso) {
		this.nProcesso = nProcesso;
	}

	public String getIndIncentivo() {
		return indIncentivo;
	}

	public void setIndIncentivo(String indIncentivo) {
		this.indIncentivo = indIncentivo;
	}
}
