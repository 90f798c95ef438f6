package com.pelrivo.android.saw.library.mediaplayer.DAB.listener;

/**
 * Told once when a step of work (a scan, a frequency lookup) has finished.
 */
public interface ResultListener {
    void onResult();
}
