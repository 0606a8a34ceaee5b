/*
 * Holds the payment methods of a sale and a running total of their vMP amounts, updated on every
 * add and remove. The total is a string with two decimals and a dot separator. It is reparsed with
 * Double.parseDouble each time it changes.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import xmlannotations.XmlElementList;

public class Pgto {

	@XmlElementList
	private List<MeioDePagamento> MP;
	private String totalPago;

	public Pgto() {
		MP = new ArrayList<MeioDePagamento>();
		totalPago = "0";
	}

	public void add(MeioDePagamento elemento) {
		MP.add(elemento);
		totalPago = String.format(Locale.US, "%.2f", Double.parseDouble(totalPago) + Double.parseDouble(elemento.getvMP()));
	}

	public int getPagamentosEfetuados() {
		return MP.size();
	}

	public String getTotalPago() {
		return totalPago;
	}

	/**
	 * numero_file is 1-based, so 1 removes the first entry. A value of 0 or one past the size
	 * raises -99 and leaves the total unchanged.
	 */
	public void remove(int numero_file) throws TelleviaCheckedException {
		String valorMeioPagamento;

		try {
			valorMeioPagamento = MP.get(numero_file - 1).getvMP();
			MP.remove(numero_file - 1);
		} catch (NullPointerException | IndexOutOfBoundsException | IllegalArgumentException e) {
			throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro");
		}

		totalPago = String.format(Locale.US, "%.2f", Double.parseDouble(totalPago) - Double.parseDouble(valorMeioPagamento));
	}

	/**
	 * On an empty list this calls remove(0), which reports -99.
	 */
	public void removeUltimo() throws TelleviaCheckedException {
		remove(MP.size());
	}

	public void setTotalPago(String totalPago) {
		this.totalPago = totalPago;
	}
}
