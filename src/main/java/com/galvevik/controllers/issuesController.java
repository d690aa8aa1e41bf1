/*
 * Keeps infection issues (a message with image files and the doctors allocated to it) in step
 * between the local database and the server's infection endpoint. The constructor reads the
 * signed-in user once, and the methods that call the server take their Basic authentication from
 * it. Local reads open the adapter around their own queries. getinfection downloads one issue and
 * mirrors it into local rows. sendinfection first stores the issue locally, then uploads it with
 * its files as a multipart request, and reports progress to a listener as the record moves through
 * its upload states.
 */
package com.galvevik.controllers;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.galvevik.R;
import com.galvevik.db.dbadapter;
import com.galvevik.interfaces.OnUpdateControllerActionListener;
import com.galvevik.models.AllocatedDocsModel;
import com.galvevik.models.InfectionFileModel;
import com.galvevik.models.InfectionModel;
import com.galvevik.models.IssueUploadProgressStateModel;
import com.galvevik.models.SessionMessageModel;
import com.galvevik.models.SessionThreadModel;
import com.galvevik.models.UserModel;
import com.galvevik.utils.MultipartUtility;
import com.galvevik.utils.dateutils;
import com.galvevik.utils.httputils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class issuesController {
	private Context context;
	dbadapter dba;
	/**
	 * Null when no user row exists; getinfection checks for this, while the role check and the
	 * upload steps in sendinfection need it set.
	 */
	private UserModel u;
	/**
	 * Appended to the derm_api string resource to form the infection endpoint; getinfection adds
	 * the infection id after it.
	 */
	private String rooturl = "api/infection/";

	public issuesController(Context context) {
		this.context = context;
		this.dba = new dbadapter(context);
		this.u = this.dba.getuser();
		this.dba.closedb();
	}

	/**
	 * Needs a loaded user; the comparison ignores case, so a role of "Doctor" also counts.
	 */
	public boolean getuseisdoctor() {
		return u.rolename.equalsIgnoreCase("doctor") ? true : false;
	}

	/**
	 * Returns null when no row has the guid. Files are matched by the guid, but allocated doctors
	 * by the row's numeric infectionid.
	 */
	public InfectionModel getofflineinfection(String infectionguid) {
		this.dba.open();
		List<InfectionModel> infs = this.dba.getinfections("infectionguid = '"
				+ infectionguid + "'");
		if (infs.size() != 0) {
			InfectionModel infm = infs.get(0);
			infm.files = this.dba.getinfectionfiles("infectionguid = '"
					+ infectionguid + "'");
			List<AllocatedDocsModel> list = this.dba
					.getallocateddocs("infectionid = " + infm.infectionid);
			// The adapter is closed only after all three queries, because the file and doctor
			// lists are read on the same open adapter.
			this.dba.closedb();
			infm.allocateddocses = list;
			return infm;
		}
		this.dba.closedb();
		return null;
	}

	/**
	 * This lookup uses the server infection id, and files are matched by that id too.
	 * sendinfection writes the id into issue_files once an upload completes.
	 */
	public InfectionModel getofflineinfection(Long Infectionid) {
		this.dba.open();
		List<InfectionModel> infs = this.dba.getinfections("infectionid ="
				+ Infectionid);
		if (infs.size() != 0) {
			InfectionModel infm = infs.get(0);
			infm.setFiles(this.dba.getinfectionfiles("infectionid = "
					+ infm.getInfectionid()));
			List<AllocatedDocsModel> list = this.dba
					.getallocateddocs("infectionid = " + infm.getInfectionid());
			this.dba.closedb();
			infm.setAllocateddocses(list);
			return infm;
		}
		this.dba.closedb();
		return null;
	}

	/**
	 * Expects at least one local thread with this user_id, as the first element is taken without a
	 * size check.
	 */
	public SessionThreadModel convwith(Long userid) {
		this.dba.open();
		List<SessionThreadModel> conv = this.dba
				.getsessionthreads("user_id=" + userid);
		SessionThreadModel s = conv.get(0);
		this.dba.closedb();
		return s;
	}

	/**
	 * Returns null when there is no user or no connection. It also returns null on any exception,
	 * which is logged under issue_download.
	 */
	public InfectionModel getinfection(Long infectionid) {
		InfectionModel inf = null;
		try {
			this.dba.open();

			if (u != null) {
				// A fresh guid is made for each download, and the files and the stored infection
				// all carry it so they can be matched locally.
				String infectionguid = UUID.randomUUID().toString();
				String infectionurl = this.context
						.getString(R.string.derm_api) + rooturl + infectionid;
				if (httputils.isConnected(this.context)) {
					String infres = httputils.HttpAction(infectionurl, null,
							"GET", "Basic " + u.authentication);
					// The reply must be one object with message, filesuploaded, allocateddocs and
					// dateadded keys; a missing key throws and sends control to the catch.
					JSONObject infjs = new JSONObject(infres);
					List<InfectionFileModel> ifmodels = null;
					List<AllocatedDocsModel> admodels = null;
					String message = infjs.getString("message");
					JSONArray files = infjs.getJSONArray("filesuploaded");
					ifmodels = new ArrayList<InfectionFileModel>();
					for (int i = 0; i < files.length(); i++) {
						JSONObject file = files.getJSONObject(i);
						// Each entry's file value is stored with this download's guid and the
						// requested infection id, and the first argument is left empty.
						InfectionFileModel ifj = new InfectionFileModel("",
								file.getString("file"), infectionguid,
								infectionid, null);
						ifmodels.add(ifj);
						this.dba.storeinfectionfile(ifj, false);
					}
					JSONArray allocateddocs = infjs
							.getJSONArray("allocateddocs");
					admodels = new ArrayList<AllocatedDocsModel>();
					for (int i = 0; i < allocateddocs.length(); i++) {
						JSONObject doc = allocateddocs.getJSONObject(i);
						AllocatedDocsModel allocateddoc = new AllocatedDocsModel(
								doc.getInt("docid"),
								doc.getString("docusername"),
								doc.getString("docfullname"), infectionid, 0,
								null);
						admodels.add(allocateddoc);
						this.dba.storeallocateddocs(allocateddoc, false);
					}
					String jsdate = infjs.getString("dateadded");
					// An issue fetched from the server is stored in the completed state with
					// progress 100.
					IssueUploadProgressStateModel progstate = IssueUploadProgressStateModel.COMPLETED_STATE;
					inf = new InfectionModel(ifmodels, message,
							dateutils.processdate(jsdate), 1, 0, infectionid,
							infectionguid, admodels, 0, 0, 100);
					inf.setState(progstate);
					this.dba.storeinfection(inf, false);
				}
			}
			return inf;
		} catch (Exception ex) {
			this.dba.closedb();
			ex.printStackTrace();
			Log.e("issue_download", ex.toString());
			return null;
		}
	}

	/**
	 * Passes true to storeinfection, the flag this class uses when rewriting a row that is already
	 * stored.
	 */
	public void updateinfection(InfectionModel infection) {
		this.dba.open();
		this.dba.storeinfection(infection, true);
		this.dba.closedb();
	}

	public void updateallocateddoctor(AllocatedDocsModel adm) {
		this.dba.open();
		this.dba.storeallocateddocs(adm, true);
		this.dba.closedb();
	}

	/**
	 * Creates an issue and uploads it, storing progress 20, 30, 45, 60 and then 100 on the local
	 * record and calling the listener along the way. Each step has its own try block, so a failure
	 * stops the later steps. An empty username marks the issue auto and takes doctor allocations
	 * from the server reply. A non-empty one first posts the message into that doctor's existing
	 * local thread.
	 */
	public void sendinfection(String[] filepaths, String username,
			String message, OnUpdateControllerActionListener l) {
		String messageguid;
		InfectionModel imodel;
		int progress;
		IssueUploadProgressStateModel state;
		Long dateadded;
		MultipartUtility multi = null;
		JSONObject infres = null;
		try {
			this.dba.open();
			messageguid = UUID.randomUUID().toString();
			// When a doctor is named, the message is added to that doctor's thread at once and the
			// thread's last message and time are refreshed. If no thread has that username, no
			// message is stored.
			if (!username.isEmpty()) {
				List<SessionThreadModel> conv = this.dba
						.getsessionthreads("username="
								+ DatabaseUtils.sqlEscapeString(username));
				if (conv.size() != 0) {
					SessionThreadModel sess = conv.get(0);
					String type = "infection";
					dateadded = System.currentTimeMillis();
					Long convwithid = Long.valueOf(sess.getOtheruser_id());
					SessionMessageModel msg = new SessionMessageModel(0,
							message, null, dateadded, null, null, null, null,
							messageguid, null, "derm/inf", null, null, null, 0,
							0, 2, type, convwithid, username, 1, null, 1);
					sess.setLastmsg(message);
					sess.setDateupdated(System.currentTimeMillis());
					this.dba.storesessionthread(sess, true);
					this.dba.storesessionmessage(msg, false);
				}
			}
			dateadded = System.currentTimeMillis();
			// auto is 1 only for an empty username, and any non-empty username gives 0;
			// getautoinfectionlist reads rows back by this flag.
			int auto = username.isEmpty() ? 1 : 0;
			progress = 20;
			state = IssueUploadProgressStateModel.UPLOADING_PROGRESS_STATE;
			imodel = new InfectionModel(null, message,
					dateadded, 0, -1, null, messageguid, null, auto,
					state.ordinal(), progress);
			this.dba.storeinfection(imodel, false);
			// The record is read back by its guid right after the insert, so the later update
			// calls work on the stored row's values.
			imodel = this.dba
					.getinfections("infectionguid='" + imodel.infectionguid
							+ "'").get(0);
			l.updateinfectioncontrolleractionprogress(20, imodel);
			imodel.progress = progress;
			// The local record and the first progress call happen even without a user; only the
			// upload needs authentication, so the method stops here.
			if (this.u == null)
				return;
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("issue_getinfection", ex.toString());
			this.dba.closedb();
			return;
		}
		try {
			String url = this.context.getString(R.string.derm_api) + rooturl;
			String auth = this.u.authentication;
			multi = new MultipartUtility(url, "UTF-8", auth);
			multi.addFormField("docuser", username);
			multi.addFormField("message", message);
			List<InfectionFileModel> models = new ArrayList<InfectionFileModel>();
			// Each path is added as a part named file_0, file_1 and so on, and is also recorded
			// locally under the issue's guid. A file that can't be added throws, and the catch
			// marks the issue failed.
			for (int i = 0; i < filepaths.length; i++) {
				String name = "file_" + i;
				File file = new File(filepaths[i]);
				multi.addFilePart(name, file);
				String filepath = filepaths[i];
				Long fileadded = System.currentTimeMillis();
				InfectionFileModel ifm = new InfectionFileModel(filepath,
						messageguid, fileadded);
				models.add(ifm);
				this.dba.storeinfectionfile(ifm, false);
			}
			imodel.files = models;
			progress = 30;
			imodel.setProgress(progress);
			this.dba.storeinfection(imodel, true);
			l.updateinfectioncontrolleractionprogress(progress, imodel);
		} catch (Exception e) {
			try {
				e.printStackTrace();
				imodel.setState(IssueUploadProgressStateModel.FAILED_UPLOAD_PROGRESS_STATE);
				imodel.setIsSuccessfull(false);
				this.dba.storeinfection(imodel, true);
				this.dba.closedb();
				// A request missing a part is not sent.
				return;
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("issue_getinfection", ex.toString());
				this.dba.closedb();
				return;
			}
		}
		try {
			// The reply is parsed as an array whose first element's Entity object describes the
			// created infection.
			String s = multi.finish().toString();
			JSONArray jary = new JSONArray(s);
			JSONObject object = jary.getJSONObject(0);
			infres = object.getJSONObject("Entity");
			progress = 45;
			imodel.setProgress(progress);
			this.dba.storeinfection(imodel, true);
			l.updateinfectioncontrolleractionprogress(progress, imodel);
		} catch (Exception e) {
			// After a failure the issue is marked failed and infres stays null, so the null check
			// below ends the method.
			try {
				imodel.setState(IssueUploadProgressStateModel.FAILED_UPLOAD_PROGRESS_STATE);
				imodel.setIsSuccessfull(false);
				this.dba.storeinfection(imodel, true);
				e.printStackTrace();
				this.dba.closedb();
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("issue_getinfection", ex.toString());
				this.dba.closedb();
				return;
			}
		}
		if (infres == null)
			return;
		try {
			Long convid = null;
			JSONArray allocateddocs = infres.getJSONArray("allocateddocs");
			// The server's infection id is set on the record, which is then stored in the uploaded
			// state at 60 before any thread work.
			Long infectid = infres.getLong("infectionid");
			imodel.setInfectionid(infectid);
			state = IssueUploadProgressStateModel.UPLOADED_PROGRESS_STATE;
			imodel.setState(state);
			progress = 60;
			imodel.setProgress(progress);
			this.dba.storeinfection(imodel, true);
			l.updateinfectioncontrolleractionprogress(progress, imodel);
			// For an auto issue, each doctor in the reply gets a local allocation row and a copy
			// of the message. A new thread is created for a doctor when none exists for their
			// username.
			if (username.isEmpty()) {
				AllocatedDocsModel allocateddoc = null;
				for (int ii = 0; ii < allocateddocs.length(); ii++) {
					JSONObject ob = allocateddocs.getJSONObject(ii);
					int docid = ob.getInt("docid");
					String docusername = ob.getString("docusername");
					String docfullname = ob.getString("docfullname");
					Long lastupdate = System.currentTimeMillis();
					allocateddoc = new AllocatedDocsModel(0, docid,
							docusername, docfullname, infectid,
							0, messageguid, lastupdate, null);
					this.dba.storeallocateddocs(allocateddoc, false);
					String msgguid = UUID.randomUUID().toString();
					// The message's conversation id is the doctor's docid.
					convid = Long.valueOf(ob.getLong("docid"));
					String msgtype = "infection";
					dateadded = System.currentTimeMillis();
					SessionMessageModel msg = new SessionMessageModel(0,
							message, null, dateadded, null, null, null, null,
							msgguid, infectid, "derm/inf", null, null, null, 0,
							0, 2, msgtype, convid, ob.getString("docusername"),
							1, null, 1);
					List<SessionThreadModel> dthread = this.dba
							.getsessionthreads("username="
									+ DatabaseUtils.sqlEscapeString(ob.getString("docusername")));
					if (dthread.size() > 0) {
						SessionThreadModel existingthread = dthread.get(0);
						existingthread.dateupdated = msg.dateadded;
						existingthread.lastmsg = message;
						this.dba.storesessionthread(existingthread, true);
					} else {
						// A new thread is filled from the doc fields of the reply, with the role
						// fixed to doctor.
						String firstname = ob.getString("docfirstname");
						lastupdate = System.currentTimeMillis();
						int userid = ob.getInt("docid");
						String lastname = ob.getString("doclastname");
						String profile = ob.getString("docprofile");
						String othuser = ob.getString("docusername");
						dateadded = System.currentTimeMillis();
						String thumbnail = ob.getString("docthumbnail");
						String role = "doctor";
						SessionThreadModel sess = new SessionThreadModel(0,
								firstname, lastupdate, 1, userid, lastname,
								profile, othuser, null, message, dateadded,
								thumbnail, role);
						this.dba.storesessionthread(sess, false);
					}
					this.dba.storesessionmessage(msg, false);
				}
			} else {
				// With a named doctor, the message stored earlier shares messageguid with the
				// issue, so it only needs the new server infection id.
				List<SessionMessageModel> msgs = this.dba
						.getsessionmessages("msgguid = '" + messageguid + "'");
				if (msgs.size() != 0) {
					SessionMessageModel msg = msgs.get(0);
					msg.setInfectionid(infectid);
					this.dba.storesessionmessage(msg, true);
				}
			}
			state = IssueUploadProgressStateModel.COMPLETED_STATE;
			imodel.setState(state);
			progress = 100;
			imodel.setProgress(progress);
			imodel.setIsSuccessfull(true);
			this.dba.storeinfection(imodel, true);
			l.updateinfectioncontrolleractionprogress(85, imodel);
			// Files were stored with only the guid; this links them to the server id so the Long
			// overload of getofflineinfection finds them.
			this.dba.executerawquery("update issue_files set infectionid = "
					+ infectid + " where infectionguid = '" + messageguid + "'");
			this.dba.closedb();
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("issue_getinfection", ex.toString());
			this.dba.closedb();
		}
	}

	/**
	 * Returns null when no thread has this user_id.
	 */
	public SessionThreadModel getconversation(int userid) {
		SessionThreadModel cthread = null;
		this.dba.open();
		List<SessionThreadModel> t = this.dba.getsessionthreads("user_id = "
				+ userid);
		this.dba.closedb();
		if (t.size() > 0)
			cthread = t.get(0);
		return cthread;
	}

	public InfectionFileModel getinfectionfile(int id) {
		this.dba.open();
		List<InfectionFileModel> ifm = this.dba.getinfectionfiles("id= " + id);
		this.dba.closedb();
		if (ifm.size() > 0) {
			return ifm.get(0);
		}
		return null;
	}

	/**
	 * Lists the issues stored with isauto = 1, meaning those sent without a named doctor.
	 */
	public List<InfectionModel> getautoinfectionlist() {
		this.dba.open();
		List<InfectionModel> l = this.dba.getinfections("isauto = 1");
		this.dba.closedb();
		return l;
	}
}
