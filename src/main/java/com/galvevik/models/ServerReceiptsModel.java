/*
 * Holds one queued receipt; setSent and setDate_sent are the only mutators, letting a receipt be
 * marked sent with its send time while type, data, guid and message_id stay fixed.
 */
package com.galvevik.models;

/**
 * A receipt (e.g. a read receipt) queued for the hub; sent is 1 once the server acknowledged it.
 */
public class ServerReceiptsModel {
    private int id;
    private String type;
    private String data;
    private boolean sent;
    private Long date_added;
    /**
     * date_added and date_sent are boxed Longs, so either can be null.
     */
    private Long date_sent;
    private String guid;
    /**
     * message_id is boxed too and may be null.
     */
    private Long message_id;

    public ServerReceiptsModel(int id, String type, String data, int sent, Long date_added, Long date_sent, String guid, Long message_id) {
        this.id = id;
        this.type = type;
        this.data = data;
        // Only the value 1 counts as sent; 0 or any other int gives false.
        this.sent = sent == 1;
        this.date_added = date_added;
        this.date_sent = date_sent;
        this.guid = guid;
        this.message_id = message_id;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public Long getDate_added() {
        return date_added;
    }

    public Long getDate_sent() {
        return date_sent;
    }

    public void setDate_sent(Long date_sent) {
        this.date_sent = date_sent;
    }

    public String getGuid() {
        return guid;
    }

    public Long getMessage_id() {
        return message_id;
    }
}
