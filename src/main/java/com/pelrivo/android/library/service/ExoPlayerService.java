/*
 * Runs media playback inside an Android Service around a single SimpleExoPlayer, which in-process
 * clients reach through LocalBinder after binding. A client stores a MediaInfos with
 * setCurrentMediaInfos and then calls play, which creates the player on demand, requests audio
 * focus, prepares a MediaSource chosen from the URL's last path segment and applies any start
 * position. Player state changes come back through onPlayerStateChanged, are deduplicated, and are
 * passed on to registered ExoPlayerListener objects; READY with playWhenReady true also moves the
 * service to the foreground. HTTP read and open errors are retried after a delay through
 * retryHandler up to a fixed count, and audio focus changes pause, stop, duck or resume playback.
 */
package com.pelrivo.android.library.service;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.pelrivo.android.library.data.BaseDataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

@Deprecated
public class ExoPlayerService extends Service implements com.google.android.exoplayer2.ExoPlayer.EventListener, DefaultDrmSessionManager.EventListener, AudioManager.OnAudioFocusChangeListener, SimpleExoPlayer.VideoListener {
    public static final int RENDERER_COUNT= 4;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_METADATA = 3;
    private SimpleExoPlayer player;
    private Handler mainHandler;
    private Format videoFormat;
    private static int customNotificationId = 1;
    /**
     * Reconnect policy: at most this many consecutive retries, each scheduled this many
     * milliseconds after the failing error; reconnectTryCount counts them and is reset once
     * playback reaches READY with playWhenReady true, or after the limit is exceeded.
     */
    private static final int MAX_RECONNECT_TRY_COUNT = 10;
    private static final int RECONNECT_TRY_DELAY = 5000;
    private int reconnectTryCount;
    // The renderer building state.
    private static final int RENDERER_BUILDING_STATE_IDLE = 1;
    private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    private static final int RENDERER_BUILDING_STATE_BUILT = 3;
    private int rendererBuildingState;
    /**
     * The last state pair passed to reportPlayerStateChange; maybeReportPlayerState compares
     * against both, so repeated callbacks with an unchanged pair notify listeners only once.
     */
    private int lastReportedPlaybackState;
    private boolean lastReportedPlayWhenReady;
    /**
     * Set whenever the player needs a fresh MediaSource (new player, stop, end of stream, error or
     * restart) and cleared by preparePlayer right after it calls prepare.
     */
    private boolean playerNeedsPrepare;
    private Uri contentUri;
    private String contentId;
    private String provider;
    private String contentType;
    /**
     * mVolumeWasLowered records a duck so the next focus gain raises the stream volume again;
     * mWasPlayingWhenTransientLoss records that playback was READY at a transient loss, so the
     * next gain restarts it and hideNotification keeps the focus request registered in the
     * meantime.
     */
    private boolean mVolumeWasLowered = false;
    private boolean mWasPlayingWhenTransientLoss = false;
    /**
     * Shared by the adaptive track selector of every player this class creates; the data sources
     * use the per-player bandwidthMeter field instead.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER =
            new DefaultBandwidthMeter();
    private DataSource.Factory mediaDataSourceFactory;

    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;

    private AudioTrack mCurrentAudioTrack;
    private AudioManager mAudioManager;
    /**
     * Video listeners live in a copy-on-write list and are iterated directly, while
     * mExoPlayerListeners is a plain ArrayList that each notifier copies before iterating, so a
     * listener may unregister from inside its callback.
     */
    private CopyOnWriteArrayList<ExoVideoPlayerListener> listeners;
    private DefaultBandwidthMeter bandwidthMeter;
    private DebugTextViewHelper debugViewHelper;
    private List<ExoPlayerListener> mExoPlayerListeners;
    /**
     * Helper class for defining notification characteristics.
     */
    public static class NotifactionInfos<T extends Activity> {
        private Bitmap largeIcon;
        private String title;
        private String text;
        /**
         * smallIcon serves both as the notification icon and, in startForeground, as the id under
         * which the built notification is posted; targetIntentClass is the Activity opened when
         * the notification is tapped.
         */
        private int smallIcon;
        private Class<T> targetIntentClass;

        /**
         * Delegates with a null large icon, which startForeground then leaves off the
         * notification.
         */
        public NotifactionInfos(int smallIcon, String title, String text, Class targetIntentClass){
            this(smallIcon, null, title, text, targetIntentClass);
        }

        public NotifactionInfos(int smallIcon, Bitmap largeIcon, String title, String text, Class targetIntentClass){
            this.smallIcon = smallIcon;
            this.largeIcon = largeIcon;
            this.title = title;
            this.text = text;
            this.targetIntentClass = targetIntentClass;
        }

        /**
         * Copies the builder's fields; a builder whose smallIcon was never set passes 0.
         */
        public NotifactionInfos(Builder b){
            this.title = b.title;
            this.text = b.text;
            this.smallIcon = b.smallIcon;
            this.largeIcon = b.largeIcon;
            this.targetIntentClass = b.targetIntentClass;
        }

        /**
         *  Helper for {@link NotifactionInfos}
         */
        public static class Builder<T extends Activity>{
            private Bitmap largeIcon;
            private String title;
            private String text;
            private int smallIcon;
            private Class targetIntentClass;

            /**
             * Title and text are the only values taken up front; the icons and the target class
             * keep their defaults unless set through the chained setters below, each of which
             * returns the same builder.
             */
            public Builder(String title, String text){
                this.title = title;
                this.text = text;
            }

            public Builder largeIcon(Bitmap bmp){
                this.largeIcon = bmp;
                return this;
            }

            public Builder smallIcon(int resId){
                this.smallIcon = resId;
                return this;
            }

            public Builder targetIntentClass(Class<T> targetIntentClass){
                this.targetIntentClass = targetIntentClass;
                return this;
            }

            public NotifactionInfos build(){
                return new NotifactionInfos(this);
            }
        }
    }

    /**
     * Helper class for defining information which is needed to play the media, e.g. url, notificationInfos, ...
     */
    public static class MediaInfos {
        private String url;
        private BaseDataObject mediaObject;
        /**
         * needsSeek marks seekable media: it allows seek(), makes preparePlayer apply
         * startPosition, lets playAudio resume a READY player without re-preparing when the URL
         * matches, and makes focus loss pause instead of stop.
         */
        private boolean needsSeek;
        /**
         * Start position in milliseconds; pause, releasePlayer and tryReconnect overwrite it with
         * the player's current position, so the next prepare of seekable media resumes there.
         */
        private int startPosition;
        private NotifactionInfos notifactionInfos;
        /**
         * When set, startForeground shows this notification in preference to one built from
         * notifactionInfos.
         */
        private Notification customNotification;
        // toggles background usage based on boolean
        private boolean playInBackground;
        private boolean isLocal;
        /**
         * If present, prepare attaches the player to this view before preparing the source.
         */
        private SimpleExoPlayerView playerView;

        public MediaInfos(Builder b){
            this.url = b.url;
            this.mediaObject = b.mediaObject;
            this.needsSeek = b.needsSeek;
            this.startPosition = b.startPosition;
            this.notifactionInfos = b.notifactionInfos;
            this.playInBackground = b.playInBackground;
            this.isLocal = b.isLocal;
            this.playerView = b.playerView;
            this.customNotification= b.customNotification;
        }

        public boolean needsSeek() {
            return needsSeek;
        }

        public int getStartPosition() {
            return startPosition;
        }

        public BaseDataObject getMediaObject() { return mediaObject; }

        public NotifactionInfos getNotifactionInfos() { return notifactionInfos;}

        public boolean playInBackground() { return playInBackground; }

        public String getUrl() { return url; }

        public boolean isLocal() { return isLocal; }
        public SimpleExoPlayerView getView() { return playerView; }

        public void setStartPosition(int startPosition) { this.startPosition = startPosition; }

        @Override
        public String toString() {
            // Used in the debug logs of play, prepare, stop and hasMediaInfosChanged.
            return url + " | " + needsSeek + " | " + mediaObject;
        }
        /**
         * Builderclass for {@link MediaInfos}
         */
        public static class Builder{
            private String url;
            private BaseDataObject mediaObject;
            private boolean needsSeek;
            private boolean playInBackground;
            private int startPosition;
            private NotifactionInfos notifactionInfos;
            /**
             * All options start at Java defaults (false, 0, null) until set; url is the only one
             * build checks.
             */
            private boolean isLocal = false;
            private SimpleExoPlayerView playerView;
            private Notification customNotification;

            public Builder(String url){
                this.url = url;
            }

            public MediaInfos build(){
                // StringUtils.isEmpty decides whether the URL counts as missing, in which case build fails with
                // IllegalStateException.
                if(StringUtils.isEmpty(url)){
                    throw new IllegalStateException("url must be set");
                }
                return new MediaInfos(this);
            }
            public Builder mediaObject(BaseDataObject mediaObject){
                this.mediaObject = mediaObject;
                return this;
            }
            public Builder needsSeek(boolean needsSeek){
                this.needsSeek = needsSeek;
                return this;
            }
            public Builder startPosition(int startPosition){
                this.startPosition = startPosition;
                return this;
            }
            public Builder notifactionInfos(NotifactionInfos notifactionInfos) {
                this.notifactionInfos = notifactionInfos;
                return this;
            }
            public Builder isLocal(boolean isLocal) {
                this.isLocal = isLocal;
                return this;
            }
            public Builder videoPlayerView(SimpleExoPlayerView playerView) {
                this.playerView = playerView;
                return this;
            }
            public Builder customNotification(Notification customNotification) {
                this.customNotification = customNotification;
                return this;
            }
            @Deprecated
            public Builder playInBackground(boolean playInBackground){
                this.playInBackground = playInBackground;
                return this;
            }
        }

        /**
         * Lets a caller swap the notification after build; startForeground reads it again on each
         * transition into READY with playWhenReady true.
         */
        public void setCustomNotification(Notification customNotification) {
            this.customNotification = customNotification;
        }

        public Notification getCustomNotification() {
            return customNotification;
        }
    }

    private static final String TAG = "ExoPlayerService";
    /**
     * mCurrentMediaInfos is what the client wants played next; mPlayingMediaInfos is what was last
     * handed to the player, set by preparePlayer and playAudio and cleared by stop, and
     * hasMediaInfosChanged compares their URLs.
     */
    private ExoPlayerService.MediaInfos mCurrentMediaInfos;
    private ExoPlayerService.MediaInfos mPlayingMediaInfos = null;


    public MediaInfos getCurrentMediaInfos() {
        return mCurrentMediaInfos;
    }

    /**
     * Only stores the value; nothing is prepared until play, play(boolean) or prepare is called.
     */
    public void setCurrentMediaInfos(MediaInfos mediaInfos) {
        this.mCurrentMediaInfos = mediaInfos;
    }

    /**
     * Listener for events being invoked by this service.
     */
    public interface ExoVideoPlayerListener{
        /**
         * Forwarded from the player's video callbacks to every registered video listener, in
         * registration order.
         */
        void onRenderedFirstFrame();
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * Listener for events being invoked by this service.
     */
    public interface ExoPlayerListener{
        /**
         * These callbacks are made from reportPlayerStateChange, stop, pause, onPlayerError and
         * tryReconnect; onStreamStart is posted to the main looper, the others run synchronously
         * on the calling thread.
         */
        public void onStreamStart();
        public void onStreamPause();
        public void onStreamComplete();
        public void onStreamStop();
        public void onStreamError(Exception streamError);
        public void onStreamBuffering();
        public void onAudioTrackCreated(AudioTrack audioTrack);
        public void onMetaDataUpdate(String value, String type);
    }

    /**
     * Prepare the player to play the media found at {@link ExoPlayerService#getCurrentMediaInfos()}
     */
    public void prepare(){
        // Requires mCurrentMediaInfos and player to be non-null, since the URL is read and the
        // player prepared without checks; the view, if any, is bound first so it shows the new
        // media.
        if(getCurrentMediaInfos()!=null && getCurrentMediaInfos().getView()!=null) {
            getCurrentMediaInfos().getView().setPlayer(player);
        }
        player.prepare(buildMediaSource(Uri.parse(getCurrentMediaInfos().getUrl())));
    }

    /**
     * Holds a high-performance Wi-Fi lock and a partial wake lock, both tagged with TAG, so the
     * network and CPU stay on while the screen is off; releaseLocks undoes both.
     */
    private void aquireLocks() {
        Context context = getApplicationContext();
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int wifiLockMode = android.net.wifi.WifiManager.WIFI_MODE_FULL_HIGH_PERF;
        wifiLock = wm.createWifiLock(wifiLockMode, TAG);
        wifiLock.acquire();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        wakeLock.acquire();
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * With false no transfer listener is attached, so loads through this factory are not counted
     * by the meter; buildMediaSource uses it for DASH and SmoothStreaming manifests while segments
     * go through mediaDataSourceFactory, which does report to the meter.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return new DefaultDataSourceFactory(this, useBandwidthMeter ? bandwidthMeter : null,
                buildHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The user agent combines the app's package info with the system http.agent property;
        // connect and read timeouts are 8000 ms each, and redirects between HTTP and HTTPS are
        // followed.
        String userAgent = Util.getUserAgent(this, System.getProperty("http.agent"));
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter, 8000, 8000, true );
    }

    private MediaSource buildMediaSource(Uri uri) {
        // The initial value is kept only when the URI has no last path segment; otherwise
        // Util.inferContentType decides from the segment's extension, for example a segment ending
        // in .m3u8 selects HLS and one ending in .mpd selects DASH.
        int type = 3;
        if(StringUtils.isNotEmpty(uri.getLastPathSegment())){
            type = Util.inferContentType(uri.getLastPathSegment());
        }
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, null);
            case C.TYPE_SS:
                return new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, null);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, null);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, null);
            // A type without a case here fails with IllegalStateException, which prepare passes on
            // to its caller.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private void createExoPlayer() {
        // Idempotent: everything is built only when no player exists, so playStart and
        // preparePlayer can call it freely; a new player always starts with playerNeedsPrepare
        // true so the first preparePlayer call prepares it.
        if(player==null) {
            // Replaces the handler created in onCreate with one bound to the calling thread's
            // looper; the media sources built later post their events to it.
            mainHandler = new Handler();
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            this.bandwidthMeter = bandwidthMeter;
            mediaDataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter,
                    buildHttpDataSourceFactory(bandwidthMeter));
            // Adaptive track selection estimates the available bitrate from the shared static
            // meter.
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            DefaultLoadControl loadControl = new DefaultLoadControl();
            // In this mode any extension renderers present on the classpath are added alongside
            // the built-in ones.
            DefaultRenderersFactory defaultRenderersFactory= new DefaultRenderersFactory(this, null, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
            player = ExoPlayerFactory.newSimpleInstance(defaultRenderersFactory, trackSelector);
            // The service receives both player events and video events; these callbacks drive the
            // state and video notifications sent to listeners.
            player.addListener(this);
            player.setVideoListener(this);
            playerNeedsPrepare = true;
        }
    }

    private void releasePlayer() {
        // Saves the current position into mCurrentMediaInfos before release so a later play
        // resumes there when needsSeek is set; createExoPlayer then builds a new player on the
        // next play.
        if (player != null) {
            debugViewHelper = null;
            if (mCurrentMediaInfos != null) {
                mCurrentMediaInfos.setStartPosition((int) player.getCurrentPosition());
            }
            player.release();
            player = null;
        }
    }

    private void releaseLocks() {
        // Must follow aquireLocks, because both locks are dereferenced without a null check and
        // nulled afterwards, so each release needs a fresh acquire.
        wakeLock.release();
        wakeLock = null;

        wifiLock.release();
        wifiLock = null;
    }

    private void maybeReportPlayerState(boolean playWhenReady, int newState) {
        // Example: READY with playWhenReady true followed by another READY/true callback reports
        // once; a later switch to READY/false reports again, as a pause.
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != newState) {
            reportPlayerStateChange(playWhenReady, newState);
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = newState;
        }
    }

    private void playStart(boolean playWhenReady) {
        // Without current media infos nothing is created or played; otherwise the player is
        // created if needed before playAudio inspects its state.
        if(mCurrentMediaInfos == null) {
            Log.e(TAG,"called playStart without mCurrentMediaInfos => return");
            return;
        }

        createExoPlayer();

        playAudio(playWhenReady);
    }

    public void play(){
        // Same as play(true): prepares if needed and starts as soon as the player is ready.
        playStart(true);
    }

    /**
     * Plays the media given by the current {@link MediaInfos}, preparing the player again where
     * its state or the media requires it.
     * @see ExoPlayerService#prepare()
     * @param playWhenReady whether playback starts as soon as the player is ready
     */
    private void playAudio(boolean playWhenReady) {
        Log.d(TAG, "called playAudio: " + mCurrentMediaInfos + " (" + player.getPlaybackState() + ")");


        // Chooses by state: IDLE prepares directly, BUFFERING and ENDED rewind to 0 and force a
        // fresh prepare, READY resumes in place only for the same seekable URL, and any other
        // state is only logged.
        switch (player.getPlaybackState()) {
            case Player.STATE_IDLE:
                preparePlayer(playWhenReady);
                return;
            case Player.STATE_BUFFERING:
                Log.i(TAG, "called playInternal in playing state => call stop, set state to playStart after stopping and return");
                player.seekTo(0L);
                playerNeedsPrepare = true;
                preparePlayer(playWhenReady);
                return;
            case Player.STATE_READY:
                // The same URL, compared ignoring case, together with needsSeek means the already
                // prepared source is reused: only the position is adjusted and playback toggled.
                if ( (mCurrentMediaInfos != null && mPlayingMediaInfos != null) && (mCurrentMediaInfos.needsSeek && mCurrentMediaInfos.url.equalsIgnoreCase(mPlayingMediaInfos.url))) {
                    // if a position within the stream is given: set the settings and start to play
                    if(mCurrentMediaInfos.startPosition != player.getCurrentPosition()){
                        try {
                            // Clamps to a known duration; example: duration 20000 and
                            // startPosition 30000 seeks to 20000, while an unknown duration (0)
                            // seeks straight to startPosition, and a seek that throws stops the
                            // player.
                            player.seekTo(getDuration() > 0 ? Math.min(getDuration(), mCurrentMediaInfos.startPosition) : mCurrentMediaInfos.startPosition);
                        } catch (Exception ex)  {
                            player.stop();
                            Log.d(TAG, "seekTo out of bounds");
                        }
                    }
                    // If focus is refused, the player keeps its current playWhenReady and
                    // mPlayingMediaInfos is left unchanged.
                    if (requestAudioFocus()) {
                        player.setPlayWhenReady(playWhenReady);
                        mPlayingMediaInfos = mCurrentMediaInfos;
                    }
                } else {
                    // Different media, or non-seekable media, restarts from the beginning through
                    // a new prepare.
                    player.seekTo(0L);
                    playerNeedsPrepare = true;
                    preparePlayer(playWhenReady);
                }
                break;
            case Player.STATE_ENDED:
                Log.i(TAG, "called playInternal in playing state => call stop, set state to playStart after stopping and return");
                player.seekTo(0L);
                playerNeedsPrepare = true;
                preparePlayer(playWhenReady);
                return;

            default:
                Log.i(TAG, "playInternal called in state '" + player.getPlaybackState() + "' => do nothing");
                break;
        }
    }

    /**
     * Prepare the player to play the media found at {@link ExoPlayerService#getCurrentMediaInfos()}. Start playing as soon as the player is ready if playWhenReady is true.
     * @param playWhenReady whether playback starts as soon as the player is ready
     */
    private void preparePlayer( boolean playWhenReady) {
        // Creates the player if missing, so it can be called directly from retryHandler as well as
        // from playAudio.
        createExoPlayer();
        if(mCurrentMediaInfos!=null) {
            Log.d(TAG, "called preparePlayer: " + mCurrentMediaInfos + " (" + player.getPlaybackState() + ")");
        }else {
            Log.d(TAG, "called preparePlayer: " + null + " (" + player.getPlaybackState() + ")");
        }

        // Without audio focus nothing is prepared or started, and playerNeedsPrepare keeps its
        // value for the next attempt.
        if (!requestAudioFocus()) {
            return;
        }
        if (mCurrentMediaInfos != null){
            // Prepares only when flagged, so a player already holding a prepared source is just
            // seeked and toggled.
            if(playerNeedsPrepare){
                prepare();
                playerNeedsPrepare = false;
            }
            if (mCurrentMediaInfos.needsSeek) {
                // if a position within the stream is given: set the settings and start to play
                try {
                    // Same clamping as in playAudio; while the duration is not yet known
                    // getDuration returns 0 and startPosition is used as is.
                    player.seekTo(getDuration() > 0 ? Math.min(getDuration(), mCurrentMediaInfos.startPosition) : mCurrentMediaInfos.startPosition);
                } catch (Exception ex) {
                    player.stop();
                    Log.d(TAG, "seekTo out of bounds");
                }
            }

            player.setPlayWhenReady(playWhenReady);

            // Recorded even when playWhenReady is false, so a prepared but paused stream counts as
            // playing for hasMediaInfosChanged and getPlayingMediaInfos.
            mPlayingMediaInfos = mCurrentMediaInfos;
        }
    }

    private void hideNotification() {
        // Focus is kept after a transient loss so the later AUDIOFOCUS_GAIN still reaches
        // onAudioFocusChange and can restart playback; stopForeground(true) also removes the
        // notification.
        if (!mWasPlayingWhenTransientLoss) {
            mAudioManager.abandonAudioFocus(this);
        }
        stopForeground(true);
    }

    private void startForeground() {
        // Requires current media infos. A custom notification wins and uses the fixed id
        // customNotificationId; otherwise one is built from notifactionInfos and posted with its
        // smallIcon value as id; with neither, the service stays in the background and only logs.
        if(getCurrentMediaInfos().customNotification!=null){
            startForeground(customNotificationId, getCurrentMediaInfos().customNotification);
        }else if(getCurrentMediaInfos().notifactionInfos !=null){
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(mCurrentMediaInfos.notifactionInfos.smallIcon);
            builder.setContentTitle(mCurrentMediaInfos.notifactionInfos.title);
            builder.setContentText(mCurrentMediaInfos.notifactionInfos.text);
            if(mCurrentMediaInfos.notifactionInfos.largeIcon!=null){
                builder.setLargeIcon(mCurrentMediaInfos.notifactionInfos.largeIcon);
            }
            Intent notificationIntent = new Intent(this, mCurrentMediaInfos.notifactionInfos.targetIntentClass);
            // Request code 0 with FLAG_UPDATE_CURRENT yields one shared PendingIntent per target
            // activity, whose extras are refreshed on each call.
            PendingIntent intent =
                    PendingIntent.getActivity(this, 0,
                            notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(intent);
            Notification notification = builder.build();
            startForeground(mCurrentMediaInfos.notifactionInfos.smallIcon, notification);
        }else{
            Log.e(TAG, "Neither CustomNotification nor NotificationInfo set -> Could not start as Foreground Service");
        }
    }

    /**
     * Checks if media player holds same mediainfos as being given from UI
     *
     * @return true if mediainfos have changed, false otherwise
     */
    public boolean hasMediaInfosChanged() {
        Log.d(TAG, "hasMediaInfosChanged: " + mCurrentMediaInfos + ", " + mPlayingMediaInfos);

        // Both null counts as unchanged and exactly one null as changed; otherwise the URLs
        // decide, with case mattering here unlike in playAudio, so x.mp3 against X.mp3 reports a
        // change.
        if (mCurrentMediaInfos == null && mPlayingMediaInfos == null) {
            return false;
        }

        if (mCurrentMediaInfos == null) {
            return true;
        }

        if (mPlayingMediaInfos == null) {
            return true;
        }

        Log.d(TAG, "hasMediaInfosChanged: " + mCurrentMediaInfos.url + ", " + mPlayingMediaInfos.url + " = " + (mCurrentMediaInfos.url.equals(mPlayingMediaInfos.url)));
        return !mCurrentMediaInfos.url.equals(mPlayingMediaInfos.url);
    }

    public int getPlaybackState() {
        // -1 signals that no player exists, distinct from the player's own state constants.
        return player == null ? -1 : player.getPlaybackState();
    }

    public boolean isPlaying() {
        return player != null && (player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady());
    }

    public boolean isBuffering() {
        // A reconnect waiting in retryHandler (message 1) also counts as buffering, even though
        // the player itself may be idle then.
        return player != null && (player.getPlaybackState() == Player.STATE_BUFFERING || retryHandler.hasMessages(1));
    }

    public long getCurrentPosition() {
        // Returns 0 without media infos, without a player or while idle, so a stopped stream
        // reports position 0.
        return (mCurrentMediaInfos != null && player != null && player.getPlaybackState() != Player.STATE_IDLE) ? this.player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        // A negative player duration, such as an unknown one, becomes 0; the seek code treats 0 as
        // unknown and skips clamping.
        return (mCurrentMediaInfos != null && player != null && player.getPlaybackState() != Player.STATE_IDLE) ? Math.max(0, this.player.getDuration()) : 0;
    }

    public float getVolume() {
        // Defaults to full volume 1.0 when no player exists; setVolume is ignored then and not
        // remembered for the next player.
        return player != null ? player.getVolume() : 1.0f;
    }

    public void setVolume(float volume) {
        if(player !=null){
            player.setVolume(volume);
        }
    }

    public void seek(boolean isRelativSeek, int positionOrOffset) {
        // Without media infos the check is skipped; with media infos that are not seekable the
        // call throws.
        if (mCurrentMediaInfos != null && !mCurrentMediaInfos.needsSeek) {
            throw new IllegalStateException("seek is only supported, if 'needsSeek' in media infos is set to true");
        }
        // Seeking only happens while READY and playing; paused or buffering players ignore the
        // request apart from a warning.
        if (isPlaying()) {
            Log.d(TAG, "seek " + (isRelativSeek ? "by " : "to ") + positionOrOffset + " milliseconds");
            if(getDuration() > 0){
                // Example: duration 60000, position 55000 and a relative offset of 10000 gives
                // min(65000, 60000) = 60000.
                player.seekTo( Math.min(isRelativSeek ? player.getCurrentPosition()+positionOrOffset : positionOrOffset   ,  getDuration()));
            }else{
                // With an unknown duration the target is used unclamped, and a seek that throws
                // stops the player.
                try {
                    player.seekTo(isRelativSeek ? player.getCurrentPosition()+positionOrOffset : positionOrOffset);
                } catch (Exception ex)  {
                    player.stop();
                    Log.d(TAG, "seekTo out of bounds");
                }
            }
        } else {
            Log.w(TAG, "android MediaPlayer supports seek only while playing/prepared/completed");
        }
    }

    public void stop() {
        if (player == null) {
            return;
        }

        Log.d(TAG, "called stop: " + this.mCurrentMediaInfos + " (" + player.getPlaybackState() + ")");
        // Cancels a pending reconnect first so retryHandler does not prepare the stream again
        // after it was stopped.
        retryHandler.removeMessages(1);

        if (player.getPlaybackState() == Player.STATE_IDLE) {
            Log.i(TAG, "stop called in state '" + player.getPlaybackState() + "' => do nothing");
        }

        if(this.player != null) {
            Log.d(TAG, "called stop while playing with MediaPlayer => set state to IDLE");
            // Rewinds and flags a fresh prepare, and clearing mPlayingMediaInfos makes
            // hasMediaInfosChanged report a change while current media infos are set.
            player.stop();
            player.seekTo(0L);
            playerNeedsPrepare = true;
            mPlayingMediaInfos = null;
            Iterator<ExoPlayerListener> it = new ArrayList<ExoPlayerListener>(mExoPlayerListeners).iterator();
            while (it.hasNext()) {
                (it.next()).onStreamStop();
            }
            // Also gives up audio focus unless a transient loss is pending, and leaves the
            // foreground.
            hideNotification();
        }
    }

    public void pause() {
        if (player == null) {
            return;
        }

        if (mCurrentMediaInfos != null) {
            Log.d(TAG, "called stop: "+ mCurrentMediaInfos + " (" + player.getPlaybackState() + ")");
        } else {
            Log.d(TAG, "called preparePlayer: " + null + " (" + player.getPlaybackState() + ")");
        }

        if (player.getPlaybackState() == Player.STATE_IDLE) {
            Log.i(TAG, "stop called in state '" + player.getPlaybackState() + "' => do nothing");
        }


        if(this.player != null) {
            Log.d(TAG, "called stop while playing with MediaPlayer => set state to READY & playWhenReady to false");
            // Unlike stop, the prepared source, playerNeedsPrepare and mPlayingMediaInfos are
            // kept, so a later play with the same seekable URL resumes in the READY branch of
            // playAudio at the saved position.
            player.setPlayWhenReady(false);
            if (mCurrentMediaInfos != null ) {
                mCurrentMediaInfos.setStartPosition((int) this.player.getCurrentPosition());
            }
            ArrayList<ExoPlayerListener> expl = new ArrayList<ExoPlayerListener>(mExoPlayerListeners);
            Iterator<ExoPlayerListener> it = expl.iterator();
            while (it.hasNext()) {
                (it.next()).onStreamPause();
            }
            hideNotification();
        }
    }

    private void reportPlayerStateChange(boolean playWhenReady, int newState) {
        // Listeners are copied once up front; onStreamStart is posted to the main looper with its
        // own fresh copy taken when it runs.
        ArrayList<ExoPlayerListener> expl = new ArrayList<ExoPlayerListener>(mExoPlayerListeners);
        switch (newState){
            case Player.STATE_BUFFERING:
                Log.d(TAG, "entered player state STATE_BUFFERING");
                // buffering
                Iterator<ExoPlayerListener> it = expl.iterator();
                while (it.hasNext()) {
                    (it.next()).onStreamBuffering();
                }
                break;
            case Player.STATE_READY:
                Log.d(TAG, "entered player state STATE_READY with playWhenReady " + playWhenReady);
                if(playWhenReady) {
                    // Successful playback clears the reconnect counter, so the retry limit applies
                    // to consecutive failures only.
                    reconnectTryCount=0;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run(){
                            Iterator<ExoPlayerListener> iter = new ArrayList<ExoPlayerListener>(mExoPlayerListeners).iterator();
                            while(iter.hasNext()){
                                ExoPlayerListener el = iter.next();
                                el.onStreamStart();
                            }
                        }
                    });
                    // Runs synchronously, so the foreground notification can appear before
                    // listeners receive onStreamStart.
                    startForeground();
                } else {
                    it = expl.iterator();
                    while (it.hasNext()) {
                        (it.next()).onStreamPause();
                    }
                }
                break;
            case Player.STATE_ENDED:
                Log.d(TAG, "entered player state STATE_ENDED");
                // Ending rewinds the player and flags a fresh prepare so the next play starts the
                // stream again from the beginning.
                player.stop();
                player.seekTo(0L);
                playerNeedsPrepare = true;
                // stop
                it = expl.iterator();
                while (it.hasNext()) {
                    (it.next()).onStreamComplete();
                }
                hideNotification();
                break;
            case Player.STATE_IDLE:
                Log.d(TAG, "entered player state STATE_IDLE");
                break;
            default:
                break;
        }
    }

    /**
     * The DRM callbacks only log; they do not change playback state.
     */
    @Override
    public void onDrmKeysLoaded() {
        Log.d(TAG, "drmKeysLoaded");

    }

    @Override
    public void onDrmKeysRemoved() {
        Log.d(TAG, "drmKeysRemoved");
    }

    @Override
    public void onDrmKeysRestored() {
        Log.d(TAG, "drmKeysRestored");
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        Log.e(TAG, "onDrmSessionManagerError [drmSessionManagerError]", e);
    }

    /**
     * Surface size changes and DRM session acquire and release delegate to the interface defaults.
     */
    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        SimpleExoPlayer.VideoListener.super.onSurfaceSizeChanged(width, height);
    }

    /**
     * Among the player callbacks only onPlayerStateChanged and onPlayerError affect service state;
     * this one and the empty ones below ignore their events.
     */
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Every player state change passes through the dedup step before reaching listeners.
        maybeReportPlayerState(playWhenReady, playbackState);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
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
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // Only logs speed and pitch rounded to two decimals, for example speed=1.00.
        String params = String.format("[speed=%.2f, pitch=%.2f]",
                playbackParameters.speed, playbackParameters.pitch);
        Log.d(TAG, "playbackParameters " + params);
    }

    @Override
    public void onRenderedFirstFrame() {
        // Iterates the copy-on-write list directly, which tolerates registration changes during
        // the loop.
        Iterator<ExoVideoPlayerListener> expl = listeners.iterator();
        while (expl.hasNext()) {
            (expl.next()).onRenderedFirstFrame();
        }
    }

    /**
     * Built in a field initializer, so it binds to the looper of the thread constructing the
     * service. Message 1 marks a pending reconnect: tryReconnect sends it, stop and onDestroy
     * remove it, isBuffering checks it. Handling calls preparePlayer(true), which re-prepares
     * because onPlayerError set playerNeedsPrepare; returning false lets the plain Handler's own
     * empty handleMessage run.
     */
    Handler retryHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            preparePlayer(true);

            return false;
        }
    });

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Any error forces the next preparePlayer to load a fresh source.
        playerNeedsPrepare = true;
        boolean reconnectWasTried = false;
        // Only HTTP data source failures are candidates for a retry; any other error goes straight
        // to onStreamError.
        if (e.getCause() instanceof HttpDataSource.HttpDataSourceException) {
            reconnectWasTried = tryReconnect((Exception) e.getCause());
        }
        // tryReconnect returns true whenever it handled the error, including when it gave up and
        // reported onStreamError itself, so each error reaches onStreamError at most once.
        if(reconnectWasTried == false) {
            Iterator<ExoPlayerListener> it = new ArrayList<ExoPlayerListener>(mExoPlayerListeners).iterator();
            while(it.hasNext()) {
                (it.next()).onStreamError(e);
            }
        }
    }

    private boolean tryReconnect(Exception e) {
        // Counted before the type check, so HTTP errors of other types also advance the counter.
        reconnectTryCount++;

        // For seekable media the current position is saved so the re-prepare seeks back to it; a
        // position of 0 keeps the previous startPosition.
        if (getCurrentMediaInfos()!=null && getCurrentMediaInfos().needsSeek) {
            try {
                long lastPos = player.getCurrentPosition();//get last playing position

                if (lastPos > 0 && getCurrentMediaInfos()!=null) {
                    getCurrentMediaInfos().setStartPosition((int) lastPos);//save last playing position and restore it later with seek
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
        }

        // Only read and open failures are retried. With the limit of 10, tries 1 to 10 each
        // announce buffering and schedule a prepare 5000 ms later; the 11th consecutive failure
        // resets the counter and reports the error.
        if(e instanceof HttpDataSource.HttpDataSourceException &&
                (((HttpDataSource.HttpDataSourceException)e).type==HttpDataSource.HttpDataSourceException.TYPE_READ||((HttpDataSource.HttpDataSourceException)e).type==HttpDataSource.HttpDataSourceException.TYPE_OPEN)){
            if(reconnectTryCount <=MAX_RECONNECT_TRY_COUNT) {
                Log.d(TAG, "tryReconnect - reconnectTryCount:" + reconnectTryCount);
                ArrayList<ExoPlayerListener> expl = new ArrayList<ExoPlayerListener>(mExoPlayerListeners);
                Iterator<ExoPlayerListener> it = expl.iterator();
                while (it.hasNext()) {
                    (it.next()).onStreamBuffering();
                }
                retryHandler.sendEmptyMessageDelayed(1, RECONNECT_TRY_DELAY);
            } else {
                reconnectTryCount=0;
                Iterator<ExoPlayerListener> it = new ArrayList<ExoPlayerListener>(mExoPlayerListeners).iterator();
                while(it.hasNext()) {
                    (it.next()).onStreamError(e);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Passes the new size and aspect data unchanged to each registered video listener.
        Iterator<ExoVideoPlayerListener> expl = listeners.iterator();
        while (expl.hasNext()) {
            (expl.next()).onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    private boolean requestAudioFocus() {
        // Requests permanent focus for the music stream with this service as listener, so later
        // focus changes arrive in onAudioFocusChange.
        int result = mAudioManager.requestAudioFocus(this,                          // this object is called on audio focus changes
                AudioManager.STREAM_MUSIC,              // use playback for music
                AudioManager.AUDIOFOCUS_GAIN);          // permanent focus

        // Callers treat false as do not start: preparePlayer returns early and playAudio leaves
        // playWhenReady alone.
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.w(TAG, "can't start stream/audio as we can't get the audio focus");
            return false;
        }
        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "onAudioFocusChange: " + focusChange);
        switch (focusChange) {
            // A gain after a transient pause restarts through playStart; a gain after a duck
            // raises the music stream volume by one step.
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mWasPlayingWhenTransientLoss) {
                    Log.d(TAG, "gain audio focus after transient loss => playStart again");
                    mWasPlayingWhenTransientLoss = false;
                    playStart(true);
                } else if (mVolumeWasLowered) {
                    Log.d(TAG, "gain audio focus after transient loss with duck => increase volume");
                    mVolumeWasLowered = false;
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                } else {
                    Log.d(TAG, "gain audio focus with no transient loss or lowered volume => do nothing");
                }
                break;
            // Seekable media is paused so its position is kept; other media is stopped and
            // rewound.
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d(TAG, "lost audio focus => stop");
                if(getPlayingMediaInfos()!= null && getPlayingMediaInfos().needsSeek) {
                    pause();
                } else {
                    stop();
                }
                break;
            // Ducking lowers the system music stream volume by one step rather than the player
            // volume, and only while READY.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (player == null) {
                    return;
                }
                if (player.getPlaybackState() == Player.STATE_READY) {
                    Log.d(TAG, "transient loss of audio focus with duck => lower volume");
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                    mVolumeWasLowered = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (player == null) {
                    return;
                }
                Log.d(TAG, "transient loss of audio focus => pause");
                // Recorded before pause or stop, so hideNotification, which both call, keeps the
                // focus request registered and the later gain restarts playback.
                mWasPlayingWhenTransientLoss = (player.getPlaybackState() == Player.STATE_READY);
                if(getPlayingMediaInfos()!= null && getPlayingMediaInfos().needsSeek) {
                    pause();
                } else {
                    stop();
                }
                break;
            default:
                // do nothing
                break;
        }
    }

    /**
     * Returns the current MediaInfos if this method is called while running a stream (includes
     * prefetching stream while not yet hearable)
     * @return MediaInfos if currently streaming (running aka playing but not necessarily hearable
     * already)
     */
    public MediaInfos getPlayingMediaInfos() {
        return mPlayingMediaInfos;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding returns LocalBinder, giving in-process clients this service instance directly.
        return mBinder;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "ExoPlayerService created");

        // Both listener lists exist before createExoPlayer, so player callbacks find them from the
        // start.
        mExoPlayerListeners = new ArrayList<ExoPlayerListener>();

        mAudioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        listeners = new CopyOnWriteArrayList<>();

        mainHandler = new Handler();
        createExoPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only media button intents are handled: PLAY starts playback of the current media infos,
        // PAUSE calls stop, which rewinds, and other keys are ignored.
        if (intent != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode()) {
                Log.d(TAG, "onStartCommand => playStart");
                playStart(true);
            } else if (KeyEvent.KEYCODE_MEDIA_PAUSE == event.getKeyCode()) {
                Log.d(TAG, "onStartCommand => pause");
                stop();
            }
        }
        // The restart behaviour is whatever Service's default implementation returns.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "enter onDestroy()");
        // Read before removal so a pending reconnect still counts as active when deciding whether
        // to stop.
        boolean retrying = retryHandler.hasMessages(1);
        retryHandler.removeMessages(1);
        if(player!=null) {
            // Calling stop only from READY or a pending reconnect skips its listener callbacks and
            // notification removal in other states. The player is still always released.
            if(player.getPlaybackState() == Player.STATE_READY || retrying) {
                stop();
            }
            releasePlayer();
        }
    }

	/**
     * Registers the application for listening on player actions like start/stop, pause, etc.
     * @param listener application implementation of the ExoPlayerListener interface
     */
    public void registerListener(ExoPlayerListener listener) {
        Log.d(TAG, "registerListener: " + listener);
        // The list allows duplicates: a listener added twice is called twice per event, and
        // unregisterListener removes one entry.
        mExoPlayerListeners.add(listener);
    }

    /**
     * Registers the application for listening on video events like the first rendered frame or size changes.
     * @param listener application implementation of the ExoVideoPlayerListener interface
     */
    public void registerVideoListener(ExoVideoPlayerListener listener) {
        Log.d(TAG, "registerListener: " + listener);
        // Same duplicate rule as registerListener, but for video events.
        listeners.add(listener);
    }

    /**
     * Unregisters the application for listening on player actions
     * @param listener previously registered application implementation of the ExoPlayerListener interface
     */
    public void unregisterListener(ExoPlayerListener listener) {
        Log.v(TAG, "unregisterListener " + listener);
        mExoPlayerListeners.remove(listener);
    }

    /**
     * Unregisters the application for listening on video events
     * @param listener previously registered application implementation of the ExoVideoPlayerListener interface
     */
    public void unregisterVideoListener(ExoVideoPlayerListener listener) {
        Log.v(TAG, "unregisterListener " + listener);
        listeners.remove(listener);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    public class LocalBinder extends Binder {
        /**
         * Returns the outer instance, so callers share all state with the running service.
         */
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * With false the media is prepared and positioned but not started; READY then reports
     * onStreamPause instead of onStreamStart.
     */
    public void play(boolean playWhenReady){
        playStart(playWhenReady);
    }

    @Override
    public void onDrmSessionAcquired() {
        DefaultDrmSessionManager.EventListener.super.onDrmSessionAcquired();
    }

    @Override
    public void onDrmSessionReleased() {
        DefaultDrmSessionManager.EventListener.super.onDrmSessionReleased();
    }

    /**
     * This three-argument variant delegates to the interface default; the two-argument one above
     * is empty.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        ExoPlayer.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }
}
