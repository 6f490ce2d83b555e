/*
 * Holds seven string fields, each with a getter and a setter. Values are stored exactly as given,
 * and a field that was never set reads back as null.
 */
package com.dramevik.app.utils;

/** One comment, like or tag row: the user who made it and, for comments, its text and time. */
public class Comment {

    /**
     * username and name are separate fields; setting one does not fill the other.
     */
    private String username;
    private String name;
    private String user_id;
    private String imagepath;
    private String comment;
    /**
     * Kept as the string it was set to; nothing here parses or checks its format.
     */
    private String time;
    private String userid_comment;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /** The comment's own id (the server's comment_id). */
    public String getUserid_comment() {
        return userid_comment;
    }

    public void setUserid_comment(String userid_comment) {
        this.userid_comment = userid_comment;
    }
}
