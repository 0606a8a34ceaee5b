/*
 * Keeps one shared Retrofit instance with a Gson converter, pointed at the URL that is read from a
 * system property on every call.
 */
package br.com.brirelor.tectoy.service;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Cliente do serviço de reconhecimento facial. A URL vem da propriedade de sistema
 * {@value #PROPRIEDADE_URL} (padrão {@value #URL_PADRAO}) e deve terminar em "/".
 */
public class RetrofitClient {

    public static final String PROPRIEDADE_URL = "tectoy.biometria.url";
    public static final String URL_PADRAO = "http://127.0.0.1:8080/";

    private static Retrofit retrofit;

    public static synchronized Retrofit getRetrofitInstance() {
        String url = System.getProperty(PROPRIEDADE_URL, URL_PADRAO);
        // Rebuilt whenever the property changes, so a new URL takes effect on the next call, while
        // services created earlier keep the old instance.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(url)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
