/*
 * Mutable holder for one subtitle entry: integer start and end times, its text, a sequence number,
 * a tag time and a custom tag value. Each is read and written through plain getters and setters,
 * with no validation or derived values.
 */
package com.dramevik.app.vtool;

public class SubtitleDetail {
    /**
     * Every int field starts at zero and the text starts empty, so an entry with nothing set reads
     * as blank.
     */
    private int startTime = 0;
    private int endTime = 0;
    private String subString = "";
    private int subSequence = 0;
    private int tagTime = 0;
    private int customTAG = 0;

    public int getCustomTAG() {
        return customTAG;
    }

    public void setCustomTAG(int customTAG) {
        this.customTAG = customTAG;
    }

    public int getTagTime() {
        return tagTime;
    }

    public void setTagTime(int tagTime) {
        this.tagTime = tagTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getSubString() {
        return subString;
    }

    public void setSubString(String subString) {
        this.subString = subString;
    }

    public int getSubSequence() {
        return subSequence;
    }

    public void setSubSequence(int subSequence) {
        this.subSequence = subSequence;
    }
}
