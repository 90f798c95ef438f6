package com.pelrivo.android.saw.library.playlist.data;

import android.content.Context;
import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.library.util.DataHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.util.requests.playlist.response.PlaylistDataResponse;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Playlist entry whose flat values come from a base object or a response; equality goes by the
 * "tid" value only.
 */
public class PlaylistDataObject extends BaseDataObject {
    private static final String TAG = PlaylistDataObject.class.getSimpleName();

    /**
     * basic data object constructor, reads the embedded json "data" value
     * @param baseDataObject
     */
    public PlaylistDataObject(BaseDataObject baseDataObject) {
        super(baseDataObject.getId(), baseDataObject.getParent(), baseDataObject.getChildren(), baseDataObject.getValues());

        String data = getValue("data");
        // Parsing runs only when StringUtils.isNotEmpty accepts the raw "data" value; otherwise none of the derived
        // keys are added.
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("tid")) {
                    addValue("tid", jsonObject.getString("tid"));
                }
                if (jsonObject.has("st")) {
                    addValue("st", jsonObject.getString("st"));
                }
                if (jsonObject.has("cover")) {
                    addValue("cover", jsonObject.getString("cover"));
                }
                // The short JSON key "s" is stored under "sort", so readers must ask for "sort",
                // not "s".
                if (jsonObject.has("s")) {
                    addValue("sort", jsonObject.getString("s"));
                }
                // An absent "in_future" is stored as "0", so isInFuture() finds a value whenever
                // parsing succeeded.
                if (jsonObject.has("in_future")) {
                    addValue("isInFuture", jsonObject.getString("in_future"));
                } else {
                    addValue("isInFuture", "0");
                }
            } catch (JSONException e) {
                // A malformed payload is logged and skipped; keys added before the failing field
                // stay in place.
                e.printStackTrace();
                Log.w(TAG, "can't convert: " + data);
            }
        }
    }

    /**
     * front end constructor for gaining of a play list data object
     *
     * @param response
     * @param favourites stored favourites, used to set the favourite flag if not null
     */
    public PlaylistDataObject(PlaylistDataResponse response, List<PlaylistDataObject> favourites) {
        super(response.getI(), null, null, response.getValues());
        // With no favourites list the "is_favourite" value is left as the response supplied it.
        if(favourites != null) {
            // contains() calls equals(), which reads getTitleId() on both objects, so the
            // favourite flag is "1" only when the response values carry a matching "tid".
            addValue("is_favourite", favourites.contains(this) ? "1" : "0");
        }
    }

    /**
     * Two data objects are equal if titleId is equal
     * @param object1
     * @return
     */
    @Override
    public boolean equals(Object object1) {
        boolean result = false;
        if (object1 != null && object1 instanceof PlaylistDataObject) {
            // Compares titleId only; a null titleId on this object throws instead of returning
            // false. hashCode is not overridden to match.
            result = getTitleId().equals(((PlaylistDataObject) object1).getTitleId());
        }

        return result;
    }

    public String getArtist() {
        return getValue("k1");
    }

    public String getCoverUrl(Context context) {
        // The configured cover URL template has its "{para}" placeholder replaced, e.g. tid 42
        // gives "tid=42&w=320". The context argument is not used.
        return DataHelper.getSingleData(Application.getDataManager().getData("config",
                "coverUrl", null, ConfigDataObject.class), "k2", "")
                .replace("{para}", "tid=" + getTitleId() + "&w=320");
    }

    public String getStart() {
        return getValue("st");
    }

    public String getTitle() {
        return getValue("k2");
    }

    public String getTitleId() {
        return getValue("tid");
    }

    public boolean hasCover() {
        return "1".equals(getValue("cover"));
    }

    public boolean isFavourite() {
        String value = getValue("is_favourite");
        return StringUtils.isNotEmpty(value) && value.equals("1");
    }

    public boolean isInFuture() {
        String isInFuture = getValue("isInFuture");
        // Returns false when "isInFuture" was never set, for example on objects built from a response.
        return "1".equalsIgnoreCase(isInFuture);
    }

    @Override
    public String toString() {
        return getArtist() + " : " + getTitle();
    }

    /**
     * Flips the flag in memory only and returns the new state; anything other than "1", including
     * a missing value, becomes "1".
     */
    public boolean toggleFavourite() {
        String value = getValue("is_favourite");

        if (StringUtils.isNotEmpty(value) && value.equals("1")) {
            addValue("is_favourite", "0");
            return false;
        }

        addValue("is_favourite", "1");

        return true;
    }
}
