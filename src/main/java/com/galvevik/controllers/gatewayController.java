/*
 * Moves bank data between the remote gateway API and the local database. Every request
 * authenticates with the stored user's Basic credentials, read once in the constructor.
 * accountlookup resolves an account holder's name, getbanks refreshes the local bank table from
 * the server, and getofflinebanks reads that table without the network.
 */
package com.galvevik.controllers;

import android.content.Context;
import android.database.DatabaseUtils;

import com.galvevik.R;
import com.galvevik.db.dbadapter;
import com.galvevik.models.BankAccountModel;
import com.galvevik.models.BankModel;
import com.galvevik.models.UserModel;
import com.galvevik.utils.httputils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class gatewayController {

    private Context context;
    dbadapter dba;
    private UserModel u;

    public gatewayController(Context c)
    {
        context=c;

        dba=new dbadapter(context);
        dba.open();
        u=dba.getuser();
        dba.closedb();
    }

    /**
     * Resolves an account through "api/gateway/resolve" using its number and bank code. The passed
     * object itself gets the server's name and number and is returned. Any exception, including a
     * missing key, yields null.
     */
    public BankAccountModel accountlookup(BankAccountModel bankAccount)
    {

        try {
            String url=context.getString(R.string.derm_api)+"api/gateway/resolve?account_number="+bankAccount.getNumber()+"&bank_code="+bankAccount.getBank_code();
            String authentication="Basic "+ u.getAuthentication();

            String data= httputils.HttpAction(url, null, "GET",authentication);
            if(data.equals(null))
            {
                return null;
            }
            JSONObject jsonObject=new JSONObject(data);
            bankAccount.setName(jsonObject.getString("name"));

            bankAccount.setNumber(jsonObject.getString("number"));

            return bankAccount;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the cached banks. On an error it closes the adapter and returns an empty list rather
     * than null.
     */
    public List<BankModel> getofflinebanks()
    {
        List<BankModel> dbbanks = new ArrayList<>();
        try {
            dba.open();
            dbbanks=dba.getbanks(null);
            dba.closedb();
            return dbbanks;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            dba.closedb();
            return dbbanks;
        }
    }

    public List<BankModel> getbanks()
    {

        // check if bank exists
        try {
            List<BankModel> list = new ArrayList<>();
            String url = context.getString(R.string.derm_api) + "api/bank";
            String authentication = "Basic " + u.getAuthentication();
            String data = httputils.HttpAction(url, null, "GET", authentication);

            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            dba.open();


            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objdata = jsonArray.getJSONObject(i);
                BankModel bank;
               bank=(new BankModel(objdata.getString("name"), objdata.getString("code"), -1, System.currentTimeMillis(), System.currentTimeMillis()));


                  // The code is escaped with sqlEscapeString because it is spliced into the where
                  // clause. Matching on code makes the refresh an upsert: a known code updates the
                  // stored row in place, and a new code is inserted.
                  List<BankModel> existingbanks=dba.getbanks("code= "+DatabaseUtils.sqlEscapeString(bank.getCode()));
                if (existingbanks.size() != 0) {

                    // code already exists -- update record
                   BankModel existing=existingbanks.get(0);
                    existing.setCode(bank.getCode());
                    existing.setName(bank.getName());
                    existing.setDateupdated(System.currentTimeMillis());
                    dba.savebank(existing,true);
                }else{

                    //code doesnt exist -- insert data
                    dba.savebank(bank,false);
                }
                // The list returned holds the freshly built models, not the stored rows, so
                // updated banks still carry -1 and the current time.
                list.add(bank);
            }

            dba.closedb();


            return list;

        } catch (Exception ex) {
            ex.printStackTrace();
         dba.closedb();
            // Any failure discards the partial list; banks already saved in this loop stay in the
            // database.
            return null;
        }


    }
}
