/*
 * Mutable record of one certification: identifiers, owner and user, descriptive text, dates,
 * server and local file paths, attached CertificationFileModel entries and an upload state with
 * progress. The int state is the stored form; setUploadProgressState and getUploadProgressState
 * translate it to and from CertificationUploadProgressState. The constructor fills every field and
 * turns the int flags isLocal, isMine and isuploaded into booleans.
 */
package com.galvevik.models;

import java.util.List;

public class CertificationModel  {


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Long getServerid() {
        return serverid;
    }

    public void setServerid(Long serverid) {
        this.serverid = serverid;
    }

    /**
     * The lower-case boolean accessors islocal, ismine and isuploaded read fields that the
     * constructor derived from int flags.
     */
    public boolean islocal() {
        return islocal;
    }

    public void setIslocal(boolean islocal) {
        this.islocal = islocal;
    }

    public boolean ismine() {
        return ismine;
    }

    public void setIsmine(boolean ismine) {
        this.ismine = ismine;
    }

    public boolean isuploaded() {
        return isuploaded;
    }

    public void setIsuploaded(boolean isuploaded) {
        this.isuploaded = isuploaded;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getDateissued() {
        return dateissued;
    }

    public void setDateissued(String dateissued) {
        this.dateissued = dateissued;
    }

    public String getExpirydate() {
        return expirydate;
    }

    public void setExpirydate(String expirydate) {
        this.expirydate = expirydate;
    }

    public Long getDateadded() {
        return dateadded;
    }

    public void setDateadded(Long dateadded) {
        this.dateadded = dateadded;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getLocalfile() {
        return localfile;
    }

    public void setLocalfile(String localfile) {
        this.localfile = localfile;
    }

    public String getLocalthumbnail() {
        return localthumbnail;
    }

    public void setLocalthumbnail(String localthumbnail) {
        this.localthumbnail = localthumbnail;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMediatype() {
        return mediatype;
    }

    public void setMediatype(String mediatype) {
        this.mediatype = mediatype;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    /**
     * Returns the stored list itself, not a copy, so callers that modify it change this model.
     */
    public List<CertificationFileModel> getFiles() {
        return files;
    }

    public void setFiles(List<CertificationFileModel> files) {
        this.files = files;
    }


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
    /**
     * Stores the enum's value, which for every declared constant equals its ordinal (0 to 4), so
     * getUploadProgressState returns the same constant; for example UPLOADING_PROGRESS_STATE
     * stores 4.
     */
    public void setUploadProgressState(CertificationUploadProgressState state) {
        this.state = state.getValue();
    }

    /**
     * Looks up the constant by using state as an index into values(); this works because each
     * value matches its ordinal. A state below 0 or above 4, set through setState, the public
     * field or the constructor, throws ArrayIndexOutOfBoundsException.
     */
    public CertificationUploadProgressState getUploadProgressState() {
        return CertificationUploadProgressState.values()[state];
    }


    /**
     * Public and also reachable through setState, so the raw int can bypass the enum; keep it
     * within 0 to 4 for getUploadProgressState.
     */
    public int state;

    /**
     * Flags use == 1: isLocal=1, isMine=0, isuploaded=2 give islocal true, ismine false and
     * isuploaded false. serverFile and serverthumbnail land in the file and thumbnail fields,
     * beside the separate localfile and localthumbnail. The files list and user are kept by
     * reference.
     */
    public CertificationModel(int id, String guid, Long serverid, int isLocal, int isMine, String name, String description, String issuer, int userid, String dateissued, String expirydate, Long dateAdded, String serverFile, String serverthumbnail, String mediatype, UserModel user,List<CertificationFileModel> files,int isuploaded,String localfile,String localthumbnail, int state, int progress) {
        this.id = id;
        this.state = state;
        this.progress = progress;
        this.guid = guid;
        this.serverid = serverid;
        this.islocal = isLocal == 1;
        this.ismine = isMine == 1;
        this.name = name;
        this.description = description;
        this.issuer = issuer;
        this.userid = userid;
        this.dateissued = dateissued;
        this.expirydate = expirydate;
        this.dateadded = dateAdded;
        this.file = serverFile;
        this.thumbnail = serverthumbnail;
        this.mediatype = mediatype;
        this.user = user;
        this.files = files;
        this.isuploaded = isuploaded== 1? true : false;
        this.localfile = localfile;
        this.localthumbnail = localthumbnail;
    }

    /**
     * Public like state and settable through setProgress; no range is enforced here.
     */
    public int progress;
    private int id;
    private String guid;
    private Long serverid;
    private boolean islocal;
    private boolean ismine;
    private String name;
    private String description;
    private String issuer;
    private int userid;
    private String dateissued;
    private String expirydate;
    private Long dateadded;
    private String file;
    private String thumbnail;
    private String mediatype;
    private UserModel user;
    private List<CertificationFileModel> files;
    private boolean isuploaded;
    private String localfile;


    private String localthumbnail;


}
