package com.dramevik.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

/** Finds the file behind a picked Uri. */
public class FilePath {

    /**
     * The file path of a file Uri, of a media or external-storage document Uri, or of a content
     * Uri whose provider has a "_data" column; null when none is found.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
            // document id "primary:DCIM/a.mp4", or "1234-5678:DCIM/a.mp4" on a card mounted at /storage/1234-5678
            String[] split = uri.getLastPathSegment().split(":", 2);
            if (!"primary".equalsIgnoreCase(split[0])) {
                return "/storage/" + split[0] + "/" + split[1];
            }
            return Environment.getExternalStorageDirectory() + "/" + split[1];
        }
        if ("com.android.providers.media.documents".equals(authority)) {
            // document id "video:123"
            String[] split = uri.getLastPathSegment().split(":", 2);
            Uri table = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            return dataColumn(context, table, "_id=?", new String[]{split[1]});
        }
        return dataColumn(context, uri, null, null);
    }

    private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
