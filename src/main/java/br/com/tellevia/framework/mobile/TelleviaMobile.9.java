package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.tellevia.framework.mobile.sat.SatNativo;
import java.util.Map;

/**
 * Facade over the NFCe, NFSe and SAT back ends. Each public method returns an int status and
 * reports failures in one of two ways, chosen by the "TRATAEXCECAO" entry of mpConstFramework: any
 * value other than "FALSE" rethrows the error as an unchecked TelleviaException, while "FALSE" logs
 * it and returns its code instead.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

    private NFCe nf;
    private NFSe ns;

    /**
     * Set by the lazy construction path. Every NFCe method checks it first, so nf is built on the
     * first call rather than when this object is created.
     */
    private boolean iniciadoNFCe = false;
    private boolean iniciadoNFSe = false;

    private Map<String, String> mpConstFramework;

    /**
     * Static, so every TelleviaMobile instance in the process shares one SAT back end. The SAT
     * methods call construtorSatNativo() on every call, not just the first.
     */
    public static SatNativo satNativo;

    public int aCFIdentificarConsumidor_NFCe(String pszCPF, String pszRazao, String pszEndereco, String pszEmail, String pszCPF1, String pszNome, String pszEndereco1, String pszCPF2, String pszNome2, String pszEndereco2) {
        // pszEmail is passed to the back end but left out of this log line.
        log(1, "aCFIdentificarConsumidor_NFCe(" + pszCPF + ", " + pszRazao + ", " + pszEndereco + ", " + pszCPF1 + ", " + pszNome + ", " + pszEndereco1 + ", " + pszCPF2 + ", " + pszNome2 + ", " + pszEndereco2 + ")");

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            // Called before every NFCe operation, after the lazy construction and before any
            // arguments are handed to nf.
            nf.GerarXmlAuxiliar();

            // Ten slots in a fixed order: the consumer first, then two further CPF, name and
            // address triples. The back end reads them by position.
            String[] args = new String[10];

            args[0] = pszCPF;
            args[1] = pszRazao;
            args[2] = pszEndereco;
            args[3] = pszEmail;
            args[4] = pszCPF1;
            args[5] = pszNome;
            args[6] = pszEndereco1;
            args[7] = pszCPF2;
            args[8] = pszNome2;
            args[9] = pszEndereco2;


            int iRetorno = nf.fnIdentificarConsumidorNFCePersistencia(args);

            log(16, "aCFIdentificarConsumidor_NFCe(" + iRetorno + ", Identificacao do consumidor: " + pszRazao + ")");
            return iRetorno;

        } catch (TelleviaException e) {
            // The key "TRATAEXCECAO" must be present, or this comparison throws
            // NullPointerException and the original TelleviaException is lost. The comparison is
            // case sensitive: only the exact string "FALSE" turns error codes into return values.
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(65536, "aCFIdentificarConsumidor_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            log(16, "aCFIdentificarConsumidor_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
            return e.getCode();
        }
    }

    public int aCFIdentificarTransportadora_NFCe(String pszCPFCNPJCondutor, String pszNomeCondutor, String pszPlacaVeiculo, String pszUFVeiculo, String pszCPFCNPJCliente, String pszIE) {
        log(1,
                "aCFIdentificarTransportadora_NFCe(" + pszCPFCNPJCondutor + ", " + pszNomeCondutor + ", " + pszPlacaVeiculo
                        + ", " + pszUFVeiculo + ", " + pszCPFCNPJCliente + ", " + pszIE + ")");

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            // Six positional slots, read by the back end by position: driver CPF or CNPJ, driver
            // name, plate, plate state, customer CPF or CNPJ, state registration.
            String[] args = new String[6];

            args[0] = pszCPFCNPJCondutor;
            args[1] = pszNomeCondutor;
            args[2] = pszPlacaVeiculo;
            args[3] = pszUFVeiculo;
            args[4] = pszCPFCNPJCliente;
            args[5] = pszIE;

            int iRetorno = nf.fnIdentificarTranspNFCePersistencia(args);

            log(16, "aCFIdentificarTransportadora_NFCe(" + iRetorno + ", Transportadora identificada: " + pszNomeCondutor + ")");
            return iRetorno;

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFIdentificarTransportadora_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            log(16, "aCFIdentificarTransportadora_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
            return e.getCode();
        }
    }

    public int aCFLancarAcrescimoItem_NFCe(String pszItem, String pszChar, String pszValor) {
        log(1, "aCFLancarAcrescimoItem_NFCe(" + pszItem + ", " + pszChar + ", " + pszValor + ")");

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            // The same back end call serves both increases and decreases, and pszChar selects
            // which one. This entry point refuses anything containing "D", so it can only record
            // an increase, and rejects it with code -99. A null pszChar throws
            // NullPointerException here, which the catch below does not handle.
            if (pszChar.contains("D")) {
                throw new TelleviaException(-99, "Parametro invalido ou nulo");
            } else {

                int iRetorno = nf.fnLancarDescAcresItemNFCePersistencia(pszItem, pszChar, pszValor);

                log(16, "aCFLancarAcrescimoItem_NFCe(" + iRetorno + ", Acrescimo no item: " + pszItem + ")");
                return iRetorno;
            }
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFLancarAcrescimoItem_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            log(16, "aCFLancarAcrescimoItem_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
            return e.getCode();
        }
    }

    public int aCFLancarAcrescimoItem_SAT(String pszItem, String pszChar, String pszBuffMensagem) {
        log(1, "aCFLancarAcrescimoItem_SAT(" + pszItem + ", " + pszChar + ", " + pszBuffMensagem + ")");

        try {
            construtorSatNativo();

            // The SAT back end receives empty strings rather than nulls. Only the message buffer
            // is passed through trataParametroContabil, with mode 2.
            String item = pszItem == null ? "" : pszItem;
            String chart = pszChar == null ? "" : pszChar;
            String bMsg = pszBuffMensagem != null ? trataParametroContabil(2, pszBuffMensagem) : "";

            satNativo.aCFLancarAcrescimoItem_SAT_Backend(item, chart, bMsg);

            log(16, "aCFLancarAcrescimoItem_SAT(1)");
            // Success is reported as the constant 1, because the SAT back end call returns no
            // status of its own.
            return 1;

        } catch (TelleviaCheckedException e) {
            log(16, "aCFLancarAcrescimoItem_SAT(" + e.getCode() + ": " + e.getMessage() + ")");

            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                throw new TelleviaException(e.getCode(), e.getMessage());
            } else {
                return e.getCode();
            }
        }
    }

    public int aCFLancarDescontoItem_NFCe(String pszItem, String pszChar, String pszValor) {
        log(1, "aCFLancarDescontoItem_NFCe(" + pszItem + ", " + pszChar + ", " + pszValor + ")");

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            // Mirror of the increase entry point: any pszChar containing "A" is rejected with -99,
            // so this method can only record a decrease. A null pszChar throws
            // NullPointerException, which escapes the catch.
            if (pszChar.contains("A")) {
                throw new TelleviaException(-99, "Parametro invalido ou nulo");
            } else {
                int iRetorno = nf.fnLancarDescAcresItemNFCePersistencia(pszItem, pszChar, pszValor);

                log(16, "aCFLancarDescontoItem_NFCe(" + iRetorno + ", Desconto no item: " + pszItem + ")");
                return iRetorno;
            }

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFLancarDescontoItem_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            log(16, "aCFLancarDescontoItem_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
            return e.getCode();
        }
    }

    public int aCFLancarDescontoItem_SAT(String pszItem, String pszChar, String pszBuffMensagem) {
        log(1, "aCFLancarDescontoItem_SAT(" + pszItem + ", " + pszChar + ", " + pszBuffMensagem + ")");

        try {
            construtorSatNativo();

            String item = pszItem == null ? "" : pszItem;
            String chart = pszChar == null ? "" : pszChar;
            String bMsg  = pszBuffMensagem != null ? trataParametroContabil(2, pszBuffMensagem) : "";

            satNativo.aCFLancarDescontoItem_SAT_Backend(item, chart, bMsg);

            log(16, "aCFLancarDescontoItem_SAT(1)");
            return 1;

        } catch (TelleviaCheckedException e) {
            log(16, "aCFLancarDescontoItem_SAT(" + e.getCode() + ": " + e.getMessage() + ")");

            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                throw new TelleviaException(e.getCode(), e.getMessage());
            } else {
                return e.getCode();
            }
        }
    }

    public int aCFMsgPromocional_NFCe(String pszTexto, String pszImposto) {
        log(1, "aCFMsgPromocional_NFCe(" + pszTexto + ", " + pszImposto + ")");
        // Declared outside the try so the success path can log and return it after the catch
        // block.
        int iRetorno;
        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            iRetorno = nf.fnMensagemPromocional(pszTexto, pszImposto);

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFMsgPromocional_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            log(16, "aCFMsgPromocional_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
            return e.getCode();
        }

        log(16, "aCFMsgPromocional_NFCe(" + iRetorno + ")");
        return iRetorno;

    }

    public int aCFTotalizar_NFCe(String pszTipoFormulation, String pszCampo) {
        log(1, "aCFTotalizar_NFCe(" + pszTipoFormulation + ", " + pszCampo + ")");

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            // Index 0 carries the total type and index 1 the field. The back end reads them by
            // position.
            String[] args = new String[2];
            args[0] = pszTipoFormulation;
            args[1] = pszCampo;

            int iRetorno = nf.fnTotalizarNFCePersistencia(args);

            log(16, "aCFTotalizar_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFTotalizar_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            log(16, "aCFTotalizar_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
            return e.getCode();
        }
    }

    public int aCFTotalizar_SAT(String pszSubTotal, String pszBuffMensagem) {
        log(1, "aCFTotalizar_SAT(" + pszSubTotal + ", " + pszBuffMensagem + ")");

        try {
            construtorSatNativo();

            String subT = pszSubTotal == null ? "" : pszSubTotal;
            String bMsg = pszBuffMensagem != null ? trataParametroContabil(2, pszBuffMensagem) : "";

            satNativo.aCFTotalizar_SAT_Backend(subT, bMsg);

            log(16, "aCFTotalizar_SAT(1)");
            return 1;

        } catch (TelleviaCheckedException e) {
            log(16, "aCFTotalizar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");

            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                throw new TelleviaException(e.getCode(), e.getMessage());
            } else {
                return e.getCode();
            }
        }
    }

    public int aCFValorLeiImposto_NFCe(String pszValorImpostoMemoria) {
        log(1, "aCFValorLeiImposto_NFCe(" + pszValorImpostoMemoria + ")");

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();
            // Stores the tax value in a static field of Utils instead of passing it to nf. It is
            // therefore shared across instances and stays set until it is overwritten.
            Utils.pszValorImpostoMemoria = pszValorImpostoMemoria;

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFValorLeiImposto_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            log(16, "aCFValorLeiImposto_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
            return e.getCode();
        }
        log(16, "aCFValorLeiImposto_NFCe(1)");
        return 1;
    }

    public int aCFVenderCompleto_NFCe(String pszCodigo, String pszDescricao, String pszQuantidade, String pszValor, String pszUn, String pszChar,
                                      String pszValorDescontoAcrescimo, String pszDescontoAcrescimo, String pszFormaPagamento, String pszValorPagamento, String pszMensagemPromocional) {
        log(1,
                "aCFVenderCompleto_NFCe(" + pszCodigo + ", " + pszDescricao + ", " + pszQuantidade + ", " + pszValor
                        + ", " + pszUn + ", " + pszChar + ", " + pszValorDescontoAcrescimo + ", " + pszDescontoAcrescimo + ", "
                        + pszFormaPagamento + ", " + pszValorPagamento + ", " + pszMensagemPromocional + ")");

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            int iRetorno = nf.fnVenderCompletoNFCePersistencia(pszCodigo, pszDescricao, pszQuantidade, pszValor, pszUn, pszChar, pszValorDescontoAcrescimo,
                    pszDescontoAcrescimo, pszFormaPagamento, pszValorPagamento, pszMensagemPromocional);

            log(16, "aCFVenderCompleto_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFVenderCompleto_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            log(16, "aCFVenderCompleto_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
            return e.getCode();
        }

    }

    public int aCFVenderCompleto_SAT(String pszCodigo, String pszDescricao, String pszQuantidade, String pszValor, String pszUn, String pszChar,
                                     String pszValorDescontoAcrescimo, String pszDescontoAcrescimo, String pszFormaPagamento, String pszValorPagamento, String pszMensagemPromocional) {
        log(1, "aCFVenderCompleto_SAT(" + pszCodigo + ", " + pszDescricao + ", " + pszQuantidade + ", " + pszValor + ", " + pszUn + ", "
                + pszChar + ", " + pszFormaPagamento + ", " + pszValorPagamento + ")");

        try {
            construtorSatNativo();

            String codigo = pszCodigo == null ? "" : pszCodigo;
            // Text fields use trataParametroContabil mode 4 and numeric fields use mode 2. Null
            // inputs skip the treatment and become "".
            String descricao = pszDescricao == null ? "" : trataParametroContabil(4, pszDescricao);
            String quantidade = pszQuantidade == null ? "" : trataParametroContabil(2, pszQuantidade);
            String valor = pszValor == null ? "" : pszValor;
            // The value passed in the back end's fifth position comes from pszUn, treated with
            // mode 2. The argument order here differs from the one aCFVender_SAT uses.
            String valorDesc = pszUn == null ? "" : trataParametroContabil(2, pszUn);
            String charDesc = pszChar == null ? "" : pszChar;
            String pagamento = pszFormaPagamento == null ? "" : pszFormaPagamento;
            String valorPagamento = pszValorPagamento == null ? "" : pszValorPagamento;
            String valorDescontoAcrescimo = pszValorDescontoAcrescimo == null ? "" : pszValorDescontoAcrescimo;
            String descontoAcrescimo = pszDescontoAcrescimo == null ? "" : pszDescontoAcrescimo;
            String mensagem = pszMensagemPromocional == null ? "" : pszMensagemPromocional;

            // pszValorDescontoAcrescimo and pszDescontoAcrescimo go after the payment fields, in
            // the last-but-two and last-but-one slots. The promotional message is always last.
            satNativo.aCFVender_SAT_Backend(codigo,
                    descricao,
                    quantidade,
                    valor,
                    valorDesc,
                    charDesc,
                    pagamento,
                    valorPagamento,
                    valorDescontoAcrescimo,
                    descontoAcrescimo,
                    mensagem);

            log(16, "aCFVenderCompleto_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e) {
            log(16, "aCFVenderCompleto_SAT(" + e.getCode() + ": " + e.getMessage() + ")");

            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                throw new TelleviaException(e.getCode(), e.getMessage());
            } else {
                return e.getCode();
            }
        }

    }

    public int aCFVenderXml_NFCe(String pszXml) {
        log(1, "aCFVenderXml_NFCe(" + pszXml + ")");

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();
            String lcNFiscal = pszXml;

            // Every "&" is escaped to "&amp;" before the text is parsed as XML. An input that
            // already contains "&amp;" becomes "&amp;amp;". A null pszXml throws
            // NullPointerException here, which the catch does not handle.
            if (lcNFiscal.contains("&")) {
                lcNFiscal = lcNFiscal.replace("&", "&amp;");
            }

            int iRetorno = nf.fnLerXmlVenda(lcNFiscal);

            log(16, "aCFVenderXml_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFVenderXml_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            log(16, "aCFVenderXml_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
            return e.getCode();
        }

    }


    public int aCFVender_NFCe(String pszCodigo, String pszDescricao, String pszQuantidade, String pszValor, String pszImposto, String pszUn,
                              String pszValorDescontoAcrescimo, String
                                      pszDescontoAcrescimo) {
        log(1,
                "aCFVender_NFCe(" + pszCodigo + ", " + pszDescricao + ", " + pszQuantidade + ", " + pszValor + ", " + pszImposto
                        + ", " + pszUn + ", "
                        + pszValorDescontoAcrescimo + ", " + pszDescontoAcrescimo + ")");
        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            // Reuses the full-sale path with no payment data: two empty strings follow pszUn and
            // the promotional message is "". pszImposto and pszUn take the places the full sale
            // gives to pszUn and pszChar.
            int iRetorno = nf.fnVenderCompletoNFCePersistencia(pszCodigo, pszDescricao, pszQuantidade, pszValor, pszImposto, pszUn,
                    "", "", pszValorDescontoAcrescimo, pszDescontoAcrescimo, "");

            log(16, "aCFVender_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFVender_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            log(16, "aCFVender_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
            return e.getCode();
        }
    }

    public int aCFVender_SAT(String pszCodigo, String pszDescricao, String pszQuantidade, String pszValor, String pszImposto, String pszUn,
                             String pszValorDescontoAcrescimo, String pszDescontoAcrescimo) {
        log(1,
                "aCFVender_SAT(" + pszCodigo + ", " + pszDescricao + ", " + pszQuantidade + ", " + pszValor + ", " + pszImposto
                        + ", " + pszUn + ", "
                        + pszValorDescontoAcrescimo + ", " + pszDescontoAcrescimo + ")");
        try {
            construtorSatNativo();

            String codigo = pszCodigo == null ? "" : pszCodigo;
            String descricao = pszDescricao == null ? "" : trataParametroContabil(4, pszDescricao);
            String quantidade = pszQuantidade == null ? "" : trataParametroContabil(2, pszQuantidade);
            String valor = pszValor == null ? "" : pszValor;
            String imposto = pszImposto == null ? "" : trataParametroContabil(2, pszImposto);
            String unidade = pszUn == null ? "" : pszUn;
            String valorDescontoAcrescimo = pszValorDescontoAcrescimo == null ? "" : pszValorDescontoAcrescimo;
            String descontoAcrescimo = pszDescontoAcrescimo == null ? "" : pszDescontoAcrescimo;

            // Reuses the full-sale back end call. The last three slots, which
            // aCFVenderCompleto_SAT uses for the discount or increase and the message, are sent as
            // "".
            satNativo.aCFVender_SAT_Backend(codigo,
                    descricao,
                    quantidade,
                    valor,
                    imposto,
                    unidade,
                    valorDescontoAcrescimo,
                    descontoAcrescimo,
                    "",
                    "",
                    "");

            log(16, "aCFVender_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e) {
            log(16, "aCFVender_SAT(" + e.getCode() + ": " + e.getMessage() + ")");

            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                throw new TelleviaException(e.getCode(), e.getMessage());
            } else {
                return e.getCode();
            }
        }
    }

    public int aCFeCancelarFormaPagamento_SAT(String pszTexto) {
        log(1, "aCFeCancelarFormaPagamento_SAT(" + pszTexto + ")");
        try {
            construtorSatNativo();

            // A null pszTexto is sent to the back end as "".
            String textoCancel = pszTexto == null ? "" : pszTexto;
            satNativo.aCFeCancelarFormaPagamento_SAT_Backend(textoCancel);

            log(16, "aCFeCancelarFormaPagamento_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e) {
            log(16, "aCFeCancelarFormaPagamento_SAT(" + e.getCode() + ": " + e.getMessage() + ")");

            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                throw new TelleviaException(e.getCode(), e.getMessage());
            } else {
                return e.getCode();
            }
        }
    }

    public int acfVender_NFSe(String pdValorPis, String pdValorCofins, String pdValorCsll, String pszQuantidadeServico, String pszValorUnitario,
                              String pszDescontoValor, String pszDescontoPercentual, String pszAliquotaIss, String pszNaturezaOperacao,
                              String pszCodigo, String pszDescricao, String pszCpfCnpj, String pszInscricaoEstadualRg) {
        log(1,
                "acfVender_NFSe(" + pdValorPis + ", " + pdValorCofins + ", " + pdValorCsll + ", " + pszQuantidadeServico + ", "
                        + pszValorUnitario + ", " + pszDescontoValor + ", " + pszDescontoPercentual + ", " + pszAliquotaIss + ", "
                        + pszNaturezaOperacao + ", " + pszCodigo + ", " + pszDescricao + ", " + pszCpfCnpj + ", " + pszInscricaoEstadualRg
                        + ")");

        try {
            if (!iniciadoNFSe) {
                construtorNFSe();
            }

            ns.GerarXmlAuxiliar();

            // The positions in this array are the contract with venderNFCePersistencia. Index 0 is
            // the PIS value and index 12 is the state registration or RG; reordering the array
            // changes what the back end reads.
            String[] args = new String[13];

            args[0] = pdValorPis;
            args[1] = pdValorCofins;
            args[2] = pdValorCsll;
            args[3] = pszQuantidadeServico;
            args[4] = pszValorUnitario;
            args[5] = pszDescontoValor;
            args[6] = pszDescontoPercentual;
            args[7] = pszAliquotaIss;
            args[8] = pszNaturezaOperacao;
            args[9] = pszCodigo;
            args[10] = pszDescricao;
            args[11] = pszCpfCnpj;
            args[12] = pszInscricaoEstadualRg;

            int iRetorno = ns.venderNFCePersistencia(args);

            log(16, "acfVender_NFSe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "acfVender_NFSe(" + e.getMessage() + ")");
                throw e;
            }
            // When errors are returned instead of thrown, the code comes from the static
            // Utils.erro rather than from e.getCode(), unlike every other method here.
            log(16, "acfVender_NFSe(" + Utils.erro + ")");
            return Utils.erro;
        }
    }

}
