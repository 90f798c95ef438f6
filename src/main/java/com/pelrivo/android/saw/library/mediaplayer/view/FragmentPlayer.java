/*
 * Runs the radio player screen: a paging strip of stream icons, a play/stop control, volume, track
 * and programme text, a promo image and an in-app web view. Stream, action and config data come
 * from the data manager; a stream update rebuilds the pager, and action or config updates refresh
 * the promo, the share text and the programme-info URL. While resumed, two loops run: a playlist
 * fetch that schedules the next one five seconds after each result, and a programme-info download
 * every 30 seconds. Pager positions sit two ahead of stream list indexes because the adapter adds
 * two wrap-around copies at each end. The selected page sets currentStreamDataObject, which play,
 * stop and icon taps act on.
 */
package com.pelrivo.android.saw.library.mediaplayer.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.library.listener.OnBackListener;
import com.pelrivo.android.library.util.DataHelper;
import com.pelrivo.android.library.util.LayoutHelper;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.library.util.ShareHelper;
import com.pelrivo.android.library.widget.AsyncImageView;
import com.pelrivo.android.library.widget.VolumeControl;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.data.ActionDataObject;
import com.pelrivo.android.saw.library.data.task.UpdateStreamsInfoTask;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamError;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamStart;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamStop;
import com.pelrivo.android.saw.library.mediaplayer.state.StreamType;
import com.pelrivo.android.saw.library.util.ResourceIdentifire;
import com.pelrivo.android.saw.library.util.TrackingHelper;
import com.pelrivo.android.saw.library.widget.ZEqualizerView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Listens to its own pager, clicks, touches, stream data and playlist results, and handles back
 * presses for the promo web view. Each listener is registered in setup, onResume or onClick, and
 * onPause removes the data and loop registrations again.
 */
public class FragmentPlayer extends Fragment implements View.OnClickListener,
    ViewPager.OnPageChangeListener,
    DataManager.IDataListener<BaseDataObject>,
    View.OnTouchListener,
    UpdateStreamsInfoTask.OnStreamInfoUpdatedListener,
	OnBackListener {

    /**
     * Delay in milliseconds between programme-info downloads; metaDataHandlerTask reposts itself
     * with it.
     */
    private static final int INTERVAL = 30000;
    private static final String TAG = FragmentPlayer.class.getSimpleName();

    private ViewPager streamPager = null;

    private VolumeControl volumeControl = null;

    private ImageView playerControl = null;

    private TextView currentTrackTitle = null;

    private TextView currentTrackArtist = null;

    private TextView currentBroadcastInfo = null;

    private AsyncImageView promoImage = null;

    private ZEqualizerView zEqualizerView = null;

    private WebView promoAndAdWV = null;

    private StreamDataObject currentStreamDataObject = null;

    private List<StreamDataObject> streamList = null;

    /**
     * Latest playlist result keyed by stream key; it stays null until the first successful load,
     * and a failed load keeps the previous map.
     */
    private Map<String, UpdateStreamsInfoTask.PlaylistEntry> channel2PlaylistMap = null;

    /**
     * True between onResume and onPause; onPlaylistLoaded checks it, so a result that arrives
     * after pausing neither updates views nor schedules the next fetch.
     */
    private boolean active = false;

    /**
     * Set once checkStreamToSelect has handled the no-stream-key case; later calls then return at
     * once and leave the pager where the user put it.
     */
    private boolean jumpedToCurrentOrLastStream = false;

    private ActionDataListener actionDL = null;

    private ConfigDataListener configDL = null;

    private ShareHelper.ShareDTO shareDTO;

    private String promoUrl;

    private boolean promoExtern;

    private CountDownTimer timer = null;

    private SharedPreferences prefs = null;

    /**
     * True from onCreate until the first onViewCreated, so the auto-start setting shapes the
     * control state only on the first view of this fragment instance.
     */
    private boolean firstStart = false;

    /**
     * Programme-info URL read from the config entry config_actualShowInfo; when it is empty the
     * download task looks the entry up itself.
     */
    private String streamMetaUrl;

    static final String SETTINGS_KEY_LAST_PLAYED_STREAM = "LAST_PLAYED_STREAM";

    private static final String CONFIG_KEY_SHARE_TXT = "ShareTxt";

    private static final String CONFIG_KEY_SHARE_URL = "ShareUrl";

    /**
     * Registered just before a stream is played; marks the control as playing and starts the
     * equalizer bars, whose view may not exist yet.
     */
    OnStreamStart onStreamStart = new OnStreamStart() {
	@Override
	public void onStreamStart(PlayableDataObject streamDataObject) {
	    Log.i(TAG, "onStreamStart: isPlaying " + Player.getInstance().isPlaying());
	    updateStreamPlayerControls(true);
	    if (zEqualizerView != null) {
		zEqualizerView.animateBars();
	    }
	}
    };

    /**
     * Registered just before a stream is stopped; clears the playing state and the equalizer, and
     * for live streams resets the ad-completed flag so the next start is treated as fresh.
     */
    OnStreamStop onStreamStop = new OnStreamStop() {
	@Override
	public void onStreamStopped(PlayableDataObject streamDataObject, boolean neccessary) {
	    Log.i(TAG, "onStreamComplete: isPlaying " + Player.getInstance().isPlaying());
	    updateStreamPlayerControls(false);
	    if (zEqualizerView != null) {
		zEqualizerView.stopBars();
	    }
	    // Only LIVE objects are cast, because setAdCompleted belongs to StreamDataObject and not
	    // to every PlayableDataObject.
	    if (Player.getInstance().dataObject().type() == StreamType.LIVE) {
		((StreamDataObject) Player.getInstance().dataObject()).setAdCompleted(false);
	    }
	    fadeOutAndReleaseVisualizer();
	}
    };

    /**
     * Any stream error stops the shared Player, which in turn lets the stop callbacks reset the
     * controls.
     */
    OnStreamError onStreamError = new OnStreamError() {
	@Override
	public void onStreamError(PlayableDataObject streamDataObject, String streamDataUrl, Throwable throwable) {
	    Log.i(FragmentPlayer.TAG, "onStreamError: " + throwable.getMessage());
	    Player.getInstance().stop();
	}

	@Override
	public void onStreamStartFailed(PlayableDataObject streamDataObject) {

	}
    };

    private void fadeOutAndReleaseVisualizer() {
    }

    /**
     * X coordinate of the last ACTION_DOWN on the stream box, compared on ACTION_UP to tell a tap
     * beside the pager from a drag across it.
     */
    private int prevStreamToch;

    /**
     * Each message starts one playlist download; onPlaylistLoaded posts the next message, so at
     * most one fetch chain runs as long as onPause removes pending messages.
     */
    private Handler playlistRefreshHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    Log.d(TAG, "load playlist");
	    new UpdateStreamsInfoTask(getString(R.string.playlistUrl), FragmentPlayer.this).execute();
	}
    };

    /**
     * Moves the pager to the stream that is playing, or to the last played one stored in settings
     * when the player is idle. With no key at all it goes to page 2, the first real stream, and
     * marks the jump done.
     */
    private void checkStreamToSelect() {
	if (jumpedToCurrentOrLastStream) {
	    return;
	}
	String streamKey;
	// An idle player's data object may still name a stream, so only a playing one counts as
	// current.
	if (Player.getInstance().dataObject() == null || !Player.getInstance().dataObject().isPlaying()) {
	    //If no stream is set by the player, it takes the Last Played stream Key
	    streamKey = SettingsHelper.getString(getActivity(), SETTINGS_KEY_LAST_PLAYED_STREAM);
	} else {
	    streamKey = Player.getInstance().dataObject().getKey();
	}
	// Empty key: nothing has been played yet, so the first stream is shown instead of a remembered
	// one.
	if (StringUtils.isEmpty(streamKey)) {
	    jumpedToCurrentOrLastStream = true;
	    Log.i(TAG, "checkStreamToSelect: 1. empty..");
	    // The firstrun flag defaults to true and is written back as false, so this branch runs
	    // once per install.
	    if (prefs.getBoolean("firstrun", true)) {
		prefs.edit().putBoolean("firstrun", false).commit(); // set to false after 1st run
		if (streamPager.getCurrentItem() != 2) {
		    streamPager.getAdapter().notifyDataSetChanged();
		    streamPager.setCurrentItem(2, false); //First Run
		}

		// Repeats the move to page 2 when this 300 ms timer finishes; the ticks do nothing.
		new CountDownTimer(300, 100) {

		    @Override
		    public void onFinish() {
			streamPager.getAdapter().notifyDataSetChanged();
			streamPager.setCurrentItem(2, false);
		    }

		    @Override
		    public void onTick(long millisUntilFinished) {
		    }
		}.start();
	    } else if (streamPager.getCurrentItem() != 2) {
		// Setting the same adapter again makes the pager drop and re-instantiate its pages before
		// the jump to page 2.
		streamPager.setAdapter(streamPager.getAdapter());
		streamPager.getAdapter().notifyDataSetChanged();
		streamPager.setCurrentItem(2, true);
	    }
	} else {
	    // Linear search by key; a key that matches no stream leaves the pager unchanged and the
	    // flag unset, so a later call tries again.
	    for (int i = 0; i < streamList.size(); i++) {
		if (streamList.get(i).getKey().equals(streamKey)) {
		    // the pager holds two wrap-around pages before the streams
		    int distractFromOffset = i + 2;
		    if (distractFromOffset <= streamPager.getAdapter().getCount()) {
			streamPager.setCurrentItem(distractFromOffset, false);
			setCurrentStreamDataObject(streamPager.getCurrentItem() - 2);
		    }
		    break;
		}
	    }
	}
    }

    /**
     * Pager positions minus two are passed here, so the wrap-around copies give -2, -1, n or n+1
     * and are ignored by the range check. A valid position updates the header and the track text.
     */
    private void setCurrentStreamDataObject(int position) {
	if (streamList != null && position >= 0 && position < streamList.size()) {
	    this.currentStreamDataObject = streamList.get(position);
	    ((MainActivityBase) getActivity()).updateHeader();
	    updatePlaylistEntry();
	}
    }

    /**
     * Config refreshes marked NEW re-read promo, share and programme-info data on the UI thread,
     * because updateConfigData touches views.
     */
    private class ConfigDataListener implements DataManager.IDataListener<ConfigDataObject> {

	@Override
	public void onDataRefresh(String className, DataContainer<ConfigDataObject> container) {
	    if (DataContainer.DataState.NEW.equals(container.getDataState())) {
		getActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			updateConfigData();
		    }
		});
	    }
	}
    }

    /**
     * Action refreshes reuse the same config reload, since updateConfigData reads action and
     * config data together.
     */
    private class ActionDataListener implements DataManager.IDataListener<ActionDataObject> {

	@Override
	public void onDataRefresh(String className, DataContainer<ActionDataObject> container) {
	    if (DataContainer.DataState.NEW.equals(container.getDataState())) {
		getActivity().runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			updateConfigData();
		    }
		});
	    }
	}

    }


    /**
     * Rebuilds promo, share and programme-info state from the data manager; it runs from setup and
     * from both data listeners.
     */
    @SuppressWarnings("unchecked")
    private void updateConfigData() {
	List<ActionDataObject> data = Application.getDataManager().getData("action", "action", null,
		ActionDataObject.class);
	String promoUrlTemp = null;
	// Across several actions the last one sets promoExtern, and the last non-empty image and URL
	// win; a list without a URL keeps the previous promoUrl.
	for (ActionDataObject actionDataObject : data) {
	    promoExtern = actionDataObject.getExternal();
	    if (!actionDataObject.getImage().isEmpty()) {
		promoUrlTemp = actionDataObject.getImage();
	    }
	    if (!actionDataObject.getURL().isEmpty()) {
		promoUrl = actionDataObject.getURL();
	    }
	}
	// No image in any action hides the promo strip entirely rather than leaving an empty box.
	if (StringUtils.isEmpty(promoUrlTemp)) {
	    promoImage.setVisibility(View.GONE);
	} else {
	    promoImage.setVisibility(View.VISIBLE);
	    promoImage.setImageURL(promoUrlTemp);
	}
	// Share rows are key-value pairs: key1 picks text or URL and key2 holds the value; a missing
	// row leaves that part null in the ShareDTO.
	List<ConfigDataObject> shareData = Application.getDataManager().getData("config", "config_share", null,
		ConfigDataObject.class);
	String shareTxt = null, shareUrl = null;
	for (ConfigDataObject configDataObject : shareData) {
	    if (CONFIG_KEY_SHARE_TXT.equals(configDataObject.getKey1())) {
		shareTxt = configDataObject.getKey2();
	    } else if (CONFIG_KEY_SHARE_URL.equals(configDataObject.getKey1())) {
		shareUrl = configDataObject.getKey2();
	    }
	}
	shareDTO = new ShareHelper.ShareDTO(shareTxt, shareUrl);

	// Kept in a field so each programme-info download starts from the latest configured URL.
	ConfigDataObject actualShowInfoDataObject = Application.getDataManager()
		.getSingleData("config", "config_actualShowInfo", null, ConfigDataObject.class);
	if (actualShowInfoDataObject != null) {
	    streamMetaUrl = actualShowInfoDataObject.getKey2();
	}
    }

    /**
     * Shows artist and title for the selected stream from the playlist map, falling back to the
     * stream name with an empty title when no entry or no map exists.
     */
    private void updatePlaylistEntry() {
	String streamId = this.currentStreamDataObject != null ? this.currentStreamDataObject.getKey() : null;
	String channelTitle = null;
	String channelArtist = null;
	if (streamId != null && this.channel2PlaylistMap != null && streamId != null) {
	    UpdateStreamsInfoTask.PlaylistEntry entry = this.channel2PlaylistMap.get(streamId);
	    if (entry != null) {
		channelArtist = entry.artist;
		channelTitle = entry.title;
		// While playing, the entry is copied into the selected stream object (title into subtitle,
		// artist into title) and handed to the Player again, so the Player receives the current
		// track.
		if (Player.getInstance().isPlaying()) {
		    this.currentStreamDataObject.setSubTitle(entry.title);
		    this.currentStreamDataObject.setTitle(entry.artist);
		    Player.getInstance().setDataObject(getContext(), this.currentStreamDataObject);
		}
	    }
	}
	Log.d(TAG, "update playlist entry " + channelArtist + ": " + channelTitle);
	// Both fields must be present; an entry with only one of them falls back to the stream name.
	if (channelArtist != null && channelTitle != null) {
	    this.currentTrackTitle.setText(channelTitle);
	    this.currentTrackArtist.setText(channelArtist);
	} else {
	    if (this.currentStreamDataObject != null) {
		this.currentTrackArtist.setText(this.currentStreamDataObject.getName());
		Log.d(TAG, "update playlist entry " + this.currentStreamDataObject.getName());
	    } else {
		this.currentTrackArtist.setText("");
	    }
	    this.currentTrackTitle.setText("");
	}
    }

    /**
     * The button shows the given playing state even when the player service is not bound, but it
     * stays disabled until the binding exists.
     */
    private void updateStreamPlayerControls(boolean active) {
	if (!Player.servicebound) {
	    Log.d(TAG, "control state not determinable");
	    this.playerControl.setEnabled(false);
	    this.playerControl.setSelected(active);
	} else {
	    Log.d(TAG, "control state is preparing=" + Player.getInstance().isPreparing() + ", playing="
		    + Player.getInstance().isPlaying());
	    this.playerControl.setEnabled(true);
	    this.playerControl.setSelected(active);
	}
    }

    /**
     * Back closes the promo web view and restores the header; returning false lets the activity
     * handle back when the web view is not shown.
     */
    @Override
    public boolean onBackClick() {
	if (promoAndAdWV != null && promoAndAdWV.getVisibility() == View.VISIBLE) {
	    promoAndAdWV.setVisibility(View.GONE);
	    ((MainActivity)getActivity()).hideHeader(false);
	    ((MainActivityBase) getActivity()).updateHeader();
	    return true;
	}
	return false;
    }

    /**
     * Dispatches taps on play/stop, speaker, share and promo image; all act on the currently
     * selected stream or on config loaded by updateConfigData.
     */
    @Override
    public void onClick(View v) {
	int id = v.getId();
	// The callback is registered before stop or play so the control update fires for this very
	// start or stop.
	if (id == R.id.player_control_background) {
	    if (Player.getInstance().isPlaying()) {
		Player.getInstance().registerForStreamStop(onStreamStop, currentStreamDataObject);
		currentStreamDataObject.stop(true);
	    } else {
		Player.getInstance().registerForStreamStart(onStreamStart, currentStreamDataObject);
		currentStreamDataObject.play(getContext());
	    }
	} else if (id == R.id.player_speaker) {
	    // Selected means the detail box is showing: clearing it fades the promo image back in over
	    // 400 ms and hides the box at once.
	    if (v.isSelected()) {
		v.setSelected(false);
		AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setInterpolator(new AccelerateInterpolator());
		fadeInAnimation.setDuration(400);
		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
		    @Override
		    public void onAnimationStart(Animation animation) {
		    }

		    @Override
		    public void onAnimationRepeat(Animation animation) {
		    }

		    @Override
		    public void onAnimationEnd(Animation animation) {
			promoImage.setVisibility(View.VISIBLE);
		    }
		});
		promoImage.startAnimation(fadeInAnimation);
		getActivity().findViewById(R.id.player_detail_box).setVisibility(View.GONE);
	    } else {
		// Not selected: the promo fades out over 300 ms, and only after the fade is it made
		// invisible and the detail box shown.
		v.setSelected(true);
		AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
		fadeOutAnimation.setDuration(300);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
		    @Override
		    public void onAnimationStart(Animation animation) {
		    }

		    @Override
		    public void onAnimationRepeat(Animation animation) {
		    }

		    @Override
		    public void onAnimationEnd(Animation animation) {
			promoImage.setVisibility(View.INVISIBLE);
			getActivity().findViewById(R.id.player_detail_box).setVisibility(View.VISIBLE);
		    }
		});
		promoImage.startAnimation(fadeOutAnimation);
	    }
	} else if (id == R.id.player_share) {
	    ShareHelper.shareIt(getActivity(), shareDTO);
	} else if (id == R.id.fragment_player_promo_image) {
	    // Without a promo URL the tap does nothing; with one it is tracked as a screen view first.
	    if (StringUtils.isNotEmpty(promoUrl)) {
		TrackingHelper.getInstance(getContext()).trackScreen(getContext(), "PromoWebView",
			"PromoWebView");
		// External promos open through an ACTION_VIEW intent; others load in the embedded web view
		// with the header hidden, which onBackClick reverses.
		if (promoExtern) {
		    Intent viewIntent =
			    new Intent(Intent.ACTION_VIEW, Uri.parse(promoUrl));
		    startActivity(viewIntent);
		} else {
		    promoAndAdWV.setVisibility(View.VISIBLE);
		    ((MainActivity)getActivity()).hideHeader(true);
		    promoAndAdWV.loadUrl(promoUrl);
		}
	    }
	}
    }

    /**
     * The data listeners are created once per fragment so onResume and onPause register and
     * unregister the same instances.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	actionDL = new ActionDataListener();
	configDL = new ConfigDataListener();
	firstStart = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.fragment_player, container, false);
	setup(view);
	return view;
    }

    /**
     * Only NEW stream data counts; other keys and unchanged states are ignored.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onDataRefresh(String key, DataContainer<BaseDataObject> dataContainer) {
	if (key.equals("stream") && DataContainer.DataState.NEW.equals(dataContainer.getDataState())) {
	    getActivity().runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    streamList = Application.getDataManager()
			    .getData("stream", null, StreamDataObject.class);
		    // Sorted with the stream objects' own ordering, so pager order follows that ordering
		    // rather than the order the data manager returns.
		    Collections.sort(streamList);
		    ((StreamIconsAdapter) streamPager.getAdapter()).displayStreams(streamList);
		    // Resetting the adapter forces the pager to drop views from the old list before
		    // jumping to the first real stream and reapplying the remembered selection.
		    streamPager.setAdapter(streamPager.getAdapter());
		    streamPager.setCurrentItem(2);
		    checkStreamToSelect();
		}
	    });
	}
    }

    @Override
    public void onDestroyView() {
	super.onDestroyView();
	fadeOutAndReleaseVisualizer();
    }

    /**
     * On idle, a pager resting on a wrap-around copy jumps without animation to the matching end:
     * with five streams, page 0 or 1 goes to page 6 and page 7 or 8 goes to page 2. It then
     * re-selects the stream and, if needed, schedules a return to the playing stream.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
	if (state == ViewPager.SCROLL_STATE_IDLE) {
	    // Both leading copies jump to the real last stream, since the strip is meant to loop.
	    if (streamPager.getCurrentItem() < 2) {
		streamPager.setCurrentItem(streamList.size() + 1, false);
	    } else {
		if (streamPager.getCurrentItem() > streamList.size() + 1) {
		    streamPager.setCurrentItem(2, false);
		}
	    }
	    setCurrentStreamDataObject(streamPager.getCurrentItem() - 2);
	}
	// Each scroll state change cancels a pending return, so the five-second countdown restarts
	// while the user keeps scrolling.
	if (timer != null) {
	    timer.cancel();
	}
	if ((MainActivityBase)getActivity() == null){
	    return;
	}
	// The stream to return to is the one playing or preparing, or else the last played key from
	// settings.
	final String streamToSelect = !Player.getInstance().isPlaying() && !Player.getInstance().isPreparing() ?
		SettingsHelper.getString(getActivity(), SETTINGS_KEY_LAST_PLAYED_STREAM) :
		Player.getInstance().dataObject().getKey();
	if (streamToSelect != null && currentStreamDataObject != null && (!streamToSelect
		.equals(currentStreamDataObject.getKey()))) {
	    // If the user leaves a different stream shown for five seconds, the pager animates back to
	    // the stream found above, using the same index plus two mapping as checkStreamToSelect.
	    timer = new CountDownTimer(5000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
		    for (int i = 0; i < streamList.size(); i++) {
			if (streamList.get(i).getKey().equals(streamToSelect)) {
			    i += 2;
			    if (i <= streamPager.getAdapter().getCount()) {
				streamPager.setCurrentItem(i, true);
			    }
			    break;
			}
		    }
		}
	    }.start();
	}
    }

    /**
     * Sets the selection only while none exists, e.g. on the first scroll callback after the
     * adapter is filled.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	if (currentStreamDataObject == null) {
	    setCurrentStreamDataObject(position - 2);
	}
	if (Build.VERSION.SDK_INT < 18) {
	    ((LinearLayout) getActivity().findViewById(R.id.player_streams_box)).invalidate();
	}
    }

    /**
     * Like onPageScrolled, it fills in a missing selection only; a selection made earlier is
     * replaced only when scrolling goes idle.
     */
    @Override
    public void onPageSelected(int position) {
	Log.d(TAG, "onPageSelected: " + position);
	if (currentStreamDataObject == null) {
	    setCurrentStreamDataObject(position - 2);
	}
    }

    /**
     * Stops everything onResume started: data listeners, the programme-info loop, the pending
     * playlist message, volume tracking and the equalizer.
     */
    @Override
    public void onPause() {
	super.onPause();
	active = false;
	Application.getDataManager().unregisterForData(this, "stream");
	Application.getDataManager().unregisterForData(actionDL, "action");
	Application.getDataManager().unregisterForData(configDL, "config");
	stopRepeatingTask();
	// Removing message 1 stops a queued fetch; a fetch already running ends in onPlaylistLoaded,
	// which sees active as false.
	playlistRefreshHandler.removeMessages(1);
	volumeControl.onActivityPause();
	zEqualizerView.stopBars();
    }

    /**
     * Stores a non-null map and refreshes the track text; a null map only logs. The next fetch is
     * scheduled five seconds later either way, as long as the fragment is active.
     */
    @Override
    public void onPlaylistLoaded(Map<String, UpdateStreamsInfoTask.PlaylistEntry> channel2PlaylistMap) {
	if (this.active) {
	    if (channel2PlaylistMap == null) {
		Log.w(TAG, "could not load playlist");
	    } else {
		this.channel2PlaylistMap = channel2PlaylistMap;
		updatePlaylistEntry();
	    }
	    playlistRefreshHandler.sendEmptyMessageDelayed(1, 1000 * 5);
	}
    }

    /**
     * Registers the three data listeners with an immediate delivery flag, then restarts both
     * refresh loops and syncs the equalizer with the player state.
     */
    @Override
    public void onResume() {
	super.onResume();
	this.active = true;
	Application.getDataManager().registerForData(this, "stream", true);
	Application.getDataManager().registerForData(this.actionDL, "action", true);
	Application.getDataManager().registerForData(this.configDL, "config", true);

	// Stopping first removes a pending programme-info post, so resuming twice never leaves two
	// loops running.
	stopRepeatingTask();
	startRepeatingTask();
	playlistRefreshHandler.sendEmptyMessage(1);
	volumeControl.onActivityResume();
	if (Player.getInstance().isPlaying()) {
	    zEqualizerView.animateBars();
	} else {
	    zEqualizerView.stopBars();
	}
	((MainActivityBase) getActivity()).updateHeader();
    }

    /**
     * Passes touches from the wider stream box to the pager, scaling x by the pager-to-box width
     * ratio; for example, with a 300 px pager in a 900 px box, x 600 becomes 200.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
	if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    // The raw x is saved before scaling, because the ACTION_UP test compares unscaled
	    // positions with the pager's edges.
	    prevStreamToch = (int) event.getX();
	    event.setLocation(streamPager.getWidth() / (float) v.getWidth() * event.getX(), event.getY());
	    return streamPager.dispatchTouchEvent(event);
	} else if (event.getAction() == MotionEvent.ACTION_UP) {
	    // A tap that starts and ends left of the pager steps back one page; one that starts and
	    // ends right of it steps forward. Drags that cross the pager go to the pager as usual.
	    if (event.getX() < streamPager.getLeft() && prevStreamToch < streamPager.getLeft()
		    || (event.getX() > streamPager.getRight() && prevStreamToch > streamPager.getRight())) {
		if (event.getX() < streamPager.getLeft() && prevStreamToch < streamPager.getLeft()) {
		    streamPager.setCurrentItem(streamPager.getCurrentItem() - 1, true);
		} else {
		    streamPager.setCurrentItem(streamPager.getCurrentItem() + 1, true);
		}
		return false;
	    } else {
		event.setLocation(streamPager.getWidth() / (float) v.getWidth() * event.getX(), event.getY());
		return streamPager.dispatchTouchEvent(event);
	    }
	} else {
	    event.setLocation(streamPager.getWidth() / (float) v.getWidth() * event.getX(), event.getY());
	    return streamPager.dispatchTouchEvent(event);
	}
    }

    /**
     * Runs after setup, so the pager and controls exist before the selection jump and the control
     * state are applied.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	checkStreamToSelect();
	if (!Player.getInstance().isPlaying() && !Player.getInstance().isPreparing()) {
	    // On the first view with nothing playing, the control shows the AUTO_START_STREAM setting;
	    // later views show it as stopped.
	    if (firstStart) {
		updateStreamPlayerControls(
			SettingsHelper.getBoolean(getContext(), "AUTO_START_STREAM"));
		Log.i(TAG, "onViewCreated: updateStreamPlayerControls firstStart -> " + SettingsHelper
			.getBoolean(getContext(), "AUTO_START_STREAM"));
	    } else {
		updateStreamPlayerControls(false);
		Log.i(TAG, "onViewCreated: updateStreamPlayerControls not Auto Start -> " + SettingsHelper
			.getBoolean(getContext(), "AUTO_START_STREAM"));
	    }
	} else {
	    updateStreamPlayerControls(true);
	    Log.i(TAG, "onViewCreated: updateStreamPlayerControls -> true");
	}
	firstStart = false;
    }

    /**
     * Builds the view state: stream list and pager, background image, promo web view, click and
     * touch wiring, then the initial config load. It must run before onResume, which uses the
     * handler and views created here.
     */
    public void setup(View view) {
	streamList = Application.getDataManager().getData("stream", null, StreamDataObject.class);
	for (StreamDataObject streamDataObject : streamList) {
	    Log.i(TAG, "streamlist added: " + streamDataObject.getName());
	}
	// The background URL comes from the k2 field of the config_playerBackground entry, with an
	// empty string when it is missing.
	String bgUrl = DataHelper.getSingleData(Application.getDataManager()
		.getData("config", "config_playerBackground", null, ConfigDataObject.class), "k2", "");
	((AsyncImageView) view.findViewById(R.id.player_background)).setImageURL(bgUrl);
	promoAndAdWV = (WebView) view.findViewById(R.id.player_ad);
	WebSettings settings = promoAndAdWV.getSettings();
	settings.setLoadWithOverviewMode(true);
	settings.setUseWideViewPort(true);
	metaDataHandler = new Handler();
	// Initial scale 1 together with overview mode and wide viewport makes the page fit the web
	// view width.
	promoAndAdWV.setInitialScale(1);
	promoAndAdWV.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	promoAndAdWV.setScrollbarFadingEnabled(false);
	promoAndAdWV.setBackgroundColor(0);
	promoAndAdWV.getSettings().setJavaScriptEnabled(true);
	promoAndAdWV.setWebViewClient(new WebViewClient() {
	    @Override
	    public void onPageFinished(WebView view, String url) {
		if (view.getVisibility() == View.GONE) {
		    view.setVisibility(View.VISIBLE);
		}
	    }

	    // Every link is reloaded inside this web view, so promo pages never leave the app through
	    // link clicks.
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return false;
	    }
	});
	streamPager = (ViewPager) view.findViewById(R.id.player_streams);
	streamPager.setAdapter(new StreamIconsAdapter(getActivity(), streamList));
	streamPager.setCurrentItem(2);
	// Two offscreen pages and unclipped children keep neighbouring stream icons built and drawn
	// beside the centred one.
	streamPager.setOffscreenPageLimit(2);
	streamPager.setClipChildren(false);
	int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	streamPager.addOnPageChangeListener(this);
	prefs = getActivity().getSharedPreferences("com.pelrivo.android.rt1", Context.MODE_PRIVATE);
	((LinearLayout) view.findViewById(R.id.player_streams_box)).setOnTouchListener(this);
	volumeControl = (VolumeControl) view.findViewById(R.id.player_volume_control);
	playerControl = (ImageView) view.findViewById(R.id.player_control);
	currentTrackTitle = (TextView) view.findViewById(R.id.player_track_title);
	currentTrackArtist = (TextView) view.findViewById(R.id.player_track_artist);
	currentBroadcastInfo = (TextView) view.findViewById(R.id.player_current_program);
	currentBroadcastInfo.setSelected(true);
	zEqualizerView = (ZEqualizerView) view.findViewById(R.id.player_equalizer);
	view.findViewById(R.id.player_share).setOnClickListener(this);
	view.findViewById(R.id.player_control_background).setOnClickListener(this);
	view.findViewById(R.id.player_speaker).setOnClickListener(this);
	promoImage = (AsyncImageView) view.findViewById(R.id.fragment_player_promo_image);
	// The promo strip is one sixth of the screen width, e.g. 180 px on a 1080 px wide screen.
	promoImage.getLayoutParams().height = (int) (getResources().getDisplayMetrics().widthPixels / 6);
	promoImage.setOnClickListener(this);
	updateConfigData();
	zEqualizerView.stopBars();
    }

    /**
     * Created in setup and used by both repeating-task methods to post and remove
     * metaDataHandlerTask.
     */
    Handler metaDataHandler;
    /**
     * Starts one programme-info download and reposts itself after INTERVAL, so the loop runs until
     * stopRepeatingTask removes it.
     */
    Runnable metaDataHandlerTask = new Runnable() {
	@Override
	public void run() {
	    Log.i(TAG, "getStreamMetaData Handler..");
	    new readStreamMetaDataAsyncTask().execute(streamMetaUrl);
	    metaDataHandler.postDelayed(metaDataHandlerTask, INTERVAL);
	}
    };

    /**
     * Runs the first download right away instead of waiting a full interval.
     */
    void startRepeatingTask() {
	metaDataHandlerTask.run();
    }

    /**
     * Removes only the pending repost; a download already started still delivers its result.
     */
    void stopRepeatingTask() {
	metaDataHandler.removeCallbacks(metaDataHandlerTask);
    }

    /**
     * Downloads the programme-info text in the background and shows it in the scrolling broadcast
     * line, or clears the line when nothing was read.
     */
    private class readStreamMetaDataAsyncTask extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... uri) {
	    String metaUrl = uri[0];
	    // An empty URL falls back to the config lookup, covering downloads started before
	    // updateConfigData has set streamMetaUrl.
	    if (StringUtils.isEmpty(metaUrl)) {
		ConfigDataObject actualShowInfoDataObject = Application.getDataManager()
			.getSingleData("config", "config_actualShowInfo", null, ConfigDataObject.class);
		if (actualShowInfoDataObject != null) {
		    metaUrl = actualShowInfoDataObject.getKey2();
		}
	    }
	    String result = null;
	    if (!StringUtils.isEmpty(metaUrl)) {
		try {
		    // Appends the current time in seconds as a query value so each request has a distinct
		    // URL, e.g. "?tmp=1700000000".
		    metaUrl += "?tmp=" + System.currentTimeMillis() / 1000;
		    InputStream ins = new URL(metaUrl).openConnection().getInputStream();
		    BufferedReader reader = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
		    StringBuilder sb = new StringBuilder();

		    String line = null;
		    while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		    }
		    reader.close();
		    result = sb.toString();
		} catch (Exception e) {
		    // Any network or read failure becomes a null result, which onPostExecute turns into an
		    // empty broadcast line.
		    com.pelrivo.android.library.util.Log.w(TAG, "Problem with http Request");
		    result = null;
		}
	    }
	    return result;
	}

	/**
	 * Runs on the UI thread, so it can write the text view directly.
	 */
	@Override
	protected void onPostExecute(String result) {
	    if (StringUtils.isNotEmpty(result)) {
		currentBroadcastInfo.setText(result);
	    } else {
		currentBroadcastInfo.setText("");
	    }
	}
    }

    /**
     * Pager adapter over prebuilt icon views laid out as the last two streams, every stream in
     * order, then the first two streams, giving streams plus four pages. The two copies at each
     * end let scrolling look endless.
     */
    public class StreamIconsAdapter extends PagerAdapter implements View.OnClickListener {
	private List<AsyncImageView> streamViews = null;

	Context context;

	/**
	 * Builds all views at construction, so getCount is valid as soon as the pager gets the
	 * adapter.
	 */
	StreamIconsAdapter(Context c, List<StreamDataObject> streamDataObjects) {
	    super();
	    context = c;
	    displayStreams(streamDataObjects);
	}

	/**
	 * Only detaches the view; the adapter keeps it in streamViews for reuse by instantiateItem.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    Log.w("StreamIconsAdapter", "destroyItem - Position: " +
		    position);
	    ((ViewPager) container).removeView((AsyncImageView) object);
	}

	/**
	 * Replaces all icon views from the given streams and notifies the pager; a null or empty list
	 * leaves no pages. It reads the list at positions 0, 1 and the two last indexes, so it needs
	 * at least two streams.
	 */
	public void displayStreams(List<StreamDataObject> streamDataObjects) {
	    if (streamViews == null) {
		streamViews = new ArrayList<AsyncImageView>();
	    } else {
		streamViews.clear();
	    }
	    int padding = LayoutHelper.getPixelsFromDp(getActivity(), 15);
	    if (streamDataObjects != null && streamDataObjects.size() > 0) {
		AsyncImageView imageView;
		//Add the last two Streams at the beginning
		imageView = new AsyncImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT));
		imageView.setPadding(padding, padding, padding, padding);
		int drawableForStreamIconBeforeLast = ResourceIdentifire
			.getDrawableForStreamIcon(context, streamDataObjects.get(streamList.size() - 2).getKey());
		// Icon choice: a drawable named after the stream key, else the resource helper's fallback
		// icon, else no placeholder; a player picture URL, when present, is loaded over the
		// placeholder.
		if (drawableForStreamIconBeforeLast != 0) {
		    imageView.setDummy(getResources().getDrawable(drawableForStreamIconBeforeLast));
		} else if (Application.getResourceHelper().getFallbackStreamCover(context) > 0) {
		    imageView.setDummy(getResources().getDrawable(Application
			    .getResourceHelper().getFallbackStreamIcon(context)));
		    Log.d(getTag(), "image not found");
		} else {
		    Log.e(getTag(), "No default Stream Icon found");
		}
		if (!StringUtils.isEmpty(streamDataObjects.get(streamList.size() - 2)
			.getPlayerPic())) {//Preview Picture only if there is one
		    Log.v(TAG, streamList.get(streamList.size() - 2).getName()
			    + " Icon Set to : " + streamDataObjects.get(streamList.size() - 2).getPlayerPic());
		    imageView.setImageURL(streamDataObjects.get(streamList.size() - 2).getPlayerPic());
		} else {
		    imageView.setImageURL(null);
		}
		streamViews.add(imageView);
		imageView = new AsyncImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT));
		imageView.setPadding(padding, padding, padding, padding);
		int drawableForStreamIconLast = ResourceIdentifire
			.getDrawableForStreamIcon(context, streamDataObjects.get(streamList.size() - 1).getKey());
		if (drawableForStreamIconLast != 0) {
		    imageView.setDummy(getResources().getDrawable(drawableForStreamIconLast));
		} else if (Application.getResourceHelper().getFallbackStreamCover(context) > 0) {
		    imageView.setDummy(getResources().getDrawable(Application
			    .getResourceHelper().getFallbackStreamIcon(context)));
		    Log.d(getTag(), "image not found");
		} else {
		    Log.e(getTag(), "No default Stream Icon found");
		}
		if (!StringUtils.isEmpty(streamDataObjects.get(streamList.size() - 1)
			.getPlayerPic())) {//Preview Picture only if there is one
		    Log.v(TAG, streamList.get(streamList.size() - 1).getName()
			    + " Icon Set to : " + streamDataObjects.get(streamList.size() - 1).getPlayerPic());
		    imageView.setImageURL(streamDataObjects.get(streamList.size() - 1).getPlayerPic());
		} else {
		    imageView.setImageURL(null);
		}
		streamViews.add(imageView);
		// now add the streams
		for (StreamDataObject streamDataObject : streamDataObjects) {
		    // Only real stream pages get the click listener, so tapping a wrap-around copy does
		    // nothing.
		    imageView = new AsyncImageView(context);
		    imageView.setLayoutParams(new ViewGroup.LayoutParams(
			    LinearLayout.LayoutParams.MATCH_PARENT,
			    LinearLayout.LayoutParams.MATCH_PARENT));
		    imageView.setPadding(padding, padding, padding, padding);
		    int drawableForStreamIcon = ResourceIdentifire
			    .getDrawableForStreamIcon(context, streamDataObject.getKey());
		    if (drawableForStreamIcon != 0) {
			imageView.setDummy(getResources().getDrawable(drawableForStreamIcon));
		    } else if (Application.getResourceHelper().getFallbackStreamCover(context) > 0) {
			imageView.setDummy(getResources().getDrawable(Application
				.getResourceHelper().getFallbackStreamIcon(context)));
			Log.d(getTag(), "image not found");
		    } else {
			Log.e(getTag(), "No default Stream Icon found");
		    }
		    if (!StringUtils.isEmpty(streamDataObject.getPlayerPic())) {//Preview Picture only if there is one
			Log.v(TAG, streamDataObject.getName()
				+ " Icon Set to : " + streamDataObject.getPlayerPic());
			imageView.setImageURL(streamDataObject.getPlayerPic());
		    } else {
			imageView.setImageURL(null);
		    }
		    imageView.setOnClickListener(this);

		    streamViews.add(imageView);
		}
		//Add the first two Streams at the end
		imageView = new AsyncImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT));
		imageView.setPadding(padding, padding, padding, padding);
		int drawableForStreamIconFirst = ResourceIdentifire
			.getDrawableForStreamIcon(context, streamDataObjects.get(0).getKey());
		if (drawableForStreamIconFirst != 0) {
		    imageView.setDummy(getResources().getDrawable(drawableForStreamIconFirst));
		} else if (Application.getResourceHelper().getFallbackStreamCover(context) > 0) {
		    imageView.setDummy(getResources().getDrawable(Application
			    .getResourceHelper().getFallbackStreamIcon(context)));
		    Log.d(getTag(), "image not found");
		} else {
		    Log.e(getTag(), "No default Stream Icon found");
		}
		if (!StringUtils.isEmpty(streamDataObjects.get(0).getPlayerPic())) {//Preview Picture only if there is one
		    Log.v(TAG, streamList.get(0).getName()
			    + " Icon Set to : " + streamDataObjects.get(0).getPlayerPic());
		    imageView.setImageURL(streamDataObjects.get(0).getPlayerPic());
		} else {
		    imageView.setImageURL(null);
		}
		streamViews.add(imageView);
		imageView = new AsyncImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT));
		imageView.setPadding(padding, padding, padding, padding);
		int drawableForStreamIconSecond = ResourceIdentifire
			.getDrawableForStreamIcon(context, streamDataObjects.get(1).getKey());
		if (drawableForStreamIconSecond != 0) {
		    imageView.setDummy(getResources().getDrawable(drawableForStreamIconSecond));
		} else if (Application.getResourceHelper().getFallbackStreamCover(context) > 0) {
		    imageView.setDummy(getResources().getDrawable(Application
			    .getResourceHelper().getFallbackStreamIcon(context)));
		    Log.d(getTag(), "image not found");
		} else {
		    Log.e(getTag(), "No default Stream Icon found");
		}
		if (!StringUtils.isEmpty(streamDataObjects.get(1).getPlayerPic())) {//Preview Picture only if there is one
		    Log.v(TAG, streamList.get(1).getName()
			    + " Icon Set to : " + streamDataObjects.get(1).getPlayerPic());
		    imageView.setImageURL(streamDataObjects.get(1).getPlayerPic());
		} else {
		    imageView.setImageURL(null);
		}
		streamViews.add(imageView);
		// Called after all views exist so the pager reads the new count.
		notifyDataSetChanged();
	    }
	}

	@Override
	public int getCount() {
	    Log.w("StreamIconsAdapter", "getCount");
	    return streamViews.size();
	}

	/**
	 * The prebuilt view itself is the page key, which isViewFromObject then compares by identity.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	    Log.w("StreamIconsAdapter", "instantiateItem - Position: " +
		    position);
	    container.addView(streamViews.get(position), 0);
	    return streamViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
	    Log.w("StreamIconsAdapter", "isViewFromObject");
	    return view == ((AsyncImageView) object);
	}

	/**
	 * Tapping a stream icon plays the selected stream, unless a different stream is already
	 * playing, in which case the tap is ignored.
	 */
	@Override
	public void onClick(View v) {
	    if (Player.getInstance().isPlaying()
		    && (!currentStreamDataObject.getKey().equals(Player.getInstance().dataObject().getKey()))) // another stream is playing
	    {
		return;
	    }
	    Player.getInstance().registerForStreamStart(onStreamStart, currentStreamDataObject);
	    currentStreamDataObject.play(getContext());
	}
    }
}
