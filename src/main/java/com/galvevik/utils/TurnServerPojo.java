/*
 * Holds a JSON reply for Gson, which maps the single-letter keys v, e, s and p onto the annotated
 * fields, with v nesting the iceServers list.
 */
package com.galvevik.utils;

import com.galvevik.models.IceServer;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TurnServerPojo {
    @SerializedName("v")
    @Expose
    public IceServerList iceServerList;
    @SerializedName("e")
    @Expose
    public Object e;
    @SerializedName("s")
    @Expose
    public Integer s;
    @SerializedName("p")
    @Expose
    public String p;

    public class  IceServerList{
        @SerializedName("iceServers")
        @Expose
        public List<IceServer> iceServers = null;

        }
}
