/*
 * Holds the item the player is working on, together with its play state and playing flag, and
 * turns that item into an ExoPlayerService.MediaInfos request for the media service. getMediaInfo
 * reads the item's link and may decorate it for tracking. It restores a saved position and
 * attaches a notification. For live items whose ad has not completed, it also adds a VAST ad tag,
 * a companion container and ad callbacks. Setters return this so calls can be chained. The
 * notification field is static, so every instance shares it.
 */
package com.pelrivo.android.saw.library.mediaplayer.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.MediaObject;
import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.saw.library.mediaplayer.notification.MediaNotification;
import com.pelrivo.android.saw.library.mediaplayer.state.PlayerState;
import com.pelrivo.android.saw.library.mediaplayer.state.StreamType;
import com.pelrivo.android.saw.library.protocal.SeekAndSave;
import com.pelrivo.android.saw.library.util.ChannelHelper;
import com.pelrivo.android.saw.library.util.tracking.cpd.CPDHelper;
import com.pelrivo.media.library.service.ExoPlayerService;

import org.apache.commons.lang3.StringUtils;

public class PlayerBuilder {

    private static final String TAG = PlayerBuilder.class.getSimpleName();
    /**
     * Placeholder tokens that getRMSIVASTUrl replaces in the VAST URL template; String.replace
     * swaps every occurrence of each token.
     */
    private final String RMSI_PARAMETER_ZONE = "[ZONE-ID]";
    private final String RMSI_PARAMETER_LISTENER = "[LISTENER-ID]";
    private final String RMSI_PARAMETER_SESSION = "[SESSION-ID]";
    private final String RMSI_PARAMETER_CACHE = "[CASHE]";
    /**
     * Static, so setting it through any PlayerBuilder changes what notification() returns on all
     * of them.
     */
    private static MediaNotification notification;
    private PlayableDataObject playableDataObject;
    private PlayerState state = PlayerState.UNSET;
    private boolean playing = false;

    /**
     * Returns null on Lollipop and newer, where getMediaInfo builds a custom notification instead.
     * On older versions it builds the info from the large icon, title, app name and MainActivity
     * as target, and returns null if any step throws.
     */
    private ExoPlayerService.NotificationInfo getNotifactionInfos(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        try {
            Bitmap icon;
            icon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_notification_large);
            final String title = context.getString(R.string.player_notification_title);
            final String subTitle = context.getString(R.string.app_name);
            ExoPlayerService.NotificationInfo.NotificationInfoBuilder infoBuilder =
                    new ExoPlayerService.NotificationInfo.NotificationInfoBuilder(
                            title, subTitle);
            infoBuilder.setNotificationId(R.drawable.ic_notification);
            infoBuilder.setLargeIcon(icon);

            infoBuilder.setActivityClass(MainActivity.class);
            return infoBuilder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the template from resources and the Application singleton. The current time in
     * milliseconds is the cache value, so each call yields a different URL. The tokens are
     * distinct, so the order of the replacements does not change the result.
     */
    private String getRMSIVASTUrl(Context context) {
        String adUrl = context.getString(R.string.rmsi_vast_url);
        String cache = String.valueOf(System.currentTimeMillis());


        adUrl = adUrl.replace(RMSI_PARAMETER_ZONE, context.getString(R.string.rmsi_vast_zone_parameter));
        adUrl = adUrl.replace(RMSI_PARAMETER_SESSION, Application.getInstance().getRMSISessionId());
        adUrl = adUrl.replace(RMSI_PARAMETER_LISTENER, Application.getInstance().getRMSIListenerId());
        adUrl = adUrl.replace(RMSI_PARAMETER_CACHE, cache);

        Log.d(TAG, "VAST-URL: " + adUrl);
        return adUrl;
    }

    //region public

    public PlayerBuilder dataObject(PlayableDataObject dataObject) {
        playableDataObject = dataObject;
        return this;
    }

    /**
     * Only items implementing SeekAndSave have a saved position. A position at or past the
     * duration counts as finished and restarts at 0: position 300 with duration 300 gives 0, while
     * position 120 gives 120. All other items start at 0.
     */
    public int getLastPosition() {
        int lastPosition = 0;
        if (playableDataObject instanceof SeekAndSave) {
            lastPosition = ((SeekAndSave) playableDataObject).getPosition();

            if (lastPosition >= ((SeekAndSave) playableDataObject).getDuration())
                lastPosition = 0;
        }
        return lastPosition;
    }

    /**
     * playableDataObject must be set first. Any exception while building is printed and turned
     * into a null return, so callers must handle null.
     */
    public ExoPlayerService.MediaInfos getMediaInfo(Context context) {
        try {
            String link = playableDataObject.getLink();
            // The link is decorated only when the tracking setting is on and the channel is one of
            // the three checked here.
            if (SettingsHelper.getBoolean(context, "TRACKING_ENABLED")) {
                if (ChannelHelper.isSAW(context) ||
                        ChannelHelper.isMusikWelt(context) ||
                        ChannelHelper.isRockland(context)) {
                    link = CPDHelper.decorateURL(context, link);
                }
            }
            int lastPosition = getLastPosition();
            ExoPlayerService.MediaInfos.MediaInfosBuilder mediaInfosBuilder =
                    new ExoPlayerService.MediaInfos.MediaInfosBuilder(
                            link,
                            ""
                    );

            // The ad config receives the undecorated link, not the possibly decorated one given to
            // the builder.
            final MediaObject mediaObject = new MediaObject(
                    playableDataObject.getTitle(),
                    playableDataObject.getSubTitle(),
                    playableDataObject.getLink());

            mediaInfosBuilder.setAdConfig(mediaObject);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaInfosBuilder.setCustomNotification(Player.notification().with(context).buildNotification());
            } else {
                mediaInfosBuilder.setNotificationInfo(getNotifactionInfos(context));
            }
            // The zone parameter resource gates ad setup: if it is empty, no ad tag, companion
            // container or callbacks are added.
            String vastUrl = context.getString(R.string.rmsi_vast_zone_parameter);
            if (StringUtils.isNotEmpty(vastUrl)) {
                // Ads are requested only for live items whose adCompleted value is not "true", so
                // setAdCompleted(true) stops further ad requests for that item.
                if (playableDataObject.type() == StreamType.LIVE && !playableDataObject.isAdCompleted()) {
                    mediaInfosBuilder.setAdTagUrl(getRMSIVASTUrl(context));
                    mediaInfosBuilder.setCompanionContainer(Player.getInstance().getCompanionAdViewGroup());
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : Player.getInstance().getVideoAdPlayerCallbacks()) {
                        mediaInfosBuilder.addAdCallback(callback);
                    }
                }
            }
            // Seeking is enabled for every non-live type. The saved position is multiplied by 1000
            // before being passed on, so 42 becomes 42000.
            mediaInfosBuilder.setNeedsSeek(playableDataObject.type() != StreamType.LIVE);
            mediaInfosBuilder.setPosition(lastPosition * 1000);
            mediaInfosBuilder.setIcyEnabled(true);
            return mediaInfosBuilder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the static field, so it replaces the notification for every instance.
     */
    public PlayerBuilder notification(MediaNotification notification) {
        PlayerBuilder.notification = notification;
        return this;
    }

    public PlayableDataObject dataObject() {
        return playableDataObject;
    }

    public PlayerState getState() {
        return state;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public MediaNotification notification() {
        return notification;
    }

    /**
     * Clears only state and playing; the data object and the shared notification are kept.
     */
    public PlayerBuilder reset() {
        state = PlayerState.UNSET;
        playing = false;
        return this;
    }

    public PlayerBuilder setState(PlayerState state) {
        this.state = state;
        return this;
    }

    public PlayerState state() {
        return state;
    }

    /**
     * type and url dereference playableDataObject and throw NullPointerException if no item has
     * been set.
     */
    public StreamType type() {
        return playableDataObject.type();
    }

    public String url() {
        return playableDataObject.getLink();
    }

    //endregion public
}
