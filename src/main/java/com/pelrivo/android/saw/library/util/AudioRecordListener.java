/*
 * Receives start and stop events for playback and recording from AudioRecordHelper.
 */
package com.pelrivo.android.saw.library.util;

public interface AudioRecordListener {

    public void onPlayerStopped();

    public void onPlayerStarted();

    public void onRecorderStarted();

    public void onRecorderStopped();
}
