/*
 * Connects the app's screens to a local database reached through dbadapter and to a remote HTTP
 * API whose base address comes from the derm_api string resource. The constructor reads the stored
 * user once into the field u, and the calls made after login send that user's stored credential as
 * a Basic authorization header. A network method builds a JSON body, sends it through httputils,
 * reads the reply's Status field (compared with success ignoring case), and on success writes the
 * result into local tables. Failures return the server's Message, while exceptions give either a
 * false response carrying the exception text or null, depending on the method. Database work opens
 * the shared adapter, queries or saves, then closes it.
 */
package com.galvevik.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.galvevik.R;
import com.galvevik.db.databaseconstants;
import com.galvevik.db.dbadapter;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.BankAccountModel;
import com.galvevik.models.NarrateModel;
import com.galvevik.models.NotificationModel;
import com.galvevik.models.QRModel;
import com.galvevik.models.UserModel;
import com.galvevik.models.UserOfficeModel;
import com.galvevik.utils.MultipartUtility;
import com.galvevik.utils.dateutils;
import com.galvevik.utils.httputils;
import com.galvevik.views.patient_home;
import com.galvevik.views.requests;
import com.galvevik.views.transactions;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.io.File;
import java.util.List;

import net.iharder.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter and the user are fixed for the controller's lifetime, so a controller built before
 * login keeps whatever user row existed then.
 */
public class AccountController {
	/**
	 * Path prefixes appended after the API base string, for account endpoints and for multipart
	 * uploads.
	 */
	String rooturl = "api/account/";
	String uploadrooturl = "api/upload/";
	Context context;
	/**
	 * Read only in the constructor and changed in place by uploadProfilePix; it is null when no
	 * user row was stored at construction time, and every call that builds an authorization header
	 * dereferences it.
	 */
	UserModel u;
	dbadapter dba;
	/**
	 * The database is opened only long enough to read the user, then closed so each later method
	 * can open it again.
	 */
	public AccountController(Context context) {
		this.context = context;
		dba = new dbadapter(context);
		dba.open();
		u = dba.getuser();
		dba.closedb();
		
	}
	/**
	 * The name field joins first name, last name, username and server id, e.g. first last- user -
	 * 42, and the subject also carries the server id. The reply body is ignored, so any request
	 * that returns without throwing is reported as success.
	 */
	public ActionResponseModel feedback(String message) {
		try {
			String url = context.getString(R.string.derm_api)+"api/cms/contact-us";
			JSONObject p = new JSONObject();
			p.put("name", u.getFirstname()+" "+u.getLastname() + "- "+u.getUsername() + " - "+u.getServerid());
			p.put("email", u.getEmail());
			p.put("subject", "FEEDBACK ANDROID APP- "+u.getServerid());
			p.put("message", message);
		httputils.HttpAction(url, p,"POST","Basic "+u.authentication);
		return new ActionResponseModel("", true);
		} catch (Exception e) {
			e.printStackTrace();
			return new ActionResponseModel(e.getMessage(), false);
		}
	}
	/**
	 * A null filter passed to getnotifications returns every stored notification.
	 */
	public List<NotificationModel> getallnotifications() {
		dba.open();
		List<NotificationModel> notes =dba.getnotifications(null);
		dba.closedb();
		return notes;
	}
	/**
	 * Saves the given user with the update flag set; the field u is not replaced, so getUser keeps
	 * returning the object loaded at construction.
	 */
	public void updateuser(UserModel u) {
		dba.open();
		dba.user(u,true);
		dba.closedb();
	}
	/**
	 * Sends the code with the user's id and username; a success reply yields a qrbrowser record
	 * that is stored locally, a failure returns the server's Message.
	 */
	public ActionResponseModel verifyqr(String code) {
		try {	
			
			String url = context.getString(R.string.derm_api)+rooturl+"/qr";
			
			JSONObject p = new JSONObject();
			p.put("code", code);
			JSONObject user = new JSONObject();
			user.put("id", u.getServerid());
			user.put("username", u.getUsername());
			p.put("user", user);
			String response = httputils.HttpAction(url, p,"POST","Basic "+u.authentication);
			JSONObject r = new JSONObject(response);
			if(r.getString("Status").equalsIgnoreCase("success")){
				// devicedetails and expirydate come from PayLoad, the expiry text passes through
				// dateutils.processdate, and both timestamp arguments are the current time in
				// milliseconds.
				QRModel q = new QRModel(0, code,r.getJSONObject("PayLoad").getString("devicedetails"), dateutils.processdate(r.getJSONObject("PayLoad").getString("expirydate")), System.currentTimeMillis(), 1, System.currentTimeMillis());
		        dba.open();
		        dba.saveqrbrowser(q, false);
		        dba.closedb();
				return new ActionResponseModel("", true);
			}
			else{
				
				return new ActionResponseModel(r.getString("Message"), false);
			}
		} catch (Exception e) {
	        e.printStackTrace();
	        // Closing here covers exceptions thrown after the database was opened for the save.
	        dba.closedb();
	        return new ActionResponseModel(e.getMessage(),false);
		}
		
	}
	/**
	 * No user is needed, so only the email and API key are sent with an empty authorization value;
	 * success and failure both carry the server's Message, and an exception yields null.
	 */
	public ActionResponseModel passwordReset(String email) {
		try {
			String url = context.getString(R.string.derm_api)+rooturl+"password-reset";
			JSONObject p =  new JSONObject();
			p.put("email", email);
			p.put("apikey", context.getString(R.string.derm_api_key));
			String response = httputils.HttpAction(url, p,"POST","");
			JSONObject r = new JSONObject(response);
			if(r.getString("Status").equalsIgnoreCase("success")){
				
				return new ActionResponseModel(r.getString("Message"), true);
			}
			else{
				return new ActionResponseModel(r.getString("Message"), false);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
	        dba.closedb();
		
		}
		return null;
	}
	/**
	 * The id is placed straight into the filter, e.g. i = 7 gives notificationid = 7; the first
	 * match is returned, or null when nothing matches.
	 */
	public NotificationModel getnotification(int i) {
		dba.open();
		List<NotificationModel> models = dba.getnotifications("notificationid = "+i);
		dba.closedb();
		return models.size()>0? models.get(0):null;
	}
	/**
	 * read = 0 selects the notifications not yet marked read.
	 */
	public List<NotificationModel> getunreadnotifications() {
		dba.open();
		List<NotificationModel> models = dba.getnotifications("read = "+0);
		dba.closedb();
		return models;
	}
	/**
	 * Returns the first stored bank account, or null when the table is empty.
	 */
	public BankAccountModel getBankAccount() {
		dba.open();
		List<BankAccountModel> accounts =dba.getbankaccounts(null);
		return accounts.size()>0? accounts.get(0):null;
	}
	/**
	 * Compares the stored user's rolename with doctor, ignoring case.
	 */
	public boolean isdoctor() {
		dba.open();
		dba = new dbadapter(context);
		boolean isdoc = dba.getuser().rolename.equalsIgnoreCase("doctor");
		dba.closedb();
		return isdoc;
	}
	/**
	 * Only the first office row is used; an empty table gives null.
	 */
	public UserOfficeModel getUserOffice() {
		dba.open();
		List<UserOfficeModel> users  = dba.getoffices(null);
		dba.closedb();
		return users.size()==0?null:users.get(0);
	}
	public List<QRModel> getqrs() {
		dba.open();
		List<QRModel> models = dba.getqrs(null);
		dba.closedb();
		return models;
	}
	/**
	 * The server copy is removed first and the local row only after a success reply, so a failed
	 * request leaves local data unchanged.
	 */
	public ActionResponseModel deleteqrbrowser(QRModel m) {
		try {	
			
			String url = context.getString(R.string.derm_api)+rooturl+"/qr/"+m.getCode();
			
			String response = httputils.HttpAction(url, null,"DELETE","Basic "+u.authentication);
			JSONObject r = new JSONObject(response);
			if(r.getString("Status").equalsIgnoreCase("success")){
				dba.open();
				// quotes in the code are doubled so it stays inside the SQL string literal
				dba.executerawquery("delete from qrbrowser where code='"+String.valueOf(m.getCode()).replace("'", "''")+"'");
				dba.closedb();
				return new ActionResponseModel("", true);
			}
			else{
				
				return new ActionResponseModel(r.getString("Message"), false);
			}
		} catch (Exception e) {
	        e.printStackTrace();
	        return new ActionResponseModel(e.getMessage(),false);
		}
	}
	/**
	 * Builds the app's folder tree on external storage on first run, then reports whether a user
	 * row exists; the local u shadows the field, so the cached user is not refreshed here.
	 */
	public boolean loggedin() {
		File f = new File(Environment.getExternalStorageDirectory()+"/Galvevik");
		boolean exists= f.exists();
		// Subfolders are created only in the same pass that creates the root folder.
		if(!exists){
			f.mkdir();
			File f2 = new File(Environment.getExternalStorageDirectory()+"/Galvevik/Galvevik Images");
			f2.mkdir();
			f2 = new File(Environment.getExternalStorageDirectory()+"/Galvevik/Galvevik Thumbnails");
			f2.mkdir();
			f2 = new File(Environment.getExternalStorageDirectory()+"/Galvevik/Database");
			f2.mkdir();
		}
		dba.open();
		UserModel u = dba.getuser();
		dba.closedb();
		return u!=null;
	}
	/**
	 * Uploads the file as a multipart part named file_ and treats the first string of the JSON
	 * array reply as the picture address, which is then stored on the existing office row or on a
	 * new one; on any exception null is returned.
	 */
	public String  uploadOfficeProfile(String uri) {
		dba.open();
       try {
    	//now we send the file to the server and fetch the server image url	   
    	   String charset =  "us-ascii";
    	  
    	String url = context.getString(R.string.derm_api)+uploadrooturl+"office";
    	MultipartUtility multipart = new MultipartUtility(url, charset,u.getAuthentication()); 
           multipart.addFilePart("file_", new File(uri));
          String s =multipart.finish().toString();
          JSONArray r = new JSONArray(s);
          String companypix = r.getString(0);
          //get the response and parse it
          UserOfficeModel office = getUserOffice();
          if (office!=null) {
        	  office.setCompanyprofilepix(companypix);
        	  dba.saveoffice(office, true);
		}
          else {
        	  // A new office row starts with empty address and company name and carries the user's
        	  // username.
        	  UserOfficeModel newoffice = new UserOfficeModel("", "", null, companypix, -1, u.getUsername());
              dba.saveoffice(newoffice, false); 
		}
        
          return companypix;
       } catch (Exception e) {
    	   e.printStackTrace();
    	   dba.closedb();
    	   return null;
    	   
       }
	}
	/**
	 * Reads the office from the reply's Entity object and stores it locally, keeping the existing
	 * row's id or using 1 when no office row exists yet; an exception returns null.
	 */
	public UserOfficeModel syncOffice(){
		String url = context.getString(R.string.derm_api)+"/api/user/office?user=";
		try {
			String response = httputils.HttpAction(url, null,"GET","Basic "+u.getAuthentication());
			JSONObject r = new JSONObject(response);
			//get the office entity and save it in the db
			r = r.getJSONObject("Entity");
			// isshowlicenses is stored as 1 for true and 0 for false.
			UserOfficeModel office = new UserOfficeModel(r.getString("address"), r.getString("companyname"), null, r.getString("companyprofilepix"), 1, u.getUsername(), r.getBoolean("isshowlicenses") ? 1 : 0);
			// getUserOffice opens and closes the adapter itself, so it runs before the open below.
			UserOfficeModel existing =getUserOffice();
			dba.open();
			if(existing!=null){
				office.setId(existing.getId());
				dba.saveoffice(office, true);
			}
			else{
				office.setId(1);
				dba.saveoffice(office, false);
			}
			dba.closedb();
			return office;
		} catch (Exception e) {
			e.printStackTrace();
			dba.closedb();
			return null;
		}
	}
	/**
	 * The reply's first array element supplies both the full image address in img and the
	 * thumbnail in thumb; both are set on the cached user, which is then saved and the image
	 * address returned.
	 */
	public String uploadProfilePix(String uri) {
	   dba.open();
       try {
    	//now we send the file to the server and fetch the server image url	   
    	   String charset =  "us-ascii";
    	  
    	String url = context.getString(R.string.derm_api)+uploadrooturl+"profile";
    	MultipartUtility multipart = new MultipartUtility(url, charset,u.getAuthentication());
           multipart.addFilePart("file_", new File(uri));
          String s =multipart.finish().toString();
          
          JSONArray r = new JSONArray(s);
          String profilepix = r.getJSONObject(0).getString("img");
          String thumb = r.getJSONObject(0).getString("thumb");
          u.setThumbnail(thumb);
          u.setProfilepix(profilepix);
        // Saving with the update flag writes over the existing user row instead of adding one.
        dba.user(u, true);
        	  
          return profilepix;
       } catch (Exception e) {
    	   e.printStackTrace();
    	   dba.closedb();
    	   return null;
    	   
       }
	}
	/**
	 * Returns the user loaded at construction, which may be null.
	 */
	public UserModel getUser() {
		
		return u;
	}
	/**
	 * Posts the lowercased username, the password and the API key with no authorization; on
	 * success a user row built from PayLoad is saved and the role is returned as the message so
	 * callers can route by it.
	 */
	public ActionResponseModel login(String username,String password){
		String url = context.getString(R.string.derm_api)+rooturl+"login";
		try {
			File f = new File(Environment.getExternalStorageDirectory()+"/Galvevik");
			boolean exists= f.exists();
			if(!exists){
				f.mkdir();
				File f2 = new File(Environment.getExternalStorageDirectory()+"/Galvevik/Galvevik Images");
				f2.mkdir();
				f2 = new File(Environment.getExternalStorageDirectory()+"/Galvevik/Thumbnails");
				f2.mkdir();
				f2 = new File(Environment.getExternalStorageDirectory()+"/Galvevik/Database");
				f2.mkdir();
			}
			JSONObject p = new JSONObject();
			p.put("username", username.toLowerCase());
			p.put("password", password);
			p.put("apikey", context.getString(R.string.derm_api_key));
			String response =httputils.HttpAction(url, p,"POST",null);
			JSONObject r = new JSONObject(response);
			
			if (r.getString("Status").equalsIgnoreCase("success")) {
				//login worked
				dba.open();
				JSONObject payload = r.getJSONObject("PayLoad");
				// The credential kept for later Basic headers is base64 of username:password using
				// the username as typed, not the lowercased one sent; e.g. Bob:pw encodes those
				// six bytes. The payload id is passed in two argument positions.
				dba.user(new UserModel(payload.getString("firstname"), payload.getString("lastname"), payload.getString("role"), payload.getString("dermpin"),payload.getInt("id") , payload.getString("profilepix"), payload.getString("username"), payload.getString("email"), 0, -1L, payload.getInt("id"), base64encode(username+":"+password),0,payload.getString("thumbnail"),payload.getString("phonenumber")), false);
				dba.closedb();
				return new ActionResponseModel(payload.getString("role"),true);
			}
			else {
				//login failed
				return new ActionResponseModel(r.getString("Message"),false);
				
			}
		} catch (Exception e) {
	        e.printStackTrace();
	        dba.closedb();
		}
		// Reached only after an exception, so callers must handle a null result.
		return null;
	}
	/**
	 * getBytes uses the platform default charset before the bytes are Base64 encoded.
	 */
	private String base64encode(String text){
		return Base64.encodeBytes(text.getBytes());
	}
	/**
	 * Registers the account by sending a user object with the lowercased username plus the API
	 * key; nothing is stored locally, so login is still needed before authenticated calls.
	 */
	public ActionResponseModel createaccount(String firstname,String lastname,String username,String password,String email,String role){
		try {
			
			File f = new File(Environment.getExternalStorageDirectory()+"/Galvevik");
			boolean exists= f.exists();
			if(!exists){
				f.mkdir();
				File f2 = new File(Environment.getExternalStorageDirectory()+"/Galvevik/Galvevik Images");
				f2.mkdir();
				f2 = new File(Environment.getExternalStorageDirectory()+"/Galvevik/Thumbnails");
				f2.mkdir();
				f2 = new File(Environment.getExternalStorageDirectory()+"/Galvevik/Database");
				f2.mkdir();
			}
		String url = context.getString(R.string.derm_api)+rooturl+"register";
		JSONObject user = new JSONObject();
		user.put("firstname", firstname);
		user.put("lastname", lastname);
		user.put("username", username.toLowerCase());
		user.put("password", password);
		user.put("email", email);
		JSONObject j = new JSONObject();
		j.put("user", user);
		j.put("apikey", context.getString(R.string.derm_api_key));
		String response  = httputils.HttpAction(url, j,"POST",null);
		JSONObject response2 = new JSONObject(response);
		if(response2.getString("Status").equalsIgnoreCase("success")){
			return new ActionResponseModel("", true);
		}
		else{
			
			return new ActionResponseModel(response2.getString("Message"), false);
		}
		} catch (Exception ex) {
			ex.printStackTrace();
	        dba.closedb();
	     
		
		}
		return null;
	}
	/**
	 * Sends the device's Android ID, the username, the API key and type mobile; only a success
	 * reply changes local state.
	 */
	public ActionResponseModel logout() {
		String device_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
		String apikey = context.getString(R.string.derm_api_key);
		String username = u.getUsername();
		try {
			
			JSONObject p = new JSONObject();
			p.put("deviceid", device_id);
			p.put("username", username);
			p.put("apikey", apikey);
			p.put("type", "mobile");
			String url = context.getString(R.string.derm_api)+rooturl+"/logout";
			
		String response = 	httputils.HttpAction(url, p,"POST","Basic "+u.getAuthentication());
		JSONObject r = new JSONObject(response);
		if(r.getString("Status").equalsIgnoreCase("success")){
			// The opened handler reads the action and payload but acts on neither.
			OneSignal.startInit(context)
			.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
			.unsubscribeWhenNotificationsAreDisabled(false)
			  .setNotificationReceivedHandler(new OneSignal.NotificationReceivedHandler() {
			            @Override
			            public void notificationReceived(OSNotification notification) {
			            }
			        })
			  .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
			            @Override
			            public void notificationOpened(OSNotificationOpenResult result) {
			               
			            	 OSNotificationAction.ActionType actionType = result.action.type;
			                 JSONObject data = result.notification.payload.additionalData;
			                
			            }
	        }).init();
			
			OneSignal.syncHashedEmail(u.getEmail());
            // The status tag is deleted and then sent again as loggedout.
            OneSignal.deleteTag("status");
            OneSignal.sendTag("status", "loggedout");
			dba.open();
			 // Local data is reset only after the server confirmed the logout, so a failed reply
			 // leaves the user signed in locally.
			 dba.resetalldata();
		        dba.closedb();
			return new ActionResponseModel("", true);
		
		} 
		else{
			return new ActionResponseModel(r.getString("Message"), false);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
        
       
	}
	/**
	 * Sends the edited names and phone number with gender always empty; on success it re-registers
	 * the notification handlers, refreshes the OneSignal user tags and saves the model locally.
	 */
	public ActionResponseModel updatepersonalprofile(UserModel modela) {
		try {
			
					String url = context.getString(R.string.derm_api)+"/api/user/personal";
					JSONObject p = new JSONObject();
					p.put("firstname", modela.getFirstname());
					p.put("lastname", modela.getLastname());
					p.put("gender", "");
					p.put("phonenumber", modela.getPhonenumber());
				String response	=httputils.HttpAction(url, p,"PUT","Basic "+u.getAuthentication());
				JSONObject r = new JSONObject(response);
				if (r.getString("Status").equalsIgnoreCase("success")) {
					OneSignal.startInit(context)
					.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
					.unsubscribeWhenNotificationsAreDisabled(false)
					  .setNotificationReceivedHandler(new OneSignal.NotificationReceivedHandler() {
					            @Override
					            public void notificationReceived(OSNotification notification) {
					            }
					        })
					  .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
					            @Override
					            public void notificationOpened(OSNotificationOpenResult result) {
					               
					            	 OSNotificationAction.ActionType actionType = result.action.type;
					                 JSONObject data = result.notification.payload.additionalData;
					                 // The route comes from the type key in additionalData; with
					                 // no data, no cached user or no type, nothing is opened.
					                 if (data != null && u!=null) {
											String type = data.optString("type", null);
											if (type == null) {
												return;
											}
										
											// doctor_request opens requests, both payment types
											// open transactions, and request_response_successfull
											// opens the patient home.
											if(type.equalsIgnoreCase("doctor_request")){
										         Intent intent = new Intent(context,requests.class);
										         // NEW_TASK lets an activity start from a plain
										         // Context; REORDER_TO_FRONT brings an existing
										         // instance forward instead of stacking a new one.
										         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										         context.startActivity(intent);
										      }
											else if(type.equalsIgnoreCase("pending_transfer_paid")){
										         Intent intent = new Intent(context,transactions.class);
										         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										         context.startActivity(intent);
										      }
											else if(type.equalsIgnoreCase("session_invoice_paid")){
										         Intent intent = new Intent(context,transactions.class);
										         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										         // The invoice id is passed as the serverid extra,
										         // falling back to 0 when the payload has no
										         // invoiceid.
										         intent.putExtra("serverid", Long.valueOf(data.optLong("invoiceid", 0)));
										         context.startActivity(intent);
										      }
											else if(type.equalsIgnoreCase("request_response_successfull")){
												    // Only non-doctors are sent to the patient home,
												    // carrying the command that opens the doctor list.
												    if (!isdoctor()) {
														 Intent intent = new Intent(context,patient_home.class);
															intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
															intent.putExtra(databaseconstants.intent_open_home_view_command, databaseconstants.intent_open_patient_doctor_list_command);
													         context.startActivity(intent);
														
													}
											     }
					                 }
					            }
			        }).init();
					
					if(modela!=null)
				{
						OneSignal.syncHashedEmail(modela.getEmail());
						// Each tag is deleted and then sent again from the edited model, so the
						// tag set mirrors the saved profile and status becomes loggedin.
						OneSignal.deleteTag("username");
						OneSignal.deleteTag("server_id");
						OneSignal.deleteTag("firstname");
						OneSignal.deleteTag("lastname");
						OneSignal.deleteTag("email");
						OneSignal.deleteTag("status");
						OneSignal.deleteTag("role");
						
						OneSignal.sendTag("username", modela.getUsername());
						OneSignal.sendTag("server_id", String.valueOf(modela.getServerid()));
						OneSignal.sendTag("firstname", modela.getFirstname());
						OneSignal.sendTag("lastname", modela.getLastname());
						OneSignal.sendTag("email", modela.getEmail());
						OneSignal.sendTag("status", "loggedin");
						OneSignal.sendTag("role", modela.getRolename());
				}
					
					dba.open();
					dba.user(modela, true);
					dba.closedb();
					return new ActionResponseModel("", true);
				}
				else {
					return new ActionResponseModel(r.getString("Message"), false);	
				}
		} catch (Exception e) {
			e.printStackTrace();
			dba.closedb();
		}
		return null;
	}
	/**
	 * Returns the stored tutorial flags, creating and saving a row with all three values set to 1
	 * when none exists.
	 */
	public NarrateModel getNarateModel() {
		dba.open();
		List<NarrateModel> nar= dba.getNarate(null);
		if (nar.size()>0) {
			return nar.get(0);
		}
		else {
			NarrateModel n = new NarrateModel(1, 1, 1);
			dba.saveNarateModel(n, false);
			return  n;
		}
		
	}
	/**
	 * Changes only the first stored row; when no row exists nothing is saved.
	 */
	public void updatePayInvoiceTutorial(boolean b) {
		dba.open();
		List<NarrateModel> nar= dba.getNarate(null);
		if (nar.size()>0) {
			NarrateModel n = nar.get(0);
			n.setShowInvoicePayTutorial(b);
			dba.saveNarateModel(n, true);
		
		}
		
	}
	/**
	 * Changes only the first stored row; when no row exists nothing is saved.
	 */
	public void updateCreateInvoiceTutorial(boolean b) {
		dba.open();
		List<NarrateModel> nar= dba.getNarate(null);
		if (nar.size()>0) {
			NarrateModel n = nar.get(0);
			n.setShowCreateInvoiceTutorial(b);
			dba.saveNarateModel(n, true);
		
		}
		dba.closedb();
		
	}
	/**
	 * Changes only the first stored row; when no row exists nothing is saved.
	 */
	public void updateRequestPayoutTutorial(boolean b) {
		dba.open();
		List<NarrateModel> nar= dba.getNarate(null);
		if (nar.size()>0) {
			NarrateModel n = nar.get(0);
			n.setShowRequestPayoutTutorial(b);
			dba.saveNarateModel(n, true);
		
		}
		dba.closedb();
		
	}
	/**
	 * Sends the address, company name and licence flag; on success the model is stored under the
	 * local office's id, or under id 1 when no office row exists yet.
	 */
	public ActionResponseModel updateofficeprofile(UserOfficeModel modela) {
		String url = context.getString(R.string.derm_api)+"/api/user/office";
		
		try {
			JSONObject p = new JSONObject();
			p.put("address", modela.getAddress());
			p.put("companyname", modela.getCompanyname());
			p.put("isshowlicenses", modela.isShowLicenses());
		String response	=httputils.HttpAction(url, p,"PUT","Basic "+u.getAuthentication());
		JSONObject r = new JSONObject(response);
		if (r.getString("Status").equalsIgnoreCase("success")) {
			// Called before dba.open because getUserOffice opens and closes the adapter itself.
			UserOfficeModel omodel = getUserOffice();
				dba.open();
				if(omodel!=null){
					modela.setId(omodel.getId());
					dba.saveoffice(modela, true);
				}
				else{
					modela.setId(1);
					dba.saveoffice(modela, false);
				}
				dba.closedb();
				return new ActionResponseModel("", true);
		}
		else {
			return new ActionResponseModel(r.getString("Message"), false);	
		}
		
	    
		} catch (Exception e) {
			e.printStackTrace();
			dba.closedb();
		}
		return null;
	}
	public ActionResponseModel updatebankdetails(BankAccountModel modela) {
		// The URL embeds the cached user's server id, e.g. 42 gives /api/user/42/bank-account.
		String url = context.getString(R.string.derm_api)+"/api/user/"+u.getServerid()+"/bank-account";
		try {
			JSONObject p = new JSONObject();
			p.put("name", modela.getName());
			p.put("number", modela.getNumber());
			JSONObject bank = new JSONObject();
			bank.put("bankname",modela.getBank_name());
			bank.put("bankcode", modela.getBank_code());
			p.put("bank", bank);
		String response	=httputils.HttpAction(url, p,"PUT","Basic "+u.getAuthentication());
		JSONObject r = new JSONObject(response);
		// A non-success reply returns early, before any local write.
		if (!r.getString("Status").equalsIgnoreCase("success")) {
			return new ActionResponseModel(r.getString("Message"), false);
		}
		dba.open();
		// Updates the row with the model's id when one exists; otherwise the model is inserted
		// with id 1.
		List<BankAccountModel> bs = dba.getbankaccounts("id="+modela.getId());
		
		if (bs.size()!=0) {
			
		
			dba.savebankaccount(modela, true);
			dba.closedb();
			return new ActionResponseModel("", true);

		}else{
			modela.setId(1);
			dba.savebankaccount(modela, false);
			
			dba.closedb();
			return new ActionResponseModel("", true);
			
		}
		} catch (Exception e) {
			e.printStackTrace();
			dba.closedb();
		}
		return null;
	}
	public BankAccountModel getbankaccountonline() {
		String url = context.getString(R.string.derm_api)+"/api/user/"+u.getServerid()+"/bank-account";
		try {
			String response	=httputils.HttpAction(url, null,"GET","Basic "+u.getAuthentication());
			JSONObject json = new JSONObject(response);
			// The model takes name and number from the top level and the bank name and code from
			// the nested bank object, with both timestamps set to now.
			BankAccountModel modela = new BankAccountModel(json.getString("name"), json.getString("number"), json.getJSONObject("bank").getString("bankname"), json.getJSONObject("bank").getString("bankcode"),System.currentTimeMillis(),System.currentTimeMillis(), 1);
			dba.open();
			List<BankAccountModel> ba =dba.getbankaccounts("id="+modela.getId());
			if (ba.size()!=0) {
				  BankAccountModel currentba = ba.get(0);
				  modela.setId(currentba.getId());
				  // An existing row keeps its id and original dateadded, so only the account
				  // details change.
				  modela.setDateadded(currentba.getDateadded());
				  dba.savebankaccount(modela, true);
				  dba.closedb();
			}
			
			else {
				modela.setId(1);
			dba.savebankaccount(modela, false);
			dba.closedb();
			}
			return modela;
		} catch (Exception e) {
			e.printStackTrace();
			dba.closedb();
		}
		return null;
	}
}
