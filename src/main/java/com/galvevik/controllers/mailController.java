package com.galvevik.controllers;

import android.content.Context;

import com.galvevik.db.dbadapter;
import com.galvevik.models.UserModel;

/**
 * Loads the signed-in user once at construction; isdoctor requires that user to be non-null.
 */
public class mailController {
	private Context context;
	dbadapter dba;
	private UserModel u;
	private String rooturl = "api/mail/";

	public mailController(Context context) {
		this.context = context;
		this.dba = new dbadapter(context);
		this.u = this.dba.getuser();
		this.dba.closedb();
	}

	public boolean isdoctor() {
		return u.rolename.equalsIgnoreCase("doctor") ? true : false;
	}

	public UserModel getUser() {
		return u;
	}

	public void syncuser() {

	}

	public void sendmail(String paryname, String subject, String mailbody) {

	}
}
