package com.pelrivo.android.saw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.google.firebase.FirebaseApp;
import com.pelrivo.android.library.play_services.fcm.FCMHelper;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.saw.library.fcm.FCMRegistrationIdSender;
import com.pelrivo.android.saw.library.interfaces.UserCentricsInterface;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.saw.util.ResourceHelper;
import com.usercentrics.sdk.Usercentrics;

import org.apache.commons.lang3.StringUtils;

import app.channel.api.ChannelProvider;
import app.channel.api.PlayerEventListener;
import app.channel.model.ChannelModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The application of the "saw" app: the data, player and push setup of the library's Application,
 * the streams as channels for the car service, the car service's player events, and the consent
 * layers of the consent code (UserCentricsConsent) with the decision handed to the stream URLs,
 * the ad SDK and web pages.
 */
public class SawApplication extends com.pelrivo.android.saw.library.Application implements PlayerEventListener, ChannelProvider, UserCentricsInterface {

    private static final String TAG = SawApplication.class.getSimpleName();
    /** consent language: the app's texts are German */
    private static final String CONSENT_LANGUAGE = "de";
    /** services of the consent settings whose decision the app passes on */
    private static final String TEMPLATE_STREAM_ADS = "stream-ads";
    private static final String TEMPLATE_APP_ADS = "app-ads";
    /** read by CPDHelper for the stream URLs */
    private static final String PREF_ADSWIZZ_CONSENT = "pref_adswizz_consent";

    private UserCentricsConsent consent;

    @Override
    protected void checkFCMRegistration() {
        FCMHelper.checkFCMRegistration(getApplicationContext(), new FCMRegistrationIdSender());
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    protected com.pelrivo.android.saw.library.util.ResourceHelper getResourceHelperInternal() {
        // Returns the app's ResourceHelper, which shares its simple name with the library type it
        // returns as.
        return new ResourceHelper();
    }

    @Override
    protected void initFirebase() {
        // Reads the Firebase options from the resources; without them Firebase stays off.
        if (FirebaseApp.initializeApp(this) == null) {
            Log.w(TAG, "no Firebase options found");
        }
    }

    /* UserCentricsInterface: the consent layers */

    @Override
    public void initUserCentrics() {
        // Session data is cleared here and set again in onConsent from what the consent code
        // reports.
        Usercentrics.getInstance().setUserSessionData(null);
        // onConsent receives each decision as a map of service names to consent, plus the session
        // data.
        consent = new UserCentricsConsent(this, getString(R.string.usercentrics_settings_id), CONSENT_LANGUAGE, this::onConsent);
        consent.init();
    }

    @Override
    public boolean shouldShowCMP() {
        // Before initUserCentrics has run there is no consent object, and the first layer counts
        // as needed.
        return consent == null || consent.shouldShowFirstLayer();
    }

    @Override
    public void showUsercentricsFirstLayer(ViewGroup target) {
        // Needs initUserCentrics to have run, because consent is null before it.
        consent.showFirstLayer(target);
    }

    @Override
    public void showUsercentricsSecondLayer(ViewGroup target) {
        consent.showSecondLayer(target);
    }

    private void onConsent(Map<String, Boolean> consents, String sessionData) {
        Usercentrics.getInstance().setUserSessionData(sessionData);
        // A service missing from the map counts as refused; only an explicit true grants consent.
        SettingsHelper.set(this, PREF_ADSWIZZ_CONSENT, Boolean.TRUE.equals(consents.get(TEMPLATE_STREAM_ADS)));
        // The same rule applies to the app ads service passed to the ad SDK.
        setAATKitConsent(Boolean.TRUE.equals(consents.get(TEMPLATE_APP_ADS)));
    }

    /* ChannelProvider: the streams of the feed are the car service's channels */

    @Override
    public String customUserAgent() {
        return null;
    }

    @Override
    public List<ChannelModel> getChannels(Context context) {
        List<ChannelModel> channels = new ArrayList<>();
        // Without a stream list, the result is an empty channel list rather than null.
        List<StreamDataObject> streams = getStreamList();
        if (streams != null) {
            for (StreamDataObject stream : streams) {
                ChannelModel channel = new ChannelModel();
                // The stream key serves as both channel id and channel key.
                channel.channelId = stream.getKey();
                channel.channelKey = stream.getKey();
                channel.name = stream.getName();
                channel.shortDesc = stream.getMainSubtitle();
                channel.streamUrl = getStreamURL(stream);
                channel.coverUrl = stream.getPlayerPic();
                // No sub channels are set, so getSubChannels returns an empty list for these
                // channels.
                channel.isBrowsable = false;
                // the streams carry no ICY titles: the song info comes from the now-playing list
                channel.fetchIcyMetadata = false;
                channels.add(channel);
            }
        }
        return channels;
    }

    private String getStreamURL(StreamDataObject stream) {
        // The high quality MP3 URL is preferred. The low quality one is used when the first is
        // null or empty, even if it is empty too.
        return StringUtils.isNotEmpty(stream.getMP3HqUrl()) ? stream.getMP3HqUrl() : stream.getMP3LqUrl();
    }

    @Override
    public List<ChannelModel> getStreamChannels(Context context) {
        // The same list serves both calls.
        return getChannels(context);
    }

    @Override
    public List<ChannelModel> getSubChannels(Context context, ChannelModel parentChannel) {
        // Never null: a parent without sub channels gets a new empty list.
        return parentChannel.subChannels != null ? parentChannel.subChannels : new ArrayList<ChannelModel>();
    }

    @Override
    public Uri getIconUriForChannel(Context context, ChannelModel channel) {
        // Channels without a cover get Uri.EMPTY instead of null.
        return StringUtils.isNotEmpty(channel.coverUrl) ? Uri.parse(channel.coverUrl) : Uri.EMPTY;
    }

    @Override
    public Bitmap getBitmapForChannel(Context context, ChannelModel channel) {
        // Every channel gets the same bundled default icon; coverUrl is not used here.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_stream_default);
    }

    /**
     * queryParams are not used; every stream gets the same URL.
     */
    @Override
    public String getSongInfoURLWithQueryParams(Context context, Map<String, String> queryParams) {
        // the now-playing list holds the song info of every stream
        return getString(R.string.playlistUrl);
    }

    /* PlayerEventListener: the car service's player events */

    @Override
    public void onPlayerStartEvent(String playerName, Bundle extra) {
        // Player events from the car service are only logged, with no other effect.
        Log.d(TAG, "onPlayerStartEvent " + playerName);
    }

    @Override
    public void onPlayerStopEvent(String playerName, Bundle extra) {
        Log.d(TAG, "onPlayerStopEvent " + playerName);
    }

    @Override
    public void onPlayerEndedEvent(String playerName, Bundle extra) {
        Log.d(TAG, "onPlayerEndedEvent " + playerName);
    }

    @Override
    public void onPlayerBufferEvent(String playerName, Bundle extra) {
        Log.d(TAG, "onPlayerBufferEvent " + playerName);
    }

    @Override
    public void onPlayerErrorEvent(String playerName, String msg, Bundle extra) {
        Log.w(TAG, "onPlayerErrorEvent " + playerName + ": " + msg);
    }

    @Override
    public void onPlayerPauseEvent(String playerName, Bundle extra) {
        Log.d(TAG, "onPlayerPauseEvent " + playerName);
    }

    @Override
    public void onPlayerSeekEvent(String playerName, long msec, Bundle extra) {
        Log.d(TAG, "onPlayerSeekEvent " + playerName + " " + msec);
    }
}
