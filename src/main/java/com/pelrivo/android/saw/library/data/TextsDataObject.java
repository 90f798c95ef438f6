/*
 * Text entry whose constructor unpacks the JSON under "data", storing "t" as "name" and "s" as
 * "description", which getTitle and getDescription return. Invalid JSON is logged, and then only
 * the values taken from the source object remain.
 */
package com.pelrivo.android.saw.library.data;

import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data object that represents a text with title and description.
 *
 */
public class TextsDataObject extends BaseDataObject {

    private static final String TAG = TextsDataObject.class.getSimpleName();

    public TextsDataObject(BaseDataObject dataObject) {
        // Builds on the source's id, parent, children and values before parsing, so the two added
        // values extend that set.
        super(dataObject.getId(),
                dataObject.getParent(),
                dataObject.getChildren(),
                dataObject.getValues());

        String data = getValue(DataConstants.DATAKEY_GENERAL);
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jsonDate = new JSONObject(data);
                if (jsonDate.has("t")) {
                    addValue("name", jsonDate.getString("t"));
                }
                if (jsonDate.has("s")) {
                    addValue("description", jsonDate.getString("s"));
                }
            } catch (JSONException e) {
                Log.w(TAG, "can't convert: " + data);
            }
        }
    }

    /**
     * Gets the description text.
     */
    public String getDescription() {
        return getValue("description");
    }

    public String getTitle(){
        // Reads the "name" value, which the constructor fills from the JSON key "t".
        return getValue( "name");
    }

    @Override
    public String toString() {
        // Missing parts print as "null", for example "Imprint: null" when no "s" key was given.
        return getTitle() + ": " + getDescription();
    }
}
