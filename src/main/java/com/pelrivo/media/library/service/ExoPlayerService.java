/*
 * Runs as a bound Android service that owns one ExoPlayer and plays the single item described by
 * MediaInfos. That item may have a sideloaded VTT subtitle or IMA ads, and the service also
 * handles audio focus, the foreground notification and HTTP reconnects. Clients bind through
 * LocalBinder, set the item with setCurrentMediaInfos, then call play, pause, stop or seek. Play
 * runs through ensurePlayer, playInternal and preparePlayer, which requests audio focus, rebuilds
 * the source with prepareSource only while needsPrepare is set, seeks and sets playWhenReady.
 * Player callbacks return through handleStateChange and dispatchStateChange to the registered
 * StreamListeners, and video callbacks go to VideoRenderListeners. A read or open HTTP error posts
 * message 1 on reconnectHandler, which calls preparePlayer again five seconds later.
 */
package com.pelrivo.media.library.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.AdOverlayInfo;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.pelrivo.media.library.service.contract.ServiceContract;
import com.pelrivo.media.library.service.http.CachingHttpDataSourceFactory;
import com.pelrivo.media.library.service.http.icy.IcyHeaders;
import com.pelrivo.media.library.service.http.icy.IcyHeadersListener;
import com.pelrivo.media.library.service.http.icy.IcyMetadata;
import com.pelrivo.media.library.service.http.icy.IcyMetadataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

/**
 * The service is its own player, DRM, audio-focus and video listener. It also serves as a
 * MediaSourceFactory, so prepareSource can pass this to AdsMediaSource to build the ad media.
 */
public class ExoPlayerService extends Service implements Player.EventListener, DrmSessionEventListener, AudioManager.OnAudioFocusChangeListener, VideoListener, MediaSourceFactory {
    private static final String TAG = "ExoPlayerService";

    static {
        new DefaultBandwidthMeter();
    }

    /**
     * Extra key read in onBind: a Notification stored under it makes the service go foreground as
     * soon as a client binds.
     */
    public static String customNotificationKey = "KEY_CUSTOM_NOTIFICATION";
    private MediaInfos lastPlayedMediaInfos = null;
    protected SimpleExoPlayer player;
    protected AudioManager audioManager;
    protected boolean resumeOnAudioFocus;
    protected boolean volumeDucked;
    /**
     * Id used for the custom notification in onBind and startForegroundNotification, and for the
     * cancel in onTaskRemoved. A notification built from NotificationInfo uses that object's own
     * id instead.
     */
    private static int NOTIFICATION_ID = 1;
    private final IBinder binder = new LocalBinder();
    /**
     * Message 1 is a pending reconnect posted by tryReconnect; handling it calls
     * preparePlayer(true) to rebuild and resume the source. isBuffering and onDonDestroy treat a
     * queued message 1 as ongoing activity, and stopInternal removes it. The no-argument Handler
     * is bound to the looper of the thread that constructs the service.
     */
    Handler reconnectHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            preparePlayer(true);
            return false;
        }
    });
    /**
     * Plain ArrayList. Every dispatch loops over a copy, so a listener can register or unregister
     * from inside its own callback without breaking the loop.
     */
    private List<StreamListener> streamListeners;
    /**
     * Counts consecutive reconnect attempts. It is reset to 0 when the player reaches READY with
     * playWhenReady, and also after the limit in tryReconnect is passed.
     */
    private int reconnectTryCount;
    /**
     * While true, the next preparePlayer must call prepareSource to build a new media source. It
     * is set on player creation, stop, error and stream end, and cleared right after a prepare.
     */
    private boolean needsPrepare;
    /**
     * playWhenReady and playbackState hold the last pair seen by handleStateChange. They start as
     * false and 0, and repeated callbacks with the same pair are filtered against them.
     */
    private boolean playWhenReady;
    private int playbackState;
    private DefaultTrackSelector trackSelector;
    /**
     * Rebuilt by updateDataSourceFactory at the start of every prepareSource. buildMediaSource and
     * the subtitle factory read it, so it must be set before any source is built, including the ad
     * sources built through createMediaSource.
     */
    private DataSource.Factory dataSourceFactory;
    private CopyOnWriteArrayList<VideoRenderListener> videoListeners;
    /**
     * currentMediaInfos is the item to play. lastPlayedMediaInfos is set once playback is started
     * for an item and cleared on stop. playInternal compares their URLs to choose between resuming
     * in place and preparing again.
     */
    private MediaInfos currentMediaInfos;
    /**
     * adsLoader is created in prepareSource when the item has an ad tag, and released and cleared
     * in releasePlayer.
     */
    private ImaAdsLoader adsLoader;
    /**
     * Returned by the AdViewProvider in prepareSource as the view group the ads render into.
     */
    private FrameLayout adOverlayLayout;

    /**
     * The four DRM callbacks only log and do not change playback or notify StreamListeners.
     */
    @Override
    public void onDrmKeysLoaded(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
        Log.d(TAG, "drmKeysLoaded");

    }

    @Override
    public void onDrmKeysRemoved(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {

        Log.d(TAG, "drmKeysRemoved");
    }

    @Override
    public void onDrmKeysRestored(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
        Log.d(TAG, "drmKeysRestored");
    }

    @Override
    public void onDrmSessionManagerError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, Exception e) {
        Log.e(TAG, "onDrmSessionManagerError [drmSessionManagerError]", e);
    }

    /**
     * Listener lists and the audio manager are set up before ensurePlayer, so a player exists as
     * soon as the service is created.
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "ExoPlayerService created");
        streamListeners = new ArrayList<>();
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        videoListeners = new CopyOnWriteArrayList<>();
        Handler mainHandler = new Handler();

        ensurePlayer();
    }

    /**
     * Only replaces the reference. The player and needsPrepare are left untouched, so the new item
     * takes effect on the next play through playInternal's URL comparison or a pending prepare.
     */
    public void setCurrentMediaInfos(MediaInfos mediaInfos) {
        this.currentMediaInfos = mediaInfos;
    }

    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public void stop() {
        stopInternal(true);
    }

    /**
     * Before stopping, pending reconnect messages are removed so that a queued preparePlayer
     * cannot restart playback afterwards. updatePlayerPosition only decides, through
     * cleanUpAfterStop, whether the foreground notification is removed. Listeners get onStreamStop
     * even when the player was already IDLE, because the switch below only logs.
     */
    public void stopInternal(boolean updatePlayerPosition) {

        if (player == null)
            return;

        Log.d(TAG, "called stop: " + currentMediaInfos + " (" + player.getPlaybackState() + ")");

        reconnectHandler.removeMessages(1);

        switch (player.getPlaybackState()) {
            case Player.STATE_IDLE: {
                Log.i(TAG, "stop called in state '" + player.getPlaybackState() + "' => do nothing");
                break;
            }
            default:
                break;
        }

        if (player != null) {
            Log.d(TAG, "called stop while playing with MediaPlayer => set state to IDLE");

            // needsPrepare forces a source rebuild on the next play. Clearing lastPlayedMediaInfos
            // keeps playInternal from treating a later READY state as a resume of this item.
            player.stop();
            needsPrepare = true;
            lastPlayedMediaInfos = null;

            for (StreamListener listener : new ArrayList<>(streamListeners)) {
                listener.onStreamStop();
            }
            cleanUpAfterStop(updatePlayerPosition);
        }

    }

    public void unregisterListener(@NonNull StreamListener listener) {
        Log.v(TAG, "unregisterListener " + listener);

        streamListeners.remove(listener);
    }

    /**
     * Used by AdsMediaSource for ad URIs. The stream type is inferred from the URI's last path
     * segment in buildMediaSource, which uses the dataSourceFactory of the current prepare.
     */
    @Override
    public @Nullable
    MediaSource createMediaSource(Uri uri) {
        return buildMediaSource(uri);
    }

    /**
     * Only the item's URI is used; any other MediaItem properties are ignored.
     */
    @Override
    public MediaSource createMediaSource(MediaItem mediaItem) {
        return createMediaSource(mediaItem.playbackProperties.uri);
    }

    // The ad media sources are built by buildMediaSource alone; these settings are not used.
    @Override
    public MediaSourceFactory setDrmSessionManagerProvider(@Nullable DrmSessionManagerProvider drmSessionManagerProvider) { return this; }

    @Override
    public MediaSourceFactory setDrmSessionManager(@Nullable DrmSessionManager drmSessionManager) { return this; }

    @Override
    public MediaSourceFactory setDrmHttpDataSourceFactory(@Nullable HttpDataSource.Factory drmHttpDataSourceFactory) { return this; }

    @Override
    public MediaSourceFactory setDrmUserAgent(@Nullable String userAgent) { return this; }

    @Override
    public MediaSourceFactory setLoadErrorHandlingPolicy(@Nullable LoadErrorHandlingPolicy loadErrorHandlingPolicy) { return this; }

    /**
     * Reports DASH, HLS and progressive. buildMediaSource additionally accepts SmoothStreaming
     * URIs.
     */
    @Override
    public int[] getSupportedTypes() {
        return new int[]{
                C.TYPE_DASH,
                C.TYPE_HLS,
                C.TYPE_OTHER
        };
    }

    /**
     * Returns 0 when there is no item, no player, or the player is IDLE, for example after stop.
     */
    public long getCurrentPosition() {
        return currentMediaInfos != null && player != null && player.getPlaybackState() != Player.STATE_IDLE ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        // Player.getDuration returns a negative C.TIME_UNSET while the length is unknown, and
        // max(0, …) maps that to 0. Callers therefore test getDuration() > 0 before clamping a
        // seek position.
        return currentMediaInfos != null && player != null && player.getPlaybackState() != Player.STATE_IDLE ? Math.max(0, player.getDuration()) : 0;
    }

    public MediaInfos getCurrentMediaInfos() {
        return currentMediaInfos;
    }

    public MediaInfos getLastPlayedMediaInfos() {
        return lastPlayedMediaInfos;
    }

    /**
     * True while a reconnect is queued, even though the player sits IDLE after the error, so the
     * UI keeps showing buffering through the five-second wait.
     */
    public boolean isBuffering() {
        return player != null && (player.getPlaybackState() == Player.STATE_BUFFERING || reconnectHandler.hasMessages(1));
    }

    /**
     * Requires both READY and playWhenReady, so a prepared but paused player reports false.
     */
    public boolean isPlaying() {
        return player != null && player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
    }

    public void pause() {
        pauseInternal(true);
    }

    /**
     * For a ducking loss, the system music stream is lowered by one step instead of changing the
     * player's volume; volumeDucked lets GAIN raise it again. For a transient loss,
     * resumeOnAudioFocus is set before pausing or stopping so that cleanUpAfterStop keeps the
     * focus request and GAIN can restart playback. Seekable items are paused and keep their
     * position, others are stopped. The argument false keeps the foreground notification.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "onAudioFocusChange: " + focusChange);

        switch (focusChange) {
            // Lost focus for a short time, but it's ok to keep playing
            // at an attenuated level
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                if (player == null)
                    return;

                if (player.getPlaybackState() == Player.STATE_READY) {
                    Log.d(TAG, "transient loss of audio focus with duck => lower volume");
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                    volumeDucked = true;
                }

                break;
            }

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                if (player == null)
                    return;

                Log.d(TAG, "transient loss of audio focus => pause");
                resumeOnAudioFocus = player.getPlaybackState() == Player.STATE_READY;

                if ((getLastPlayedMediaInfos() != null) && getLastPlayedMediaInfos().needsSeek) {
                    pauseInternal(false);
                } else {
                    stopInternal(false);
                }



                break;
            }
            // A permanent loss passes true, which removes the notification. Focus is still kept if
            // resumeOnAudioFocus is pending from an earlier transient loss.
            case AudioManager.AUDIOFOCUS_LOSS: {
                Log.d(TAG, "lost audio focus => stop");
                if ((getLastPlayedMediaInfos() != null) && getLastPlayedMediaInfos().needsSeek) {
                    pause();
                } else {
                    stop();
                }

                break;
            }
            // playStart re-enters playInternal. A paused seekable item resumes in place, while a
            // stopped item finds the player IDLE and is prepared from scratch.
            case AudioManager.AUDIOFOCUS_GAIN: {
                if (resumeOnAudioFocus) {
                    Log.d(TAG, "gain audio focus after transient loss => playStart again");
                    resumeOnAudioFocus = false;
                    playStart(true);
                } else if (volumeDucked) {
                    Log.d(TAG, "gain audio focus after transient loss with duck => increase volume");
                    volumeDucked = false;
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                } else {
                    Log.d(TAG, "gain audio focus with no transient loss or lowered volume => do nothing");
                }
                break;
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "inside onBind()");

        if (intent != null && intent.getParcelableExtra(customNotificationKey) != null && intent.getParcelableExtra(customNotificationKey) instanceof Notification) {
            startForeground(NOTIFICATION_ID, (Notification) intent.getParcelableExtra(customNotificationKey));
        }

        return binder;
    }

    /**
     * A READY player, or one with a pending reconnect, is stopped first so listeners get
     * onStreamStop. The player and ads loader are then released.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "enter onDestroy()");
        if (player != null) {
            if (player.getPlaybackState() == Player.STATE_READY || reconnectHandler.hasMessages(1)) {
                stop();
            }
            releasePlayer();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d(TAG, "playbackParameters " + String.format(
                "[speed=%.2f, pitch=%.2f]",
                playbackParameters.speed,
                playbackParameters.pitch));
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

        needsPrepare = true;

        if (error.getCause() instanceof HttpDataSource.HttpDataSourceException) {

            if (tryReconnect((Exception) error.getCause()))
                return;
        }

        for (StreamListener listener : new ArrayList<>(streamListeners)) {
            listener.onStreamError(error);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        handleStateChange(playWhenReady, playbackState);
    }

    @Override
    public void onRenderedFirstFrame() {
        for (VideoRenderListener eventListener : videoListeners) {
            eventListener.onRenderedFirstFrame();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "inside onStartCommand()");

        if ((intent != null) && (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))) {

            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (KeyEvent.KEYCODE_MEDIA_PLAY == keyEvent.getKeyCode()) {
                Log.d(TAG, "onStartCommand => playStart");
                playStart(true);
            } else if (KeyEvent.KEYCODE_MEDIA_PAUSE == keyEvent.getKeyCode()) {
                Log.d(TAG, "onStartCommand => pause");
                pause();
                return super.onStartCommand(intent, flags, startId);
            } else if (KeyEvent.KEYCODE_MEDIA_STOP == keyEvent.getKeyCode()) {
                Log.d(TAG, "onStartCommand => stop");
                stop();
                return super.onStartCommand(intent, flags, startId);
            }
        }

        startForegroundNotification();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The custom notification wins over NotificationInfo. The notification built from
     * NotificationInfo uses notificationInfo.notificationId both as its small-icon resource and as
     * its notification id. Without either source, the service stays in the background and only
     * logs.
     */
    private void startForegroundNotification() {

        if (currentMediaInfos == null) {
            Log.e(TAG, "CurrentMediaInfos is null, So here we will not startForeground()");
            return;
        }

        if (currentMediaInfos.customNotification != null) {
            Log.d(TAG, "inside startForeground with custom Notification");
            startForeground(NOTIFICATION_ID, currentMediaInfos.customNotification);
        } else if (currentMediaInfos.notificationInfo != null) {
            Log.d(TAG, "inside startForeground with NotificationInfos");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(currentMediaInfos.notificationInfo.notificationId);
            builder.setContentTitle(currentMediaInfos.notificationInfo.title);
            builder.setContentText(currentMediaInfos.notificationInfo.text);

            if (currentMediaInfos.notificationInfo.largeIcon != null) {
                builder.setLargeIcon(currentMediaInfos.notificationInfo.largeIcon);
            }

            builder.setChannelId(currentMediaInfos.notificationInfo.channelId);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
            // FLAG_IMMUTABLE is only added on API 23 and up, where the flag exists.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, currentMediaInfos.notificationInfo.activityClass),
                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
            builder.setContentIntent(pendingIntent);

            startForeground(currentMediaInfos.notificationInfo.notificationId, builder.build());

        } else {
            Log.e(TAG, "Neither CustomNotification nor NotificationInfo set -> Could not start as Foreground Service");
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // cancel the notification
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (VideoRenderListener eventListener : videoListeners) {
            eventListener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    /**
     * Unlike stopInternal, the player stays prepared and needsPrepare is left as is, so play can
     * resume without rebuilding the source. The position is stored in milliseconds as an int,
     * which holds values up to about 24.8 days. Listeners get onStreamPause here and may get it
     * again from dispatchStateChange when the player reports READY with playWhenReady false.
     */
    public void pauseInternal(boolean updatePlayerPosition) {

        if (player == null)
            return;

        if (currentMediaInfos != null) {
            Log.d(TAG, "called stop: " + currentMediaInfos + " (" + player.getPlaybackState() + ")");
        } else {
            Log.d(TAG, "called preparePlayer: " + null + " (" + player.getPlaybackState() + ")");
        }

        switch (player.getPlaybackState()) {
            case Player.STATE_IDLE: {
                Log.i(TAG, "stop called in state '" + player.getPlaybackState() + "' => do nothing");
                break;
            }
            default:
                break;
        }

        if (player != null) {
            Log.d(TAG, "called stop while playing with MediaPlayer => set state to READY & playWhenReady to false");

            player.setPlayWhenReady(false);
            if ((currentMediaInfos != null)) {
                currentMediaInfos.currentPosition = (int) player.getCurrentPosition();
            }

            for (StreamListener listener : new ArrayList<>(streamListeners)) {
                listener.onStreamPause();
            }
            cleanUpAfterStop(updatePlayerPosition);
        }

    }

    public void play() {
        playStart(true);
    }

    /**
     * Does nothing without a current item. ensurePlayer recreates the player if releasePlayer has
     * cleared it.
     */
    protected void playStart(boolean playWhenReady) {

        if (currentMediaInfos == null) {
            Log.e(TAG, "called playStart without mCurrentMediaInfos => return");
            return;
        }

        ensurePlayer();

        playInternal(playWhenReady);
    }

    /**
     * Called from preparePlayer only while needsPrepare is set, with a non-null current item.
     * updateDataSourceFactory must run first because every source built below reads
     * dataSourceFactory. The player is attached to the item's PlayerView and PlayerControlView
     * before prepare, so they show this playback.
     */
    public void prepareSource() {
        updateDataSourceFactory();

        if (getCurrentMediaInfos() != null && getCurrentMediaInfos().getPlayerView() != null)
            getCurrentMediaInfos().getPlayerView().setPlayer(player);
        if (getCurrentMediaInfos() != null && getCurrentMediaInfos().getPlayerControlView() != null)
            getCurrentMediaInfos().getPlayerControlView().setPlayer(player);

        // A non-empty ad tag takes the IMA path. Ads render into the PlayerView's overlay frame,
        // or into a detached FrameLayout when the item has no view.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(getCurrentMediaInfos().getAdTagUrl())) {

                if (getCurrentMediaInfos().getPlayerView() == null) {
                    adOverlayLayout = new FrameLayout(getApplicationContext());
                } else {
                    adOverlayLayout = getCurrentMediaInfos().getPlayerView().getOverlayFrameLayout();
                }


            MediaSource mediaSource = buildMediaSource(Uri.parse(getCurrentMediaInfos().getMediaUrl()));

            // Create an AdsLoader.
            adsLoader = new ImaAdsLoader(getApplicationContext(), Uri.parse(getCurrentMediaInfos().getAdTagUrl()));
            adsLoader.setPlayer(player);

            for(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback : getCurrentMediaInfos().getAdCallbacks()) {
                adsLoader.addCallback(videoAdPlayerCallback);
            }


            // A single companion slot of 300 by 250 is offered, and only when the item supplies a
            // container for it.
            if (getCurrentMediaInfos().companionContainer != null) {
                CompanionAdSlot companionAdSlot = ImaSdkFactory.getInstance().createCompanionAdSlot();
                companionAdSlot.setContainer(getCurrentMediaInfos().companionContainer);
                companionAdSlot.setSize(300, 250);

                List<CompanionAdSlot> companionAdSlots = new ArrayList<>();
                companionAdSlots.add(companionAdSlot);
                adsLoader.getAdDisplayContainer().setCompanionSlots(companionAdSlots);
            }

            // Create the ads MediaSource.
            AdsMediaSource adsMediaSource = new AdsMediaSource(mediaSource, new DataSpec(Uri.parse(getCurrentMediaInfos().getAdTagUrl())), Uri.parse(getCurrentMediaInfos().getAdTagUrl()), this, adsLoader, new AdViewProvider() {
                @Override
                public ViewGroup getAdViewGroup() {
                    return adOverlayLayout;
                }

                @Override
                public List<AdOverlayInfo> getAdOverlayInfos() {
                    return new ArrayList<>();
                }
            });
            // Prepare the content and ads to start playing.
            player.prepare(adsMediaSource);

        } else {
            // Index 0 holds the content and index 1 the subtitle track, and both are merged so
            // they play in parallel.
            MediaSource mediaSources[] = {
                    null,
                    null
            };


            // subtitleUrl must be non-null here. An empty string means there is no subtitle and
            // only the content source is prepared.
            if (!getCurrentMediaInfos().getSubtitleUrl().equalsIgnoreCase("")) {
                // Build the subtitle MediaSource.

                Uri exampleStorage = Uri.parse(getCurrentMediaInfos().getSubtitleUrl());
                // The sideloaded track is declared as WebVTT in English with an unset duration, so
                // the player takes its timing from the merged content.
                MediaSource subtitleSource = new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(
                        exampleStorage, new Format.Builder().setSampleMimeType(MimeTypes.TEXT_VTT)
                        .setSelectionFlags(Format.NO_VALUE).setLanguage("en").build(),
                        C.TIME_UNSET);
                mediaSources[0] = buildMediaSource(Uri.parse(getCurrentMediaInfos().getMediaUrl()));
                mediaSources[1] = subtitleSource;

                // Plays the video with the sideloaded subtitle.
                MergingMediaSource mergedSource =
                        new MergingMediaSource(mediaSources);
                player.prepare(mergedSource);
            } else {
                player.prepare(buildMediaSource(Uri.parse(getCurrentMediaInfos().getMediaUrl())));
            }


        }
    }

    /**
     * Focus is given up unless a transient loss is waiting to resume, so GAIN can still arrive.
     * For example, a transient loss stops with false: focus stays and the foreground notification
     * stays up. A user stop passes true and calls stopForeground(true), which also removes the
     * notification.
     */
    private void cleanUpAfterStop(boolean updatePlayerPosition) {

        if (!resumeOnAudioFocus) {
            audioManager.abandonAudioFocus(this);
        }

       if (updatePlayerPosition) {
           stopForeground(true);
       }
    }

    /**
     * Drops callbacks that repeat the last pair. For example, (true, READY) arriving twice
     * notifies listeners once, while (false, READY) after (true, READY) dispatches a pause.
     */
    private void handleStateChange(boolean playWhenReady, int playbackState) {
        if (this.playWhenReady == playWhenReady && this.playbackState == playbackState) {
            return;
        }

        dispatchStateChange(playWhenReady, playbackState);

        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;
    }

    /**
     * IDLE goes straight to preparePlayer, and BUFFERING or ENDED force a rebuild first. In READY,
     * a seekable item whose URL matches the last one played resumes in place. For example, paused
     * at 30000 ms it seeks to min(duration, 30000) and plays without a rebuild. Any other READY
     * case rewinds seekable media to 0 and prepares again.
     */
    private void playInternal(boolean playWhenReady) {
        Log.d(TAG, "called playAudio: " + currentMediaInfos + " (" + player.getPlaybackState() + ")");

        switch (player.getPlaybackState()) {

            case Player.STATE_IDLE: {
                preparePlayer(playWhenReady);

                break;
            }
            case Player.STATE_BUFFERING: case Player.STATE_ENDED: {
                Log.i(TAG, "called playInternal in playing state => call stop, set state to playStart after stopping and return");
                needsPrepare = true;
                preparePlayer(playWhenReady);

                break;

            }
            case Player.STATE_READY: {

                if ((currentMediaInfos != null) && (lastPlayedMediaInfos != null) &&
                    currentMediaInfos.needsSeek && currentMediaInfos.mediaUrl.equalsIgnoreCase(lastPlayedMediaInfos.mediaUrl)) {

                    // Seeks only when the stored position differs from the player's. A failing
                    // seek stops the player and leaves the focus request and play call below to
                    // run.
                    if(currentMediaInfos.currentPosition != player.getCurrentPosition()) {
                        try {
                            player.seekTo(getDuration() > 0
                                    ? Math.min(getDuration(), currentMediaInfos.currentPosition)
                                    : currentMediaInfos.currentPosition);
                        } catch (Exception e) {
                            player.stop();
                            Log.d(TAG,"seekTo out of bounds");
                        }
                    }

                    // Without focus the player stays paused and lastPlayedMediaInfos is not
                    // updated.
                    if (requestAudioFocus()) {
                        player.setPlayWhenReady(playWhenReady);
                        lastPlayedMediaInfos = currentMediaInfos;
                    }

                    break;
                }

                if (currentMediaInfos != null && currentMediaInfos.needsSeek) {
                    player.seekTo(0);
                }
                needsPrepare = true;
                preparePlayer(playWhenReady);

                break;
            }
            default:
                Log.i(TAG, "playInternal called in state '" + player.getPlaybackState() + "' => do nothing");

                break;
        }
    }

    /**
     * The argument becomes the player's playWhenReady. When focus is refused it returns before
     * touching needsPrepare, so a later call still rebuilds the source.
     */
    private void preparePlayer(boolean updatePlayerOnly) {
        ensurePlayer();

        if (currentMediaInfos != null) {
            Log.d(TAG, "called preparePlayer: " + currentMediaInfos + " (" + player.getPlaybackState() + ")");
        } else {
            Log.d(TAG, "called preparePlayer: " + null + " (" + player.getPlaybackState() + ")");
        }

        if (!requestAudioFocus()) {
            return;
        }

        if (currentMediaInfos != null) {

            if (needsPrepare) {

                prepareSource();
                needsPrepare = false;
            }

            // Right after a prepare the duration is usually still unknown, so getDuration() is 0
            // and the stored position is used unclamped. Once the length is known, the position is
            // capped at it. A seek exception stops the player instead of propagating.
            if (currentMediaInfos.needsSeek) {
                try {
                    player.seekTo(getDuration() > 0
                            ? Math.min(getDuration(), currentMediaInfos.currentPosition)
                            : currentMediaInfos.currentPosition);
                } catch (Exception e) {
                    player.stop();
                    Log.d(TAG,"seekTo out of bounds");
                }
            }

            player.setPlayWhenReady(updatePlayerOnly);
            lastPlayedMediaInfos = currentMediaInfos;
        }
    }

    /**
     * Uses the stream-type focus API with this service as listener. Only
     * AUDIOFOCUS_REQUEST_GRANTED counts as success; a delayed or failed grant returns false.
     */
    protected boolean requestAudioFocus() {
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.w(TAG, "can't start stream/audio as we can't get the audio focus");
            return false;
        }

        return true;
    }

    /**
     * Creates the player only when none exists, with an adaptive track selector, and registers
     * this service for player and video events. needsPrepare is set because a new player has no
     * source.
     */
    private void ensurePlayer() {
        if (player == null) {
            Handler mainHandler = new Handler();

            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            ExoTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);

            player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            player.addListener(this);
            player.addVideoListener(this);

            needsPrepare = true;
        }
    }

    /**
     * The position is saved into the item before release so a later play can seek back to it.
     * player is set to null so ensurePlayer builds a new one, and the ads loader is released with
     * it.
     */
    private void releasePlayer() {
        if (player != null) {

            if (currentMediaInfos != null) {
                currentMediaInfos.setCurrentPosition(((int) player.getCurrentPosition()));

            }

            player.release();
            player = null;

            if (adsLoader != null) {
                adsLoader.release();
                adsLoader = null;
            }


        }
    }

    /**
     * Duplicates are not checked: registering the same listener twice gives two callbacks per
     * event, and each unregister removes one.
     */
    public void registerListener(@NonNull StreamListener listener) {

        Log.d(TAG, "registerListener: " + listener);

        streamListeners.add(listener);
    }

    /**
     * Throws only when a current item exists and is not seekable, and acts only while isPlaying. A
     * relative seek adds to the current position. When the duration is known the target is capped
     * at it, so +10000 at 55000 ms of 60000 seeks to 60000. Otherwise a failing seek stops the
     * player.
     */
    public void seek(boolean relative, int milliSeconds) {
        if ((currentMediaInfos != null) && !currentMediaInfos.needsSeek) {
            throw new IllegalStateException("seek is only supported, if 'needsSeek' in media infos is set to true");
        } else if (isPlaying()) {
            Log.d(TAG, "seek " + (relative ? "by " : "to ") + milliSeconds + " milliseconds");
            if (getDuration() > 0){
                player.seekTo(Math.min(relative ? player.getCurrentPosition() + milliSeconds : milliSeconds, getDuration()));
            } else {
                try {
                    player.seekTo(relative ? player.getCurrentPosition() + milliSeconds : milliSeconds);
                } catch (Exception e) {
                    player.stop();
                    Log.d(TAG,"seekTo out of bounds");
                }
            }


        } else {
            Log.w(TAG, "android MediaPlayer supports seek only while playing/prepared/completed");
        }
    }

    /**
     * The listener list is copied once, so changes made during a callback do not affect this
     * dispatch. ENDED stops the player, marks the source for rebuild, and releases focus and the
     * notification. BUFFERING and IDLE add nothing beyond the notice and the log.
     */
    private void dispatchStateChange(boolean playWhenReady, int playbackState) {

        List<StreamListener> listeners = new ArrayList<>(streamListeners);

        switch (playbackState) {
            case Player.STATE_ENDED: {
                Log.d(TAG, "entered player state STATE_ENDED");
                player.stop();
                needsPrepare = true;
                for (StreamListener listener : listeners) {
                    listener.onStreamComplete();
                }
                cleanUpAfterStop(true);

                break;
            }

            case Player.STATE_BUFFERING: {

                Log.d(TAG, "entered player state STATE_BUFFERING");

                for (StreamListener listener : listeners) {
                    listener.onStreamBuffering();
                }

                break;
            }

            case Player.STATE_READY: {

                Log.d(TAG, "entered player state STATE_READY with playWhenReady " + playWhenReady);

                // Reaching playback resets the reconnect budget to a fresh ten attempts.
                // onStreamStart is posted to the main looper, so it runs after the current
                // callback returns, over a list copied at that later time.
                if (playWhenReady) {
                    reconnectTryCount = 0;
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StreamListener listener : new ArrayList<>(streamListeners)) {
                                listener.onStreamStart();
                            }
                        }
                    });
                } else {
                    for (StreamListener listener : listeners) {
                        listener.onStreamPause();
                    }
                }

                break;
            }

            case Player.STATE_IDLE: {

                Log.d(TAG, "entered player state STATE_IDLE");

                break;
            }
        }
    }


    /**
     * Counts the attempt first. For a seekable item it saves a positive current position, so the
     * rebuild in preparePlayer seeks back there. Only read and open HTTP errors qualify; others
     * return false and are reported by onPlayerError.
     */
    private boolean tryReconnect(Exception e) {

        reconnectTryCount++;

        if ((getCurrentMediaInfos() != null) && getCurrentMediaInfos().needsSeek) {
            try {
                long crtPostition = player.getCurrentPosition();

                if (crtPostition > 0 && getCurrentMediaInfos() != null) {
                    getCurrentMediaInfos().setCurrentPosition((int) crtPostition);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
        }

        if (((e instanceof HttpDataSource.HttpDataSourceException)
                && (((HttpDataSource.HttpDataSourceException) e).type == HttpDataSource.HttpDataSourceException.TYPE_READ
                || ((HttpDataSource.HttpDataSourceException) e).type == HttpDataSource.HttpDataSourceException.TYPE_OPEN))) {

            // Attempts 1 to 10 report buffering and retry after 5000 ms, about 50 s of retrying in
            // total. The 11th resets the count and reports the error, still returning true so
            // onPlayerError does not report it a second time.
            if (reconnectTryCount <= 10) {


                Log.d(TAG, "tryReconnect - reconnectTryCount:" + reconnectTryCount);

                for (StreamListener listener : new ArrayList<>(streamListeners)) {
                    listener.onStreamBuffering();
                }

                reconnectHandler.sendEmptyMessageDelayed(1, 5000);

            } else {
                reconnectTryCount = 0;
                for (StreamListener listener : new ArrayList<>(streamListeners)) {
                    listener.onStreamError(e);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The user agent comes from the item, or falls back to the system http.agent property. The ICY
     * branch builds an OkHttp-based factory whose listeners read the current item at callback
     * time, so they always forward to that item's IcyListener. DefaultDataSourceFactory wraps the
     * HTTP factory, so local and content URIs still load.
     */
    private void updateDataSourceFactory() {

        String userAgent = null;

        if (getCurrentMediaInfos() != null) {
            userAgent = getCurrentMediaInfos().getUserAgent();
        }

        if (userAgent == null) {
            userAgent = System.getProperty("http.agent");
        }

        Log.d(TAG, "User-Agent :: " + userAgent);

        if ((getCurrentMediaInfos() != null && getCurrentMediaInfos().isIcyEnabled())) {
            Log.d(TAG, "ICY MetaData Enabled");

            OkHttpClient client = new OkHttpClient.Builder()
                    .build();
            CachingHttpDataSourceFactory.Builder factoryBuilder = new CachingHttpDataSourceFactory.Builder(client);

            factoryBuilder.setTransferListener(new IcyHeadersListener() {

                @Override
                public void onIcyHeaders(IcyHeaders icyHeaders) {

                    Log.d(TAG, "icyHeaders : " + icyHeaders.toString());
                    ExoPlayerService.MediaInfos mediaInfos = getCurrentMediaInfos();
                    if ((mediaInfos != null) && (mediaInfos.icyListener != null)) {
                        mediaInfos.icyListener.onIcyHeaders(icyHeaders.getIcyGenre(),
                                icyHeaders.getIcyName(),
                                icyHeaders.getIcyNotice(),
                                icyHeaders.getIcyUrl(),
                                icyHeaders.isPublicServer());
                    }
                }
            });
            factoryBuilder.setCacheKeyFactory(new IcyMetadataListener() {

                @Override
                public void onIcyMetadata(IcyMetadata icyMetadata) {

                    Log.d(TAG, "icyMetaData : " + icyMetadata.toString());
                    ExoPlayerService.MediaInfos mediaInfos = getCurrentMediaInfos();
                    if ((mediaInfos != null) && (mediaInfos.icyListener != null)) {
                        mediaInfos.icyListener.onIcyMetadata(icyMetadata.getStreamTitle(), icyMetadata.getStreamUrl(), icyMetadata.getMetadata());
                    }
                }
            });

            factoryBuilder.setUserAgent(userAgent);

            CachingHttpDataSourceFactory httpDataSourceFactory = factoryBuilder.build();
            dataSourceFactory =
                    new DefaultDataSourceFactory(this, null, httpDataSourceFactory);

        } else {

            dataSourceFactory = new DefaultDataSourceFactory(this, userAgent);
        }
    }

    /**
     * The type is inferred from the extension of the last path segment, so a query string does not
     * affect it. For example, master.m3u8 gives HLS, manifest.mpd gives DASH, and a segment with
     * no known extension or an empty one gives progressive. Any type outside the four cases
     * throws.
     */
    private MediaSource buildMediaSource(Uri uri) {
        int type = org.apache.commons.lang3.StringUtils.isNotEmpty(uri.getLastPathSegment()) ? Util.inferContentType(uri.getLastPathSegment()) : C.TYPE_OTHER;
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }


    /**
     * Hands in-process clients the service instance itself; they then call its methods directly on
     * their own thread.
     */
    public class LocalBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    /**
     * Describes one playable item. The service writes currentPosition back during pause, release
     * and reconnect. needsSeek splits the handling: items without it are stopped rather than
     * paused and prepared again rather than resumed.
     */
    public static class MediaInfos {
        protected ArrayList<VideoAdPlayer.VideoAdPlayerCallback> adCallbacks = new ArrayList<>();
        private String mediaUrl;
        private String subtitleUrl;

        private boolean needsSeek;
        private int currentPosition;
        private NotificationInfo notificationInfo;
        private PlayerView playerView;
        private final String userAgent;
        private IcyListener icyListener;
        private Notification customNotification;
        private PlayerControlView playerControlView;
        private ViewGroup companionContainer;

        private String adTagUrl;

        /**
         * The ad-callback list is the builder's own list, not a copy, so callbacks added to the
         * builder after build also reach this item.
         */
        public MediaInfos(MediaInfosBuilder builder) {
            this.mediaUrl = builder.url;
            this.subtitleUrl = builder.subtitleUrl;
            ServiceContract adConfig = builder.adConfig;
            this.needsSeek = builder.needsSeek;
            this.currentPosition = builder.position;
            this.notificationInfo = builder.notificationInfo;
            boolean icyEnabled = builder.icyEnabled;
            boolean fadeEnabled = builder.unusedFlag;
            this.playerView = builder.playerView;
            this.companionContainer=builder.companionContainer;
            this.customNotification = builder.customNotification;
            this.adCallbacks = builder.adCallbacks;
            this.adTagUrl = builder.adTagUrl;
            userAgent = builder.userAgent;
            icyListener = builder.icyListener;
            this.playerControlView = builder.playerControlView;

        }

        public  String getAdTagUrl() {

            return adTagUrl;
        }

        public Notification getCustomNotification(){
            return customNotification;
        }

        public PlayerControlView getPlayerControlView() {
            return playerControlView;
        }

        public  String getSubtitleUrl() {
            return subtitleUrl;
        }

        public  String getMediaUrl() {
            return mediaUrl;
        }

        public  String getUserAgent() {
            return userAgent;
        }

        public ArrayList<VideoAdPlayer.VideoAdPlayerCallback> getAdCallbacks() {
            return adCallbacks;
        }

        public PlayerView getPlayerView() {
            return playerView;
        }

        /**
         * Depends only on whether an IcyListener is set, not on the builder's icyEnabled flag.
         */
        public boolean isIcyEnabled() {
            return icyListener != null;
        }

        @Override
        public String toString() {
            // Used in log lines; shows the URL and needsSeek.
            return mediaUrl + " | " + needsSeek + " | ";
        }

        /**
         * The position is in milliseconds; it is read by the seeks in playInternal and
         * preparePlayer.
         */
        public void setCurrentPosition(int currentPosition){
            this.currentPosition = currentPosition;
        }

        public static class MediaInfosBuilder {
            private String url;
            private String subtitleUrl;
            private boolean needsSeek;
            private int position;
            private boolean unusedFlag = false;
            private ArrayList<VideoAdPlayer.VideoAdPlayerCallback> adCallbacks = new ArrayList<>();
            private ServiceContract adConfig;
            private NotificationInfo notificationInfo;
            private PlayerView playerView;
            private ViewGroup companionContainer;
            private boolean icyEnabled;
            private String userAgent;
            private IcyListener icyListener;
            private String adTagUrl;
            private Notification customNotification;
            private PlayerControlView playerControlView;

            /**
             * subtitleUrl must not be null, because prepareSource calls equalsIgnoreCase on it;
             * pass an empty string for no subtitle.
             */
            public MediaInfosBuilder(final String url, final String subtitleUrl) {
                this.url = url;
                this.subtitleUrl = subtitleUrl;
            }

            public MediaInfosBuilder addAdCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback){
                this.adCallbacks.add(videoAdPlayerCallback);
                return this;
            }

            public MediaInfosBuilder setAdTagUrl(String adTagUrl) {
                this.adTagUrl = adTagUrl;
                return  this;
            }


            public MediaInfos build() {
                // isEmpty rejects both null and an empty URL.
                if (org.apache.commons.lang3.StringUtils.isEmpty(url)) {
                    throw new IllegalStateException("url must be set");
                }
                return new MediaInfos(this);
            }

            public MediaInfosBuilder setCompanionContainer(ViewGroup companionContainer) {
                this.companionContainer = companionContainer;
                return this;
            }

            public MediaInfosBuilder setCustomNotification(Notification customNotification) {
                this.customNotification = customNotification;
                return this;
            }

            public MediaInfosBuilder setAdConfig(final ServiceContract adConfig) {
                this.adConfig = adConfig;
                return this;
            }

            public MediaInfosBuilder setNeedsSeek(boolean needsSeek) {
                this.needsSeek = needsSeek;
                return this;
            }

            public MediaInfosBuilder setNotificationInfo(NotificationInfo notificationInfo) {
                this.notificationInfo = notificationInfo;
                return this;
            }

            @Deprecated
            public MediaInfosBuilder setIcyEnabled(boolean icyEnabled) {
                this.icyEnabled = icyEnabled;
                return this;
            }

            public MediaInfosBuilder setPosition(int position) {
                this.position = position;
                return this;
            }
        }
    }

    /**
     * Read by startForegroundNotification. notificationId is used both as the small-icon resource
     * and as the foreground notification id.
     */
    public static class NotificationInfo<T extends Activity> {

        private int notificationId;
        private String title;
        private String text;
        private Bitmap largeIcon;
        private Class<T> activityClass;
        private String channelId;

        public NotificationInfo(NotificationInfoBuilder builder) {
            this.title = builder.title;
            this.text = builder.text;
            this.notificationId = builder.notificationId;
            this.largeIcon = builder.largeIcon;
            this.activityClass = builder.activityClass;
            this.channelId = builder.channelId;


        }

        public static class NotificationInfoBuilder<T extends Activity> {
            private int notificationId;
            private String title;
            private String text;
            /**
             * The builder has no setter for it, so every NotificationInfo it builds carries this
             * channel id.
             */
            private String channelId = "10001"; // The id of the channel
            private Bitmap largeIcon;
            private Class activityClass;

            public NotificationInfoBuilder(String title, String text) {
                this.title = title;
                this.text = text;
            }

            public NotificationInfo build() {
                return new NotificationInfo(this);
            }

            public NotificationInfoBuilder setLargeIcon(Bitmap largeIcon) {
                this.largeIcon = largeIcon;
                return this;
            }

            public NotificationInfoBuilder setNotificationId(int notificationId) {
                this.notificationId = notificationId;
                return this;
            }

            public NotificationInfoBuilder setActivityClass(Class<T> activityClass) {
                this.activityClass = activityClass;
                return this;
            }
        }
    }

    /**
     * Player-driven events arrive from the player's callbacks. onStreamStart is posted to the main
     * looper, while the others are called directly.
     */
    public static interface StreamListener {
        void onStreamStart();

        void onStreamBuffering();

        void onStreamStop();

        void onStreamPause();

        void onStreamError(Exception e);

        void onStreamComplete();
    }

    /**
     * Receives ICY header fields and stream metadata forwarded by the factory listeners set up in
     * updateDataSourceFactory.
     */
    public interface IcyListener {
        void onIcyMetadata(String streamTitle, String streamUrl, HashMap<String, String> metadata);
        void onIcyHeaders(int icyGenre, String icyName, String icyNotice, String icyUrl, boolean isPublicServer);
    }

    /**
     * Receives first-frame and video-size events forwarded from the player.
     */
    public interface VideoRenderListener {
        void onRenderedFirstFrame();

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }
}
