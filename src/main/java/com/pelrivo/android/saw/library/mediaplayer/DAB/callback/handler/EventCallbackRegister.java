/*
 * Keeps a list of DMBPlayerEvent listeners and sends error, start and stop notifications to each
 * of them in registration order.
 */
package com.pelrivo.android.saw.library.mediaplayer.DAB.callback.handler;

import android.util.Log;

import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.DMBPlayerEvent;

import java.util.ArrayList;

public class EventCallbackRegister {
    private static final String TAG = EventCallbackRegister.class.getSimpleName();

    public EventCallbackRegister() {
        super();
    }

    /**
     * register checks contains, which uses equals, so each listener appears at most once.
     */
    protected ArrayList<DMBPlayerEvent> eventListeners = new ArrayList<DMBPlayerEvent>();

    /**
     * Each call runs in its own try block, so an exception from one listener is logged as a
     * warning and the remaining listeners are still notified.
     */
    protected void notifyOnDABErrorListeners() {
        for (final DMBPlayerEvent listener : this.eventListeners) {
            try {
                listener.onDABError();
            } catch (final Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    protected void notifyOnDABStartListeners() {
        for (final DMBPlayerEvent listener : this.eventListeners) {
            try {
                listener.onDABStart();
            } catch (final Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    protected void notifyOnDABStopListeners() {
        for (final DMBPlayerEvent listener : this.eventListeners) {
            try {
                listener.onDABStop();
            } catch (final Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    public void registerForPlayerEvent(DMBPlayerEvent event) {
        if (!eventListeners.contains(event)) {

            eventListeners.add(event);
        }
    }

    /**
     * Returns true only if the listener was present. Because register blocks duplicates, a single
     * remove takes it out completely.
     */
    public boolean unregisterForPlayerEvent(DMBPlayerEvent event) {
        boolean removed = false;
        if (eventListeners.contains(event)) {
            eventListeners.remove(event);
            removed = true;
        }
        return removed;
    }
}
