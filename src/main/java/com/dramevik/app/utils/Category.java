/*
 * Plain holder for one category record: an id, a name, an image reference and a video count. All
 * four are kept as strings and read back unchanged through matching setter and getter pairs.
 */
package com.dramevik.app.utils;

public class Category {
    /**
     * The fields are public and start as empty strings, so a getter returns "" rather than null
     * until a setter runs.
     */
    public String catg_id = "";
    public String catg_name = "";
    public String catg_img = "";
    public String catg_vido_count = "";

    public void setCatID(String id) {
        this.catg_id = id;
    }
    public void setCatName(String name) {
        this.catg_name = name;
    }
    public void setCatImage(String image) {
        this.catg_img = image;
    }
    public void setCatVideoCount(String videocount) {
        this.catg_vido_count = videocount;
    }


    public String getCatID() {
        return this.catg_id;
    }
    public String getCatName() {
        return this.catg_name;
    }
    public String getCatImage() {
        return this.catg_img;
    }
    public String getCatVideoCount() {
        return this.catg_vido_count;
    }

}
