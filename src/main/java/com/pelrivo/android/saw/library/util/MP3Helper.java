/*
 * Reads a media file's duration in whole seconds through MediaMetadataRetriever.
 */
package com.pelrivo.android.saw.library.util;

import android.media.MediaMetadataRetriever;

public class MP3Helper {

    private static final String TAG = "MP3Helper";

    public static int getDuration (String aPath) {
        int duration = 0;
        Long ld = 0l;

        // A null or empty path returns 0 without creating a retriever.
        if (aPath == null || aPath.isEmpty()) {
            return duration;
        }
        else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(aPath);
            String time = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is in milliseconds. Dividing by 1000 truncates, so 125900
            // gives 125.
            ld = Long.parseLong(time);

            // Convert time to seconds
            ld = ld / 1000;
            return ld.intValue();
        }
    }

}
