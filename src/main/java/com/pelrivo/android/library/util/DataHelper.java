/*
 * Reads a string value by key, either from one BaseDataObject or from the first element of a list
 * of them, and falls back to a string resource or a given default when the source or the value is
 * null.
 */
package com.pelrivo.android.library.util;

import android.content.Context;

import com.pelrivo.android.library.data.BaseDataObject;

import java.util.List;

public class DataHelper {

	public static <T extends BaseDataObject> String getDataValueWithFallbackFromResource(Context context, T data, String key, int fallbackResourceRef) {
		final String result;

		if ((data != null) && (data.getValue(key) != null)) {
			result = data.getValue(key);
		} else {
			result = context.getString(fallbackResourceRef);
		}

		return result;
	}

	public static <T extends BaseDataObject> String getSingleData(List<T> registerData, String key, String defaultValue) {
		final String result;

		// Only element 0 is read; a null or empty list gives defaultValue.
		if ((registerData != null) && !registerData.isEmpty() && (registerData.get(0).getValue(key) != null)) {
			result = registerData.get(0).getValue(key);
		} else {
			result = defaultValue;
		}

		return result;
	}

}
