/*
 * Reports the scan's lock result to a ChannelListener. Status 0x101 (logged as the auto-channel
 * success) queries the service's signal and then calls onChannelFound. Every other status calls
 * onChannelLost.
 */
package com.pelrivo.android.saw.library.mediaplayer.DAB.callback.handler;

import android.util.Log;

import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.ChannelListener;
import com.lge.broadcast.tdmb.Dmb;

public class SignalCallback implements Dmb.SignalCallback {
    private static final String TAG = SignalCallback.class.getSimpleName();

    private ChannelListener listener;

    public SignalCallback(ChannelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSignal(int lockStatus, Dmb dmbService) {
        Log.v(TAG, "find->SignalCallback has received, lock = " + lockStatus);
        switch (lockStatus) {
            case 0x101:
                // The result of getSignal(0) is not used; the listener is notified in either case.
                dmbService.getSignal(0);
                Log.v(TAG, "TDMB_EVENT_SET_AUTOCH_OK");
                listener.onChannelFound();
                break;
            default:
                Log.v(TAG, "TDMB_EVENT_ERR_SET_AUTOCH");
                listener.onChannelLost();
                break;
        }
    }
}
