/*
 * Reads the stored user once in the constructor, opening and closing the database around the read,
 * and returns that cached UserModel from getuser.
 */
package com.galvevik.controllers;

import android.content.Context;

import com.galvevik.db.dbadapter;
import com.galvevik.models.UserModel;

public class invoiceController {
    private Context context;

    private String rooturl="api/invoice";

    private dbadapter dba;
    private UserModel u;

    public invoiceController(Context c)
    {
        context=c;

        dba=new dbadapter(context);
        dba.open();
        u=dba.getuser();
        dba.closedb();
    }

    public UserModel getuser()
    {
        return u;
    }
}
