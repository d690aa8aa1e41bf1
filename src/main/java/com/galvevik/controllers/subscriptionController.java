/*
 * Holds a context, the locally stored user and two endpoint paths for subscriptions, but defines
 * no methods that use them.
 */
package com.galvevik.controllers;

import android.content.Context;

import com.galvevik.db.dbadapter;
import com.galvevik.models.UserModel;

public class subscriptionController {

	private Context context;
	private UserModel u;
	private dbadapter dba;
	private String rooturl = "api/subscription";
	private String userurl = "api/user";

	public subscriptionController(Context context) {
		this.context = context;
		this.dba = new dbadapter(context);
		this.u = dba.getuser();
		dba.closedb();
	}

}
