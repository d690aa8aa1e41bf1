/*
 * Holds one feed post with no setters, so every value is fixed at construction and changing a post
 * means building a new instance.
 */
package com.galvevik.models;

/**
 * One feed post with its author. The 0/1 flags of the constructor are kept as booleans.
 */
public class FeedModel {
    private int id;
    private String uid;
    private String content;
    private String caption;
    private String media;
    private String mediatype;
    /**
     * The author object is stored by reference, so later changes made through that reference show
     * through getUser.
     */
    private UserModel user;
    /**
     * dateadded and dateupdated are boxed Longs and may be null.
     */
    private Long dateadded;
    private Long dateupdated;
    private String thumbnail;
    /**
     * likes and replies are plain ints set once by the constructor; a new count needs a new
     * FeedModel.
     */
    private int likes;
    private int replies;
    private boolean islocal;
    private boolean isuploaded;
    private boolean ismine;
    private boolean isliked;

    public FeedModel(int id, String uid, String content, String caption, String media, String mediatype, UserModel user, Long dateadded, Long dateupdated, String thumbnail, int likes, int replies, int islocal, int isuploaded, int ismine, int isliked) {
        this.id = id;
        this.uid = uid;
        this.content = content;
        this.caption = caption;
        this.media = media;
        this.mediatype = mediatype;
        this.user = user;
        this.dateadded = dateadded;
        this.dateupdated = dateupdated;
        this.thumbnail = thumbnail;
        this.likes = likes;
        this.replies = replies;
        // Only exactly 1 gives true: 0, 2 or -1 all become false, so callers must pass 1 for a set
        // flag.
        this.islocal = islocal == 1;
        this.isuploaded = isuploaded == 1;
        this.ismine = ismine == 1;
        this.isliked = isliked == 1;
    }

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getContent() {
        return content;
    }

    public String getCaption() {
        return caption;
    }

    public String getMedia() {
        return media;
    }

    public String getMediatype() {
        return mediatype;
    }

    public UserModel getUser() {
        return user;
    }

    public Long getDateadded() {
        return dateadded;
    }

    public Long getDateupdated() {
        return dateupdated;
    }

    public boolean islocal() {
        return islocal;
    }

    public boolean isuploaded() {
        return isuploaded;
    }

    public boolean ismine() {
        return ismine;
    }

    public boolean isliked() {
        return isliked;
    }
}
