/*
 * Retrofit call that posts a UserLogin as the body to the login endpoint and returns an
 * AuthenticatedUser.
 */
package com.solsara.krtapp.model;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthenticatedUserService {
    @POST("/allroles/webservices/AppKoppeling.asmx/Login")
    Call<AuthenticatedUser> login(@Body UserLogin user);
}
