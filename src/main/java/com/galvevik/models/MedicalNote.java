/*
 * Holds one medical note: its text and caption, the owning username, the conversation it belongs
 * to, the author's id and names, and creation dates, update dates and server ids. The single
 * constructor fills every field positionally, and each getter and setter reads or replaces one
 * field with no checks.
 */
package com.galvevik.models;

public class MedicalNote
{
    private int id;
    private String guid;
    private String notes;
    private Long dateadded;
    private Long serverid;
    private String username;
    private Long dateupdated;
    /**
     * This field is boxed, so getConversation_id can return null after setConversation_id(null),
     * even though the constructor cannot set it to null.
     */
    private Long conversation_id;
    private String caption;
    /**
     * authorid is a plain int, so an absent author reads as 0, not null. The three author name
     * fields are stored as separate Strings, not as a nested user object.
     */
    private int authorid;
    private String author_firstname;
    private String author_lastname;
    private String author_username;

    public int getAuthorid() {
        return authorid;
    }

    public void setAuthorid(int authorid) {
        this.authorid = authorid;
    }

    public String getAuthor_username() {
        return author_username;
    }

    public void setAuthor_username(String author_username) {
        this.author_username = author_username;
    }

    public String getAuthor_firstname() {
        return author_firstname;
    }

    public void setAuthor_firstname(String author_firstname) {
        this.author_firstname = author_firstname;
    }

    public String getAuthor_lastname() {
        return author_lastname;
    }

    public void setAuthor_lastname(String author_lastname) {
        this.author_lastname = author_lastname;
    }

    public String getCaption() { return caption; }

    public void setCaption(String caption) { this.caption = caption; }

    public Long getConversation_id() { return conversation_id; }

    public void setConversation_id(Long conversation_id) { this.conversation_id = conversation_id; }



    /**
     * The arguments are positional. guid, notes, username, caption and the three author name
     * Strings share one type, so a swapped pair compiles without error. The dates and serverid are
     * boxed and may be null, so check them before unboxing; conversation_id is a plain long here.
     */
    public MedicalNote(int id, String guid, String notes, Long dateadded, Long serverid, String username, Long dateupdated, long conversation_id, String caption, int authorid, String author_firstname, String author_lastname, String author_username) {
        this.id = id;
        this.guid = guid;
        this.notes = notes;
        this.dateadded = dateadded;
        this.serverid = serverid;
        this.username = username;
        this.dateupdated = dateupdated;
        // This autoboxes the primitive argument into the Long field. Passing a null Long in this
        // position throws NullPointerException at the call site during unboxing.
        this.conversation_id = conversation_id;
        this.caption = caption;
        this.authorid = authorid;
        this.author_firstname = author_firstname;
        this.author_lastname = author_lastname;
        this.author_username = author_username;
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getGuid() { return guid; }

    public void setGuid(String guid) { this.guid = guid; }

    public String getNotes() { return notes; }

    public void setNotes(String notes) { this.notes = notes; }

    /**
     * dateadded and dateupdated each have their own setter; nothing here updates dateupdated when
     * notes or caption change.
     */
    public Long getDateadded() { return dateadded; }

    public Long getDateupdated() { return dateupdated; }

    public void setDateupdated(Long dateupdated) { this.dateupdated = dateupdated; }

    public void setDateadded(Long dateadded) { this.dateadded = dateadded; }

    public Long getServerid() { return serverid; }

    public void setServerid(Long serverid) { this.serverid = serverid; }

    public String getUsername() { return username; }

    public void setUsername(String username) { this.username = username; }
}
