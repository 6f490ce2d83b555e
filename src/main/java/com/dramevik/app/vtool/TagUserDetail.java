/*
 * Mutable pair holding a tagged user's ID and user name, both starting as empty strings.
 */
package com.dramevik.app.vtool;

public class TagUserDetail {
    String tagedUserID = "";
    String tagUserName = "";

    public void setTagUserName(String tagUserName) {
        this.tagUserName = tagUserName;
    }

    /**
     * Writes the tagedUserID field, which getTaggedUserID returns.
     */
    public void setTaggedUserID(String taggedUserID) {
        tagedUserID = taggedUserID;
    }

    public String getTaggedUserID() {
        return tagedUserID;
    }

    public String getTagUserName() {
        return tagUserName;
    }

}
