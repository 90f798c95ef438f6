/*
 * Wraps a BaseDataObject for a temperature entry of an area and sub-area and, at construction,
 * copies the short-named fields of its "data" JSON into descriptive value keys. The getters then
 * either read those keys, or format the "sort" value through DateAndTimeHelper with different
 * patterns. getWeatherIcon turns the stored icon code into a drawable resource id.
 */
package com.pelrivo.android.saw.library.weather.data;

import android.content.Context;
import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.util.DateAndTimeHelper;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherTemperatureDataObject extends BaseDataObject {

	private static final String TAG = WeatherTemperatureDataObject.class.getSimpleName();

	/**
	 * Maps the JSON fields mi, ma, wi, ns and ic to temperature_min, temperature_max, wind_speed,
	 * brollability and weather_icon, each only if present. Malformed JSON is logged and leaves any
	 * earlier additions in place.
	 */
	public WeatherTemperatureDataObject(BaseDataObject dataObject) {
		super(dataObject.getId(), dataObject.getParent(), dataObject.getChildren(), dataObject.getValues());


		String data = getValue("data");
		if (StringUtils.isNotEmpty(data)) {
			try {
				JSONObject jsonData = new JSONObject(data);

				if (jsonData.has("mi")) {
					addValue("temperature_min", jsonData.getString("mi"));
				}

				if (jsonData.has("ma")) {
					addValue("temperature_max", jsonData.getString("ma"));
				}

				if (jsonData.has("wi")) {
					addValue("wind_speed", jsonData.getString("wi"));
				}

				if (jsonData.has("ns")) {
					addValue("brollability", jsonData.getString("ns"));
				}

				if (jsonData.has("ic")) {
					addValue("weather_icon", jsonData.getString("ic"));
				}

			} catch (JSONException e) {
				Log.w(TAG, "can't convert: " + data);
			}
		}
	}

	public String getArea() {
		return getValue("k1");
	}

	public String getSubArea() {
		return getValue("k2");
	}

	public String getSubAreaUC() {
		// Builds an upper-case identifier form of the sub-area: "Nord (Ost)" becomes "NORD__OST_",
		// since the space and both parentheses each turn into an underscore.
		return getSubArea().toUpperCase().replace("(", "_").replace(")", "_").replace(" ", "_");
	}

	public String getDay() {
		return DateAndTimeHelper.formatKonsoleTimestamp( getValue("sort"), "E", false);
	}

	public String getDateShort() {
		return DateAndTimeHelper.formatKonsoleTimestamp( getValue("sort"), "dd.MM.", false);
	}

	public String getDate() {
		return DateAndTimeHelper.formatKonsoleTimestamp( getValue("sort"), "dd.MM.yyyy", false);
	}

	public String getDateLong() {
		return DateAndTimeHelper.formatKonsoleTimestamp(getValue("sort"), "E dd.MM.yyyy", false);
	}

	public int getWeatherIcon(Context context) {
		// Looks up the drawable named "wetter_140_" plus the stored icon code in the app's
		// package; Resources.getIdentifier returns 0 when no such drawable exists.
		String icon = "wetter_140_" + getValue("weather_icon");
		return context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
	}

	public String getBrollability() {
		return getValue("brollability");
	}

	public String getWindSpeed() {
		return getValue("wind_speed");
	}

	public String getTemperatureMin() {
		return getValue("temperature_min");
	}

	public String getTemperatureMax() {
		return getValue("temperature_max");
	}

	/**
	 * Stores the value under "k2", the key that getSubArea and getSubAreaUC read.
	 */
	public void setSubArea(String m) {
		addValue("k2", m);
	}

	@Override
	public String toString() {
		return getArea() + "/" + getSubArea() +": " + getTemperatureMin() + "/" + getTemperatureMax() + ", " + getWindSpeed() + ", " + getBrollability();
	}

}
