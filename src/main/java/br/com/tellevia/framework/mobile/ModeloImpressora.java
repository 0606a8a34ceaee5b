/*
 * Three printer models; a switch on this type needs one case for each.
 */
package br.com.tellevia.framework.mobile;

/**
 * Modelos de impressora aceitos por TelleviaMobile.imprimirImagem.
 */
public enum ModeloImpressora {
	DR800,
	MP4200,
	Q4
}
