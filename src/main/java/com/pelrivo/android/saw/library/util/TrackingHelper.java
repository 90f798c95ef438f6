/*
 * Sends analytics for screen views and stream playback: Firebase screen names and events when a
 * settings flag is on, and Krux page views built from CPD attribute bundles for certain channels.
 * A single instance is created lazily. Its constructor gets the Firebase instance and registers
 * three listeners with the Player, so stream start, stop and error notifications reach handler
 * methods. Those handlers check the context and stream name before calling the public track
 * methods. Firebase screen tracking needs a MainActivity context, and that call is posted to the
 * UI thread.
 */
package com.pelrivo.android.saw.library.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamError;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamStart;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamStop;
import com.pelrivo.android.saw.library.util.tracking.cpd.CPDHelper;
import com.pelrivo.android.saw.library.util.tracking.cpd.CPDParameterType;
import com.krux.androidsdk.aggregator.KruxEventAggregator;

import org.apache.commons.lang3.StringUtils;

public class TrackingHelper {
    /**
     * Settings key read through SettingsHelper with a default of false, so Firebase events and
     * screen names are sent only once this setting is true.
     */
    public static final String FIREBASE_TRACKING_ENABLED = "firebase.analytics.enabled";

    public static final String TRACKING_DETAIL = "::detail::";

    private static final String TAG = TrackingHelper.class.getSimpleName();

    private static TrackingHelper mInstance;

    private static final String USERCENTRICS_KEY_TCSTRING = "IABTCF_TCString";

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Field initializers run before the constructor body, so these listener objects already exist
     * when the constructor registers them with the Player.
     */
    private OnStreamStart onStreamStart = (playableDataObject) -> handleStreamStart(playableDataObject);
    private OnStreamStop onStreamStop = (playableDataObject, b) -> handleStreamStop(playableDataObject, b);
    /**
     * A stream error is reported the same way as a stop: a failed stream with a non-empty name
     * goes to trackStreamStop.
     */
    private OnStreamError onStreamError = new OnStreamError() {
        @Override
        public void onStreamError(PlayableDataObject playableDataObject, String s, Throwable throwable) {
            if (Application.getInstance().getAppContext() != null
                    && playableDataObject != null
                    && StringUtils.isNotEmpty(playableDataObject.getName())) {
                trackStreamStop(Application.getInstance().getAppContext(), playableDataObject.getName());
            }
        }

        @Override
        public void onStreamStartFailed(PlayableDataObject playableDataObject) {

        }
    };


    /**
     * Private, so it runs only through getInstance; the listeners are registered once for each
     * instance created here.
     */
    private TrackingHelper(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Player.getInstance().registerForStreamStart(onStreamStart, null);
        Player.getInstance().registerForStreamStop(onStreamStop, null);
        Player.getInstance().registerForStreamError(onStreamError, null);
    }

    /**
     * Nothing is tracked when the app context is null, the object is null, or its name is null or
     * empty, since StringUtils.isNotEmpty is false for both null and "".
     */
    private void handleStreamStart(PlayableDataObject playableDataObject) {
        if (Application.getInstance().getAppContext() != null
                && playableDataObject != null
                && StringUtils.isNotEmpty(playableDataObject.getName())) {
            trackStreamStart(Application.getInstance().getAppContext(), playableDataObject.getName());
        }
    }

    private void handleStreamStop(PlayableDataObject playableDataObject, boolean queueWasRunning) {
        if (Application.getInstance().getAppContext() != null
                && playableDataObject != null
                && StringUtils.isNotEmpty(playableDataObject.getName())) {
            trackStreamStop(Application.getInstance().getAppContext(), playableDataObject.getName());
        }
    }

    /**
     * The cast depends on the caller having checked that context is a MainActivity, as trackScreen
     * does; the null argument leaves the screen class override unset.
     */
    private void setCurrentScreen(Context context, String screenName) {
        mFirebaseAnalytics
                .setCurrentScreen(
                        (MainActivity) context,
                        screenName,
                        null
                );
    }

    /**
     * Lazy creation keeps only the first caller's context: getInstance(a) followed by
     * getInstance(b) returns the instance built with a.
     */
    public static TrackingHelper getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new TrackingHelper(context);
        }
        return mInstance;
    }

    public String getUsercentricsKeyTcstring(Context context) {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Falls back to an empty string when the key has never been stored.
        return sharedPref.getString(USERCENTRICS_KEY_TCSTRING, "");
    }

    public void trackEvent(Context context, String category, String action, String label) {
        // Both the Firebase instance and the enabled setting are required; the three labels are
        // logged under the SELECT_CONTENT event.
        if (null != mFirebaseAnalytics
                && SettingsHelper.getBoolean(context, FIREBASE_TRACKING_ENABLED, false)) {
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("action", action);
            bundle.putString("label", label);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }

    public void trackScreen(Context context, String screenName, String screenTitle) {
        Log.i(TAG, "Setting screen name: " + screenName);
        if (null != mFirebaseAnalytics
                && context instanceof MainActivity
                && SettingsHelper.getBoolean(context, FIREBASE_TRACKING_ENABLED, false)) {
            final MainActivity mainActivity = (MainActivity) context;
            // Posted to the UI thread, because Firebase's setCurrentScreen is meant to be called
            // on the main thread.
            mainActivity.runOnUiThread(() -> setCurrentScreen(context, screenName));
        }


        // The Krux page view does not depend on the Firebase flag or on the context type; it is
        // sent only for these three channels.
        if (ChannelHelper.isSAW(context) || ChannelHelper.isMusikWelt(context) || ChannelHelper.isRockland(context)) {
            Log.v(TAG, "PageView Log for " + screenName);
            // The page and user attribute bundles come from the same helper, each requested with
            // the same false flag and a different parameter type.
            final Bundle pageAttributesPage = CPDHelper.getPageAttributesForPageViewWithType(context, false, CPDParameterType.PAGE);
            final Bundle pageAttributesUser = CPDHelper.getPageAttributesForPageViewWithType(context, false, CPDParameterType.USER);

            KruxEventAggregator.trackPageView(screenName, pageAttributesPage, pageAttributesUser);
        }
    }

    public void trackStreamStart(Context context, String streamName) {
        if (ChannelHelper.isSAW(context) || ChannelHelper.isMusikWelt(context) || ChannelHelper.isRockland(context)) {
            Log.v(TAG, "Stream Log for " + streamName);
            // Stream starts reuse trackPageView, with the stream name as the page name and
            // stream-play attributes instead of page-view ones.
            final Bundle pageAttributesPage = CPDHelper.getPageAttributesForStreamPlayWithType(context, false, CPDParameterType.PAGE);
            final Bundle pageAttributesUser = CPDHelper.getPageAttributesForStreamPlayWithType(context, false, CPDParameterType.USER);

            KruxEventAggregator.trackPageView(streamName, pageAttributesPage, pageAttributesUser);
        }
    }

    public void trackStreamStop(Context context, String streamName) {
        if (ChannelHelper.isSAW(context)) {
            // Only checks the name; no stop event is sent.
            StringUtils.isNotEmpty(streamName);
        }
    }
}
