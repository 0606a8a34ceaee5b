/*
 * Carries the 31 direct value elements of CONFIGURACAO as strings, declared in the same order in
 * which ElementosXmlAuxiliar.vinculaxml adds them to that group; the EMAIL and NT subgroups have
 * no field here. Several field names are shorter than their tags, and it is the shared position in
 * that order that pairs each field with its tag. Flags, numbers and paths alike stay unparsed
 * text, so the code that reads a value decides what it means. Keeping the two orders in step is
 * what keeps every field next to its tag when either list is edited.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the CONFIGURACAO group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class ConfiguracaoAuxiliar extends Tags {

	/**
	 * Every field starts as the empty string, so a getter returns "" until its setter is called; a
	 * null passed to a setter is stored and later returned as null.
	 */
	private String validadeServ = "";
	private String empPK = "";
	private String empCK = "";
	private String empCO = "";
	private String modelo = "";
	private String tipoNF = "";
	private String tipoAmbiente = "";
	private String estadoCFe = "";
	private String impressora = "";
	private String idToken = "";
	private String emissor = "";
	private String token = "";
	/**
	 * Paired by position with the CancInutilizaAutomatico tag.
	 */
	private String cancInutiliza = "";
	/**
	 * salvarPDF sits where SalvarDanfePDF is, and salvarXML where SalvarXMLPDF is; both tags end
	 * in PDF, so only the position and the middle of each tag tell them apart.
	 */
	private String salvarPDF = "";
	private String salvarXML = "";
	private String historicoXML = "";
	private String layoutImpressao = "";
	/**
	 * The tags for the next three fields are longer than their names: impCompleta is at
	 * ImpressaoCompleta, ajustarValor at AjustarValorFPgto, and numAuto at NumeracaoAutomatica.
	 */
	private String impCompleta = "";
	private String ajustarValor = "";
	private String numAuto = "";
	private String qrcodeBMP = "";
	/**
	 * avisoCont, habSat and endServ sit at AvisoContingencia, HabilitarSAT and EnderecoServidor.
	 */
	private String avisoCont = "";
	private String habSat = "";
	private String endServ = "";
	/**
	 * Positioned at the TrocoUltimaNFCe tag; the field name keeps only the first part of it.
	 */
	private String troco = "";
	private String codImpressaoSEFAZ = "";
	private String arredondarTruncar = "";
	private String localArquivos = "";
	private String localLogo = "";
	private String versaoQRCode = "";
	/**
	 * Last field, matching SerieContingencia, the last value before the EMAIL subgroup.
	 */
	private String serieContingencia = "";

	public String getValidadeServ() {
		return validadeServ;
	}

	public void setValidadeServ(String validadeServ) {
		this.validadeServ = validadeServ;
	}

	public String getEmpPK() {
		return empPK;
	}

	public void setEmpPK(String empPK) {
		this.empPK = empPK;
	}

	public String getEmpCK() {
		return empCK;
	}

	public void setEmpCK(String empCK) {
		this.empCK = empCK;
	}

	public String getEmpCO() {
		return empCO;
	}

	public void setEmpCO(String empCO) {
		this.empCO = empCO;
	}

	public String getModelo() {
		return modelo;
	}

	/**
	 * Like every setter here, it stores the argument exactly as given, with no trimming and no
	 * check against allowed values; text with a trailing space keeps the space.
	 */
	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public String getTipoNF() {
		return tipoNF;
	}

	public void setTipoNF(String tipoNF) {
		this.tipoNF = tipoNF;
	}

	public String getTipoAmbiente() {
		return tipoAmbiente;
	}

	public void setTipoAmbiente(String tipoAmbiente) {
		this.tipoAmbiente = tipoAmbiente;
	}

	public String getEstadoCFe() {
		return estadoCFe;
	}

	public void setEstadoCFe(String estadoCFe) {
		this.estadoCFe = estadoCFe;
	}

	public String getImpressora() {
		return impressora;
	}

	public void setImpressora(String impressora) {
		this.impressora = impressora;
	}

	public String getIdToken() {
		return idToken;
	}

	public void setIdToken(String idToken) {
		this.idToken = idToken;
	}

	public String getEmissor() {
		return emissor;
	}

	public void setEmissor(String emissor) {
		this.emissor = emissor;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCancInutiliza() {
		return cancInutiliza;
	}

	public void setCancInutiliza(String cancInutiliza) {
		this.cancInutiliza = cancInutiliza;
	}

	public String getSalvarPDF() {
		return salvarPDF;
	}

	public void setSalvarPDF(String salvarPDF) {
		this.salvarPDF = salvarPDF;
	}

	public String getSalvarXML() {
		return salvarXML;
	}

	public void setSalvarXML(String salvarXML) {
		this.salvarXML = salvarXML;
	}

	public String getHistoricoXML() {
		return historicoXML;
	}

	public void setHistoricoXML(String historicoXML) {
		this.historicoXML = historicoXML;
	}

	public String getLayoutImpressao() {
		return layoutImpressao;
	}

	public void setLayoutImpressao(String layoutImpressao) {
		this.layoutImpressao = layoutImpressao;
	}

	public String getImpCompleta() {
		return impCompleta;
	}

	public void setImpCompleta(String impCompleta) {
		this.impCompleta = impCompleta;
	}

	public String getAjustarValor() {
		return ajustarValor;
	}

	public void setAjustarValor(String ajustarValor) {
		this.ajustarValor = ajustarValor;
	}

	public String getNumAuto() {
		return numAuto;
	}

	public void setNumAuto(String numAuto) {
		this.numAuto = numAuto;
	}

	public String getQrcodeBMP() {
		return qrcodeBMP;
	}

	public void setQrcodeBMP(String qrcodeBMP) {
		this.qrcodeBMP = qrcodeBMP;
	}

	public String getAvisoCont() {
		return avisoCont;
	}

	public void setAvisoCont(String avisoCont) {
		this.avisoCont = avisoCont;
	}

	public String getHabSat() {
		return habSat;
	}

	public void setHabSat(String habSat) {
		this.habSat = habSat;
	}

	public String getEndServ() {
		return endServ;
	}

	public void setEndServ(String endServ) {
		this.endServ = endServ;
	}

	public String getTroco() {
		return troco;
	}

	public void setTroco(String troco) {
		this.troco = troco;
	}

	public String getCodImpressaoSEFAZ() {
		return codImpressaoSEFAZ;
	}

	public void setCodImpressaoSEFAZ(String codImpressaoSEFAZ) {
		this.codImpressaoSEFAZ = codImpressaoSEFAZ;
	}

	public String getArredondarTruncar() {
		return arredondarTruncar;
	}

	public void setArredondarTruncar(String arredondarTruncar) {
		this.arredondarTruncar = arredondarTruncar;
	}

	public String getLocalArquivos() {
		return localArquivos;
	}

	public void setLocalArquivos(String localArquivos) {
		this.localArquivos = localArquivos;
	}

	public String getLocalLogo() {
		return localLogo;
	}

	public void setLocalLogo(String localLogo) {
		this.localLogo = localLogo;
	}

	public String getVersaoQRCode() {
		return versaoQRCode;
	}

	public void setVersaoQRCode(String versaoQRCode) {
		this.versaoQRCode = versaoQRCode;
	}

	public String getSerieContingencia() {
		return serieContingencia;
	}

	public void setSerieContingencia(String serieContingencia) {
		this.serieContingencia = serieContingencia;
	}
}
