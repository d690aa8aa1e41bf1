/*
 * Holds one response in a feed: its identifiers, optional media with its type, the reply text, two
 * timestamps and the UserModel that wrote it. The only constructor sets every field at once, and
 * each getter and setter then reads or replaces one field with no checks.
 */
package com.galvevik.models;

public class FeedResponseModel {
    private String uid;
    private int id;
    private String feeduid;
    private String replyuid;
    private String media;
    private String mediatype;
    private String reply;
    private Long dateadded;
    private Long dateupdated;

    /**
     * The author is held as a whole UserModel reference, so this object carries that user's data
     * instead of only an id.
     */
    private UserModel user;

    /**
     * The order of arguments must match exactly: id, uid, feeduid, replyuid, media, mediatype,
     * reply. The order of the assignments below has no effect, so id coming first here while uid
     * is assigned first is harmless.
     */
    public FeedResponseModel(int id, String uid, String feeduid, String replyuid, String media, String mediatype, String reply, Long dateadded, Long dateupdated, UserModel user) {
        this.uid = uid;
        this.id = id;
        this.feeduid = feeduid;
        this.replyuid = replyuid;
        this.media = media;
        this.mediatype = mediatype;
        this.reply = reply;
        this.dateadded = dateadded;
        this.dateupdated = dateupdated;
        this.user = user;
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFeeduid() {
        return feeduid;
    }

    public void setFeeduid(String feeduid) {
        this.feeduid = feeduid;
    }

    public String getReplyuid() {
        return replyuid;
    }

    public void setReplyuid(String replyuid) {
        this.replyuid = replyuid;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getMediatype() {
        return mediatype;
    }

    public void setMediatype(String mediatype) {
        this.mediatype = mediatype;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public Long getDateadded() {
        return dateadded;
    }

    public void setDateadded(Long dateadded) {
        this.dateadded = dateadded;
    }

    public Long getDateupdated() {
        return dateupdated;
    }

    public void setDateupdated(Long dateupdated) {
        this.dateupdated = dateupdated;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }
}
