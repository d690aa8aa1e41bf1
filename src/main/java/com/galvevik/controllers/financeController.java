/*
 * Holds a context, a database adapter and the user read through that adapter in the constructor;
 * it has no methods.
 */
package com.galvevik.controllers;

import android.content.Context;

import com.galvevik.db.dbadapter;
import com.galvevik.models.UserModel;

public class financeController {
    private Context context;

    private String rooturl="api/finance";
    private String userurl="api/user";


    private dbadapter dba;
    private UserModel u;

    public financeController(Context c)
    {
        context=c;

        dba=new dbadapter(context);

        u=dba.getuser();

        dba.closedb();
    }
}
