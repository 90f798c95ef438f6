/*
 * Callbacks for the start and stop of a recorder and of a player.
 */
package com.pelrivo.android.saw.library.protocal;

public interface AudioRecordListener {

    public void onRecorderStopped();

    public void onPlayerStopped();

    public void onRecorderStarted();

    public void onPlayerStarted();

}
