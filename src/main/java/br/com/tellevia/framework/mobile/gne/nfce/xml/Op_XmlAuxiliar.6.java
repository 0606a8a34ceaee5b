package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlIde;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsAliqAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsNtAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsOutrAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsQtdeAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsSnAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsStAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ConfiguracaoAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.EmitAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms00Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms10Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms20Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms30Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms40Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms51Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms60Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms70Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms90Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsPartAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn101Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn102Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn201Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn202Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn500Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn900Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsStAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisAliqAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisNtAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisOutrAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisQtdeAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisSnAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisStAuxiliar;
import java.text.SimpleDateFormat;
import java.util.Date;

// Handles the auxiliary XML data for NFC-e: the shared auxiliary objects, the GNE refresh
// routine, the access key generation and the CF-e status check.
public class Op_XmlAuxiliar {
	public static ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar) Objetos.getInstance(1);

	public static Aux_XmlIde o_i = (Aux_XmlIde) Objetos.getInstance(4);
	public static EmitAuxiliar o_em = (EmitAuxiliar) Objetos.getInstance(5);

	public static Icms00Auxiliar ICMS_00_aux = new Icms00Auxiliar();
	public static Icms10Auxiliar ICMS_10_aux = new Icms10Auxiliar();
	public static Icms20Auxiliar ICMS_20_aux = new Icms20Auxiliar();
	public static Icms30Auxiliar ICMS_30_aux = new Icms30Auxiliar();
	public static Icms40Auxiliar ICMS_40_aux = new Icms40Auxiliar();
	public static Icms51Auxiliar ICMS_51_aux = new Icms51Auxiliar();
	public static Icms60Auxiliar ICMS_60_aux = new Icms60Auxiliar();
	public static Icms70Auxiliar ICMS_70_aux = new Icms70Auxiliar();
	public static Icms90Auxiliar ICMS_90_aux = new Icms90Auxiliar();
	public static IcmsStAuxiliar ICMS_sst_aux = new IcmsStAuxiliar();
	public static IcmsSn101Auxiliar ICMS_101_aux = new IcmsSn101Auxiliar();
	public static IcmsSn102Auxiliar ICMS_102_aux = new IcmsSn102Auxiliar();
	public static IcmsSn201Auxiliar ICMS_201_aux = new IcmsSn201Auxiliar();
	public static IcmsSn202Auxiliar ICMS_202_aux = new IcmsSn202Auxiliar();
	public static IcmsSn500Auxiliar ICMS_500_aux = new IcmsSn500Auxiliar();
	public static IcmsSn900Auxiliar ICMS_900_aux = new IcmsSn900Auxiliar();
	public static IcmsPartAuxiliar ICMS_part_aux = new IcmsPartAuxiliar();

	public static PisNtAuxiliar PIS_nt_aux = new PisNtAuxiliar();
	public static PisStAuxiliar PIS_st_aux = new PisStAuxiliar();
	public static PisSnAuxiliar PIS_sn_aux = new PisSnAuxiliar();
	public static PisAliqAuxiliar PIS_aliq_aux = new PisAliqAuxiliar();
	public static PisQtdeAuxiliar PIS_qtde_aux = new PisQtdeAuxiliar();
	public static PisOutrAuxiliar PIS_outr_aux = new PisOutrAuxiliar();

	public static CofinsNtAuxiliar COFINS_nt_aux = new CofinsNtAuxiliar();
	public static CofinsStAuxiliar COFINS_st_aux = new CofinsStAuxiliar();
	public static CofinsSnAuxiliar COFINS_sn_aux = new CofinsSnAuxiliar();
	public static CofinsAliqAuxiliar COFINS_aliq_aux = new CofinsAliqAuxiliar();
	public static CofinsQtdeAuxiliar COFINS_qtde_aux = new CofinsQtdeAuxiliar();
	public static CofinsOutrAuxiliar COFINS_outr_aux = new CofinsOutrAuxiliar();

	private Context ctx;

	/**
	 * Re-registers and re-reads the auxiliary XML; any failure is replaced by a single
	 * TelleviaException, dropping the original cause.
	 */
	public void fnAtualizaGNE() {
		try {
			// The flag stays true if registration or reading throws, because it is reset only on
			// the success path.
			Utils.bLerGNE = true;
			registrarInfoXmlAuxiliar(true, ctx);
			lerXmlAuxiliar(ctx);
			Utils.bLerGNE = false;
		} catch (Exception e) {
			throw new TelleviaException("Nao foi possivel atualizar a GNE_Framework.xml");
		}
	}

	/**
	 * Replaces every tax auxiliary object with a fresh instance so no values from a previous item
	 * carry over.
	 */
	public void fnLimparEstruturaAuxiliar() {
		ICMS_00_aux = new Icms00Auxiliar();
		ICMS_10_aux = new Icms10Auxiliar();
		ICMS_20_aux = new Icms20Auxiliar();
		ICMS_30_aux = new Icms30Auxiliar();
		ICMS_40_aux = new Icms40Auxiliar();
		ICMS_51_aux = new Icms51Auxiliar();
		ICMS_60_aux = new Icms60Auxiliar();
		ICMS_70_aux = new Icms70Auxiliar();
		ICMS_90_aux = new Icms90Auxiliar();
		ICMS_sst_aux = new IcmsStAuxiliar();
		ICMS_101_aux = new IcmsSn101Auxiliar();
		ICMS_102_aux = new IcmsSn102Auxiliar();
		ICMS_201_aux = new IcmsSn201Auxiliar();
		ICMS_202_aux = new IcmsSn202Auxiliar();
		ICMS_500_aux = new IcmsSn500Auxiliar();
		ICMS_900_aux = new IcmsSn900Auxiliar();
		ICMS_part_aux = new IcmsPartAuxiliar();
		PIS_nt_aux = new PisNtAuxiliar();
		PIS_sn_aux = new PisSnAuxiliar();
		PIS_st_aux = new PisStAuxiliar();
		PIS_aliq_aux = new PisAliqAuxiliar();
		PIS_qtde_aux = new PisQtdeAuxiliar();
		PIS_outr_aux = new PisOutrAuxiliar();
		COFINS_nt_aux = new CofinsNtAuxiliar();
		COFINS_sn_aux = new CofinsSnAuxiliar();
		COFINS_st_aux = new CofinsStAuxiliar();
		COFINS_aliq_aux = new CofinsAliqAuxiliar();
		COFINS_qtde_aux = new CofinsQtdeAuxiliar();
		COFINS_outr_aux = new CofinsOutrAuxiliar();

	}

	/**
	 * Builds the access key from the IDE and emitter data and appends its check digit. Reads the
	 * auxiliary XML through the instance context, not the parameter, while the cNF is stored
	 * through the parameter.
	 */
	public String gerarChaveAcesso(Context context) {
		lerXmlAuxiliar(ctx);
		String chave = "", cNF = "";
		int nnf = 0, serie = 0;
		double mes;

		// Two-digit year and month from the device clock, e.g. "24-03" becomes "2403" for the key
		// and 3.0 for the cNF formula.
		String nAnoMes = new SimpleDateFormat("yy-MM").format(new Date(System.currentTimeMillis()));
		mes = Double.valueOf(nAnoMes.split("\\-")[1]);
		nAnoMes = nAnoMes.replace("-", "");

		// Contingency numbering is used only when emission type is "9" and the contingency series
		// flag is "S"; otherwise the regular number and series apply.
		if (o_i.getTpEmis().equals("9") && o_c.getSerieContingencia().equals("S")) {
			nnf = Integer.valueOf(o_i.getCtgNNF());
			serie = Integer.valueOf(o_i.getCtgSerie());
		} else {
			nnf = Integer.valueOf(o_i.getnNF());
			serie = Integer.valueOf(o_i.getSerie());
		}

		// cNF is (month + nNF) * nNF rendered as a zero-padded integer and cut to its first 8
		// characters; for month 3 and nNF 12 the product is 180, giving "00000180". Products past
		// 8 digits keep only their leading digits.
		cNF = String.format("%08.0f", (mes + nnf) * nnf).substring(0, 8);
		// The key is built by plain concatenation, so each field must already hold its fixed
		// width; only the series (3 digits) and number (9 digits) are padded here.
		chave = o_i.getcUF() + nAnoMes + o_em.getCNPJ() + o_i.getMod() + String.format("%03d", serie) + String.format("%09d", nnf) + o_i.getTpEmis() + cNF;
		// The generated cNF is persisted so later XML generation uses the same value embedded in
		// the key.
		Utils.RegAlterarValor("IDE\\cNF", cNF, 1, context);

		String strSoma1 = chave;
		char[] arrayC = strSoma1.toCharArray();
		// Fixed at 100 entries, so a key longer than 100 characters would overflow this array.
		int[] arraySoma = new int[100];

		int cont = 0;
		int soma = 0, dig_verificador = 0;
		int multiplica = 2;

		// pesos de 2 a 9, da direita para a esquerda
		for (int i = arrayC.length - 1; i >= 0; i--) {
			// Each character must be a decimal digit; any other character in the key makes
			// Integer.valueOf throw NumberFormatException.
			arraySoma[cont] = Integer.valueOf("" + arrayC[i]) * multiplica;
			if (multiplica == 9) {
				multiplica = 2;
			} else {
				multiplica++;
			}

			cont++;
		}

		for (int i = 0; i < arrayC.length; i++) {
			soma = soma + arraySoma[i];
		}

		// Modulus 11 check digit: remainders 0 and 1 both yield digit 0, otherwise 11 minus the
		// remainder, e.g. sum 100 gives remainder 1 and digit 0, sum 105 gives 5 and digit 6.
		if (soma % 11 == 0 || soma % 11 == 1) {
			dig_verificador = 0;
		} else {
			dig_verificador = 11 - (soma % 11);
		}
		chave += dig_verificador;

		return chave;
	}

	/**
	 * Throws unless the current CF-e state is in the comma separated list of allowed states, e.g.
	 * "1,2". Matching compares strings exactly, so " 2" or "02" never match.
	 */
	public void maquinaStatus(String statusPermitido) {
		String status = null;

		String estado = o_c.getEstadoCFe();
		// A non-numeric stored state makes Integer.valueOf throw before any check; unknown numeric
		// states give an empty status text.
		switch (Integer.valueOf(estado)) {
		case 0:
			status = "CF-e em estado inativo";
			break;
		case 1:
			status = "CF-e aberto";
			break;
		case 2:
			status = "CF-e em estado de venda";
			break;
		case 3:
			status = "CF-e em estado de totalizacao";
			break;
		case 4:
			status = "CF-e em estado de pagamento";
			break;
		case 5:
			status = "CF-e encerrado";
			break;
		case 6:
			status = "CF-e em estado de cancelamento";
			break;
		default:
			status = "";
			break;
		}
		String[] estadoPermitido = statusPermitido.split(",");
		boolean cond = false;
		
		// A single allowed value takes the direct comparison branch; the loop handles two or more.
		if(estadoPermitido.length > 1){
			for (int i = 0; i < estadoPermitido.length; i++) {			
				if (estadoPermitido[i].equals(estado)) {
					cond = true;
				}
			}
			if (!cond) {
				throw new TelleviaException("Status atual - " + status);
			}
		}else if(!estadoPermitido[0].equals(estado)){
			throw new TelleviaException("Status atual - " + status);	
		}
	}

}
