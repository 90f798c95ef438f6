/*
 * Hosts a three-page ViewPager (overview, city, radar) whose selection is driven both by swipes
 * and by three TextView buttons that act as tabs. It keeps the list of weather entries published
 * under the "weather" key, loading it in onCreate and replacing it when a NEW container arrives
 * while resumed. Child pages read it back through getCurrentWeatherData and getWeatherDataList, so
 * this fragment is their shared data source. selectTab keeps button styling, the activity header
 * and lastSelectedIndex in step, and getCurrentItem uses that index to find the live page for back
 * handling.
 */
package com.pelrivo.android.saw.library.weather.view;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.library.listener.OnBackListener;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.weather.data.WeatherDataObject;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WeatherFragment extends Fragment implements View.OnClickListener, OnBackListener,
		DataManager.IDataListener<WeatherDataObject> {
	final static private String TAG = WeatherFragment.class.getSimpleName();
	/**
	 * Only the length is used, by the adapter's getCount, so it fixes the page count at three.
	 */
	private int[] pageIds = null;
	/**
	 * Set in onCreate and cleared by the first onCreateView, so the initial tab styling runs once
	 * per fragment instance.
	 */
	private boolean firstRun = true;
	/**
	 * Position last passed to selectTab; it is the position part of the child tag built in
	 * getCurrentItem.
	 */
	private int lastSelectedIndex = 0;
	boolean cityIconSelected = false;
	private TextView btnOverview;
	private TextView btnCity;
	private TextView btnRadar;
	private ViewPager pager = null;
	/**
	 * Shared with the child pages, which read this same reference rather than a copy.
	 */
	private List<WeatherDataObject> weatherDataList = null;

	/**
	 * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so rebuilding
	 * that tag finds the page; e.g. pager id 7 and index 2 give "android:switcher:7:2". Returns
	 * null when that page has not been created yet.
	 */
	private Fragment getCurrentItem() {
		Log.i(TAG, "getCurrentItem: android:switcher:" + pager.getId() + ":" + lastSelectedIndex);
		return getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + lastSelectedIndex);
	}

	/**
	 * The list is re-fetched only for a container in the NEW state; any other state, or a null
	 * container, keeps the current list.
	 */
	private void updateWeatherData(DataContainer<WeatherDataObject> dataContainer) {
		boolean weatherDataUpdate = (dataContainer != null && DataContainer.DataState.NEW.equals(dataContainer.getDataState()));
		if (weatherDataList.isEmpty() || weatherDataUpdate) {
			if (weatherDataUpdate) {
				weatherDataList = Application.getDataManager().getData("weather", WeatherDataObject.class);
			}
		}
		Log.d(TAG, "weather update now: " + weatherDataList);
	}

	/**
	 * Matches each entry's key against the selected city key from WeatherCityFragment and returns
	 * the first match. Returns null for a null or empty list or when no key matches.
	 */
	protected WeatherDataObject getCurrentWeatherData() {
		if (weatherDataList == null || weatherDataList.isEmpty())
			return null;
		for (WeatherDataObject entry : weatherDataList) {
			if (entry.getKey().equals(WeatherCityFragment.getSelectedCityKey(getContext())))
				return entry;
		}
		return null;
	}
	
	protected List<WeatherDataObject> getWeatherDataList(){
		return weatherDataList;
	}

	/**
	 * Lets the visible page consume the back press; false means that page is missing or not an
	 * OnBackListener, so the caller handles it.
	 */
	@Override
	public boolean onBackClick() {
		Fragment currentFragment = getCurrentItem();
		if (currentFragment instanceof OnBackListener) {
			return ((OnBackListener) currentFragment).onBackClick();
		}
		return false;
	}

	/**
	 * Buttons map to pages 0, 1 and 2. setCurrentItem fires onPageSelected, which calls selectTab,
	 * so styling follows without being set here; the call is skipped when the page is already
	 * shown.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == btnOverview.getId()) {
			if (pager.getCurrentItem() != 0) {
				pager.setCurrentItem(0);
			}
		}
		if (v.getId() == btnCity.getId()) {
			if (pager.getCurrentItem() != 1) {
				pager.setCurrentItem(1);
			}
		} else if (v.getId() == btnRadar.getId()) {
			if (pager.getCurrentItem() != 2) {
				pager.setCurrentItem(2);
			}
		}
	}

	/**
	 * Loads the current data before any view exists, so the overview page can draw as soon as it
	 * is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastSelectedIndex = 0;
		firstRun = true;
		pageIds = new int[] { R.string.weather_overview_button,R.string.weather_city_button, R.string.weather_radar_button };
		weatherDataList = Application.getDataManager().getData("weather", WeatherDataObject.class);
		Log.d(TAG, "weather onCreate: " + weatherDataList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_weather, container, false);
		pager = (ViewPager) result.findViewById(R.id.fragment_weather_pager);
		// The child fragment manager makes the pages nested fragments, so their getParentFragment
		// returns this fragment and getCurrentItem can find them by tag.
		pager.setAdapter(new WeatherListAdapter(getChildFragmentManager()));
		// Only onPageSelected acts, routing swipes and button taps through the same selectTab
		// path.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int page_count_instance) {
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});

		btnOverview = (TextView) result.findViewById(R.id.fragment_weather_overview_button);
		btnOverview.setOnClickListener(this);
		btnCity = (TextView) result.findViewById(R.id.fragment_weather_city_button);
		btnCity.setOnClickListener(this);
		btnRadar = (TextView) result.findViewById(R.id.fragment_weather_radar_button);
		btnRadar.setOnClickListener(this);
		// ViewPager does not call onPageSelected for its initial page, so page 0 is styled here by
		// hand.
		if (firstRun || lastSelectedIndex == 0) {
			firstRun = false;
			selectTab(0);
		}
		return result;
	}

	@Override
	public void onDataRefresh(String dataKey, final DataContainer<WeatherDataObject> dataContainer) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "weather update: " + dataContainer);
				if (DataContainer.DataState.NEW.equals(dataContainer.getDataState())) {
					updateWeatherData(dataContainer);
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		Application.getDataManager().unregisterForData(this, "weather");
	}

	@Override
	public void onResume() {
		super.onResume();
		Application.getDataManager().registerForData(this, "weather", true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Any position other than 0 or 1 is treated as the radar page. The page at the old
	 * lastSelectedIndex is looked up before the index is updated, so onPause goes to the page
	 * being left; e.g. moving from 0 to 2 looks up tag ":0", pauses the overview, then stores 2.
	 */
	protected void selectTab(int position) {
		cityIconSelected = false;
		if (position == 0) {
			btnOverview.setTextColor(Color.WHITE);
			btnOverview.setSelected(true);
			btnCity.setTextColor(getResources().getColor(R.color.dark_grey));
			btnCity.setSelected(false);
			btnRadar.setTextColor(getResources().getColor(R.color.dark_grey));
			btnRadar.setSelected(false);
			// Without data for the selected city (none loaded yet) the header keeps its text.
			WeatherDataObject current = getCurrentWeatherData();
			if (current != null) {
				((MainActivityBase) getActivity()).setHeaderTitle(StringUtils.upperCase(current.getName()));
			}
		} else if (position == 1) {
			btnOverview.setTextColor(getResources().getColor(R.color.dark_grey));
			btnOverview.setSelected(false);
			btnCity.setTextColor(Color.WHITE);
			btnCity.setSelected(true);
			btnRadar.setTextColor(getResources().getColor(R.color.dark_grey));
			btnRadar.setSelected(false);
			((MainActivityBase) getActivity()).setHeaderTitle(getString(R.string.header_weather_city));
		} else {
			btnOverview.setTextColor(getResources().getColor(R.color.dark_grey));
			btnOverview.setSelected(false);
			btnCity.setTextColor(getResources().getColor(R.color.dark_grey));
			btnCity.setSelected(false);
			btnRadar.setTextColor(Color.WHITE);
			btnRadar.setSelected(true);
			((MainActivityBase) getActivity()).setHeaderTitle(getString(R.string.header_weather_radar));
		}
		Fragment tab = getCurrentItem();
		if (tab != null) {
			tab.onPause();
		}
		lastSelectedIndex = position;
	}

	/**
	 * FragmentPagerAdapter calls getItem only when no fragment with that page's tag exists yet.
	 * The overview and city pages get this fragment as their data source.
	 */
	private class WeatherListAdapter extends FragmentPagerAdapter {
		public WeatherListAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount() {
			return pageIds.length;
		}
		@Override
		public Fragment getItem(int position) {
			Fragment result = null;
			Log.i(TAG, "WeatherListAdapter: position = " + position);
			if (position == 0) {
				result = WeatherOverviewFragment.newInstance(WeatherFragment.this);
			} else if (position == 1) {
				result = WeatherCityFragment.newInstance(WeatherFragment.this);
			} else {
				result = WeatherRadarFragment.newInstance();
			}
			return result;
		}
	}

}
