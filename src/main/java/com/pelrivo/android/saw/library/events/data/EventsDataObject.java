/*
 * Wraps a generic data object as an event by copying its id, parent, children and values. It then
 * unpacks the JSON held in its "data" value into the separate "t", "d" and "img" values that the
 * getters read. getDateTime builds a display string from the numeric "sort" value.
 */
package com.pelrivo.android.saw.library.events.data;

import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.util.Date;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsDataObject extends BaseDataObject {
    private static final String TAG = EventsDataObject.class.getSimpleName();

    public EventsDataObject(BaseDataObject bdo) {
        super(bdo.getId(), bdo.getParent(), bdo.getChildren(), bdo.getValues());
        String data = getValue("data");
        // Keys missing from the JSON are skipped. Malformed JSON is only logged, and the "t", "d"
        // and "img" values are then left as the wrapped object had them.
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jObject = new JSONObject(data);
                if (jObject.has("t")) {
                    addValue("t", jObject.getString("t"));
                }
                if (jObject.has("d")) {
                    addValue("d", jObject.getString("d"));
                }
                if (jObject.has("img")) {
                    addValue("img", jObject.getString("img"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(TAG, "can't convert: " + data);
            }
        }
    }

    public String getTitle() {
        return getValue("t");
    }

    public String getDetails() {
        return getValue("d");
    }

    public String getImageUrl() {
        return getValue("img");
    }

    public String getDateTime() {
        // With no "sort" value the result is null. Otherwise the one timestamp is formatted twice,
        // as a day.month.year date and as hours and minutes, and the dot_separated string resource
        // joins the two.
        if (StringUtils.isNotEmpty(getValue("sort"))) {
            long timestamp = Long.parseLong(getValue("sort"));
            return Application.getInstance().getApplicationContext().getString(
                    R.string.dot_separated,
                    Date.getFormattedDateFromTimeStamp(timestamp, "dd.MM.yyyy"),
                    Date.getFormattedDateFromTimeStamp(timestamp, "HH:mm"));
        }
        return null;
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
