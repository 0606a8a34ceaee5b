package br.com.tellevia.framework.mobile.gne;

/**
 * Supertipo comum das classes que guardam os valores de configuracao (uma por tag do XML de
 * configuracao), devolvidas por Op_XmlAuxiliar.escolherObj.
 */
public abstract class Tags {
}
