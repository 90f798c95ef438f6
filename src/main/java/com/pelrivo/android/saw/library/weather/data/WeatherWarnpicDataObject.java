/*
 * Wraps a BaseDataObject under this type, copying its id, parent, children and values unchanged,
 * and exposes its "k1" value as the key shown by toString.
 */
package com.pelrivo.android.saw.library.weather.data;

import com.pelrivo.android.library.data.BaseDataObject;

public class WeatherWarnpicDataObject extends BaseDataObject {

	private static final String TAG = WeatherWarnpicDataObject.class.getSimpleName();

	public WeatherWarnpicDataObject(BaseDataObject dataObject) {
		super(dataObject.getId(), dataObject.getParent(), dataObject.getChildren(), dataObject.getValues());
	}

	public String getKey() {
		return getValue("k1");
	}

	@Override
	public String toString() {
		return "Key: " + getKey();
	}
}
