/*
 * Wraps a generic data object as a traffic report. At construction it parses the object's JSON
 * "data" value into location, message and sort values, and the getters read those derived values
 * along with the raw i1 and k1 values.
 */
package com.pelrivo.android.saw.library.traffic.data;

import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficDataObject extends BaseDataObject {
	private static final String TAG = TrafficDataObject.class.getSimpleName();

	public TrafficDataObject(BaseDataObject baseDataObject) {
		// Identity, tree links and the value map are passed on first, so the addValue calls below
		// write into the same value store.
		super(baseDataObject.getId(), baseDataObject.getParent(), baseDataObject.getChildren(), baseDataObject.getValues());

		String data = getValue("data");
		if (StringUtils.isNotEmpty(data)) {
			// Keys are copied one at a time; if parsing or a later key throws, values already
			// added stay and the rest are left unset.
			try {
				JSONObject jsonObject = new JSONObject(data);
				if (jsonObject.has("t")) {
					addValue("location", jsonObject.getString("t"));
				}
				if (jsonObject.has("d")) {
					addValue("message", jsonObject.getString("d"));
				}
				if (jsonObject.has("s")) {
					addValue("sort", jsonObject.getString("s"));
				}
			} catch (JSONException e) {
				Log.w(TAG, "can't convert: " + data);
			}
		}
	}

	public String getLocation() {
		return getValue("location");
	}

	public String getMessage() {
		return getValue("message");
	}

	/**
	 * Parses the value stored from key s; a missing or non-numeric value throws
	 * NumberFormatException.
	 */
	public int getSort() {
		return Integer.parseInt(getValue("sort"));
	}

	public String getTimestamp() {
		String timestamp_s = getValue("i1");
		if (StringUtils.isEmpty(timestamp_s)) {
			Log.i(TAG, "Timestamp is empty");
			return " - ";
		} else {
			Long timestamp_l;
			try {
				// seconds to milliseconds
				timestamp_l = Long.valueOf(timestamp_s + "000");
			} catch (NumberFormatException e) {
				// A bad value is formatted as the epoch instant in the default time zone instead
				// of failing.
				timestamp_l = 0l;
				Log.w(TAG, "gut date with wrong timestamp: " + timestamp_s + " => fallback to 0");
			}
			// The month is written out in full in the device locale.
			SimpleDateFormat sdf = new SimpleDateFormat("dd. MMMM yyyy - HH:mm", Locale.getDefault());
			Date date = new Date(timestamp_l);
			return sdf.format(date);
		}
	}

	public String getType() {
		return getValue("k1");
	}

	public void setMessage(String message) {
		addValue("message", message);
	}
}
