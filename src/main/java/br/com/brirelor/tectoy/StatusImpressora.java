/*
 * Ten printer states; statusImpressora() returns a single constant, so a switch over its result
 * can list every case.
 */
package br.com.brirelor.tectoy;

/**
 * Estado da impressora devolvido por {@link TecToy#statusImpressora()}.
 */
public enum StatusImpressora {
    OK,
    PREPARANDO_IMPRESSORA,
    ERRO_COMUNICACAO,
    SEM_PAPEL,
    TAMPA_ABERTA,
    ERRO_GUILHOTINA,
    GUILHOTINA_RESTAURADA,
    BLACK_MARK_NAO_ENCONTRADO,
    IMPRESSORA_NAO_ENCONTRADA,
    ERRO_DESCONHECIDO
}
