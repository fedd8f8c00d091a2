package se.belsanor.garberia.audit.model;

import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.androidannotations.annotations.EBean;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit API bean.
 */
@EBean(scope = EBean.Scope.Singleton)
public class RetrofitBean {

    public final Retrofit retrofit;

    public RetrofitBean()
    {
        GsonBuilder gsonBuilder = new GsonBuilder();             // builder
        // The pattern has no time zone or fractional seconds, so dates are read and written in the
        // device's default zone, and other formats fail to convert.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");      // set date format
        // Gson normally throws on NaN or Infinity; this writes them out as they are.
        gsonBuilder.serializeSpecialFloatingPointValues();

        // build the OkHttp client
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS).build();

        // build the Retrofit API
        retrofit = new Retrofit.Builder()
                .baseUrl("https://mypages.example")                        // set base url
                .client(okHttpClient)                                      // add the okhttp client
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create())) // using gson to convert response
                .build();                                                  // return the build
    }
}
