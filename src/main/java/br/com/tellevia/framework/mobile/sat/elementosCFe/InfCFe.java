/*
 * Builds a CF-e sale in memory, call by call. The setters for ICMS, ISSQN, PIS and COFINS choose
 * the taxes stamped on each item that setDet sells. Item edits find an item by the number it was
 * sold with. setTotalizacao computes the subtotal, applies any adjustment and stores vCFe.
 * Payments are kept side by side in pagamentos and pgto. setEncerramento fills the header groups
 * and renumbers the items. Gson restores the unannotated working fields along with the rest when
 * PersistenciaJSON reloads the sale.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.sat.impostos.Cofins;
import br.com.tellevia.framework.mobile.sat.impostos.Icms;
import br.com.tellevia.framework.mobile.sat.impostos.Issqn;
import br.com.tellevia.framework.mobile.sat.impostos.Pis;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import xmlannotations.XmlAttribute;
import xmlannotations.XmlElement;
import xmlannotations.XmlElementList;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * The CF-e sale being built natively, written by the CF-e serializer as the infCFe element of the
 * sale data sent to the SAT.
 *
 * The sale moves through the states 0 (no sale), 1 (open), 2 (selling items), 3 (subtotal) and 4
 * (paying); SatNativo checks the state before each call. Items keep the number they were sold
 * with until the sale is closed, when they are numbered again from 1 so the numbering sent to the
 * SAT has no gaps left by cancelled items.
 */
@XmlRoot(name = "infCFe")
@XmlPropOrder(elements = { "ide", "emit", "dest", "entrega", "det", "total", "pgto", "infAdic" })
public class InfCFe {

	// Layout version of the sale data generated here.
	private static final String VERSAO_DADOS_ENT = "0.07";

	@XmlAttribute
	private String versaoDadosEnt;

	@XmlElement
	private Ide ide;

	@XmlElement
	private Emit emit;

	@XmlElement
	private Dest dest;

	@XmlElement
	private Entrega entrega;

	@XmlElementList
	private List<Det> det;

	@XmlElement
	private Total total;

	@XmlElement
	private Pgto pgto;

	@XmlElement
	private InfAdic infAdic;

	// Set by the constructor (0), setDest (1), setDet (2), setTotalizacao (3) and setPagamentoSat
	// (4). getTotal reads it to decide whether vCFe may be rebuilt.
	private int estadoVenda;

	// Number given to the last item sold; cancelled items keep their number used.
	private int contadorItens;

	// The payments in the order they were made; pgto is rebuilt from this list when one changes.
	private List<MeioDePagamento> pagamentos;

	// Tax settings in force for the next item sold.
	private Icms icms;
	private Issqn issqn;
	private Pis pis;
	private Cofins cofins;

	// Subtotal discount (negative) or increase (positive).
	private String ajusteSubtotal;

	// Starts with no sale, empty lists and a zero adjustment, so somaItens and getTotal work
	// before anything is sold. The tax settings start null.
	public InfCFe() {
		versaoDadosEnt = VERSAO_DADOS_ENT;
		det = new ArrayList<Det>();
		total = new Total();
		pgto = new Pgto();
		pagamentos = new ArrayList<MeioDePagamento>();
		estadoVenda = 0;
		contadorItens = 0;
		ajusteSubtotal = "0.00";
	}

	// "A" rounds (half even) and anything else truncates, as Prod does.
	private static BigDecimal arredondarTruncar(BigDecimal valor, String indRegra) {
		// Example: 3 × 0.333 = 0.999 gives 1.00 under "A" or "a", and 0.99 under "T" or a null
		// rule.
		return valor.setScale(2, "A".equalsIgnoreCase(indRegra) ? RoundingMode.HALF_EVEN : RoundingMode.DOWN);
	}

	// Matches the number an item was sold with, not its position. After items 1, 2 and 3 are sold
	// and 2 is cancelled, "3" still finds the last item.
	private Det buscaItem(String item) throws TelleviaCheckedException {
		int numero;

		try {
			// Spaces around the number are allowed: " 3 " finds item 3.
			numero = Integer.parseInt(item.trim());
		} catch (NumberFormatException e) {
			throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (Item).");
		}

		for (Det d : det) {
			if (Integer.parseInt(d.getnItem()) == numero)
				return d;
		}

		throw new TelleviaCheckedException(-99, "Erro encontrado: Item não encontrado no CFe.");
	}

	// Two-digit payment code: a number is padded ("1" gives "01"), a description is looked up in
	// the payment table.
	private static String codigoPagamento(String meioPagamento) throws TelleviaCheckedException {
		int codigo;

		// Only one or two digits count as a code; longer digit strings and any other text go to
		// the table lookup.
		if (meioPagamento.matches("\\d{1,2}"))
			codigo = Integer.parseInt(meioPagamento);
		else if (meioPagamento.isEmpty())
			codigo = -1;
		else
			codigo = Utils.indicesPagamento(meioPagamento);

		if (codigo < 0)
			throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (MeioPagamento).");

		// Code 3 becomes "03"; code 10 stays "10".
		return String.format("%02d", codigo);
	}

	private static String formata(BigDecimal valor) {
		// toPlainString keeps exponents out of the text. Half-even rounding turns 1.005 into
		// "1.00" and 1.015 into "1.02".
		return valor.setScale(2, RoundingMode.HALF_EVEN).toPlainString();
	}

	// Item value as the SAT computes it: quantity times unit price under the item's rule, then
	// minus its discount or plus its increase.
	private static BigDecimal valorItem(Prod prod) {
		// Example: qCom 3, vUnCom 0.333 and rule "T" give 0.99, and a vDesc of 0.10 then gives
		// 0.89. When vDesc and vOutro are both set, only vDesc counts.
		BigDecimal valor = arredondarTruncar(new BigDecimal(prod.getqCom()).multiply(new BigDecimal(prod.getvUnCom())), prod.getIndRegra());

		if (prod.getvDesc() != null)
			valor = valor.subtract(new BigDecimal(prod.getvDesc()));
		else if (prod.getvOutro() != null)
			valor = valor.add(new BigDecimal(prod.getvOutro()));

		return valor;
	}

	// Only items still in det are added, so cancelled items no longer count; with no items the sum
	// is zero.
	private BigDecimal somaItens() {
		BigDecimal soma = BigDecimal.ZERO;

		for (Det d : det)
			soma = soma.add(valorItem(d.getProd()));

		return soma;
	}

	// pgto is rebuilt rather than patched, so it always lists the payments of pagamentos in the
	// same order.
	private void refazPgto() {
		pgto = new Pgto();

		for (MeioDePagamento mp : pagamentos)
			pgto.add(mp);
	}

	// Shared by setDescontoItem ("D") and setAcrescimoItem ("A"). With "D" the pattern is D?[%$],
	// so "$", "%", "D$" and "D%" pass while "A$" fails.
	private void lancaDescAcresc(String item, String tipo, String valor, String indRegra, String operacao) throws TelleviaCheckedException {
		// tipo is "$" or "%", optionally after the operation letter ("D$", "A%"); the value has two
		// decimals.
		if (!tipo.matches(operacao + "?[%$]") || !valor.matches("\\d{1,13}\\.\\d{2}"))
			throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro.");

		Prod prod = buscaItem(item).getProd();
		// The stored type always carries the operation letter: "$" under "D" is stored as "D$".
		String tipoDescAcr = operacao + (tipo.contains("%") ? "%" : "$");

		// Same limits as when the item is sold: a fixed amount below the item value, a percentage
		// below 100.
		if (tipoDescAcr.endsWith("$")) {
			// Example: qCom 2 and vUnCom 1.50 give 3.0, so a fixed 3.00 fails with -35 while 2.99
			// passes. This check uses doubles and ignores the rounding rule.
			if (Double.parseDouble(valor) >= (Double.parseDouble(prod.getqCom()) * Double.parseDouble(prod.getvUnCom())))
				throw new TelleviaCheckedException(-35, "Erro encontrado: Desconto ou Acrescimo não pode ser maior ou igual ao valor do item.");
		} else if (!valor.matches("\\d{1,2}\\.\\d{2}")) {
			throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (DescAcresc).");
		}

		prod.setDescAcresc(tipoDescAcr, valor, indRegra);
	}

	public void cancelaItem(String item) throws TelleviaCheckedException {
		// The item's number is not reused, because contadorItens is left unchanged.
		det.remove(buscaItem(item));
	}

	/**
	 * Every payment with the current code gets the new code; the value must be a number, as for
	 * a payment. Fails when no payment has the current code.
	 */
	public void estornaPagamento(String meioPagamentoAtual, String meioPagamentoNovo, String valor) throws TelleviaCheckedException {
		String codigoAtual = codigoPagamento(meioPagamentoAtual);
		String codigoNovo = codigoPagamento(meioPagamentoNovo);
		boolean estornado = false;

		if (!valor.matches("\\d{1,13}\\.\\d{2}"))
			throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (ValorPagamento).");

		for (int i = 0; i < pagamentos.size(); i++) {
			if (pagamentos.get(i).getcMP().equals(codigoAtual)) {
				// Each matching payment is replaced in place and keeps its amount and position, so
				// every payment with the current code changes, not only the first.
				pagamentos.set(i, new MeioDePagamento(codigoNovo, pagamentos.get(i).getvMP()));
				estornado = true;
			}
		}

		if (!estornado)
			throw new TelleviaCheckedException(-99, "Erro encontrado: Meio de pagamento não encontrado no CFe.");

		// Both codes are checked before the loop, and pgto is rebuilt only after a match. A failed
		// call therefore leaves both lists as they were.
		refazPgto();
	}

	public Cofins getCOFINS() {
		return cofins;
	}

	public List<Det> getDet() {
		return det;
	}

	public int getEstadoVenda() {
		return estadoVenda;
	}

	public Icms getICMS() {
		return icms;
	}

	public Issqn getISSQN() {
		return issqn;
	}

	public Pgto getPgto() {
		return pgto;
	}

	public Pis getPIS() {
		return pis;
	}

	/**
	 * From the subtotal on, vCFe holds the amount due. SatNativo clears it just before the sale is
	 * written, so it is worked out again here the next time it is asked for.
	 */
	public Total getTotal() {
		if (estadoVenda >= 3 && total.getvCFe() == null)
			total.setvCFe(formata(somaItens().add(new BigDecimal(ajusteSubtotal))));

		return total;
	}

	public void limpaDescontoAcrescimo(String item) throws TelleviaCheckedException {
		buscaItem(item).getProd().setDescAcresc(null, null, null);
	}

	/**
	 * numero is the payment's position, from 1, as in Pgto.remove.
	 */
	public void removePagamentoSat(String numero) throws TelleviaCheckedException {
		int posicao;

		try {
			posicao = Integer.parseInt(numero.trim());
		} catch (NumberFormatException e) {
			throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro");
		}

		// Both lists drop the same position ("2" removes the second payment), so pagamentos stays
		// aligned with pgto for refazPgto.
		pgto.remove(posicao);
		pagamentos.remove(posicao - 1);
	}

	public void setAcrescimoItem(String item, String tipo, String valor, String indRegra) throws TelleviaCheckedException {
		lancaDescAcresc(item, tipo, valor, indRegra, "A");
	}

	public void setCOFINS(Cofins cofins) {
		this.cofins = cofins;
	}

	public void setDescontoItem(String item, String tipo, String valor, String indRegra) throws TelleviaCheckedException {
		lancaDescAcresc(item, tipo, valor, indRegra, "D");
	}

	/**
	 * Opens the sale. A consumer document must be a CPF (11 digits) or a CNPJ (14 digits); an
	 * empty one leaves the consumer unidentified.
	 */
	public void setDest(String documento, String nome) throws TelleviaCheckedException {
		// Only bare digits pass, so a document with dots or dashes fails. 11 digits end up as CPF
		// in Dest, and 14 digits as CNPJ.
		if (!documento.isEmpty() && !documento.matches("\\d{11}|\\d{14}"))
			throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (CPF/CNPJ).");

		dest = new Dest(documento, nome);
		// Calling setDest again replaces the consumer and sets the state back to 1, leaving items
		// and payments as they were.
		estadoVenda = 1;
	}

	/**
	 * Sells an item under the tax settings in force. tipoDescAcr ("D$", "D%", "A$" or "A%") and
	 * valorDescAcr give the item's discount or increase; either one blank, or a zero value, means
	 * none.
	 */
	public void setDet(String codProd, String produto, String quantidade, String unidade, String preco, String tipoDescAcr, String valorDescAcr,
			String NCM, String CFOP, String indRegra, String CEST) throws TelleviaCheckedException {
		// A blank type or a blank value means no adjustment, even when the other is filled: "D$"
		// with "" sells the item without one.
		boolean semDescAcr = tipoDescAcr.isEmpty() || valorDescAcr.isEmpty();

		// Without an adjustment Prod is validated with a zero percentage, which passes for any item
		// value, and the adjustment is then removed.
		Prod prod = new Prod(quantidade, preco, semDescAcr ? "D%" : tipoDescAcr, semDescAcr ? "0.00" : valorDescAcr, codProd, unidade, produto, NCM, CFOP,
				indRegra, CEST);

		// A filled zero value such as "0.00" still goes through Prod's checks and is then cleared
		// here.
		if (semDescAcr || Double.parseDouble(valorDescAcr) == 0)
			prod.setDescAcresc(null, null, indRegra);

		// The counter is raised before use, so the first item is 1, and it never drops on a
		// cancel: sell 1 and 2, cancel 2, and the next item is 3.
		contadorItens++;
		// Imposto keeps the settings in force now; later tax setter calls affect only the items
		// sold after them.
		det.add(new Det(String.valueOf(contadorItens), prod, new Imposto(icms, issqn, pis, cofins)));
		estadoVenda = 2;
	}

	/**
	 * Closes the sale data: identification, emitter and additional information from the
	 * settings, items numbered from 1, and each item's PIS and COFINS based on its own value and
	 * quantity. The apportioned subtotal shares are cleared, because the SAT computes them.
	 */
	public void setEncerramento(String CNPJ, String signAC, String numeroCaixa, String emitCNPJ, String emitIE, String emitIM, String emitCRegTribISSQN,
			String emitIndRatISSQN, String informacoesAdicionais) throws TelleviaCheckedException {
		ide = new Ide(CNPJ, signAC, numeroCaixa);
		emit = new Emit(emitCNPJ, emitIE, emitIM, emitCRegTribISSQN, emitIndRatISSQN);
		infAdic = (informacoesAdicionais == null || informacoesAdicionais.isEmpty()) ? null : new InfAdic(informacoesAdicionais);

		int numero = 0;

		for (Det d : det) {
			// Example: items sold as 1, 3 and 4, with 2 cancelled, become 1, 2 and 3.
			numero++;
			d.setnItem(String.valueOf(numero));

			Prod prod = d.getProd();
			prod.limpaAuxiliares();
			// The base is the item's value formatted to two places, together with its quantity
			// text. Example: 3 × 0.333 under "T" gives vBC "0.99".
			d.getImposto().setBase(formata(valorItem(prod)), prod.getqCom());
		}

		// Items sold later continue from the new count: after three renumbered items the next one
		// is 4, so numbers stay unique.
		contadorItens = numero;
	}

	public void setEntrega(String logradouro, String numero, String complemento, String bairro, String cidade, String estado) {
		entrega = new Entrega(logradouro, numero, complemento, bairro, cidade, estado);
	}

	// ICMS and ISSQN exclude each other: the one set last is used for the next items.
	public void setICMS(Icms icms) {
		this.icms = icms;
		this.issqn = null;
	}

	public void setISSQN(Issqn issqn) {
		this.issqn = issqn;
		this.icms = null;
	}

	public void setPagamentoSat(String meioPagamento, String valor, String descricao) throws TelleviaCheckedException {
		// The value is checked before the code, so a call with both wrong fails with the value
		// message.
		if (!valor.matches("\\d{1,13}\\.\\d{2}"))
			throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos (ValorPagamento).");

		MeioDePagamento mp = new MeioDePagamento(codigoPagamento(meioPagamento), valor);
		// The same object goes into both lists, keeping pagamentos and pgto aligned position by
		// position.
		pagamentos.add(mp);
		pgto.add(mp);
		estadoVenda = 4;
	}

	public void setPIS(Pis pis) {
		this.pis = pis;
	}

	/**
	 * Ends item selling. tipo ("D$", "D%", "A$" or "A%") and valor give a discount or increase on
	 * the subtotal, apportioned over the items by their value; either one blank, or a zero value,
	 * means none. vCFe then holds the amount due.
	 */
	public void setTotalizacao(String tipo, String valor, String indRegra) throws TelleviaCheckedException {
		// Fails with -100 before anything is reset, so a refused call leaves the previous
		// totalization intact.
		if (det.isEmpty())
			throw new TelleviaCheckedException(-100, "Erro encontrado: CFe sem itens vendidos.");

		// The earlier adjustment and item shares are reset first, so a second totalization
		// replaces the first instead of adding to it.
		ajusteSubtotal = "0.00";
		total.setDescAcrEntr(null);

		for (Det d : det)
			d.getProd().limpaAuxiliares();

		BigDecimal subtotal = somaItens();

		if (!tipo.isEmpty() && !valor.isEmpty()) {
			// Here the operation letter is required, unlike the item adjustments, so "$" alone
			// fails.
			if (!tipo.matches("[AD][%$]") || !valor.matches("\\d{1,13}\\.\\d{2}"))
				throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro.");

			BigDecimal ajuste = new BigDecimal(valor);

			if (tipo.endsWith("%"))
				ajuste = arredondarTruncar(subtotal.multiply(ajuste).divide(new BigDecimal(100)), indRegra);

			// A zero adjustment, given as zero or rounded down to zero, counts as none: no
			// DescAcrEntr is set and vCFe equals the subtotal.
			if (ajuste.signum() > 0) {
				boolean desconto = tipo.startsWith("D");

				// Only a discount has an upper limit; an increase of any size is accepted.
				if (desconto && ajuste.compareTo(subtotal) >= 0)
					throw new TelleviaCheckedException(-35, "Erro encontrado: Desconto não pode ser maior ou igual ao valor do CFe.");

				// Example: subtotal 50.00 with "D%" 10.00 gives 5.00. It is stored as "-5.00",
				// written as vDescSubtot "5.00", and vCFe becomes "45.00".
				ajusteSubtotal = formata(desconto ? ajuste.negate() : ajuste);
				total.setDescAcrEntr(desconto ? new DescAcrEntr(formata(ajuste), null) : new DescAcrEntr(null, formata(ajuste)));

				// Each item's share of the adjustment, in proportion to its value.
				if (subtotal.signum() > 0) {
					for (Det d : det) {
						Prod prod = d.getProd();
						// The share is the item's value over the subtotal as a double: an item of
						// 20.00 in a subtotal of 50.00 gets 0.4.
						prod.setRateio(prod.getValorTotalSemRateio() / subtotal.doubleValue(), desconto ? "D" : "A", indRegra);
					}
				}
			}
		}

		// vCFe is set even without an adjustment. State 3 then lets getTotal rebuild it after it
		// is cleared.
		total.setvCFe(formata(subtotal.add(new BigDecimal(ajusteSubtotal))));
		estadoVenda = 3;
	}
}
