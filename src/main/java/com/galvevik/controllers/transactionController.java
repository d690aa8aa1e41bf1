/*
 * Fetches the signed-in user's card transactions from the server and mirrors them into the local
 * database; it also reads and writes those cached rows directly. The constructor loads the user
 * once from the local store, and the server request authenticates with that user's stored
 * credential in a Basic authorization header. Each data method opens the adapter before its work
 * and closes it afterwards, so callers never handle the database connection themselves.
 */
package com.galvevik.controllers;

import android.content.Context;

import com.galvevik.R;
import com.galvevik.db.dbadapter;
import com.galvevik.models.TransactionModel;
import com.galvevik.models.UserModel;
import com.galvevik.utils.dateutils;
import com.galvevik.utils.httputils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class transactionController {

    /**
     * Relative path joined to the derm_api string resource by plain concatenation, so the resource
     * value must end with a separator.
     */
    String rooturl="api/transactions";
    Context context;
    dbadapter dba;
    UserModel user;
    public transactionController(Context con)
    {
        context=con;
        dba=new dbadapter(context);
        // Read once and kept for this instance's lifetime, so a user change in the database after
        // construction is not seen here.
        user=dba.getuser();
        dba.closedb();
    }

    public UserModel getUser() {
        return user;
    }

    public List<TransactionModel> getofflinetransactions()
    {
        dba.open();
        // A null filter returns every stored transaction.
        List<TransactionModel> models=dba.gettransactions(null);
        dba.closedb();
        return models;
    }

    /**
     * gettransactions passes true only after copying the id of an existing row, so an update
     * expects the model's id to point at a stored row.
     */
    public void storetransaction(TransactionModel model,boolean update)
    {
        dba.open();
        dba.storetransaction(model,update);
        dba.closedb();
    }


    /**
     * Returns the server list in response order, or null on any failure such as a network, JSON or
     * missing-key error; rows stored before the failure stay written.
     */
    public List<TransactionModel> gettransactions()
    {
        try
        {
            dba.open();
            List<TransactionModel> finalmodels=new ArrayList<TransactionModel>();
            String response= httputils.HttpAction(context.getString(R.string.derm_api)+rooturl+"/card",null,"GET","Basic "+user.authentication);
            JSONArray array=new JSONArray(response);
            for(int i=0;i<array.length();i++)
            {
                JSONObject json=array.getJSONObject(i);
                // Id -1 marks a model not yet stored. invoiceid arrives as a string and is parsed
                // to a long, so a non-numeric value throws and the method returns null.
                TransactionModel transactionModel=new TransactionModel(
                    -1,
                        json.getString("notes"),
                        json.getString("transactionid"),
                        json.getDouble("amount"),
                        Long.parseLong(json.getString("invoiceid")),
                        json.getString("status"),
                        json.getString("responsemessage"),
                        dateutils.processdate(json.getString("dateadded")),
                        json.getString("currency"),
                        json.getString("last4digits"));
                finalmodels.add(transactionModel);
                // quotes in the id are doubled so the value stays inside the SQL literal
                List<TransactionModel> oldtransactions=dba.gettransactions("transactionid='"+transactionModel.getTransactionid().replace("'","''")+"'");
                // Upsert keyed by transactionid: if the server sends "T1" and a local row with id
                // 7 holds it, the model takes id 7 and is rewritten; otherwise it is inserted.
                // Only the first match's id is used.
                if(oldtransactions.size()>0)
                {
                    transactionModel.setId(oldtransactions.get(0).getId());
                    dba.storetransaction(transactionModel,true);
                }
                else
                {
                    dba.storetransaction(transactionModel,false);
                }
            }
            dba.closedb();
            return finalmodels;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            dba.closedb();
        }
        // Reached only through the catch block.
        return null;
    }
}
