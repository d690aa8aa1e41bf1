/*
 * Holds one consultation record as plain state. The constructor takes row-style values and turns
 * each int flag into a boolean, and the getters and setters then read or replace single fields
 * with no checks between them. Nothing ties the fields together, so a caller can set isdone
 * without start_time or end_time, or set iscancelled without datecancelled.
 */
package com.galvevik.models;

public class ConsultationModel
{
    private int id;
    private Long fromid, toid;
    /**
     * Each of these booleans is true only when its constructor argument was exactly 1; 0, 2 or -1
     * all give false.
     */
    private boolean isaccepted, isrespondedto;
    /**
     * These boxed Long fields stay null when the caller passes null, so unboxing them, for example
     * in arithmetic between start_time and end_time, throws NullPointerException for a record that
     * has no times yet.
     */
    private Long start_time, end_time, dateadded;
    private boolean isdone;
    private Long seconds;
    private int cost;
    private String guid;
    private Long serverId;
    private boolean iscancelled;
    private Long datecancelled, dateresponded;

    /**
     * Arguments are positional and many share a type: fromid and toid are both Long, and the five
     * flags are all int, so a swapped pair compiles. For example, isaccepted=1 and isrespondedto=0
     * give isaccepted true and isrespondedto false.
     */
    public ConsultationModel(int id, Long fromid, Long toid, int isaccepted, int isrespondedto, Long start_time, Long end_time, Long dateadded, int isdone, Long seconds, int cost, String guid, Long serverId, int iscancelled, Long datecancelled, Long dateresponded) {
        this.id = id;
        this.fromid = fromid;
        this.toid = toid;
        this.isaccepted = isaccepted == 1;
        this.isrespondedto = isrespondedto == 1;
        this.start_time = start_time;
        this.end_time = end_time;
        this.dateadded = dateadded;
        this.isdone = isdone == 1;
        this.seconds = seconds;
        this.cost = cost;
        this.guid = guid;
        this.serverId = serverId;
        this.iscancelled = iscancelled == 1;
        this.datecancelled = datecancelled;
        this.dateresponded = dateresponded;
    }

    public Long getDatecancelled() {
        return datecancelled;
    }

    public Long getDateresponded() {
        return dateresponded;
    }

    public void setDateresponded(Long dateresponded) {
        this.dateresponded = dateresponded;
    }

    public void setDatecancelled(Long datecancelled) {
        this.datecancelled = datecancelled;
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public Long getFromid() { return fromid; }

    public void setFromid(Long fromid) { this.fromid = fromid; }

    public boolean isIscancelled() {
        return iscancelled;
    }

    public void setIscancelled(boolean iscancelled) {
        this.iscancelled = iscancelled;
    }

    public Long getToid() { return toid; }

    public Long getServerId() { return serverId; }

    public void setServerId(Long serverId) { this.serverId = serverId; }

    public void setToid(Long toid) { this.toid = toid; }

    public boolean isIsaccepted() { return isaccepted; }

    public void setIsaccepted(boolean isaccepted) { this.isaccepted = isaccepted; }

    public boolean isIsrespondedto() { return isrespondedto; }

    public void setIsrespondedto(boolean isrespondedto) { this.isrespondedto = isrespondedto; }

    public Long getStart_time() { return start_time; }

    public void setStart_time(Long start_time) { this.start_time = start_time; }

    public Long getEnd_time() { return end_time; }

    public void setEnd_time(Long end_time) { this.end_time = end_time; }

    public Long getDateadded() { return dateadded; }

    public void setDateadded(Long dateadded) { this.dateadded = dateadded; }

    public boolean isIsdone() { return isdone; }

    public void setIsdone(boolean isdone) { this.isdone = isdone; }

    public Long getSeconds() { return seconds; }

    public void setSeconds(Long seconds) { this.seconds = seconds; }

    public int getCost() { return cost; }

    public void setCost(int cost) { this.cost = cost; }

    public String getGuid() { return guid; }

    public void setGuid(String guid) { this.guid = guid; }
}
