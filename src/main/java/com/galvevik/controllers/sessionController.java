/*
 * Keeps the device's local database in step with the remote API for chat threads and messages,
 * invoices and invoice templates, the auto-response message and consultations, and serves those
 * records back to callers. Network methods call httputils with a Basic header built from the
 * cached user's authentication value, parse the JSON reply, and upsert each record through the
 * shared dbadapter. They upsert by finding a stored row by server id, user id or guid and copying
 * its local id, so a repeated fetch updates rows instead of adding new ones. Local-only methods
 * open the adapter, run one where-clause query and close it again. The adapter field and the user
 * read once at construction are the only shared state.
 */
package com.galvevik.controllers;

import android.content.Context;
import android.database.DatabaseUtils;

import com.galvevik.R;
import com.galvevik.db.databaseconstants;
import com.galvevik.db.dbadapter;
import com.galvevik.models.ActionResponseModel;
import com.galvevik.models.AutoResponseModel;
import com.galvevik.models.ConsultationModel;
import com.galvevik.models.InvoiceItemModel;
import com.galvevik.models.InvoiceModel;
import com.galvevik.models.InvoiceUploadProgressStateModel;
import com.galvevik.models.ServerReceiptsModel;
import com.galvevik.models.SessionMessageModel;
import com.galvevik.models.SessionThreadModel;
import com.galvevik.models.UserModel;
import com.galvevik.models.UserOfficeModel;
import com.galvevik.models.VideoCallModel;
import com.galvevik.utils.dateutils;
import com.galvevik.utils.httputils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sessionController {

    private Context context;
    /**
     * Path segments appended to the derm_api string resource to form request URLs, for example
     * base + "api/session" + "/thread".
     */
    private String rooturl = "api/session";
    private String userurl = "api/user";
    /**
     * One adapter serves every method; each method opens it before its queries and closes it when
     * done, so helper calls made in between open it again themselves.
     */
    private dbadapter dba;
    /**
     * Read once in the constructor; every network call takes its server id and credentials from
     * this copy, and only updateconversations writes back to it.
     */
    private UserModel user;

    /**
     * Opens the database just long enough to load the signed-in user, so later calls never query
     * for it again.
     */
    public sessionController(Context c){
        context = c;
        dba = new dbadapter(context);
        dba.open();
        user = dba.getuser();
        dba.closedb();
    }

    public UserModel getuser(){
        return  user;
    }

    /**
     * Turns a value into a quoted SQL literal with embedded quotes escaped, for example O'Neil
     * becomes 'O''Neil'; String.valueOf turns a null argument into the text null, which is then
     * quoted as well.
     */
    private static String sqlquote(String value){
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Stores a new outgoing or incoming message locally, then creates or refreshes the chat thread
     * for the other person so the thread list shows it as the latest message.
     */
    public SessionMessageModel storemessageoffline(SessionMessageModel message, UserModel theirprofile){
        dba.open();

        dba.storesessionmessage(message,false);

        // Reads the message back by its guid so the returned copy and the thread use the row as it
        // was stored; the message must be found here, or get(0) throws.
        List<SessionMessageModel> msgs = dba.getsessionmessages("msgguid=" + sqlquote(message.guid));

        SessionMessageModel resmsg = msgs.get(0);
        //STORE OR UPDATE THREAD
        List<SessionThreadModel> threads = dba.getsessionthreads("username="+sqlquote(theirprofile.username));
        if (threads.size() > 0){
            SessionThreadModel thread = threads.get(0);
            thread.dateupdated = message.dateadded;
            thread.lastmsg = message.msg;
            thread.serverid = resmsg.serverid;
            dba.storesessionthread(thread,true);
        }else {
            // The thread constructor takes ismine as an int, so true is passed as 1 and false as
            // 0.
            int ismine = 0;
            if (message.ismine) ismine = 1;
            SessionThreadModel thread = new SessionThreadModel(0,theirprofile.firstname, message.dateadded, ismine, theirprofile.serverid,theirprofile.lastname,theirprofile.profilepix,theirprofile.username,resmsg.serverid,resmsg.msg,resmsg.dateadded,theirprofile.getThumbnail(),theirprofile.getRolename());
            dba.storesessionthread(thread,false);
        }

        dba.closedb();
        return resmsg;
    }

    /**
     * Fetches a user's profile from the server and copies the name, picture, thumbnail and role
     * into the local thread with that user id. It returns the fetched profile, or null when the
     * request, the JSON parsing or the database work throws, since every exception is caught here.
     */
    public UserModel updateUserThread(int userid){
        dba.open();
        String url =  context.getString(R.string.derm_api) + userurl + "/" + userid;
        try{

            String s = httputils.HttpAction(url,null,"GET", "Basic " + user.authentication);

            // getsessionthread opens the adapter again and returns null when no thread exists, in
            // which case only the profile is returned and nothing is stored.
            SessionThreadModel thread = getsessionthread(userid);
            JSONObject obj = new JSONObject(s);

            // The server id from the JSON fills two of the constructor's arguments; the remaining
            // fixed values are not taken from the reply.
            UserModel u = new UserModel(obj.getString("firstname"),obj.getString("lastname"),obj.getString("role"),obj.getString("dermpin"),obj.getInt("id"),obj.getString("profilepix"),obj.getString("username"),obj.getString("email"),0,-1L,obj.getInt("id"),"",0,obj.getString("thumbnail"));

            if(thread != null){
                thread.setOtheruser_firstname(u.getFirstname());
                thread.setOtheruser_lastname(u.getLastname());
                thread.setOtheruser_username(u.getUsername());
                thread.setOtheruser_profile(u.getProfilepix());
                thread.setThumbnail(u.getThumbnail());
                thread.setOtheruser_role(u.getRolename());


                dba.storesessionthread(thread,true);
            }
            dba.closedb();

            return u;
        }catch (Exception ex){

        }
        dba.closedb();
        return null;
    }

    /**
     * Sends the user's consult invoice template to the server and then keeps it locally as the
     * single template row. Any exception, whether from JSON building, the request or the database,
     * ends in a fail_network response instead of success.
     */
    public ActionResponseModel updateInvoiceTemplate(InvoiceModel invoice){
        try{
            dba.open();

            String guid = "";
            guid = UUID.randomUUID().toString();
            String url =  context.getString(R.string.derm_api) + userurl + "/" + user.getServerid() +  "/consult-invoice";
            JSONArray jsonArray = new JSONArray();
            JSONObject content = new JSONObject();

            // Each item becomes one JSON object with description, price, quantity, cost and name;
            // an invoice with no items sends an empty items array.
            for (InvoiceItemModel item: invoice.getItems()) {
                JSONObject obj = new JSONObject();
                obj.put("itemdescription",item.getItemdescription());
                obj.put("price",item.getPrice());
                obj.put("qty",item.getQty());
                obj.put("cost",item.getCost());
                obj.put("itemname", item.getItemname());

                jsonArray.put(obj);
            }
            content.put("items", jsonArray);
            content.put("terms", "auto_consult_invoice");

             httputils.HttpAction(url,content,"POST", "Basic " + user.authentication);

             //Save Invoice
            invoice.setTemplate(true);
            List<InvoiceModel> invoiceTemplates = dba.getinvoices("is_template = 1");

            // Giving the invoice the id of an existing template row makes the save an update, so
            // only one is_template row stays in the table.
            if(invoiceTemplates.size() > 0){
                invoice.setId(invoiceTemplates.get(0).getId());
                dba.saveinvoice(invoice, true);
            }else{
                dba.saveinvoice(invoice, false);
            }

            return new ActionResponseModel(databaseconstants.success,true);
        }catch (Exception e){

        }

        return new ActionResponseModel(databaseconstants.fail_network,false);
    }

    /**
     * Returns the locally stored template with its items, or null when none has been saved.
     */
    public InvoiceModel getOfflineInvoiceTemplate(){
        dba.open();
        InvoiceModel invoice = null;
        List<InvoiceModel> invoices = dba.getinvoices("is_template= 1");

        // The adapter is closed before the items are loaded because getinvoiceitems opens and
        // closes it on its own.
        dba.closedb();

        if (invoices.size() > 0){
            invoice = invoices.get(0);
            invoice.items = this.getinvoiceitems(invoice.getGuid());
        }

        return invoice;
    }

    /**
     * Downloads the consult invoice template and stores it and its items locally, replacing what
     * was stored for the same server invoice id. It returns the parsed template, or null after
     * printing the stack trace when any step throws.
     */
    public  InvoiceModel getOnlineInvoiceTemplate(){
        try{
            dba.open();
            String mGuid = "";
            // This random guid is kept only when no template row is stored yet; otherwise the
            // stored row's guid replaces it.
            mGuid = UUID.randomUUID().toString();
            String url =  context.getString(R.string.derm_api) + userurl + "/" + user.getServerid()  + "/consult-invoice";

            String s = httputils.HttpAction(url,null,"GET", "Basic " + user.authentication);

            JSONObject obj = new JSONObject(s);

            JSONArray jitems = obj.getJSONArray("items");
            Long invid = obj.getLong("invid");
            // The one template row (also when it was saved before it had a server id) keeps its guid, and its
            // items are loaded by it.
            List<InvoiceModel> existingins = dba.getinvoices("serverid=" + invid + " or is_template = 1");
            if (existingins.size() > 0) mGuid = existingins.get(0).getGuid();
            List<InvoiceItemModel> items = new ArrayList<InvoiceItemModel>();


            // Removing the stored items of this server invoice first means a repeated download
            // replaces the item list instead of adding duplicate rows.
            dba.executerawquery("delete from itemtable where invoiceid = " + invid);

            for (int b = 0; b < jitems.length(); b++){
                JSONObject jobj = jitems.getJSONObject(b);

                int id = jobj.getInt("id");
                String descript = jobj.getString("itemdescription");
                double price = jobj.getDouble("price");
                double cost = jobj.getDouble("cost");
                int qty = jobj.getInt("qty");
                // The currency is read from the invoice object, so every item gets the invoice's
                // currency.
                String currency = obj.getString("currency");
                String itemname = jobj.getString("itemname");

                // Items carry the template's guid, which lets getOfflineInvoiceTemplate find them
                // again through getinvoiceitems(String).
                InvoiceItemModel item = new InvoiceItemModel(descript,price,cost,qty,id,-1,currency,itemname,invid,mGuid);
                items.add(item);

                dba.saveinvoiceitem(item,false);

            }
            String address = "N/A";
            String companyname= "N/A";
            String companyprofilepix= "";
            UserOfficeModel userofficedetails = null;
            // When officedetails is missing or JSON null, address and company name stay "N/A", the
            // picture stays empty and userofficedetails stays null, so the stored office details
            // are kept further down.
            if(!obj.isNull("officedetails")){
                JSONObject officedetails = obj.getJSONObject("officedetails");
                address = officedetails.getString("address");
                companyname = officedetails.getString("companyname");
                companyprofilepix = officedetails.getString("companyprofilepix");
                userofficedetails = new UserOfficeModel(address,companyname, null,companyprofilepix,-1,obj.getString("ownerusername"));

            }

            // The from address is the company name, a blank line and the address; with no office
            // details it becomes "N/A\n\nN/A".
            InvoiceModel invoice = new InvoiceModel(-1, invid, new UserOfficeModel(address,companyname, null,companyprofilepix,-1,""),items,obj.getDouble("total"),"",obj.getString("ownerusername"),
                    obj.getString("terms"),
                    obj.getJSONObject("invtype").getString("displayvalue"),
                    obj.getJSONObject("invtype").getString("value"),
                    obj.getJSONObject("invtype").getInt("id"),0, dateutils.processdate(obj.getString("paydate")), dateutils.processdate(obj.getString("invoicedate")),
                    obj.getString("currency"),companyname + "\n\n" + address,companyprofilepix,obj.getString("recieveusername"),-1,obj.isNull("servicefee")? null : obj.getDouble("servicefee"), mGuid,0,1,  InvoiceUploadProgressStateModel.COMPLETED_STATE.ordinal(),100,1);


            // An existing row keeps its local id, guid, destination and from address, and the save
            // then updates that row.
            if(existingins.size() > 0){
                InvoiceModel existingin = existingins.get(0);
                invoice.setDestinationaddress(existingin.getDestinationaddress());
                invoice.setId(existingin.getId());
                invoice.setGuid(existingin.getGuid());
                invoice.setFromaddress(existingin.getFromaddress());

                if(userofficedetails == null)
                    invoice.setOfficedetails(existingin.getOfficedetails());
                else
                    invoice.setOfficedetails(userofficedetails);

                dba.saveinvoice(invoice,true);
            }else{
                dba.saveinvoice(invoice,false);
            }
            return invoice;

        }catch (Exception e){
            e.printStackTrace();
            dba.closedb();
            return null;
        }
    }

    /**
     * Like updateUserThread, it fetches the other user's profile and refreshes the name, picture
     * and thumbnail of the local thread, but leaves the role unchanged. It returns the updated
     * thread, or null when no thread exists or any step throws.
     */
    public SessionThreadModel updateSessionThread(int id){
        dba.open();
        String url =  context.getString(R.string.derm_api) + userurl + "/" + id;
        try{

            String s = httputils.HttpAction(url,null,"GET", "Basic " + user.authentication);

            SessionThreadModel thread = getsessionthread(id);

            JSONObject obj = new JSONObject(s);
            UserModel u = new UserModel(obj.getString("firstname"),obj.getString("lastname"),obj.getString("role"),obj.getString("dermpin"),obj.getInt("id"),obj.getString("profilepix"),obj.getString("username"),obj.getString("email"),0,-1L,obj.getInt("id"),"",0,obj.getString("thumbnail"));

            if(thread != null){
                thread.setOtheruser_firstname(u.getFirstname());
                thread.setOtheruser_lastname(u.getLastname());
                thread.setOtheruser_username(u.getUsername());
                thread.setOtheruser_profile(u.getProfilepix());
                thread.setThumbnail(u.getThumbnail());

                dba.storesessionthread(thread,true);
            }
            dba.closedb();

            return thread;
        }catch (Exception ex){

        }
        dba.closedb();
        return null;
    }

    /**
     * Returns every locally stored message whose convid equals the given id.
     */
    public List<SessionMessageModel> getmessages(int userid){
        dba.open();
        List<SessionMessageModel> messages =  dba.getsessionmessages("convid="+userid);
        dba.closedb();
        return messages;
    }

    public List<SessionMessageModel> GetMessagesWithTimeline(Long userid){

        dba.open();
        List<SessionMessageModel> messages =  dba.getsessionmessages("convid=" + userid);
        dba.closedb();

        List<SessionMessageModel> messagesUpdated = new ArrayList<SessionMessageModel>();
        for (int i = 0; i < messages.size(); i ++) {
            SessionMessageModel model = messages.get(i);
        }

        return null;
    }

    public List<SessionThreadModel> getthreads(){
        List<SessionThreadModel> lst = new ArrayList<SessionThreadModel>();
        dba.open();

        lst = dba.getsessionthreads("");

        dba.closedb();
        return lst;
    }

    /**
     * Both spellings are matched because processMsgThreadObj stores the role lowercased while
     * other paths store it as given.
     */
    public List<SessionThreadModel> getDoclist(){
        List<SessionThreadModel> lst = new ArrayList<SessionThreadModel>();
        dba.open();

        lst = dba.getsessionthreads("role = 'Doctor' or role = 'doctor' ");

        dba.closedb();
        return lst;
    }

    /**
     * Downloads every chat thread with its latest message and stores both locally, then records on
     * the user that a sync has finished. A failed request or any parse error returns the failure
     * response and leaves issynced unchanged.
     */
    public ActionResponseModel updateconversations(){
        dba.open();
        try{
            String url = context.getString(R.string.derm_api) + rooturl + "/thread";
            String s = httputils.HttpAction(url,null,"GET", "Basic " + user.authentication);

            JSONArray arr = new JSONArray(s);

            // Entries are processed from last to first; when two entries name the same other user,
            // the first array entry is stored last and its values remain.
            for (int i = arr.length() - 1; i >= 0; i--){
                JSONObject obj = arr.getJSONObject(i);
                processMsgThreadObj(dba, obj);
            }
            // Set only after all entries are stored, so an exception partway leaves the flag false
            // even though earlier entries were saved.
            user.issynced = true;
            dba.user(user,true);
            dba.closedb();

            return new ActionResponseModel(context.getString(R.string.session_update_success),true);
        }catch (Exception ex){
            dba.closedb();
            ex.printStackTrace();
        }

        return new ActionResponseModel(context.getString(R.string.session_update_failure),false);

    }

    /**
     * Reports the flag on the cached user, which updateconversations sets after a full thread
     * download.
     */
    public boolean isSynced(){
        return user.issynced;
    }

    /**
     * Stores one server thread entry and its message, upserting the thread by the other user's id
     * and the message by its server message id. It opens the given adapter but never closes it, so
     * callers close it afterwards. JSON and date-parsing errors are passed up to the caller.
     */
    public SessionMessageModel processMsgThreadObj(dbadapter dba, JSONObject obj) throws JSONException, ParseException {
        JSONObject msgobj = obj.getJSONObject("message");
        //STORE THREADS
        dba.open();

        // A datesent equal to the text null (in any case) is replaced by the current time, both
        // for the thread's date and its last-message date; the role is stored lowercased.
        SessionThreadModel thread = new SessionThreadModel(0,obj.getJSONObject("otheruser").getString("firstname"),(msgobj.getString("datesent").equalsIgnoreCase("null"))? System.currentTimeMillis() : dateutils.processdate(msgobj.getString("datesent")),(obj.getBoolean("ismine"))? 1 : 0,obj.getJSONObject("otheruser").getInt("id"),obj.getJSONObject("otheruser").getString("lastname"),obj.getJSONObject("otheruser").getString("profilepix"),obj.getJSONObject("otheruser").getString("username"),obj.getLong("id"),msgobj.getString("msg"),(msgobj.getString("datesent").equalsIgnoreCase("null"))? System.currentTimeMillis() : dateutils.processdate(msgobj.getString("datesent")),obj.getJSONObject("otheruser").getString("thumbnail"),obj.getJSONObject("otheruser").getString("role").toLowerCase());
        List<SessionThreadModel> thr = dba.getsessionthreads("user_id=" + obj.getJSONObject("otheruser").getInt("id"));

        if (thr.size() == 0) dba.storesessionthread(thread,false);
        else{
            SessionThreadModel curthread = thr.get(0);
            // Keeping the stored row's id and dateadded makes this an update that leaves the
            // thread's original creation date intact.
            thread.id = curthread.id;
            thread.dateadded = curthread.dateadded;
            dba.storesessionthread(thread,true);
        }

        //STORE MESSAGE
        SessionMessageModel sm = new SessionMessageModel(0,msgobj.getString("msg"),msgobj.getLong("msgid"),System.currentTimeMillis(),(msgobj.getString("datedelivered").equalsIgnoreCase("null"))? null : dateutils.processdate(msgobj.getString("datedelivered")),(msgobj.getString("datesent").equalsIgnoreCase("null")) ? null : dateutils.processdate(msgobj.getString("datesent")),(msgobj.getString("dateread").equalsIgnoreCase("null")) ? null : dateutils.processdate(msgobj.getString("dateread")),msgobj.getString("filelink"),UUID.randomUUID().toString(),(msgobj.isNull("infectionid")) ? null : msgobj.getLong("infectionid"),msgobj.getString("mediatype"),(msgobj.isNull("invoiceid")) ? null :msgobj.getLong("invoiceid"),obj.getLong("id"),(msgobj.isNull("videoid")) ? null : msgobj.getLong("videoid"),(msgobj.getBoolean("isdelivered"))? 1 : 0,(msgobj.getBoolean("isread")) ? 1 : 0,msgobj.getJSONObject("type").getInt("id"),msgobj.getJSONObject("type").getString("value"),obj.getJSONObject("otheruser").getLong("id"),obj.getJSONObject("otheruser").getString("username"),(obj.getBoolean("ismine")) ? 1 : 0,"vidcall".equals(msgobj.getJSONObject("type").getString("value")) ? new VideoCallModel(msgobj.getJSONObject("vidcall").getLong("id"),msgobj.getJSONObject("vidcall").getLong("starttime"),msgobj.getJSONObject("vidcall").getLong("endtime"),msgobj.getJSONObject("vidcall").getString("resp"),msgobj.getJSONObject("vidcall").getString("respval")) : null,0);
        //CHECK IF THIS MESSAGE EXISTS BEFORE STORING
        List<SessionMessageModel> msgs = dba.getsessionmessages("servid=" + msgobj.getLong("msgid"));
        // No stored message with this server id means an insert; otherwise the new model takes the
        // stored row's id and replaces it.
        if (msgs.size() == 0) dba.storesessionmessage(sm,false);
        else{
            sm.id = msgs.get(0).id;
            dba.storesessionmessage(sm,true);
        }
        return sm;
    }

    /**
     * Expects a stored message with this server id; when there is none, get(0) throws instead of
     * returning null.
     */
    public SessionMessageModel getmessageserverid(long servid){
        dba.open();
        List<SessionMessageModel> ln = dba.getsessionmessages("servid=" + servid);
        dba.closedb();
        return ln.get(0);
    }

    /**
     * Handles the server's reply for a message sent with the token msgtoken. A local message with
     * that guid is marked as sent now and given its server id; otherwise the reply is stored as a
     * new thread entry. It returns the updated message, or null when any step throws.
     */
    public SessionMessageModel confirmdelivery(String msgtoken, Object resp){
        SessionMessageModel model = null;
        try
        {
            dba.open();
            // The reply can be any object Gson serializes; turning it into JSON text and back
            // gives a JSONObject that must contain a "message" object.
            Gson g = new Gson();
            String jsontext = g.toJson(resp);
            JSONObject obj = new JSONObject(jsontext);

            List<SessionMessageModel> lnmsg = dba.getsessionmessages("msgguid= " + sqlquote(msgtoken));

            //AN OFFLINE MESSAGE
            if (lnmsg.size() > 0)
            {
                //NOW DELIVERED
                model = lnmsg.get(0);

                model.setDatesent(System.currentTimeMillis());
                model.setServerid(obj.getJSONObject("message").getLong("msgid"));

                // For invoice messages, the invoice and its items stored under the same guid as
                // the message receive the server invoice id, and the invoice is marked completed
                // with progress 100.
                if (model.getType_value().equalsIgnoreCase("invoice"))
                {
                    List<InvoiceModel> invoices = dba.getinvoices("guid=" + sqlquote(msgtoken));
                    if (invoices.size() > 0)
                    {
                        Long invid_ = obj.getJSONObject("message").getLong("invoiceid");
                        InvoiceModel invoice = invoices.get(0);
                        invoice.setState(InvoiceUploadProgressStateModel.COMPLETED_STATE);
                        invoice.setIssuccessful(true);
                        invoice.setProgress(100);
                        invoice.setInvid(invid_);

                        List<InvoiceItemModel> invoiceitems = dba.getinvoiceitems("guid=" + sqlquote(msgtoken));

                        model.setInvoiceid(invid_);

                        for (InvoiceItemModel item : invoiceitems)
                        {
                            item.setInvoiceid(invid_);
                            dba.saveinvoiceitem(item,true);
                        }
                        dba.saveinvoice(invoice,true);

                    }
                }
                dba.storesessionmessage(model, true);
            }
            else
            {
                //AN ONLINE MESSAGE
                model = processMsgThreadObj(dba, obj);
            }

            dba.closedb();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            dba.closedb();
            return null;
        }

        return model;

    }

    /**
     * Returns the first stored thread for the given other-user id, or null when there is none.
     */
    public SessionThreadModel getsessionthread(long userid){
        dba.open();
        List<SessionThreadModel> thr = dba.getsessionthreads("user_id ="+userid);

        if(thr.size() > 0){
            return thr.get(0);
        }

        dba.closedb();
        return null;
    }

    /**
     * Looks up items by the server invoice id, while the String overload below looks them up by
     * the local guid.
     */
    public List<InvoiceItemModel> getinvoiceitems(Long invoiceid){
        dba.open();
        List<InvoiceItemModel> items = dba.getinvoiceitems("invoiceid="+invoiceid);
        dba.closedb();
        return items;
    }

    public List<InvoiceItemModel> getinvoiceitems(String guid){
        dba.open();
        List<InvoiceItemModel> items = dba.getinvoiceitems("guid= "+sqlquote(guid));
        dba.closedb();
        return items;
    }

    /**
     * Compares the cached user's role name with "doctor", ignoring case.
     */
    public boolean isdoctor(){
        return user.rolename.equalsIgnoreCase("doctor");
    }

    public  List<InvoiceModel> getconversationinvoices(int userid){

        dba.open();
        List<InvoiceModel> invoices =  dba.getinvoices("convid="+userid);
        dba.closedb();
        return invoices;
    }

    /**
     * Finds the invoice by its local guid but loads its items by the invoice's server id, through
     * the Long overload of getinvoiceitems.
     */
    public InvoiceModel getofflineinvoice(String guid){
        dba.open();
        List<InvoiceModel> invoices =  dba.getinvoices("guid="+sqlquote(guid));

        dba.closedb();

        InvoiceModel model = (invoices.size() > 0) ? invoices.get(0) : null;

        if (model != null){
            model.items = getinvoiceitems(model.invid);
        }

        return model;
    }

    /**
     * Finds the invoice by server id; null when none is stored, otherwise its items are loaded by
     * that id.
     */
    public InvoiceModel getofflineinvoice(Long serverid){
        dba.open();
        List<InvoiceModel> invoices =  dba.getinvoices("serverid="+serverid);
        dba.closedb();

        InvoiceModel model = (invoices.size() > 0) ? invoices.get(0) : null;

        if (model != null){
            model.items = getinvoiceitems(model.invid);
        }

        return model;
    }

    /**
     * Returns every stored invoice that is not the template.
     */
    public List<InvoiceModel> getofflineinvoices(){
        dba.open();
        List<InvoiceModel> invoices =  dba.getinvoices("is_template = 0");
        dba.closedb();
        return invoices;
    }

    /**
     * Downloads the user's invoices, replacing each invoice's stored items and upserting the
     * invoice by server id, and links each one to a chat thread. It returns the invoices parsed in
     * this call, or null when any step throws.
     */
    public List<InvoiceModel> getinvoices(){
        try{
            dba.open();
            String guid = "";
            // One guid is made per call and given to every item and every newly inserted invoice
            // in this response; invoices already stored keep their own guid further down.
            guid = UUID.randomUUID().toString();
            String url = context.getString(R.string.derm_api) + rooturl + "/invoices?usr=";
            String s = httputils.HttpAction(url,null,"GET", "Basic " + user.authentication);
            List<InvoiceModel> invoices = new ArrayList<InvoiceModel>();
            JSONArray invarr = new JSONArray(s);
            for (int i = 0; i < invarr.length(); i++){
                JSONObject obj = invarr.getJSONObject(i);

                JSONArray jitems = obj.getJSONArray("items");
                Long invid = obj.getLong("invid");
                List<InvoiceItemModel> items = new ArrayList<InvoiceItemModel>();


                dba.executerawquery("delete from itemtable where invoiceid = " + invid);

                for (int b = 0; b < jitems.length(); b++){
                    JSONObject jobj = jitems.getJSONObject(b);

                    int id = jobj.getInt("id");
                    String descript = jobj.getString("itemdescription");
                    double price = jobj.getDouble("price");
                    double cost = jobj.getDouble("cost");
                    int qty = jobj.getInt("qty");
                    String currency = obj.getString("currency");
                    String itemname = jobj.getString("itemname");

                    InvoiceItemModel item = new InvoiceItemModel(descript,price,cost,qty,id,-1,currency,itemname,invid,guid);
                    items.add(item);

                    dba.saveinvoiceitem(item,false);

                }

                String address = "N/A";
                String companyname= "N/A";
                String companyprofilepix= "";
                int hasofficeDetails = 0;
                if(!obj.isNull("officedetails")){
                    JSONObject officedetails = obj.getJSONObject("officedetails");
                    address = officedetails.getString("address");
                    companyname = officedetails.getString("companyname");
                    companyprofilepix = officedetails.getString("companyprofilepix");
                    hasofficeDetails=1;

                }

                // Unlike the template, ispaid is read from the reply and stored as 1 or 0.
                InvoiceModel invoice = new InvoiceModel(-1, invid, new UserOfficeModel(address,companyname, null,companyprofilepix,-1,""),items,obj.getDouble("total"),obj.getString("recieveusername"),obj.getString("ownerusername"),
                        obj.getString("terms"),
                        obj.getJSONObject("invtype").getString("displayvalue"),
                        obj.getJSONObject("invtype").getString("value"),
                        obj.getJSONObject("invtype").getInt("id"),(obj.getBoolean("ispaid")) ? 1 : 0, dateutils.processdate(obj.getString("paydate")), dateutils.processdate(obj.getString("invoicedate")),
                        obj.getString("currency"),companyname + "\n\n" + address,companyprofilepix,obj.getString("recieveusername"),-1,obj.isNull("servicefee")? null : obj.getDouble("servicefee"), guid,0,1,  InvoiceUploadProgressStateModel.COMPLETED_STATE.ordinal(),100,0);

                // The thread is found by the other party: a doctor's invoice is matched on the
                // receiving user's name, any other user's on the owner's name. With no matching
                // thread, the conversation id stays -1.
                List<SessionThreadModel> thr = (isdoctor()) ? dba.getsessionthreads("username="+ sqlquote(invoice.getRecieveusername())) : dba.getsessionthreads("username="+ sqlquote(invoice.getOwnerusername()));

                if (thr.size() > 0){
                    invoice.setConversationid(thr.get(0).otheruser_id);
                }

                invoices.add(invoice);

                List<InvoiceModel> existingins = dba.getinvoices("serverid="+invid);
                if(existingins.size() > 0){
                    InvoiceModel existingin = existingins.get(0);
                    invoice.setDestinationaddress(existingin.getDestinationaddress());
                    invoice.setId(existingin.getId());
                    invoice.setGuid(existingin.getGuid());
                    // Stored office details and from address are kept only when the server sent no
                    // office details; otherwise the freshly built values replace them.
                    if(hasofficeDetails==0){
                        invoice.setOfficedetails(existingin.getOfficedetails());
                        invoice.setFromaddress(existingin.getFromaddress());
                    }

                    dba.saveinvoice(invoice,true);
                }else{
                    dba.saveinvoice(invoice,false);
                }
            }

            dba.closedb();

            return invoices;

        }catch (Exception e){
            e.printStackTrace();
            dba.closedb();
        }

        return null;
    }

    /**
     * Downloads one invoice, whose data sits under the reply's "Entity" key, replaces its stored
     * items and upserts it by server id. The caller's conversationid is stored on the invoice. It
     * returns the invoice, or null when any step throws.
     */
    public InvoiceModel getinvoice(Long invoiceid,Integer conversationid){
        try{
            dba.open();
            String url = context.getString(R.string.derm_api) + rooturl + "/invoice/" + invoiceid;
            String guid = "";
            guid = UUID.randomUUID().toString();
            String s = httputils.HttpAction(url,null,"GET", "Basic " + user.authentication);
            JSONObject invobj = new JSONObject(s);
            JSONObject obj = invobj.getJSONObject("Entity");

            JSONArray jitems = obj.getJSONArray("items");
            Long invid = obj.getLong("invid");
            List<InvoiceItemModel> items = new ArrayList<InvoiceItemModel>();


            dba.executerawquery("delete from itemtable where invoiceid = " + invid);

            for (int b = 0; b < jitems.length(); b++){
                JSONObject jobj = jitems.getJSONObject(b);

                int id = jobj.getInt("id");
                String descript = jobj.getString("itemdescription");
                double price = jobj.getDouble("price");
                double cost = jobj.getDouble("cost");
                int qty = jobj.getInt("qty");
                String currency = obj.getString("currency");
                String itemname = jobj.getString("itemname");

                InvoiceItemModel item = new InvoiceItemModel(descript,price,cost,qty,id,-1,currency,itemname,invid,guid);
                items.add(item);

                dba.saveinvoiceitem(item,false);

            }
            String address = "N/A";
            String companyname= "N/A";
            String companyprofilepix= "";
            if(!obj.isNull("officedetails")){
                JSONObject officedetails = obj.getJSONObject("officedetails");
                address = officedetails.getString("address");
                companyname = officedetails.getString("companyname");
                companyprofilepix = officedetails.getString("companyprofilepix");

            }

            InvoiceModel invoice = new InvoiceModel(-1, invid, new UserOfficeModel(address,companyname, null,companyprofilepix,-1,""),items,obj.getDouble("total"),obj.getString("recieveusername"),obj.getString("ownerusername")
                    ,obj.getString("terms"),
                    obj.getJSONObject("invtype").getString("displayvalue"),
                    obj.getJSONObject("invtype").getString("value"),
                    obj.getJSONObject("invtype").getInt("id"),(obj.getBoolean("ispaid")) ? 1 : 0, dateutils.processdate(obj.getString("paydate")), dateutils.processdate(obj.getString("invoicedate")),
                    obj.getString("currency"),companyname + "\n\n" + address,companyprofilepix,obj.getString("recieveusername"),conversationid,obj.isNull("servicefee")? null : obj.getDouble("servicefee"), guid,0,1,  InvoiceUploadProgressStateModel.COMPLETED_STATE.ordinal(),100,0);

            List<InvoiceModel> existingins = dba.getinvoices("serverid="+invid);
            if(existingins.size() > 0){
                InvoiceModel existingin = existingins.get(0);
                // Only the local id is copied from the stored row, so its guid, addresses and
                // office details are replaced by the values just built.
                invoice.id = existingin.id;

                dba.saveinvoice(invoice,true);
            }else{
                dba.saveinvoice(invoice,false);
            }

            dba.closedb();
            return invoice;

        }catch (Exception e){
            e.printStackTrace();
            dba.closedb();
        }

        return null;
    }

    /**
     * Expects an invoice with this server id to be stored, since get(0) throws otherwise; it marks
     * it paid with the current time as pay date.
     */
    public void setinvoicepaid(Long serverid){

        dba.open();

        List<InvoiceModel> invoices =  dba.getinvoices("serverid="+serverid);

        InvoiceModel invoice = invoices.get(0);

        invoice.setIspaid(true);
        invoice.setPaydate(System.currentTimeMillis());

        dba.saveinvoice(invoice,true);

        dba.closedb();
    }

    /**
     * Returns the message with this local guid, or null when none is stored.
     */
    public SessionMessageModel getmessage(String strguid){
        dba.open();

        List<SessionMessageModel> ln = dba.getsessionmessages("msgguid = " + sqlquote(strguid));
        dba.closedb();
        SessionMessageModel resp = null;
        if (!(ln.size() == 0))
            resp = ln.get(0);
        return resp;
    }

    /**
     * Counts messages in the conversation that came from the other person and are not yet read; 0
     * means none, and the count itself is returned.
     */
    public int hasUnreadMessages(long userid){

        dba.open();
        List<SessionMessageModel> messages =  dba.getsessionmessages("convid = "+userid+" AND isread = 0 AND ismine = 0");
        dba.closedb();

        return messages.size();
    }

    /**
     * Looks a message up by its local row id; null when not found.
     */
    public SessionMessageModel getmessagebyid(int id){
        dba.open();
        List<SessionMessageModel> ln = dba.getsessionmessages("id = "+ id);
        dba.closedb();
        SessionMessageModel resp = null;
        if (!(ln.size() == 0))
            resp = ln.get(0);
        return resp;
    }

    /**
     * Passes the receipt to the adapter; isUpdate chooses between updating an existing row and
     * inserting.
     */
    public void saveReciept(ServerReceiptsModel model, boolean isUpdate){
        dba.open();
        dba.saveServerReciept(model,isUpdate);
        dba.closedb();
    }

    public void saveMessage(SessionMessageModel model, boolean isUpdate){
        dba.open();
        dba.storesessionmessage(model, isUpdate);
        dba.closedb();
    }

    /**
     * Finds a receipt by its guid, returning the first match or null when none exists.
     */
    public ServerReceiptsModel getReceipt(String guid){
        dba.open();
        List<ServerReceiptsModel> ln = dba.getServerReciepts("guid = "+ sqlquote(guid));
        dba.closedb();
        if (!(ln.size() == 0)) return ln.get(0);
        return null;
    }

    /**
     * Finds a receipt by its message id, returning the first match or null when none exists.
     */
    public ServerReceiptsModel getReceipt(Long messageid){
        dba.open();
        List<ServerReceiptsModel> ln = dba.getServerReciepts("messageid =" + messageid);
        dba.closedb();
        if (!(ln.size() == 0)) return ln.get(0);
        return null;
    }


    /**
     * The auto-response is always kept in the row with id 1, so this returns that row or null.
     */
    public AutoResponseModel getOfflineResponse(){
        dba.open();
        AutoResponseModel autoResponse = null;
        List<AutoResponseModel> responses = dba.getAutoReponseMessages("id = 1");

        dba.closedb();

        if (responses.size() > 0){
            autoResponse = responses.get(0);
        }

        return autoResponse;
    }

    /**
     * Posts the auto-response text and enabled flag to the server. Only a Status of success (any
     * case) stores the model locally, with the server id and update date from PayLoad, and returns
     * true. Any other status or any exception returns false.
     */
    public ActionResponseModel saveAutoResponse(AutoResponseModel model){
        try {
            dba.open();

            JSONObject content = new JSONObject();
            content.put("message",  model.getMessage());
            content.put("isenabled", model.isEnabled());

            String s = httputils.HttpAction(context.getString(R.string.derm_api) + "api/user/" + user.getServerid() + "/auto-response" ,content,"POST", "Basic " + user.getAuthentication());
            JSONObject res = new JSONObject(s);
            if (res.getString("Status").equalsIgnoreCase("success")) {

                JSONObject data = res.getJSONObject("PayLoad");
                model.setServerId(data.getLong("id"));
                // Fixing the id to 1 keeps the single row that getOfflineResponse reads.
                model.setId(1);
                model.setDateupdated(dateutils.processdate(data.getString("dateupdated")));

                //Save auto response
                List<AutoResponseModel> latest = dba.getAutoReponseMessages("id = 1");

                if(latest.size() > 0){
                    model.setId(latest.get(0).getId());
                    dba.saveAutoResponse(model, true);
                }else{
                    dba.saveAutoResponse(model, false);
                }
                dba.closedb();
                return new ActionResponseModel("",true);
            }
            dba.closedb();
        }catch (Exception e){
            e.printStackTrace();
            dba.closedb();
        }

        return new ActionResponseModel("",false);
    }

    /**
     * Fetches the server's auto-response and returns it; a body of the text null returns null and
     * stores nothing.
     */
    public AutoResponseModel getOnlineAutoResponse(){
        try{
            dba.open();

            String url =  context.getString(R.string.derm_api) + "api/user/" + user.getServerid() +  "/auto-response/";

            String s = httputils.HttpAction(url,null,"GET", "Basic " + user.getAuthentication());

            if(s.equalsIgnoreCase("null"))
                return null;

            JSONObject obj =  new JSONObject(s);

            // The model is given a new random guid and the fixed id 1 before it is compared with
            // the stored row.
            AutoResponseModel autoResponse = new AutoResponseModel(obj.getString("message"), dateutils.processdate(obj.getString("dateadded")),dateutils.processdate(obj.getString("dateupdated")),(obj.getBoolean("isenabled")? 1 : 0),1,UUID.randomUUID().toString(),1,obj.getLong("id"));

            //Save auto response

            List<AutoResponseModel> existingResponse = dba.getAutoReponseMessages("id = 1");
            if(existingResponse.size() > 0){
                AutoResponseModel existingResp = existingResponse.get(0);
                // The stored row is replaced only when the server's update time is later; for
                // example, stored 1000 and server 2000 updates it, while equal times leave it
                // unchanged.
                if(existingResp.getDateupdated() < autoResponse.getDateupdated()){
                    autoResponse.setId(existingResp.getId());
                    dba.saveAutoResponse(autoResponse,true);
                }
            }else{
                dba.saveAutoResponse(autoResponse,false);
            }

            return autoResponse;


        }catch (Exception e){
            dba.closedb();
            return null;
        }
    }

    /**
     * Reads the same endpoint as getOnlineAutoResponse but with the field names msg, isEnabled and
     * guid. It only updates a stored row that is older, never inserts one, and returns the parsed
     * model, or null when any step throws.
     */
    public AutoResponseModel syncAutoResopnse(){
        try{
            dba.open();

            String url =  context.getString(R.string.derm_api) + "api/user/" + user.getServerid() +  "/auto-response/";

            String s = httputils.HttpAction(url,null,"GET", "Basic " + user.getAuthentication());

            JSONObject obj =  new JSONObject(s);

                AutoResponseModel autoResponse = new AutoResponseModel(obj.getString("msg"), dateutils.processdate(obj.getString("dateadded")),dateutils.processdate(obj.getString("dateupdated")),(obj.getBoolean("isEnabled")? 1 : 0),1,obj.getString("guid"),-1,obj.getLong("id"));

            //Save auto response
                List<AutoResponseModel> existingResponse = dba.getAutoReponseMessages("id = 1");
                if(existingResponse.size() > 0){
                    AutoResponseModel existingResp = existingResponse.get(0);
                    if(existingResp.getDateupdated() < autoResponse.getDateupdated()){
                        //if existing resonse is old then  update it, otherwise leave it
                        autoResponse.setId(existingResp.getId());

                        dba.saveAutoResponse(autoResponse,true);
                    }
                }

                return autoResponse;
        }catch (Exception e){
            dba.closedb();
        }

        return null;
    }

    /**
     * Returns the first message linked to this video id, or null when none is found.
     */
    public SessionMessageModel getMessageVideoById(Long videoid){
        dba.open();
        List<SessionMessageModel> ln = dba.getsessionmessages("videoid =" + videoid);
        dba.closedb();
        if (!(ln.size() == 0)) return ln.get(0);
        return null;
    }

    /**
     * Returns the stored consultation with this server id, or null when none is stored.
     */
    public ConsultationModel getOfflineConsult(Long id){
        dba.open();
        List<ConsultationModel> consult = dba.getConsultingRecords("serverid =" + id);

        if (consult.size() > 0)
            return consult.get(0);

        return null;
    }

    /**
     * Fetches one consultation from the server and upserts it locally by server id. A body of the
     * text null or any exception returns null.
     */
    public  ConsultationModel getOnlineConsult(Long id){
        try {
            dba.open();

            String url =  context.getString(R.string.derm_api) + "api/consult/" + id;

            String s = httputils.HttpAction(url,null,"GET", "Basic " + user.getAuthentication());

            if(s.equalsIgnoreCase("null"))
                return null;

            JSONObject obj =  new JSONObject(s);

            // Every numeric field is read as a required value, so a missing or non-numeric field
            // throws and the method returns null.
            ConsultationModel consult = new ConsultationModel(-1,obj.getLong("fromid"),obj.getLong("toid"),obj.getInt("isaccepted"),obj.getInt("isrespondedto"),obj.getLong("start_time"),obj.getLong("end_time"),obj.getLong("dateadded"),obj.getInt("isdone"),obj.getLong("seconds"),obj.getInt("cost"),obj.getString("guid"),obj.getLong("id"),obj.getInt("iscancelled"),obj.getLong("datecancelled"),obj.getLong("daterespondedto"));



            //Save consultation
            List<ConsultationModel> existingConsult = dba.getConsultingRecords("serverid =" + id);
            // An existing row keeps its local id and is updated; otherwise a new row is inserted.
            if(existingConsult.size() > 0){
                consult.setId(existingConsult.get(0).getId());
                dba.saveConsultation(consult,true);
            }else{
                dba.saveConsultation(consult,false);
            }


            return consult;


        }catch (Exception e){
            dba.closedb();
            return null;
        }
    }
}
