package com.pelrivo.android.saw.library.mediaplayer.DAB.listener;

/**
 * Hears the headset, which serves as the DAB antenna, being plugged in or out.
 */
public interface HeadSetListener {
    void onHeadSetPlugged();

    void onHeadSetUnplugged();
}
