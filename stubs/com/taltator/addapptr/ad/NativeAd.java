// Stand-in for the ad SDK's native-ad base class, which no registry serves. It holds only what the
// network adapters in the app (BluestackNativeAd) use: the activity and ad unit of the last load,
// the text assets set by the adapter, and the state the notify calls report (loaded, failed with
// a message, clicked, paused). Nothing listens to it; the stand-in SDK never shows an ad.
package com.taltator.addapptr.ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.HashMap;
import java.util.Map;

public abstract class NativeAd {
    private static final String TAG = "NativeAd";

    private Activity activity;
    private String adUnitId;
    private final Map<String, String> assets = new HashMap<>();
    private boolean loaded;
    private String failure;

    public abstract View getBrandingLogo();

    public abstract boolean isReady();

    public abstract boolean isExpired();

    /** Keeps the activity and ad unit; the adapter starts the network's load after this. */
    public boolean load(Activity activity, String adUnitId, BannerSize bannerSize, TargetingInformation targetingInformation) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.loaded = false;
        this.failure = null;
        return true;
    }

    /** The base class only logs; adapters register the views with their network. */
    public void attachToLayout(ViewGroup wrapper, View view, View imageView, View textView) {
        Log.d(TAG, "attachToLayout " + adUnitId);
    }

    /** Drops the assets and the load state; adapters release their network objects after this. */
    public void unloadInternal() {
        assets.clear();
        loaded = false;
        failure = null;
    }

    protected Activity getActivity() {
        return activity;
    }

    protected void setAsset(String name, String value) {
        assets.put(name, value);
    }

    protected void notifyListenerThatAdWasLoaded() {
        loaded = true;
        failure = null;
        Log.d(TAG, "loaded " + adUnitId);
    }

    protected void notifyListenerThatAdFailedToLoad(String message) {
        loaded = false;
        failure = message;
        Log.d(TAG, "failed to load " + adUnitId + ": " + message);
    }

    protected void notifyListenerThatAdWasClicked() {
        Log.d(TAG, "clicked " + adUnitId);
    }

    protected void notifyListenerPauseForAd() {
        Log.d(TAG, "pause for ad " + adUnitId);
    }
}
