/*
 * Sends JSON HTTP requests and reads the reply body as one string, and checks whether the device
 * has a connected active network. HttpAction sets the method, the headers and an optional
 * authorization value, writes a body only when one is given, then reads the response. Failures
 * reach the caller as thrown exceptions.
 */
package com.galvevik.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class httputils {
    public static  String HttpAction(String postUrl, JSONObject postData, String type,String auth) throws Exception {
        URL url = null;

        url = new URL(postUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Redirect responses are not followed, so a 3xx reply is read as it stands rather than as
        // its target.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod(type);
        conn.setRequestProperty("Content-Type", "Application/json");
        conn.setRequestProperty("charset", "utf-8");
        if(auth!=null) {
            conn.setRequestProperty("AUTHORIZATION", auth);
        }
        conn.setUseCaches(false);

        if(postData!=null) {
            conn.setDoOutput(true);
            conn.setDoInput(true);

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(postData.toString().getBytes("UTF-8"));
            wr.flush();
            wr.close();
        }
        int responseCode = conn.getResponseCode();

        StringBuilder builder = new StringBuilder();
        InputStream response = null;
        // For an error status of 400 or above, getInputStream throws an IOException, so the caller
        // gets an exception instead of the error body.
        response = conn.getInputStream();

        BufferedReader r = new BufferedReader(new InputStreamReader(response));
        String line;
        // readLine strips line endings and the lines are appended back to back, so a multi-line
        // reply comes back joined into one line.
        while((line = r.readLine())!=null){
            builder.append(line);
        }
        return builder.toString();
    }


    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which this method
        // treats as offline.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }
    private static String getdata(String address) throws IOException {

        URL url = new URL(address);
        StringBuilder builder = new StringBuilder();
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        int responseCode = conn.getResponseCode();
        InputStream in =  conn.getInputStream();

        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        String line;
        while((line = r.readLine())!=null){
            builder.append(line);
        }
        return builder.toString();

    }
}
