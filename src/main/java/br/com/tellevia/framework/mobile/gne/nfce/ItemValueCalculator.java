package br.com.tellevia.framework.mobile.gne.nfce;

/**
 * Mesmo trabalho de ItemTotalCalculator.calcular: preco x quantidade + outras - desconto.
 */
public class ItemValueCalculator {

	public static double calculate(double preco, double quantidade, double outros, double desconto) {
		return ItemTotalCalculator.calcular(preco, quantidade, outros, desconto);
	}
}
