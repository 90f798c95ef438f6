/*
 * Keeps partial CPU wake locks in a static map keyed by caller ids, together with one shared Wi-Fi
 * lock that is acquired along with each wake lock. acquireWakelock must receive a non-null context
 * at least once. That context is cached and later used to fetch the PowerManager and WifiManager
 * lazily. Releasing a single id leaves the Wi-Fi lock held; only releaseWifilock or
 * releaseAllWakelocks drop it.
 */
package com.pelrivo.android.library.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import java.util.HashMap;
import java.util.Iterator;

/**
 * use this helper to lock your cpu/wifi to prevent interruption
 */
public class Wakelockhelper {

    private static PowerManager pm = null;
    private static WifiLock mWifiLock;
    private static WifiManager wm = null;
    private static HashMap<String, WakeLock> mapWakelock = new HashMap<>();

    /**
     * Kept so that later calls passing null can still reach the system services.
     */
    private static Context applicationContext = null;
    /**
     * High-performance mode asks the system to keep Wi-Fi fully active while the lock is held.
     */
    private static int wifiLockMode = WifiManager.WIFI_MODE_FULL_HIGH_PERF;

    private static String TAG = Wakelockhelper.class.getSimpleName();

    /**
     * A null context is accepted if an earlier call stored one; otherwise the call logs an error
     * and does nothing.
     */
    public static void acquireWakelock(String id,
                                       Context applicationContext) {
        if (applicationContext != null) {
            Wakelockhelper.applicationContext = applicationContext;
        }

        if (Wakelockhelper.applicationContext == null) {
            Log.e(TAG,
                    "ApplicationContext is null - WakeLock & WifiLock can not be set");
            return;
        }

        addWakeLock(id);
        setWifilock();
    }

    private static void addWakeLock(String id) {
        WakeLock wl = getPowerManager().newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, id);
        wl.acquire();
        // Acquiring an id again creates a fresh lock and releases the one it replaces, so each id
        // holds at most one lock.
        WakeLock previous = Wakelockhelper.mapWakelock.put(id, wl);
        if (previous != null && previous.isHeld()) {
            previous.release();
        }
    }

    private static PowerManager getPowerManager() {
        if (pm == null) {
            pm = (PowerManager) applicationContext.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
        }
        return pm;
    }

    private static WifiManager getWifiManager() {
        if (wm == null) {
            wm = (WifiManager) applicationContext.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
        }
        return wm;
    }

    public static boolean hasWakelock(String id) {
        return (mapWakelock != null && mapWakelock.containsKey(id));
    }

    public static boolean hasWifilock() {
        return (mWifiLock != null && mWifiLock.isHeld());
    }

    public static void releaseAllWakelocks() {
        // remove through the iterator so the map can be changed while iterating
        Iterator<String> iterator = mapWakelock.keySet().iterator();
        while (iterator.hasNext()) {
            String id = iterator.next();
            // Entries whose lock is no longer held are left in the map.
            if (mapWakelock.get(id).isHeld()) {
                mapWakelock.get(id).release();
                iterator.remove();
            }
        }
        releaseWifilock();
    }

    public static void releaseWakelock(String id) {
        if (Wakelockhelper.hasWakelock(id)) {
            if (Wakelockhelper.wakelockActive(id)) {
                Wakelockhelper.mapWakelock.get(id).release();
            }
            // The entry is dropped even when its lock had already stopped being held.
            Wakelockhelper.mapWakelock.remove(id);
        }
    }

    public static void releaseWifilock() {
        if (Wakelockhelper.mWifiLock != null
                && Wakelockhelper.mWifiLock.isHeld()) {
            Wakelockhelper.mWifiLock.release();
        }
    }

    private static void setWifilock() {
        if (mWifiLock == null)
            mWifiLock = getWifiManager().createWifiLock(wifiLockMode, TAG);

        if (!mWifiLock.isHeld())
            mWifiLock.acquire();
    }

    public static boolean wakelockActive(String id) {
        return (hasWakelock(id) && mapWakelock != null && mapWakelock.get(id)
                .isHeld());
    }
}
