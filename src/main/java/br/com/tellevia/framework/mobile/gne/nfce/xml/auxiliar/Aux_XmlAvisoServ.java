/*
 * Mutable holder for two text settings, email and dias, with plain getters and setters. Fields
 * start empty, and the setters store whatever they are given, null included.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the AVISOSERV group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class Aux_XmlAvisoServ extends Tags {

	private String email = "";
	private String dias = "";

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDias() {
		return dias;
	}

	public void setDias(String dias) {
		this.dias = dias;
	}
}
