/*
 * Implements the Dmb audio callback by logging each arrival; the category and parameter are
 * ignored.
 */
package com.pelrivo.android.saw.library.mediaplayer.DAB.callback.handler;

import android.util.Log;

import com.lge.broadcast.tdmb.Dmb;

public class AudioCallback implements Dmb.AudioCallback {
    private static final String TAG = AudioCallback.class.getSimpleName();

    @Override
    public void onAudio(int eventCategory, int param, Dmb dmbService) {
        Log.v(TAG, "AudioCallback has received, event = ");
    }
}
