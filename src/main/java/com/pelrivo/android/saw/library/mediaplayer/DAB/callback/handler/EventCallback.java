/*
 * Stores the latest Dmb event code and turns two codes into calls on the single DMBPlayerEvent
 * listener given at construction. A set-channel error ends the prepare state and reports an error.
 * The service-ok event ends the prepare state and reports a start. The auto-search error is logged
 * only, and every other code is just stored.
 */
package com.pelrivo.android.saw.library.mediaplayer.DAB.callback.handler;

import android.util.Log;

import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.DMBPlayerEvent;
import com.lge.broadcast.tdmb.Dmb;

public class EventCallback extends EventCallbackRegister implements Dmb.EventCallback {
    private static final String TAG = EventCallback.class.getSimpleName();

    /**
     * These final int fields have literal initializers, which makes them constant expressions, so
     * they can be used as switch case labels.
     */
    public final int DMB_SRV_OK = 2049;
    public final int DMB_SRV_INFO_UPDATE = 2065;
    public final int DMB_PLAY_READY_SRV = 2066;
    public final int DMB_ERROR_SET_CHANNEL = 3073;
    public final int DMB_ERROR_SET_AUTO_SEARCHING = 3085;
    public final int DMB_ERROR_RECEVIE_CHANNEL_SI = 3086;

    private int eventCode ;
    private final DMBPlayerEvent listener;

    /**
     * The listener is called without a null check in onEvent, so it must not be null.
     */
    public EventCallback(DMBPlayerEvent listener){
        super() ;
        this.listener = listener ;
    }

    public int getEventCode() {

        return eventCode;
    }

    @Override
    public void onEvent(int event, Dmb dmbService) {

        Log.i(TAG, "EventCallback, event = " + event);

        // The code is stored before the switch, so getEventCode reflects every event, including
        // codes with no case.
        eventCode = event;

        switch (event) {
            case DMB_ERROR_SET_CHANNEL:
                Log.i(TAG, "DMB_ERROR_SET_CHANNEL");
                listener.onDABPrepare(false);
                listener.onDABError();
                break;
            case DMB_ERROR_SET_AUTO_SEARCHING:
                Log.i(TAG, "DMB_ERROR_SET_AUTO_SEARCHING");
                break;
            case DMB_SRV_OK:
                Log.i(TAG, "DMB_SRV_OK");
                listener.onDABPrepare(false);
                listener.onDABStart();
            default:
                break;
        }
    }
}
