/*
 * Wraps a generic BaseDataObject as a news entry. The constructor copies the base's id, parent,
 * children and values, then unpacks the JSON text stored under "data" into separate values, which
 * the getters read back. containsStreamKey filters entries by a comma-separated stream list.
 * getDate and getDateTime format the numeric timestamp in "i1", and getCopyright falls back to an
 * empty string.
 */
package com.pelrivo.android.saw.library.news.data;

import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.util.Date;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDataObject extends BaseDataObject {

    private static final String TAG = NewsDataObject.class.getSimpleName();

    public NewsDataObject(BaseDataObject base) {
        super(base.getId(), base.getParent(), base.getChildren(), base.getValues());

        // parse the json string stored under "data"
        String data = getValue("data");
        // Missing or empty "data" leaves the values as copied from the base. If the JSON text is
        // malformed, the JSONObject constructor throws before any key is copied. Keys copied
        // before a later failure stay set.
        if(StringUtils.isNotEmpty(data)) {
            JSONObject json;
            try {
                json = new JSONObject(data);
                // copy the known attributes of the json data into the values
                if(json.has("t")) {
                    addValue("t", json.getString("t"));
                }
                if(json.has("d")) {
                    addValue("d", json.getString("d"));
                }
                if(json.has("h")) {
                    addValue("h", json.getString("h"));
                }
                if(json.has("img")) {
                    addValue("img", json.getString("img"));
                }
                if (json.has("stream")) {
                    addValue("stream", json.getString("stream"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(TAG, "can't convert: " + data);
            }
        }
    }

    /**
     * Returns true when "stream" is missing or empty, so an entry without a stream list matches
     * every key. Otherwise the list is split on commas and compared exactly, with no trimming:
     * with "a,b", key "b" gives true, while key "c", key " b" or a null key gives false.
     */
    public boolean containsStreamKey(String key) {
        String streamKeyList = getValue("stream");
        if (StringUtils.isNotEmpty(streamKeyList)) {
            String[] streamKeys = streamKeyList.split(",");

            for(int i = 0; i < streamKeys.length; i++) {
                if(streamKeys[i].equals(key)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public String getTitle() {
        return getValue("t");
    }

    public String getDetails() {
        return getValue("d");
    }

    public String getHTML() {
        return getValue("h");
    }

    public String getImageUrl() {
        return getValue("img");
    }

    public String getDate() {
        // Returns null when "i1" is missing or empty; a non-numeric value makes parseLong throw
        // NumberFormatException.
        if(StringUtils.isNotEmpty(getValue("i1"))) {
            long ts = Long.parseLong(getValue("i1"));
            return Date.getFormattedDateFromTimeStamp(ts, "dd.MM.yyyy");
        }
        return null;
    }

    public String getDateTime() {
        if (StringUtils.isNotEmpty(getValue("i1"))) {
            long ts = Long.parseLong(getValue("i1"));
            // Date and time are formatted separately and then joined through the dot_separated
            // string resource, read from the application context.
            return Application.getInstance().getApplicationContext().getString(R.string.dot_separated,
                    Date.getFormattedDateFromTimeStamp(ts, "dd.MM.yyyy"),
                    Date.getFormattedDateFromTimeStamp(ts, "HH:mm"));
        }
        return null;
    }

    public boolean hasCopyright() {
        return true;
    }

    public String getCopyright() {
        return StringUtils.isNotEmpty(getValue("cp")) ? getValue("cp") : "";
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
