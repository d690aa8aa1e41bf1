/*
 * Manages medical notes on the server's per-user notes endpoint, api/user/{serverid}/notes, and
 * mirrors them in the local medical note table. The user is read once in the constructor and
 * supplies both the server id in each URL and the Basic authentication. getsyncnotes pulls the
 * server's list and upserts each note locally by server id. saveMedicalNote posts or puts one
 * note, depending on whether a local row with its id exists. deletenote removes the server copy
 * before the local row, and the remaining readers query only local rows.
 */
package com.galvevik.controllers;

import android.content.Context;

import com.galvevik.R;
import com.galvevik.db.dbadapter;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.MedicalNote;
import com.galvevik.models.SessionThreadModel;
import com.galvevik.models.UserModel;
import com.galvevik.utils.dateutils;
import com.galvevik.utils.httputils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class mednotesController {
	Context context;
	dbadapter dba;
	UserModel u;
	String rooturl = "api/account/";

	public mednotesController(Context context) {
		this.context = context;
		this.dba = new dbadapter(context);
		this.dba.open();
		this.u = this.dba.getuser();
		this.dba.closedb();
	}

	/**
	 * Each note is added to models before its local write, so an exception partway through returns
	 * the notes parsed up to that point.
	 */
	public List<MedicalNote> getsyncnotes() {
		List<MedicalNote> models = new ArrayList<MedicalNote>();
		try {
			this.dba.open();
			String url = this.context.getString(R.string.derm_api) + "api/user/"
					+ this.u.getServerid() + "/notes/";
			String auth = "Basic " + this.u.getAuthentication();
			String r = httputils.HttpAction(url, null, "GET", auth);
			JSONArray jnotes = new JSONArray(r);
			for (int i = 0; i < jnotes.length(); i++) {
				JSONObject jnote = jnotes.getJSONObject(i);
				JSONObject patient = jnote.getJSONObject("patient");
				JSONObject author = jnote.getJSONObject("author");
				// The -1 local id is replaced by the existing row's id when the note is already
				// stored.
				MedicalNote m = new MedicalNote(-1, jnote.getString("guid"),
						jnote.getString("notes"),
						dateutils.processdate(jnote.getString("dateadded")),
						jnote.getLong("id"), patient.getString("username"),
						dateutils.processdate(jnote.getString("dateupdated")),
						patient.getLong("id"), jnote.getString("title"),
						author.getInt("id"), author.getString("firstname"),
						author.getString("lastname"),
						author.getString("username"));
				models.add(m);
				List<MedicalNote> exist = this.dba
						.getmednotes("serverid = " + m.getServerid());
				// Rows are matched on serverid. A new note is inserted; an existing one keeps its
				// local id and original dateadded and is updated in place, so repeated syncs don't
				// duplicate rows.
				if (exist.size() == 0)
					this.dba.savemedinotes(m, false);
				else {
					MedicalNote lm = exist.get(0);
					m.setId(lm.getId());
					m.setDateadded(lm.getDateadded());
					this.dba.savemedinotes(m, true);
				}
			}
			this.dba.closedb();
			return models;
		} catch (Exception ex) {
			ex.printStackTrace();
			this.dba.closedb();
		}
		return models;
	}

	/**
	 * Posts the thread's other user's id, username and names to the note's share URL. Only a
	 * "success" Status counts, and the server's message is not passed back.
	 */
	public ActionResponseModel shareNote(SessionThreadModel st, MedicalNote note) {
		try {
			JSONObject o = new JSONObject();
			o.put("id", st.getOtheruser_id());
			o.put("username", st.getOtheruser_username());
			o.put("firstname", st.getOtheruser_firstname());
			o.put("lastname", st.getOtheruser_lastname());
			String url = this.context.getString(R.string.derm_api) + "api/user/"
					+ this.u.getServerid() + "/notes/" + note.getServerid()
					+ "/share";
			String auth = "Basic " + this.u.getAuthentication();
			String r = httputils.HttpAction(url, o, "POST", auth);
			JSONObject jm = new JSONObject(r);
			if (jm.getString("Status").equalsIgnoreCase("success")) {
				return new ActionResponseModel("", true);
			}
			return new ActionResponseModel("", false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return new ActionResponseModel("", false);
	}

	/**
	 * Chooses between create and update by whether a local row has the note's id, not by its
	 * server id. A new note is posted and saved with the server id and guid from PayLoad; an
	 * existing one is put to its server URL. The local database is written only after the server
	 * reports success.
	 */
	public ActionResponseModel saveMedicalNote(MedicalNote note) {
		try {
			this.dba.open();
			List<MedicalNote> existing = this.dba.getmednotes("id= "
					+ note.getId());
			JSONObject jsn = new JSONObject();
			if (existing.size() == 0) {
				jsn.put("id", note.getServerid());
				jsn.put("notes", note.getNotes());
				jsn.put("title", note.getCaption());
				JSONObject patient = new JSONObject();
				patient.put("id", note.getConversation_id());
				jsn.put("patient", patient);
				String url = this.context.getString(R.string.derm_api)
						+ "api/user/" + this.u.getServerid() + "/notes";
				String auth = "Basic " + this.u.getAuthentication();
				String r = httputils.HttpAction(url, jsn, "POST", auth);
				JSONObject jr = new JSONObject(r);
				if (jr.getString("Status").equalsIgnoreCase("success")) {
					Long serverid = Long.valueOf(jr.getJSONObject("PayLoad")
							.getLong("id"));
					note.setGuid(jr.getJSONObject("PayLoad").getString("guid"));
					note.setServerid(serverid);
					this.dba.savemedinotes(note, false);
					this.dba.closedb();

					return new ActionResponseModel("", true);
				}
			} else {
				jsn.put("id", note.getServerid());
				jsn.put("notes", note.getNotes());
				jsn.put("title", note.getCaption());
				JSONObject patient = new JSONObject();
				patient.put("id", note.getConversation_id());
				jsn.put("patient", patient);
				String url = this.context.getString(R.string.derm_api)
						+ "api/user/" + this.u.getServerid() + "/notes/"
						+ note.getServerid();
				String auth = "Basic " + this.u.getAuthentication();
				String r = httputils.HttpAction(url, jsn, "PUT", auth);
				JSONObject jr = new JSONObject(r);
				if (jr.getString("Status").equalsIgnoreCase("success")) {
					this.dba.savemedinotes(note, true);
					this.dba.closedb();

					return new ActionResponseModel("", true);
				}
			}
			// Reached when Status isn't success, and the local row is left as it was.
			return new ActionResponseModel("", false);
		} catch (Exception ex) {
			ex.printStackTrace();
			this.dba.closedb();
		}
		return new ActionResponseModel("", false);
	}

	/**
	 * Returns null when no local note has this id, or on an exception.
	 */
	public MedicalNote getnote(int id) {
		List<MedicalNote> models = new ArrayList<MedicalNote>();
		try {
			this.dba.open();
			models = this.dba.getmednotes("id= " + id);
			this.dba.closedb();
			if (models.size() == 0) {
				return null;
			}
			return models.get(0);
		} catch (Exception ex) {
			ex.printStackTrace();
			this.dba.closedb();
		}
		return null;
	}

	/**
	 * Returns an empty list when no notes match, but null if the query throws.
	 */
	public List<MedicalNote> getnotesffline(long conversationid) {
		List<MedicalNote> models = new ArrayList<MedicalNote>();
		try {
			this.dba.open();
			models = this.dba.getmednotes("convid = " + conversationid);
			this.dba.closedb();
			return models;
		} catch (Exception ex) {
			ex.printStackTrace();
			this.dba.closedb();
		}
		return null;
	}

	/**
	 * Deletes on the server first and removes the local row only after a success Status, so a
	 * failed call keeps the note on the device.
	 */
	public ActionResponseModel deletenote(MedicalNote note) {
		try {
			String url = this.context.getString(R.string.derm_api) + "api/user/"
					+ this.u.getServerid() + "/notes/" + note.getServerid();
			String auth = "Basic " + this.u.getAuthentication();
			String j = httputils.HttpAction(url, null, "DELETE", auth);
			JSONObject jr = new JSONObject(j);
			if (jr.getString("Status").equalsIgnoreCase("success")) {
				this.dba.open();
				this.dba.executerawquery("delete from med_note_Table where id ="
						+ note.getId());
				this.dba.closedb();

				return new ActionResponseModel("", true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			this.dba.closedb();
		}
		return new ActionResponseModel("", false);
	}

	public UserModel getUser() {
		return this.u;
	}
}
