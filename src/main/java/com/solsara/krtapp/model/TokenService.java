/*
 * Retrofit call that posts a caller-built RequestBody to the token endpoint with a fixed
 * form-urlencoded content type, converting the reply to a Token.
 */
package com.solsara.krtapp.model;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface TokenService {
    @POST("/oauth/token/")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    Call<Token> getToken(@Body RequestBody body);
}
