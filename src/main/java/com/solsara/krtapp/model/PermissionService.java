/*
 * Retrofit call that checks permissions for a device guid and returns the raw response body for
 * the caller to read.
 */
package com.solsara.krtapp.model;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface PermissionService {
    @GET("/public/PEapi_CheckPermissionsAppDevice/{guid}")
    Call<ResponseBody> hasPermission(@Path("guid") String guid);
}
