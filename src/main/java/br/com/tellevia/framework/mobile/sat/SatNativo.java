/*
 * Builds one SAT fiscal coupon (CFe) in memory and turns it into XML. It keeps two pieces of
 * state: infCFe, the sale being assembled, and satFrameworkXml, a key/value configuration read
 * through backslash-separated paths. The public *_SAT_Backend methods first check
 * infCFe.getEstadoVenda(), then pass the call to InfCFe. The values used by this class are 0 for
 * the initial state, 2 for item sale, 3 for subtotal and 4 for payment/closing. Tax groups that
 * the caller has not set with aCFConfImposto_SAT_Backend are taken from the configuration by the
 * private get*DoXML helpers. tCFEncerrar_SAT_Backend serializes the finished sale.
 */
package br.com.tellevia.framework.mobile.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.sat.elementosCFe.InfCFe;
import br.com.tellevia.framework.mobile.sat.elementosCFe.Prod;
import br.com.tellevia.framework.mobile.sat.impostos.Cofins;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsaliq;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsnt;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsoutr;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsqtde;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinssn;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsst;
import br.com.tellevia.framework.mobile.sat.impostos.Icms;
import br.com.tellevia.framework.mobile.sat.impostos.Icms00;
import br.com.tellevia.framework.mobile.sat.impostos.Icms40;
import br.com.tellevia.framework.mobile.sat.impostos.Icmssn102;
import br.com.tellevia.framework.mobile.sat.impostos.Icmssn900;
import br.com.tellevia.framework.mobile.sat.impostos.Issqn;
import br.com.tellevia.framework.mobile.sat.impostos.Pis;
import br.com.tellevia.framework.mobile.sat.impostos.Pisaliq;
import br.com.tellevia.framework.mobile.sat.impostos.Pisnt;
import br.com.tellevia.framework.mobile.sat.impostos.Pisoutr;
import br.com.tellevia.framework.mobile.sat.impostos.Pisqtde;
import br.com.tellevia.framework.mobile.sat.impostos.Pissn;
import br.com.tellevia.framework.mobile.sat.impostos.Pisst;
import br.com.tellevia.framework.mobile.sat.xmlConfiguracao.SAT_Framework_XML;

import app.fiscal.FiscalPrinter;

import java.io.StringWriter;
import java.util.regex.Pattern;

import serialization.CFeXmlSerializer;

import format.SerializerConfig;

public class SatNativo {

    private FiscalPrinter SAT = null;
    /**
     * Used only by tCFeCancelar_SAT_Backend, to delete the persisted sale;
     * rInfoEstendida_SAT_Backend and tCFEncerrar_SAT_Backend take their own Context argument
     * instead.
     */
    private Context context;
    /**
     * The coupon under construction. Its getEstadoVenda() value gates every public operation, and
     * it holds the tax, item, total and payment data across calls.
     */
    private InfCFe infCFe;
    /**
     * Configuration source for tax defaults, product defaults (NCM, CFOP, indRegra), issuer and
     * identification data, the field separator and the last coupon key, all looked up by paths
     * such as "IMPOSTO\\ICMS\\ICMS00\\Orig".
     */
    private SAT_Framework_XML satFrameworkXml;
    
    /**
     * Restores the previously persisted sale and configuration for this context. Each load is
     * independent, and a TelleviaCheckedException from either one is absorbed by starting from a
     * new empty object, so construction itself does not fail on missing or unreadable persisted
     * data.
     */
    public SatNativo(Context context){
        
        this.context = context;
        
        try {
            infCFe = PersistenciaJSON.carrega(context);
        } catch (TelleviaCheckedException e) {
            infCFe = new InfCFe();  
        }
        
        try {
            satFrameworkXml = PersistenciaXML.carrega(context);
        } catch (TelleviaCheckedException e) {
            satFrameworkXml = new SAT_Framework_XML();
        }
        
    }

    /**
     * Picks exactly one COFINS group from the configuration, in a fixed priority: ALIQ, QTDE, NT,
     * SN, OUTR, ST. The first group whose CST entry is non-empty wins, and later groups are not
     * read. For example, if COFINSALIQ\CST is empty and COFINSQTDE\CST is "03", a Cofinsqtde is
     * built and the NT/SN/OUTR/ST entries are ignored. If no group has a CST, it throws -99.
     */
    private Cofins getConCofinsDoXML() throws TelleviaCheckedException{
        String CST, pCofins, vAliqProd;
        
        Cofins cofins = new Cofins();
                
        CST = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSALIQ\\CST");
        
        if(!CST.isEmpty()){
            pCofins = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSALIQ\\pCOFINS");
            cofins.setCOFINSALIQ(new Cofinsaliq(CST, pCofins));
        }
        else{
            CST = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSQTDE\\CST");
            
            if(!CST.isEmpty()){
                vAliqProd = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSQTDE\\vAliqProd");
                cofins.setCOFINSQTDE(new Cofinsqtde(CST, vAliqProd));
            }
            else{
                CST = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSNT\\CST");

                if(!CST.isEmpty()){                            
                    cofins.setCOFINSNT(new Cofinsnt(CST));
                }
                else{
                    CST = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSSN\\CST");

                    if(!CST.isEmpty()){                            
                        cofins.setCOFINSSN(new Cofinssn(CST));
                    }
                    else{
                        CST = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSOUTR\\CST");

                        if(!CST.isEmpty()){
                            // vAliqProd must be definitely assigned before the constructor call
                            // below, because the read that sets it is conditional. When pCOFINS is
                            // present, vAliqProd therefore goes in as "".
                            pCofins = "";
                            vAliqProd = "";
                            pCofins = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSOUTR\\pCOFINS");

                            // The percentage takes precedence: vAliqProd is only looked up when
                            // pCOFINS is empty, so the two are never both taken from the
                            // configuration.
                            if (pCofins.isEmpty()) {
                                vAliqProd = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSOUTR\\vAliqProd");
                            }

                            cofins.setCOFINSOUTR(new Cofinsoutr(CST, pCofins, vAliqProd));                        
                        }
                        else{
                            // Last fallback. CST is required here only to detect that the ST group
                            // is configured; Cofinsst itself receives only the percentage or the
                            // per-unit value.
                            CST = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSST\\CST");
                            
                            if (CST.isEmpty()) {
                                throw new TelleviaCheckedException(-99,
                                        "Erro encontrado: Falta configuracao do imposto COFINS.");
                            }
                            else{
                                pCofins = "";
                                vAliqProd = "";
                                pCofins = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSST\\pCOFINS");

                                if (pCofins.isEmpty()) {
                                    vAliqProd = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\COFINS\\COFINSST\\vAliqProd");
                                }

                                cofins.setCOFINSST(new Cofinsst(pCofins, vAliqProd));                                                                    
                            }
                        }
                    }
                }
            }
        }
        
        return cofins;
    }

    /**
     * Selects one ICMS group from the configuration. It detects the group by a non-empty Orig
     * entry, in the order ICMS00, ICMS40, ICMSSN102, ICMSSN900, and throws -99 when none is
     * configured. The aliquota argument is passed only to the ICMS00 and ICMSSN900 groups; the
     * other two ignore it.
     */
    private Icms getIcmsDoXML(String aliquota) throws TelleviaCheckedException{

        String orig, CST, CSOSN;        
        Icms icms = new Icms();

        // Encontrou configuracao de ICMS00
        orig = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMS00\\Orig");

        if(!orig.isEmpty()){
            CST = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMS00\\CST");
            icms.setICMS00(new Icms00(orig, CST, aliquota));
        }
        else{
            // Encontrou configuracao ICMS40
            orig = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMS40\\Orig");

            if(!orig.isEmpty()){
                CST = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMS40\\CST");
                icms.setICMS40(new Icms40(orig, CST));
            }
            else{
                // Encontrou configuracao de ICMSSN102
                orig = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMSSN102\\Orig");

                if(!orig.isEmpty()){
                    CSOSN = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMSSN102\\CSOSN");
                    icms.setICMSSN102(new Icmssn102(orig, CSOSN));
                }
                else{
                    // Encontrou configuracao de ICMSSN900
                    orig = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMSSN900\\Orig");

                    if(!orig.isEmpty()){
                        CSOSN = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ICMS\\ICMSSN900\\CSOSN");
                        icms.setICMSSN900(new Icmssn900(orig, CSOSN, aliquota));
                    }
                    else
                        throw new TelleviaCheckedException(-99,
                                "Erro encontrado: Falta configuracao do imposto ICMS.");
                }
            }
        }

        return icms;
    }

    /**
     * Reads all six ISSQN entries without checking any of them for emptiness. Unlike the ICMS, PIS
     * and COFINS helpers, nothing here raises the missing-configuration error, so empty entries
     * flow straight into the Issqn constructor together with the given rate.
     */
    private Issqn getIssqnDoXML(String aliquota) throws TelleviaCheckedException{

        String vDeducISSQN, cMunFG, cListServ, cServTribMun, cNatOp, indIncFisc;

        vDeducISSQN = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\vDeducISSQN");
        cMunFG = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\cMunFG");
        cListServ = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\cListServ");
        cServTribMun = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\cServTribMun");
        cNatOp = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\cNatOp");
        indIncFisc = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\ISSQN\\indIncFisc");

        return new Issqn(vDeducISSQN, aliquota, cMunFG, cListServ, cServTribMun, cNatOp, indIncFisc);
    }

    /**
     * Same selection scheme as the COFINS helper, applied to the PIS paths: ALIQ, QTDE, NT, SN,
     * OUTR, ST. The first non-empty CST decides the group, pPIS takes precedence over vAliqProd in
     * OUTR and ST, and -99 is thrown when no group is configured.
     */
    private Pis getPisDoXML() throws TelleviaCheckedException{
        String CST, pPis, vAliqProd;
        
        Pis pis = new Pis();
                
        CST = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISALIQ\\CST");
        
        if(!CST.isEmpty()){
            pPis = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISALIQ\\pPIS");
            pis.setPISALIQ(new Pisaliq(CST, pPis));
        }
        else{
            CST = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISQTDE\\CST");
            
            if(!CST.isEmpty()){
                vAliqProd = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISQTDE\\vAliqProd");
                pis.setPISQTDE(new Pisqtde(CST, vAliqProd));
            }
            else{
                CST = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISNT\\CST");

                if(!CST.isEmpty()){                            
                    pis.setPISNT(new Pisnt(CST));
                }
                else{
                    CST = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISSN\\CST");

                    if(!CST.isEmpty()){                            
                        pis.setPISSN(new Pissn(CST));
                    }
                    else{
                        CST = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISOUTR\\CST");

                        if(!CST.isEmpty()){
                            // Gives vAliqProd a definite value, so that "" is passed when pPIS is
                            // configured.
                            pPis = "";
                            vAliqProd = "";
                            pPis = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISOUTR\\pPIS");

                            if (pPis.isEmpty()) {
                                vAliqProd = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISOUTR\\vAliqProd");
                            }

                            pis.setPISOUTR(new Pisoutr(CST, pPis, vAliqProd));                        
                        }
                        else{
                            CST = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISST\\CST");
                            
                            if (CST.isEmpty()) {
                                throw new TelleviaCheckedException(-99,
                                        "Erro encontrado: Falta configuracao do imposto PIS.");
                            }
                            else{
                                // As in the OUTR branch, vAliqProd defaults to "" so that only one
                                // of the two values reaches Pisst.
                                pPis = "";
                                vAliqProd = "";
                                pPis = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISST\\pPIS");

                                if (pPis.isEmpty()) {
                                    vAliqProd = satFrameworkXml.RegRetornarValor_SAT("IMPOSTO\\PIS\\PISST\\vAliqProd");
                                }

                                pis.setPISST(new Pisst(pPis, vAliqProd));                                                                    
                            }
                        }
                    }
                }
            }
        }
        
        return pis;
    }
    
    /**
     * Replaces the in-memory sale only. The persisted copy is left untouched;
     * tCFeCancelar_SAT_Backend deletes both.
     */
    public void LimpaInfCFe(){        
        infCFe = new InfCFe();
    }

    /**
     * Writes through to the live configuration object, so later lookups made by this instance (tax
     * fallbacks, separator, indRegra) see the new value.
     */
    public void RegAlterarValor_SAT(String identificacao, String valor) { 
        satFrameworkXml.RegAlterarValor_SAT(identificacao, valor);
    }

    public String RegRetornarValor_SAT(String caminho) {
        return satFrameworkXml.RegRetornarValor_SAT(caminho);
    }

    /**
     * Allowed only while no coupon is open (state 0), otherwise it throws -130. The recipient is
     * always recorded, even with an empty document. The delivery address is stored only when both
     * the consumer document and the street are non-empty. No state value is assigned here; any
     * change of estadoVenda comes from InfCFe.
     */
    public void aCFAbrir_SAT_Backend(String docConsumidor, String nomeConsumidor, String enderEntLogradouro, String enderEntNumero, 
            String enderEntComplemento, String enderEntBairro, String enderEntCidade, String enderEntEstado) throws TelleviaCheckedException{
        
        if(infCFe.getEstadoVenda() != 0)
            throw new TelleviaCheckedException(-130, 
                    "Erro encontrado: CFe SAT já aberto.");
        
        infCFe.setDest(docConsumidor, nomeConsumidor);
        
        if(!docConsumidor.isEmpty()){
            if(!enderEntLogradouro.isEmpty())
                infCFe.setEntrega(enderEntLogradouro, enderEntNumero, enderEntComplemento, enderEntBairro, enderEntCidade, enderEntEstado);
        }        
    }
    
    /**
     * Valid only during item sale (state 2). It delegates to the same InfCFe call as
     * aCFCancelarDescontoItem_SAT_Backend, so cancelling a surcharge and cancelling a discount
     * perform the identical operation on the item.
     */
    public void aCFCancelarAcrescimoItem_SAT_Backend(String itemAVenda) throws TelleviaCheckedException{
        
        if(infCFe.getEstadoVenda() != 2)
            throw new TelleviaCheckedException(-100, 
                    "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item.");
        
        infCFe.limpaDescontoAcrescimo(itemAVenda);
    }

    public void aCFCancelarDescontoItem_SAT_Backend(String itemAVenda) throws TelleviaCheckedException{
        
        if(infCFe.getEstadoVenda() != 2)
            throw new TelleviaCheckedException(-100, 
                    "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item.");
        
        infCFe.limpaDescontoAcrescimo(itemAVenda);
    }
    
    /**
     * Valid only in state 2. The item identifier is passed unchanged to InfCFe.cancelaItem, which
     * resolves it.
     */
    public void aCFCancelarItem_SAT_Backend(String itemAVenda) throws TelleviaCheckedException{
        
        if(infCFe.getEstadoVenda() != 2)
            throw new TelleviaCheckedException(-100, 
                    "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item.");
        
        infCFe.cancelaItem(itemAVenda);
    }
    
    /**
     * Lets the caller fix one tax group for the coupon before items are sold. It is valid in any
     * state above 0 and below 3. The dadosImposto string is split into positional fields, and each
     * tax type reads fixed positions from the result. Some positions are skipped: ALIQ/QTDE read 0
     * and 2, ST reads 1 and 3, and ISSQN skips 1 and 3. A tax name not listed, or too few fields
     * for the chosen type, both end in -99.
     */
    public void aCFConfImposto_SAT_Backend(String impostoAConfigurar, String dadosImposto) throws TelleviaCheckedException{

        if(infCFe.getEstadoVenda() == 0)
            throw new TelleviaCheckedException(-131, 
                    "Erro encontrado: Não existe CFe SAT aberto.");

        if(infCFe.getEstadoVenda() >= 3) 
            throw new TelleviaCheckedException(-132, 
                    "Erro encontrado: CFe SAT não esta em estado de venda.");

        // The separator is configurable. An empty entry falls back to ";", and a backslash has to
        // be turned into a regex that matches a literal backslash.
        String separador = satFrameworkXml.RegRetornarValor_SAT("CONFIGURACAO\\CaracterSeparador");

        // A barra invertida precisa ser escapada na expressao regular do split
        if(separador.equals("\\"))
                separador = "\\\\";

        if(separador.equals(""))
            separador = ";";

        // Except for the backslash case, which is already escaped, Pattern.quote makes the
        // separator literal, so "|" or "." split as characters rather than regex operators. The
        // positive limit 10 keeps trailing empty fields: "0;;" gives ["0","",""], so empty
        // trailing values still occupy their positions. Any text past the ninth separator stays in
        // the tenth element.
        String[] listaDados = dadosImposto.split(separador.equals("\\\\") ? separador : Pattern.quote(separador), 10);
            
        try{
            // The match is case-insensitive. For example, with ";" as separator, ("icms00",
            // "0;00;18.00") builds an Icms00 with origin "0", CST "00" and rate "18.00".
            switch (impostoAConfigurar.toUpperCase()) {
                case "ICMS00":
                    infCFe.setICMS(new Icms(new Icms00(listaDados[0], listaDados[1], listaDados[2])));
                    break;
                case "ICMS40":
                    infCFe.setICMS(new Icms(new Icms40(listaDados[0], listaDados[1])));
                    break;
                case "ICMSSN102":
                    infCFe.setICMS(new Icms(new Icmssn102(listaDados[0], listaDados[1])));
                    break;
                case "ICMSSN900":
                    infCFe.setICMS(new Icms(new Icmssn900(listaDados[0], listaDados[1], listaDados[2])));
                    break;
                case "PISALIQ":
                    infCFe.setPIS(new Pis(new Pisaliq(listaDados[0], listaDados[2])));
                    break;
                case "PISQTDE":
                    infCFe.setPIS(new Pis(new Pisqtde(listaDados[0], listaDados[2])));
                    break;
                case "PISNT":
                    infCFe.setPIS(new Pis(new Pisnt(listaDados[0])));
                    break;
                case "PISSN":
                    infCFe.setPIS(new Pis(new Pissn(listaDados[0])));
                    break;
                case "PISOUTR":
                    infCFe.setPIS(new Pis(new Pisoutr(listaDados[0], listaDados[2], listaDados[4])));
                    break;
                case "PISST":
                    infCFe.setPIS(new Pis(new Pisst(listaDados[1], listaDados[3])));
                    break;
                case "COFINSALIQ":
                    infCFe.setCOFINS(new Cofins(new Cofinsaliq(listaDados[0], listaDados[2])));
                    break;
                case "COFINSQTDE":
                    infCFe.setCOFINS(new Cofins(new Cofinsqtde(listaDados[0], listaDados[2])));
                    break;
                case "COFINSNT":
                    infCFe.setCOFINS(new Cofins(new Cofinsnt(listaDados[0])));
                    break;
                case "COFINSSN":
                    infCFe.setCOFINS(new Cofins(new Cofinssn(listaDados[0])));
                    break;
                case "COFINSOUTR":
                    infCFe.setCOFINS(new Cofins(new Cofinsoutr(listaDados[0], listaDados[2], listaDados[4])));
                    break;
                case "COFINSST":
                    infCFe.setCOFINS(new Cofins(new Cofinsst(listaDados[1], listaDados[3])));
                    break;
                case "ISSQN":
                    infCFe.setISSQN(new Issqn(listaDados[0], listaDados[2], listaDados[4], listaDados[5], listaDados[6], listaDados[7], listaDados[8]));
                    break;
                default:
                    throw new TelleviaCheckedException(-99, 
                            "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro");
            }
        }       
        catch(java.lang.ArrayIndexOutOfBoundsException e){
            throw new TelleviaCheckedException(-99, 
                    "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro");
        }
    }
    
    /**
     * Adding a payment is accepted in the subtotal state (3) and in the payment state (4). The
     * separate state-0 check gives "no coupon" its own error code, -131, instead of -134.
     */
    public void aCFEfetuarPagamento_SAT_Backend(String idMeioPag, String valorPag, String descrMeioPag) throws TelleviaCheckedException{ 
        
        if(infCFe.getEstadoVenda() == 0)
            throw new TelleviaCheckedException(-131, 
                    "Erro encontrado: Não existe CFe para pagar.");
        
        if(infCFe.getEstadoVenda() != 3 && infCFe.getEstadoVenda() != 4)
            throw new TelleviaCheckedException(-134, 
                    "Erro encontrado: O CFe não esta em estado de pagamento.");
        
        //Adiciona o meio pagamento       
        infCFe.setPagamentoSat(idMeioPag, valorPag, descrMeioPag);
        
    }
    
    /**
     * Reversing a payment is narrower than adding one: it is accepted only in state 4, not in
     * state 3.
     */
    public void aCFEstornarPagamento_SAT_Backend(String idMeioPag, String valorPag, String descrMeioPag) throws TelleviaCheckedException{ 
        
        if(infCFe.getEstadoVenda() == 0)
            throw new TelleviaCheckedException(-131, 
                    "Erro encontrado: Não existe CFe para pagar.");
        
        if(infCFe.getEstadoVenda() != 4)
            throw new TelleviaCheckedException(-134, 
                    "Erro encontrado: O CFe não esta em estado de estorno de pagamento.");
        
        //Estorna o meio pagamento        
        infCFe.estornaPagamento(idMeioPag, valorPag, descrMeioPag);
    }
    
    /**
     * Valid only in state 2. The configured indRegra is passed along with the item, so the
     * surcharge is computed under the same rounding or truncation rule value that
     * aCFVender_SAT_Backend uses.
     */
    public void aCFLancarAcrescimoItem_SAT_Backend(String itemAVenda, String msgPromocional, String tipoAcresc) throws TelleviaCheckedException{     
        
        if(infCFe.getEstadoVenda() != 2)
            throw new TelleviaCheckedException(-100, 
                    "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item.");
        
        String indRegra = satFrameworkXml.RegRetornarValor_SAT("PROD\\indRegra");
        
        infCFe.setAcrescimoItem(itemAVenda, msgPromocional, tipoAcresc, indRegra);
    }
    
    /**
     * Mirror of the surcharge method: state 2 only, with the same configured indRegra passed into
     * InfCFe.setDescontoItem.
     */
    public void aCFLancarDescontoItem_SAT_Backend(String itemAVenda, String msgPromocional, String tipoDesc) throws TelleviaCheckedException{       
        
        if(infCFe.getEstadoVenda() != 2)
            throw new TelleviaCheckedException(-100, 
                    "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item.");
        
        String indRegra = satFrameworkXml.RegRetornarValor_SAT("PROD\\indRegra");
        
        infCFe.setDescontoItem(itemAVenda, msgPromocional, tipoDesc, indRegra);
    }
    
    /**
     * Totalization is accepted only during item sale (state 2). The state-3 subtotal check in
     * rInfoEstendida_SAT_Backend relies on InfCFe moving the sale past state 2.
     */
    public void aCFTotalizar_SAT_Backend(String tipoTotalizacao, String mensagemPromocional) throws TelleviaCheckedException{        
        
        if(infCFe.getEstadoVenda() != 2)
            throw new TelleviaCheckedException(-100, 
                    "Erro encontrado: Estado inválido do CFe. Operação só pode ser executada em estado de venda de item.");
        
        String indRegra = satFrameworkXml.RegRetornarValor_SAT("PROD\\indRegra");

        infCFe.setTotalizacao(tipoTotalizacao, mensagemPromocional, indRegra);
    }
    
    /**
     * Adds one item line. It is allowed in any state above 0 and below 3. Before the item is
     * recorded, an ICMS or ISSQN group is resolved from the aliquota code, PIS and COFINS are
     * filled from the configuration if still unset, and NCM/CFOP default to the configuration when
     * passed empty.
     */
    public void aCFVender_SAT_Backend(String aliquota, String codProd, String produto, String quantidade, String unidadeMedida, 
            String preco, String desconto, String acrescimo, String codNCM, String codCFOP, String codCEST) throws TelleviaCheckedException {
     
        String indRegra;
        
        if(infCFe.getEstadoVenda() == 0)
            throw new TelleviaCheckedException(-131, 
                    "Erro encontrado: Não existe CFe SAT aberto.");
        
        if(infCFe.getEstadoVenda() >= 3)
            throw new TelleviaCheckedException(-132, 
                    "Erro encontrado: CFe SAT não esta em estado de venda.");
        
        // An empty rate means "use what aCFConfImposto_SAT_Backend already set". The sale is
        // rejected only when neither an ICMS nor an ISSQN group is present.
        if(aliquota.isEmpty()){
            if(infCFe.getICMS() == null){
                if(infCFe.getISSQN() == null)
                    throw new TelleviaCheckedException(-99, 
                        "Erro encontrado: Falta configuracao do imposto ICMS ou ISSQN.");
            }
        }
        else{
            // Normalizes the decimal comma before pattern matching, so "18,00" and "18.00" are
            // treated alike.
            aliquota = aliquota.replace(",", ".");
            
            // The full-match patterns accept F1, F2, F3, II, I1 and I2. For these codes, the
            // configured ICMS group is tried first with rate "00.00". If no ICMS group is
            // configured, the configured ISSQN group is used instead. Only when both attempts
            // throw does the combined ICMS-or-ISSQN error appear.
            if (aliquota.matches("F[123]") || aliquota.matches("I[I12]")){
                // Aliquota fixa: usa a configuracao do XML com aliquota zerada
                try {
                    infCFe.setICMS(getIcmsDoXML("00.00"));
                }
                catch (TelleviaCheckedException e) {
                    try {
                        infCFe.setISSQN(getIssqnDoXML("00.00"));
                    }
                    catch (TelleviaCheckedException f) {
                        throw new TelleviaCheckedException(-99, 
                                "Erro encontrado: Falta configuracao do imposto ICMS ou ISSQN.");
                    }
                }
            }
        
            else if (aliquota.matches("S\\d\\d\\.?\\d\\d")) {
                // Fazer setISSQN
                aliquota = aliquota.replace("S", "");

                // Only the four-digit form lacks a point. Inserting it two places from the end
                // turns "1800" into "18.00".
                if (aliquota.length() == 4) {
                    StringBuffer sb = new StringBuffer(aliquota);
                    sb.insert(aliquota.length() - 2, ".");
                    aliquota = sb.toString();
                }
               
                infCFe.setISSQN(getIssqnDoXML(aliquota));
            }
            
            else if (aliquota.matches("T?\\d\\d\\.?\\d\\d")) {
                // Fazer setICMS
                aliquota = aliquota.replace("T", "");
                if (aliquota.length() == 4) {
                    StringBuffer sb = new StringBuffer(aliquota);
                    sb.insert(aliquota.length() - 2, ".");
                    aliquota = sb.toString();
                }
                
                infCFe.setICMS(getIcmsDoXML(aliquota));
            }
            
            else
                throw new TelleviaCheckedException(-99, 
                    "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro.");
        }
           
        // PIS and COFINS come from the configuration only when the sale has none yet. A group set
        // through aCFConfImposto_SAT_Backend, or loaded for an earlier item, is therefore kept and
        // reused for this item.
        if(infCFe.getCOFINS() == null)
            infCFe.setCOFINS(getConCofinsDoXML());
                
        if(infCFe.getPIS() == null)
            infCFe.setPIS(getPisDoXML());

        if(codNCM.isEmpty())
            codNCM = satFrameworkXml.RegRetornarValor_SAT("PROD\\NCM");

        if(codCFOP.isEmpty())
            codCFOP = satFrameworkXml.RegRetornarValor_SAT("PROD\\CFOP");

        // indRegra always comes from the configuration; there is no parameter to override it per
        // item.
        indRegra = satFrameworkXml.RegRetornarValor_SAT("PROD\\indRegra");

        infCFe.setDet(codProd, produto, quantidade, unidadeMedida, preco, desconto, acrescimo, codNCM, codCFOP, indRegra, codCEST);
    }

    /**
     * Only in state 4. Unlike the other payment methods, there is no separate state-0 check, so
     * with no coupon open the error is -134 rather than -131.
     */
    public void aCFeCancelarFormaPagamento_SAT_Backend(String idMeioPag) throws TelleviaCheckedException{
        
        if(infCFe.getEstadoVenda() != 4)
            throw new TelleviaCheckedException(-134, 
                    "Erro encontrado: O CFe não esta em estado de cancelamento de pagamento.");
        
        infCFe.removePagamentoSat(idMeioPag);
    }

    public int getEstadoVenda(){
        return infCFe.getEstadoVenda();
    }

    /**
     * Returns the live configuration instance, not a copy, so changes made through it affect this
     * object's later lookups.
     */
    public SAT_Framework_XML getSatFrameworkXml() {
        return satFrameworkXml;
    }

    /**
     * Answers an information query whose meaning depends on both indice (1 to 13) and the sale
     * state. In state 0 the answers come from the last emitted coupon file. In states 2, 3 and 4
     * they come from the sale in memory. State 1 always throws -136. A non-numeric indice fails in
     * Integer.parseInt with an unchecked NumberFormatException before any state check.
     */
    public String rInfoEstendida_SAT_Backend(String indice, Context ctx) throws TelleviaCheckedException{
        
        String retorno = "";
        
        if(Integer.parseInt(indice) < 1 || Integer.parseInt(indice) > 13)
            throw new TelleviaCheckedException(-99, 
                    "Parâmetro inválido.");
        
        // Estado Inicial, nao tem cfe aberto.
        if(infCFe.getEstadoVenda() == 0){

            // The configured consultation key doubles as the base file name, so the file read is
            // "<key>.xml" in storage reachable through ctx.
            String arquivoChaveConsulta = satFrameworkXml.RegRetornarValor_SAT("CONFIGURACAO\\chaveConsulta");

            retorno = Utils.fnLerArquivoTexto(arquivoChaveConsulta + ".xml", ctx);    

            // A plain substring test on the file text decides whether the last coupon was a
            // cancellation. Several indices are accepted only for one of the two kinds.
            boolean cfeCancelado = retorno.contains("<CFeCanc>");
            
            switch(Integer.parseInt(indice)){
                // Indices 1 and 2 return the same tag, nCFe or nserieSAT, for both a cancellation
                // and a normal coupon.
                case 1:                    
                    // Verifica se eh CFe Cancelamento ou CFe normal
                    if(cfeCancelado)
                        retorno = Utils.fnRetornarValorTagXML(retorno, "nCFe");
                    else
                        retorno = Utils.fnRetornarValorTagXML(retorno, "nCFe");
                    
                    return retorno;
                case 2:
                    // Verifica se eh CFe Cancelamento ou CFe normal
                    if(cfeCancelado)
                        retorno = Utils.fnRetornarValorTagXML(retorno, "nserieSAT");
                    else
                        retorno = Utils.fnRetornarValorTagXML(retorno, "nserieSAT");
                    
                    return retorno;
                // Date and time tags are concatenated with no separator. Index 11 returns the same
                // value but rejects cancellations.
                case 3:
                    // Verifica se eh CFe Cancelamento ou CFe normal
                    if(cfeCancelado){
                        retorno = Utils.fnRetornarValorTagXML(retorno, "dEmi") + 
                            Utils.fnRetornarValorTagXML(retorno, "hEmi");
                    }
                    else{
                        retorno = Utils.fnRetornarValorTagXML(retorno, "dEmi") + 
                            Utils.fnRetornarValorTagXML(retorno, "hEmi");
                    }
                    
                    return retorno;
                // For a cancellation, the 47 characters after chCanc=" are returned. If that
                // attribute is absent, indexOf yields -1, so the slice starts at position 7 of the
                // file text. For a normal coupon, the configured key itself is returned.
                case 4:
                    // Verifica se eh CFe Cancelamento ou CFe normal
                    if(cfeCancelado){
                        int posicaoAtributo = retorno.indexOf("chCanc=\"") + 8;
                        retorno = retorno.substring(posicaoAtributo, posicaoAtributo + 47);
                    }
                    else{
                        retorno = arquivoChaveConsulta;
                    }
                    
                    return retorno;
                // The QR code address is read from the configuration, not from the coupon file,
                // and only for a normal coupon.
                case 5:
                    // Verifica se eh CFe Cancelamento ou CFe normal
                    if(cfeCancelado){
                        throw new TelleviaCheckedException(-136, 
                                "CFe em estado inválido para execução do método.");
                    }
                    else{
                        retorno = satFrameworkXml.RegRetornarValor_SAT("prod\\urlqrcode");
                    }
                    
                    return retorno;
                case 6:
                    // Verifica se eh CFe Cancelamento ou CFe normal
                    if(cfeCancelado){
                        throw new TelleviaCheckedException(-136, 
                                "CFe em estado inválido para execução do método.");
                    }
                    else{
                        retorno = Utils.fnRetornarValorTagXML(retorno, "vCFe");
                    }
                    
                    return retorno;
                // Returns the raw content of the coupon file unchanged, whether it is a
                // cancellation or not.
                case 7:
                    return retorno;
                // Index 8 is the reverse of most others: it is valid only for a cancellation, and
                // returns the configured key. Indices 9 and 10 are not handled in state 0 and fall
                // through to -136.
                case 8:
                    // Verifica se eh CFe Cancelamento ou CFe normal
                    if(cfeCancelado){
                        retorno = arquivoChaveConsulta;
                    }
                    else{
                        throw new TelleviaCheckedException(-136, 
                                "CFe em estado inválido para execução do método.");
                    }                   
                    
                    return retorno;
                case 11:
                    if(cfeCancelado)
                        throw new TelleviaCheckedException(-136, 
                                "CFe em estado inválido para execução do método.");
                    retorno = Utils.fnRetornarValorTagXML(retorno, "dEmi") + 
                        Utils.fnRetornarValorTagXML(retorno, "hEmi");
                    return retorno;
                case 12:
                    if(cfeCancelado)
                        throw new TelleviaCheckedException(-136, 
                                "CFe em estado inválido para execução do método.");
                    retorno = Utils.fnRetornarValorTagXML(retorno, "DigestValue");
                    return retorno;
                case 13:            
                    if(cfeCancelado)
                        throw new TelleviaCheckedException(-136, 
                                "CFe em estado inválido para execução do método.");
                    retorno = Utils.fnRetornarValorTagXML(retorno, "xTexto");
                    return retorno;
                default:
                    throw new TelleviaCheckedException(-136, 
                            "CFe em estado inválido para execução do método.");
            }       
        }    
        else if(infCFe.getEstadoVenda() == 1){
            throw new TelleviaCheckedException(-136, 
                            "CFe em estado inválido para execução do método.");            
        }
        else{
            // Estado de venda de item
            if(infCFe.getEstadoVenda() == 2){
                // During item sale only indices 8 to 10 are answered, and each of them looks at
                // the last item in getDet(). With no items recorded, get(-1) throws an unchecked
                // IndexOutOfBoundsException.
                if(Integer.parseInt(indice) < 8 || Integer.parseInt(indice) > 10)
                    throw new TelleviaCheckedException(-136, 
                            "CFe em estado inválido para execução do método.");
                else if(Integer.parseInt(indice) == 8)
                    return infCFe.getDet().get(infCFe.getDet().size() - 1).getnItem();
                else if(Integer.parseInt(indice) == 9)
                    return infCFe.getDet().get(infCFe.getDet().size() - 1).getProd().getTipoDescAcr();
                else{
                    // Line value is quantity times unit price, plus the surcharge, minus the
                    // discount, with a missing surcharge or discount counted as 0. For example,
                    // qCom "2", vUnCom "3.50", vOutro "1" and vDesc null give 7.0 + 1.0 - 0.0 =
                    // 8.0, returned as "8.0".
                    Prod prod = infCFe.getDet().get(infCFe.getDet().size() - 1).getProd();
                    double valor = Double.parseDouble(prod.getqCom()) * Double.parseDouble(prod.getvUnCom());
                    valor += Double.parseDouble((prod.getvOutro() == null) ? "0" : prod.getvOutro());
                    valor -= Double.parseDouble((prod.getvDesc() != null) ? prod.getvDesc() : "0");
                    return Double.valueOf(valor).toString();
                }
            }
            // Estado SubTotal Impresso, total definido no CFe.
            else if(infCFe.getEstadoVenda() == 3){
                // In the subtotal state only index 1 is answered, and it returns the stored total
                // string as is.
                if(Integer.parseInt(indice) == 1)
                    return infCFe.getTotal().getvCFe();
                else
                    throw new TelleviaCheckedException(-136, 
                            "CFe em estado inválido para execução do método.");   
            }
            else{
                // Estados de totalizacao e pagamento
                if(Integer.parseInt(indice) == 1){
                    // Compares the coupon total against the amount paid so far, using exact double
                    // comparison. The result is "+" while money is still owed, "-" when the
                    // payments exceed the total, and "0" when they match exactly.
                    double valorTotal = Double.parseDouble(infCFe.getTotal().getvCFe());
                    double valorAPagar = Double.parseDouble(infCFe.getPgto().getTotalPago());
                    if(valorAPagar < valorTotal)
                        return "+";
                    else if(valorAPagar > valorTotal)
                        return "-";
                    else
                        return "0";
                }
                else if(Integer.parseInt(indice) == 2){
                    
                    // Returns the signed remaining balance as a double string: a total of 10.0
                    // with 4.0 paid gives "6.0", and a negative value means change is due.
                    double valorTotal = Double.parseDouble(infCFe.getTotal().getvCFe());
                    double valorAPagar = Double.parseDouble(infCFe.getPgto().getTotalPago());
                    
                    return ((valorTotal - valorAPagar)) + "";
                }
                else
                    throw new TelleviaCheckedException(-136, 
                            "CFe em estado inválido para execução do método.");
            
            }
        }            
    }    
    
    /**
     * Closes the sale, allowed only in state 4 with payments covering at least the total. It loads
     * issuer and identification data from the configuration into infCFe and serializes the whole
     * InfCFe into a string wrapped in a CFe element.
     */
    public String tCFEncerrar_SAT_Backend(String informacoesAdicionais, String metodoEspecifico, int valorRecebido, Context ctx) throws TelleviaCheckedException{
        double valorTotal, valorAPagar;
        
        String CNPJIdentificacao, signAC, numeroCaixa;
        String emitCNPJ, emitIE, emitIM, emitCRegTribISSQN, emitIndRatISSQN;
        String conteudo;
                
        StringWriter writer;
        SerializerConfig config; 
        CFeXmlSerializer serializer;
        
        if(infCFe.getEstadoVenda() == 0)
            throw new TelleviaCheckedException(-131, 
                    "Erro encontrado: Não existe CFe para pagar.");
        
        if(infCFe.getEstadoVenda() != 4)
            throw new TelleviaCheckedException(-135, 
                    "Erro encontrado: O CFe não esta em estado de encerramento.");
        
        // The total has to be read and compared here, before the line below sets it to null on the
        // sale.
        valorTotal = Double.parseDouble(infCFe.getTotal().getvCFe());
        valorAPagar = Double.parseDouble(infCFe.getPgto().getTotalPago());
        
        // Overpayment passes this check; only underpayment is rejected, reusing the -135
        // closing-state error.
        if(valorAPagar < valorTotal)
            throw new TelleviaCheckedException(-135, 
                    "Erro encontrado: O CFe não esta em estado de encerramento.");
                    
        infCFe.getTotal().setvCFe(null);
        
        // All identification and emitter data for the closing step comes from configuration paths,
        // not from method parameters.
        CNPJIdentificacao = satFrameworkXml.RegRetornarValor_SAT("IDENTIFICACAO_CFE\\CNPJ");
        signAC = satFrameworkXml.RegRetornarValor_SAT("IDENTIFICACAO_CFE\\signAC");
        numeroCaixa = satFrameworkXml.RegRetornarValor_SAT("IDENTIFICACAO_CFE\\numeroCaixa");
        emitCNPJ = satFrameworkXml.RegRetornarValor_SAT("EMIT\\CNPJ");
        emitIE = satFrameworkXml.RegRetornarValor_SAT("EMIT\\IE");
        emitIM = satFrameworkXml.RegRetornarValor_SAT("EMIT\\IM");
        emitCRegTribISSQN = satFrameworkXml.RegRetornarValor_SAT("EMIT\\cRegTribISSQN");
        emitIndRatISSQN = satFrameworkXml.RegRetornarValor_SAT("EMIT\\indRatISSQN");
        
        infCFe.setEncerramento(CNPJIdentificacao, signAC, numeroCaixa, emitCNPJ, emitIE, emitIM, emitCRegTribISSQN, 
            emitIndRatISSQN, informacoesAdicionais);
        
        // Cria o XML do CFe
        writer = new StringWriter();
        // The serializer writes into an in-memory StringWriter, so no file is created at this
        // step.
        config = new SerializerConfig(0);
        serializer = new CFeXmlSerializer(config);
        
        // Any serialization exception is only printed. The method still returns whatever was
        // written, wrapped in the tags, which on an early failure may be just "<CFe></CFe>".
        try {
            serializer.serialize(infCFe, writer);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        
        // The serializer's output is placed between the opening and closing CFe tags to form the
        // returned document.
        conteudo = "<CFe>".concat(writer.toString()).concat("</CFe>");
        
        return conteudo;
    }
    
    /**
     * Cancels the sale in progress by deleting its persisted copy first and then discarding the
     * in-memory object. As a result, a new SatNativo built on the same context cannot restore the
     * cancelled sale.
     */
    public void tCFeCancelar_SAT_Backend(){
        
        PersistenciaJSON.excluiPersistencia(context);
        LimpaInfCFe();
        
    }
}
