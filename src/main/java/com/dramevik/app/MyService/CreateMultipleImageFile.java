package com.dramevik.app.MyService;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dramevik.app.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes a video's thumbnail in the three sizes the server keeps (image_small.php,
 * image_medium.php, image_large.php; uploads/images/video/{small,medium,large}/NAME).
 */
public class CreateMultipleImageFile {

    static final String[] SIZE_NAMES = {"small", "medium", "large"};
    /** Longest side in pixels; large matches the 480x480 video CroppingService makes. */
    static final int[] SIZES = {100, 240, 480};

    /**
     * Scales the JPEG at thumbPath into small/, medium/ and large/ folders beside it, each file
     * named fileName, and returns their paths in that order.
     */
    public static ArrayList<String> createMultipleImage(Context context, String thumbPath, String fileName) {
        ArrayList<String> imagePaths = new ArrayList<>();
        Bitmap thumb = BitmapFactory.decodeFile(thumbPath);
        File parent = new File(thumbPath).getParentFile();
        for (int i = 0; i < SIZES.length; i++) {
            File dir = new File(parent, SIZE_NAMES[i]);
            dir.mkdirs();
            File imageFile = new File(dir, fileName);
            try {
                FileOutputStream fo = new FileOutputStream(imageFile);
                Utils.scaleDown(thumb, SIZES[i], true).compress(Bitmap.CompressFormat.JPEG, 80, fo);
                fo.close();
                imagePaths.add(imageFile.getPath());
            } catch (IOException e) {
                Log.e("CreateMultipleImageFile", "" + e.getMessage());
            }
        }
        return imagePaths;
    }
}
