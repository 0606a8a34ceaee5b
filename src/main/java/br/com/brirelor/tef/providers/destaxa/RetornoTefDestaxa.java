/*
 * Holds the fields of one Destaxa transaction result as strings, filled by DestaxaProvider from
 * the SDK's map and read back in its onEnd. Gson annotations fix the JSON names that toJson
 * writes: most match the Java field names, but marcara and tipoColeta use the SDK keys
 * automacao_coleta_mascara and automacao_coleta_tipo. Every field starts null and stays null
 * unless a constructor or setter assigns it.
 */
package br.com.brirelor.tef.providers.destaxa;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

/**
 * Package-private, so only code in this package can create or read it.
 */
class RetornoTefDestaxa {
    @SerializedName(value = "administradora")
    private String administradora;
    @SerializedName(value = "autorizacao")
    private String autorizacao;
    @SerializedName(value = "cnpjRede")
    private String cnpjRede;
    @SerializedName(value = "data")
    private String data;
    /**
     * The JSON name differs from the field name, so the output carries "automacao_coleta_mascara"
     * and not "marcara".
     */
    @SerializedName(value = "automacao_coleta_mascara")
    private String marcara;
    /**
     * Filled from the SDK key automacao_coleta_mensagem, yet serialized as "mensagemResultado".
     */
    @SerializedName(value = "mensagemResultado")
    private String mensagemResultado;
    @SerializedName(value = "nsu")
    private String nsu;
    @SerializedName(value = "nsuRede")
    private String nsuRede;
    @SerializedName(value = "numeroCartao")
    private String numeroCartao;
    @SerializedName(value = "pagamento")
    private String pagamento;
    @SerializedName(value = "parcelas")
    private String parcelas;
    @SerializedName(value = "rede")
    private String rede;
    @SerializedName(value = "relatorioTransacoes")
    private String relatorioTransacoes;
    @SerializedName(value = "tipoCartao")
    private String tipoCartao;
    /**
     * Serialized under the SDK key automacao_coleta_tipo instead of "tipoColeta".
     */
    @SerializedName(value = "automacao_coleta_tipo")
    private String tipoColeta;
    @SerializedName(value = "valor")
    private String valor;
    @SerializedName(value = "vencimento")
    private String vencimento;
    @SerializedName(value = "viaCliente")
    private String viaCliente;
    @SerializedName(value = "viaEstabelecimento")
    private String viaEstabelecimento;
    @SerializedName(value = "viaSMS")
    private String viaSMS;
    /**
     * Filled from the SDK key "mensagem"; it is the only field the one-argument constructor sets.
     */
    @SerializedName(value = "mensagem")
    private String mensagem;

    /**
     * DestaxaProvider uses this constructor and then fills the fields through the setters.
     */
    public RetornoTefDestaxa() {
    }

    /**
     * Leaves every field except mensagem null.
     */
    public RetornoTefDestaxa(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getAdministradora() {
        return administradora;
    }

    public String getAutorizacao() {
        return autorizacao;
    }

    public String getCnpjRede() {
        return cnpjRede;
    }

    public String getData() {
        return data;
    }

    public String getMarcara() {
        return marcara;
    }

    public String getMensagem() {
        return mensagem;
    }

    public String getMensagemResultado() {
        return mensagemResultado;
    }

    public String getNsu() {
        return nsu;
    }

    public String getNsuRede() {
        return nsuRede;
    }

    public String getNumeroCartao() {
        return numeroCartao;
    }

    public String getPagamento() {
        return pagamento;
    }

    public String getParcelas() {
        return parcelas;
    }

    public String getRede() {
        return rede;
    }

    public String getRelatorioTransacoes() {
        return relatorioTransacoes;
    }

    public String getTipoCartao() {
        return tipoCartao;
    }

    public String getTipoColeta() {
        return tipoColeta;
    }

    public String getValor() {
        return valor;
    }

    public String getVencimento() {
        return vencimento;
    }

    public String getViaCliente() {
        return viaCliente;
    }

    public String getViaEstabelecimento() {
        return viaEstabelecimento;
    }

    public String getViaSMS() {
        return viaSMS;
    }

    public void setAdministradora(String administradora) {
        this.administradora = administradora;
    }

    public void setAutorizacao(String autorizacao) {
        this.autorizacao = autorizacao;
    }

    public void setCnpjRede(String cnpjRede) {
        this.cnpjRede = cnpjRede;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMarcara(String marcara) {
        this.marcara = marcara;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public void setMensagemResultado(String mensagemResultado) {
        this.mensagemResultado = mensagemResultado;
    }

    public void setNsu(String nsu) {
        this.nsu = nsu;
    }

    public void setNsuRede(String nsuRede) {
        this.nsuRede = nsuRede;
    }

    public void setNumeroCartao(String numeroCartao) {
        this.numeroCartao = numeroCartao;
    }

    public void setPagamento(String pagamento) {
        this.pagamento = pagamento;
    }

    public void setParcelas(String parcelas) {
        this.parcelas = parcelas;
    }

    public void setRede(String rede) {
        this.rede = rede;
    }

    public void setRelatorioTransacoes(String relatorioTransacoes) {
        this.relatorioTransacoes = relatorioTransacoes;
    }

    public void setTipoCartao(String tipoCartao) {
        this.tipoCartao = tipoCartao;
    }

    public void setTipoColeta(String tipoColeta) {
        this.tipoColeta = tipoColeta;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public void setVencimento(String vencimento) {
        this.vencimento = vencimento;
    }

    public void setViaCliente(String viaCliente) {
        this.viaCliente = viaCliente;
    }

    public void setViaEstabelecimento(String viaEstabelecimento) {
        this.viaEstabelecimento = viaEstabelecimento;
    }

    public void setViaSMS(String viaSMS) {
        this.viaSMS = viaSMS;
    }

    public String toJson() {
        try {
            // A new Gson with default settings is built on each call. Default Gson leaves out null
            // fields, so an object built with only mensagem serializes as {"mensagem":"..."}, and
            // one with all fields null serializes as {}. Any exception propagates unchanged.
            return new Gson().toJson(this);
        } catch (Exception ex) {
            throw ex;
        }
    }
}
