/*
 * Holds one sticker entry: a sticker id and image, a tab id and tab image, and a Boolean tab flag.
 * Each value is stored and returned as given, with the strings starting empty.
 */
package com.dramevik.app.utils;

public class StickerFeed {

    String stickerID = "";
    String stickerImg = "";
    String stickerTabID = "";
    String stickerTabImage = "";
    /**
     * tabCurrentPos is a Boolean flag starting false. It reads null only after
     * setTabCurrentPos(null).
     */
    Boolean tabCurrentPos = false;

    public void setStickerID(String id) {
        this.stickerID = id;
    }
    public String getStickerID() {
        return this.stickerID;
    }

    public void setStickerImage(String url) {
        this.stickerImg = url;
    }
    public String getStickerImage() {
        return this.stickerImg;
    }

    public void setStickerTabId(String id) {
        this.stickerTabID = id;
    }

    public String getStickerTabId() {
        return this.stickerTabID;
    }

    public void setStickerTabImage(String image) {
        this.stickerTabImage = image;
    }
    public String getStickerTabImage() {
        return this.stickerTabImage;
    }

    public void setTabCurrentPos(Boolean pos) {
        this.tabCurrentPos = pos;
    }
    public Boolean getTabCurrentPos() {
        return this.tabCurrentPos;
    }
}
