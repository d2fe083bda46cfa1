/*
 * Retrofit call that fetches a file by id and hash as a raw body. Retrofit encodes both path
 * values, and a listener is attached through the progress library's download header.
 */
package com.solsara.krtapp.model;

import okhttp3.ResponseBody;

import pl.prilarel.retrofit_progress.ProgressListener;
import pl.prilarel.retrofit_progress.annotation.DownloadProgress;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface DownloadService {
    @GET("/public/PEFile/{id}/{hash}")
    Call<ResponseBody> download(@Path(value="id", encoded=false) String id, @Path(value="hash", encoded=false) String hash, @DownloadProgress @Header(DownloadProgress.HEADER) ProgressListener progressListener);
}
