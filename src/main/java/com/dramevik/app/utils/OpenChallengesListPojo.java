/*
 * Holds one open challenge: id, title, owner id, rules, deadline, reward, status, owner name and
 * image, response count and broadcast status. Most setters store strings as given. setRules and
 * setReward turn HTML into plain text, setLast_date turns a seconds timestamp into a dd/MM/yyyy
 * string, and setChallengerImage swaps a path segment.
 */
package com.dramevik.app.utils;

import android.text.Html;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OpenChallengesListPojo {
    private static final String TAG = OpenChallengesListPojo.class.getSimpleName();
    /**
     * All fields start null; post_date has a setter but no getter.
     */
    String ch_id, title, post_date, ch_user_id, rules, last_date, reward, status, username, image, numResponses, challengeBroadcastedStatus;

    public OpenChallengesListPojo() {

    }

    public String getCh_id() {
        return ch_id;
    }
    public void setCh_id(String id) {
        this.ch_id = id;
    }
    public void setPost_date(String date) {
        this.post_date = date;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getCh_user_id() {
        return ch_user_id;
    }
    public void setCh_user_id(String id) {
        this.ch_user_id = id;
    }

    public String getRules() {
        return rules;
    }
    public void setRules(String rules) {
        // Html.fromHtml parses the markup and toString keeps only its text, so tags are dropped
        // and entities are decoded.
        this.rules = Html.fromHtml(rules).toString();
    }

    public String getLast_date() {
        return last_date;
    }
    public void setLast_date(String lastDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // lastDate must be whole seconds since the epoch, so "86400" becomes 86400000 ms. A
        // non-numeric string throws NumberFormatException and leaves last_date unchanged. The
        // result is formatted in the device's default time zone.
        Date time = new Date(Long.parseLong(lastDate) * 1000L);
        this.last_date = sdf.format(time);
    }

    public String getReward() {
        return reward;
    }
    public void setReward(String rewards){
        this.reward = Html.fromHtml(rewards).toString();
    }

    public String getStatus() {
        return status;
    }
    public void setStatus(String status){
        this.status = status;
    }

    public void setChallengeUsername(String username){
        this.username = username;
    }
    public String getUsername() {
        return username;
    }

    public String getChallengerImage() {
        return image;
    }
    public void setChallengerImage(String image){
        // Replaces every occurrence of /large with /small, so "img/large/a.jpg" becomes
        // "img/small/a.jpg". A null image throws NullPointerException.
        this.image = image.replace("/large", "/small");
    }

    public String getChallengeResponses() {
        return numResponses;
    }
    public void setChallengeResponses(String responses){
        this.numResponses = responses;
    }

    public void setChallengeBroadcastedStatus(String status){
        this.challengeBroadcastedStatus = status;
    }
    public String getChallengeBroadcastedStatus() {
        return challengeBroadcastedStatus;
    }
}
