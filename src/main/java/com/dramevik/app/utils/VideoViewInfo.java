/*
 * Holds a video's file path, MIME type, thumbnail path and title, all starting as empty strings.
 */
package com.dramevik.app.utils;

public class VideoViewInfo {

	String filePath="";
    public String mimeType="";
    String thumbPath="";
    public String title="";

    
	public String getfilePath() {
		return filePath;
	}

	public void setfilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getthumbPath() {
		return thumbPath;
	}

	public void setthumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}
}
