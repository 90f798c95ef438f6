/*
 * Tracks network connectivity as an int state and passes changes on to registered listeners. As a
 * BroadcastReceiver, onReceive recomputes the state from the active network and then notifies
 * every listener. checkState recomputes and stores the state without notifying anyone. The state
 * and the listener list are static, so all receiver instances and callers share them. The
 * isConnected... methods read the active network directly and leave the stored state untouched.
 */
package com.pelrivo.android.library.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class NetworkConnectionHelper extends BroadcastReceiver {
    private static final String TAG = NetworkConnectionHelper.class.getSimpleName();
    /**
     * The list is shared by all instances and is not synchronized; addListener keeps each listener
     * in it at most once.
     */
    protected static List<NetworkStateReceiverListener> listeners;
    /**
     * Holds one of the four constants below and stays at CONNECTION_NOT_DETERMINED until
     * checkState or onReceive runs.
     */
    protected static int connectionState;
    public static int CONNECTED_VIA_WIFI = 2;
    public static int CONNECTED_VIA_MOBILE = 1;
    public static int CONNECTION_NOT_DETERMINED = 0;
    public static int NOT_CONNECTED = -1;

    static {
        // Plain ArrayList; notifyStateToAll iterates over a copy, so listeners may be removed
        // while it is running.
        listeners = new ArrayList<>();
        connectionState = CONNECTION_NOT_DETERMINED;
    }

    public static void addListener(NetworkStateReceiverListener l) {
        // A listener that is already in the list is only logged, so it is never notified twice for
        // one change.
        if (listeners.contains(l)) {
            android.util.Log.d(TAG, "listener already added " + l.getClass().getSimpleName());
        } else {
            listeners.add(l);
        }
    }

    /***
     * checks current connection state
     *
     * @param context Context
     * @return integer value (2 (wifi), 1 (mobile) or -1 (not connected))
     */
    public static int checkState(Context context) {
        // The stored state is updated here, but listeners are not notified; only onReceive does
        // that.
        connectionState = getConnectionState(context);
        return connectionState;
    }

    /***
     * checks current connection state
     *
     * @param context Context
     * @return integer value (2 (wifi), 1 (mobile) or -1 (not connected))
     */
    private static int getConnectionState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // not connected
        int tConnectionState = -1;

        // Only WIFI and MOBILE change the -1 default, so an active network of any other type also
        // yields -1, which notifyState reports as unavailable.
        if (ni != null) {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                // connected via wifi
                tConnectionState = 2;
            }
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                // connected via mobile
                tConnectionState = 1;
            }
        }

        return tConnectionState;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // This counts a network that is still connecting, whereas getConnectionState looks only at
        // the network type.
        return ni != null && ni.isConnectedOrConnecting();
    }

    public static boolean isConnectedViaMobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isConnectedViaWiFi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static void notifyState(NetworkStateReceiverListener l) {
        if (l == null) {
            return;
        }

        // 2 or 1 means available and -1 means unavailable; 0 is the state before any check and
        // notifies no one. Exceptions from a listener are caught, so one failing listener does not
        // stop the rest.
        if (connectionState > 0) {
            try {
                l.networkAvailable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (connectionState < 0) {
            try {
                l.networkUnavailable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            android.util.Log.d(TAG, "Connection state not be determined");
        }
    }

    private void notifyStateToAll() {
        for (NetworkStateReceiverListener l : new ArrayList<>(listeners))
            notifyState(l);
    }

    public static void removeListener(NetworkStateReceiverListener l) {
        listeners.remove(l);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The stored state is refreshed before any notification because notifyState reads the
            // static field rather than a parameter.
            connectionState = NetworkConnectionHelper.getConnectionState(context);
            notifyStateToAll();
        } catch (Exception e) {
            android.util.Log.e(this.getClass().getSimpleName(), "got an error onReceive: \n", e);
        }
    }

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }
}
