/*
 * Keeps one lazily created instance that builds a Retrofit client with a Gson converter on first
 * use and hands out TurnServer API proxies from it.
 */
package com.galvevik.utils;

import android.content.Context;

import com.galvevik.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VidCallUtils {
    static VidCallUtils instance;
    private Retrofit retrofitInstance;

    public static VidCallUtils getInstance() {
        if (instance == null) {
            instance = new VidCallUtils();
        }
        return instance;
    }

    public TurnServer getRetrofitInstance(Context context) {
        // The base URL comes from the context passed on the first call, and later calls reuse that
        // client, ignoring their own context's string.
        if (retrofitInstance == null) {
            retrofitInstance = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.turn_api))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        // Each call creates a fresh proxy over the shared client.
        return retrofitInstance.create(TurnServer.class);
    }

    /**
     * The TURN provider's host. The requests go to R.string.turn_api, its setting (this machine in a test build).
     */
    public static final String API_ENDPOINT = "https://global.xirsys.net";
}
