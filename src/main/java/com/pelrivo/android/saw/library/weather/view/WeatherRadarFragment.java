/*
 * Animates rain-radar frames: the entries stored under "weather_radar" are shown one after another
 * in an AsyncImageView, each loaded from a base URL string plus the entry's key. A Handler message
 * (what = 1) is the tick that moves to the next frame about once a second. LoadingState, set by
 * the image callbacks, stops a new frame from being requested while one is still loading. The
 * cycle runs between onResume and onPause.
 */
package com.pelrivo.android.saw.library.weather.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.library.util.ImageLoader;
import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.library.widget.AsyncImageView;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.weather.data.WeatherRegenradarDataObject;

import java.util.List;

public class WeatherRadarFragment extends Fragment implements DataManager.IDataListener<WeatherRegenradarDataObject>, ImageLoader.OnImageLoadedListener {
	// Fragment constants
	private static final String TAG = WeatherRadarFragment.class.getSimpleName();
	/**
	 * Delay in milliseconds between ticks.
	 */
	private static final int REGENRADAR_UPDATE_INTERVAL = 1000;

	// Fragment variables
	private AsyncImageView regenRadarImageView = null;
	/**
	 * Starts at -1 so the first tick moves to frame 0.
	 */
	private int counter = -1;
	private List<WeatherRegenradarDataObject> weatherRadarObjects = null;
	/**
	 * LOADING runs from an image request until the loaded or error callback sets DISPLAY; ticks do
	 * not move on while LOADING.
	 */
	private LoadingState currentLoadingState = LoadingState.IDLE;

	private enum LoadingState{
		IDLE,
		LOADING,
		DISPLAY
	}

	/**
	 * With three frames the counter goes -1, 0, 1, 2, then wraps to 0 because size <= counter. A
	 * tick during loading only reschedules. Pending ticks are removed before rescheduling so ticks
	 * do not pile up. Only lists with more than one frame keep ticking; an empty list shows
	 * nothing and stops the loop.
	 */
	private Handler updateRadarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "update radar image");
			if (weatherRadarObjects == null) {
				Log.d(TAG, "no radar objects right now => skip current cycle");
			} else{
				if(currentLoadingState != LoadingState.LOADING){
					counter++;
					if (weatherRadarObjects.size() <= counter) {
						counter = 0;
					} 
					if (!weatherRadarObjects.isEmpty()) {
						displayWeatherRegionRadar();
					}
				}
				updateRadarHandler.removeMessages(1);
					if(weatherRadarObjects.size()>1){
						updateRadarHandler.sendEmptyMessageDelayed(1, REGENRADAR_UPDATE_INTERVAL);
					}
			}

		};
	};

	private void displayWeatherRegionRadar() {
		// The state is set before the request, so a completion callback, even one delivered inside
		// setImageURL, leaves DISPLAY.
		currentLoadingState = LoadingState.LOADING;
		regenRadarImageView.setImageURL(getString(R.string.weatherPicUrl) + weatherRadarObjects.get(counter).getKey());
	}

	public static WeatherRadarFragment newInstance() {
		WeatherRadarFragment result = new WeatherRadarFragment();
		Bundle args = new Bundle();
		result.setArguments(args);
		return result;
	}

	// override methods

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View result = inflater.inflate(R.layout.fragment_weather_radar, container, false);
			regenRadarImageView = (AsyncImageView) result.findViewById(R.id.fragment_weather_radar_image_view);
			return result;
	}

	@Override
	public void onDataRefresh(final String dataKey, final DataContainer<WeatherRegenradarDataObject> container) {
		// Reloads the list and starts a tick at once. The counter is not reset, so for a shorter
		// list the wrap check moves it: counter 4 with a new size of 3 becomes 5, then 0.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ("weather_radar".equals(dataKey)) {
					weatherRadarObjects = Application.getDataManager().getData("weather_radar", null, WeatherRegenradarDataObject.class);
					updateRadarHandler.removeMessages(1);
					updateRadarHandler.sendEmptyMessage(1);
				}
			}
		});

	}

	@Override
	public void onImageLoadError(String url) {
		currentLoadingState = LoadingState.DISPLAY;
	}

	@Override
	public void onImageLoaded(String url) {
		currentLoadingState = LoadingState.DISPLAY;
	}

	@Override
	public void onPause() {
		super.onPause();
		Application.getDataManager().unregisterForData(this, "weather_radar");
		// Clearing the listener and returning to IDLE lets a later resume request frames again
		// instead of waiting for a callback that will not arrive.
		regenRadarImageView.setOnImageLoadedListener(null);
		currentLoadingState = LoadingState.IDLE;
		updateRadarHandler.removeMessages(1);
	}


	@Override
	public void onResume() {
		super.onResume();
		// The first tick runs at once instead of waiting one interval.
		Application.getDataManager().registerForData(this, "weather_radar", true);
		regenRadarImageView.setOnImageLoadedListener(this);
		updateRadarHandler.removeMessages(1);
		updateRadarHandler.sendEmptyMessage(1);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fresh data and counter -1 make each new view start from frame 0.
		weatherRadarObjects = Application.getDataManager().getData("weather_radar", null, WeatherRegenradarDataObject.class);
		counter = -1;
		currentLoadingState = LoadingState.IDLE;
	}
	

}
