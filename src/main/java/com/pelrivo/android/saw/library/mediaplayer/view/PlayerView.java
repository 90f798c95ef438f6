/*
 * Abstract base for the player views that mirror the shared Player's current item: title,
 * subtitle, cover, a play/stop button and an optional buffering spinner. Each constructor calls
 * the subclass's init, which must assign the view fields, and then baseInit, which seeds those
 * fields from Player.getInstance().dataObject() and wires the button. While attached to a window,
 * the view is registered with the network monitor, with the Player's start, stop, error, buffering
 * and live data-change callbacks, and, when supported, with the DAB player's callbacks; detaching
 * removes each of these. Playback callbacks mostly toggle mainControl's activated state, where
 * activated means idle and a press will start playback.
 */
package com.pelrivo.android.saw.library.mediaplayer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.ChannelListener;
import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.DMBChannelSignal;
import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.DMBPlayerDataChanged;
import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.DMBPlayerEvent;
import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.HeadSetListener;
import com.pelrivo.android.saw.library.mediaplayer.DAB.type.DABChannel;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamBuffering;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamDataChanged;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamError;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamStart;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamStop;
import com.pelrivo.android.saw.library.mediaplayer.state.StreamType;
import com.pelrivo.android.saw.library.util.Internet;
import com.pelrivo.android.saw.library.util.RoundedImageTransformation;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public abstract class PlayerView extends RelativeLayout
        implements OnStreamDataChanged, OnStreamStart, OnStreamStop, OnStreamError, OnStreamBuffering, DMBPlayerDataChanged,
        DMBChannelSignal, DMBPlayerEvent, ChannelListener, HeadSetListener, Internet.NetworkStateReceiverListener {

    /**
     * Package-private so a subclass's init can assign these fields. baseInit uses title, subTitle
     * and mainControl without checks, while cover and bufferingCircle are null-checked before use.
     */
    ImageView mainControl;
    FrameLayout adContainer;
    TextView title;
    TextView subTitle;
    ImageView cover;
    /**
     * Corner rounding factor for the cover transformation; it stays 0 unless init sets it.
     */
    float coverRoundFactor;
    ProgressBar bufferingCircle;

    public PlayerView(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr 0, so this path also runs init and then baseInit.
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init must come first because baseInit reads the fields that init assigns.
        // mainControlClick is already set at this point, since PlayerView's field initialisers run
        // right after the super call.
        init();
        baseInit();
    }

    /**
     * API 21 constructor, keeping the same order: init first, then baseInit.
     */
    @TargetApi(21)
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        baseInit();
    }

    abstract void init();


    private void baseInit() {


        // The selected state is what lets a marquee-ellipsized TextView scroll.
        title.setSelected(true);
        subTitle.setSelected(true);
        // With no current item, the button shows the activated (idle) state; otherwise it shows
        // the inverse of isPlaying.
        if (Player.getInstance().dataObject() != null) {
            title.setText(Player.getInstance().dataObject().getTitle());
            subTitle.setText(Player.getInstance().dataObject().getSubTitle());
            mainControl.setActivated(!Player.getInstance().dataObject().isPlaying());
        } else {
            mainControl.setActivated(true);
        }

        // Add MainControl OnClick
        mainControl.setOnClickListener(mainControlClick);
    }

    /**
     * Toggles the current item, calling stop(true) while it plays and play(getContext())
     * otherwise, and does nothing when there is no Player instance or item. The button's activated
     * state is not changed here; it follows the start, stop and error callbacks.
     */
    OnClickListener mainControlClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Player.getInstance() != null && Player.getInstance().dataObject() != null) {
                if (Player.getInstance().dataObject().isPlaying()) {
                    Player.getInstance().dataObject().stop(true);
                } else {
                    Player.getInstance().dataObject().play(getContext());
                }
            }
        }
    };


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners exist only while the view is in a window, paired with their removal in
        // onDetachedFromWindow, so a detached view gets no callbacks.
        registerListeners();

        // Requested after registering, so any update it triggers can reach the listeners just
        // added.
        Application.getInstance().updateStreamInfoNow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        unRegisterListeners();
    }


    /**
     * Data changes are registered with StreamType.LIVE, while the four playback events pass null
     * as that second argument.
     */
    private void registerListeners() {
        Internet.addListener(this);

        // Register Player Change (onStart, onStop, onError, buffering)
        Player.getInstance().registerForStreamStart(this, null);
        Player.getInstance().registerForStreamStop(this, null);
        Player.getInstance().registerForStreamError(this, null);
        Player.getInstance().registerForStreamBuffering(this, null);

        // Register Data Change (Live Stream Icon and Name Change)
        Player.getInstance().registerForDataChange(this, StreamType.LIVE);


        // Register dab listener.
        if (Application.getDABPlayer().isSupported()) {
            // DAB callbacks are added only when the DAB player reports support;
            // unRegisterListeners checks the same condition, so the two stay balanced.
            Application.getDABPlayer().registerForHeadSetPlug(this);
            Application.getDABPlayer().registerForPlayerDataChanged(this);
            Application.getDABPlayer().registerForPlayerSignalReceived(this);
            Application.getDABPlayer().registerForPlayerEvent(this);
            Application.getDABPlayer().registerForPlayerChannel(this);
        }

     }

    /**
     * Mirrors registerListeners one for one; each listener added there is removed here.
     */
    private void unRegisterListeners() {
        Internet.removeListener(this);

        // Unregister Player Change (onStart, onStop, onError, buffering)
        Player.getInstance().unregisterForStreamStart(this);
        Player.getInstance().unregisterForStreamStop(this);
        Player.getInstance().unregisterForStreamError(this);
        Player.getInstance().unregisterForStreamBuffering(this);

        // Unregister Data Change (Live Stream Icon and Name Change)
        Player.getInstance().unregisterForDataChange(this);

        // Unregister dab listener.
        if (Application.getDABPlayer().isSupported()) {
            Application.getDABPlayer().unregisterForHeadSetPlug(this);
            Application.getDABPlayer().unregisterForPlayerDataChanged(this);
            Application.getDABPlayer().unregisterForPlayerSignalReceived(this);
            Application.getDABPlayer().unregisterForPlayerEvent(this);
            Application.getDABPlayer().unregisterForPlayerChannel(this);
        }

    }

    /**
     * No-op in this view; only onStreamDataUpdated reacts to data.
     */
    @Override
    public void onStreamDataChanged(PlayableDataObject dataObject) {

    }

    @Override
    public void onStreamTypeChanged(StreamType streamType) {

    }

    @Override
    public void onStreamStart(PlayableDataObject dataObject) {
        // Playing means not activated.
        mainControl.setActivated(false);
    }

    @Override
    public void onStreamStopped(PlayableDataObject dataObject, boolean isManuallyStopped) {
        // Stop, a failed start and an error each return the button to activated (idle).
        mainControl.setActivated(true);
    }

    @Override
    public void onStreamStartFailed(PlayableDataObject dataObject) {
        mainControl.setActivated(true);
    }

    @Override
    public void onStreamError(PlayableDataObject dataObject, String msg, Throwable throwable) {
        mainControl.setActivated(true);
    }

    @Override
    public void onStreamDataUpdated(PlayableDataObject updatedDataObject) {
        // Goes through the overridable updatePlayingDetails, so a subclass such as MiniPlayer can
        // add its own styling.
        updatePlayingDetails(updatedDataObject);
    }

    @Override
    public void onStreamBuffering(PlayableDataObject dataObject, boolean isBuffering) {
        // The spinner is optional; layouts without one skip this.
        if (bufferingCircle != null)
            bufferingCircle.setVisibility(isBuffering ? VISIBLE : GONE);
    }

    public void updatePlayingDetails(final PlayableDataObject updatedDataObject) {
        // A null data object leaves the view unchanged.
        if (updatedDataObject != null) {
            // The title may contain HTML and is rendered through Html.fromHtml; an empty or null
            // title clears the text.
            if (StringUtils.isNotEmpty(updatedDataObject.getTitle()))
                title.setText(Html.fromHtml(updatedDataObject.getTitle()));
            else
                title.setText("");
            subTitle.setText(updatedDataObject.getSubTitle());
            // The selected state marks a podcast and is separate from the activated play/stop
            // state.
            mainControl.setSelected(updatedDataObject.type() == StreamType.PODCAST);

            if (cover != null) {

                // Before layout the cover has no height, so pick a size from its tag
                int size = cover.getHeight();

                // Example: before layout getHeight() is 0, so a cover tagged "mini_player_cover"
                // loads at 46 by 46, one tagged "popup_player_cover" at 300, an untagged one at
                // 200, and any other tag keeps 0.
                if (size == 0) {
                    if (cover.getTag() == null)
                        size = 200;
                    else if (cover.getTag() instanceof String && StringUtils.equals(String.valueOf(cover.getTag()), "mini_player_cover"))
                        size = 46;
                    else if (cover.getTag() instanceof String && StringUtils.equals(String.valueOf(cover.getTag()), "popup_player_cover"))
                        size = 300;
                }

                // Final copy so the Runnable can capture it.
                final int finalHeight = size;
                // The load runs 200 ms later with the size fixed before posting, so a later layout
                // does not change it. Each call posts a new load, and Picasso's into(cover)
                // replaces any earlier request on the same ImageView.
                cover.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RequestCreator requestBuilder = Picasso.with(getContext()).load(updatedDataObject.getCover());
                        // The fallback resource serves both as the placeholder while loading and
                        // as the image on error.
                        requestBuilder.error(updatedDataObject.getCoverFallbackResource(getContext()));
                        requestBuilder.placeholder(updatedDataObject.getCoverFallbackResource(getContext()));
                        // Picasso needs the resize for centerCrop; together they crop to a square
                        // of finalHeight on each side.
                        requestBuilder.centerCrop();
                        requestBuilder.resize(finalHeight, finalHeight);
                        // Uses the factor set by the subclass's init.
                        requestBuilder.transform(new RoundedImageTransformation(coverRoundFactor));
                        requestBuilder.into(cover);
                    }
                }, 200);

            }

        }
    }

    @Override
    public void onImageChanged(Bitmap imageBitmap) {
        Log.i("DABPlayer", "onImageChanged");
    }

    @Override
    public void onTextChanged(String dmbText) {
        Log.i("DABPlayer", "onTextChanged: text:" + dmbText);

    }

    /***
     * Called when DAB channels are received.
     * @param dabChannels
     */
    @Override
    public void onChannelSignalReceived(ArrayList<DABChannel> dabChannels) {
        // dabChannels must be non-null, since size() is read for the log line.
        Log.i("DABPlayer", "onChannelSignalReceived: channels count:" + dabChannels.size());
    }

    @Override
    public void onDABPrepare(boolean buffering) {
        Log.i("DABPlayer", "onDABPrepare");
        // The DAB player drives the same button state as the stream player: prepare and start mark
        // it playing, while stop and error mark it idle.
        mainControl.setActivated(false);
    }

    @Override
    public void onDABStart() {
        Log.i("DABPlayer", "onDABStart");
        mainControl.setActivated(false);
    }

    @Override
    public void onDABStop() {
        Log.i("DABPlayer", "onDABStop");
        mainControl.setActivated(true);
    }

    @Override
    public void onDABError() {
        Log.i("DABPlayer", "onDABError");
        mainControl.setActivated(true);
    }

    /***
     * Called when a headset is plugged in.
     */
    @Override
    public void onHeadSetPlugged() {
        Log.i("DABPlayer", "onHeadSetPlugged");
    }

    /***
     * Called when a headset is unplugged.
     */
    @Override
    public void onHeadSetUnplugged() {
        Log.i("DABPlayer", "onHeadSetUnplugged");
    }

    /***
     * Called when a channel is found.
     */
    @Override
    public void onChannelFound() {
        Log.i("DABPlayer", "onChannelFound");
    }


    @Override
    public void onChannelLost() {
        Log.i("DABPlayer", "onChannelLost");

    }

    /***
     * Called when no channel is found.
     */
    @Override
    public void onChannelNotFound() {
        Log.i("DABPlayer", "onChannelNotFound");
    }

    /***
     * Called when the channel scan progress changes.
     */
    @Override
    public void onChannelScanProgressChanged(boolean isScanning, int progressIndex) {
        Log.i("DABPlayer", "onChannelScanProgressChanged: isScanning:" + isScanning + ", progress:" + progressIndex);
    }


    /***
     * Called when the network becomes available.
     */
    @Override
    public void networkAvailable() {
        // Network changes are only logged, under the DABPlayer tag; the view state is unchanged.
        Log.i("DABPlayer", "Internet Connected");
    }


    /***
     * Called when the network becomes unavailable.
     */
    @Override
    public void networkUnavailable() {
        Log.i("DABPlayer", "Internet Disconnected");
    }
}
