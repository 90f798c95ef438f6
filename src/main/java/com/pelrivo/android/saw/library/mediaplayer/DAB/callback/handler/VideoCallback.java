/*
 * Implements the Dmb video callback by logging each arrival; the category and parameter are
 * ignored.
 */
package com.pelrivo.android.saw.library.mediaplayer.DAB.callback.handler;

import android.util.Log;

import com.lge.broadcast.tdmb.Dmb;

public class VideoCallback implements Dmb.VideoCallback {
    private static final String TAG = VideoCallback.class.getSimpleName();

    public VideoCallback() {

    }

    @Override
    public void onVideo(int eventCategory, int param, Dmb dmbService) {
        Log.v(TAG, "VideoCallback has received, event = ");
    }
}
