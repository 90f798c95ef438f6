/*
 * A player panel that slides up from the bottom of the screen and extends PlayerView. It switches
 * between a live layout with a stream carousel and a podcast layout with a seek bar and skip
 * buttons, and the podcastMode flag records which layout is showing. The buttons act on the shared
 * Player and Application singletons. Network, channel and headset callbacks all recompute the DAB
 * toggle, and loadAd and stopAd attach or detach a banner placement from AATKit. A downward drag
 * or the hide button slides the panel out. init must run before any other method, because it binds
 * every view field the other methods use.
 */
package com.pelrivo.android.saw.library.mediaplayer.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.azoft.carousellayoutmanager.DefaultChildSelectionListener;
import com.azoft.carousellayoutmanager.ItemTransformation;
import com.taltator.addapptr.AATKit;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.saw.library.mediaplayer.data.PodcastEpisodeDataObject;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.saw.library.mediaplayer.position.PlayerPosition;
import com.pelrivo.android.saw.library.mediaplayer.state.StreamType;
import com.pelrivo.android.saw.library.podcast.ZPreferences;
import com.pelrivo.android.saw.library.podcast.view.PodcastDetailFragment;
import com.pelrivo.android.saw.library.sleeptimer.util.SleepTimerManager;
import com.pelrivo.android.saw.library.sleeptimer.util.SleepTimerState;
import com.pelrivo.android.saw.library.sleeptimer.view.PopupTimer;
import com.pelrivo.android.saw.library.util.ChannelHelper;
import com.pelrivo.android.saw.library.util.Internet;
import com.pelrivo.android.saw.library.util.StreamAdapter;
import com.pelrivo.android.saw.library.util.TrackingHelper;

import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

public class PopupPlayer extends PlayerView {

    private static final String TAG = PopupPlayer.class.getSimpleName();
    ImageView switchToRadio;
    ImageView toggleDAB;
    CarouselLayoutManager streamCarouselManager;
    StreamAdapter streamAdapter;
    SeekBar seekBar;
    TextView seekBarLeftText;
    TextView seekBarRightText;
    AlertDialog dialogOnUnplug;
    PopupTimer popupTimer;
    /**
     * Null until switchViewToLive or switchViewToPodCast first runs; updatePlayingDetails treats
     * null as "no layout chosen yet" and forces a switch either way.
     */
    Boolean podcastMode;
    /**
     * Set once in init from the channel, and applied again by switchViewToLive so that returning
     * from podcast mode does not show the carousel on channels where it is turned off.
     */
    private int carouselVisibility;
    /**
     * Stored by loadAd; removePlacementView always stops auto reload for this stored id, whatever
     * id it is given.
     */
    private int bannerPlacementId;

    /**
     * Raw screen Y of the last ACTION_DOWN; onTouchEvent measures drag distance from it.
     */
    private int startTop;

    public PopupPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PopupPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Fetches the placement's view from AATKit and adds it to adContainer at full width, anchored
     * to the bottom centre.
     */
    private void addPlacementView(int placementId) {
        // Add the ad view to your activity layout
        View placementView = AATKit.getPlacementView(placementId);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        adContainer.addView(placementView, params);
    }

    /**
     * The view is detached only when it has a parent, so a second call, or a call before loadAd,
     * detaches nothing.
     */
    private void removePlacementView(int placementId) {
        // Remove the ad view from your activity layout
        AATKit.stopPlacementAutoReload(bannerPlacementId);
        View placementView = AATKit.getPlacementView(placementId);
        if (placementView != null && placementView.getParent() != null) {
            ((ViewGroup) placementView.getParent()).removeView(placementView);
        }
    }

    /**
     * Builds a DAB notice whose OK button just closes it and whose settings button hides the
     * panel. It is stored in dialogOnUnplug so that onHeadSetPlugged can dismiss it.
     */
    private void showDABDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.dialog_title_dab));
        builder.setMessage(getResources().getString(R.string.dialog_message_dabButtonClick));
        builder.setPositiveButton(getResources().getString(R.string.dialog_option_ok), null);
        builder.setNegativeButton(getResources().getString(R.string.dialog_option_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hide();
            }
        });
        dialogOnUnplug = builder.create();
        dialogOnUnplug.show();
    }

    /**
     * Called for the "startstream" banner deeplink with the first path segment as the key.
     */
    private void startStreamFromDeeplink(String streamKey) {
        // A key that does not resolve to a stream gives null and is only logged.
        PlayableDataObject playableDataObject = Application.getInstance().getStreamDataObjectBasedOnKey(streamKey);
        if (playableDataObject == null) {
            Log.e(TAG, "Unable to start stream from deeplink due to unknown stream key");
            return;
        }
        playableDataObject.play(getContext());
    }

    /**
     * An activated toggle is locked by updateDABToggle, so clicks then do nothing. Otherwise the
     * selection flips and is saved as the DAB preference. A playing live stream is restarted so
     * that the new source choice takes effect at once.
     */
    private void toggleDAB() {
        if (!toggleDAB.isActivated()) {

            toggleDAB.setSelected(!toggleDAB.isSelected());

            ZPreferences.with(getContext()).putBoolean(getResources().getString(R.string.setting_key_preferDABStream), toggleDAB.isSelected());
            if (Player.getInstance().dataObject() != null
                    && Player.getInstance().dataObject().isPlaying()
                    && Player.getInstance().dataObject().type() == StreamType.LIVE) {
                ((StreamDataObject) Player.getInstance().dataObject()).restart(getContext());
            }
        }
    }

    /**
     * Podcast mode returns whatever the Player holds. Live mode indexes the application's stream
     * list with the carousel's centre position, so that list and the carousel order must stay in
     * step. This unboxes podcastMode, so it needs one of the switch methods to have run first.
     */
    public PlayableDataObject getSelectedDataObject() {
        if (this.podcastMode) return  Player.getInstance().dataObject();
        return  Application.getInstance().getStreamList().get(streamCarouselManager.getCenterItemPosition());
    }


    /**
     * Starts the slide-out, marks the panel invisible at once, and resets the drag offset when the
     * animation ends so the next show starts from zero. The context must be a MainActivityBase.
     * When the current tab is a podcast detail screen, its items are shown again.
     */
    public void hide() {
        // Slide out animation
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
        startAnimation(animation);

        setVisibility(INVISIBLE);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setTranslationY(0);
            }
        });

        ((MainActivityBase) getContext()).getTabManagerHelper().unselectCustomMenuItems();

        Fragment currentTab = ((MainActivityBase) getContext()).getTabManagerHelper().tabManager.getCurrentFragment();
        if (currentTab != null && currentTab instanceof PodcastDetailFragment) {
            ((PodcastDetailFragment) currentTab).showItems();
        }
    }

    /**
     * Inflates the layout into this view and fills the view fields shared with PlayerView. The
     * carousel, listeners and start layout are then set up, ending with a choice between live and
     * podcast layout from the Player's state.
     */
    @Override
    void init() {
        RelativeLayout.inflate(getContext(), R.layout.popup_player, this);

        cover = (ImageView) findViewById(R.id.popup_player_cover);
        coverRoundFactor = 0.016f;
        title = (TextView) findViewById(R.id.popup_player_title);
        subTitle = (TextView) findViewById(R.id.popup_player_sub_title);
        mainControl = (ImageView) findViewById(R.id.popup_player_main_control);
        bufferingCircle = (ProgressBar) findViewById(R.id.popup_player_buffering_circle);
        seekBar = (SeekBar) findViewById(R.id.popup_player_seekBar);
        seekBarLeftText = (TextView) findViewById(R.id.popup_player_seekBar_left_text);
        seekBarRightText = (TextView) findViewById(R.id.popup_player_seekBar_right_text);
        switchToRadio = (ImageView) findViewById(R.id.popup_player_radio);
        toggleDAB = (ImageView) findViewById(R.id.popup_player_ip_dab_toggle);
        popupTimer = (PopupTimer) findViewById(R.id.popup_player_sleep_timer);
        adContainer = (FrameLayout) findViewById(R.id.popup_player_ad_container);


        // The logo is clickable only when the external URL resource is non-empty. Any failure to
        // start the view intent, such as no app to handle it, is only printed.
        if (StringUtils.isNotEmpty(getContext().getString(R.string.logo_click_extern_url))) {
            findViewById(R.id.popup_player_header_logo).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // start browser..
                        Intent browserIntent;
                        browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(getContext().getString(R.string.logo_click_extern_url)));
                        getContext().startActivity(browserIntent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Keeps the sleep-timer button selected whenever the timer state is anything other than
        // UNSET.
        popupTimer.setPopupTimerButtonListener(new PopupTimer.PopupTimerButtonListener() {
            @Override
            public void updateState() {
                findViewById(R.id.popup_player_sleep_timer_toggle).setSelected(SleepTimerManager.getInstance().getState() != SleepTimerState.UNSET);
            }
        });

        findViewById(R.id.popup_player_sleep_timer_toggle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupTimer.show();
            }
        });

        findViewById(R.id.popup_player_hide).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // Skip back only applies to podcast episodes; for live streams the click does nothing.
        findViewById(R.id.popup_player_skip_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Player.getInstance().dataObject() != null
                        && Player.getInstance().dataObject() instanceof PodcastEpisodeDataObject)
                    ((PodcastEpisodeDataObject) Player.getInstance().dataObject()).playPrevious(getContext());
            }
        });
        // Seeks 30 seconds back from the current position, and only while something is playing.
        findViewById(R.id.popup_player_30s_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Player.getInstance().dataObject() != null
                        && Player.getInstance().dataObject().isPlaying())
                    Player.getInstance().seekFromHere(-30);
            }
        });
        // Same as the back button with +30 seconds.
        findViewById(R.id.popup_player_30s_forward).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Player.getInstance().dataObject() != null
                        && Player.getInstance().dataObject().isPlaying())
                    Player.getInstance().seekFromHere(30);
            }
        });
        findViewById(R.id.popup_player_skip_forward).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Player.getInstance().dataObject() != null
                        && Player.getInstance().dataObject() instanceof PodcastEpisodeDataObject)
                    ((PodcastEpisodeDataObject) Player.getInstance().dataObject()).playNext(getContext());
            }
        });
        // Hides the panel before opening the drawer; the context must be a MainActivity.
        findViewById(R.id.btn_menu_header_popup).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                ((MainActivity) getContext()).toggleDrawer();
            }
        });
        // Stops any playing object without finishing it (stop(false)), then plays the
        // application's current live stream, which leaves podcast playback for the radio.
        this.switchToRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (Player.getInstance().dataObject() != null && Player.getInstance().dataObject().isPlaying())
                        Player.getInstance().dataObject().stop(false);
                    Application.getInstance().getCurrentStreamDataObject().play(getContext());
            }
        });
        this.toggleDAB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    toggleDAB();
            }
        });
        // Sets the toggle's first state from the current network and DAB status; afterwards the
        // callbacks below refresh it.
        updateDABToggle();

        // Hides header parts per channel; other channels keep both headers visible.
        if (ChannelHelper.isSAW(getContext())) {
            findViewById(R.id.popup_player_header_text).setVisibility(GONE);
        } else if (ChannelHelper.is1AWebradio(getContext())) {
            findViewById(R.id.popup_player_current_stream_header_text).setVisibility(GONE);
            findViewById(R.id.popup_player_current_stream_header).setVisibility(GONE);
        }


        // set up stream carousel
        streamCarouselManager = new CarouselLayoutManager(RecyclerView.HORIZONTAL, true);

        RecyclerView streamCarousel = (RecyclerView) findViewById(R.id.popup_player_stream_carousel);
        streamCarousel.setLayoutManager(streamCarouselManager);
        streamCarousel.setHasFixedSize(true);
        streamCarousel.addOnScrollListener(new CenterScrollListener());

        // Scales items by distance from centre, down to 0.8, and shifts them towards the centre to
        // close the gap. Example with a width of 200: diff 0 gives scale 1 and shift 0; diff 0.5
        // gives targetScale 0.5, scale 0.9 and shift 10; any diff of 1 or more gives scale 0.8 and
        // shift 20, signed by the side.
        streamCarouselManager.setPostLayoutListener(new CarouselLayoutManager.PostLayoutListener() {
            @Override
            public ItemTransformation transformChild(@NonNull View child, float itemPositionToCenterDiff, int orientation) {
                final float minScale = (float) 0.8;

                final float targetScale = 1 - Math.min(Math.abs(itemPositionToCenterDiff), 1);

                final float scale = minScale + targetScale * (1 - minScale);

                float width = child.getMeasuredWidth();

                // shift the item towards its center
                float translationX = ((1 - Math.abs(scale)) * width / 2) * Math.signum(itemPositionToCenterDiff);

                return new ItemTransformation(scale, scale, translationX, 0f);
            }
        });

        // Centre changes are deliberately ignored; a stream only starts when the centre item is
        // clicked.
        streamCarouselManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(final int adapterPosition) {
            }
        });

        streamAdapter = new StreamAdapter(LayoutInflater.from(getContext()));
        streamCarousel.setAdapter(streamAdapter);

        // Only these three channels show the carousel; the value is kept for switchViewToLive.
        if (ChannelHelper.isEgoFM(getContext()) || ChannelHelper.isSAW(getContext()) || ChannelHelper.isMusikWelt(getContext())) {
            carouselVisibility = VISIBLE;
        } else {
            carouselVisibility = GONE;
        }
        streamCarousel.setVisibility(carouselVisibility);

        // Restores the podcast or live layout to match whatever the Player is already doing when
        // the view is built.
        if (Player.getInstance() != null && Player.getInstance().isPlaying()) {
            updatePlayingDetails(Player.getInstance().dataObject());
        } else {
            switchViewToLive();
        }

        // Add the click-on-center listener. We will be able to know which item is clicked only if it located in the center.
        // And you get a callback only for center item click.
        DefaultChildSelectionListener.initCenterItemListener(new DefaultChildSelectionListener.OnCenterItemClickListener() {
            @Override
            public void onCenterItemClicked(@NonNull final RecyclerView recyclerView, @NonNull final CarouselLayoutManager carouselLayoutManager, @NonNull final View v) {
                final int position = recyclerView.getChildLayoutPosition(v);
                streamAdapter.getStreamAt(position).play(getContext());
            }
        }, streamCarousel, streamCarouselManager); // Here we pass RecyclerView, on which we have set the layout manager earlier

        // The three link buttons are the same views on every channel, but EgoFM maps them to the
        // player, playlist and news tabs. Each link hides the panel after opening its tab.
        if (ChannelHelper.isEgoFM(getContext())) {
            findViewById(R.id.popup_player_tab_link_weather).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivityBase) getContext()).getTabManagerHelper().tabManager.openTab("player");
                    hide();
                }
            });
            findViewById(R.id.popup_player_tab_link_traffic).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivityBase) getContext()).getTabManagerHelper().tabManager.openTab("playlist");
                    hide();
                }
            });
            findViewById(R.id.popup_player_tab_link_speed_camera).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivityBase) getContext()).getTabManagerHelper().tabManager.openTab("news");
                    hide();
                }
            });
        } else {
            // Other channels open the weather, traffic and streaker tabs.
            findViewById(R.id.popup_player_tab_link_weather).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivityBase) getContext()).getTabManagerHelper().tabManager.openTab("weather");
                    hide();
                }
            });
            findViewById(R.id.popup_player_tab_link_traffic).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivityBase) getContext()).getTabManagerHelper().tabManager.openTab("traffic");
                    hide();
                }
            });
            findViewById(R.id.popup_player_tab_link_speed_camera).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivityBase) getContext()).getTabManagerHelper().tabManager.openTab("streaker");
                    hide();
                }
            });
        }
        // ACTION_DIAL opens the dialler with the hotline string as the number; it does not place
        // the call.
        findViewById(R.id.call_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse(getContext().getString(R.string.telephone_number_service_hotline)));
                getContext().startActivity(callIntent);
            }
        });

    }

    /**
     * Unlike View.isShown, this checks only this view's own visibility, not its ancestors'.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Shows the banner only when the channel is not EgoFM and an ad unit id string is configured.
     * The placement id is kept so it can be removed later. In every other case the container is
     * collapsed.
     */
    public void loadAd() {
        if (getContext() != null && !ChannelHelper.isEgoFM(getContext())) {
            if (StringUtils.isNotEmpty(getContext().getString(R.string.playerAdUnitID))) {

                       adContainer.setVisibility(View.VISIBLE);
                bannerPlacementId = Application.getInstance().getBannerPlacementId();
                addPlacementView(bannerPlacementId);

                AATKit.startPlacementAutoReload(bannerPlacementId);
            } else {
                 adContainer.setVisibility(View.GONE);
            }
        } else {
              adContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Network and DAB channel changes can lock or unlock the DAB toggle, so each of these
     * callbacks recomputes it.
     */
    @Override
    public void networkAvailable() {
        updateDABToggle();
    }

    @Override
    public void networkUnavailable() {
        updateDABToggle();
    }

    @Override
    public void onChannelFound() {
        super.onChannelFound();
        updateDABToggle();
    }

    @Override
    public void onChannelLost() {
        super.onChannelLost();
        updateDABToggle();
    }

    @Override
    public void onChannelNotFound() {
        super.onChannelNotFound();
        updateDABToggle();
    }

    /**
     * Closes any DAB dialog still open from an earlier unplug before refreshing the toggle.
     */
    @Override
    public void onHeadSetPlugged() {
        super.onHeadSetPlugged();
        if (dialogOnUnplug != null)
            dialogOnUnplug.dismiss();
        updateDABToggle();
    }

    /**
     * Warns only when DAB is supported and the user prefers DAB. The dialog is stored so that
     * plugging the headset back in dismisses it.
     */
    @Override
    public void onHeadSetUnplugged() {
        super.onHeadSetUnplugged();
        if (Application.getDABPlayer().isSupported()
                && ZPreferences.with(getContext()).getBoolean(getResources().getString(R.string.setting_key_preferDABStream), false))
            showOkDialog(
                    getContext(),
                    getContext().getString(R.string.dialog_title_dab),
                    getContext().getString(R.string.dialog_message_onHeadSetPlugged)
            );
        updateDABToggle();
    }

    /**
     * For live streams on SAW and EgoFM, shows the current-stream header, tinted with the stream's
     * colour string when it has one. Color.parseColor throws IllegalArgumentException for an
     * unknown colour. Non-live objects hide the header.
     */
    @Override
    public void onStreamStart(PlayableDataObject object) {
        super.onStreamStart(object);
        if (object.type() == StreamType.LIVE) {
            if (ChannelHelper.isSAW(getContext()) || ChannelHelper.isEgoFM(getContext())) {
                findViewById(R.id.popup_player_current_stream_header).setVisibility(VISIBLE);
                if (StringUtils.isNotEmpty(object.getColor())) {
                    findViewById(R.id.popup_player_current_stream_header).setBackgroundColor(Color.parseColor(object.getColor()));
                }
                ((TextView) findViewById(R.id.popup_player_current_stream_header_text)).setText(getResources().getString(R.string.player_header_current_stream, object.getName()));
            }
        } else {
            findViewById(R.id.popup_player_current_stream_header).setVisibility(GONE);
        }
    }

    /**
     * A finished podcast episode during play-all chains to the next episode. Any other non-live
     * stop clears the play-all flag, while a live stop leaves it untouched and only hides the
     * header on SAW.
     */
    @Override
    public void onStreamStopped(PlayableDataObject object, boolean finished) {
        super.onStreamStopped(object, finished);
        if (object.type() == StreamType.LIVE) {
            if (ChannelHelper.isSAW(getContext())) {
                findViewById(R.id.popup_player_current_stream_header).setVisibility(GONE);
            }
        } else if (Player.getInstance().isPlayingAll() && finished && object instanceof PodcastEpisodeDataObject) {
            ((PodcastEpisodeDataObject) object).playNext(getContext());
        } else {
            Player.getInstance().setPlayingAll(false);
        }
    }

    // Dragging the player down follows the finger; releasing more than 400px below the start hides it
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int endTop = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTop = endTop;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startTop != endTop) {
                    if (endTop - startTop > 0) {
                        setTranslationY(endTop - startTop);
                    } else {
                        setTranslationY(0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (endTop - startTop > 400) {
                    hide();
                } else {
                    restore();
                }
                break;
        }

        return true;
    }

    /**
     * The duration is a third of the current offset in milliseconds; the cast happens before the
     * division, so an offset of 300.9 becomes 300 and gives 100 ms.
     */
    public void restore() {
        this.animate().translationY(0).setDuration((long) getTranslationY() / 3);
    }

    /**
     * Every show records a "player" screen view with the tracking helper.
     */
    public void show() {
        // Slide in animation
        Animation slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
        startAnimation(slideInAnimation);

        //Show the view
        setVisibility(VISIBLE);

        TrackingHelper.getInstance(getContext()).trackScreen(getContext(), "player", "");
    }

    /**
     * Replaces the dialogOnUnplug reference, so only the latest dialog can be dismissed by
     * onHeadSetPlugged.
     */
    public void showOkDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.dialog_option_ok), null);
        dialogOnUnplug = builder.create();
        dialogOnUnplug.show();
    }

    /**
     * Uses the same conditions as loadAd but reads the placement id fresh from Application instead
     * of the stored field.
     */
    public void stopAd() {
        if (!ChannelHelper.isEgoFM(getContext()) && StringUtils.isNotEmpty(getContext().getString(R.string.playerAdUnitID))) {
            int bannerPlacementId = Application.getInstance().getBannerPlacementId();
            removePlacementView(bannerPlacementId);
        }
    }

    /**
     * Hides the podcast controls and restores the carousel according to the channel. Any exception
     * is only logged, in which case podcastMode may keep its old value.
     */
    public void switchViewToLive() {
        try {
            findViewById(R.id.popup_player_podcast_details_box).setVisibility(GONE);
            findViewById(R.id.popup_player_extra_controls_left).setVisibility(INVISIBLE);
            findViewById(R.id.popup_player_extra_controls_right).setVisibility(INVISIBLE);
            findViewById(R.id.popup_player_stream_carousel).setVisibility(carouselVisibility);
            findViewById(R.id.popup_player_radio).setVisibility(INVISIBLE);

            podcastMode = false;
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    /**
     * Podcast mode also collapses the ad container and removes the banner. Switching back to live
     * does not restore it; loadAd has to run again for that.
     */
    public void switchViewToPodCast() {
        findViewById(R.id.popup_player_podcast_details_box).setVisibility(VISIBLE);
        findViewById(R.id.popup_player_extra_controls_left).setVisibility(VISIBLE);
        findViewById(R.id.popup_player_extra_controls_right).setVisibility(VISIBLE);
        findViewById(R.id.popup_player_radio).setVisibility(VISIBLE);
        findViewById(R.id.popup_player_stream_carousel).setVisibility(GONE);

        adContainer.setVisibility(GONE);
        removePlacementView(bannerPlacementId);

        podcastMode = true;
    }

    /**
     * Activated means the toggle is locked. When online and a DAB channel is available, it is
     * unlocked and shows the saved preference. Online without DAB forces the preference to false.
     * Offline with DAB available forces it to true. With neither, the toggle is locked off and the
     * preference is left alone.
     */
    public void updateDABToggle() {
        if (Internet.isConnected(getContext()) && Application.getDABPlayer().isSupported() && Application.getDABPlayer().isChannelAvailable()) {
            this.toggleDAB.setActivated(false);
            this.toggleDAB.setSelected(ZPreferences.with(getContext()).getBoolean(getResources().getString(R.string.setting_key_preferDABStream), false));
        } else {
            if (Internet.isConnected(getContext())) {
                ZPreferences.with(getContext()).putBoolean(getResources().getString(R.string.setting_key_preferDABStream), false);
                this.toggleDAB.setActivated(true);
                this.toggleDAB.setSelected(false);
            } else if (Application.getDABPlayer().isSupported() && Application.getDABPlayer().isChannelAvailable()) {
                ZPreferences.with(getContext()).putBoolean(getResources().getString(R.string.setting_key_preferDABStream), true);
                this.toggleDAB.setActivated(true);
                this.toggleDAB.setSelected(true);
            } else {
                this.toggleDAB.setActivated(true);
                this.toggleDAB.setSelected(false);
            }
        }
    }

    /**
     * Podcasts switch to the podcast layout when needed and bind the seek bar to a PlayerPosition
     * keyed by the internal id. Integer.parseInt throws if that id is not numeric. Live objects
     * switch to the live layout and get channel-specific styling.
     */
    @Override
    public void updatePlayingDetails(PlayableDataObject object) {
        super.updatePlayingDetails(object);
        if (object.type() == StreamType.PODCAST) {
            if (podcastMode == null || !podcastMode) {
                switchViewToPodCast();
            }
            int playerId = Integer.parseInt(object.getInternalId());

            PodcastEpisodeDataObject playableDataObject = (PodcastEpisodeDataObject) object;
            int duration = playableDataObject.getDuration();
            int position = playableDataObject.getPosition();

            PlayerPosition.with(getContext(), playerId).setMax(duration);
            PlayerPosition.with(getContext(), playerId).setPosition(position);

            PlayerPosition.with(getContext(), playerId).setSeekBar(seekBar, seekBarLeftText, seekBarRightText);

        } else {
            if (podcastMode == null || podcastMode) {
                switchViewToLive();
            }
            // SAW and MusikWelt also scroll the carousel to the application's current stream and
            // may show a banner image.
            if (ChannelHelper.isSAW(getContext()) || ChannelHelper.isMusikWelt(getContext())) {

                if (StringUtils.isNotEmpty(object.getColor()) && ChannelHelper.isSAW(getContext())) {
                    findViewById(R.id.popup_player_current_stream_header).setBackgroundColor(Color.parseColor(object.getColor()));
                }

                if (ChannelHelper.isSAW(getContext())) {
                    ((TextView) findViewById(R.id.popup_player_current_stream_header_text)).setText(getResources().getString(R.string.player_header_current_stream, object.getName()));
                }

                streamCarouselManager.scrollToPosition(Application.getInstance().getCurrentStreamDataPosition());

                // MusikWelt themes the whole panel per stream key, using the stream's own colour
                // when set and the resource helper's foreground colour when not, then asks the
                // activity to update its layout.
                if (ChannelHelper.isMusikWelt(getContext())) {
                    mainControl.setImageDrawable(Application.getResourceHelper().getPopupPlayerMainControlDrawable(getContext(), object.getKey()));
                    setBackgroundResource(Application.getResourceHelper().getPlayerBackground(object.getKey()));
                    findViewById(R.id.popup_player_header).setBackgroundResource(Application.getResourceHelper().getPlayerHeaderBackground(object.getKey()));
                    ((TextView) findViewById(R.id.popup_player_header_text)).setText(object.getName());

                    if (StringUtils.isNotEmpty(object.getColor())) {
                        findViewById(R.id.popup_player_header_extra).setBackgroundColor(Color.parseColor(object.getColor()));
                        findViewById(R.id.popup_player_song_box).setBackgroundColor(Color.parseColor(object.getColor()));
                    } else {
                        findViewById(R.id.popup_player_header_extra).setBackgroundColor(Application.getResourceHelper().getPlayerForegroundColor(getContext(), object.getKey()));
                        findViewById(R.id.popup_player_song_box).setBackgroundColor(Application.getResourceHelper().getPlayerForegroundColor(getContext(), object.getKey()));
                    }
                    ((MainActivityBase) getContext()).updateLayout(object.getKey());
                }
                // The banner shows only for a non-empty, valid URL. The tag is cleared first, so a
                // stale stream is never used by the click handler. The tag is set only when a
                // banner URL exists, so without one the instanceof check fails and clicks do
                // nothing.
                try {
                    // load banner if configured
                    if (StringUtils.isNotEmpty(object.getBannerImage()) && URLUtil.isValidUrl(object.getBannerImage())) {
                        findViewById(R.id.bannerContainer).setVisibility(VISIBLE);
                        findViewById(R.id.playerBanner).setVisibility(VISIBLE);
                        findViewById(R.id.playerBanner).setTag(null);

                        Picasso.with(getContext())
                                .load(object.getBannerImage())
                                .into((ImageView) findViewById(R.id.playerBanner));


                        if (StringUtils.isNotEmpty(object.getBannerURL())) {
                            findViewById(R.id.playerBanner).setTag(object);
                            findViewById(R.id.playerBanner).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (v.getTag() instanceof PlayableDataObject) {
                                        PlayableDataObject data = (PlayableDataObject) v.getTag();

                                        Uri data1 = Uri.parse(data.getBannerURL());
                                        // Web links open in a browser. Other links are handled
                                        // only when the app's intent filters support the scheme
                                        // and there is a host, which is lowercased to pick the
                                        // action. For example, host "opentab" with the first path
                                        // segment "news" opens that tab and hides the panel.
                                        if (StringUtils.equals(data1.getScheme(), "http") || StringUtils.equals(data1.getScheme(), "https")) {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getBannerURL()));
                                            getContext().startActivity(browserIntent);
                                        } else if (ChannelHelper.isIntentFilterSchemeSupportedByApp(getContext(), data1.getScheme()) && StringUtils.isNotEmpty(data1.getHost())) {

                                            switch (StringUtils.lowerCase(data1.getHost())) {
                                                case "opentab":
                                                    if (data1.getPathSegments().size() > 0) {
                                                        ((MainActivityBase) getContext()).getTabManagerHelper().tabManager.openTab(data1.getPathSegments().get(0));
                                                        hide();
                                                    } else {
                                                        Log.e(TAG, "Unable to open tab from deeplink due to missing tab key");
                                                    }
                                                    break;
                                                case "startstream":
                                                    if (data1.getPathSegments().size() > 0) {
                                                        startStreamFromDeeplink(data1.getPathSegments().get(0));
                                                    } else {
                                                        Log.e(TAG, "Unable to start stream from deeplink due to missing stream key");
                                                    }
                                                    break;
                                                default:
                                                    Log.e(TAG, "unsupported deeplink action on banner click: " + data1.getHost());
                                            }

                                        }

                                    }
                                }
                            });


                        }
                    } else {
                        findViewById(R.id.playerBanner).setTag(null);
                        findViewById(R.id.playerBanner).setVisibility(GONE);
                        findViewById(R.id.bannerContainer).setVisibility(GONE);
                    }
                } catch (Exception e) {
                    Log.e(TAG,e.getLocalizedMessage());
                }
            } else if (ChannelHelper.is1AWebradio(getContext())) {
                ((ImageView) findViewById(R.id.popup_player_header_logo)).setImageResource(object.getCoverFallbackResource(getContext()));
                ((TextView) findViewById(R.id.popup_player_header_text)).setText(object.getName());
            } else if (ChannelHelper.isEgoFM(getContext())) {
                // EgoFM tints and labels the current-stream header the same way onStreamStart
                // does.
                if (StringUtils.isNotEmpty(object.getColor())) {
                    findViewById(R.id.popup_player_current_stream_header).setBackgroundColor(Color.parseColor(object.getColor()));
                }
                ((TextView) findViewById(R.id.popup_player_current_stream_header_text)).setText(getResources().getString(R.string.player_header_current_stream, object.getName()));
            }
        }
    }

}
