/*
 * Holds the CONFIGURACAO settings as plain strings. Each field starts at its default, each getter
 * returns the field, and each setter stores its argument, so no getter ever returns null. Objetos
 * hands out the shared instance at index 0.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the CONFIGURACAO section of SAT_Framework.xml. They start at the defaults that
 * Op_XmlAuxiliar.lerXmlAuxiliar gives a missing attribute, and a null value is kept as "".
 */
public class CONFIGURACAO extends Tags {

	/**
	 * The session number and the activation code start empty and are stored as given, with no
	 * format check.
	 */
	private String numeroSessao = "";
	private String codigoDeAtivacao = "";
	private String marcaSAT = "";
	private String chaveConsulta = "";
	private String CPF = "";
	/**
	 * EnviarXML, CopiaSeguranca and Concentrador start at the text "0", not a boolean. A later
	 * setter call with null stores "", not "0", so the starting default is not restored.
	 */
	private String EnviarXML = "0";
	private String CopiaSeguranca = "0";
	private String LocalArquivos = "";
	private String Concentrador = "0";
	private String VersaoDadosEnt = "";
	/**
	 * This is the only default that is not a number or empty; setImpressora(null) blanks it rather
	 * than restoring it.
	 */
	private String Impressora = "TELLEVIA";

	public String getNumeroSessao() {
		return numeroSessao;
	}

	public void setNumeroSessao(String numeroSessao) {
		this.numeroSessao = (numeroSessao == null) ? "" : numeroSessao;
	}

	public String getCodigoDeAtivacao() {
		return codigoDeAtivacao;
	}

	public void setCodigoDeAtivacao(String codigoDeAtivacao) {
		this.codigoDeAtivacao = (codigoDeAtivacao == null) ? "" : codigoDeAtivacao;
	}

	public String getMarcaSAT() {
		return marcaSAT;
	}

	public void setMarcaSAT(String marcaSAT) {
		this.marcaSAT = (marcaSAT == null) ? "" : marcaSAT;
	}

	public String getChaveConsulta() {
		return chaveConsulta;
	}

	public void setChaveConsulta(String chaveConsulta) {
		this.chaveConsulta = (chaveConsulta == null) ? "" : chaveConsulta;
	}

	public String getCPF() {
		return CPF;
	}

	public void setCPF(String CPF) {
		this.CPF = (CPF == null) ? "" : CPF;
	}

	public String getEnviarXML() {
		return EnviarXML;
	}

	public void setEnviarXML(String EnviarXML) {
		this.EnviarXML = (EnviarXML == null) ? "" : EnviarXML;
	}

	public String getCopiaSeguranca() {
		return CopiaSeguranca;
	}

	public void setCopiaSeguranca(String CopiaSeguranca) {
		this.CopiaSeguranca = (CopiaSeguranca == null) ? "" : CopiaSeguranca;
	}

	public String getLocalArquivos() {
		return LocalArquivos;
	}

	public void setLocalArquivos(String LocalArquivos) {
		this.LocalArquivos = (LocalArquivos == null) ? "" : LocalArquivos;
	}

	public String getConcentrador() {
		return Concentrador;
	}

	public void setConcentrador(String Concentrador) {
		this.Concentrador = (Concentrador == null) ? "" : Concentrador;
	}

	public String getVersaoDadosEnt() {
		return VersaoDadosEnt;
	}

	public void setVersaoDadosEnt(String VersaoDadosEnt) {
		this.VersaoDadosEnt = (VersaoDadosEnt == null) ? "" : VersaoDadosEnt;
	}

	public String getImpressora() {
		return Impressora;
	}

	public void setImpressora(String Impressora) {
		this.Impressora = (Impressora == null) ? "" : Impressora;
	}
}
