package br.com.brirelor.tectoy.service;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Envio de fotos ao serviço de reconhecimento facial (caminhos relativos à URL de {@link RetrofitClient}).
 */
public interface UploadFile {

    @Multipart
    @POST("person/recognize")
    Call<PhotoRecognize> recognizePerson(@Part MultipartBody.Part photo);

    @Multipart
    @POST("person/register")
    Call<PhotoRecognize> registerPerson(@Part MultipartBody.Part photo, @Part MultipartBody.Part name, @Part MultipartBody.Part uid);
}
