/*
 * Carries one ICE server entry as three public Strings. The Gson annotations map each field to the
 * JSON key of the same name, and toString prints all three.
 */
package com.galvevik.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IceServer {
    @Override
    public String toString() {
        return "IceServer{" +
                "url='" + url + '\'' +
                ", username='" + username + '\'' +
                ", credential='" + credential + '\'' +
                '}';
    }

    @Expose
    @SerializedName("url")
    public String url;

    @Expose
    @SerializedName("username")
    public String username;

    @Expose
    @SerializedName("credential")
    public String credential;
}
