/*
 * Pulls the user's transfers from the server into the local database, serves the cached copies
 * when offline, and tells the server whether a received transfer is agreed. Local rows are matched
 * to server rows by server id, so each sync updates a known transfer instead of adding a
 * duplicate. The constructor reads the user once; that user's server id forms each request path
 * and its stored credential forms the Basic authorization header.
 */
package com.galvevik.controllers;

import android.content.Context;

import com.galvevik.R;
import com.galvevik.db.dbadapter;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.TransferModel;
import com.galvevik.models.UserModel;
import com.galvevik.utils.dateutils;
import com.galvevik.utils.httputils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class transferController {
    private Context context;
    private dbadapter dba;
    private UserModel user;
    public transferController(Context con)
    {
        context=con;
        dba=new dbadapter(context);
        dba.open();
        user=dba.getuser();
        dba.closedb();
    }

    /**
     * Returns transfers in server order, or null on any failure; rows saved before the failure
     * remain in the database.
     */
    public List<TransferModel> gettransfers()
    {
        try
        {
            dba.open();
            List<TransferModel> result=new ArrayList<TransferModel>();
            // GET api/user/{serverid}/transfers with no request body.
            String resp=httputils.HttpAction(context.getString(R.string.derm_api)+"api/user/"+user.getServerid()+"/transfers",null,"GET","Basic "+user.authentication);
            JSONArray array=new JSONArray(resp);
            for(int i=0;i<array.length();i++)
            {
                JSONObject json=array.getJSONObject(i);
                // Booleans are stored as 1 or 0. The last two arguments are the invoice id and the
                // server id taken from "id". Both date fields must be present, and getString or
                // getInt throws on a missing or mistyped key, which makes the whole call return
                // null.
                TransferModel model=new TransferModel(-1,
                        json.getString("currency"),
                        json.getString("tid"),
                        dateutils.processdate(json.getString("dateadded")),
                        dateutils.processdate(json.getString("dateattendedto")),
                        json.getBoolean("isattendedto")?1:0,
                        json.getBoolean("isconfirmed")?1:0,
                        json.getBoolean("isagreed")?1:0,
                        json.getString("notes"),
                        json.getDouble("amount"),
                        json.getInt("invoiceid"),json.getInt("id"));
                result.add(model);
                // Match by server id: if server id 42 is stored locally as row 3, the model takes
                // id 3 and is updated in place rather than inserted again.
                List<TransferModel> oldtransfers=dba.gettransers("serverid="+model.getServerid());
                if(oldtransfers.size()>0)
                {
                    model.setId(oldtransfers.get(0).getId());
                    dba.savetransfer(model,true);
                }
                else
                {
                    dba.savetransfer(model,false);
                }
            }
            dba.closedb();
            return  result;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            dba.closedb();
        }
        return null;
    }

    public List<TransferModel> getofflinetransfers()
    {
        List<TransferModel> result=new ArrayList<TransferModel>();
        dba.open();
        // The adapter's list replaces the empty one created above.
        result=dba.gettransers(null);
        dba.closedb();
        return  result;
    }

    /**
     * Returns a success response with an empty message when the server status is "success" in any
     * letter case. Otherwise it returns the server's Message with false, or null if the request or
     * parsing throws.
     */
    public ActionResponseModel confirmreception(int transferid, boolean isagreed)
    {
        try
        {
            // transferid is the transfer's server id; it appears in the path and the body and
            // selects local rows by serverid.
            String url=context.getString(R.string.derm_api)+"api/user/"+user.getServerid()+"/transfers/"+transferid;
            JSONObject postbody=new JSONObject();
            postbody.put("id",transferid);
            postbody.put("isagreed",isagreed);
            String resp=httputils.HttpAction(url,postbody,"PUT","Basic "+user.authentication);
            JSONObject json=new JSONObject(resp);
            if(json.getString("Status").equalsIgnoreCase("success"))
            {
                dba.open();
                // Local flags change only after the server confirms, so a rejected request leaves
                // them as they were. If no local row matches, nothing changes locally, yet success
                // is still returned.
                for (TransferModel local : dba.gettransers("serverid = "+transferid)) {
                    local.setIsconfirmed(true);
                    local.setIsagreed(isagreed);
                    dba.savetransfer(local, true);
                }
                return  new ActionResponseModel("",true);
            }
            else
            {
                return  new ActionResponseModel(json.getString("Message"),false);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            dba.closedb();
        }
        // Reached only after an exception.
        return  null;
    }
}
