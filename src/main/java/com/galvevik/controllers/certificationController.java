/*
 * Manages a user's certifications and their attached files, keeping the local certification and
 * file tables in step with the remote API. Offline readers query the local tables by user, server
 * id or guid, and the lookups by server id or guid attach the matching file rows. Online readers
 * fetch JSON, replace each certification's file rows, and upsert the certification by server id.
 * Because getOfflineCertificationServerId closes the shared adapter, the online sync methods
 * reopen it after that lookup. deleteCertification removes local rows only after the server
 * reports success.
 */
package com.galvevik.controllers;

import android.content.Context;
import android.database.DatabaseUtils;

import com.galvevik.R;
import com.galvevik.db.dbadapter;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.CertificationFileModel;
import com.galvevik.models.CertificationModel;
import com.galvevik.models.CertificationUploadProgressState;
import com.galvevik.models.UserModel;
import com.galvevik.utils.httputils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class certificationController {
    /**
     * Path segments after the API base string: rooturl plus a certification id for single records,
     * and userroot plus a user id for per-user lists.
     */
    String rooturl = "api/certification/";
    String userroot = "api/user/";
    dbadapter dba;
    private Context context;
    /**
     * Stored user loaded once in the constructor; its server id decides ownership, and its
     * authentication value goes into every request.
     */
    private UserModel u;

    public UserModel getU() {
        return u;
    }

    /**
     * Opens the database only to read the stored user, then closes it.
     */
    public certificationController(Context context){
        this.context = context;

        dba = new dbadapter(context);

        dba.open();

        u = dba.getuser();

        dba.closedb();

    }



    /**
     * Returns true while any local certification, for any user, still has isuploaded = 0.
     */
    public boolean getIsUploading(){
        dba.open();

        List<CertificationModel> pendingcertifications = dba.getcertifications("isuploaded = 0");

        dba.closedb();

        return pendingcertifications.size() > 0;
    }

    /**
     * Local certifications for one user id; file rows are not attached here.
     */
    public List<CertificationModel> getOfflineCertifications(int userid){
        dba.open();

        List<CertificationModel> cds = dba.getcertifications("userid =" + userid);

        dba.closedb();

        return cds;
    }

    /**
     * Looks up a certification by server id and attaches the file rows whose certificationid
     * equals that same server id, which is how the online syncs store them. Returns null when no
     * certification matches; the database is closed either way.
     */
    public CertificationModel getOfflineCertificationServerId(Long serverid){

        dba.open();
        List<CertificationModel> certificationModels = dba.getcertifications("serverid =" + serverid);
        List<CertificationFileModel> cfm = dba.getcertificationfiles("certificationid =" + serverid);
        dba.closedb();
        if(certificationModels.size() > 0){
            CertificationModel cm = certificationModels.get(0);
            cm.setFiles(cfm);
            return  cm;
        }

        return null;
    }

    /**
     * Works like the server id lookup but is keyed on guid, which is passed through
     * DatabaseUtils.sqlEscapeString because it is compared as an SQL string; files are matched on
     * certificationguid.
     */
    public CertificationModel getOfflineCertificationGuid(String guid){

        dba.open();
        List<CertificationModel> certificationModels = dba.getcertifications("guid =" + DatabaseUtils.sqlEscapeString(guid));
        List<CertificationFileModel> cfm = dba.getcertificationfiles("certificationguid =" + DatabaseUtils.sqlEscapeString(guid));
        dba.closedb();
        if(certificationModels.size() > 0){
            CertificationModel cm = certificationModels.get(0);
            cm.setFiles(cfm);
            return  cm;
        }

        return null;
    }

    /**
     * Fetches one certification. A literal "null" response means the server no longer has it, so
     * the local certification and its files are removed. Otherwise the owner, the certification
     * and its files are parsed, the file rows for this id are replaced, and the certification is
     * upserted. Any exception closes the database and returns null.
     */
    public CertificationModel getOnlineCertification(Long certificationid){
        try{

            dba.open();
            String connectURL = this.context.getString(R.string.derm_api) + rooturl + certificationid;


            String jsonstring = httputils.HttpAction(connectURL,null,"GET","Basic " + u.getAuthentication());


            if(!jsonstring.equals("null")  && jsonstring != null) {
                JSONObject cJson = new JSONObject(jsonstring);

                JSONObject userjson = cJson.getJSONObject("user");

                // Builds the owner from the nested user object; the JSON id fills both id
                // arguments.
                UserModel user = new UserModel(
                        userjson.getString("firstname"),
                        userjson.getString("lastname"),
                        userjson.getString("role"),
                        userjson.getString("dermpin"),
                        userjson.getInt("id"),
                        userjson.getString("profilepix"),
                        userjson.getString("username"),
                        userjson.getString("email"),
                        0,
                        -1L,
                        userjson.getInt("id"),
                        "",
                        0,
                        userjson.getString("thumbnail")
                );


                // Marked as owned (1) only when the nested user's server id equals the stored
                // user's. The upload state is COMPLETED_STATE, and the local id stays -1 until the
                // upsert below.
                CertificationModel certification = new CertificationModel(
                        -1,
                        cJson.getString("guid"),
                        cJson.getLong("id"),
                        0,
                        user.getServerid() == u.getServerid() ? 1 : 0,
                        cJson.getString("name"),
                        cJson.getString("description"),
                        cJson.getString("issuer"),
                        user.getServerid(),
                        cJson.getString("dateissued"),
                        cJson.getString("expirydate"),
                        System.currentTimeMillis(),
                        cJson.getString("file"),
                        cJson.getString("thumbnail"),
                        cJson.getString("mediatype"),
                        user,
                        null,
                        1,
                        null,
                        null,
                        CertificationUploadProgressState.COMPLETED_STATE.ordinal(),
                        0
                );

                List<CertificationFileModel> cfms = new ArrayList<>();

                JSONArray filesjson = cJson.getJSONArray("files");

                // Existing file rows for this certification are deleted before the server's list
                // is inserted, so files removed on the server disappear locally and repeated syncs
                // do not duplicate them.
                dba.executerawquery("delete from certification_file where certificationid =" + certificationid);

                for(int j = 0; j < filesjson.length(); j++){
                    JSONObject filejson = filesjson.getJSONObject(j);

                    CertificationFileModel cfm = new CertificationFileModel(
                            null,
                            null,
                            filejson.getString("file"),
                            filejson.getString("thumbnail"),
                            System.currentTimeMillis(),
                            certification.getServerid(),
                            certification.getGuid(),
                            -1,
                            1,
                            filejson.getString("mediatype")
                    );

                    dba.storecertificationfile(cfm,false);

                    cfms.add(cfm);

                }

                // Decides insert versus update: when a local row exists, its local id is copied in
                // so that savecertification(..., true) overwrites it.
                CertificationModel localcertification = getOfflineCertificationServerId(certificationid);
                // the lookup above closes the database
                dba.open();

                if(localcertification == null){
                    dba.savecertification(certification,false);
                }else{
                    certification.setId(localcertification.getId());
                    dba.savecertification(certification,true);
                }

                certification.setFiles(cfms);
                dba.closedb();

                return certification;
            }else{
                // The server returned "null" for this id, so both the file rows and the
                // certification row are removed locally.
                dba.executerawquery("delete from certification_file where certificationid =" + certificationid);
                dba.executerawquery("delete from certification_table where serverid =" + certificationid);
                dba.closedb();

                return null;
            }

        }catch (Exception e){
            e.printStackTrace();
            dba.closedb();
        }

        return null;

    }

    /**
     * Reads the file rows stored under the given certification server id.
     */
    public List<CertificationFileModel> getCertificationFiles(int serverid){

        dba.open();

        List<CertificationFileModel> files = dba.getcertificationfiles("certificationid =" + serverid);

        dba.closedb();

        return files;
    }



    /**
     * Asks the server to delete the certification under the stored user's path. Only when Status
     * equals "success" (ignoring case) are the local certification and file rows removed;
     * otherwise the local copies stay and a failure is returned.
     */
    public ActionResponseModel deleteCertification(Long certificationid){
        try{
            String connectURL = this.context.getString(R.string.derm_api) + "api/user/" + u.getServerid() + "/certification/" + certificationid;

            String callresponse = httputils.HttpAction(connectURL,null,"DELETE","Basic " + u.getAuthentication());

            JSONObject resobj = new JSONObject(callresponse);

            if(resobj.getString("Status").equalsIgnoreCase("success")){
                dba.open();
                dba.executerawquery("delete from certification_table where serverid =" + certificationid);
                dba.executerawquery("delete from certification_file where certificationid =" + certificationid);
                dba.closedb();

                return new ActionResponseModel("",true);
            }else{
                return new ActionResponseModel("",false);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // Reached only after an exception; closes the adapter in case it was opened inside the
        // try.
        dba.closedb();

        return new ActionResponseModel("",false);
    }

    /**
     * Fetches every certification of the target user and mirrors each one locally in the same way
     * as getOnlineCertification, returning the parsed list. A failure anywhere closes the database
     * and returns null, and items saved before the failure stay stored.
     */
    public List<CertificationModel> getOnlineCertifications(int usertarget){
        List<CertificationModel> cds = new ArrayList<>();

        try{


            dba.open();
            String connectURL = this.context.getString(R.string.derm_api) + userroot + usertarget + "/certification";


            String jsonstring = httputils.HttpAction(connectURL,null,"GET","Basic " + u.getAuthentication());



            JSONArray arr = new JSONArray(jsonstring);

            for(int i = 0; i < arr.length(); i++){
                JSONObject cJson = arr.getJSONObject(i);

                UserModel user = null;

                // The nested user may be JSON null, in which case user stays null unless the
                // target is the stored user.
                if((cJson.isNull("user") == false)){
                    JSONObject userjson = cJson.getJSONObject("user");

                    user = new UserModel(
                            userjson.getString("firstname"),
                            userjson.getString("lastname"),
                            userjson.getString("role"),
                            userjson.getString("dermpin"),
                            userjson.getInt("id"),
                            userjson.getString("profilepix"),
                            userjson.getString("username"),
                            userjson.getString("email"),
                            0,
                            -1L,
                            userjson.getInt("id"),
                            "",
                            0,
                            userjson.getString("thumbnail")
                    );

                }

                // When listing the stored user's own certifications, the stored user model
                // replaces the parsed one, and ownership is set to 1 below.
                if(usertarget == u.getServerid())
                    user = u;

                // The owner id comes from usertarget, not from the nested user object.
                CertificationModel certification = new CertificationModel(
                        -1,
                        cJson.getString("guid"),
                        cJson.getLong("id"),
                        0,
                        usertarget == u.getServerid() ? 1 : 0,
                        cJson.getString("name"),
                        cJson.getString("description"),
                        cJson.getString("issuer"),
                        usertarget,
                        cJson.getString("dateissued"),
                        cJson.getString("expirydate"),
                        System.currentTimeMillis(),
                        cJson.getString("file"),
                        cJson.getString("thumbnail"),
                        cJson.getString("mediatype"),
                        user,
                        null,
                        1,
                        null,
                        null,
                        CertificationUploadProgressState.COMPLETED_STATE.ordinal(),
                        0
                );

                List<CertificationFileModel> cfms = new ArrayList<>();

                JSONArray filesjson = cJson.getJSONArray("files");

                // File rows are replaced per certification, as in the single fetch.
                dba.executerawquery("delete from certification_file where certificationid =" + certification.getServerid());

                for(int j = 0; j < filesjson.length(); j++){
                    JSONObject filejson = filesjson.getJSONObject(j);

                    CertificationFileModel cfm = new CertificationFileModel(
                            null,
                            null,
                            filejson.getString("file"),
                            filejson.getString("thumbnail"),
                            System.currentTimeMillis(),
                            certification.getServerid(),
                            certification.getGuid(),
                            -1,
                            1,
                            filejson.getString("mediatype")
                    );

                    dba.storecertificationfile(cfm,false);

                    cfms.add(cfm);

                }


                // This lookup closes the database, so it is reopened before the save that follows.
                CertificationModel localcertification = getOfflineCertificationServerId(certification.getServerid());
                dba.open();
                if(localcertification == null){
                    dba.savecertification(certification,false);
                }else{
                    certification.setId(localcertification.getId());
                    dba.savecertification(certification,true);
                }

                cds.add(certification);


            }
            dba.closedb();

            return cds;

        }catch (Exception e){
            e.printStackTrace();
            dba.closedb();
        }

        return null;

    }



    /**
     * Inserts the certification and each of its file rows as new local rows. A null file list or
     * any save error is caught and only closes the database, so the caller gets no result either
     * way.
     */
    public void saveCertification(CertificationModel certificationModel){
        try{
            dba.open();
            dba.savecertification(certificationModel,false);

            for(CertificationFileModel cfm : certificationModel.getFiles()){
                dba.storecertificationfile(cfm,false);
            }

            dba.closedb();

        }catch (Exception e){

            dba.closedb();


        }
    }


}
