/*
 * Shows the selected city's weather: current temperature, today's high and low, a large icon, two
 * forecast days with small icons and weekday names, and wind direction and speed. Each redraw goes
 * through displayTemperature, which reads the current entry from the parent WeatherFragment.
 * Redraws happen when the view is created, when a NEW weather container arrives while the view
 * exists, and when the page becomes visible. Temperature strings are parsed and rounded to whole
 * numbers before display.
 */
package com.pelrivo.android.saw.library.weather.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.util.ResourceIdentifire;
import com.pelrivo.android.saw.library.weather.data.WeatherDataObject;
import com.pelrivo.android.saw.library.weather.data.WeatherTemperatureDataObject;

import org.apache.commons.lang3.StringUtils;

public class WeatherOverviewFragment extends Fragment implements DataManager.IDataListener<WeatherTemperatureDataObject> {
	private static final String TAG = WeatherOverviewFragment.class.getSimpleName();
	/**
	 * These view fields are bound in onCreateView and each setter checks them for null before use.
	 */
	private TextView currentTemp;
	private TextView maxTodayTextView;
	private TextView minTodayTextView;
	private ImageView weatherIconIimageView;
	private ImageView day1ImageView;
	private TextView day1TextView;
	private TextView maxDay1TextView;
	private TextView minDay1TextView;
	private ImageView day2ImageView;
	private TextView day2TextView;
	private TextView maxDay2TextView;
	private TextView minDay2TextView;
	private TextView windDirectionTextView;
	private TextView windSpeedTextView;
	/**
	 * Set only by newInstance; a fragment recreated by the framework through its no-argument
	 * constructor does not have it, so displayTemperature falls back to getParentFragment.
	 */
	private WeatherFragment parenFragment = null;

	/**
	 * Does nothing and logs when no parent or no current entry is found. The large icon is set
	 * only for a nonzero resource id, which leaves the previous image in place, while the small
	 * forecast icons are set whatever id the lookup returns.
	 */
	private void displayTemperature(View root) {
		WeatherFragment parent = parenFragment;
		if (parent == null && getParentFragment() instanceof WeatherFragment) {
			parent = (WeatherFragment) getParentFragment();
		}
		if (parent == null) {
			Log.i(TAG, "no parent fragment..");
			return;
		}
		WeatherDataObject weatherDataObject = parent.getCurrentWeatherData();
		Log.d(TAG, "weather displayTemperature: " + weatherDataObject);
		if (weatherDataObject != null) {
			String iconName = weatherDataObject.getIconCode();
			int weatherIconResource = ResourceIdentifire.getDrawableForWeatherIconBig(getActivity(), iconName);
			if(weatherIconResource!=0)
			setOverviewWeatherIconResource(root, weatherIconResource);
			setCurrentTemperature(root, weatherDataObject.getTemperature());
			setTodayTemperature(root, weatherDataObject.getMaxTemperature(WeatherDataObject.Day.TODAY), weatherDataObject.getMinTemperature(WeatherDataObject.Day.TODAY));
			String day1IconName = weatherDataObject.getIconCode(WeatherDataObject.Day.TOMORROW);
			int day1WeatherIconResource = ResourceIdentifire.getDrawableForWeatherIconSmall(getActivity(), day1IconName);
			setTomorrowWeatherInfo(root, day1WeatherIconResource, weatherDataObject.getMaxTemperature(WeatherDataObject.Day.TOMORROW),	weatherDataObject.getMinTemperature(WeatherDataObject.Day.TOMORROW));
			String day2IconName = weatherDataObject.getIconCode(WeatherDataObject.Day.DAY_AFTER_TOMORROW);
			int day2WeatherIconResource = ResourceIdentifire.getDrawableForWeatherIconSmall(getActivity(), day2IconName);
			setAfterTomorrowWeatherInfo(root, day2WeatherIconResource, weatherDataObject.getMaxTemperature(WeatherDataObject.Day.DAY_AFTER_TOMORROW),	weatherDataObject.getMinTemperature(WeatherDataObject.Day.DAY_AFTER_TOMORROW));
			String windDirection = weatherDataObject.getWindDirection();
			// A direction label is shown only when StringUtils.isNotEmpty accepts the direction; otherwise the field
			// is cleared to an empty string.
			setWindInfo(root, (StringUtils.isNotEmpty(windDirection) ? getString(ResourceIdentifire.getStringForWeatherWind(getActivity(), windDirection)) : ""), getString(R.string.weather_map_wind, weatherDataObject.getWindSpeed()));
		} else {
			Log.i(TAG, "no weatherData..");
		}
	}

	/**
	 * Parses as float and rounds to the nearest integer with halves going up: "21.5" gives "22"
	 * and "-3.5" gives "-3". A non-numeric string throws NumberFormatException and null throws
	 * NullPointerException.
	 */
	private String formatTemperature(String temperature) {
		float x = Float.parseFloat(temperature);
		return String.valueOf(Math.round(x));
	}

	/**
	 * The parent is kept in a field and not in the arguments Bundle.
	 */
	public static WeatherOverviewFragment newInstance(WeatherFragment parenFragment) {
		WeatherOverviewFragment newInstance = new WeatherOverviewFragment();
		newInstance.parenFragment = parenFragment;
		Log.i(TAG, "WeatherOverviewFragment constructor");
		return newInstance;
	}

	/**
	 * Fills the slot two days ahead; the day label comes from a Joda DateTime with offset 2.
	 */
	private void setAfterTomorrowWeatherInfo(View root, int weatherIconResource, String maxTemp, String minTemp) {

		if (root != null) {
			// DateTime is the current time in the default zone;
			// plusDays(2).dayOfWeek().getAsText() gives the localized weekday name, e.g.
			// "Wednesday" on a Monday.
			org.joda.time.DateTime dayHelper = new org.joda.time.DateTime();
			if (day2ImageView != null) {
				day2ImageView.setImageResource(weatherIconResource);
			}
			if (day2TextView != null) {
				day2TextView.setText(dayHelper.plusDays(2).dayOfWeek().getAsText());
				day2TextView.setContentDescription(dayHelper.plusDays(2).dayOfWeek().getAsText());
			}
			if (maxDay2TextView != null) {
				maxDay2TextView.setText(formatTemperature(maxTemp));
				maxDay2TextView.setContentDescription(formatTemperature(maxTemp));
			}
			if (minDay2TextView != null) {
				minDay2TextView.setText(formatTemperature(minTemp));
				minDay2TextView.setContentDescription(formatTemperature(minTemp));
			}
		}
	}

	/**
	 * A null root is logged with a newly created NullPointerException only to record a stack
	 * trace; nothing is thrown.
	 */
	private void setCurrentTemperature(View root, String temperature) {

		if (root != null) {
			if (currentTemp != null) {
				currentTemp.setText(formatTemperature(temperature));
				currentTemp.setContentDescription(formatTemperature(temperature));
			}
		} else {
			Log.e(TAG, "setting the current temperature while view is null", new NullPointerException());
		}
	}

	private void setOverviewWeatherIconResource(View root, int weatherIconResource) {

		if (root != null) {
			if (weatherIconIimageView != null) {
				weatherIconIimageView.setImageResource(weatherIconResource);
			}
		}
	}

	private void setTodayTemperature(View root, String maxTemp, String minTemp) {
		if (root != null) {
			if (maxTodayTextView != null) {
				maxTodayTextView.setText(formatTemperature(maxTemp));
				maxTodayTextView.setContentDescription(formatTemperature(maxTemp));
			}
			if (minTodayTextView != null) {
				minTodayTextView.setText(formatTemperature(minTemp));
				minTodayTextView.setContentDescription(formatTemperature(minTemp));
			}
		}
	}

	private void setTomorrowWeatherInfo(View root, int weatherIconResource, String maxTemp, String minTemp){

		if (root != null) {
			// plusDays(1) makes the label the weekday after today, e.g. "Tuesday" on a Monday.
			org.joda.time.DateTime dayHelper = new org.joda.time.DateTime();
			// adjust temperature for tomorrow
			if (day1ImageView != null) {
				day1ImageView.setImageResource(weatherIconResource);
			}
			if(day1TextView != null){
				day1TextView.setText(dayHelper.plusDays(1).dayOfWeek().getAsText());
				day1TextView.setContentDescription(dayHelper.plusDays(1).dayOfWeek().getAsText());
			}
			if (maxDay1TextView != null) {
				Log.i(TAG, "Temperature max: " + maxTemp);
				maxDay1TextView.setText(formatTemperature(maxTemp));
				maxDay1TextView.setContentDescription(formatTemperature(maxTemp));
			}if (minDay1TextView != null) {
				Log.i(TAG, "Temperature min: " + minTemp);
				minDay1TextView.setText(formatTemperature(minTemp));
				minDay1TextView.setContentDescription(formatTemperature(minTemp));
			}
		}
	}

	/**
	 * The direction arrives already resolved to display text, or as an empty string.
	 */
	private void setWindInfo(View root, String direction, String speed){
		if (root != null) {
			if (windDirectionTextView != null) {
				windDirectionTextView.setText(direction);
				windDirectionTextView.setContentDescription(direction);
			}
			if (windSpeedTextView != null) {
				windSpeedTextView.setText(speed);
				windSpeedTextView.setContentDescription(speed);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * All views are bound before displayTemperature runs so its setters find them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.fragment_weather_overview, container, false);
		currentTemp = (TextView) parentView.findViewById(R.id.fragment_weather_overview_temperature);
		maxTodayTextView = (TextView) parentView.findViewById(R.id.fragment_weather_overview_today_max);
		minTodayTextView = (TextView) parentView.findViewById(R.id.fragment_weather_overview_today_min);
		day1ImageView = (ImageView) parentView.findViewById(R.id.fragment_weather_overview_day1_weather_icon);
		day1TextView = (TextView) parentView.findViewById(R.id.fragment_weather_overview_day1);
		maxDay1TextView = (TextView) parentView.findViewById(R.id.fragment_weather_overview_day1_max);
		minDay1TextView = (TextView) parentView.findViewById(R.id.fragment_weather_overview_day1_min);
		day2ImageView = (ImageView) parentView.findViewById(R.id.fragment_weather_overview_day2_weather_icon);
		day2TextView = (TextView) parentView.findViewById(R.id.fragment_weather_overview_day2);
		maxDay2TextView = (TextView) parentView.findViewById(R.id.fragment_weather_overview_day2_max);
		minDay2TextView = (TextView) parentView.findViewById(R.id.fragment_weather_overview_day2_min);
		windDirectionTextView =  (TextView) parentView.findViewById(R.id.fragment_weather_overview_wind_direction);
		windSpeedTextView = (TextView) parentView.findViewById(R.id.fragment_weather_overview_wind_speed);
		weatherIconIimageView = (ImageView) parentView.findViewById(R.id.fragment_weather_overview_weather_icon);
		displayTemperature(parentView);
		return parentView;
	}

	@Override
	public void onDataRefresh(String dataKey, final DataContainer<WeatherTemperatureDataObject> dataContainer) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// After onDestroyView getView is null, so a late callback skips the redraw.
				if (getView() == null) {
					com.pelrivo.android.library.util.Log.d(TAG, "return in onDataRefresh as view is destroyed");
				} else {
					// update data while the view is still available
					if (DataContainer.DataState.NEW.equals(dataContainer.getDataState())) {
						displayTemperature(getView());
					}
				}
			}
		});

	}

	/**
	 * Registration matches onResume, so refresh callbacks arrive only while this page is resumed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Application.getDataManager().unregisterForData(this, "weather");
	}

	/**
	 * Listens for new weather data while resumed; the parent registers first, so it has the new
	 * list by the time this page redraws.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Application.getDataManager().registerForData(this, "weather", false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Being invoked as soon as viewer is visible or if component gets moved out
	 * again.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.d(TAG, "setUserVisibleHint: " + isVisibleToUser);
		// The hint can arrive before onCreateView, when getView is still null, so the redraw runs
		// only once a view exists.
		if (isVisibleToUser) {
			if (getView() != null) {
				displayTemperature(getView());
			}
		}
	}

}
