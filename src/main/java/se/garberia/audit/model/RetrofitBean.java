/*
 * Builds the Retrofit client used for server calls. It combines a Gson converter with a fixed date
 * pattern, an OkHttp client with long timeouts, and a base address read from a system property.
 */
package se.garberia.audit.model;

import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.androidannotations.annotations.EBean;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This class is responsible for consuming rest service.
 * It builds retrofit object which will be used in any updations with
 * server
 */
@EBean(scope = EBean.Scope.Singleton)
public class RetrofitBean {
    public final Retrofit retrofit;

    public RetrofitBean(){
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Dates are read and written without a time zone, as in 2020-01-31T14:05:00, and text in
        // another shape fails to parse.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        gsonBuilder.serializeSpecialFloatingPointValues();

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("audit.baseUrl", "https://api.example"))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create())).build();
    }
}
