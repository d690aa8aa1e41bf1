package com.galvevik.utils;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Retrofit service of the TURN provider at VidCallUtils.API_ENDPOINT: asks for the ICE servers of
 * a channel; the reply is read into TurnServerPojo.
 */
public interface TurnServer {
    @PUT("/_turn/{channel}")
    Call<TurnServerPojo> getIceCandidates(@Path("channel") String channel, @Header("Authorization") String authorization);
}
