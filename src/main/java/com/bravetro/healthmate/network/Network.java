/*
 * Builds, once and lazily, the Retrofit client behind the Api interface, pointed at port 8802 of
 * the configured host, with Gson for bodies, RxJava 2 for Observable results and an OkHttp client
 * that logs traffic in debug builds.
 */
package com.bravetro.healthmate.network;

import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.bravetro.healthmate.service.ConfigUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Network {
    /**
     * Read when Network loads, after ConfigUtil has built base, so a host system property must be
     * set before either class is first touched.
     */
    private static final String baseUrl = ConfigUtil.base + ":8802/";
    private static Api api;
    private static Api api6802;

    public static Api getApi() {
        if (api == null) {
            api = new Retrofit.Builder().baseUrl(baseUrl).client(getClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build().create(Api.class);
        }
        return api;
    }



    private static OkHttpClient getClient() {
        HttpLoggingInterceptor loggingInterceptor =new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.d("HttpLogInfo",message);
            }
        });
        // Full request and response bodies are logged only when the app is a debug build; release
        // builds log nothing.
        loggingInterceptor.setLevel(AppUtils.isAppDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // Connect and read each time out after 30 seconds; the write timeout keeps OkHttp's
        // default.
        OkHttpClient okHttpclient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .build();
        return okHttpclient;
    }
}
