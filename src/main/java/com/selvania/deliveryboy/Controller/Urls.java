/*
 * Holds the backend endpoint strings and builds two Retrofit clients, one on BASE_URL and one on
 * UPI_BASE_URL, both exposing the same APIService interface. Callers create a Urls object and
 * reach the API through its service or upiService fields.
 */
package com.selvania.deliveryboy.Controller;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class Urls {
   /**
    * Each base URL is read from a system property once, when the class loads, so setting the
    * property later changes neither these constants nor the endpoint strings built from them.
    */
   public static final String BASE_URL = System.getProperty("deliveryboy.base_url", "https://backend.example/");
    public static final String UPI_BASE_URL = System.getProperty("deliveryboy.upi_url", "https://203.0.113.10:9000/api/v1/");
    public static final String YOUTUBE_URL = System.getProperty("deliveryboy.youtube_url", "https://www.googleapis.com/");
    public static final String LOGIN_BY_NUMBER = BASE_URL + "login";

    public static final String ERROR_LOG = BASE_URL + "api/v1/errors";

    public static final String ORDER_STATUS = BASE_URL + "api/v2/riders/orders/";

    /**
     * Constants ending in session_token= are prefixes, and the caller appends the token value to
     * complete the query string.
     */
    public static final String UPDATE_MONITORING_DATA = BASE_URL + "api/v2/riders/rider_monitoring?session_token=";

    public static final String GET_PAYMENT = BASE_URL + "api/v2/riders/payout?session_token=";

    public static final String CHANGE_LANGUAGE = BASE_URL + "api/v2/riders/language?session_token=";

    public static final String DELIVER_SKU = BASE_URL + "api/v3/riders/orders/";

    public static final String UPLOAD_DOCS = BASE_URL + "api/v2/riders/upload_document";


    /**
     * Scalars is registered before Gson so that String and primitive bodies stay plain text,
     * because Retrofit uses the first converter factory that accepts a type.
     */
    private Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(
                    providesOkHttpClientBuilder())
            .build();

    private Retrofit upiRetrofit = new Retrofit.Builder().baseUrl(UPI_BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(
                    providesOkHttpClientBuilder())
            .build();


    /**
     * Returns a new client on each call, so the two Retrofit instances share no connection pool;
     * 1200 seconds is a 20-minute read and connect limit.
     */
    private OkHttpClient providesOkHttpClientBuilder() {
        return new OkHttpClient.Builder()
                .readTimeout(1200, TimeUnit.SECONDS)
                .connectTimeout(1200, TimeUnit.SECONDS)
                .build();
    }


    /**
     * These must stay below the Retrofit fields because instance initializers run in declaration
     * order, and retrofit would otherwise still be null here.
     */
    public final APIService service = retrofit.create(APIService.class);
    public final APIService upiService = upiRetrofit.create(APIService.class);


}
