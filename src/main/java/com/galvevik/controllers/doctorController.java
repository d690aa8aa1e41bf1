/*
 * Wraps the doctor and patient endpoints of the remote API for the signed-in user. The constructor
 * reads that user once from the local database. Each request method then uses the user's
 * authentication value as the Basic authorization header, and the relationship lists also use the
 * username as a query parameter. Each method builds a URL from the derm_api string resource, calls
 * httputils.HttpAction and parses the JSON reply into models. Errors are caught: lists and
 * getProfile come back null, and the delete methods return a failed ActionResponseModel.
 */
package com.galvevik.controllers;

import android.content.Context;
import android.util.Log;

import com.galvevik.R;
import com.galvevik.db.dbadapter;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.ProfileModel;
import com.galvevik.models.UserDoctorModel;
import com.galvevik.models.UserModel;
import com.galvevik.models.UserOfficeModel;
import com.galvevik.utils.httputils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class doctorController {
    String rooturl="api/doctor";
    String userrooturl ="api/user";
    /**
     * These path roots are appended to the derm_api resource. patientrooturl ends in a slash, so
     * deletePatient appends the id directly, while deleteDoctor inserts the slash itself.
     */
    String patientrooturl="api/patient/";
   private UserModel u;
    private Context context;
    dbadapter dba;

    /**
     * The database is open only long enough to read the stored user. u is set nowhere else, so a
     * controller keeps the user it was created with.
     */
    public doctorController(Context c)
    {
        context=c;

        dba=new dbadapter(context);
        dba.open();
        u=dba.getuser();
        dba.closedb();
    }
    /**
     * Fetches the doctors linked to the current user; for example, username u1 gives derm_api +
     * "api/user/doctors/?user=u1". A reply of [] yields an empty list, while a failed request or
     * field lookup yields null, so callers must tell the two apart.
     */
    public List<UserDoctorModel> getmydoctors()  {
        List<UserDoctorModel> list=new ArrayList<>();
        String url =context.getString(R.string.derm_api) +userrooturl+"/doctors/"+"?user="+u.username;
        String authentication="Basic "+ u.authentication;
        try {
           String data= httputils.HttpAction(url, null, "GET",authentication);
            JSONArray jsonArray=new JSONArray(data);
            for(int i=0;i<jsonArray.length();i++)
            {
                JSONObject doctorModel=jsonArray.getJSONObject(i);
                // The role is fixed to "Doctor" rather than read from the item. getString and
                // getInt throw on a missing key, which turns the whole result into null.
                UserDoctorModel doctor=new UserDoctorModel(doctorModel.getInt("relid"),new UserModel(doctorModel.getString("firstname"),doctorModel.getString("lastname"),"Doctor",doctorModel.getString("dermpin"),doctorModel.getInt("id"),doctorModel.getString("profilepix"),doctorModel.getString("username"),doctorModel.getString("email"),-1,-1l,doctorModel.getInt("id"),"",0,doctorModel.getString("thumbnail")));
                list.add(doctor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list=null;
        }
        return list;
    }
    /**
     * Sends DELETE to derm_api + "api/doctor/" + id; for example, id 7 ends in "api/doctor/7".
     */
    public ActionResponseModel deleteDoctor(int id){


        String url =context.getString(R.string.derm_api) +rooturl+"/"+id;
        String authentication="Basic "+ u.authentication;
        try {
            String data= httputils.HttpAction(url, null, "DELETE",authentication);
            JSONObject json=new JSONObject(data);


            // Status is matched ignoring case, so "Success" also counts. Any other status returns
            // the server's Message. A missing key or unparseable body lands in the catch and
            // returns the exception message.
            if((json.getString("Status")).equalsIgnoreCase("success"))
            {

               return new ActionResponseModel("",true);
            }else{
             return new ActionResponseModel(json.getString("Message"),false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ActionResponseModel(e.getMessage(),false);



        }

    }
    /**
     * With a null search, requests one page of all doctors, sized by the derm_api_size resource,
     * and reads each role from the item. Any failure yields null.
     */
    public List<UserModel> getalldoctors(String search,int page)  {
        List<UserModel> list = new ArrayList<>();
        if (search==null)
        {
            String url = context.getString(R.string.derm_api) + rooturl+"?page="+page+"&size="+context.getString(R.string.derm_api_size);
            String authentication = "basic " + u.authentication;
            try {
                String data = httputils.HttpAction(url, null, "GET", authentication);
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject doctorModel = jsonArray.getJSONObject(i);
                    UserModel doctor = new UserModel(doctorModel.getString("firstname"), doctorModel.getString("lastname"), doctorModel.getString("role"), doctorModel.getString("dermpin"), doctorModel.getInt("id"), doctorModel.getString("profilepix"), doctorModel.getString("username"), doctorModel.getString("email"), -1, -1l, doctorModel.getInt("id"), "", 0, doctorModel.getString("thumbnail"));
                    list.add(doctor);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("doctor_c_getalldocs", e.toString());
                list = null;
            }
        }
        return list;
    }
    /**
     * Builds a ProfileModel from the user, office and dashboard objects returned by
     * "api/doctor/<userid>". The result stays null if the request fails or user, dashboard or a
     * required field is missing.
     */
    public ProfileModel getProfile(int userid)
    {

        ProfileModel model=null;
        String url = context.getString(R.string.derm_api) + rooturl+"/"+userid;
        String authentication = "basic " + u.authentication;
        try {
            String data = httputils.HttpAction(url, null, "GET", authentication);
            JSONObject jsonObject = new JSONObject(data);
            JSONObject user=jsonObject.getJSONObject("user");
            String companyprofilepix="";
            String address="N/A";
            String companyname="N/A";
            // An absent or null office is allowed: address and company name stay "N/A", the
            // company picture stays empty, and the model is still built.
            if(!jsonObject.isNull("office"))
            {
                JSONObject office=jsonObject.getJSONObject("office");
                address=office.getString("address");
                companyname=office.getString("companyname");
                companyprofilepix=office.getString("companyprofilepix");

            }
            JSONObject dashboard=jsonObject.getJSONObject("dashboard");
          // Unlike the list methods, the user takes the userid argument in place of the reply's
          // id, puts -1 in the later position, and also reads phonenumber and field.
          model=new ProfileModel(dashboard.getInt("noofpatients"),dashboard.getInt("activesessions"),dashboard.getInt("certifications"),new UserOfficeModel(address,companyname,null,companyprofilepix,-1,user.getString("username")),new UserModel(user.getString("firstname"), user.getString("lastname"), user.getString("role"), user.getString("dermpin"), userid, user.getString("profilepix"), user.getString("username"), user.getString("email"), -1, -1l,-1 , "", 0, user.getString("thumbnail"),user.getString("phonenumber"),user.getString("field")));

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("doctor_c_getalldocs", e.toString());

        }
        return model;

    }

    /**
     * Mirrors getmydoctors for "api/user/patients?user=<username>", but reads each role from the
     * item.
     */
    public List<UserDoctorModel> getmypatients()  {
        List<UserDoctorModel> list=new ArrayList<>();
        String url =context.getString(R.string.derm_api) +userrooturl+"/patients"+"?user="+u.username;
        String authentication="Basic "+ u.authentication;
        try {
            String data= httputils.HttpAction(url, null, "GET",authentication);
            JSONArray jsonArray=new JSONArray(data);
            for(int i=0;i<jsonArray.length();i++)
            {
                JSONObject patientModel=jsonArray.getJSONObject(i);
                UserDoctorModel patient=new UserDoctorModel(patientModel.getInt("relid"),new UserModel(patientModel.getString("firstname"),patientModel.getString("lastname"),patientModel.getString("role"),patientModel.getString("dermpin"),patientModel.getInt("id"),patientModel.getString("profilepix"),patientModel.getString("username"),patientModel.getString("email"),-1,-1l,patientModel.getInt("id"),"",0,patientModel.getString("thumbnail")));
                list.add(patient);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list=null;
        }
        return list;
    }

    /**
     * Sends DELETE to "api/patient/<id>" and reports the outcome the same way deleteDoctor does.
     */
    public ActionResponseModel deletePatient(int id){


        String url =context.getString(R.string.derm_api) +patientrooturl+id;
        String authentication="Basic "+ u.authentication;
        try {
            String data= httputils.HttpAction(url, null, "DELETE",authentication);
            JSONObject json=new JSONObject(data);


            if((json.getString("Status")).equalsIgnoreCase("success"))
            {

                return new ActionResponseModel("",true);
            }else{
                return new ActionResponseModel(json.getString("Message"),false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ActionResponseModel(e.getMessage(),false);



        }

    }


}
