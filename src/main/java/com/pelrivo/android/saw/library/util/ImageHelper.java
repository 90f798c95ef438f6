/*
 * File helpers for images: they create uniquely named JPEG files in the app's external pictures
 * directory, resolve a content URI to a file system path and return the app cache directory.
 */
package com.pelrivo.android.saw.library.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.pelrivo.android.library.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class ImageHelper {
    private static final String TAG = ImageHelper.class.getSimpleName();

    public static File createTempImage(String aPrefix, Context aContext){

        File f = null;
        // The timestamp keeps fileName well above the three-character minimum that
        // File.createTempFile demands of a prefix. That method still adds its own random digits
        // before ".jpg".
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
        String fileName = aPrefix + "_" + timeStamp;

        File location = getAlbumDir(aContext);

        // getExternalFilesDir gives null when external storage is unavailable. In that case, as on
        // an IOException, null is returned.
        if (location != null) {
            try {
                f = File.createTempFile(fileName, ".jpg", location);
            } catch (IOException e) {
                Log.i(TAG, "cant create temp file in: " + location+"/"+fileName);
            }
        }

        return f;
    }


    private static File getAlbumDir(Context context) {
        return context.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Returns the real image path from the choosed image uri. ATTENTION: may
     * return null if not supported
     */
    public static String getRealImagePathFromURI(Context aContext,
                                                 Uri aImageURI) {
        Cursor cursor = aContext.getContentResolver().query(aImageURI,
                null, null, null, null);
        if (cursor == null) {
            // Without a cursor, the URI's own path is taken as the file path.
            return aImageURI.getPath();
        } else {
            int column_index = cursor.getColumnIndex("_data");
            String image_path = null;
            // A missing "_data" column or an empty result leaves the path null, and the cursor is
            // closed either way.
            if (column_index >= 0 && cursor.moveToFirst()) {
                image_path = cursor.getString(column_index);
            }
            cursor.close();
            cursor = null;
            return image_path;
        }
    }

    public static File getTempDir(Context aContext) {

        return aContext.getCacheDir();
    }
}
