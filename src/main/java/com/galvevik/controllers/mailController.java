/*
 * Sends a mail through the server's mail endpoint as the user read from the local database at
 * construction, and exposes that user and whether its role is doctor.
 */
package com.galvevik.controllers;

import android.content.Context;

import com.galvevik.R;
import com.galvevik.db.dbadapter;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.UserModel;
import com.galvevik.utils.httputils;

import org.json.JSONObject;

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

	/**
	 * Has an empty body, so calling it does nothing.
	 */
	public void syncuser() {

	}

	/**
	 * Posts partyname, subject and mailbody as JSON and returns the server's Message in both
	 * cases; success means a Status of "success", ignoring case. Any exception becomes a failed
	 * response that carries the exception's message.
	 */
	public ActionResponseModel sendmail(String paryname, String subject, String mailbody) {
		try {
			JSONObject p = new JSONObject();
			p.put("partyname", paryname);
			p.put("subject", subject);
			p.put("mailbody", mailbody);
			JSONObject r = new JSONObject(httputils.HttpAction(context.getString(R.string.derm_api) + rooturl, p, "POST", "Basic " + u.authentication));
			return new ActionResponseModel(r.getString("Message"), r.getString("Status").equalsIgnoreCase("success"));
		} catch (Exception e) {
			e.printStackTrace();
			return new ActionResponseModel(e.getMessage(), false);
		}
	}
}
