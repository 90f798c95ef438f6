/*
 * Runs a media browser service that shows a tree of channels to media browser clients and plays
 * the chosen channel through one ExoPlayer, reporting state through a MediaSessionCompat. Browse
 * requests reach onLoadChildren, which either answers from channelMap or starts FetchChannelsTask;
 * the ChannelCallback methods then refill channelMap and channelList. Session commands (play,
 * skip, seek, search) lead into playChannel, which looks the id up in channelMap, prepares a media
 * source and, when asked, rebuilds the queue from channelList. Player state changes pass through
 * handlePlayerState to updatePlaybackState, and to the optional listener in the static config
 * together with the shared extras Bundle. A Handler posts delayed message 0, which starts
 * FetchSongInfoTask for channels without ICY metadata, and a connectivity receiver restarts
 * playback after an error that happened while offline.
 */
package com.pelrivo.automotiveutils.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import app.channel.api.ChannelCallback;
import app.channel.api.ChannelProvider;
import app.channel.api.PlayerEventListener;
import app.channel.model.ChannelModel;
import app.channel.task.ChannelMatcher;
import app.channel.task.FetchChannelsTask;
import app.channel.task.FetchSongInfoTask;
import lib.text.StringUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.mediaplayer.data.PodcastEpisodeDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Player.EventListener and MetadataOutput so the player it creates reports back to it,
 * and ChannelCallback so the fetch tasks, which are given this service, can hand back loaded
 * channels.
 */
public class KonsoleAutoService extends MediaBrowserServiceCompat implements Player.EventListener, MetadataOutput, ChannelCallback {
    /**
     * Used both as the log tag and as the MediaSessionCompat tag in onCreate.
     */
    private static final String APP_TAG = "KonsoleAutoService";

    /**
     * Defaults shared by the Config fields, the Builder fields and the fallbacks in
     * Builder.build().
     */
    private static class Const {
        static final int DEFAULT_MAX_RETRIES = 5; // max number of retries for media loading
        static final long DEFAULT_RETRY_INTERVAL_MS = 3000; // interval between retries
        static final int DEFAULT_REWIND_SECS = 10; // default rewind seconds
    }

    /**
     * Created by initPlayer in onCreate and set back to null by releasePlayer, which is why most
     * methods below check it for null first.
     */
    private SimpleExoPlayer player = null;

    /**
     * Built once in initPlayer with the chosen user agent; each media source factory in
     * createMediaSource reads from it, so it must exist before prepareSource runs.
     */
    private DataSource.Factory dataSourceFactory = null;
    /**
     * Set to null after onDestroy or onTaskRemoved; updatePlaybackState and updateMetadata return
     * early in that case.
     */
    private MediaSessionCompat mediaSession;

    /**
     * Passed to the player in initPlayer with audio focus handling turned on.
     */
    private final AudioAttributes audioAttributes = new AudioAttributes.Builder()
            .setContentType(C.CONTENT_TYPE_MUSIC)
            .setUsage(C.USAGE_MEDIA)
            .build();
    /**
     * Flat lookup from channelId to every channel loaded so far, including nested subChannels
     * added by addChannelsToMap. Insertion order is kept, so an empty search in onPlayFromSearch
     * picks the first channel inserted.
     */
    private Map<String, ChannelModel> channelMap;
    /**
     * The channel level most recently listed or loaded; playChannel with reset true turns it into
     * the play queue through buildQueue.
     */
    private List<ChannelModel> channelList = new ArrayList<>();
    /**
     * Set only by playChannel once it finds a playable channel; listener events read its
     * channelKey and metadata updates read its name, description and cover.
     */
    private ChannelModel currentChannel = null;
    /**
     * Playback position in ms. Play, skip and search commands set it to -1 to mean "start fresh";
     * the reconnect path seeks to it only when it is above 0, and a positive value also lets
     * BUFFERING show the seek actions.
     */
    private long savedPosition;
    /**
     * Carries only message 0, the song info refresh; each sender calls removeMessages(0) first, so
     * at most one refresh stays pending.
     */
    private Handler handler = null;
    private NetworkChangeReceiver networkReceiver = null;

    /**
     * Queue items get ids 0, 1, 2 … in list order in buildQueue, so an item's queue id is also its
     * index; nextChannel, previousChannel and the ENDED case rely on that.
     */
    private final List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();

    // offline mode
    private boolean pausedByNetwork = false;
    /**
     * Set by onPlayerError when auto resume is on and the network dropped during playback;
     * NetworkChangeReceiver consumes it, and explicit play commands clear it so an old error does
     * not restart a channel later.
     */
    private boolean resumeOnReconnect = false;

    /**
     * One Bundle reused for all listener events; playChannel clears it for each new channel, and
     * each event gets a copy made with new Bundle(extras), so later edits do not change what the
     * listener already got.
     */
    final private Bundle extras = new Bundle();

    /**
     * Static, so it is shared by every instance and read by the static RetryPolicy; setConfig
     * replaces it.
     */
    private static Config config = new Config();

    /**
     * Does nothing; the service sets up its session, player and receiver in onCreate.
     */
    public KonsoleAutoService() {

    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {

        Log.d(APP_TAG, "onGetRoot :: " + rootHints);

        // A local Bundle that hides the extras field, so the root hints never reach the shared
        // listener Bundle.
        Bundle extras = new Bundle();
        extras.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true);
        extras.putBoolean("android.media.browse.SEARCH_SUPPORTED", false);
        extras.putBoolean("android.service.media.extra.RECENT", false);
        extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
        extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1);

        // getBoolean gives false when the key is missing, so hints without the recent flag get the
        // normal root.
        if(rootHints != null && rootHints.getBoolean("android.service.media.extra.RECENT")) {
            return new BrowserRoot("@empty@", extras);
        } else {
            return new BrowserRoot("/", extras);
        }

    }

    /**
     * Answers in one of three ways: null when the app context is no ChannelProvider, a detached
     * result filled later by FetchChannelsTask, or an immediate list built from cached subChannels
     * (empty when the parent is unknown or playable).
     */
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {

        Log.d(APP_TAG, "onLoadChildren :: " + parentId);

        ChannelProvider provider;
        Context context1 = getApplicationContext();
        // The application object itself must implement ChannelProvider; otherwise there is nothing
        // to list and the result is sent as null.
        if (context1 instanceof ChannelProvider) {
            provider = ((ChannelProvider) context1);
        }
        else {
            result.sendResult(null);
            return;
        }

        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        if(StringUtils.isRootPath(parentId, "/")) { // root

            // detach() must come before returning without sending, so the framework waits for the
            // async task to send the result itself.
            result.detach();

            // The task gets this service as ChannelCallback, so onStreamChannelsLoaded or
            // onChannelsEmpty will update channelMap before or around the time the result is sent.
            new FetchChannelsTask(this, provider, result)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;

        } else { // child

            // The parent must already be in channelMap from an earlier load; an id that is not
            // there, or a playable channel, falls through to an empty list.
            ChannelModel parent = channelMap.get(parentId);
            if(parent != null && parent.isBrowsable) {

                // Subchannels not cached yet are fetched for this parent, and onSubChannelsLoaded
                // later adds them to channelMap.
                if(parent.subChannels == null || parent.subChannels.size() <= 0) {

                    result.detach();

                    new FetchChannelsTask(this, provider, result, parent)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return;

                } else {

                    mediaItems.addAll(buildMediaItems(this, provider, parent.subChannels));
                    // Remembers this level so a later playChannel with reset true queues these
                    // siblings.
                    channelList = new ArrayList<>(parent.subChannels);

                }

            }

        }

        result.sendResult(mediaItems);

    }

    @Override
    public void onCreate() {

        // The super call must come first so the browser service base is ready before the session
        // token is set.
        super.onCreate();

        Log.d(APP_TAG, "onCreate");

        // The map and list are created before the session callback can fire, because the callbacks
        // read them.
        channelMap = new LinkedHashMap<>();
        channelList = new ArrayList<>();
        currentChannel = null;
        
        mediaSession = new MediaSessionCompat(this, APP_TAG);
        // The session token has to be set before clients can connect and browse.
        setSessionToken(mediaSession.getSessionToken());
        mediaSession.setCallback(sessionCallback);

        // Needs mediaSession to exist, so it must follow the session setup; it publishes an empty
        // state with no position.
        updatePlaybackState(PlaybackStateCompat.STATE_NONE);

        initPlayer();

        networkReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Watches connectivity changes so NetworkChangeReceiver can mark network pauses and
        // restart playback later.
        registerReceiver(networkReceiver, intentFilter);

        // Made after the receiver is registered; the receiver checks handler for null before using
        // it.
        handler = new Handler(new RefreshCallback());

        extras.clear();

    }

    @Override
    public void onDestroy() {

        // Tears down in this order: receiver, player, session, pending refresh, then cached data.
        // releasePlayer removes the player listener first, so no state callbacks reach the
        // released session.
        super.onDestroy();

        Log.d(APP_TAG, "onDestroy");

        if(networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        networkReceiver = null;

        releasePlayer();

        if(mediaSession != null) {
            // Deactivates before release, so clients see the session end.
            mediaSession.setActive(false);
            mediaSession.release();
        }
        mediaSession = null;

        if(handler != null) {
            // Drops a pending song info refresh so FetchSongInfoTask is not started after
            // teardown.
            handler.removeMessages(0);
            handler = null;
        }

        if(queue != null) {
            queue.clear();
        }
        if(channelList != null) {
            channelList.clear();
        }
        if(channelMap != null) {
            channelMap.clear();
        }

        extras.clear();

        currentChannel = null;

    }

    // Player.EventListener

    @Override
    public void onPlayerError(ExoPlaybackException error) {

        // When auto resume is on and the receiver already marked a network pause, the error is
        // turned into a pending resume and the position is stored so the reconnect can seek back
        // to it.
        Log.e(APP_TAG, "onPlayerError :: " + error.getMessage());

        if(config.autoResume && pausedByNetwork) {
            resumeOnReconnect = true;
            pausedByNetwork = false;
            savedPosition = player.getCurrentPosition();
        }

        // STATE_ERROR makes updatePlaybackState attach an error message, with the extra offline
        // line for HTTP source errors.
        updatePlaybackState(PlaybackStateCompat.STATE_ERROR);

        // Stops song info polling while the stream is broken.
        handler.removeMessages(0);
        
        if (config.listener != null) {

            // A negative duration, such as C.TIME_UNSET for live streams, is sent as -1.
            long duration = player.getDuration();
            extras.putLong("duration", duration >= 0 ? duration : -1L);
            extras.putLong("position", player.getCurrentPosition());
            // A window that cannot be seeked is reported to the listener as live.
            extras.putBoolean("isLive", player.isCurrentWindowSeekable() == false);

            config.listener.onPlayerErrorEvent(currentChannel.channelKey, error.getMessage(), new Bundle(extras));
        }
        
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // Forwards to handlePlayerState, which maps ExoPlayer states to session states and
        // listener events.
        handlePlayerState(playWhenReady, playbackState);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the base behavior; the service does no extra work per start command.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // Releases the player and session when the app's task is swiped away; the receiver and
        // handler stay until onDestroy, whose null checks cover the already released objects.
        super.onTaskRemoved(rootIntent);
        
        releasePlayer();

        if(mediaSession != null) {
            mediaSession.release();
        }
        mediaSession = null;

        currentChannel = null;

    }

    // Channel Callback ---

    @Override
    public void onSubChannelsLoaded(String channelId, List<ChannelModel> channelList) {
        // Replaces the current level with a copy of the loaded list and adds it to channelMap
        // without clearing it, so channels of earlier levels stay playable by id.
        this.channelList = new ArrayList<>(channelList);
        addChannelsToMap(channelMap, channelList);
    }

    @Override
    public void onChannelsEmpty() {
        // Clears only the lookup map; channelList keeps its last value.
        channelMap.clear();
    }

    @Override
    public void onStreamChannelsLoaded(List<ChannelModel> channelList) {
        // A new root load clears the map first, so ids from an older tree no longer resolve.
        channelMap.clear();
        this.channelList = new ArrayList<>(channelList);
        addChannelsToMap(channelMap, channelList);
    }

    @Override
    public void onSongInfoLoaded(String title, String artist, String coverUrl) {

        // Song info that arrives after onStop, which deactivates the session, is dropped.
        if(mediaSession == null || mediaSession.isActive() == false) {
            return;
        }

        if(player != null) {
            // Shows the song title and artist, with the channel name as description and album.
            updateMetadata(title, artist, coverUrl, this.currentChannel.name, player.isCurrentWindowSeekable());
        }

    }

    // MetadataOutput ---

    @Override
    public void onMetadata(Metadata metadata) {

    }

    // Placeholders

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Empty: position jumps need no session update here.
     */
    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    // Config Class

    public static class Config {

        /**
         * Public and mutable, and read each time by RetryPolicy, so changes apply to loads that
         * start later.
         */
        public int maxRetries = Const.DEFAULT_MAX_RETRIES;
        public long retryDelayMs = Const.DEFAULT_RETRY_INTERVAL_MS;
        public boolean autoResume = true;

        /**
         * When null, no player events are reported and the shared extras Bundle is not filled for
         * events.
         */
        public PlayerEventListener listener = null;

        /**
         * Uses the rewind default too: 10 × 1000 = 10000 ms, the value updatePlaybackState maps to
         * the 10 second icons.
         */
        public long fastForwardMs = Const.DEFAULT_REWIND_SECS * 1000;
        public long rewindMs = Const.DEFAULT_REWIND_SECS * 1000;

        /**
         * Gives the defaults; outside code gets a Config through Builder or setConfig(null).
         */
        private Config() {

        }

        /**
         * Takes values already checked by Builder.build().
         */
        private Config(int maxRetries,
                       long retryDelayMs,
                       boolean autoResume,
                       long fastForwardMs,
                       long rewindMs,
                       PlayerEventListener listener) {

            this.maxRetries = maxRetries;
            this.retryDelayMs = retryDelayMs;
            this.autoResume = autoResume;

            this.fastForwardMs = fastForwardMs;
            this.rewindMs = rewindMs;

            this.listener = listener;

        }

        /**
         * Collects values and checks them only in build(), so setters take any value.
         */
        public static class Builder {

            int maxRetries = Const.DEFAULT_MAX_RETRIES;
            long retryDelayMs = Const.DEFAULT_RETRY_INTERVAL_MS;
            boolean autoResume = true;

            PlayerEventListener listener = null;

            long fastForwardMs = Const.DEFAULT_REWIND_SECS * 1000;
            long rewindMs = Const.DEFAULT_REWIND_SECS * 1000;

            public Builder maxRetries(int maxRetries) {
                this.maxRetries = maxRetries;
                return this;
            }

            public Builder retryDelayMs(long retryDelayMs) {
                this.retryDelayMs = retryDelayMs;
                return this;
            }

            public Builder autoResume(boolean autoResume) {
                this.autoResume = autoResume;
                return this;
            }

            public Builder listener(PlayerEventListener listener) {
                this.listener = listener;
                return this;
            }

            /**
             * Replaces values out of range with defaults. Example: maxRetries(0) becomes 5,
             * retryDelayMs(500) becomes 3000 because the check is <= 500, while retryDelayMs(501)
             * stays.
             */
            public Config build() {

                if(this.maxRetries <= 0) {
                    this.maxRetries = Const.DEFAULT_MAX_RETRIES;
                }
                if(this.retryDelayMs <= 500) {
                    this.retryDelayMs = Const.DEFAULT_RETRY_INTERVAL_MS;
                }

                if(this.fastForwardMs <= 0) {
                    this.fastForwardMs = Const.DEFAULT_REWIND_SECS * 1000;
                }
                if(this.rewindMs <= 0) {
                    this.rewindMs = Const.DEFAULT_REWIND_SECS * 1000;
                }

                return new Config(
                        this.maxRetries,
                        this.retryDelayMs,
                        this.autoResume,
                        this.fastForwardMs,
                        this.rewindMs,
                        this.listener);

            }

        }

    }

    /**
     * Each message starts a FetchSongInfoTask for the current channel, whose result returns
     * through onSongInfoLoaded. It then polls again every 20000 ms only for a live (not seekable)
     * channel without ICY metadata; for other channels the first fetch is the last.
     */
    class RefreshCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            Context context1 = getApplicationContext();
            // Without a ChannelProvider no task starts, but the polling check below still runs.
            if (context1 instanceof ChannelProvider) {

                ChannelProvider provider = ((ChannelProvider) context1);

                Pair<String, String> songInfo = new Pair<>(null, null);
                new FetchSongInfoTask(KonsoleAutoService.this, provider, songInfo, currentChannel)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

            if(currentChannel != null && currentChannel.fetchIcyMetadata == false && isSeekable() == false) {
                // Removing first keeps a single pending refresh even if another path also posted
                // one.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 20000);
            }

            return true;
        }

    }

    /**
     * Works with onPlayerError. Going offline while playing sets pausedByNetwork; the player's
     * error then turns that into resumeOnReconnect; coming back online restarts the current
     * channel and seeks to the stored position.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent == null) {
                return;
            }

            Log.d(APP_TAG, "onReceive :: " + intent.getAction());

            // Uses the application context, since the broadcast context may belong to the
            // receiver's own lifetime.
            boolean isNetworkAvailable = isNetworkAvailable(context.getApplicationContext());
            Log.d(APP_TAG, "isNetworkAvailable :: " + isNetworkAvailable);
            if(isNetworkAvailable == false) { // offline

                // Only a channel that is really playing (READY and play when ready) counts as
                // paused by the network.
                if(player != null && isPlaying()) {
                    pausedByNetwork = true;
                }

            }
            else { // online

                if(resumeOnReconnect) {

                    // Cleared first so repeated online broadcasts restart the channel only once.
                    resumeOnReconnect = false;

                    if(player != null && currentChannel != null) {

                        // reset false keeps the queue built when the channel was first chosen.
                        playChannel(currentChannel.channelId, false);

                        if(handler != null && currentChannel != null && currentChannel.fetchIcyMetadata == false) {
                            handler.removeMessages(0);
                            // Restarts song info polling 3000 ms after the restart for channels
                            // without ICY metadata.
                            handler.sendEmptyMessageDelayed(0, 3000);
                        }

                        // A stored 0 or -1 is skipped, so live streams and fresh starts are not
                        // seeked.
                        if(savedPosition > 0) {
                            player.seekTo(savedPosition);
                        }

                    }

                }

            }

        }

    }

    /**
     * Replaces ExoPlayer's retry count and delay with the values in the static config, read on
     * each call, so setConfig also affects sources that already exist.
     */
    static class RetryPolicy extends DefaultLoadErrorHandlingPolicy {

        public RetryPolicy() {
            super();
        }

        @Override
        public int getMinimumLoadableRetryCount(int dataType) {
            return config.maxRetries;
        }

        @Override
        public long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
            return config.retryDelayMs;
        }

    }

    /**
     * Set up as a field initializer, so it exists before onCreate passes it to the session.
     */
    private final MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {

        // Maps the custom action ids that updatePlaybackState adds, "rewind" and "fast_forward",
        // to the matching transport methods; other ids are ignored.
        @Override
        public void onCustomAction(@NonNull String action, Bundle extras) {

            super.onCustomAction(action, extras);

            Log.d(APP_TAG, "onCustomAction :: " + action);

            if(StringUtils.equals(action, "rewind")) {
                onRewind();
            } else if(StringUtils.equals(action, "fast_forward")) {
                onFastForward();
            }

        }

        @Override
        public void onFastForward() {

            super.onFastForward();
            Log.d(APP_TAG, "onFastForward");

            // Live streams cannot be seeked, so fast forward does nothing there.
            if(player != null && player.isCurrentWindowSeekable()) {
                seekByOffset(player, config.fastForwardMs);
            }

        }

        @Override
        public void onPause() {

            super.onPause();
            Log.d(APP_TAG, "onPause");

            // pausePlayback stores the position; the PAUSED state comes later through
            // handlePlayerState when the player reports READY without play when ready.
            pausePlayback();

            if(handler != null) {
                // No song info refresh while paused; onPlay schedules it again.
                handler.removeMessages(0);
            }

        }

        @Override
        public void onPlay() {

            super.onPlay();
            Log.d(APP_TAG, "onPlay");

            // Reset first, so resumePlayback may overwrite it with the current position when the
            // player is already READY.
            savedPosition = -1L;

            resumePlayback();

            // The first song info fetch runs 3000 ms after playback is requested; later ones
            // follow from RefreshCallback.
            if(currentChannel != null && currentChannel.fetchIcyMetadata == false) {
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 3000);
            }

        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {

            super.onPlayFromMediaId(mediaId, extras);

            Log.d(APP_TAG, "onPlayFromMediaId :: " + mediaId);

            savedPosition = -1L;
            // An explicit choice cancels any pending restart of the previous channel.
            resumeOnReconnect = false;

            // reset true rebuilds the queue from channelList, the level the item was browsed from.
            playChannel(mediaId, true);

            if(currentChannel != null && currentChannel.fetchIcyMetadata == false) {
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 3000);
            }

        }

        @Override
        public void onPlayFromSearch(final String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);

            Log.d(APP_TAG, "Search query :: " + query);

            // A null query is treated as empty.
            String searchQuery = query != null ? query.trim() : "";

            ChannelModel channel = null;

            // An empty query, or the literal "false", plays the first channel in map order instead
            // of searching.
            if(searchQuery.isEmpty() || StringUtils.equals(searchQuery, "false")) {

                // Copies the map values so the pick does not depend on later map changes; an empty
                // map means there is nothing to play.
                List<ChannelModel> searchList = new ArrayList(channelMap.values());
                if(searchList.size() < 1) {
                    return;
                }

                channel = searchList.get(0);

            } else {

                List<ChannelModel> searchList = new ArrayList(channelMap.values());
                channel = ChannelMatcher.findBestMatch(searchList, searchQuery);

            }

            if(channel == null) {
                Log.e(APP_TAG, "No match found");
                return;
            }

            Log.d(APP_TAG, "onPlayFromSearch: " + channel.name);

            savedPosition = -1L;
            resumeOnReconnect = false;

            // The queue is cleared and playChannel runs with reset false, so playback started by
            // search has no queue and the skip actions are not offered.
            queue.clear();

            playChannel(channel.channelId, false);

            // Unlike onPlay, this checks handler for null before re-arming the refresh.
            if(handler != null && currentChannel != null && currentChannel.fetchIcyMetadata == false) {
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 3000);
            }

        }

        @Override
        public void onPrepare() {
            // Preparing ahead of play is left to the base class; playback only starts through the
            // play commands.
            super.onPrepare();
        }

        @Override
        public void onPrepareFromSearch(String query, android.os.Bundle extras) {
            super.onPrepareFromSearch(query, extras);
        }

        @Override
        public void onPrepareFromUri(android.net.Uri uri, android.os.Bundle extras) {
            super.onPrepareFromUri(uri, extras);
        }

        @Override
        public void onRewind() {

            super.onRewind();
            Log.d(APP_TAG, "onRewind");

            if(player != null && player.isCurrentWindowSeekable()) {
                // The negative offset is clamped at 0 by seekByOffset.
                seekByOffset(player, -(config.rewindMs));
            }

        }

        @Override
        public void onSeekTo(long pos) {

            Log.d(APP_TAG, "onSeekTo: " + pos);

            super.onSeekTo(pos);

            // Live streams ignore seek requests.
            if(player == null || player.isCurrentWindowSeekable() == false) {
                return;
            }

            // Stored so a network restart can return to this point.
            savedPosition = pos;

            player.seekTo(pos);

            // Published as PLAYING right after the seek, before the player reports its new state.
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);

            if (config.listener != null) {
                extras.putLong("position", player.getCurrentPosition());
                // The listener gets the requested position and, in extras, the position the player
                // reports after the seek.
                config.listener.onPlayerSeekEvent(currentChannel.channelKey, pos, new Bundle(extras));
            }

        }

        @Override
        public void onSkipToNext() {

            super.onSkipToNext();
            Log.d(APP_TAG, "onSkipToNext");

            // Skipping starts the next channel fresh, with no seek and no pending restart.
            savedPosition = -1L;
            resumeOnReconnect = false;

            // Returns null when the current channel is not in a queue of two or more, and then
            // nothing new plays.
            ChannelModel channel = nextChannel();
            if(channel != null) {
                playChannel(channel.channelId, false);
            }

            // Runs even when no skip happened, re-arming the refresh for the channel that is still
            // current.
            if(currentChannel != null && currentChannel.fetchIcyMetadata == false) {
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 3000);
            }

        }

        @Override
        public void onSkipToPrevious() {

            super.onSkipToPrevious();
            Log.d(APP_TAG, "onSkipToPrevious");

            savedPosition = -1L;
            resumeOnReconnect = false;

            // Wraps from the first queue item to the last.
            ChannelModel channel = previousChannel();
            if(channel != null) {
                playChannel(channel.channelId, false);
            }

            if(currentChannel != null && currentChannel.fetchIcyMetadata == false) {
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 3000);
            }

        }

        @Override
        public void onSkipToQueueItem(long queueId) {

            super.onSkipToQueueItem(queueId);
            Log.d(APP_TAG, "onSkipToQueueItem :: " + queueId);

            // Looks for the item with the matching id; an unknown id changes nothing.
            for(MediaSessionCompat.QueueItem item : queue) {
                if(queueId == item.getQueueId()) {

                    savedPosition = -1L;
                    resumeOnReconnect = false;

                    // reset false keeps the existing queue and its ids.
                    playChannel(item.getDescription().getMediaId(), false);
                    break;

                }
            }

        }

        @Override
        public void onStop() {

            super.onStop();
            Log.d(APP_TAG, "onStop");

            // stopPlayback resets the player, so a later onPlay re-prepares the channel through
            // resumePlayback.
            stopPlayback();

            handler.removeMessages(0);

            // An inactive session makes onSongInfoLoaded ignore late song info.
            mediaSession.setActive(false);

        }

    };

    /**
     * BUFFERING and paused count as not playing, so a network loss then does not set
     * pausedByNetwork.
     */
    public final boolean isPlaying() {
        if(player == null) {
            return false;
        }
        return (player.getPlaybackState() == Player.STATE_READY) && player.getPlayWhenReady();
    }

    /**
     * false without a player, which keeps polling checks from touching a released player.
     */
    public final boolean isSeekable() {
        if(player == null) {
            return false;
        }
        return player.isCurrentWindowSeekable();
    }

    /**
     * null gives a default Config; the parameter is reassigned locally before being stored.
     */
    public static void setConfig(Config config) {

        if(config == null) {
            config = new KonsoleAutoService.Config();
        }

        KonsoleAutoService.config = config;

    }

    ////////////////////////////////////////////////////////////////////////
    //
    //  Private Methods
    //
    ////////////////////////////////////////////////////////////////////////

    private List<MediaBrowserCompat.MediaItem> buildMediaItems(Context context, ChannelProvider provider, List<ChannelModel> channelList) {

        // A null or empty list gives an empty result.
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();

        if(channelList == null || channelList.size() <= 0) {
            return result;
        }

        for(ChannelModel channel : channelList) {

            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                    .setMediaId(channel.channelId);

            if(StringUtils.isNotEmpty(channel.name)) {
                builder.setTitle(channel.name);
            }
            if(StringUtils.isNotEmpty(channel.shortDesc)) {
                builder.setSubtitle(channel.shortDesc);
            }

            Uri iconUri = provider.getIconUriForChannel(context, channel);
            if(iconUri.equals(Uri.EMPTY)) {
                Bitmap iconBitmap = provider.getBitmapForChannel(context, channel);
                builder.setIconBitmap(iconBitmap);
            } else {
                builder.setIconUri(iconUri);
            }

            // Browsable channels become folders, all others playable items; an item never has both
            // flags.
            int mediaType = MediaBrowserCompat.MediaItem.FLAG_PLAYABLE;
            if(channel.isBrowsable) {
                mediaType = MediaBrowserCompat.MediaItem.FLAG_BROWSABLE;
            }

            // The description, including content style extras for folders, comes from
            // buildDescription.
            MediaDescriptionCompat description = buildDescription(channel, context, provider);

            MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(description, mediaType);

            result.add(item);

        }

        return result;

    }

    /**
     * Builds the description shared by browse items and queue items: id, title, subtitle, and an
     * icon URI when the provider has one, otherwise a bitmap from the provider.
     */
    private MediaDescriptionCompat buildDescription(ChannelModel channel,
                                                    Context context,
                                                    ChannelProvider provider) {

        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                .setMediaId(channel.channelId);

        if(StringUtils.isNotEmpty(channel.name)) {
            builder.setTitle(channel.name);
        }
        if(StringUtils.isNotEmpty(channel.shortDesc)) {
            builder.setSubtitle(channel.shortDesc);
        }

        Uri iconUri = provider.getIconUriForChannel(context, channel);
        // Uri.EMPTY from the provider means "no URI", so the bitmap is used instead.
        if(iconUri.equals(Uri.EMPTY)) {
            Bitmap iconBitmap = provider.getBitmapForChannel(context, channel);
            builder.setIconBitmap(iconBitmap);
        } else {
            builder.setIconUri(iconUri);
        }

        // A folder carries style hints for its own children.
        if(channel.isBrowsable) { // content style hints for the sub channels

            Bundle extras = new Bundle();

            // 0 means no style was set, so browsable children get 1 and playable children get 2;
            // any other value is used for both.
            if(channel.subChannelsContentStyle == 0) {

                extras.putInt(
                        "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT",
                        1);
                extras.putInt(
                        "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT",
                        2);

            } else {

                extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", channel.subChannelsContentStyle);
                extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", channel.subChannelsContentStyle);

            }

            builder.setExtras(extras);

        }

        return builder.build();
    }

    /**
     * Stores the position before pausing, so it reflects where playback stopped.
     */
    private void pausePlayback() {

        if(player != null) {

            savedPosition = player.getCurrentPosition();
            player.setPlayWhenReady(false);

        }

    }

    /**
     * Rebuilds the queue from playable channels only, skipping null entries and folders, with
     * contiguous ids. Example: [A, folder B, C] gives A with id 0 and C with id 1.
     */
    private void buildQueue(List<ChannelModel> channelList) {

        Log.d(APP_TAG, "createPlayQueueItemsList :: Channels Size = " + channelList.size());

        Context context = getApplicationContext();
        // Without a ChannelProvider the old queue stays as it is, since the return comes before
        // clear().
        if(!(context instanceof ChannelProvider)) {
            return;
        }

        ChannelProvider provider = ((ChannelProvider) context);

        long id = 0L;
        queue.clear();

        for(ChannelModel channel : channelList) {

            if(channel == null || channel.isBrowsable) {
                continue;
            }

            MediaDescriptionCompat description = buildDescription(channel, context, provider);

            MediaSessionCompat.QueueItem queueItem = new MediaSessionCompat.QueueItem(description, id);

            queue.add(queueItem);

            id++;

        }

        Log.d(APP_TAG, "createPlayQueueItemsList :: Queue Size = " + queue.size());

    }

    /**
     * No connectivity service or no active network counts as offline; a network still connecting
     * counts as online.
     */
    private boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());

    }

    /**
     * Steps: clear extras, find the channel, mark it current, prepare its stream, then, only if
     * preparing worked, queue, start, seek podcast progress, fill listener extras, activate the
     * session and publish metadata.
     */
    private void playChannel(String channelId, boolean reset) {

        // Clears the previous channel's keys so none carry over into this channel's events.
        extras.clear();

        ChannelModel channel = findChannel(channelId);

        // Unknown ids and folders are ignored, and currentChannel keeps its old value.
        if(channel == null || channel.isBrowsable) {
            return;
        }

        // Set before preparing, so if the source cannot be prepared currentChannel still points at
        // the new channel.
        currentChannel = channel;

        if(prepareSource(channel.streamUrl, channel.fetchIcyMetadata)) {

            // Queues the siblings in channelList only when asked; skip and reconnect paths keep
            // the existing queue.
            if(reset) { // build queue
                buildQueue(channelList);
            }

            player.setPlayWhenReady(true);

            if(currentChannel.tag instanceof PodcastEpisodeDataObject) {
                // The stored progress is multiplied by 1000 before seeking, e.g. 90 becomes 90000;
                // 0 or less starts from the beginning.
                long position = 1000L * ((PodcastEpisodeDataObject) currentChannel.tag).getPositionProgress();
                if (position > 0) {
                    Log.d(APP_TAG, "playStream (" + channelId + ") - seekTo :: " + position);
                    player.seekTo(position);
                }
            }

            if (config.listener != null) {
                extras.putString("channelId", currentChannel.channelId);
                extras.putLong("duration", -1L);
                extras.putLong("position", 0);
                extras.putBoolean("isLive", false);
                // Sends a new ChannelModel built from the current one, so the listener's object is
                // separate from the one in channelMap.
                extras.putSerializable("channelObj", new ChannelModel(currentChannel));
            }

            // activate session
            mediaSession.setActive(true);

            String title = channel.name;
            String artistName = channel.shortDesc;
            String coverUrl = channel.coverUrl;
            String description = channel.name;

            // Seekability may not be known before the player is ready; updatePlaybackState
            // publishes metadata again on PLAYING or PAUSED.
            updateMetadata(title, artistName, coverUrl, description, player.isCurrentWindowSeekable());

        }

    }

    private void releasePlayer() {

        if (player != null) {
            // Removing the listener first keeps stop and release from sending state changes into
            // handlePlayerState during teardown.
            player.removeListener(this);
            if (isPlaying()) {
                player.stop();
            }
            player.release();
        }

        player = null;

    }

    /**
     * Maps ExoPlayer states to session states and, when a listener is set, to listener events with
     * a copy of extras. Events read currentChannel.channelKey, so they expect a channel to be
     * current.
     */
    private void handlePlayerState(boolean playWhenReady, int state) {

        if(player == null) {
            return;
        }

        Log.d(APP_TAG, "onPlayerStateChanged :: " + state + "  -> playWhenReady :: " + playWhenReady);

        switch (state) {

            case Player.STATE_IDLE: {

                ExoPlaybackException err = player.getPlayerError();
                // An IDLE that comes with a source error keeps the ERROR state set by
                // onPlayerError instead of showing STOPPED.
                if (err != null && err.type == ExoPlaybackException.TYPE_SOURCE) { // prevent transition into IDLE
                    return;
                }

                updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);

                if (config.listener != null) {
                    // Reports the position stored when pausing, stopping or seeking, since after a
                    // stop the player's own position may already be reset.
                    extras.putLong("position", savedPosition);
                    config.listener.onPlayerStopEvent(currentChannel.channelKey, new Bundle(extras));
                }

                break;

            }
            case Player.STATE_BUFFERING:

                updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);

                if (config.listener != null) {

                    // Each buffering step resets duration, position and live flag to placeholders
                    // until READY fills real values.
                    extras.putString("channelId", currentChannel.channelId);
                    extras.putLong("duration", -1L);
                    extras.putLong("position", 0);
                    extras.putBoolean("isLive", false);

                    config.listener.onPlayerBufferEvent(currentChannel.channelKey, new Bundle(extras));
                }

                break;

            case Player.STATE_READY:

                if (config.listener != null) {

                    long duration = player.getDuration();

                    // Fills the extras before the branch so both the start and the pause event get
                    // the current duration, position and live flag.
                    extras.putLong("duration", duration >= 0 ? duration : -1L);
                    extras.putLong("position", player.getCurrentPosition());
                    extras.putBoolean("isLive", !player.isCurrentWindowSeekable());

                }

                if(playWhenReady) {

                    // Live channels without ICY metadata get a song info fetch 3000 ms after they
                    // start; seekable ones do not poll.
                    if(currentChannel != null && currentChannel.fetchIcyMetadata == false && isSeekable() == false) {
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 3000);
                    }

                    updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);

                    if (config.listener != null) {
                        config.listener.onPlayerStartEvent(currentChannel.channelKey, new Bundle(extras));
                    }

                }

                else {

                    updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);

                    if (config.listener != null) {
                        config.listener.onPlayerPauseEvent(currentChannel.channelKey, new Bundle(extras));
                    }

                }

                break;

            case Player.STATE_ENDED:

                // The end of a stream shows as STOPPED.
                updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);

                if (config.listener != null) {
                    extras.putLong("position", player.getCurrentPosition());
                    config.listener.onPlayerEndedEvent(currentChannel.channelKey, new Bundle(extras));
                }

                // check if we have a next item
                int index1 = (int) currentQueueId();
                // currentQueueId() returns -1 when no entry matches, so -1 yields index 0 and the
                // first queued item plays next; the return here stops auto-advance after the last
                // queue entry or when the queue has one item or fewer.
                if(queue.size() <= 1 || index1 >= queue.size()-1) {
                    return;
                }

                // The queue id is used as the index, since buildQueue numbers items in order.
                // Example: three items with current id 1 plays id 2.
                MediaSessionCompat.QueueItem item = queue.get(index1 + 1);
                if(item != null) {
                    // reset false keeps the queue, so auto-advance walks through it.
                    playChannel(item.getDescription().getMediaId(), false);
                }

                break;

            default:

                updatePlaybackState(PlaybackStateCompat.STATE_NONE);

                break;

        }

    }

    /**
     * Adds channels depth first, each parent before its subchannels; an id seen again replaces the
     * earlier entry.
     */
    private void addChannelsToMap(Map<String, ChannelModel> map, List<ChannelModel> channelList) {

        for(ChannelModel channel : channelList) {

            map.put(channel.channelId, channel);

            if(channel.subChannels != null && channel.subChannels.size() > 0) {
                addChannelsToMap(map, channel.subChannels);
            }

        }

    }

    private ChannelModel findChannel(String channelId) {

        // Empty or null ids find nothing, so playChannel ignores them.
        if(StringUtils.isEmpty(channelId)) {
            return null;
        }

        return channelMap.get(channelId);

    }

    // Helper methods
    private ChannelModel nextChannel() {

        // -1 means the current channel is not in a queue of two or more, so there is no next
        // channel.
        int currentQueueId = (int) currentQueueId();
        if(currentQueueId < 0) {
            return null;
        }

        MediaSessionCompat.QueueItem item = null;

        int index = currentQueueId;
        // Wraps from the last item to the first. Example: three items with current id 2 gives
        // index 0.
        if(index == queue.size()-1) {
            index = 0;
        } else {
            index = index + 1;
        }

        item = queue.get(index);
        if(item != null) {
            String mediaId = item.getDescription().getMediaId();
            // The returned channel is looked up again in channelMap, so a channel no longer in the
            // map gives null.
            return channelMap.get(mediaId);
        }

        return null;

    }

    private ChannelModel previousChannel() {

        int currentQueueId = (int) currentQueueId();
        if(currentQueueId < 0) {
            return null;
        }

        MediaSessionCompat.QueueItem item = null;

        int index = currentQueueId;
        // Wraps from the first item to the last. Example: three items with current id 0 gives
        // index 2.
        if(index == 0) {
            index = queue.size()-1;
        } else {
            index = index -1;
        }

        item = queue.get(index);
        if(item != null) {
            String mediaId = item.getDescription().getMediaId();
            return channelMap.get(mediaId);
        }

        return null;

    }

    /**
     * A READY player simply resumes where it is. From any other state, such as IDLE after onStop
     * or ENDED, the current channel is prepared again from its start, or from its podcast
     * progress.
     */
    private void resumePlayback() {

        if(player == null) {
            return;
        }

        int state = player.getPlaybackState();
        Log.d(APP_TAG, "resumeStream :: " + state);

        if(state == Player.STATE_READY) {

            savedPosition = player.getCurrentPosition();
            player.setPlayWhenReady(true);

        }
        else {
            if(currentChannel != null) {
                playChannel(currentChannel.channelId, false);
            }
        }

    }

    private void seekByOffset(Player player, long offsetMs) {

        // Clamps to the range 0 to duration. Example: at 5000 ms, a rewind of 10000 gives -5000,
        // clamped to 0; at 95000 ms with duration 100000, a forward of 10000 is clamped to 100000.
        long newPosition = player.getCurrentPosition() + offsetMs;
        long duration = player.getDuration();
        // An unknown duration leaves the upper bound open.
        if (duration != C.TIME_UNSET) {
            newPosition = Math.min(newPosition, duration);
        }
        newPosition = Math.max(newPosition, 0);

        player.seekTo(newPosition);

        Log.d(APP_TAG, "seekToOffset :: " + newPosition);

        // Stored so a network restart can seek back here.
        savedPosition = newPosition;

    }

    private void stopPlayback() {

        if(player != null) {

            savedPosition = player.getCurrentPosition();
            // stop(true) also clears the prepared source, which is why resumePlayback prepares the
            // channel again.
            player.stop(true);

        }

    }

    /**
     * Publishes title, artist and description to the session, with cover art as a URI when one is
     * available and as a bitmap otherwise.
     */
    private void updateMetadata(final String title,
                                final String artistName,
                                final String coverUrl,
                                final String description,
                                final boolean seekable) {

        Log.d(APP_TAG, "setMediaSessionMetadata :: " + title + " - " + artistName);

        if(mediaSession == null || player == null) {
            return;
        }

        Uri iconUri = null;
        Bitmap iconBitmap = null;

        Context context1 = getApplicationContext();

        // With no cover URL, the provider's channel icon is used: its URI, or when that is
        // Uri.EMPTY, a bitmap with the URI set back to null.
        if(StringUtils.isEmpty(coverUrl) && context1 instanceof ChannelProvider) {

            ChannelProvider provider = ((ChannelProvider) context1);

            iconUri = provider.getIconUriForChannel(getApplicationContext(), currentChannel);
            if(iconUri.equals(Uri.EMPTY)) {

                iconBitmap = provider.getBitmapForChannel(context1, currentChannel);
                iconUri = null;
            }

        } else { // cover url

            iconUri = Uri.parse(coverUrl);

        }

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()

                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artistName)

                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)

                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, artistName)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, description)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, description);

        // A non-empty URI becomes the art URI; otherwise the bitmap, which may be null, is stored
        // as art.
        if(iconUri != null && StringUtils.isNotEmpty(iconUri.toString())) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, iconUri.toString());
        }
        else {
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, iconBitmap);
        }

        // Only a seekable stream with a known positive duration gets a duration; live streams get
        // -1.
        if (seekable && player.getDuration() > 0) {
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, player.getDuration());
        }
        else {
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION,-1);
        }

        MediaMetadataCompat metadata = builder.build();

        mediaSession.setMetadata(metadata);

    }

    // PlaybackState

    private long availableActions(boolean reset) {
        // Play/pause and stop are always offered. Skip to queue item needs a non-empty queue, next
        // and previous need the current channel in the queue, and fast forward and rewind follow
        // the flag, which is true when updatePlaybackState added the custom seek actions.
        long actions =
                PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_STOP;

        if(queue.size() >= 1) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM;
        }

        int id = (int) currentQueueId();
        // -1 also covers a queue of one item, where next and previous would lead back to the same
        // channel.
        if(id != -1) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                       PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }

        if(reset) {
            actions |= PlaybackStateCompat.ACTION_FAST_FORWARD | PlaybackStateCompat.ACTION_REWIND;
        }

        return actions;
    }

    /**
     * Returns the id of the first queue item whose media id matches the current channel, or -1
     * when there is no current channel, the queue has one item or fewer, or nothing matches.
     */
    private long currentQueueId() {

        if(currentChannel == null || queue.size() <= 1) {
            return -1;
        }

        for(MediaSessionCompat.QueueItem item : queue) {
            if(StringUtils.equals(
                    item.getDescription().getMediaId(),
                    currentChannel.channelId)) {
                return item.getQueueId();
            }
        }

        return -1;

    }

    /**
     * Builds the full session state each time: position, actions, custom seek actions, active
     * queue item, error message and queue, then refreshes metadata for PLAYING and PAUSED.
     */
    private void updatePlaybackState(int state) {

        Log.d(APP_TAG, "setMediaSessionPlaybackState :: " + state);

        if(mediaSession == null) {
            return;
        }

        // A position is given only for PLAYING or PAUSED with a non-negative duration; otherwise
        // it stays unknown.
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        if(state == PlaybackStateCompat.STATE_PLAYING
                || state == PlaybackStateCompat.STATE_PAUSED) {

            if(player != null && player.getDuration() >= 0) {
                position = player.getCurrentPosition();
            }

        }

        // Actions
        boolean addCustomActions = false;

        List<PlaybackStateCompat.CustomAction> customActionList = new ArrayList<>();
        // Seek buttons appear only for a seekable stream with a known positive duration while
        // playing or paused, or while buffering after a seek or pause stored a positive position.
        if((state == PlaybackStateCompat.STATE_PLAYING ||
                state == PlaybackStateCompat.STATE_PAUSED ||
                (state == PlaybackStateCompat.STATE_BUFFERING && savedPosition > 0))
                &&
                (player != null
                        && player.isCurrentWindowSeekable()
                        && player.getDuration() > 0)) { // add custom actions

            int ic_fast_forward = R.drawable.ic_forward;
            int ic_fast_rewind = R.drawable.ic_rewind;

            // The numbered icons are used only when both steps match: 10000 ms picks the 10 second
            // pair, 30000 ms the 30 second pair, and other values keep the plain icons.
            if(config.rewindMs == config.fastForwardMs) {

                if (config.fastForwardMs == 10000) {

                    ic_fast_forward = R.drawable.ic_forward_10;
                    ic_fast_rewind = R.drawable.ic_rewind_10;

                } else if (config.fastForwardMs == 30000) {

                    ic_fast_forward = R.drawable.ic_forward_30;
                    ic_fast_rewind = R.drawable.ic_rewind_30;

                }

            }

            customActionList.add(
                    new PlaybackStateCompat.CustomAction.Builder(
                        "rewind",
                            "zurück", ic_fast_rewind ).build());

            customActionList.add(
                    new PlaybackStateCompat.CustomAction.Builder(
                            "fast_forward",
                            "vor", ic_fast_forward).build());

            addCustomActions = true;

        }

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setState(state, position, 1f)
                .setActions(availableActions(addCustomActions))
                .setActiveQueueItemId(currentQueueId());

        if(state == PlaybackStateCompat.STATE_ERROR) {

            String errMsg = getString(R.string.playback_error_message);

            // An HTTP source error adds the second message line on top of the general playback
            // error text.
            if(player.getPlayerError()!= null && player.getPlayerError().type == ExoPlaybackException.TYPE_SOURCE &&
                    player.getPlayerError().getSourceException() instanceof HttpDataSource.HttpDataSourceException) {
                errMsg += "\n" + getString(R.string.no_internet_message);
            }

            stateBuilder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, errMsg);

        }

        for(PlaybackStateCompat.CustomAction action : customActionList) {
            stateBuilder.addCustomAction(action);
        }

        mediaSession.setPlaybackState(stateBuilder.build());

        // Queue
        if(queue.size() > 0) {
            // A non-empty queue is published with its title; an empty one clears the queue shown
            // by clients.
            mediaSession.setQueue(queue);
            mediaSession.setQueueTitle(getString(R.string.playing_queue_title));
        } else {
            mediaSession.setQueue(null);
        }

        // Metadata

        if(state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED) {

            // Sets channel name and description again on every PLAYING or PAUSED change, replacing
            // song info until the next refresh brings it back.
            String title = currentChannel.name;
            String artistName = currentChannel.shortDesc;
            String coverUrl = currentChannel.coverUrl;
            String description = currentChannel.name;

            updateMetadata(title, artistName, coverUrl, description, player.isCurrentWindowSeekable());

        }

    }

    private void initPlayer() {

        // Creates the player only once; onCreate is its only caller.
        if(player == null) {

            player = new SimpleExoPlayer.Builder(this).build();
            player.addListener(this);

            // Set audio stream type to music constant.
            player.setAudioAttributes(audioAttributes, true);

            // The system HTTP agent is the default, replaced by the provider's own user agent when
            // that is non-empty.
            String userAgent = System.getProperty("http.agent");
            Context context1 = getApplicationContext();
            if(context1 instanceof ChannelProvider) {
                ChannelProvider provider = (ChannelProvider) context1;
                String customUserAgent = provider.customUserAgent();
                if(StringUtils.isNotEmpty(customUserAgent)) {
                    userAgent = customUserAgent;
                }
            }

            dataSourceFactory = new DefaultDataSourceFactory(this, userAgent);

        }

    }

    /**
     * Returns true only when the player exists, the URL is non-empty and a media source could be
     * made for it; playChannel starts playback only then.
     */
    private boolean prepareSource(String url, boolean fetchIcyInfo) {

        if (player == null) {
            return false;
        }

        MediaSource mediaSource = null;

        if (StringUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);

        // Removing first and adding only for ICY channels keeps at most one registration of this
        // output.
        player.removeMetadataOutput(this);
        if (fetchIcyInfo) { // enable ICY info
            player.addMetadataOutput(this);
        }

        mediaSource = createMediaSource(uri);
        if (mediaSource == null) {
            return false;
        }

        // Preparing replaces whatever the player was playing before.
        player.prepare(mediaSource);

        return true;

    }

    private MediaSource createMediaSource(Uri uri) {
        // The type is inferred from the last path segment. Example: a URL ending in "live.m3u8"
        // gives HLS, one ending in ".mpd" gives DASH, and a URL with no last segment is played as
        // progressive.
        int type = C.TYPE_OTHER;
        if(!StringUtils.isNotEmpty(uri.getLastPathSegment())) {
            type = C.TYPE_OTHER;
        } else {
            type = Util.inferContentType(uri.getLastPathSegment());
        }

        switch (type) {
            case C.TYPE_SS:
                // Each factory gets its own RetryPolicy, so all stream types retry with the
                // configured count and delay.
                return new SsMediaSource.Factory(dataSourceFactory)
                        .setLoadErrorHandlingPolicy(new RetryPolicy())
                        .createMediaSource(uri);
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                        .setLoadErrorHandlingPolicy(new RetryPolicy())
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .setLoadErrorHandlingPolicy(new RetryPolicy())
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .setLoadErrorHandlingPolicy(new RetryPolicy())
                        .createMediaSource(uri);
            default: {
                // A type not covered above gives null, and prepareSource then returns false.
                return null;
            }
        }
    }

}
