/*
 * Tracks network connectivity and passes changes on to registered listeners. The static
 * isConnected flag stays null until check() or onReceive sets it, and listeners are notified only
 * once it holds a value. addListener reports the current state at once, while onReceive recomputes
 * the flag from the active network and notifies every listener. The listener list and the flag are
 * static, so every receiver instance shares them.
 */
package com.pelrivo.android.saw.library.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Internet extends BroadcastReceiver {
    private static final String TAG = Internet.class.getSimpleName();

    protected static List<NetworkStateReceiverListener> listeners = new ArrayList<NetworkStateReceiverListener>();

    /**
     * Three states: null means not yet determined, which suppresses notifications.
     */
    protected static Boolean isConnected;

    public static boolean check(Context aContext) {
        isConnected = isConnected(aContext);
        return isConnected;
    }

    /**
     * Queries the system directly and leaves the cached flag untouched, unlike check().
     */
    public static boolean isConnected(Context aContext) {
        ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }


    public static boolean isConnectedViaWiFi(Context aContext) {
        ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // Only the type is checked, so a Wi-Fi network that is still connecting counts as Wi-Fi.
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }


    public static void addListener(NetworkStateReceiverListener l) {
        // Duplicates are not stored, so each listener gets at most one callback per broadcast.
        if(listeners.contains(l)) {
            Log.d(TAG, "listener already added " + l.getClass().getSimpleName() + ", will only notify the current state.");
        }else {
            listeners.add(l);
        }
        notifyState(l);
    }

    public static void removeListener(NetworkStateReceiverListener l) {
        listeners.remove(l);
    }


    private static void notifyState(NetworkStateReceiverListener l) {
        if (isConnected == null ||l == null) {
            return;
        }

        if (isConnected) {
            l.networkAvailable();
        } else {
            l.networkUnavailable();
        }
    }

    private void notifyStateToAll() {
        for (NetworkStateReceiverListener listener : listeners) {
            notifyState(listener);
        }
    }


    @Override
    public void onReceive(final Context aContext, final Intent aIntent) {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            //means no connection
            isConnected = false;

            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            // Only Wi-Fi and mobile networks count. An active network of any other type leaves the
            // flag false, and the connecting state is not consulted here.
            if (activeNetwork != null) {

                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    isConnected= true;
                }

                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    isConnected= true;
                }
            }

            notifyStateToAll();

        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "got an error onReceive: \n", e);
        }
    }

    public interface NetworkStateReceiverListener {
        public void networkAvailable();
        public void networkUnavailable();
    }
}
