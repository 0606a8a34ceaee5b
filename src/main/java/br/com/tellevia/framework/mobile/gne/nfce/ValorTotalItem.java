/*
 * Computes the item total in double arithmetic with no rounding; for example 2.50 x 3 + 1.00 -
 * 0.50 = 8.00.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

/**
 * Valor total do item: preco x quantidade + outras despesas - desconto.
 */
public class ValorTotalItem {

	public static double calcular(double preco, double quantidade, double outros, double desconto) {
		return preco * quantidade + outros - desconto;
	}
}
