/*
 * Holds one explore entry: userID, userName, userFLName, story, videoID, videoThumb, views and
 * ch_id. Each is a public string with a getter and setter that store and return it unchanged.
 */
package com.dramevik.app.utils;

public class ExploreFeed {
    // Explore pojo file
    public String story = "";
    public String userName = "";
    public String videoThumb = "";
    public String userFLName = "";
    public String userID = "";
    public String videoID = "";
    /**
     * views is kept as text, so a caller needing a number must parse it. Like every field here it
     * starts as "" and is null only if a setter is passed null.
     */
    public String views = "";
    public String ch_id = "";


    public void setUserID(String id) {
        this.userID = id;
    }
    public void setviews(String views) {
        this.views = views;
    }

    public void setVideoID(String id) {
        this.videoID = id;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Stores whatever string is passed as the thumbnail; nothing checks its form.
     */
    public void setVideoThumb(String videoLink) {
        this.videoThumb = videoLink;
    }

    public void setUserFLName(String userFLName) {
        this.userFLName = userFLName;
    }


    public String getStory() {
        return this.story;
    }
    public String getviews() {
        return this.views;
    }
    public String getUserName() {
        return this.userName;
    }

    public String getVideoThumb() {
        return this.videoThumb;
    }

    public String getUserFLName() {
        return this.userFLName;
    }
    public String getUserID() {
        return this.userID;
    }
    public String getVideoID() {
        return this.videoID;
    }

    public String getCh_id() {
        return ch_id;
    }

    public void setCh_id(String ch_id) {
        this.ch_id = ch_id;
    }
}
