/*
 * Mutable record of one auto-response message with timestamps, an enabled flag, a sync flag, a
 * local id, a guid and a server id; the constructor turns stored int flags into booleans.
 */
package com.galvevik.models;

public class AutoResponseModel {
    private String message;
    private Long dateadded;
    private Long dateupdated;
    private boolean isEnabled;
    /**
     * Boxed Long, so it can be null, unlike the primitive id.
     */
    private Long serverId;

    public Long getServerId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    /**
     * Changes isSync after construction; no int conversion applies here.
     */
    public void setSync(boolean sync) {
        isSync = sync;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    private int id;
    private boolean isSync;

    /**
     * isEnabled and isSync arrive as ints: only 1 maps to true, so 0, 2 or -1 all become false;
     * for example isEnabled=1, isSync=0 gives an enabled model not yet synced.
     */
    public AutoResponseModel(String message, Long dateadded, Long dateupdated, int isEnabled, int isSync, String guid,int id,Long serverId) {
        this.message = message;
        this.dateadded = dateadded;
        this.dateupdated = dateupdated;
        this.isEnabled = isEnabled == 1;
        this.serverId = serverId;
        this.guid = guid;
        this.isSync = isSync == 1;
        this.id = id;
    }


    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public Long getDateadded() {
        return dateadded;
    }

    public Long getDateupdated() {
        return dateupdated;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public int getId() {
        return id;
    }

    public boolean isSync() {
        return isSync;
    }

    public String getGuid() {
        return guid;
    }

    private String guid;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDateadded(Long dateadded) {
        this.dateadded = dateadded;
    }

    public void setDateupdated(Long dateupdated) {
        this.dateupdated = dateupdated;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }
}
