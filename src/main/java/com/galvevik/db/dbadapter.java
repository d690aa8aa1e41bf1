/*
 * Maps the app's model objects to rows of a local SQLite database and reads them back. Each save
 * or store method copies a model's getters or public fields into ContentValues. Depending on the
 * caller's toUpdate flag, it then either inserts a new row or updates the row whose id matches the
 * model's id. Each get method takes a raw where clause, queries one table with a fixed column list
 * and sort order, and rebuilds models from the cursor. All methods share one writable database
 * handle, which the constructor obtains from dbhelper and open() refreshes. Booleans are written
 * as 1 or 0 and come back as ints that go straight into the model constructors.
 */
package com.galvevik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvevik.models.AllocatedDocsModel;
import com.galvevik.models.AutoResponseModel;
import com.galvevik.models.BankAccountModel;
import com.galvevik.models.BankModel;
import com.galvevik.models.CertificationFileModel;
import com.galvevik.models.CertificationModel;
import com.galvevik.models.CoinRecordModel;
import com.galvevik.models.ConsultationModel;
import com.galvevik.models.FeedModel;
import com.galvevik.models.InfectionFileModel;
import com.galvevik.models.InfectionModel;
import com.galvevik.models.InvoiceItemModel;
import com.galvevik.models.InvoiceModel;
import com.galvevik.models.MedicalNote;
import com.galvevik.models.NarrateModel;
import com.galvevik.models.NotificationModel;
import com.galvevik.models.PayoutRequestModel;
import com.galvevik.models.QRModel;
import com.galvevik.models.ServerReceiptsModel;
import com.galvevik.models.SessionMessageModel;
import com.galvevik.models.SessionThreadModel;
import com.galvevik.models.TransactionModel;
import com.galvevik.models.TransferModel;
import com.galvevik.models.UserModel;
import com.galvevik.models.UserOfficeModel;
import com.galvevik.models.VersionModel;
import com.galvevik.models.VideoCallModel;

import java.util.ArrayList;
import java.util.List;

/**
 * None of the methods checks whether the handle is open before using it. The constructor already
 * assigns it, so a new instance can be used without calling open() first.
 */
public class dbadapter {
    /**
     * The one database handle used by every insert, update, query and delete below. Calling open()
     * replaces it, and later calls then use the new handle.
     */
    SQLiteDatabase sqliteDb;
    /**
     * Kept after construction so that open() can ask the same helper for a writable database
     * again.
     */
    dbhelper dbHelper;
    public Context context;

    /**
     * Builds the helper from the given context and fetches a writable database at once. Whatever
     * work the helper does to open the database therefore runs on the calling thread while the
     * adapter is being constructed.
     */
    public dbadapter(Context context) {
        this.dbHelper = new dbhelper(context);
        this.sqliteDb = this.dbHelper.getWritableDatabase();
    }

    /**
     * Asks the helper for a writable database again and stores it as the shared handle. Every
     * save, get and delete that runs afterwards goes through this new handle.
     */
    public void open() {
        this.sqliteDb = this.dbHelper.getWritableDatabase();
    }

    /**
     * Flattens a certification and its embedded user into one row. The user's fields go into
     * user-prefixed columns through getUser(), so getUser() must return an object or the first of
     * those calls fails. Local and server copies of the file and thumbnail are kept side by side:
     * localfile/serverfile and localthumbnail/serverthumbnail. The id column is not written, so on
     * insert the table fills it in.
     */
    public void savecertification(CertificationModel certificationModel, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("dateadded", certificationModel.getDateadded());
        values.put("name", certificationModel.getName());
        values.put("localfile", certificationModel.getLocalfile());
        values.put("serverfile", certificationModel.getFile());
        values.put("localthumbnail", certificationModel.getLocalthumbnail());
        values.put("serverthumbnail", certificationModel.getThumbnail());
        values.put("guid", certificationModel.getGuid());
        values.put("issuer", certificationModel.getIssuer());
        values.put("state", certificationModel.getState());
        values.put("progress", certificationModel.getProgress());
        values.put("mediatype", certificationModel.getMediatype());
        values.put("description", certificationModel.getDescription());
        values.put("userfirstname", certificationModel.getUser().getFirstname());
        values.put("userlastname", certificationModel.getUser().getLastname());
        values.put("userprofile", certificationModel.getUser().getProfilepix());
        values.put("useremail", certificationModel.getUser().getEmail());
        values.put("userthumbnail", certificationModel.getUser().getThumbnail());
        values.put("userusername", certificationModel.getUser().getUsername());
        // The user's server id is stored as an int in userid. getcertifications reads this one
        // column back into both id slots of the rebuilt UserModel.
        values.put("userid", Integer.valueOf(certificationModel.getUser().getServerid()));
        values.put("userrole", certificationModel.getUser().getRolename());
        // Each boolean becomes 1 for true and 0 for false. getcertifications reads these with
        // getInt and passes the ints straight to the model constructor.
        values.put("islocal", Integer.valueOf(certificationModel.islocal() ? 1 : 0));
        values.put("isuploaded", Integer.valueOf(certificationModel.isuploaded() ? 1 : 0));
        values.put("ismine", Integer.valueOf(certificationModel.ismine() ? 1 : 0));
        values.put("dateissued", certificationModel.getDateissued());
        values.put("expirydate", certificationModel.getExpirydate());
        values.put("serverid", certificationModel.getServerid());
        // The where clause is built by string concatenation: a model id of 12 gives id=12. If no
        // row has that id, the update changes nothing and nothing is inserted instead, so the
        // caller must pick the right flag.
        if (toUpdate) {
            this.sqliteDb.update("certification_table", values, "id=" + certificationModel.getId(), null);
        } else {
            // The insert result, which is the new row id or -1 on failure, is not read. The
            // model's id therefore stays as it was after an insert.
            this.sqliteDb.insert("certification_table", null, values);
        }
    }

    /**
     * Unlike most save methods here, this one writes id on both paths. An insert keeps the
     * caller's id instead of letting the table choose one. An update rewrites id with the value it
     * is matched on, so the id stays the same.
     */
    public void saveAutoResponse(AutoResponseModel autoResponseModel, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("id", Integer.valueOf(autoResponseModel.getId()));
        values.put("date_added", autoResponseModel.getDateadded());
        values.put("date_updated", autoResponseModel.getDateupdated());
        values.put("guid", autoResponseModel.getGuid());
        // Enabled and synced states are stored as 1/0 in isenabled and issynced.
        // getAutoReponseMessages reads them back as ints.
        values.put("isenabled", Integer.valueOf(autoResponseModel.isEnabled() ? 1 : 0));
        values.put("issynced", Integer.valueOf(autoResponseModel.isSync() ? 1 : 0));
        values.put("serverid", autoResponseModel.getServerId());
        values.put("message", autoResponseModel.getMessage());
        if (toUpdate) {
            this.sqliteDb.update("auto_response", values, "id=" + autoResponseModel.getId(), null);
        } else {
            this.sqliteDb.insert("auto_response", null, values);
        }
    }

    /**
     * Stores a notification with two separate identifiers. notificationid holds the value from
     * getAndroidnotificationid(), while the row id is used only to locate the row when toUpdate is
     * true.
     */
    public void savenotification(NotificationModel notificationModel, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("caption", notificationModel.getCaption());
        values.put("content", notificationModel.getContent());
        values.put("data", notificationModel.getData());
        values.put("dateadded", notificationModel.getDateadded());
        values.put("dateread", notificationModel.getDateread());
        values.put("type", notificationModel.getType());
        values.put("notificationid", Integer.valueOf(notificationModel.getAndroidnotificationid()));
        values.put("isdeleted", Integer.valueOf(notificationModel.isdeleted() ? 1 : 0));
        // The read state goes into a column named read. getnotifications selects it by that same
        // name and passes it to the constructor as an int.
        values.put("read", Integer.valueOf(notificationModel.isread() ? 1 : 0));
        if (toUpdate) {
            this.sqliteDb.update("notificationtable", values, "id=" + notificationModel.getId(), null);
        } else {
            this.sqliteDb.insert("notificationtable", null, values);
        }
    }

    /**
     * Saves one QR login record: the code, the device details, an expiry time stored in the
     * expiredate column, a 1/0 login flag and a last-seen value. getqrs reads them back newest
     * first.
     */
    public void saveqrbrowser(QRModel qrModel, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("dateadded", qrModel.getDateadded());
        values.put("code", qrModel.getCode());
        values.put("devicedetails", qrModel.getDevicedetails());
        values.put("expiredate", qrModel.getExpirydate());
        // true becomes 1 and false becomes 0, matching the getInt read of login in getqrs.
        values.put("login", Integer.valueOf(qrModel.isLoggedin() ? 1 : 0));
        values.put("lastseen", qrModel.getLastseen());
        if (toUpdate) {
            this.sqliteDb.update("qrbrowser", values, "id=" + qrModel.getId(), null);
        } else {
            this.sqliteDb.insert("qrbrowser", null, values);
        }
    }

    /**
     * Keeps the three tutorial flags in one row pinned to id 1. The insert writes id 1 explicitly
     * and the update targets id= 1. A second insert would aim at the same id instead of adding a
     * separately numbered row.
     */
    public void saveNarateModel(NarrateModel narrateModel, boolean updated) {
        ContentValues values = new ContentValues();
        values.put("id", 1);
        // Each show_* flag is stored as 1 or 0. getNarate reads them back as ints in a different
        // order from the one written here.
        values.put("show_create_invoice_tutorial", Integer.valueOf(narrateModel.isShowCreateInvoiceTutorial() ? 1 : 0));
        values.put("show_invoice_pay_tutorial", Integer.valueOf(narrateModel.isShowInvoicePayTutorial() ? 1 : 0));
        values.put("show_request_payout_tutorial", Integer.valueOf(narrateModel.isShowRequestPayoutTutorial() ? 1 : 0));
        // The flag is named updated here but plays the same role as toUpdate elsewhere: true
        // rewrites row 1, false inserts it.
        if (updated) {
            this.sqliteDb.update("narrate", values, "id= 1", null);
        } else {
            this.sqliteDb.insert("narrate", null, values);
        }
    }

    /**
     * Stores both the latest and the minimum supported version, each as a display text column and
     * a separate integer number column. The integers are what the caller can compare numerically.
     */
    public void saveVersion(VersionModel version, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("latest_version", version.getLatestversion());
        values.put("latest_version_number", Integer.valueOf(version.getLatestversionnumber()));
        values.put("serverid", Integer.valueOf(version.getServerid()));
        values.put("minimum_supported_version", version.getMinimumsupportedversion());
        values.put("minimum_supported_version_number", Integer.valueOf(version.getMinimumsupportedversionnumber()));
        // The update targets the row whose id equals version.getId(); for example, id 3 gives the
        // clause id=3.
        if (toUpdate) {
            this.sqliteDb.update("version_table", values, "id=" + version.getId(), null);
        } else {
            this.sqliteDb.insert("version_table", null, values);
        }
    }

    /**
     * Stores a bank account. The date-added value goes into the column named datetime, and
     * getbankaccounts reads that column back into the date-added slot.
     */
    public void savebankaccount(BankAccountModel bankAccount, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("datetime", bankAccount.getDateadded());
        values.put("dateupdated", bankAccount.getDateupdated());
        values.put("bank_code", bankAccount.getBank_code());
        values.put("bank_name", bankAccount.getBank_name());
        values.put("name", bankAccount.getName());
        values.put("number", bankAccount.getNumber());
        // The update returns before the id is put into the values. An update therefore never
        // changes the row id, while an insert stores the caller's id, as the next two lines show.
        if (toUpdate) {
            this.sqliteDb.update("accounttable", values, "id=" + bankAccount.getId(), null);
            return;
        }
        values.put("id", Integer.valueOf(bankAccount.getId()));
        this.sqliteDb.insert("accounttable", null, values);
    }

    /**
     * Flattens a feed post and its author into one row through getUser(), so the post must carry a
     * user. This method does not write the thumbnail, likes or replies columns that getfeeds
     * reads. Those values come only from other writes or from the columns' defaults.
     */
    public void savefeed(FeedModel feed, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("dateadded", feed.getDateadded());
        values.put("dateupdated", feed.getDateupdated());
        values.put("caption", feed.getCaption());
        values.put("media", feed.getMedia());
        values.put("uid", feed.getUid());
        values.put("mediatype", feed.getMediatype());
        values.put("content", feed.getContent());
        values.put("authorfirstname", feed.getUser().getFirstname());
        values.put("authorlastname", feed.getUser().getLastname());
        values.put("authorprofile", feed.getUser().getProfilepix());
        values.put("authoremail", feed.getUser().getEmail());
        values.put("authorthumbnail", feed.getUser().getThumbnail());
        values.put("authorusername", feed.getUser().getUsername());
        values.put("authorid", Integer.valueOf(feed.getUser().getServerid()));
        values.put("authorrole", feed.getUser().getRolename());
        // The four flags islocal, isuploaded, ismine and isliked are each stored as 1 or 0 and
        // come back through getInt in getfeeds.
        values.put("islocal", Integer.valueOf(feed.islocal() ? 1 : 0));
        values.put("isuploaded", Integer.valueOf(feed.isuploaded() ? 1 : 0));
        values.put("ismine", Integer.valueOf(feed.ismine() ? 1 : 0));
        values.put("isliked", Integer.valueOf(feed.isliked() ? 1 : 0));
        if (toUpdate) {
            this.sqliteDb.update("feed_table", values, "id=" + feed.getId(), null);
        } else {
            this.sqliteDb.insert("feed_table", null, values);
        }
    }

    /**
     * Stores a transfer. The dateupdated column receives getDateattendedto(), so gettransers
     * returns that attended-to time in its updated-date slot. The agreed flag is stored under the
     * column spelled isagreeed, which gettransers reads by the same spelling.
     */
    public void savetransfer(TransferModel transfer, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("dateadded", transfer.getDateadded());
        values.put("dateupdated", transfer.getDateattendedto());
        // The amount is stored as a double, and gettransers reads it back with getDouble.
        values.put("amount", Double.valueOf(transfer.getAmount()));
        values.put("currency", transfer.getCurrency());
        values.put("isagreeed", Integer.valueOf(transfer.isagreed() ? 1 : 0));
        values.put("isattendedto", Integer.valueOf(transfer.isattendedto() ? 1 : 0));
        values.put("isconfirmed", Integer.valueOf(transfer.isconfirmed() ? 1 : 0));
        values.put("notes", transfer.getNotes());
        values.put("transid", transfer.getTid());
        values.put("invoiceid", Integer.valueOf(transfer.getInvoiceid()));
        values.put("serverid", Integer.valueOf(transfer.getServerid()));
        if (toUpdate) {
            this.sqliteDb.update("transfertable", values, "id=" + transfer.getId(), null);
        } else {
            this.sqliteDb.insert("transfertable", null, values);
        }
    }

    /**
     * Stores a medical note with its author details flattened into author-prefixed columns. The
     * conversation id goes into convid, which getmednotes reads back as a Long.
     */
    public void savemedinotes(MedicalNote note, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("dateadded", note.getDateadded());
        values.put("dateupdated", note.getDateupdated());
        values.put("guid", note.getGuid());
        values.put("notes", note.getNotes());
        values.put("serverid", note.getServerid());
        values.put("username", note.getUsername());
        values.put("convid", note.getConversation_id());
        values.put("caption", note.getCaption());
        // The author id is stored as an int; getmednotes reads it back with getInt.
        values.put("authorid", Integer.valueOf(note.getAuthorid()));
        values.put("authorfirstname", note.getAuthor_firstname());
        values.put("authorlastname", note.getAuthor_lastname());
        values.put("authorusername", note.getAuthor_username());
        if (toUpdate) {
            this.sqliteDb.update("med_note_Table", values, "id=" + note.getId(), null);
        } else {
            this.sqliteDb.insert("med_note_Table", null, values);
        }
    }

    /**
     * Stores one bank entry: its code, name, and the two timestamps read by getbanks. On insert
     * the id is left to the table.
     */
    public void savebank(BankModel bankModel, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("code", bankModel.getCode());
        values.put("dateadded", bankModel.getDateadded());
        values.put("dateupdated", bankModel.getDateupdated());
        values.put("name", bankModel.getName());
        if (toUpdate) {
            this.sqliteDb.update("banktable", values, "id=" + bankModel.getId(), null);
        } else {
            this.sqliteDb.insert("banktable", null, values);
        }
    }

    /**
     * Queues a receipt for the server. Unlike the other save methods, the update matches on guid
     * instead of the row id. The guid is bound as a ? argument rather than joined into the clause
     * text.
     */
    public void saveServerReciept(ServerReceiptsModel serverRecieptsqueue, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("data", serverRecieptsqueue.getData());
        values.put("guid", serverRecieptsqueue.getGuid());
        values.put("date_added", serverRecieptsqueue.getDate_added());
        values.put("date_sent", serverRecieptsqueue.getDate_sent());
        values.put("type", serverRecieptsqueue.getType());
        values.put("messageid", serverRecieptsqueue.getMessage_id());
        // The sent state becomes 1 or 0 and is read back as an int by getServerReciepts.
        values.put("sent", Integer.valueOf(serverRecieptsqueue.isSent() ? 1 : 0));
        if (toUpdate) {
            // String.valueOf turns a null guid into the four-letter text null. That text then
            // matches only rows whose guid literally holds it.
            this.sqliteDb.update("server_receipt_queue", values, "guid=?", new String[]{String.valueOf(serverRecieptsqueue.getGuid())});
        } else {
            this.sqliteDb.insert("server_receipt_queue", null, values);
        }
    }

    /**
     * Records coin movements, with credit and debit kept as two separate int columns rather than
     * one signed amount. consultid ties the record to a consultation, and serverid is stored as a
     * Long.
     */
    public void saveCoinRecord(CoinRecordModel model, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("consultid", model.getConsultId());
        values.put("credit", Integer.valueOf(model.getCredit()));
        values.put("debit", Integer.valueOf(model.getDebit()));
        values.put("notes", model.getNotes());
        values.put("serverid", Long.valueOf(model.getServerid()));
        values.put("dateadded", model.getDateadded());
        // The update finds the row by the model's local id through the concatenated clause
        // id=<id>.
        if (toUpdate) {
            this.sqliteDb.update("coin_records", values, "id=" + model.getId(), null);
        } else {
            this.sqliteDb.insert("coin_records", null, values);
        }
    }

    /**
     * Stores a payout request: a double amount, the currency as name, code and numeric id, three
     * timestamps and three 1/0 flags. getPayoutRequests reads the columns back by name.
     */
    public void savePayoutRequest(PayoutRequestModel payoutRequest, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("amount", Double.valueOf(payoutRequest.getAmount()));
        values.put("currency", payoutRequest.getCurrency());
        values.put("currency_code", payoutRequest.getCurrencyCode());
        values.put("currency_id", Integer.valueOf(payoutRequest.getCurrencyId()));
        values.put("dateadded", payoutRequest.getDateadded());
        values.put("dateagreed", payoutRequest.getDateagreed());
        values.put("dateattendedto", payoutRequest.getDateattendedto());
        // The agreed, attended-to and confirmed states each become 1 or 0 in the isagreed,
        // isattendedto and isconfirmed columns.
        values.put("isagreed", Integer.valueOf(payoutRequest.isIsagreed() ? 1 : 0));
        values.put("isattendedto", Integer.valueOf(payoutRequest.isIsattendedto() ? 1 : 0));
        values.put("isconfirmed", Integer.valueOf(payoutRequest.isIsconfirmed() ? 1 : 0));
        values.put("notes", payoutRequest.getNotes());
        values.put("serverid", payoutRequest.getServerid());
        values.put("tid", payoutRequest.getTid());
        if (toUpdate) {
            this.sqliteDb.update("payout_request", values, "id=" + payoutRequest.getId(), null);
        } else {
            this.sqliteDb.insert("payout_request", null, values);
        }
    }

    /**
     * Stores an office. The company name goes into name and the company picture into logo, and the
     * show-licenses flag is stored as 1/0. Coordinates are copied from the location object when
     * there is one.
     */
    public void saveoffice(UserOfficeModel office, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("address", office.getAddress());
        values.put("name", office.getCompanyname());
        values.put("username", office.getUsername());
        values.put("is_show_licenses", Integer.valueOf(office.isShowLicenses() ? 1 : 0));
        values.put("logo", office.getCompanyprofilepix());
        // If getLocation() returns null, both lat and lng become 0.0. A location at latitude 6.5
        // and longitude 3.4 is stored as exactly those doubles.
        values.put("lat", Double.valueOf(office.getLocation() != null ? office.getLocation().getLatitude() : 0.0d));
        values.put("lng", Double.valueOf(office.getLocation() != null ? office.getLocation().getLongitude() : 0.0d));
        if (toUpdate) {
            this.sqliteDb.update("office_table", values, "id=" + office.getId(), null);
        } else {
            this.sqliteDb.insert("office_table", null, values);
        }
    }

    /**
     * Stores an invoice. The invoice's server id from getInvid() goes into serverid, and its type
     * is stored as three columns: name, numeric id and value. The update branch matches on the
     * public field invoice.id rather than a getter.
     */
    public void saveinvoice(InvoiceModel invoice, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("serverid", invoice.getInvid());
        values.put("currency", invoice.getCurrency());
        values.put("paydate", invoice.getPaydate());
        values.put("invoicedate", invoice.getInvoicedate());
        values.put("typename", invoice.getInvoicetype());
        values.put("typeid", Integer.valueOf(invoice.getInvoicetype_id()));
        values.put("typevalue", invoice.getInvoicetype_Value());
        // The paid, local, template and successful flags are each stored as 1 or 0. getinvoices
        // reads all four back as ints.
        values.put("ispaid", Integer.valueOf(invoice.getispaid() ? 1 : 0));
        values.put("ownerusername", invoice.getOwnerusername());
        values.put("recieverusername", invoice.getRecieveusername());
        values.put("total", Double.valueOf(invoice.getTotal()));
        values.put("fromaddress", invoice.getFromaddress());
        values.put("destinationaddress", invoice.getDestinationaddress());
        values.put("logo", invoice.getLogo());
        values.put("terms", invoice.getTerms());
        values.put("state", Integer.valueOf(invoice.getState()));
        values.put("islocal", Integer.valueOf(invoice.getislocal() ? 1 : 0));
        values.put("is_template", Integer.valueOf(invoice.isTemplate() ? 1 : 0));
        values.put("successful", Integer.valueOf(invoice.getissuccessful() ? 1 : 0));
        values.put("state", Integer.valueOf(invoice.getState()));
        values.put("progress", Integer.valueOf(invoice.getProgress()));
        // convid links the invoice to a conversation and guid identifies it across devices.
        // getinvoices reads convid back as an Integer.
        values.put("convid", invoice.getConversationid());
        values.put("guid", invoice.getGuid());
        values.put("servicefee", invoice.getServicefee());
        if (toUpdate) {
            this.sqliteDb.update("invoice", values, "id=" + invoice.id, null);
        } else {
            this.sqliteDb.insert("invoice", null, values);
        }
    }

    /**
     * Stores one invoice line. The invoiceid column holds the parent invoice's id, which is how a
     * caller's selection for getinvoiceitems picks the lines of one invoice.
     */
    public void saveinvoiceitem(InvoiceItemModel invoiceItem, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("cost", Double.valueOf(invoiceItem.getCost()));
        values.put("currency", invoiceItem.getCurrency());
        values.put("description", invoiceItem.getItemdescription());
        values.put("invoiceid", invoiceItem.getInvoiceid());
        values.put("name", invoiceItem.getItemname());
        // Price is stored as a double and qty as an int, each in its own column. This method does
        // not compute the cost; it stores whatever getCost() returns.
        values.put("price", Double.valueOf(invoiceItem.getPrice()));
        values.put("qty", Integer.valueOf(invoiceItem.getQty()));
        values.put("serverid", Integer.valueOf(invoiceItem.getServerid()));
        values.put("guid", invoiceItem.getGuid());
        if (toUpdate) {
            this.sqliteDb.update("itemtable", values, "id =" + invoiceItem.getId(), null);
        } else {
            this.sqliteDb.insert("itemtable", null, values);
        }
    }

    /**
     * Stores a consultation. Its coin price goes into coincost, the start and end times and the
     * seconds value go into their own columns, and the accepted, cancelled, done and responded
     * states are each stored as 1/0.
     */
    public void saveConsultation(ConsultationModel consultation, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("coincost", Integer.valueOf(consultation.getCost()));
        values.put("dateadded", consultation.getDateadded());
        values.put("datecancelled", consultation.getDatecancelled());
        values.put("daterespondedto", consultation.getDateresponded());
        values.put("end_time", consultation.getEnd_time());
        values.put("start_time", consultation.getStart_time());
        values.put("fromid", consultation.getFromid());
        values.put("toid", consultation.getToid());
        values.put("guid", consultation.getGuid());
        values.put("serverid", consultation.getServerId());
        values.put("isaccepted", Integer.valueOf(consultation.isIsaccepted() ? 1 : 0));
        values.put("iscancelled", Integer.valueOf(consultation.isIscancelled() ? 1 : 0));
        values.put("isdone", Integer.valueOf(consultation.isIsdone() ? 1 : 0));
        values.put("isrespondedto", Integer.valueOf(consultation.isIsrespondedto() ? 1 : 0));
        values.put("seconds", consultation.getSeconds());
        if (toUpdate) {
            // The clause is built as id =<id>; for example, a consultation with id 5 gives id =5.
            this.sqliteDb.update("consult_table", values, "id =" + consultation.getId(), null);
        } else {
            this.sqliteDb.insert("consult_table", null, values);
        }
    }

    /**
     * The selection is a raw where clause used exactly as given, with no bound arguments. A null
     * selection returns every row. Rows come back oldest first by dateadded. Each row becomes one
     * CertificationModel with a nested UserModel.
     */
    public List<CertificationModel> getcertifications(String selection) {
        List<CertificationModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("certification_table", new String[]{"id", "guid", "description", "name", "localfile", "mediatype", "userfirstname", "userlastname", "userrole", "userid", "userprofile", "userusername", "useremail", "userthumbnail", "dateadded", "localthumbnail", "dateadded", "dateissued", "islocal", "isuploaded", "ismine", "serverid", "serverfile", "serverthumbnail", "expirydate", "state", "issuer", "progress"}, selection, null, null, null, "dateadded ASC");
        // moveToNext returns false at once on an empty result, so a match with no rows yields an
        // empty list, not null.
        while (cursor.moveToNext()) {
            // The nested UserModel is rebuilt from the user-prefixed columns plus fixed filler
            // values. The current time is passed in its date slot, so that date records when the
            // read happened, not anything stored. userid fills both of the user's id slots.
            itemsList.add(new CertificationModel(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("guid")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("serverid"))), cursor.getInt(cursor.getColumnIndex("islocal")), cursor.getInt(cursor.getColumnIndex("ismine")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("description")), cursor.getString(cursor.getColumnIndex("issuer")), cursor.getInt(cursor.getColumnIndex("userid")), cursor.getString(cursor.getColumnIndex("dateissued")), cursor.getString(cursor.getColumnIndex("expirydate")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateadded"))), cursor.getString(cursor.getColumnIndex("serverfile")), cursor.getString(cursor.getColumnIndex("serverthumbnail")), cursor.getString(cursor.getColumnIndex("mediatype")), new UserModel(cursor.getString(cursor.getColumnIndex("userfirstname")), cursor.getString(cursor.getColumnIndex("userlastname")), cursor.getString(cursor.getColumnIndex("userrole")), "", cursor.getInt(cursor.getColumnIndex("userid")), cursor.getString(cursor.getColumnIndex("userprofile")), cursor.getString(cursor.getColumnIndex("userusername")), cursor.getString(cursor.getColumnIndex("useremail")), 0, System.currentTimeMillis(), cursor.getInt(cursor.getColumnIndex("userid")), "", 0, cursor.getString(cursor.getColumnIndex("userthumbnail"))), null, cursor.getInt(cursor.getColumnIndex("isuploaded")), cursor.getString(cursor.getColumnIndex("localfile")), cursor.getString(cursor.getColumnIndex("localthumbnail")), cursor.getInt(cursor.getColumnIndex("state")), cursor.getInt(cursor.getColumnIndex("progress"))));
        }
        return itemsList;
    }

    /**
     * Returns feed posts in ascending row id order, which is the order they were inserted. Each
     * post carries an author UserModel rebuilt the same way as in getcertifications, with the
     * current time in its date slot.
     */
    public List<FeedModel> getfeeds(String selection) {
        List<FeedModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("feed_table", new String[]{"id", "uid", "content", "caption", "media", "mediatype", "authorfirstname", "authorlastname", "authorrole", "authorid", "authorprofile", "authorusername", "authoremail", "authorthumbnail", "dateadded", "dateupdated", "thumbnail", "likes", "replies", "islocal", "isuploaded", "ismine", "isliked"}, selection, null, null, null, "id ASC");
        while (cursor.moveToNext()) {
            itemsList.add(new FeedModel(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("uid")), cursor.getString(cursor.getColumnIndex("content")), cursor.getString(cursor.getColumnIndex("caption")), cursor.getString(cursor.getColumnIndex("media")), cursor.getString(cursor.getColumnIndex("mediatype")), new UserModel(cursor.getString(cursor.getColumnIndex("authorfirstname")), cursor.getString(cursor.getColumnIndex("authorlastname")), cursor.getString(cursor.getColumnIndex("authorrole")), "", cursor.getInt(cursor.getColumnIndex("authorid")), cursor.getString(cursor.getColumnIndex("authorprofile")), cursor.getString(cursor.getColumnIndex("authorusername")), cursor.getString(cursor.getColumnIndex("authoremail")), 0, System.currentTimeMillis(), cursor.getInt(cursor.getColumnIndex("authorid")), "", 0, cursor.getString(cursor.getColumnIndex("authorthumbnail"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateadded"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateupdated"))), cursor.getString(cursor.getColumnIndex("thumbnail")), cursor.getInt(cursor.getColumnIndex("likes")), cursor.getInt(cursor.getColumnIndex("replies")), cursor.getInt(cursor.getColumnIndex("islocal")), cursor.getInt(cursor.getColumnIndex("isuploaded")), cursor.getInt(cursor.getColumnIndex("ismine")), cursor.getInt(cursor.getColumnIndex("isliked"))));
        }
        return itemsList;
    }

    /**
     * Returns banks in ascending id order. The constructor takes name before code, the reverse of
     * the order used in savebank.
     */
    public List<BankModel> getbanks(String selection) {
        List<BankModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("banktable", new String[]{"code", "name", "dateadded", "id", "dateupdated"}, selection, null, null, null, "id ASC");
        while (cursor.moveToNext()) {
            itemsList.add(new BankModel(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("code")), cursor.getInt(cursor.getColumnIndex("id")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateadded"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateupdated")))));
        }
        return itemsList;
    }

    /**
     * Returns version rows in id order. Latest and minimum supported versions are passed as text
     * and number pairs, in the same column meaning saveVersion wrote.
     */
    public List<VersionModel> getversions(String selection) {
        List<VersionModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("version_table", new String[]{"minimum_supported_version_number", "minimum_supported_version", "latest_version", "latest_version_number", "serverid", "id"}, selection, null, null, null, "id ASC");
        while (cursor.moveToNext()) {
            itemsList.add(new VersionModel(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("latest_version")), cursor.getInt(cursor.getColumnIndex("latest_version_number")), cursor.getString(cursor.getColumnIndex("minimum_supported_version")), cursor.getInt(cursor.getColumnIndex("minimum_supported_version_number")), cursor.getInt(cursor.getColumnIndex("serverid"))));
        }
        return itemsList;
    }

    /**
     * Returns queued receipts newest first by date_added. The caller's selection decides which
     * rows appear, for example only those whose sent flag is 0.
     */
    public List<ServerReceiptsModel> getServerReciepts(String selection) {
        List<ServerReceiptsModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("server_receipt_queue", new String[]{"data", "date_added", "date_sent", "messageid", "guid", "id", "sent", "type"}, selection, null, null, null, "date_added DESC");
        while (cursor.moveToNext()) {
            itemsList.add(new ServerReceiptsModel(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("data")), cursor.getInt(cursor.getColumnIndex("sent")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("date_added"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("date_sent"))), cursor.getString(cursor.getColumnIndex("guid")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("messageid")))));
        }
        return itemsList;
    }

    /**
     * Returns QR records newest first by dateadded. The login flag comes back as an int, and
     * expiredate and lastseen come back as Longs.
     */
    public List<QRModel> getqrs(String selection) {
        List<QRModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("qrbrowser", new String[]{"code", "dateadded", "expiredate", "login", "lastseen", "id", "devicedetails"}, selection, null, null, null, "dateadded DESC");
        while (cursor.moveToNext()) {
            itemsList.add(new QRModel(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("code")), cursor.getString(cursor.getColumnIndex("devicedetails")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("expiredate"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateadded"))), cursor.getInt(cursor.getColumnIndex("login")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("lastseen")))));
        }
        return itemsList;
    }

    /**
     * Returns medical notes newest first by dateadded. The serverid, dateupdated and convid
     * columns are read as Longs, in the constructor order shown.
     */
    public List<MedicalNote> getmednotes(String selection) {
        List<MedicalNote> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("med_note_Table", new String[]{"notes", "serverid", "username", "id", "guid", "dateadded", "dateupdated", "convid", "caption", "authorlastname", "authorfirstname", "authorid", "authorusername"}, selection, null, null, null, "dateadded DESC");
        while (cursor.moveToNext()) {
            itemsList.add(new MedicalNote(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("guid")), cursor.getString(cursor.getColumnIndex("notes")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateadded"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("serverid"))), cursor.getString(cursor.getColumnIndex("username")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateupdated"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("convid"))), cursor.getString(cursor.getColumnIndex("caption")), cursor.getInt(cursor.getColumnIndex("authorid")), cursor.getString(cursor.getColumnIndex("authorfirstname")), cursor.getString(cursor.getColumnIndex("authorlastname")), cursor.getString(cursor.getColumnIndex("authorusername"))));
        }
        return itemsList;
    }

    /**
     * Returns transfers newest first. The dateupdated column passed here holds the attended-to
     * time that savetransfer wrote.
     */
    public List<TransferModel> gettransers(String selection) {
        List<TransferModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("transfertable", new String[]{"currency", "dateadded", "dateupdated", "transid", "isattendedto", "isconfirmed", "isagreeed", "id", "notes", "amount", "invoiceid", "serverid"}, selection, null, null, null, "dateadded DESC");
        while (cursor.moveToNext()) {
            itemsList.add(new TransferModel(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("currency")), cursor.getString(cursor.getColumnIndex("transid")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateadded"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateupdated"))), cursor.getInt(cursor.getColumnIndex("isattendedto")), cursor.getInt(cursor.getColumnIndex("isconfirmed")), cursor.getInt(cursor.getColumnIndex("isagreeed")), cursor.getString(cursor.getColumnIndex("notes")), cursor.getDouble(cursor.getColumnIndex("amount")), cursor.getInt(cursor.getColumnIndex("invoiceid")), cursor.getInt(cursor.getColumnIndex("serverid"))));
        }
        return itemsList;
    }

    /**
     * Returns notifications newest first by dateadded. Both the row id and the Android
     * notification id are handed to the model.
     */
    public List<NotificationModel> getnotifications(String selection) {
        List<NotificationModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("notificationtable", new String[]{"read", "isdeleted", "dateread", "dateadded", "id", "caption", "content", "data", "type", "notificationid"}, selection, null, null, null, "dateadded DESC");
        while (cursor.moveToNext()) {
            itemsList.add(new NotificationModel(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("data")), cursor.getString(cursor.getColumnIndex("content")), cursor.getInt(cursor.getColumnIndex("isdeleted")), cursor.getInt(cursor.getColumnIndex("read")), cursor.getString(cursor.getColumnIndex("caption")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateread"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateadded"))), cursor.getString(cursor.getColumnIndex("type")), cursor.getInt(cursor.getColumnIndex("notificationid"))));
        }
        return itemsList;
    }

    /**
     * Returns bank accounts in id order. The datetime column is passed in the date-added slot,
     * matching where savebankaccount put it.
     */
    public List<BankAccountModel> getbankaccounts(String selection) {
        List<BankAccountModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("accounttable", new String[]{"dateupdated", "datetime", "number", "name", "bank_code", "bank_name", "id"}, selection, null, null, null, "id ASC");
        while (cursor.moveToNext()) {
            itemsList.add(new BankAccountModel(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("number")), cursor.getString(cursor.getColumnIndex("bank_name")), cursor.getString(cursor.getColumnIndex("bank_code")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("datetime"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateupdated"))), cursor.getInt(cursor.getColumnIndex("id"))));
        }
        return itemsList;
    }

    /**
     * Returns offices in id order. The constructor's third argument is passed as null, so a model
     * read here carries no location object even when coordinates were stored.
     */
    public List<UserOfficeModel> getoffices(String selection) {
        List<UserOfficeModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("office_table", new String[]{"address", "username", "logo", "name", "lat", "lng", "id", "is_show_licenses"}, selection, null, null, null, "id ASC");
        while (cursor.moveToNext()) {
            itemsList.add(new UserOfficeModel(cursor.getString(cursor.getColumnIndex("address")), cursor.getString(cursor.getColumnIndex("name")), null, cursor.getString(cursor.getColumnIndex("logo")), cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("username")), cursor.getInt(cursor.getColumnIndex("is_show_licenses"))));
        }
        // The cursor is closed once the list is built. The models hold copied values, not the
        // cursor, so they stay valid after closing.
        cursor.close();
        return itemsList;
    }

    /**
     * Returns coin records newest first. The constructor takes debit before credit, the reverse of
     * the order in which saveCoinRecord writes them.
     */
    public List<CoinRecordModel> getCoinRecords(String selection) {
        List<CoinRecordModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("coin_records", new String[]{"consultid", "dateadded", "credit", "debit", "id", "notes", "serverid"}, selection, null, null, null, "dateadded DESC");
        while (cursor.moveToNext()) {
            itemsList.add(new CoinRecordModel(cursor.getInt(cursor.getColumnIndex("id")), cursor.getLong(cursor.getColumnIndex("serverid")), cursor.getInt(cursor.getColumnIndex("debit")), cursor.getInt(cursor.getColumnIndex("credit")), cursor.getString(cursor.getColumnIndex("notes")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("consultid"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateadded")))));
        }
        cursor.close();
        return itemsList;
    }

    /**
     * Returns payout requests newest first. dateattendedto comes before dateagreed in the
     * constructor call, so both must stay in that order if the model changes.
     */
    public List<PayoutRequestModel> getPayoutRequests(String selection) {
        List<PayoutRequestModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("payout_request", new String[]{"amount", "currency", "currency_code", "currency_id", "dateadded", "dateagreed", "dateattendedto", "isagreed", "isattendedto", "isconfirmed", "notes", "tid", "serverid", "id"}, selection, null, null, null, "dateadded DESC");
        while (cursor.moveToNext()) {
            itemsList.add(new PayoutRequestModel(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("currency")), cursor.getString(cursor.getColumnIndex("currency_code")), cursor.getInt(cursor.getColumnIndex("currency_id")), cursor.getString(cursor.getColumnIndex("tid")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateadded"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateattendedto"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateagreed"))), cursor.getInt(cursor.getColumnIndex("isattendedto")), cursor.getInt(cursor.getColumnIndex("isconfirmed")), cursor.getInt(cursor.getColumnIndex("isagreed")), cursor.getString(cursor.getColumnIndex("notes")), cursor.getDouble(cursor.getColumnIndex("amount")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("serverid")))));
        }
        cursor.close();
        return itemsList;
    }

    /**
     * Returns consultations newest first by dateadded. fromid, toid, the times and serverid are
     * read as Longs, and the four states are read as 1/0 ints.
     */
    public List<ConsultationModel> getConsultingRecords(String selection) {
        List<ConsultationModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("consult_table", new String[]{"coincost", "dateadded", "start_time", "end_time", "fromid", "toid", "isaccepted", "isrespondedto", "isdone", "seconds", "guid", "serverid", "datecancelled", "daterespondedto", "iscancelled", "id"}, selection, null, null, null, "dateadded DESC");
        while (cursor.moveToNext()) {
            itemsList.add(new ConsultationModel(cursor.getInt(cursor.getColumnIndex("id")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("fromid"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("toid"))), cursor.getInt(cursor.getColumnIndex("isaccepted")), cursor.getInt(cursor.getColumnIndex("isrespondedto")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("start_time"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("end_time"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateadded"))), cursor.getInt(cursor.getColumnIndex("isdone")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("seconds"))), cursor.getInt(cursor.getColumnIndex("coincost")), cursor.getString(cursor.getColumnIndex("guid")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("serverid"))), cursor.getInt(cursor.getColumnIndex("iscancelled")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("datecancelled"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("daterespondedto")))));
        }
        cursor.close();
        return itemsList;
    }

    /**
     * Returns invoices newest first by invoicedate. The third and fourth constructor slots are
     * passed as null because no column supplies them. convid is read as an Integer.
     */
    public List<InvoiceModel> getinvoices(String selection) {
        List<InvoiceModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("invoice", new String[]{"destinationaddress", "invoicedate", "paydate", "typeid", "typename", "typevalue", "fromaddress", "destinationaddress", "currency", "id", "ispaid", "logo", "serverid", "ownerusername", "recieverusername", "terms", "total", "convid", "servicefee", "guid", "islocal", "successful", "state", "is_template", "progress"}, selection, null, null, null, "invoicedate DESC ");
        while (cursor.moveToNext()) {
            itemsList.add(new InvoiceModel(cursor.getInt(cursor.getColumnIndex("id")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("serverid"))), null, null, cursor.getDouble(cursor.getColumnIndex("total")), cursor.getString(cursor.getColumnIndex("recieverusername")), cursor.getString(cursor.getColumnIndex("ownerusername")), cursor.getString(cursor.getColumnIndex("terms")), cursor.getString(cursor.getColumnIndex("typename")), cursor.getString(cursor.getColumnIndex("typevalue")), cursor.getInt(cursor.getColumnIndex("typeid")), cursor.getInt(cursor.getColumnIndex("ispaid")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("paydate"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("invoicedate"))), cursor.getString(cursor.getColumnIndex("currency")), cursor.getString(cursor.getColumnIndex("fromaddress")), cursor.getString(cursor.getColumnIndex("logo")), cursor.getString(cursor.getColumnIndex("destinationaddress")), Integer.valueOf(cursor.getInt(cursor.getColumnIndex("convid"))), Double.valueOf(cursor.getDouble(cursor.getColumnIndex("servicefee"))), cursor.getString(cursor.getColumnIndex("guid")), cursor.getInt(cursor.getColumnIndex("islocal")), cursor.getInt(cursor.getColumnIndex("successful")), cursor.getInt(cursor.getColumnIndex("state")), cursor.getInt(cursor.getColumnIndex("progress")), cursor.getInt(cursor.getColumnIndex("is_template"))));
        }
        cursor.close();
        return itemsList;
    }

    /**
     * Returns invoice lines sorted by serverid. No direction is given, so SQLite sorts ascending.
     */
    public List<InvoiceItemModel> getinvoiceitems(String selection) {
        List<InvoiceItemModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("itemtable", new String[]{"currency", "qty", "cost", "description", "id", "invoiceid", "name", "price", "serverid", "guid"}, selection, null, null, null, "serverid");
        while (cursor.moveToNext()) {
            itemsList.add(new InvoiceItemModel(cursor.getString(cursor.getColumnIndex("description")), cursor.getDouble(cursor.getColumnIndex("price")), cursor.getDouble(cursor.getColumnIndex("cost")), cursor.getInt(cursor.getColumnIndex("qty")), cursor.getInt(cursor.getColumnIndex("serverid")), cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("currency")), cursor.getString(cursor.getColumnIndex("name")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("invoiceid"))), cursor.getString(cursor.getColumnIndex("guid"))));
        }
        cursor.close();
        return itemsList;
    }

    /**
     * Writes the one user row, which is pinned to id 1. An update targets id=1 and returns before
     * id is added. An insert stores id 1 explicitly, so getuser can always query the same row.
     */
    public void user(UserModel user, boolean toUpdate) {
        ContentValues values = new ContentValues();
        // The modification date is stored as the long returned by getTime(). getuser reads it back
        // with getLong.
        values.put("datemodified", Long.valueOf(user.datemodified.getTime()));
        // The user's server id goes into the column named servid, not serverid as in the other
        // tables. getuser reads servid.
        values.put("servid", Integer.valueOf(user.serverid));
        values.put("username", user.username);
        values.put("email", user.email);
        values.put("rolename", user.rolename);
        values.put("auth", user.authentication);
        values.put("profilepix", user.profilepix);
        values.put("dermpin", user.dermpin);
        values.put("issynced", Integer.valueOf(user.getissynced()));
        values.put("firstname", user.firstname);
        values.put("lastname", user.lastname);
        values.put("rolename", user.rolename);
        values.put("phonenumber", user.phonenumber);
        values.put("ismine", Integer.valueOf(user.getismine()));
        values.put("thumbnail", user.getThumbnail());
        values.put("isallowautostart", Integer.valueOf(user.isAllowAutoStart() ? 1 : 0));
        if (toUpdate) {
            this.sqliteDb.update("user", values, "id=1", null);
            return;
        }
        values.put("id", 1);
        this.sqliteDb.insert("user", null, values);
    }

    /**
     * Reads the user row with id 1. If no such row exists, the loop never runs and the method
     * returns null. If several rows matched, the model from the last one would be kept.
     */
    public UserModel getuser() {
        UserModel model = null;
        Cursor cursor = this.sqliteDb.query("user", new String[]{"servid", "username", "email", "rolename", "datemodified", "id", "dermpin", "issynced", "firstname", "lastname", "auth", "ismine", "profilepix", "isallowautostart", "phonenumber", "thumbnail"}, "id=1", null, null, null, null);
        while (cursor.moveToNext()) {
            model = new UserModel(cursor.getString(cursor.getColumnIndex("firstname")), cursor.getString(cursor.getColumnIndex("lastname")), cursor.getString(cursor.getColumnIndex("rolename")), cursor.getString(cursor.getColumnIndex("dermpin")), cursor.getInt(cursor.getColumnIndex("servid")), cursor.getString(cursor.getColumnIndex("profilepix")), cursor.getString(cursor.getColumnIndex("username")), cursor.getString(cursor.getColumnIndex("email")), cursor.getInt(cursor.getColumnIndex("issynced")), cursor.getLong(cursor.getColumnIndex("datemodified")), cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("auth")), cursor.getInt(cursor.getColumnIndex("ismine")), cursor.getString(cursor.getColumnIndex("thumbnail")), cursor.getInt(cursor.getColumnIndex("isallowautostart")));
            // The phone number is set after construction because the constructor call takes no
            // phone argument.
            model.setPhonenumber(cursor.getString(cursor.getColumnIndex("phonenumber")));
        }
        cursor.close();
        return model;
    }

    /**
     * Returns chat threads with the most recently updated first. The server_id column is read
     * here, but storesessionthread does not write it, so its value comes only from other writes or
     * the column default.
     */
    public List<SessionThreadModel> getsessionthreads(String selection) {
        List<SessionThreadModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("thread", new String[]{"id", "firstname", "dateadded", "dateupdated", "ismine", "user_id", "lastname", "profile", "lastmsgid", "username", "server_id", "role", "thumbnail"}, selection, null, null, null, "dateupdated DESC ");
        while (cursor.moveToNext()) {
            itemsList.add(new SessionThreadModel(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("firstname")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateadded"))), cursor.getInt(cursor.getColumnIndex("ismine")), cursor.getInt(cursor.getColumnIndex("user_id")), cursor.getString(cursor.getColumnIndex("lastname")), cursor.getString(cursor.getColumnIndex("profile")), cursor.getString(cursor.getColumnIndex("username")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("server_id"))), cursor.getString(cursor.getColumnIndex("lastmsgid")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateupdated"))), cursor.getString(cursor.getColumnIndex("thumbnail")), cursor.getString(cursor.getColumnIndex("role"))));
        }
        cursor.close();
        return itemsList;
    }

    /**
     * Returns messages oldest first by dateadded, the order in which a conversation is read. A
     * VideoCallModel is built for every row from videoid and the vidcall_* columns, even when a
     * message has no call.
     */
    public List<SessionMessageModel> getsessionmessages(String selection) {
        List<SessionMessageModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("sessionmsg", new String[]{"id", "msg", "servid", "dateadded", "datedelivered", "datesent", "dateread", "filelink", "msgguid", "infectionid", "msgid", "ismine", "invoiceid", "threadid", "videoid", "isdelivered", "isread", "msgtypeid", "msgtypevalue", "convid", "username", "vidcall_endtime", "vidcall_resp", "vidcall_resp_val", "vidcall_starttime", "islocal"}, selection, null, null, null, "dateadded ASC");
        while (cursor.moveToNext()) {
            itemsList.add(new SessionMessageModel(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("msg")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("servid"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateadded"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("datedelivered"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("datesent"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateread"))), cursor.getString(cursor.getColumnIndex("filelink")), cursor.getString(cursor.getColumnIndex("msgguid")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("infectionid"))), cursor.getString(cursor.getColumnIndex("msgid")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("invoiceid"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("threadid"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("videoid"))), cursor.getInt(cursor.getColumnIndex("isdelivered")), cursor.getInt(cursor.getColumnIndex("isread")), cursor.getInt(cursor.getColumnIndex("msgtypeid")), cursor.getString(cursor.getColumnIndex("msgtypevalue")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("convid"))), cursor.getString(cursor.getColumnIndex("username")), cursor.getInt(cursor.getColumnIndex("ismine")), new VideoCallModel(Long.valueOf(cursor.getLong(cursor.getColumnIndex("videoid"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("vidcall_starttime"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("vidcall_endtime"))), cursor.getString(cursor.getColumnIndex("vidcall_resp")), cursor.getString(cursor.getColumnIndex("vidcall_resp_val"))), cursor.getInt(cursor.getColumnIndex("islocal"))));
        }
        cursor.close();
        return itemsList;
    }

    /**
     * Stores a thread as one row holding the other participant's name, id, profile, username, role
     * and thumbnail, along with the last message id and both dates. ismine is read from the public
     * field and stored as 1/0.
     */
    public void storesessionthread(SessionThreadModel thread, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("dateadded", thread.getDateadded());
        values.put("dateupdated", thread.getDateupdated());
        values.put("ismine", Integer.valueOf(thread.ismine ? 1 : 0));
        values.put("lastmsgid", thread.getLastmsg());
        values.put("firstname", thread.getOtheruser_firstname());
        values.put("lastname", thread.getOtheruser_lastname());
        values.put("user_id", Integer.valueOf(thread.getOtheruser_id()));
        values.put("profile", thread.getOtheruser_profile());
        values.put("username", thread.getOtheruser_username());
        values.put("role", thread.getOtheruser_role());
        values.put("thumbnail", thread.getThumbnail());
        if (toUpdate) {
            // The clause is id = <id>; for example, thread id 9 gives id = 9.
            this.sqliteDb.update("thread", values, "id = " + thread.getId(), null);
        } else {
            this.sqliteDb.insert("thread", null, values);
        }
    }

    /**
     * Stores a message by reading its public fields directly. The msgid column receives the
     * mediatype field, and getsessionmessages reads msgid back into the same position.
     */
    public void storesessionmessage(SessionMessageModel message, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("msg", message.msg);
        values.put("servid", message.serverid);
        values.put("dateadded", message.dateadded);
        values.put("datedelivered", message.datedelivered);
        values.put("datesent", message.datesent);
        values.put("dateread", message.dateread);
        values.put("filelink", message.filelink);
        values.put("msgguid", message.guid);
        values.put("infectionid", message.infectionid);
        values.put("msgid", message.mediatype);
        values.put("invoiceid", message.invoiceid);
        values.put("threadid", message.threadid);
        values.put("convid", message.conv_uid);
        values.put("videoid", message.videoid);
        values.put("isdelivered", Integer.valueOf(message.isdelivered ? 1 : 0));
        values.put("isread", Integer.valueOf(message.isread ? 1 : 0));
        values.put("msgtypeid", Integer.valueOf(message.type_id));
        values.put("msgtypevalue", message.type_value);
        values.put("username", message.conv_username);
        values.put("ismine", Integer.valueOf(message.ismine ? 1 : 0));
        // The four vidcall_* columns are written only when the message has a call. Without one, an
        // insert leaves them at their defaults and an update keeps whatever values the row already
        // had.
        if (message.getVidcall() != null) {
            values.put("vidcall_endtime", message.vidcall.endtime);
            values.put("vidcall_starttime", message.vidcall.starttime);
            values.put("vidcall_resp", message.vidcall.resp);
            values.put("vidcall_resp_val", message.vidcall.respval);
        }
        // The islocal flag becomes 1 or 0 and is read back as an int in the last constructor slot
        // of getsessionmessages.
        values.put("islocal", Integer.valueOf(message.getIslocal() ? 1 : 0));
        if (toUpdate) {
            this.sqliteDb.update("sessionmsg", values, "id = " + message.id, null);
        } else {
            this.sqliteDb.insert("sessionmsg", null, values);
        }
    }

    /**
     * Stores an infection record in the issue table. The success flag goes into the column spelled
     * issucessful, and state goes into progressstate. Unlike most methods here, the insert branch
     * is tested first with !toUpdate, but the outcome is the same.
     */
    public void storeinfection(InfectionModel infection, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("doc", infection.doctor);
        values.put("dateadded", infection.dateadded);
        values.put("infectionguid", infection.infectionguid);
        values.put("infectionid", infection.infectionid);
        values.put("message", infection.message);
        values.put("isauto", Integer.valueOf(infection.isauto ? 1 : 0));
        values.put("progressstate", Integer.valueOf(infection.state));
        values.put("progress", Integer.valueOf(infection.progress));
        values.put("issucessful", Integer.valueOf(infection.successfull ? 1 : 0));
        if (!toUpdate) {
            this.sqliteDb.insert("issue", null, values);
        } else {
            this.sqliteDb.update("issue", values, "id =" + infection.id, null);
        }
    }

    /**
     * Stores one file attached to an infection. isuploaded is stored as the int the model already
     * holds, not converted from a boolean. infectionid and infectionguid tie the file to its
     * parent record.
     */
    public void storeinfectionfile(InfectionFileModel file, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("infectionguid", file.infectionguid);
        values.put("serverfile", file.serverfile);
        values.put("dateadded", file.dateadded);
        values.put("infectionid", file.infectionid);
        values.put("isuploaded", Integer.valueOf(file.isuploaded));
        values.put("localfile", file.localfile);
        if (!toUpdate) {
            this.sqliteDb.insert("issue_files", null, values);
        } else {
            this.sqliteDb.update("issue_files", values, "id =" + file.id, null);
        }
    }

    /**
     * Stores one certification file. Local and server paths for both the file and its thumbnail
     * are kept, along with the media type. isUploaded() is converted to 1 or 0.
     */
    public void storecertificationfile(CertificationFileModel file, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("certificationguid", file.getCertificationguid());
        values.put("serverfile", file.getServerfile());
        values.put("serverthumbnail", file.getServerthumbnail());
        values.put("dateadded", file.getDateadded());
        values.put("certificationid", file.getCertificationid());
        values.put("isuploaded", Integer.valueOf(file.isUploaded() ? 1 : 0));
        values.put("localfile", file.getLocalfile());
        values.put("localthumbnail", file.getLocalthumbnail());
        values.put("mediatype", file.getMediaType());
        if (!toUpdate) {
            this.sqliteDb.insert("certification_file", null, values);
        } else {
            this.sqliteDb.update("certification_file", values, "id =" + file.getId(), null);
        }
    }

    /**
     * Reads back what storeinfection wrote to the issue table. issucessful and progressstate feed
     * the success and state slots, and the caller's selection can narrow the rows, for example by
     * infectionguid.
     */
    public List<InfectionModel> getinfections(String selection) {
        List<InfectionModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("issue", new String[]{"id", "doc", "dateadded", "message", "infectionguid", "infectionid", "issucessful", "isauto", "progressstate", "progress"}, selection, null, null, null, "dateadded DESC");
        while (cursor.moveToNext()) {
            // Rows are newest first. The two nulls fill the files and allocated doctors slots, which
            // have no column in this table; the constructor takes no doctor, so it stays null.
            itemsList.add(new InfectionModel(null, cursor.getString(cursor.getColumnIndex("message")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateadded"))), cursor.getInt(cursor.getColumnIndex("issucessful")), cursor.getInt(cursor.getColumnIndex("id")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("infectionid"))), cursor.getString(cursor.getColumnIndex("infectionguid")), null, cursor.getInt(cursor.getColumnIndex("isauto")), cursor.getInt(cursor.getColumnIndex("progressstate")), cursor.getInt(cursor.getColumnIndex("progress"))));
        }
        cursor.close();
        return itemsList;
    }

    /**
     * Stores one doctor allocated to an infection. The sent int is stored as given, and the
     * infection is referenced by both its id and its guid.
     */
    public void storeallocateddocs(AllocatedDocsModel docsmodel, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("dateadded", docsmodel.dateadded);
        values.put("datesent", docsmodel.datesent);
        values.put("docfullname", docsmodel.docfullname);
        values.put("docid", Integer.valueOf(docsmodel.docid));
        values.put("docusername", docsmodel.docusername);
        values.put("issent", Integer.valueOf(docsmodel.sent));
        values.put("infectionid", docsmodel.infectionid);
        values.put("infectionguid", docsmodel.infectionguid);
        if (!toUpdate) {
            this.sqliteDb.insert("issue_allocateddocs", null, values);
        } else {
            this.sqliteDb.update("issue_allocateddocs", values, "id =" + docsmodel.id, null);
        }
    }

    /**
     * Runs the given SQL text as-is through execSQL. It returns nothing, so it suits statements
     * such as UPDATE or DELETE, not queries that need rows back. Any SQL error surfaces as an
     * exception to the caller.
     */
    public void executerawquery(String query) {
        this.sqliteDb.execSQL(query);
    }

    /**
     * Returns allocated doctors newest first by dateadded. The issent and docid ints go back into
     * the model unchanged.
     */
    public List<AllocatedDocsModel> getallocateddocs(String selection) {
        List<AllocatedDocsModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("issue_allocateddocs", new String[]{"id", "datesent", "docid", "infectionguid", "infectionid", "dateadded", "docfullname", "docusername", "issent"}, selection, null, null, null, "dateadded DESC");
        while (cursor.moveToNext()) {
            itemsList.add(new AllocatedDocsModel(cursor.getInt(cursor.getColumnIndex("id")), cursor.getInt(cursor.getColumnIndex("docid")), cursor.getString(cursor.getColumnIndex("docusername")), cursor.getString(cursor.getColumnIndex("docfullname")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("infectionid"))), cursor.getInt(cursor.getColumnIndex("issent")), cursor.getString(cursor.getColumnIndex("infectionguid")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateadded"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("datesent")))));
        }
        cursor.close();
        return itemsList;
    }

    /**
     * Returns certification files newest first. The constructor takes the four paths first and the
     * row id near the end, unlike the column order in the projection.
     */
    public List<CertificationFileModel> getcertificationfiles(String selection) {
        List<CertificationFileModel> files = new ArrayList<>();
        Cursor cur = this.sqliteDb.query("certification_file", new String[]{"id", "dateadded", "isuploaded", "certificationid", "certificationguid", "localfile", "localthumbnail", "serverthumbnail", "serverfile", "mediatype"}, selection, null, null, null, "dateadded DESC");
        while (cur.moveToNext()) {
            files.add(new CertificationFileModel(cur.getString(cur.getColumnIndex("localfile")), cur.getString(cur.getColumnIndex("localthumbnail")), cur.getString(cur.getColumnIndex("serverfile")), cur.getString(cur.getColumnIndex("serverthumbnail")), Long.valueOf(cur.getLong(cur.getColumnIndex("dateadded"))), Long.valueOf(cur.getLong(cur.getColumnIndex("certificationid"))), cur.getString(cur.getColumnIndex("certificationguid")), cur.getInt(cur.getColumnIndex("id")), cur.getInt(cur.getColumnIndex("isuploaded")), cur.getString(cur.getColumnIndex("mediatype"))));
        }
        cur.close();
        return files;
    }

    /**
     * Returns infection files newest first by dateadded. The caller's selection usually picks the
     * files of one infection through infectionid or infectionguid.
     */
    public List<InfectionFileModel> getinfectionfiles(String selection) {
        List<InfectionFileModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("issue_files", new String[]{"id", "dateadded", "isuploaded", "infectionid", "infectionguid", "localfile", "serverfile"}, selection, null, null, null, "dateadded DESC");
        while (cursor.moveToNext()) {
            itemsList.add(new InfectionFileModel(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("localfile")), cursor.getString(cursor.getColumnIndex("serverfile")), cursor.getString(cursor.getColumnIndex("infectionguid")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("infectionid"))), cursor.getInt(cursor.getColumnIndex("isuploaded")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateadded")))));
        }
        cursor.close();
        return itemsList;
    }

    /**
     * Stores a card transaction with its amount, currency, card last four digits, status and
     * transaction id. The invoiceid column that gettransactions reads is not written here.
     */
    public void storetransaction(TransactionModel transactionModel, boolean toUpdate) {
        ContentValues values = new ContentValues();
        values.put("amount", Double.valueOf(transactionModel.getAmount()));
        values.put("currency", transactionModel.getCurrency());
        values.put("dateadded", transactionModel.getDateadded());
        values.put("last4digits", transactionModel.getLast4digits());
        values.put("notes", transactionModel.getNotes());
        values.put("status", transactionModel.getStatus());
        values.put("transactionid", transactionModel.getTransactionid());
        if (!toUpdate) {
            this.sqliteDb.insert("transactiontable", null, values);
        } else {
            this.sqliteDb.update("transactiontable", values, "id =" + transactionModel.getId(), null);
        }
    }

    /**
     * Returns transactions newest first by dateadded. invoiceid is read as a Long, and the status
     * column is passed into two constructor slots.
     */
    public List<TransactionModel> gettransactions(String selection) {
        List<TransactionModel> itemsList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("transactiontable", new String[]{"id", "last4digits", "currency", "dateadded", "status", "invoiceid", "amount", "transactionid", "notes"}, selection, null, null, null, "dateadded DESC");
        while (cursor.moveToNext()) {
            itemsList.add(new TransactionModel(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("notes")), cursor.getString(cursor.getColumnIndex("transactionid")), cursor.getDouble(cursor.getColumnIndex("amount")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("invoiceid"))), cursor.getString(cursor.getColumnIndex("status")), cursor.getString(cursor.getColumnIndex("status")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("dateadded"))), cursor.getString(cursor.getColumnIndex("currency")), cursor.getString(cursor.getColumnIndex("last4digits"))));
        }
        cursor.close();
        return itemsList;
    }

    /**
     * Returns auto-response messages with the most recently updated first, ordered by
     * date_updated, not date_added.
     */
    public List<AutoResponseModel> getAutoReponseMessages(String selection) {
        List<AutoResponseModel> autoResponseModelList = new ArrayList<>();
        Cursor cursor = this.sqliteDb.query("auto_response", new String[]{"id", "issynced", "serverid", "isenabled", "date_added", "date_updated", "message", "guid"}, selection, null, null, null, "date_updated DESC");
        while (cursor.moveToNext()) {
            autoResponseModelList.add(new AutoResponseModel(cursor.getString(cursor.getColumnIndex("message")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("date_added"))), Long.valueOf(cursor.getLong(cursor.getColumnIndex("date_updated"))), cursor.getInt(cursor.getColumnIndex("isenabled")), cursor.getInt(cursor.getColumnIndex("issynced")), cursor.getString(cursor.getColumnIndex("guid")), cursor.getInt(cursor.getColumnIndex("id")), Long.valueOf(cursor.getLong(cursor.getColumnIndex("serverid")))));
        }
        cursor.close();
        return autoResponseModelList;
    }

    /**
     * No ORDER BY is given, so the row order is whatever SQLite returns. The constructor takes the
     * invoice-pay flag first, then create-invoice, then request-payout, which differs from the
     * column order in saveNarateModel.
     */
    public List<NarrateModel> getNarate(String selection) {
        List<NarrateModel> list = new ArrayList<>();
        Cursor cur = this.sqliteDb.query("narrate", new String[]{"id", "show_create_invoice_tutorial", "show_invoice_pay_tutorial", "show_request_payout_tutorial"}, selection, null, null, null, null);
        while (cur.moveToNext()) {
            list.add(new NarrateModel(cur.getInt(cur.getColumnIndex("show_invoice_pay_tutorial")), cur.getInt(cur.getColumnIndex("show_create_invoice_tutorial")), cur.getInt(cur.getColumnIndex("show_request_payout_tutorial"))));
        }
        cur.close();
        return list;
    }

    /**
     * Clears user data by issuing one delete with no row condition on each of 22 tables. The first
     * is sessionmsg and the last is narrate. coin_records, payout_request, consult_table and
     * banktable are not among them, so their rows survive this call.
     */
    public void resetalldata() {
        // The deletes do not run inside a transaction. If one fails partway through, the tables
        // cleared before it stay empty.
        this.sqliteDb.delete("sessionmsg", "", null);
        this.sqliteDb.delete("user", "", null);
        this.sqliteDb.delete("thread", "", null);
        this.sqliteDb.delete("issue", "", null);
        this.sqliteDb.delete("issue_files", "", null);
        this.sqliteDb.delete("issue_allocateddocs", "", null);
        this.sqliteDb.delete("invoice", "", null);
        this.sqliteDb.delete("itemtable", "", null);
        this.sqliteDb.delete("transactiontable", "", null);
        this.sqliteDb.delete("office_table", "", null);
        this.sqliteDb.delete("accounttable", "", null);
        this.sqliteDb.delete("med_note_Table", "", null);
        this.sqliteDb.delete("notificationtable", "", null);
        this.sqliteDb.delete("transfertable", "", null);
        this.sqliteDb.delete("qrbrowser", "", null);
        this.sqliteDb.delete("feed_table", "", null);
        this.sqliteDb.delete("certification_file", "", null);
        this.sqliteDb.delete("certification_table", "", null);
        this.sqliteDb.delete("version_table", "", null);
        this.sqliteDb.delete("server_receipt_queue", "", null);
        this.sqliteDb.delete("auto_response", "", null);
        this.sqliteDb.delete("narrate", "", null);
    }

    public void closedb() {
    }
}
