/*
 * Caches two Retrofit instances: a Gson-converting client for regular calls, and a download client
 * whose OkHttp stack reports progress through one shared listener pool. Each getter rebuilds its
 * instance only when asked for a different base URL. Repeated calls with the same URL reuse the
 * cached instance, while switching hosts yields a fresh one.
 */
package com.solsara.krtapp.utils;

import okhttp3.OkHttpClient;

import pl.prilarel.retrofit_progress.ProgressConverterFactory;
import pl.prilarel.retrofit_progress.ProgressInterceptor;
import pl.prilarel.retrofit_progress.ProgressListenerPool;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static Retrofit retrofit = null;
    private static Retrofit retrofitDownload = null;

    /**
     * Passed to the interceptor and converter factory of each download client built here, so every
     * rebuilt download client uses this same pool.
     */
    private static ProgressListenerPool pool = new ProgressListenerPool();

    private static HostSelectionInterceptor hostInterceptor = new HostSelectionInterceptor();

    public static Retrofit getClient(String baseUrl) {
        // Compared against baseUrl().toString(), so the cached client is reused only when the
        // given string matches the form Retrofit reports exactly.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        hostInterceptor.setHost(baseUrl);
        return retrofit;
    }
    public static Retrofit getDownloadClient(String baseUrl) {
        if (retrofitDownload == null || !retrofitDownload.baseUrl().toString().equals(baseUrl)) {

            retrofitDownload = new Retrofit.Builder()
                    .client(new OkHttpClient.Builder()
                            .addInterceptor(new ProgressInterceptor(pool))
                            .build())
                    .baseUrl(baseUrl)
                    .addConverterFactory(new ProgressConverterFactory(pool))
                    .build();
        }
        hostInterceptor.setHost(baseUrl);
        return retrofitDownload;
    }

    private static OkHttpClient getOkHttpClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(hostInterceptor)
                .addInterceptor(new ProgressInterceptor(pool))
                .build();
    }
}
