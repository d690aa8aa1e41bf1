/*
 * Reads feed records from the local database. Each read opens the adapter, queries through
 * dba.getfeeds and closes it again; the stored user is loaded in the constructor.
 */
package com.galvevik.controllers;

import android.content.Context;

import com.galvevik.db.dbadapter;
import com.galvevik.models.FeedModel;
import com.galvevik.models.UserModel;

import java.util.List;

public class feedController {
    Context context;
    dbadapter dba;
    UserModel u;
    String rooturl="api/feed/";
    public feedController(Context c)
    {
        context=c;
       dba=new dbadapter(context);
        dba.open();
        u=dba.getuser();
        dba.closedb();
    }
    public List<FeedModel> getFeedsOffline()
    {
        dba.open();

      // A null filter asks getfeeds for every stored feed.
      List<FeedModel> feeds=dba.getfeeds(null);
        dba.closedb();

        return feeds;
    }
    public List<FeedModel> paginateFeeds(int pageno, int pagesize)
    {
        return null;
    }

    public List<FeedModel> getFeedUploads()
    {
        dba.open();
        // Keeps only feeds created on the device that are not yet uploaded.
        List<FeedModel> list =dba.getfeeds("islocal=1 and isuploaded=0");
        dba.closedb();
        return list;

    }
}
