/*
 * Builds one product line of a CFe from caller strings and keeps the values that become its XML
 * elements. The constructor validates and stores the inputs, then derives a discount (vDesc) or a
 * surcharge (vOutro) from an absolute or a percentage amount. setRateio later adds an apportioned
 * discount or surcharge and fixes the final vItem. limpaAuxiliares resets those three values so
 * apportionment can be redone. Money is kept as strings with two decimals and a dot, and computed
 * amounts are rounded or truncated to cents according to indRegra.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import br.com.tellevia.framework.mobile.AberturaTexto;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import java.text.NumberFormat;
import java.util.Locale;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

@XmlRoot
@XmlPropOrder(elements = { "cProd", "cEAN", "xProd", "NCM", "CEST", "CFOP", "uCom", "qCom", "vUnCom", "indRegra", "vDesc", "vOutro", "vItem", "vRatDesc", "vRatAcr" })
public class Prod {

	@XmlElement
	private String cProd;

	@XmlElement
	private String cEAN;

	@XmlElement
	private String xProd;

	@XmlElement
	private String NCM;

	@XmlElement
	private String CEST;

	@XmlElement
	private String CFOP;

	@XmlElement
	private String uCom;

	@XmlElement
	private String qCom;

	@XmlElement
	private String vUnCom;

	@XmlElement
	private String vDesc;

	@XmlElement
	private String vOutro;

	@XmlElement
	private String vItem;

	@XmlElement
	private String vRatDesc;

	@XmlElement
	private String vRatAcr;

	@XmlElement
	private String indRegra;

	// Every field is validated and set before the adjustment is computed, because setDescAcresc
	// reads qCom and vUnCom.
	public Prod(String qCom, String vUnCom, String TipoDescAcr, String DescAcr, String cod_item, String unMedida, String descricao_item, String ncm, String cfop, String indRegra,
			String cest) throws TelleviaCheckedException {
		validaParametros(qCom, vUnCom, TipoDescAcr, DescAcr, cod_item, unMedida, descricao_item, ncm, cfop, indRegra, cest);
		setDescAcresc(TipoDescAcr, DescAcr, indRegra);
	}

	private double arredondarTruncar(double valor, int precisao, String indRegra) {
		// Only "a", in any case, rounds; every other rule truncates. NumberFormat rounds
		// half-even, and Locale.ROOT groups thousands with commas. So 1234.5 gives "1,234.50",
		// which becomes "1.234.50" once commas are replaced.
		if (indRegra.equalsIgnoreCase("a")) {

			NumberFormat formato = NumberFormat.getNumberInstance(Locale.ROOT);
			formato.setMinimumFractionDigits(precisao);
			formato.setMaximumFractionDigits(precisao);
			String sArredondado = formato.format(valor);
			sArredondado = sArredondado.contains(",") ? sArredondado.replace(",", ".") : sArredondado;
			int pontos = 0;

			for (int i = 0; i < sArredondado.length() - 1; i++) {
				if (sArredondado.charAt(i) == '.')
					pontos++;
			}

			// grouping separators turned into dots: keep only the last dot (decimal separator)
			if (pontos > 1) {
				String inverso = "";
				int contador = 1;

				// Walking from the end, only the first dot met is kept, which is the decimal one,
				// and the digits are built in reverse. So "1.234.50" gives "05.4321", which the
				// next loop reverses to "1234.50".
				for (int i = sArredondado.length() - 1; i >= 0; i--) {
					if (sArredondado.charAt(i) == '.') {
						if (contador == 1) {
							inverso = AberturaTexto.abrir(inverso).append(sArredondado.charAt(i)).toString();
							contador = 0;
						}
					} else {
						inverso = AberturaTexto.abrir(inverso).append(sArredondado.charAt(i)).toString();
					}
				}

				sArredondado = "";

				for (int i = inverso.length() - 1; i >= 0; i--) {
					sArredondado = AberturaTexto.abrir(sArredondado).append(inverso.charAt(i)).toString();
				}
			}

			return Double.valueOf(sArredondado.trim());

		} else {

			// potencia becomes 10 raised to precisao, which is 100 for the precision of 2 used by
			// every caller here.
			int potencia = 10;
			for (int i = 1; i < precisao; i++) {
				potencia *= 10;
			}

			valor *= potencia;
			// Formatting to two places first absorbs binary error, so 1234.9999999 becomes
			// "1235.00" before the int cast drops the fraction. The comma replace covers locales
			// that print a decimal comma. For example, 12.3456 becomes 1234.56, then 1234, then
			// 12.34.
			valor = (int) (Double.parseDouble(String.format("%.2f", valor).replace(",", ".")));
			valor /= potencia;

			return valor;

		}
	}

	private double getValorTotalComRateio() {
		double valorTotal = getValorTotalSemRateio();

		// Only one apportioned value applies: when both are set, vRatAcr is added and vRatDesc is
		// ignored.
		if (vRatAcr != null)
			valorTotal += Double.parseDouble(vRatAcr);
		else if (vRatDesc != null)
			valorTotal -= Double.parseDouble(vRatDesc);

		return valorTotal;
	}

	private void setvItem() {
		vItem = String.format(Locale.US, "%.2f", getValorTotalComRateio());
	}

	private void validaParametros(String qCom, String vUnCom, String TipoDescAcr, String DescAcr, String cod_item, String unMedida, String descricao_item, String ncm, String cfop,
			String indRegra, String cest) throws TelleviaCheckedException {
		// Quantity needs exactly four decimals, such as "2.0000". Unit price needs two or three.
		if (qCom.matches("\\d{1,11}\\.\\d{4}"))
			this.qCom = qCom;
		else
			throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (Qtd).");

		if (vUnCom.matches("\\d{1,13}\\.\\d{2,3}"))
			this.vUnCom = vUnCom;
		else
			throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (PrecoUnit).");

		if (!TipoDescAcr.matches("[AD][%$]"))
			throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (TipoDescAcresc).");

		if (!DescAcr.matches("\\d{1,13}\\.\\d{2}"))
			throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (ValorDescAcresc).");

		// An absolute amount must stay below qCom × vUnCom. With 2.0000 × 5.00 = 10.00, "9.99"
		// passes and "10.00" fails with -35. A percentage may have at most two integer digits, so
		// its maximum is 99.99.
		if (TipoDescAcr.matches("[AD]\\$")) {
			if (Double.parseDouble(DescAcr) >= (Double.parseDouble(qCom) * Double.parseDouble(vUnCom))) {
				throw new TelleviaCheckedException(-35, "Erro encontrado: Desconto ou Acrescimo não pode ser maior ou igual ao valor do item.");
			}
		} else if (!DescAcr.matches("\\d{1,2}\\.\\d{2}")) {
			throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (DescAcresc).");
		}

		if (cod_item.length() < 1 || cod_item.length() > 60)
			throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (CodItem).");

		this.cProd = cod_item;

		if (unMedida.length() < 1 || unMedida.length() > 6)
			throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (UnMedida).");

		this.uCom = unMedida;

		if (descricao_item.length() < 1 || descricao_item.length() > 120)
			throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (DescricaoItem).");

		this.xProd = descricao_item;

		// An empty NCM is allowed and leaves the field null; otherwise it must have exactly 2 or 8
		// characters.
		if (!ncm.isEmpty()) {
			if ((ncm.length() == 2 || ncm.length() == 8))
				this.NCM = ncm;
			else
				throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (NCM).");
		}

		if (cest != null && !cest.isEmpty())
			this.CEST = cest;

		if (cfop.length() == 4)
			this.CFOP = cfop;
		else
			throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (CFOP).");

		// Only an uppercase A or T is accepted here, while arredondarTruncar also treats a
		// lowercase a as rounding.
		if (indRegra.matches("[AT]"))
			this.indRegra = indRegra;
		else
			throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (indRegra).");
	}

	public String getTipoDescAcr() {
		// When neither vDesc nor vOutro is set, this still returns "Acréscimo".
		return vDesc != null ? "Desconto" : "Acréscimo";
	}

	public double getValorTotalSemRateio() {
		double qtd = Double.parseDouble(this.qCom);
		double valorTotal = Double.parseDouble(this.vUnCom) * qtd;

		// vDesc takes precedence, and setDescAcresc keeps at most one of the two non-null. For
		// example, 3.0000 × 2.50 = 7.50, less a vDesc of 0.75, gives 6.75.
		if (vDesc == null && vOutro == null) {
			return valorTotal;
		}

		if (vDesc != null) {
			double desconto = Double.parseDouble(vDesc);

			return valorTotal - desconto;
		} else {
			double acrescimo = Double.parseDouble(vOutro);

			return valorTotal + acrescimo;
		}
	}

	public String getIndRegra() {
		return indRegra;
	}

	public String getqCom() {
		return qCom;
	}

	public String getvDesc() {
		return vDesc;
	}

	public String getvItem() {
		return vItem;
	}

	public String getvOutro() {
		return vOutro;
	}

	public String getvUnCom() {
		return vUnCom;
	}

	// Clears only the apportioned values and vItem. vDesc and vOutro remain, so a new setRateio
	// starts from the same base.
	public void limpaAuxiliares() {
		vItem = null;
		vRatAcr = null;
		vRatDesc = null;
	}

	public void setDescAcresc(String TipoDescAcr, String DescAcr, String indRegra) {
		// A null type or value clears both adjustments. Percentages apply to qCom × vUnCom and are
		// then rounded or truncated. For example, 3.0000 × 3.33 = 9.99 at D% 10.00 gives 0.999,
		// stored as "1.00" under A and "0.99" under T.
		if (TipoDescAcr != null && DescAcr != null) {
			double qtd = Double.parseDouble(this.qCom);
			double valorTotal = Double.parseDouble(this.vUnCom) * qtd;
			double descontoOuAcrescimo;

			if (TipoDescAcr.equals("D$")) {
				vDesc = DescAcr;
				vOutro = null;
			} else if (TipoDescAcr.equals("D%")) {
				descontoOuAcrescimo = Double.parseDouble(DescAcr) / 100;
				descontoOuAcrescimo *= valorTotal;
				vDesc = String.format(Locale.US, "%.2f", arredondarTruncar(descontoOuAcrescimo, 2, indRegra));
				vOutro = null;
			} else if (TipoDescAcr.equals("A$")) {
				vOutro = DescAcr;
				vDesc = null;
			} else {
				descontoOuAcrescimo = Double.parseDouble(DescAcr) / 100;
				descontoOuAcrescimo *= valorTotal;
				vOutro = String.format(Locale.US, "%.2f", arredondarTruncar(descontoOuAcrescimo, 2, indRegra));
				vDesc = null;
			}
		} else {
			vDesc = null;
			vOutro = null;
		}
	}

	// rateio is a fraction of the item total without apportionment. tipo "D" sets vRatDesc, any
	// other value sets vRatAcr, and then vItem is recomputed. For example, 6.75 × 0.2 = 1.35 as a
	// discount gives a vItem of "5.40". The opposite field is not cleared here; limpaAuxiliares
	// clears both.
	public void setRateio(double rateio, String tipo, String indRegra) {
		if (tipo.equals("D"))
			vRatDesc = String.format(Locale.US, "%.2f", arredondarTruncar(getValorTotalSemRateio() * rateio, 2, indRegra));
		else
			vRatAcr = String.format(Locale.US, "%.2f", arredondarTruncar(getValorTotalSemRateio() * rateio, 2, indRegra));

		setvItem();
	}
}
