/*
 * Wraps a generic data object and unpacks the JSON text stored under the "data" value into
 * separate "extern", "url" and "pic" values, which the getters read back. A key missing from the
 * JSON is not added. Invalid JSON is logged, and then only the values taken from the source object
 * are present.
 */
package com.pelrivo.android.saw.library.data;

import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data object that represents an action.
 *
 */
public class ActionDataObject extends BaseDataObject {

    private static final String TAG = ActionDataObject.class.getSimpleName();

    public ActionDataObject(BaseDataObject dataObject) {
        // Builds on the source's id, parent, children and values first, so the getValue and
        // addValue calls below work on this object.
        super(dataObject.getId(),
                dataObject.getParent(),
                dataObject.getChildren(),
                dataObject.getValues());

        String data = getValue(DataConstants.DATAKEY_GENERAL);
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jsonDate = new JSONObject(data);
                if (jsonDate.has("extern")) {
                    addValue("extern", jsonDate.getString("extern"));
                }
                if (jsonDate.has("url")) {
                    addValue("url", jsonDate.getString("url"));
                }
                if (jsonDate.has("pic")) {
                    addValue("pic", jsonDate.getString("pic"));
                }
            } catch (JSONException e) {
                Log.w(TAG, "can't convert: " + data);
            }
        }
    }


    @Override
    public String toString() {
        // An absent url or picture prints as "null", for example "null: null".
        return getURL() + ": " + getImage();
    }

    /**
     * Gets stored image.
     */
    public String getImage() {
        return getValue("pic");
    }

    /**
     * Gets url.
     */
    public String getURL() {
        return getValue("url");
    }

    /**
     * Gets external.
     */
    public Boolean getExternal() {
        // Any value other than "0" means external; an absent "extern" value means not external.
        String extern = getValue("extern");
        // Example: "1" gives true, "0" gives false, "yes" gives true, and no value gives false.
        return (extern == null || extern.equalsIgnoreCase("0") ? false : true);
    }
}
