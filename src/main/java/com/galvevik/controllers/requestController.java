/*
 * Handles contact requests through the server's request endpoints, and authenticates each call
 * with the user read from the local database at construction. sendrequest posts a new request,
 * respondtorequest puts an approval or refusal, and getRequests pages through request records.
 * Apart from the constructor, the local database is not read or written. Exceptions are printed
 * and reported as null rather than as a failed response.
 */
package com.galvevik.controllers;

import android.content.Context;

import com.galvevik.R;
import com.galvevik.db.dbadapter;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.RequestModel;
import com.galvevik.models.UserModel;
import com.galvevik.utils.dateutils;
import com.galvevik.utils.httputils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class requestController {
	private Context context;
	private UserModel u;
	private dbadapter dba;
	private String rooturl = "api/request";

	public requestController(Context context) {
		this.context = context;
		this.dba = new dbadapter(context);
		this.dba.open();
		this.u = this.dba.getuser();
		this.dba.closedb();
	}

	public UserModel getuser() {
		return this.u;
	}

	/**
	 * On success the message comes from a string resource chosen by isapproved; otherwise the
	 * server's Message is returned with false.
	 */
	public ActionResponseModel respondtorequest(int requestid, boolean isapproved) {
		try {
			JSONObject jsn = new JSONObject();
			jsn.put("id", requestid);
			jsn.put("isapproved", isapproved);
			String url = this.context.getString(R.string.derm_api) + this.rooturl;
			String auth = "Basic " + this.u.getAuthentication();
			String res = httputils.HttpAction(url, jsn, "PUT", auth);
			JSONObject js = new JSONObject(res);
			if (js.getString("Status").equalsIgnoreCase("success")) {
				String message;
				if (isapproved) {
					message = this.context.getString(R.string.sucessfully_added_to_list);
				} else {
					message = this.context.getString(R.string.sucessfully_canceled_request_list);
				}
				return new ActionResponseModel(message, true);
			}
			return new ActionResponseModel(js.getString("Message"), false);
		} catch (Exception ex) {
			ex.printStackTrace();
			this.dba.closedb();
		}
		return null;
	}

	/**
	 * The username is lower-cased before sending, and the server's Message is returned whether or
	 * not Status is success.
	 */
	public ActionResponseModel sendrequest(String username, String dermpin, String message) {
		try {
			JSONObject js = new JSONObject();
			js.put("username", username.toLowerCase());
			js.put("dermpin", dermpin);
			js.put("message", message);
			String url = this.context.getString(R.string.derm_api) + this.rooturl;
			String auth = "Basic " + this.u.getAuthentication();
			String res = httputils.HttpAction(url, js, "POST", auth);
			JSONObject jso = new JSONObject(res);
			if (jso.getString("Status").equalsIgnoreCase("success")) {
				return new ActionResponseModel(jso.getString("Message"), true);
			}
			return new ActionResponseModel(jso.getString("Message"), false);
		} catch (Exception ex) {
			ex.printStackTrace();
			this.dba.closedb();
		}
		return null;
	}

	/**
	 * page and size go straight into the query string; for example, page 2 with size 10 requests
	 * api/user/requests?page=2&size=10. Each entry becomes a RequestModel whose sender is built
	 * from its _fromuser object. Any missing field makes the whole call return null.
	 */
	public List<RequestModel> getRequests(int page, int size) {
		try {
			String url = this.context.getString(R.string.derm_api) + "api/user/requests?page=" + page + "&size=" + size;
			String auth = "Basic " + this.u.authentication;
			String res = httputils.HttpAction(url, null, "GET", auth);
			List<RequestModel> list = new ArrayList<RequestModel>();
			JSONArray jar = new JSONArray(res);
			for (int i = 0; i < jar.length(); i++) {
				JSONObject js = jar.getJSONObject(i);
				JSONObject jou = js.getJSONObject("_fromuser");
				// The sender's id fills two constructor slots, and the other slots are set to "",
				// 0 or -1.
				UserModel sender = new UserModel(jou.getString("firstname"), jou.getString("lastname"),
						jou.getString("role"), "", jou.getInt("id"), jou.getString("profilepix"),
						jou.getString("username"), "", 0, -1L, jou.getInt("id"), "", 0,
						jou.getString("thumbnail"));
				RequestModel request = new RequestModel(sender, dateutils.processdate(js.getString("datesent")),
						dateutils.processdate(js.getString("dateresponded")), js.getBoolean("isattendedto"),
						js.getBoolean("isapproved"), js.getInt("id"), null);
				list.add(request);
			}
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
