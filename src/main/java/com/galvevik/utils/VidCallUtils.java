package com.galvevik.utils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lazily created singleton. getInstance is not synchronized, so call it from one thread.
 */
public class VidCallUtils {
    static VidCallUtils instance;
    private Retrofit retrofitInstance;

    public static VidCallUtils getInstance() {
        if (instance == null) {
            instance = new VidCallUtils();
        }
        return instance;
    }

    /**
     * Retrofit is built once and reused. create() returns a new TurnServer proxy on every call.
     */
    public TurnServer getRetrofitInstance() {
        if (retrofitInstance == null) {
            retrofitInstance = new Retrofit.Builder()
                    .baseUrl(API_ENDPOINT)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofitInstance.create(TurnServer.class);
    }

    /**
     * Base URL for the TURN service requests. Retrofit needs it absolute.
     */
    public static final String API_ENDPOINT = "https://global.xirsys.net";
}
