/*
 * Holds timed title entries as a JSON array of objects with string keys start, end and title. The
 * string constructor parses the JSON and also builds TitleFrame objects for reading, while the
 * no-arg constructor starts empty. addFrame appends only to the array, not to tiles, so frameSize
 * and getFramesInString include added frames but getTiles does not. clearListSubtitle likewise
 * empties tiles only.
 */
package com.dramevik.app.common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleJson {

    JSONArray array;
    public ArrayList<TitleFrame> tiles;


    /**
     * tiles stays null here, so getTiles returns null for an instance built this way.
     */
    public TitleJson() {
        array = new JSONArray();
    }

    /**
     * If the JSON is malformed, the exception is printed, array is left empty and tiles stays null.
     */
    public TitleJson(String frame) {
        try {

            array = new JSONArray(frame);

            if (array == null)
                array = new JSONArray();

            // Capacity is preset to the element count.
            tiles = new ArrayList<TitleFrame>(array.length());

            for (int i = 0; i < array.length(); i++) {
                // optJSONObject yields null for an entry that is not an object, and TitleFrame
                // then reads empty strings, so [1] gives one frame with "", "" and "".
                tiles.add(new TitleFrame(array.optJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            array = new JSONArray();
        }
    }

    public JSONArray getArray() {
        return array;
    }

    public ArrayList<TitleFrame> getTiles() {
        return tiles;
    }

    /**
     * A null argument leaves that key out, since org.json's put removes a key whose value is null.
     */
    public void addFrame(String START_TIME, String END_TIME,String text) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("start", START_TIME);
            obj.put("end", END_TIME);
            obj.put("title", text);
            array.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getFramesInString() {
        return array.toString();
    }

    public int frameSize() {
        return array.length();
    }


    /**
     * Only the parsed frames are cleared, and the array keeps its entries, so frameSize still
     * counts them.
     */
    public void clearListSubtitle() {
        if (tiles != null)
            tiles.clear();
    }

    public class TitleFrame {
        String start;
        String end;
        String title;

        public TitleFrame(JSONObject optJSONObject) {
            if (optJSONObject == null) {
                optJSONObject = new JSONObject();
            }
            // optString returns "" for a missing key instead of throwing.
            start = optJSONObject.optString("start");
            end = optJSONObject.optString("end");
            title = optJSONObject.optString("title");
        }

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }

        public String getTitle() {
            return title;
        }


    }

}
