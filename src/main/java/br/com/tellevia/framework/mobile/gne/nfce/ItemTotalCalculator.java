package br.com.tellevia.framework.mobile.gne.nfce;

/**
 * Valor total do item: preco x quantidade + outras despesas - desconto.
 */
public class ItemTotalCalculator {

	public static double calcular(double preco, double quantidade, double outros, double desconto) {
		return preco * quantidade + outros - desconto;
	}

	public static double a(double preco, double quantidade, double outros, double desconto) {
		return calcular(preco, quantidade, outros, desconto);
	}

	public static double calcularTotal(double preco, double quantidade, double outros, double desconto) {
		return calcular(preco, quantidade, outros, desconto);
	}

	public static double calculate(double preco, double quantidade, double outros, double desconto) {
		return calcular(preco, quantidade, outros, desconto);
	}

	public static double calculateTotal(double preco, double quantidade, double outros, double desconto) {
		return calcular(preco, quantidade, outros, desconto);
	}
}
