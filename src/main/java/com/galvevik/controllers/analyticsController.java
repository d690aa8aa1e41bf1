/*
 * Fetches a user's monthly analytics for a date range from the remote API and turns the four stat
 * arrays in the response into lists of label and value items. The constructor reads the stored
 * user once from the local database. geAnalytics then uses that user's username and authentication
 * value to build and authorise the request.
 */
package com.galvevik.controllers;

import android.content.Context;

import com.galvevik.R;
import com.galvevik.db.dbadapter;
import com.galvevik.models.AnalyticsItemModel;
import com.galvevik.models.AnalyticsModel;
import com.galvevik.models.UserModel;
import com.galvevik.utils.httputils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class analyticsController {

    dbadapter dba;
    private Context context;
    /**
     * Appended to the API base string; the query parameters follow it directly.
     */
    String rooturl = "api/analytics";
    private UserModel u;

    public UserModel getU() {
        return u;
    }

    /**
     * Opens the database only to load the stored user and then closes it; nothing else here
     * touches the database.
     */
    public analyticsController(Context con){
        context = con;

        //get local db objects
        dba = new dbadapter(context);
        dba.open();

        u = dba.getuser();

        dba.closedb();
    }

    /**
     * Returns null on any failure, such as a network error or a missing array key, rather than a
     * partial model.
     */
    public AnalyticsModel geAnalytics(String startdate,String enddate){
        try {

            // Start date, end date and username are URL-encoded as UTF-8 so that spaces and
            // symbols survive in the query string; type is fixed to month.
            String apiurl = context.getString(R.string.derm_api) + rooturl + "?startdate=" +
                    URLEncoder.encode(startdate,"UTF-8") + "&enddate=" + URLEncoder.encode(enddate,"UTF-8") +
                    "&username=" + URLEncoder.encode(u.username,"UTF-8")+"&type=month";

            String analyticsjson = httputils.HttpAction(apiurl, null, "GET", "Basic " + u.authentication);

            JSONObject analytics = new JSONObject(analyticsjson);

            JSONArray patientdata = analytics.getJSONArray("patientstats");
            JSONArray ratingdata = analytics.getJSONArray("ratingstats");
            JSONArray allocationdata = analytics.getJSONArray("allocationstats");
            JSONArray financialdata = analytics.getJSONArray("financialstats");

            List<AnalyticsItemModel> patientitems = new ArrayList<>();
            List<AnalyticsItemModel> ratingitems = new ArrayList<>();
            List<AnalyticsItemModel> allocationitems = new ArrayList<>();
            List<AnalyticsItemModel> financialitems = new ArrayList<>();

            for (int x=0;x<patientdata.length();x++){

                // The data value is kept as whatever object the JSON library returns from get,
                // with no conversion to a number type.
                AnalyticsItemModel item = new AnalyticsItemModel(
                        patientdata.getJSONObject(x).getString("label"),
                        patientdata.getJSONObject(x).get("data")
                );

                patientitems.add(item);

            }

            // The rating, financial and allocation arrays are each mapped the same way as the
            // patient array.
            for (int x=0;x<ratingdata.length();x++){
                AnalyticsItemModel item = new AnalyticsItemModel(
                        ratingdata.getJSONObject(x).getString("label"),
                        ratingdata.getJSONObject(x).get("data")
                );
                ratingitems.add(item);

            }

            for (int x=0;x<financialdata.length();x++){
                AnalyticsItemModel item = new AnalyticsItemModel(
                        financialdata.getJSONObject(x).getString("label"),
                        financialdata.getJSONObject(x).get("data")
                );
                financialitems.add(item);

            }

            for (int x=0;x<allocationdata.length();x++){
                AnalyticsItemModel item = new AnalyticsItemModel(
                        allocationdata.getJSONObject(x).getString("label"),
                        allocationdata.getJSONObject(x).get("data")
                );
                allocationitems.add(item);

            }

            // The type stored in the model is the one the response reports, not the requested
            // value.
            String type = analytics.getString("type");

            return new AnalyticsModel(
                    startdate,
                    enddate,
                    type,
                    patientitems,
                    ratingitems,
                    allocationitems,
                    financialitems
            );


        } catch (Exception ex){
            ex.printStackTrace();

            return null;
        }
    }
}
