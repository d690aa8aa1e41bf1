/*
 * Holds one chat message with its server id, timestamps for adding, sending, delivery and reading,
 * an optional file link and media type, and ids named for infection, invoice, thread, video and
 * conversation. The constructor takes each flag as an int and converts it to a boolean, while the
 * accessors read and replace fields directly. Most fields are public, so code may bypass the
 * accessors. consultid and islocal are private and reachable only through their getters and
 * setters.
 */
package com.galvevik.models;

public class SessionMessageModel {


    public int id;
    public String msg;
    /**
     * The timestamp fields are boxed Long and may be null, and the constructor checks none of
     * them.
     */
    public Long dateadded;
    public Long serverid;
    public Long datedelivered;
    public Long datesent;
    public Long dateread;
    public String filelink;
    /**
     * consultid is absent from the constructor, so it stays null until setConsultid is called.
     */
    private Long consultid;
    public String guid;
    public Long infectionid;
    public String mediatype;
    public Long invoiceid;
    public Long threadid;
    public Long videoid;
    /**
     * These flags are filled from the constructor's int arguments, and only exactly 1 yields true.
     */
    public boolean isdelivered;
    public boolean isread;
    /**
     * type_id stays an int code alongside its type_value text, and no conversion is applied to it.
     */
    public int type_id;
    public String type_value;
    public Long conv_uid;
    public String conv_username;
    public boolean ismine;
    /**
     * vidcall holds the VideoCallModel reference as passed and may be null.
     */
    public VideoCallModel vidcall;
    /**
     * islocal is private like consultid and is read through getIslocal rather than an is-prefixed
     * getter.
     */
    private boolean islocal;

    public Long getConsultid() {
        return consultid;
    }

    public void setConsultid(Long consultid) {
        this.consultid = consultid;
    }

    public boolean getIslocal() {
        return islocal;
    }

    public void setIslocal(boolean islocal) {
        this.islocal = islocal;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Long getServerid() {
        return serverid;
    }

    public void setServerid(Long serverid) {
        this.serverid = serverid;
    }

    public Long getDateadded() {
        return dateadded;
    }

    public void setDateadded(Long dateadded) {
        this.dateadded = dateadded;
    }

    public Long getDatedelivered() {
        return datedelivered;
    }

    public void setDatedelivered(Long datedelivered) {
        this.datedelivered = datedelivered;
    }

    public Long getDatesent() {
        return datesent;
    }

    public void setDatesent(Long datesent) {
        this.datesent = datesent;
    }

    public Long getDateread() {
        return dateread;
    }

    public void setDateread(Long dateread) {
        this.dateread = dateread;
    }

    public String getFilelink() {
        return filelink;
    }

    public void setFilelink(String filelink) {
        this.filelink = filelink;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Long getInfectionid() {
        return infectionid;
    }

    public void setInfectionid(Long infectionid) {
        this.infectionid = infectionid;
    }

    public String getMediatype() {
        return mediatype;
    }

    public void setMediatype(String mediatype) {
        this.mediatype = mediatype;
    }

    public Long getConv_uid() {
        return conv_uid;
    }

    public void setConv_uid(Long conv_uid) {
        this.conv_uid = conv_uid;
    }

    public String getConv_username() {
        return conv_username;
    }

    public void setConv_username(String conv_username) {
        this.conv_username = conv_username;
    }

    public Long getInvoiceid() {
        return invoiceid;
    }

    public void setInvoiceid(Long invoiceid) {
        this.invoiceid = invoiceid;
    }

    public Long getThreadid() {
        return threadid;
    }

    public void setThreadid(Long threadid) {
        this.threadid = threadid;
    }

    public Long getVideoid() {
        return videoid;
    }

    public void setVideoid(Long videoid) {
        this.videoid = videoid;
    }

    /**
     * These boolean getters, isdelivered, isread and ismine, share their fields' names and have no
     * get prefix.
     */
    public boolean isdelivered() {
        return isdelivered;
    }

    public void setIsdelivered(boolean isdelivered) {
        this.isdelivered = isdelivered;
    }

    public boolean isread() {
        return isread;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getType_value() {
        return type_value;
    }

    public void setType_value(String type_value) {
        this.type_value = type_value;
    }

    public boolean ismine() {
        return ismine;
    }

    public void setIsmine(boolean ismine) {
        this.ismine = ismine;
    }

    public VideoCallModel getVidcall() {
        return vidcall;
    }

    public void setVidcall(VideoCallModel vidcall) {
        this.vidcall = vidcall;
    }

    /**
     * Parameter order is not field order: serverid comes before dateadded, and both are Long, so
     * swapping them at a call site compiles and silently stores each value in the other field.
     * isdelivered, isread, ismine and islocal are ints that become true only when exactly 1. For
     * example, isread=1 and isdelivered=2 give isread true and isdelivered false.
     */
    public SessionMessageModel(int id, String msg, Long serverid, Long dateadded, Long datedelivered, Long datesent, Long dateread, String filelink, String guid, Long infectionid, String mediatype, Long invoiceid, Long threadid, Long videoid, int isdelivered, int isread, int type_id, String type_value, Long conv_uid, String conv_username, int ismine, VideoCallModel vidcall, int islocal) {
        this.id = id;
        this.msg = msg;
        this.serverid = serverid;
        this.dateadded = dateadded;
        this.datedelivered = datedelivered;
        this.datesent = datesent;
        this.dateread = dateread;
        this.filelink = filelink;
        this.guid = guid;
        this.infectionid = infectionid;
        this.mediatype = mediatype;
        this.invoiceid = invoiceid;
        this.threadid = threadid;
        this.videoid = videoid;
        this.isdelivered = isdelivered == 1;
        this.isread = isread == 1;
        this.type_id = type_id;
        this.type_value = type_value;
        this.conv_uid = conv_uid;
        this.conv_username = conv_username;
        this.ismine = ismine == 1;
        this.vidcall = vidcall;
        this.islocal = islocal == 1;
    }
}
