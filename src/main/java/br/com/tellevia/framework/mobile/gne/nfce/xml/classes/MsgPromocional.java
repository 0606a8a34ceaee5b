/*
 * Holds three text settings of one MSGPROMOCIONAL group. Each starts as "" and changes only
 * through its setter.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the NFCE/MSGPROMOCIONAL group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class MsgPromocional extends Tags {

	private String imprimir = "";
	private String titulo = "";
	/**
	 * qtdLinhas is kept as text, so a non-numeric value is accepted here. Any reader must parse
	 * it.
	 */
	private String qtdLinhas = "";

	public String getImprimir() {
		return imprimir;
	}

	public void setImprimir(String imprimir) {
		this.imprimir = imprimir;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getQtdLinhas() {
		return qtdLinhas;
	}

	public void setQtdLinhas(String qtdLinhas) {
		this.qtdLinhas = qtdLinhas;
	}
}
