/*
 * Holds twelve string fields for one notification. Ten of them are set through setters and, apart
 * from seen, read back unchanged through getters.
 */
package com.dramevik.app.utils;

/**
 * One notification row. first_name and user_id have no setter: nothing fills them, so they stay
 * null.
 */
public class Notification {

    private String from_id;
    private String id;
    private String uid;
    private String text;
    /**
     * Written only by setseen; nothing in this class reads it.
     */
    private String seen;
    private String type;
    /**
     * Stored as the given string; nothing here checks its format.
     */
    private String time;
    private String video_id;
    private String imagepath;
    private String thumb_path;
    private String first_name;
    private String user_id;

    public String getFrom_id() {
        return from_id;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setseen(String seen) {
        this.seen = seen;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getThumb_path() {
        return thumb_path;
    }

    public void setThumb_path(String thumb_path) {
        this.thumb_path = thumb_path;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getUser_id() {
        return user_id;
    }
}
