/*
 * Holds the mail server settings read from configuration as plain strings, with no format check;
 * the port, for example, is text and is never parsed here.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the CONFIGURACAO/EMAIL group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class Email extends Tags {

	private String servidor = "";
	private String conta = "";
	private String senha = "";
	private String porta = "";

	public String getServidor() {
		return servidor;
	}

	public void setServidor(String servidor) {
		this.servidor = servidor;
	}

	public String getConta() {
		return conta;
	}

	public void setConta(String conta) {
		this.conta = conta;
	}

	public String getSenha() {
		return senha;
	}

	/**
	 * The password is stored and returned exactly as given; a null argument is stored too and
	 * replaces the empty default.
	 */
	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getPorta() {
		return porta;
	}

	public void setPorta(String porta) {
		this.porta = porta;
	}
}
