/*
 * Runs the SAT status query, sale submission and last-sale cancellation through a SatGerLib passed
 * to the constructor. Each call is keyed by numeroSessao and the activation code, and the
 * pipe-delimited reply is split into result code (field 1), message (3), Base64 XML (6) and key
 * (8). A successful sale or cancel stores that key in CONFIGURACAO\\chaveConsulta, which the next
 * cancel sends back, and writes backup files chosen by CopiaSeguranca. enviaDados also leaves the
 * raw reply in the static Utils.pszRetornoSAT, where it remains after the call.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaSatException;
import br.com.tellevia.framework.mobile.gne.Utils;

import com.gardera.gertec.sat.satger.SatGerLib;

import util.Base64Codec;

public class EPSON extends Interface_Sat {

	private Context context;
	/**
	 * Code and message of the latest sale or cancel reply. They are set before the success check,
	 * so the getters show the SAT's error after a failure, and they stay null until such a reply
	 * is parsed.
	 */
	private String msgAvisoErro;
	private String codAvisoErro;
	private boolean status = false;
	private SatGerLib EPSON = null;
	SatGerLib.OnDataReceived dataReceivedListener = new SatGerLib.OnDataReceived() {
		@Override
		public void onError(Exception e) {}

		@Override
		public void onReceivedDataUpdate(String s) {}
	};
	
	public EPSON(Context context, SatGerLib gertec) {
		this.context = context;
		this.EPSON = gertec;
	 }
	/**
	 * A normal return is always 10000. Runtime failures from the driver or from parsing, such as a
	 * missing field 1 or 19, are wrapped in a new RuntimeException. TelleviaException passes
	 * through unchanged because it is caught first.
	 */
	@Override
	public int ConsultarStatusOperacional() {
		try {
			int r_int = -7;
			log(1,"ConsultarStatusOperacional()");
			String r_str = EPSON.ConsultarStatusOperacional(numeroSessao(this.context), Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, this.context));
			
			log(16, "Retorno do SAT [ " + r_str + " ]");
			// ERROR COD RETORNO
			r_int = Integer.parseInt(r_str.split("\\|")[1]);

			// Any code other than 10000 throws TelleviaSatException with the SAT code.
			if(r_int != 10000)
				throw new TelleviaSatException(r_int,"Falha na consulta do status operacional");
			else{
				String versao = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, this.context);
				// Field 19 is copied only when the stored value trims to "xx.xx" or fnTaVazio
				// accepts it, so an existing version is kept.
				if(versao.trim().equals("xx.xx") || Utils.fnTaVazio(versao))
					Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", r_str.split("\\|")[19], 2, this.context);
			}

			log(16, "ConsultarStatusOperacional(" + r_int + ")");
			return r_int;
			
		} catch (TelleviaException ex) {
			throw ex;
		} catch (RuntimeException e) {
			throw new RuntimeException(e);
		} catch (Exception e) {
			throw new RuntimeException(e); 
		}			
	}

	/**
	 * Same query and version update as ConsultarStatusOperacional, returning the raw reply instead
	 * of the code.
	 */
	@Override
	public String ConsultarStatusOperacionalStr() {
		try {
			String r_str = "";
			log(1,"ConsultarStatusOperacional()");
			r_str = EPSON.ConsultarStatusOperacional(numeroSessao(this.context), Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, this.context));
			
			log(16, "Retorno do SAT [ " + r_str + " ]");
			// ERROR COD RETORNO
			int r_int = Integer.parseInt(r_str.split("\\|")[1]);

			if(r_int != 10000)
				throw new TelleviaSatException(r_int,"Falha na consulta do status operacional");
			else{
				String versao = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, this.context);
				if(versao.trim().equals("xx.xx") || Utils.fnTaVazio(versao))
					Utils.RegAlterarValor("CONFIGURACAO\\VersaoDadosEnt", r_str.split("\\|")[19], 2, this.context);
			}

			log(16, "ConsultarStatusOperacional(" + r_int + ")");
			return r_str;
			
		} catch (TelleviaException ex) {
			throw ex;
		} catch (RuntimeException e) {
			throw new RuntimeException(e);
		} catch (Exception e) {
			throw new RuntimeException(e); 
		}			
	}
	
	/**
	 * Opens nothing: the SatGerLib comes from the constructor, and this method logs and returns
	 * true.
	 */
	@Override
	public boolean abreComunicacao(Context context) {
		try {
			log(1,"abreComunicacao()");
			try {
				if(true){
					log(1,"abreComunicacao(CANAL GERADO, USB SAT)");
				}
			} catch (Exception e) {
				log(16, "abreComunicacao(-7)");   
				throw new TelleviaException(-7,"Erro encontrado: Nao foi possivel comunicar com o SAT");
			}
			log(16, "abreComunicacao(1)");
			return true;
		} catch (TelleviaException ex) {
			throw ex;
		}
	}
	
	/**
	 * Expects code 7000. The decoded cancellation XML goes to enviarDadosEmissao, its key (field
	 * 8) replaces chaveConsulta, and the XML is returned without &amp; unescaping.
	 */
	@Override
	public String cancelaUltimaVenda(String pszXML) {
		String r_str = null;
		String p2= "";
		String p3= "";
		try {
			verificarWs(this.context);

			log(16, "XML de envio para o SAT [ " + pszXML + " ] ");
			p2 = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, context);
			p3 = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);
		} catch (TelleviaException ex) {
			throw ex;
		}

		try {
			// A driver exception is reported as a SAT communication error.
			r_str = EPSON.CancelarUltimaVenda(numeroSessao(this.context), p2, p3, pszXML);
		} catch (Exception e) {
			// falha na comunicacao com o SAT
			log(16, "cancelaUltimaVenda(-7)");
			throw new TelleviaException(-7,"Erro encontrado: Nao foi possivel comunicar com o SAT");
		}

		// Parse errors here are not caught, so a malformed reply leaves as NumberFormatException
		// or ArrayIndexOutOfBoundsException rather than a TelleviaException.
		try {
			// SESSAO RETORNO
			int sessao = Integer.parseInt(r_str.split("\\|")[0]);
			// ERROR COD RETORNO
			int r_int = Integer.parseInt(r_str.split("\\|")[1]);

			this.codAvisoErro = String.valueOf(r_int);
			this.msgAvisoErro = r_str.split("\\|")[3];
			log(16, "Retorno do SAT [ " + sessao + " | " + r_int + " | " + r_str.split("\\|")[3] + " ] ");
			if(r_int == 7000){
				String r_xml = new String(Base64Codec.decode(r_str.split("\\|")[6]));
				this.enviarDadosEmissao(pszXML,r_xml,context);
				
				String chave = r_str.split("\\|")[8];
				Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave, 2, this.context);
				String sFileName = chave + ".xml";
				String copia = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, this.context);
				// "0" writes both files, "1" only the key-named one, "2" only the ADC copy, and
				// any other value none. Example: key "CFe123" gives "CFe123.xml" and "ADC123.xml".
				if(copia.equals("0")){
					Utils.gerarArquivoSAT(r_xml, sFileName, this.context);
					log(16, "Arquivo gerado [ " + sFileName + " ]");
					sFileName = "ADC" + sFileName.replace("CFe", "");
					Utils.gerarArquivoSAT(r_xml, sFileName, this.context);
					log(16, "Arquivo gerado [ " + sFileName + " ]");
				}
				else if(copia.equals("1")){
					Utils.gerarArquivoSAT(r_xml, sFileName, this.context);
					log(16, "Arquivo gerado [ " + sFileName + " ]");
				}				
				else if(copia.equals("2")){
					sFileName = "ADC" + sFileName.replace("CFe", "");
					Utils.gerarArquivoSAT(r_xml, sFileName, this.context);
					log(16, "Arquivo gerado [ " + sFileName + " ]");
				}				

				return r_xml;
			}
			else 
				throw new TelleviaException(r_int,"Erro retornado pelo SAT: " + r_str.split("\\|")[3]);
		} catch (TelleviaException ex) {
			throw ex;		
		}
	}

	/**
	 * tipoSaida 0 sends pszXML as is; other values convert it with ParseNFCe_2_SAT first. The SAT
	 * must answer 6000 for the XML to be decoded, stored and returned.
	 */
	@Override
	public String enviaDados(String pszXML, int tipoSaida) {
		try {
			verificarWs(this.context);

			String sTmp = "";
			sTmp = (tipoSaida == 0) ? pszXML : ParseNFCe_2_SAT.parseNFCe2Sat(pszXML,this.context);
			fnAuditar("XML de envio para o SAT [ " + sTmp + " ]");
			String p2 = Utils.pesquisarValor("CONFIGURACAO\\codigoDeAtivacao", 2, this.context);
			// The reply is stored in the static Utils.pszRetornoSAT, and every field below is read
			// back from there, so the field still holds this reply after the method returns or
			// throws.
			Utils.pszRetornoSAT = EPSON.EnviarDadosVenda(numeroSessao(this.context), p2, sTmp);
			// Deleted before the reply is checked, so it goes even when the SAT rejects the sale.
			Utils.apagarArquivo("EnvioWS.xml", this.context);
			// SESSAO RETORNO
			int sessao = Integer.parseInt(Utils.pszRetornoSAT.split("\\|")[0]);
			// ERROR COD RETORNO
			int r_int = Integer.parseInt(Utils.pszRetornoSAT.split("\\|")[1]);

			this.codAvisoErro = String.valueOf(r_int);
			this.msgAvisoErro = Utils.pszRetornoSAT.split("\\|")[3];
			log(16, "Retorno do SAT [ " + sessao + " | " + r_int + " | " + Utils.pszRetornoSAT.split("\\|")[3] + " ] ");
			// 6000 is the only success code; any other raises TelleviaException with that code and
			// field 3.
			if(r_int == 6000){

				String r_xml = new String(Base64Codec.decode(Utils.pszRetornoSAT.split("\\|")[6]));
				this.enviarDadosEmissao(sTmp,r_xml,this.context);
				// The unescape runs after enviarDadosEmissao, so only the saved files and the
				// return value get "&" in place of "&amp;".
				if(r_xml.contains("&amp;"))
					r_xml =  r_xml.replace("&amp;", "&");

				String chave = Utils.pszRetornoSAT.split("\\|")[8];
				Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chave, 2, this.context);
				String sFileName = chave + ".xml";

				String copia = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, this.context);
				if(copia.equals("0")){
					Utils.gerarArquivoSAT(r_xml, sFileName, this.context);
					log(16, "Arquivo gerado [ " + sFileName + " ]");
					// Example: key "CFe123" gives "CFe123.xml" and "AD123.xml".
					sFileName = "AD" + sFileName.replace("CFe", "");
					Utils.gerarArquivoSAT(r_xml, sFileName, this.context);
					log(16, "Arquivo gerado [ " + sFileName + " ]");
				}
				else if(copia.equals("1")){
					// Mode "1" logs before writing the file.
					log(16, "Arquivo gerado [ " + sFileName + " ]");
					Utils.gerarArquivoSAT(r_xml, sFileName, this.context);
				}				
				else if(copia.equals("2")){
					sFileName = "AD" + sFileName.replace("CFe", "");
					Utils.gerarArquivoSAT(r_xml, sFileName, this.context);
					log(16, "Arquivo gerado [ " + sFileName + " ]");
				}				
				return r_xml;
			}
			else
				throw new TelleviaException(r_int,"Erro retornado pelo SAT: " + Utils.pszRetornoSAT.split("\\|")[3]);
		} catch (TelleviaException ex) {
			// TelleviaException is rethrown as is; anything else, including a driver failure, is
			// wrapped in RuntimeException. So unlike cancelaUltimaVenda, a communication fault
			// here does not become code -7.
			throw ex;
		} catch (RuntimeException e) {
			throw new RuntimeException(e);
		} catch (Exception e) {
			throw new RuntimeException(e); 
		}
	}

	/**
	 * Return the values recorded by the last sale or cancel reply; the status queries leave them
	 * unchanged.
	 */
	@Override
	public String getCodAvisoErro() {
		return this.codAvisoErro;
	}

	@Override
	public String getMsgAvisoErro() {
		return this.msgAvisoErro;
	}	
}
