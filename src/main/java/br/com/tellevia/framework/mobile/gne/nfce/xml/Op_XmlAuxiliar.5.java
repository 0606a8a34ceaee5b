package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsAliqAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsNtAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsOutrAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsQtdeAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsSnAuxiliar;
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
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IssQnAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisAliqAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisNtAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisOutrAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisQtdeAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisSnAuxiliar;

public class Op_XmlAuxiliar {

	// Objetos
	public static PisSnAuxiliar  o_sn  = (PisSnAuxiliar) Objetos.getInstance(76);
	public static CofinsSnAuxiliar  o_csn  = (CofinsSnAuxiliar) Objetos.getInstance(77);
	public static IssQnAuxiliar o_qn = (IssQnAuxiliar) Objetos.getInstance(11);
	
	
	// ICMS
	public static Icms00Auxiliar ICMS_00_aux = new Icms00Auxiliar();
	public static Icms10Auxiliar ICMS_10_aux = new Icms10Auxiliar();
	public static Icms20Auxiliar ICMS_20_aux = new Icms20Auxiliar();
	public static Icms30Auxiliar ICMS_30_aux = new Icms30Auxiliar();
	public static Icms40Auxiliar ICMS_40_aux = new Icms40Auxiliar();
	public static Icms51Auxiliar ICMS_51_aux = new Icms51Auxiliar();
	public static Icms60Auxiliar ICMS_60_aux = new Icms60Auxiliar();
	public static Icms70Auxiliar ICMS_70_aux = new Icms70Auxiliar();
	public static Icms90Auxiliar ICMS_90_aux = new Icms90Auxiliar();
	public static IcmsStAuxiliar ICMS_sst_aux  = new IcmsStAuxiliar();
	public static IcmsSn101Auxiliar ICMS_101_aux = new IcmsSn101Auxiliar();
	public static IcmsSn102Auxiliar ICMS_102_aux = new IcmsSn102Auxiliar();
	public static IcmsSn201Auxiliar ICMS_201_aux = new IcmsSn201Auxiliar();
	public static IcmsSn202Auxiliar ICMS_202_aux = new IcmsSn202Auxiliar();
	public static IcmsSn500Auxiliar ICMS_500_aux = new IcmsSn500Auxiliar();
	public static IcmsSn900Auxiliar ICMS_900_aux = new IcmsSn900Auxiliar();
	public static IcmsPartAuxiliar ICMS_part_aux = new IcmsPartAuxiliar();
			

	// PIS
	public static PisNtAuxiliar PIS_nt_aux = new PisNtAuxiliar();
	public static PisAliqAuxiliar PIS_aliq_aux = new PisAliqAuxiliar();
	public static PisQtdeAuxiliar PIS_qtde_aux = new PisQtdeAuxiliar();
	public static PisOutrAuxiliar PIS_outr_aux = new PisOutrAuxiliar();
	
	// COFINS
	public static CofinsNtAuxiliar COFINS_nt_aux = new CofinsNtAuxiliar();
	public static CofinsAliqAuxiliar COFINS_aliq_aux = new CofinsAliqAuxiliar();
	public static CofinsQtdeAuxiliar COFINS_qtde_aux = new CofinsQtdeAuxiliar();
	public static CofinsOutrAuxiliar COFINS_outr_aux = new CofinsOutrAuxiliar();
	
	private Context ctx;
	
	/**
	 * Applies the tax groups in pszImpostos to the auxiliary XML structures. Any exception is
	 * rethrown as a TelleviaException that carries only the original message.
	 */
	public void alteraImpVenda(String[] pszNomeParam,String[] pszValorParam, String pszImpostos, int iQtd,Xml_ElementosEnvioNFCe xml_elementos, String pszCaminho,Context ctx){
		
		
		String[] impostos;
		String[] campos;
		
		
		// Every step sits inside one try block, so a failure part-way through leaves the holders
		// already filled and the Utils.escolha_* values already changed.
		try{
			
			//ler o xml auxiliar
			Op_XmlAuxiliar.lerXmlAuxiliar(ctx);
			
			// A blank tax string goes to fnAtualizaGNE. The split loop below still runs, but it
			// only sees empty entries.
			if(pszImpostos.trim().isEmpty())
			  fnAtualizaGNE();
			
			//Seleciona o grupo do XML auxiliar para o produto
			
			if(!Utils.escolha_icms.equals(""))
				Op_XmlAuxiliar.escolherObj(Utils.escolha_icms);
			if(!Utils.escolha_pis.equals(""))
				Op_XmlAuxiliar.escolherObj(Utils.escolha_pis);
			if(!Utils.escolha_cofins.equals(""))
				Op_XmlAuxiliar.escolherObj(Utils.escolha_cofins);
			if(!Utils.escolha_iss.equals(""))
				Op_XmlAuxiliar.escolherObj(Utils.escolha_iss);
			
			
			// Each group is separated by the literal "I@M@P". A leading or doubled separator
			// produces empty entries, which the loop skips.
			impostos = pszImpostos.split("I@M@P");
			// The type checks run in a fixed order: ICMS, then PIS, then COFINS, then ISS. An
			// entry is handled by the first check it matches. The COFINS check alone requires the
			// D_CERQUILHA prefix.
			for (  int i = 0; i < impostos.length; i++){
				if (impostos[i].equals("")) {
					continue;	
				}
				else {
					//faz o tratamento para o ICMS
					if(impostos[i].contains("ICMS")){
					
						// The D_PIPE character is escaped with a backslash because String.split
						// takes a regex, and a pipe on its own would match an empty pattern.
						campos = impostos[i].split("\\"+Utils.D_PIPE);
						// campos[0] is the group tag. Stripping D_CERQUILHA + "ICMS" leaves the
						// suffix, so a tag of D_CERQUILHA + "ICMS00" gives "00". A suffix that
						// matches no branch changes nothing.
						String imposto = campos[0].replace(Utils.D_CERQUILHA + "ICMS", "");
					
					
						// In each branch, escolherObj runs before the setters and the choice is
						// recorded in Utils.escolha_icms. Only the holder of the chosen group is
						// filled.
						if (imposto.equals("00")){
							escolherObj("ICMS00");
							Utils.escolha_icms = "ICMS00";
							ICMS_00_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_00_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							ICMS_00_aux.setModBC(Utils.procurarTagPersistencia("pszModBC",campos));
							ICMS_00_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS",campos));
						}else if (imposto.equals("10")){
							escolherObj("ICMS10");	
							Utils.escolha_icms = "ICMS10";
							ICMS_10_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_10_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							ICMS_10_aux.setModBC(Utils.procurarTagPersistencia("pszModBC",campos));
							ICMS_10_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS",campos));
							ICMS_10_aux.setModBCST(Utils.procurarTagPersistencia("pszmodBCST",campos));
							
							// Optional tags are set only when they are not blank. A tag that is
							// missing or blank keeps the value already in the holder.
							String pszpMVAST = Utils.procurarTagPersistencia("pszpMVAST",campos);
							if(!pszpMVAST.trim().isEmpty())
								ICMS_10_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST",campos));
							
							// The pszpMVAST variable is reused here to hold the pszpRedBCST
							// lookup. It keeps no MVA value past this point.
							pszpMVAST = Utils.procurarTagPersistencia("pszpRedBCST",campos);
							if(!pszpMVAST.trim().isEmpty())
								ICMS_10_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST",campos));
							
							ICMS_10_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST",campos));
							ICMS_10_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSS",campos));
							
							
						}else if (imposto.equals("20")){
							escolherObj("ICMS20");	
							Utils.escolha_icms = "ICMS20";
							ICMS_20_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_20_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							ICMS_20_aux.setModBC(Utils.procurarTagPersistencia("pszModBC",campos));
							ICMS_20_aux.setpRedBC20(Utils.procurarTagPersistencia("pszpRedBC",campos));
							ICMS_20_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS",campos));
							
							
							String pszvICMSDeson = Utils.procurarTagPersistencia("pszvICMSDeson",campos);
							if(!pszvICMSDeson.trim().isEmpty())
								ICMS_20_aux.setvICMSDeson(Utils.procurarTagPersistencia("pszvICMSDeson",campos));
							
							pszvICMSDeson = Utils.procurarTagPersistencia("pszmotDesICMS",campos);
							if(!pszvICMSDeson.trim().isEmpty())
								ICMS_20_aux.setmotDesICMS(Utils.procurarTagPersistencia("pszmotDesICMS",campos));
							
							
						}else if (imposto.equals("30")){
							escolherObj("ICMS30");	
							Utils.escolha_icms = "ICMS30";
							ICMS_30_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_30_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							// For this group the pszModBC tag feeds setModBCST.
							ICMS_30_aux.setModBCST(Utils.procurarTagPersistencia("pszModBC",campos));
							
							String vICMSDeson30 = Utils.procurarTagPersistencia("pszpMVAST",campos);
							if(!vICMSDeson30.trim().isEmpty())
								ICMS_30_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST",campos));
							
							vICMSDeson30 = Utils.procurarTagPersistencia("pszpRedBCST",campos);
							if(!vICMSDeson30.trim().isEmpty() )
								ICMS_30_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST",campos));
							
							
							ICMS_30_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST",campos));
							ICMS_30_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST",campos));
							
							vICMSDeson30 = Utils.procurarTagPersistencia("pszvICMSDeson",campos);
							if(!vICMSDeson30.trim().isEmpty())
								ICMS_30_aux.setvICMSDeson(Utils.procurarTagPersistencia("pszvICMSDeson",campos));
							
							
							vICMSDeson30 = Utils.procurarTagPersistencia("pszmotDesICMS",campos);
							if(!vICMSDeson30.trim().isEmpty())
								ICMS_30_aux.setmotDesICMS(Utils.procurarTagPersistencia("pszmotDesICMS",campos));
							
							
						}else if (imposto.equals("40")){
							escolherObj("ICMS40");
							Utils.escolha_icms = "ICMS40";
							
							// Both optional values are looked up once and passed on directly, not
							// fetched a second time.
							String pszvICMSDeson  = Utils.procurarTagPersistencia("pszvICMSDeson",campos);
							String pszMotDesICMS  = Utils.procurarTagPersistencia("pszMotDesICMS",campos);
							
							
							ICMS_40_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_40_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							
							if(!pszMotDesICMS.trim().equals(""))
								ICMS_40_aux.setMotDesICMS(pszMotDesICMS);
							
							if(!pszvICMSDeson.trim().isEmpty())
								ICMS_40_aux.setvICMSDeson(pszvICMSDeson);
							
						}else if (imposto.equals("51")){
							escolherObj("ICMS51");	
							Utils.escolha_icms = "ICMS51";
							ICMS_51_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_51_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							
							// For CST 51 every field after orig and CST is optional. Each one is
							// written only when it is present.
							String pszModBC51 = Utils.procurarTagPersistencia("pszModBC",campos);
							if(!pszModBC51.trim().isEmpty())
								ICMS_51_aux.setModBC(Utils.procurarTagPersistencia("pszModBC",campos));
							
							pszModBC51 = Utils.procurarTagPersistencia("pszpRedBC",campos);
							if(!pszModBC51.trim().isEmpty())
								ICMS_51_aux.setpRedBC(Utils.procurarTagPersistencia("pszpRedBC",campos));
							
							pszModBC51 = Utils.procurarTagPersistencia("pszpICMS",campos);
							if(!pszModBC51.trim().isEmpty())
								ICMS_51_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS",campos));
							
							pszModBC51 = Utils.procurarTagPersistencia("pszvICMSOp",campos);
							if(!pszModBC51.trim().isEmpty())
								ICMS_51_aux.setvICMSOp(Utils.procurarTagPersistencia("pszvICMSOp",campos));
							
							pszModBC51 = Utils.procurarTagPersistencia("pszpDif",campos);
							if(!pszModBC51.trim().isEmpty())
								ICMS_51_aux.setpDif(Utils.procurarTagPersistencia("pszpDif",campos));
							
							pszModBC51 = Utils.procurarTagPersistencia("pszvICMSDif",campos);
							if(!pszModBC51.trim().isEmpty())
								ICMS_51_aux.setvICMSDif(Utils.procurarTagPersistencia("pszvICMSDif",campos));
							
							
							
						}else if (imposto.equals("60")){
							escolherObj("ICMS60");	
							Utils.escolha_icms = "ICMS60";
							
							String pszvBCSTRet  = Utils.procurarTagPersistencia("pszvBCSTRet",campos);
							String pszvICMSSTRet  = Utils.procurarTagPersistencia("pszvICMSSTRet",campos);
							
							ICMS_60_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_60_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							
							if(!pszvBCSTRet.trim().equals(""))
								ICMS_60_aux.setvBCSTRet(pszvBCSTRet);
							
							
							if(!pszvICMSSTRet.trim().equals(""))
								ICMS_60_aux.setvICMSSTRet(pszvICMSSTRet);
							
						}else if (imposto.equals("70")){
							escolherObj("ICMS70");	
							Utils.escolha_icms = "ICMS70";
							ICMS_70_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_70_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							ICMS_70_aux.setModBC(Utils.procurarTagPersistencia("pszModBC",campos));
							ICMS_70_aux.setpRedBC(Utils.procurarTagPersistencia("pszpRedBC",campos));
							ICMS_70_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS",campos));
							ICMS_70_aux.setModBCST(Utils.procurarTagPersistencia("pszModBCST",campos));
							
							String pszMVAST  = Utils.procurarTagPersistencia("pszpMVAST",campos);
							if(!pszMVAST.trim().isEmpty())
								ICMS_70_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST",campos));
							
							pszMVAST  = Utils.procurarTagPersistencia("pszpRedBCST",campos);
							if(!pszMVAST.trim().isEmpty())
								ICMS_70_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST",campos));
							
							ICMS_70_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST",campos));
							ICMS_70_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST",campos));
							
							
							pszMVAST  = Utils.procurarTagPersistencia("pszvICMSDeson",campos);
							if(!pszMVAST.trim().isEmpty()) 
								ICMS_70_aux.setvICMSDeson(Utils.procurarTagPersistencia("pszvICMSDeson",campos));
							
							
							pszMVAST  = Utils.procurarTagPersistencia("pszmotDesICMS",campos);
							if(!pszMVAST.trim().isEmpty())
								ICMS_70_aux.setmotDesICMS(Utils.procurarTagPersistencia("pszmotDesICMS",campos));
							
						}else if (imposto.equals("90")){
							escolherObj("ICMS90");	
							Utils.escolha_icms = "ICMS90";
							ICMS_90_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_90_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							
							// The base-calculation fields are written only when pszModBC is
							// present. Inside that block pRedBC is still optional, but pICMS is
							// always written.
							String pszICMS90 = Utils.procurarTagPersistencia("pszModBC",campos);	
							if(!pszICMS90.trim().isEmpty()){
								ICMS_90_aux.setModBC(Utils.procurarTagPersistencia("pszModBC",campos));
								
								pszICMS90 = Utils.procurarTagPersistencia("pszpRedBC",campos);	
								if(!pszICMS90.trim().isEmpty())
									ICMS_90_aux.setpRedBC(Utils.procurarTagPersistencia("pszpRedBC",campos));
								
								ICMS_90_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS",campos));
							}
							
							// The ST fields are written only when pszModBCST is present. Each one
							// inside that block is optional on its own.
							pszICMS90 = Utils.procurarTagPersistencia("pszModBCST",campos);
							if(!pszICMS90.trim().isEmpty()){
								ICMS_90_aux.setModBCST(Utils.procurarTagPersistencia("pszModBCST",campos));
								
								pszICMS90 = Utils.procurarTagPersistencia("pszpMVAST",campos);
								if(!pszICMS90.trim().isEmpty())
									ICMS_90_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST",campos));
								
								
								pszICMS90 = Utils.procurarTagPersistencia("pszpRedBCST",campos);
								if(!pszICMS90.trim().isEmpty())
									ICMS_90_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST",campos));
								
								pszICMS90 = Utils.procurarTagPersistencia("pszvBCST",campos);
								if(!pszICMS90.trim().isEmpty())
									ICMS_90_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST",campos));
								
								pszICMS90 = Utils.procurarTagPersistencia("pszpICMSST",campos);
								if(!pszICMS90.trim().isEmpty())
									ICMS_90_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST",campos));
							}
							
							// motDesICMS is written together with vICMSDeson, and only when
							// vICMSDeson is not blank.
							pszICMS90 = Utils.procurarTagPersistencia("pszvICMSDeson",campos);
							if(!pszICMS90.trim().isEmpty()){
								ICMS_90_aux.setvICMSDeson(Utils.procurarTagPersistencia("pszvICMSDeson",campos));
								ICMS_90_aux.setmotDesICMS(Utils.procurarTagPersistencia("pszmotDesICMS",campos));
							}
							
						}else if (imposto.equals("Part")){
							escolherObj("ICMSPart");	
							Utils.escolha_icms = "ICMSPart";
							ICMS_part_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_part_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							ICMS_part_aux.setModBC(Utils.procurarTagPersistencia("pszModBC",campos));
							
							String ICMSPart = Utils.procurarTagPersistencia("pszpRedBC",campos);
							if(!ICMSPart.trim().isEmpty())
								ICMS_part_aux.setpRedBC(Utils.procurarTagPersistencia("pszpRedBC",campos));
							
							ICMS_part_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS",campos));
							ICMS_part_aux.setModBCST(Utils.procurarTagPersistencia("pszModBCST",campos));
							
							ICMSPart =  Utils.procurarTagPersistencia("pszpMVAST",campos);
							if (!ICMSPart.trim().isEmpty())
								ICMS_part_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST",campos));
							
							ICMSPart = Utils.procurarTagPersistencia("pszpRedBCST",campos);
							if (!ICMSPart.trim().isEmpty())
								ICMS_part_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST",campos));
							
							
							ICMS_part_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST",campos));
							ICMS_part_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST",campos));
							ICMS_part_aux.setpBCOp(Utils.procurarTagPersistencia("pszpBCOp",campos));
							ICMS_part_aux.setUFST(Utils.procurarTagPersistencia("pszUFST",campos));
							
						}else if (imposto.equals("ST")){
							escolherObj("ICMSST");	
							Utils.escolha_icms = "ICMSST";
							ICMS_sst_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_sst_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							ICMS_sst_aux.setvBCSTRet(Utils.procurarTagPersistencia("pszvBCSTRet",campos));
							ICMS_sst_aux.setvICMSSTRet(Utils.procurarTagPersistencia("pszvICMSSTRet",campos));
							ICMS_sst_aux.setvBCSTDest(Utils.procurarTagPersistencia("pszvBCSTDest",campos));
							ICMS_sst_aux.setvICMSSTDest(Utils.procurarTagPersistencia("pszvICMSSTDest",campos));
							
						}else if (imposto.equals("SN101")){
							escolherObj("ICMSSN101");	
							Utils.escolha_icms = "ICMSSN101";
							
							ICMS_101_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_101_aux.setCSOSN(Utils.procurarTagPersistencia("pszCSOSN",campos));
							ICMS_101_aux.setpCredSN(Utils.procurarTagPersistencia("pszpCredSN",campos));
							ICMS_101_aux.setvCredICMSSN(Utils.procurarTagPersistencia("pszvCredICMSSN",campos));
							
						}else if(imposto.equals("SN102")){
							escolherObj("ICMSSN102");	
							Utils.escolha_icms = "ICMSSN102";
							
							ICMS_102_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_102_aux.setCSOSN(Utils.procurarTagPersistencia("pszCSOSN",campos));
							
						}
						else if(imposto.equals("SN201")){
							escolherObj("ICMSSN201");	
							Utils.escolha_icms = "ICMSSN201";
							
							ICMS_201_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_201_aux.setCSOSN(Utils.procurarTagPersistencia("pszCSOSN",campos));
							ICMS_201_aux.setModBCST(Utils.procurarTagPersistencia("pszModBCST",campos));
							
							String SN201 = Utils.procurarTagPersistencia("pszpMVAST",campos);
							if(!SN201.trim().isEmpty())
								ICMS_201_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST",campos));
							
							SN201 = Utils.procurarTagPersistencia("pszpRedBCST",campos);
							if(!SN201.trim().isEmpty())
								ICMS_201_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST",campos));
							
							ICMS_201_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST",campos));
							ICMS_201_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST",campos));
							ICMS_201_aux.setpCredSN(Utils.procurarTagPersistencia("pszpCredSN",campos));
							ICMS_201_aux.setvCredICMSSN(Utils.procurarTagPersistencia("pszvCredICMSSN",campos));
							
						}else if (imposto.equals("SN202")){
							escolherObj("ICMSSN202");	
							Utils.escolha_icms = "ICMSSN202";
							
							ICMS_202_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_202_aux.setCSOSN(Utils.procurarTagPersistencia("pszCSOSN",campos));
							ICMS_202_aux.setModBCST(Utils.procurarTagPersistencia("pszModBCST",campos));
							
							String SN202 = Utils.procurarTagPersistencia("pszpMVAST",campos);
							if(!SN202.trim().isEmpty())
								ICMS_202_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST",campos));
							
							SN202 = Utils.procurarTagPersistencia("pszpRedBCST",campos);
							if(!SN202.trim().isEmpty())
								ICMS_202_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST",campos));
							
							ICMS_202_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST",campos));
							ICMS_202_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST",campos));
							
						
					}else if(imposto.equals("SN500")){
						escolherObj("ICMSSN500");	
						Utils.escolha_icms = "ICMSSN500";
						
						// This holder's origin setter is named setOrig, unlike setorig on the
						// other ICMS holders.
						ICMS_500_aux.setOrig(Utils.procurarTagPersistencia("pszOrig",campos));
						ICMS_500_aux.setCSOSN(Utils.procurarTagPersistencia("pszCSOSN",campos));
						ICMS_500_aux.setvBCSTRet(Utils.procurarTagPersistencia("pszvBCSTRet",campos));
						ICMS_500_aux.setvICMSSTRet(Utils.procurarTagPersistencia("pszvICMSSTRet",campos));
						
					}else if(imposto.equals("SN900")){
						escolherObj("ICMSSN900");	
						Utils.escolha_icms = "ICMSSN900";
						
						ICMS_900_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
						ICMS_900_aux.setCSOSN(Utils.procurarTagPersistencia("pszCSOSN",campos));
						
						// SN900 follows the same gating as ICMS90: base fields need pszModBC, and
						// ST fields need pszModBCST. The credit pair is written only when
						// pszpCredSN is present.
						String SN900 = Utils.procurarTagPersistencia("pszModBC",campos);
						if(!SN900.trim().isEmpty()){
							ICMS_900_aux.setModBC(Utils.procurarTagPersistencia("pszModBC",campos));
							
							SN900 = Utils.procurarTagPersistencia("pszpRedBC",campos);
							if(!SN900.trim().isEmpty())
								ICMS_900_aux.setpRedBC(Utils.procurarTagPersistencia("pszpRedBC",campos));
							
							ICMS_900_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS",campos));
						}
						
						
						SN900 = Utils.procurarTagPersistencia("pszModBCST",campos);
						if(!SN900.trim().isEmpty()){
							ICMS_900_aux.setModBCST(Utils.procurarTagPersistencia("pszModBCST",campos));
							
							SN900 = Utils.procurarTagPersistencia("pszpMVAST",campos);
							if(!SN900.trim().isEmpty())
								ICMS_900_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST",campos));
							
							SN900 = Utils.procurarTagPersistencia("pszpRedBCST",campos);
							if(!SN900.trim().isEmpty())
								ICMS_900_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST",campos));
							
							ICMS_900_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST",campos));
							ICMS_900_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST",campos));
						}
						
						SN900 = Utils.procurarTagPersistencia("pszpCredSN",campos);
						if(!SN900.trim().isEmpty()){
							ICMS_900_aux.setpCredSN(Utils.procurarTagPersistencia("pszpCredSN",campos));
							ICMS_900_aux.setvCredICMSSN(Utils.procurarTagPersistencia("pszvCredICMSSN",campos));
						}
						
						
						
					}
				}else
					if(impostos[i].contains("PIS")){
							
							// The PIS suffix is taken the same way as for ICMS: splitting on
							// D_PIPE, then stripping D_CERQUILHA + "PIS" from the first field.
							campos = impostos[i].split("\\"+Utils.D_PIPE);
							String imposto = campos[0].replace(Utils.D_CERQUILHA + "PIS", "");
								
							if (imposto.equals("ALIQ")){
								escolherObj("PISALIQ");
								Utils.escolha_pis = "PISALIQ";
								
								PIS_aliq_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
								PIS_aliq_aux.setpPIS(Utils.procurarTagPersistencia("pszpPIS",campos));
								
							}else if (imposto.equals("QTDE")){
								escolherObj("PISQTDE");
								Utils.escolha_pis = "PISQTDE";
								
								PIS_qtde_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
								PIS_qtde_aux.setvAliqProd(Utils.procurarTagPersistencia("pszvAliqProd",campos));
								
							}else if (imposto.equals("NT")){
								escolherObj("PISNT");
								Utils.escolha_pis = "PISNT";
								PIS_nt_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
								
								
							}else if (imposto.equals("OUTR")){
								escolherObj("PISOUTR");
								Utils.escolha_pis = "PISOUTR";
								// For OUTR the rate and the per-unit value are both optional.
								// Either one, both or neither may be set alongside CST.
								String PISpPIS = Utils.procurarTagPersistencia("pszpPIS",campos);
								String PISvAliqProd = Utils.procurarTagPersistencia("pszvAliqProd",campos);
								
								PIS_outr_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
								if(!PISpPIS.trim().equals(""))
									PIS_outr_aux.setpPIS(PISpPIS);
								
								if(!PISvAliqProd.trim().equals(""))
									PIS_outr_aux.setvAliqProd(PISvAliqProd);
									
							
							}else if (imposto.equals("SN")){
								escolherObj("PISSN");
								Utils.escolha_pis = "PISSN";
								
								// The SN group writes into the shared holder o_sn, not into a
								// holder declared in the PIS list.
								o_sn.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							}
						
							
							
						}else
							
							if( impostos[i].contains(Utils.D_CERQUILHA + "COFINS") ){
								// This entry is reached only when the ICMS and PIS checks did not
								// match.
								campos = impostos[i].split("\\"+Utils.D_PIPE);
								
								String imposto = campos[0].replace(Utils.D_CERQUILHA + "COFINS", "");
								
								if (imposto.equals("ALIQ")){
									escolherObj("COFINSALIQ");
									Utils.escolha_cofins = "COFINSALIQ";
									COFINS_aliq_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
									COFINS_aliq_aux.setpCOFINS(Utils.procurarTagPersistencia("pszpCOFINS",campos));
									
								}else if (imposto.equals("QTDE")){
									escolherObj("COFINSQTDE");
									Utils.escolha_cofins = "COFINSQTDE";
									COFINS_qtde_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
									COFINS_qtde_aux.setvAliqProd(Utils.procurarTagPersistencia("pszvAliqProd",campos));
									
								}else if (imposto.equals("NT")){
									
									escolherObj("COFINSNT");	
									Utils.escolha_cofins = "COFINSNT";
									COFINS_nt_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
								
								}else if (imposto.equals("OUTR")){
									escolherObj("COFINSOUTR");
									Utils.escolha_cofins = "COFINSOUTR";
									COFINS_outr_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
									
									String COFINSpCOFINS = Utils.procurarTagPersistencia("pszpCOFINS",campos);
									String COFINSvAliqProd = Utils.procurarTagPersistencia("pszvAliqProd",campos);
									
									if(!COFINSpCOFINS.trim().equals(""))	
									   COFINS_outr_aux.setpCOFINS(COFINSpCOFINS);
									
									if(!COFINSvAliqProd.trim().equals(""))
										COFINS_outr_aux.setvAliqProd(COFINSvAliqProd);
								
								}else if (imposto.equals("SN")){
									escolherObj("COFINSSN");
									Utils.escolha_cofins = "COFINSSN";
									// The SN group writes into the shared holder o_csn.
									o_csn.setCST(Utils.procurarTagPersistencia("pszCST",campos));
								}
								
								
							}else 
								if (impostos[i].contains("ISS")){
									
								// The ISS entry is parsed the same way. Only the "QN" suffix is
								// handled, and any other suffix changes nothing.
								campos = impostos[i].split("\\"+Utils.D_PIPE);
								
								String imposto = campos[0].replace(Utils.D_CERQUILHA + "ISS","");
							
									if(imposto.equals("QN")){
										escolherObj("ISSQN");
										Utils.escolha_iss = "ISSQN";
										
										// vBC, vAliq, vISSQN, cMunFG, cListServ, indISS and
										// indIncentivo are always written. The remaining ISS
										// fields are written only when they are not blank.
										o_qn.setvBC(Utils.procurarTagPersistencia("pszvBC",campos));
										o_qn.setvAliq(Utils.procurarTagPersistencia("pszvAliq",campos));
										o_qn.setvISSQN(Utils.procurarTagPersistencia("pszvISSQN",campos));
										o_qn.setcMunFG(Utils.procurarTagPersistencia("pszcMunFG",campos));
										o_qn.setcListServ(Utils.procurarTagPersistencia("pszcListServ",campos));
										
										
										String IssQN = Utils.procurarTagPersistencia("pszvDeducao",campos);
										if(!IssQN.trim().isEmpty())
											o_qn.setvDeducao(Utils.procurarTagPersistencia("pszvDeducao",campos));
										
										IssQN = Utils.procurarTagPersistencia("pszvOutro",campos);
										if(!IssQN.trim().isEmpty())
											o_qn.setvOutro(Utils.procurarTagPersistencia("pszvOutro",campos));
										
										IssQN = Utils.procurarTagPersistencia("pszvDescIncond",campos);
										if(!IssQN.trim().isEmpty())
											o_qn.setvDescIncond(Utils.procurarTagPersistencia("pszvDescIncond",campos));
										
										IssQN = Utils.procurarTagPersistencia("pszvDescCond",campos);
										if(!IssQN.trim().isEmpty())
											o_qn.setvDescCond(Utils.procurarTagPersistencia("pszvDescCond",campos));
										
										IssQN = Utils.procurarTagPersistencia("pszvISSRet",campos);
										if(!IssQN.trim().isEmpty())
											o_qn.setvISSRet(Utils.procurarTagPersistencia("pszvISSRet",campos));
										
										o_qn.setIndISS(Utils.procurarTagPersistencia("pszindISS",campos));
										
										IssQN = Utils.procurarTagPersistencia("pszcServico",campos);
										if(!IssQN.trim().isEmpty())
											o_qn.setcServico(Utils.procurarTagPersistencia("pszcServico",campos));
										
										IssQN = Utils.procurarTagPersistencia("pszcMun",campos);
										if(!IssQN.trim().isEmpty())
										o_qn.setcMun(Utils.procurarTagPersistencia("pszcMun",campos));
										
										IssQN = Utils.procurarTagPersistencia("pszcPais",campos);
										if(!IssQN.trim().isEmpty())
										o_qn.setcPais(Utils.procurarTagPersistencia("pszcPais",campos));
										
										IssQN = Utils.procurarTagPersistencia("psznProcesso",campos);
										if(!IssQN.trim().isEmpty())
										o_qn.setnProcesso(Utils.procurarTagPersistencia("psznProcesso",campos));
										
										o_qn.setIndIncentivo(Utils.procurarTagPersistencia("pszindIncentivo",campos));
										
									
									}
									
								}
					}
			}
			
			
			// The auxiliary XML is read again after every group has been applied, and this happens
			// before the structure is cleared.
			Op_XmlAuxiliar.lerXmlAuxiliar(this.ctx);
			fnLimparEstruturaAuxiliar();
			// The PIS, COFINS and ISS choices are reset here. Utils.escolha_icms is not reset, so
			// the next call selects the last ICMS group again at the start.
			Utils.escolha_cofins = "";
			Utils.escolha_iss = "";
			Utils.escolha_pis = "";
			
			
		}
		catch(Exception e){
			
			throw new TelleviaException(e.getMessage());
		}
		
		
	}
}
