/*
 * Tab configuration entry built from a generic data object. The constructor unpacks the JSON under
 * "data" into named values and renames several of them: "tabpic" and "tabpica" become the
 * unselected and selected tab icons, "tabpictab2" and "tabpictab2a" the tab_ variants, and "order"
 * becomes "order_by". Tag, view type, data type and position are read from the values "k1", "k2",
 * "k3" and "sort", which the constructor does not set. Equality and hash code depend on the tag
 * alone, so two entries with the same tag count as one in sets and maps even when their other
 * fields differ.
 */
package com.pelrivo.android.saw.library.data;

import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data object that represents a single tab configuration.
 *
 */
public class TabConfigDataObject extends BaseDataObject {

    private static final String TAG = TabConfigDataObject.class.getSimpleName();

    public TabConfigDataObject(BaseDataObject dataObject) {
        // Builds on the source's id, parent, children and values before parsing, so the added
        // values sit next to "k1", "k2", "k3" and "sort".
        super(dataObject.getId(),
                dataObject.getParent(),
                dataObject.getChildren(),
                dataObject.getValues());

        String data = getValue(DataConstants.DATAKEY_GENERAL);
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jsonDate = new JSONObject(data);
                if (jsonDate.has("title")) {
                    addValue("title", jsonDate.getString("title"));
                }
                if (jsonDate.has("tabpic")) {
                    addValue("tabicon_unselected", jsonDate.getString("tabpic"));
                }
                if (jsonDate.has("tabpica")) {
                    addValue("tabicon_selected", jsonDate.getString("tabpica"));
                }

                if (jsonDate.has("tabpictab2")) {
                    addValue("tabicon_tab_unselected", jsonDate.getString("tabpictab2"));
                }
                if (jsonDate.has("tabpictab2a")) {
                    addValue("tabicon_tab_selected", jsonDate.getString("tabpictab2a"));
                }

                if (jsonDate.has("order")) {
                    addValue("order_by", jsonDate.getString("order"));
                }

                if (jsonDate.has("openExtern")) {
                    addValue("openExtern", jsonDate.getString("openExtern"));
                }

            } catch (JSONException e) {
                // On invalid JSON the keys already added stay, and the rest are missing.
                Log.w(TAG, "can't convert: " + data);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj==null) return false;
        if (obj==this) return true;
        if (!(obj instanceof TabConfigDataObject)) {
            return false;
        } else {
            // Only the tag is compared, matching hashCode, which keeps the equals and hashCode
            // contract.
            return getTag().equals(((TabConfigDataObject) obj).getTag());
        }
    }

    public String getDataType() {
        return getValue("k3");
    }

    public String getOrderBy() {
        return getValue("order_by");
    }

    public Integer getPosition() {
        // Expects "sort" to hold a decimal integer; Integer.valueOf throws NumberFormatException
        // when it is absent or not numeric, for example "3" gives 3 but "" throws.
        return Integer.valueOf(getValue("sort"));
    }

    public boolean hasOrderBy(){
        // An empty string still counts as present; only a missing value gives false.
        if (getValue("order_by") == null){
            return false;
        } else {
            return true;
        }
    }

    public String getTabIconTabSelected() {
        return getValue("tabicon_tab_selected");
    }

    public String getTabIconTabUnselected() {
        return getValue("tabicon_tab_unselected");
    }

    public String getTabIconUnselected() {
        return getValue("tabicon_unselected");
    }

    public String getTabIconSelected() {
        return getValue("tabicon_selected");
    }

    public String getTag() {
        return getValue("k1");
    }

    public String getTitle() {
        return getValue("title");
    }

    public String getViewType() {
        return getValue("k2");
    }

    /**
     * Tells, if two tab icons are defined (unselected and selected).
     */
    public boolean hasTabIcon() {
        // Both icons must be non-blank: "a.png" plus " " gives false, because whitespace counts as
        // missing.
        return StringUtils.isNotBlank(getValue("tabicon_unselected")) &&
                StringUtils.isNotBlank(getValue("tabicon_selected"));
    }

    @Override
    public String toString() {
        // Calls getPosition, so an entry without a numeric "sort" value throws here as well.
        return "["+getTag()+"/"+getPosition()+"] "+getViewType()+"/"+getTitle()+"/"+getDataType();
    }

    @Override
    public int hashCode() {
        return getTag().hashCode();
    }

    public boolean openExtern() {
        String extern = getValue("openExtern");

        // Only the exact text "1" gives true; "true", "01" and "yes" all give false, unlike
        // ActionDataObject.getExternal, which treats any value other than "0" as external.
        return StringUtils.isNotEmpty(extern) && extern.equals("1");
    }
}
