/*
 * Holds eight string fields filled through setters, with no checks or conversions. Only sender,
 * receiver, status, username and imagepath have getters; cht_id, time and chatting_user_id can be
 * set but cannot be read back through this class.
 */
package com.dramevik.app.utils;

/** One chat partner in the chat list. */
public class ChatUsers {

    /**
     * Written only by setCht_id; no method of this class returns it.
     */
    private String cht_id;
    private String sender;
    private String receiver;
    /**
     * Like cht_id: setTime writes it and no method returns it.
     */
    private String time;
    private String status;
    private String chatting_user_id;
    private String username;
    private String imagepath;

    public void setCht_id(String cht_id) {
        this.cht_id = cht_id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setChatting_user_id(String chatting_user_id) {
        this.chatting_user_id = chatting_user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }
}
