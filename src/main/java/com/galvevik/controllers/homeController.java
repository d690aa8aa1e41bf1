/*
 * Caches the stored user and can refresh it from the server. isdoctor and getU answer from the
 * copy read in the constructor. SyncProfileServer replaces that copy with the database record,
 * updated from the server profile.
 */
package com.galvevik.controllers;

import android.content.Context;

import com.galvevik.R;
import com.galvevik.db.dbadapter;
import com.galvevik.models.UserModel;
import com.galvevik.utils.httputils;

import org.json.JSONObject;

public class homeController {


    private String rooturl="api/user/";
    private UserModel u;
    private Context context;
    dbadapter dba;

    public homeController(Context c) {
        context = c;

        dba = new dbadapter(context);


        u = dba.getuser();

        dba.closedb();
    }
    public boolean isdoctor()
    {
        // The role is compared ignoring case, so "Doctor" and "DOCTOR" both count.
        return u.getRolename().equalsIgnoreCase("doctor")?true:false;
    }
    public UserModel getU()
    {
        return this.u;
    }
    /**
     * Fetches "api/user/<serverid>" and copies the profile fields onto a fresh read of the stored
     * user, then saves it with dba.user(u, true). It returns the parsed server model, not the
     * merged one. It returns null on any failure and closes the database on both paths.
     */
    public UserModel SyncProfileServer() {
        dba.open();

        String url = context.getString(R.string.derm_api) + rooturl+u.getServerid();

        try {

            String data = httputils.HttpAction(url, null, "GET", "Basic " + u.authentication);
           JSONObject jsonObject=new JSONObject(data);
           UserModel current=new UserModel(jsonObject.getString("firstname"),jsonObject.getString("lastname"),jsonObject.getString("role"),jsonObject.getString("dermpin"),jsonObject.getInt("id"),jsonObject.getString("profilepix"),jsonObject.getString("username"),jsonObject.getString("email"),0,-1l,jsonObject.getInt("id"),"",0,jsonObject.getString("thumbnail"),jsonObject.getString("phonenumber"));
           u=dba.getuser();
           u.setFirstname(current.getFirstname());
            u.setLastname(current.getLastname());
            u.setProfilepix(current.getProfilepix());
            u.setUsername(current.getUsername());
            u.setServerid(current.getServerid());
            u.setDermpin(current.getDermpin());
            u.setRolename(current.getRolename());
            u.setEmail(current.getEmail());
            u.setPhonenumber(current.getPhonenumber());

            dba.user(u, true);


            dba.closedb();
            return current;
        } catch (Exception e) {

            dba.closedb();
            return null;

        }
    }


    public void syncuser()
    {
    }


}
