/*
 * Wraps a BaseDataObject for one weather location and, at construction, flattens the JSON held
 * under its "data" value into plain string values, so the getters only ever read from the value
 * map. Current conditions go under fixed keys. A three-entry forecast array goes under keys built
 * from a prefix plus the Day ordinal. The location key and name come from values that were already
 * in the source object.
 */
package com.pelrivo.android.saw.library.weather.data;

import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherDataObject extends BaseDataObject {
	
	private static final String TAG = WeatherDataObject.class.getSimpleName();

	/**
	 * Copies id, parent, children and values from the source, then adds each parsed field with
	 * addValue only if it is present; a missing or empty "data" value adds nothing. Malformed JSON
	 * or a wrong field type lands in the catch, which logs a warning and keeps any values added
	 * before the failure.
	 */
	public WeatherDataObject(BaseDataObject dataObject) {
		super(dataObject.getId(), dataObject.getParent(), dataObject.getChildren(), dataObject.getValues());

        String data = getValue("data");
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jsonData = new JSONObject(data);

                if (jsonData.has("temp")) {
                    addValue("temperature", jsonData.getString("temp"));
                }

                if (jsonData.has("wind_direction")) {
                    addValue("wind_direction", jsonData.getString("wind_direction"));
                }

                if (jsonData.has("wind_speed")) {
                    addValue("wind_speed", jsonData.getString("wind_speed"));
                }

                if (jsonData.has("icon")) {
                    addValue("icon", jsonData.getString("icon"));
                }

                if (jsonData.has("forecast")) {
                    JSONArray forecastItems = jsonData.getJSONArray("forecast");
                    // Forecast keys are written only when the array has exactly three entries, one
                    // per Day constant, so array index and ordinal line up; any other length adds
                    // no forecast keys. For example, forecast[1].temp_max is stored under "max1",
                    // which getMaxTemperature(Day.TOMORROW) reads.
                    if (forecastItems.length() == 3) {
                        for (Day day : Day.values()) {

                            String tempMinKey = "min" + day.ordinal();
                            if ((forecastItems.getJSONObject(day.ordinal())).has("temp_min")) {
                                addValue(tempMinKey, (forecastItems.getJSONObject(day.ordinal())).getString("temp_min"));
                            }

                            String tempMaxKey = "max" + day.ordinal();
                            if ((forecastItems.getJSONObject(day.ordinal())).has("temp_max")) {
                                addValue(tempMaxKey, (forecastItems.getJSONObject(day.ordinal())).getString("temp_max"));
                            }

                            String iconKey = "icon" + day.ordinal();
                            if ((forecastItems.getJSONObject(day.ordinal())).has("icon")) {
                                addValue(iconKey, (forecastItems.getJSONObject(day.ordinal())).getString("icon"));
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                Log.w(TAG, "can't convert: " + data);
            }
        }
	}
	
	public String getKey() {
		return getValue("did");
	}
	
	public String getName() {
		return getValue("k1");
	}
	
	public String getIconCode() {
		return getValue("icon");
	}
	
	public String getIconCode(Day day) {
		return getValue("icon" + day.ordinal());
	}
	
	public String getTemperature() {
		return getValue("temperature");
	}
	
	public String getMinTemperature(Day day) {
		return getValue("min" + day.ordinal());
	}
	
	public String getMaxTemperature(Day day) {
		return getValue("max" + day.ordinal());
	}
	
	public String getWindSpeed() {
		return getValue("wind_speed");
	}
	
	public String getWindDirection() {
		return getValue("wind_direction");
	}
	
	@Override
	public String toString() {
		return getName() +": "+ getTemperature();
	}
	
	/**
	 * The order of these constants is part of the stored keys: each ordinal is both the forecast
	 * array index and the key suffix, so reordering them changes which day each getter returns.
	 */
	public static enum Day {
		TODAY, TOMORROW, DAY_AFTER_TOMORROW
	}
}
