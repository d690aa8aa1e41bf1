/*
 * Mutable record of one file attached to a certification, holding local and server copies of the
 * file and its thumbnail, the owning certification's id and guid, a media type and an upload flag.
 * The constructor sets every field, converting the int upload flag to a boolean.
 */
package com.galvevik.models;

public class CertificationFileModel {
    
    /**
     * Local and server paths are stored side by side as independent strings; nothing here keeps
     * them consistent or prefers one over the other.
     */
    private String localfile;
    
    private String localthumbnail;
    
    private String serverfile;
    
    private String serverthumbnail;

    public Long getDateadded() {
        return dateadded;
    }

    public void setDateadded(Long dateadded) {
        this.dateadded = dateadded;
    }

    public Long getCertificationid() {
        return certificationid;
    }

    public void setCertificationid(Long certificationid) {
        this.certificationid = certificationid;
    }

    public String getCertificationguid() {
        return certificationguid;
    }

    public void setCertificationguid(String certificationguid) {
        this.certificationguid = certificationguid;
    }

    private Long dateadded;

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

    public String getServerfile() {
        return serverfile;
    }

    public void setServerfile(String serverfile) {
        this.serverfile = serverfile;
    }

    public String getServerthumbnail() {
        return serverthumbnail;
    }

    public void setServerthumbnail(String serverthumbnail) {
        this.serverthumbnail = serverthumbnail;
    }

    /**
     * The parent certification is referenced both by a boxed numeric id, which can be null, and by
     * a guid string.
     */
    private Long certificationid;

    private String certificationguid;

    private int id;

    /**
     * isuploaded is an int: only 1 yields true, so 0 or any other value leaves the file marked not
     * uploaded.
     */
    public CertificationFileModel(String localfile, String localthumbnail, String serverfile, String serverthumbnail, Long dateadded, Long certificationid, String certificationguid, int id, int isuploaded, String mediaType) {
        this.localfile = localfile;
        this.localthumbnail = localthumbnail;
        this.serverfile = serverfile;
        this.serverthumbnail = serverthumbnail;
        this.dateadded = dateadded;
        this.certificationid = certificationid;
        this.certificationguid = certificationguid;
        this.id = id;
        this.isUploaded = isuploaded== 1;
        this.mediaType = mediaType;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    private String mediaType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    /**
     * Lets the upload flag change after construction without the int-to-boolean step.
     */
    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    private boolean isUploaded;
}
