/*
 * Holds the parsed reply; Gson fills the private fields by name, so they need no setters and must
 * keep the JSON key names.
 */
package br.com.brirelor.tectoy.service;

/**
 * Resposta JSON do serviço de reconhecimento facial: {"code": ..., "retorno": {"resposta": {"name": ...}}}.
 * O nome cadastrado traz dois campos separados por "|".
 */
public class PhotoRecognize {

    private String code;
    private Retorno retorno;

    public String getCode() {
        return code;
    }

    public Retorno getRetorno() {
        return retorno;
    }

    /**
     * Any level is null when the reply omits it, so check each getter's result before calling the
     * next.
     */
    public static class Retorno {
        private Resposta resposta;

        public Resposta getResposta() {
            return resposta;
        }
    }

    public static class Resposta {
        private String name;

        public String getName() {
            return name;
        }
    }
}
