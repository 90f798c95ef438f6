/*
 * Keeps a static list of head-set listeners, shared by every instance, and tells them when the
 * plug state changes. setHeadSetPlugged stores the state and passes it on only when the device is
 * supported, while registration replays the current state to the new listener at once.
 */
package com.pelrivo.android.saw.library.mediaplayer.DAB.handler;

import android.content.Context;
import android.util.Log;

import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.HeadSetListener;

import java.util.ArrayList;

public abstract class HeadSetHandler extends DMBDefaults {
    public static final String TAG = "HeadSetHandler";

    /**
     * Static, so listeners registered through one handler also hear changes made through any other
     * instance.
     */
    private static ArrayList<HeadSetListener> headSetListeners = new ArrayList<>();

    public HeadSetHandler(Context context) {
        super(context);
    }

    public boolean unregisterForHeadSetPlug(HeadSetListener headSetListener) {
        boolean isUnregistered = false;

        if (headSetListeners.contains(headSetListener)) {
            headSetListeners.remove(headSetListener);
            isUnregistered = true;
        }

        return isUnregistered;
    }

    /**
     * Each listener is called in its own try, so one that throws is logged and the rest still run.
     */
    protected void notifyOnHeadSetPlugged() {
        for (HeadSetListener headSetListener : headSetListeners) {
            try {
                headSetListener.onHeadSetPlugged();
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    protected void notifyOnHeadSetUnplugged() {
        for (HeadSetListener headSetListener : headSetListeners) {
            try {
                headSetListener.onHeadSetUnplugged();
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    /**
     * Every call replays the state to the listener, even when it was already registered; it hears
     * unplugged whenever the device is not supported, whatever headSetPlugged holds.
     */
    public void registerForHeadSetPlug(HeadSetListener onHeadSetPlug) {
        if (!headSetListeners.contains(onHeadSetPlug))
            headSetListeners.add(onHeadSetPlug);
        if (headSetPlugged && isSupported)
            onHeadSetPlug.onHeadSetPlugged();
        else
            onHeadSetPlug.onHeadSetUnplugged();
    }

    @Override
    public void setHeadSetPlugged(boolean headSetPlugged) {
        this.headSetPlugged = headSetPlugged;
        // The state is stored even when unsupported, but listeners hear nothing then.
        if (isSupported){
            if (headSetPlugged)
                notifyOnHeadSetPlugged();
            else
                notifyOnHeadSetUnplugged();
        }
    }
}
