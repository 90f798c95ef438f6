/*
 * Tracks power-saving mode and tells registered listeners when it may have changed. The listener
 * list, the stored context and the cached PowerManager are static and shared. Adding the first
 * listener registers a content observer on all System settings and, from Android M, a power-save
 * broadcast receiver. Removing the last listener, or all of them, unregisters both. Both sources
 * call callListeners, which re-reads the mode through isInPowerSavingMode. The mode counts as on
 * if the platform reports it or if either vendor setting equals "1".
 */
package com.pelrivo.android.library.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class for power save mode matters
 *
 */
public class PowerSavingHelper {

    public static interface PowerSavingModeListener {
        void enabledPowerSavingMode();
        void disabledPowerSavingMode();
    }

    /**
     * The list is null until the first add. removeAllPowerSavingModeListener sets it back to null,
     * so the next add creates a new list and a main-looper handler again.
     */
    private static ArrayList<PowerSavingModeListener> listeners;

    private static Looper looper;
    private static Handler handler;
    private static String TAG = "PowerSavingHelper";
    /**
     * Any non-null context passed to add or isInPowerSavingMode replaces this one. It is used for
     * registering, unregistering and reading settings.
     */
    private static Context applicationContext;
    /**
     * Cached from whichever context is stored at first use; later contexts do not replace it.
     */
    private static PowerManager pm;

    /**
     * The observer watches the whole System settings table, so a change to any setting arrives
     * here, but only the two vendor keys lead on to callListeners.
     */
    private static ContentObserver powerSaveModeObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            String path = uri.getPath();
            // Example: for the path "/system/psm_switch", lastIndexOf finds the final slash, and
            // the substring after it is "psm_switch".
            String lastSegment = path.substring(path.lastIndexOf("/") + 1, path.length());
            if (StringUtils.equals(lastSegment, POWER_SAVING_MODE_KEY_SAMSUNG) ||
                    StringUtils.equals(lastSegment, POWER_SAVING_MODE_KEY_HTC)) {
                callListeners();
            }


        }
    };

    /**
     * Each call re-reads the current mode, so listeners get the current state rather than what
     * changed, and the same state may reach them more than once.
     */
    private static void callListeners() {
        boolean isPSM = isInPowerSavingMode(applicationContext);
        if(listeners != null && listeners.size() > 0) {
            for (PowerSavingModeListener psml : listeners) {
                if(isPSM) {
                    psml.enabledPowerSavingMode();
                } else {
                    psml.disabledPowerSavingMode();
                }
            }
        }
    }

    //Vendor specific system settings keys for the power saving mode
    private static final String POWER_SAVING_MODE_KEY_SAMSUNG = "psm_switch"; // 1 for true, 0 for false
    private static final String POWER_SAVING_MODE_KEY_HTC = "user_powersaver_enable"; // 1 for true, 0 for false

    //Power save mode change broadcast, registered since M release
    private static BroadcastReceiver powerSaverChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            callListeners();
        }
    };

    /**
     * add PowermodeListener
     * @param powerSavingModeListener
     */
    public static void addPowerSavingModeListener(PowerSavingModeListener powerSavingModeListener, Context context) {
        if(context != null) {
            applicationContext = context;
        }
        // Only an error is logged here; execution continues into registration below.
        if(applicationContext == null) {
            Log.e(TAG, "ApplicationContext is null - not possible to add PowerSavingMode Listener");
        }
        if(listeners == null) {
            listeners = new ArrayList<>();
            looper = Looper.getMainLooper();
            handler = new Handler(looper);
        }
        // Registration runs only when the list is empty, so the observer and the receiver are
        // registered once, for the first listener. Listeners are not checked for duplicates, so a
        // listener added twice is called twice.
        if(listeners.size() == 0) {
            applicationContext.getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true, powerSaveModeObserver);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
                applicationContext.registerReceiver(powerSaverChangeReceiver, intentFilter);
            }
        }
        listeners.add(powerSavingModeListener);
    }

    private static PowerManager getPowerManager() {
        if(pm == null) {
            pm = (PowerManager) applicationContext.getSystemService(Context.POWER_SERVICE);
        }
        return pm;
    }

    /**
     * check if device is in power save mode
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isInPowerSavingMode(Context context) {
        if(context != null) {
            applicationContext = context;
        }
        if(applicationContext == null) {
            Log.e(TAG, "ApplicationContext is null - not possible to determine power save mode state");
            return false;
        }
        // The platform flag is checked first, from Lollipop on. An absent vendor setting reads as
        // null, and StringUtils.equals treats null as not equal to "1".
        if (getPowerManager() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getPowerManager().isPowerSaveMode()) {
            return true;
        }

        //Samsung
        String settingSamsung = Settings.System.getString(applicationContext.getApplicationContext().getContentResolver(), POWER_SAVING_MODE_KEY_SAMSUNG);
        if (StringUtils.equals(settingSamsung,"1") ) {
            return true;
        }
        //Htc
        String settingHtc = Settings.System.getString(applicationContext.getApplicationContext().getContentResolver(), POWER_SAVING_MODE_KEY_HTC);
        if (StringUtils.equals(settingHtc,"1") ) {
            return true;
        }
        return false;
    }

    /**
     * reset all power save mode listeners
     */
    public static void removeAllPowerSavingModeListener() {
        // This is computed before clearing, because after clear the list size is always 0.
        boolean registered = listeners != null && listeners.size() > 0;
        if(listeners != null) {
            listeners.clear();
            listeners = null;
        }
        // Unregisters only while a listener is registered; unregisterReceiver throws if the
        // receiver is not registered.
        if(registered) {
            applicationContext.getContentResolver().unregisterContentObserver(powerSaveModeObserver);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                applicationContext.unregisterReceiver(powerSaverChangeReceiver);
            }
        }
    }

    public static void removePowerSavingModeListener(PowerSavingModeListener listener) {
        boolean removed = false;
        // remove reports whether the listener was found, so the unregister step below runs only
        // when this call actually emptied the list.
        if(listeners != null && listeners.contains(listener)) {
            removed = listeners.remove(listener);
        }
        // Unregistering happens only when the list has just become empty and a context is stored;
        // the other listeners keep the observer and the receiver alive.
        if(removed && listeners.size() == 0 && applicationContext != null) {
            applicationContext.getContentResolver().unregisterContentObserver(powerSaveModeObserver);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                applicationContext.unregisterReceiver(powerSaverChangeReceiver);
            }
        }
    }
}
