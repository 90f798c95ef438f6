/*
 * Phone state listener that maps call state changes onto two callbacks of the listener given at
 * construction.
 */
package com.pelrivo.android.library.listener;

import android.telephony.PhoneStateListener;

import com.pelrivo.android.library.util.Log;

/**
 * Phone state listener which forwards call interrupts and their end to an {@link OnIncomingCallListener}
 */
public class IncomingCallListener extends PhoneStateListener {
	
	private static final String TAG = IncomingCallListener.class.getSimpleName();

	private OnIncomingCallListener onIncomingCallListener = null;

    public IncomingCallListener(OnIncomingCallListener l) {
        onIncomingCallListener = l;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Log.i(TAG, "onCallStateChanged " + state);
        // 0 is TelephonyManager.CALL_STATE_IDLE, so returning to idle ends the interruption. Any
        // other state, ringing or off-hook, counts as an interruption, and onCallInterupt fires
        // again on each such change.
        if (state == 0) {
        	onIncomingCallListener.onCallInteruptEnded();
        } else {
        	Log.d(TAG, "incoming call: " + incomingNumber);
            onIncomingCallListener.onCallInterupt();
        }
        super.onCallStateChanged(state, incomingNumber);
    }
    
    public static interface OnIncomingCallListener {
    	public void onCallInterupt();
    	public void onCallInteruptEnded();
    }
}
