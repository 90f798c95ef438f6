/*
 * On a connectivity-change broadcast, this receiver works out the current connection state through
 * ConnectionStateHelper and hands it to the helper returned by getConnectionStateHelper.
 * Broadcasts with any other action are ignored. Because the base getter returns null, the base
 * class only logs a warning, and a subclass must override the getter for the state to be stored.
 */
package com.pelrivo.android.library.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelrivo.android.library.util.ConnectionStateHelper;
import com.pelrivo.android.library.util.Log;

/**
 * write new connection state to {@link ConnectionStateHelper}
 */
@Deprecated
public class ConnectionStateListener extends BroadcastReceiver {
	
	private static final String TAG = ConnectionStateListener.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
        	int currentConnectionState = ConnectionStateHelper.determineConnectionState(context);
        	
        	ConnectionStateHelper connectionStateHelper = getConnectionStateHelper();
        	
        	if (connectionStateHelper == null) {
        		Log.w(TAG, "got connection change, but no configured ConnectionStateHelper found to forward currentConnectionState: " + currentConnectionState);
        		return;
        	}
        	
        	connectionStateHelper.setCurrentConnectionState(currentConnectionState);
        }
    }
    
    /**
     * The default supplies no helper; override it to return the instance that should receive new
     * states.
     */
    protected ConnectionStateHelper getConnectionStateHelper() {
    	return null;
    }
}
