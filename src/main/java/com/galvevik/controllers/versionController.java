/*
 * Fetches the Android app's latest and minimum supported versions from the server and keeps one
 * cached copy in the local database. getOnlineVersionModel refreshes that cache and reuses the
 * stored row's id, so the row is overwritten rather than duplicated; getOfflineVersion returns the
 * cached copy when offline.
 */
package com.galvevik.controllers;

import android.content.Context;

import com.galvevik.R;
import com.galvevik.db.dbadapter;
import com.galvevik.models.UserModel;
import com.galvevik.models.VersionModel;
import com.galvevik.utils.httputils;

import java.util.List;

import org.json.JSONObject;

public class versionController {
   Context context;
   dbadapter dba;
    String rooturl="api/version/";
    UserModel user;

    public versionController(Context ctx)
    {
        this.context=ctx;
        dba= new dbadapter(ctx);
        dba.open();
        user=dba.getuser();
        dba.closedb();
    }

    public VersionModel getOfflineVersion()
    {
        dba.open();
        List<VersionModel> models=dba.getversions(null);
        dba.closedb();
        // Only the first stored row counts; with no rows, null is returned.
        if(models.size()>0)
        {
            return models.get(0);
        }
        else
        {
            return null;
        }
    }

    public VersionModel getOnlineVersionModel()
    {
        try
        {
            dba.open();
            String response= httputils.HttpAction(
                    context.getString(R.string.derm_api)+rooturl+"android",null,"GET","Basic "+user.getAuthentication());
            if(response!="null" && response!=null) {
                JSONObject json = new JSONObject(response);
                // Each version has a display string and an integer number. A missing or mistyped
                // field throws, and the method returns null.
                VersionModel model = new VersionModel(-1, json.getString("latestversion"), json.getInt("latestversionnumber"),
                        json.getString("minimumsupportedversion"), json.getInt("minimumsupportedversionnumber"), json.getInt("id"));
                // getOfflineVersion closes the adapter, which is why it is reopened before saving.
                VersionModel offlinemodel = getOfflineVersion();
                dba.open();
                if (offlinemodel == null) {

                    dba.saveVersion(model, false);
                } else {
                    // Taking the cached row's id turns the save into an overwrite of that single
                    // row.
                    model.setId(offlinemodel.getId());
                    dba.saveVersion(model, true);
                }
                return model;
            }
            else
            {
                return null;
            }
        }
        catch (Exception ex)
        {
            dba.closedb();
            ex.printStackTrace();
        }
        return null;
    }

}
