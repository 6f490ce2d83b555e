package com.dramevik.app.utils;

/**
 * This entity class is used to set or get the details related to typeface for stickers.
 */
public class StickerTypeFace {

	/**
	 * Plain holder with public fields, so the accessors and direct field access read the same
	 * values. Defaults are type 0, an empty name and image id 0.
	 */
	public int typeFaceType = 0;
	public String fontName = "";
	public int drawableImageId = 0;

	public StickerTypeFace() {

	}

	public void setTypeFaceType(int typeFacetype) {
		typeFaceType = typeFacetype;
	}

	public int getTypeFaceType() {
		return typeFaceType;
	}

	public void setTypeFaceName(String typeFacename) {
		fontName = typeFacename;
	}

	public String getTypeFaceName() {
		return fontName;
	}

	public void setDrawableImageID(int imageID) {
		drawableImageId = imageID;
	}

	public int getDrawableImageID() {
		return drawableImageId;
	}

}
