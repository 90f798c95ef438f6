package com.pelrivo.android.saw.library.mediaplayer.data;

import android.content.Context;
import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.state.StreamType;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

/**
 * The class for all media elements.
 */
public abstract class PlayableDataObject extends BaseDataObject {

    public final String TAG = PlayableDataObject.class.getSimpleName();

    public PlayableDataObject() {
        super();
    }

    /**
     * Copies id, parent, children and values from the given object.
     */
    public PlayableDataObject(final BaseDataObject baseDataObject) {
        super(baseDataObject.getId(), baseDataObject.getParent(), baseDataObject.getChildren(), baseDataObject.getValues());
    }

    //region public
    /**
     * get the key which can be used in DataManager as cache key
     *
     * @return the key which can be used in DataManager as cache key
     */
    public abstract String dataKey();

    /**
     * get the bannerimage of the current stream
     *
     * @return get the bannerimage of the current stream
     */
    public String getBannerImage() {
        return getValue("banner_img");
    }

    /**
     * get the bannerurl of the current stream
     *
     * @return get the bannerurl of the current stream
     */
    public String getBannerURL() {
        return getValue("banner_url");
    }

    /**
     * get color of the current stream
     *
     * @return get color of the current stream
     */
    public String getColor() {
        return getValue("color");
    }

    /**
     * get cover of the current stream
     *
     * @return get cover of the current stream
     */
    public String getCover() {
        // Null rather than an empty value when no cover is set.
        return StringUtils.isNotEmpty(getValue("cover")) ? getValue("cover") : null;
    }

    public abstract int getCoverFallbackResource(final Context context);

    /**
     * get the ID of the current stream
     *
     * @return get the ID of the current stream
     */
    @Override
    public String getId() {
        return getValue("tid");
    }

    /**
     * get the image link of the current stream
     *
     * @return get the image link of the current stream
     */
    public String getImageUrl() {
        return getValue("image");
    }

    /**
     * get the internal id of the current stream
     *
     * @return get the internal id of the current stream
     */
    public String getInternalId() {
        return getValue("did");
    }

    /**
     * get the key of the current stream
     *
     * @return get the key of the current stream
     */
    public String getKey() {
        return getValue("key");
    }

    /**
     * get the link of the current stream
     *
     * @return get the link of the current stream
     */
    public abstract String getLink();

    /**
     * get the name of the current stream
     *
     * @return get the name of the current stream
     */
    public String getName() {
        return getValue("header_name");
    }

    /**
     * get subTitle of the current stream
     *
     * @return get subTitle of the current stream
     */
    public String getSubTitle() {
        return getValue("sub_title");
    }

    /**
     * get title of the current stream
     *
     * @return get title of the current stream
     */
    public String getTitle() {
        return getValue("name");
    }

    /**
     * get Url of the current stream
     *
     * @return get Url of the current stream
     */
    public URL getURL() {
        URL url = null;
        try {
            url = new URL(getValue("link"));
            // Appends validDate as dstmp, using "&" if the link already has a query and "?"
            // otherwise.
            if (getValue("validDate") != null && !getValue("validDate").equalsIgnoreCase("")) {
                // Appending to the full link string keeps the path and any existing query.
                url = new URL(url.toString() + (url.toString().contains("?") ? "&" : "?") + "dstmp=" + getValue("validDate"));
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage());
        }
        return url;
    }

    /**
     * is ad completed of the current stream
     *
     * @return is ad completed of the current stream
     */
    public boolean isAdCompleted() {
        // Only the exact string "true" counts, as written by setAdCompleted.
        return StringUtils.equals(getValue("adCompleted"), "true");
    }

    /**
     * check if stream is playing
     *
     * @return check if stream is playing
     */
    public boolean isPlaying() {
        boolean playing = false;
        if (Player.getInstance().isPlaying()) {
            PlayableDataObject dataObject = Player.getInstance().dataObject();
            if (dataObject == null) {
                // Logs a warning instead of throwing when the player reports playing with no data
                // object.
                Log.w(this.getClass().getSimpleName(), new NullPointerException("the player does not have any data object assigned to it."));
            } else {
                // Throws NullPointerException if this object has no internal id.
                playing = getInternalId().equals(dataObject.getInternalId());
            }
        } else if (type() == StreamType.LIVE && Application.getDABPlayer().isSupported()) {
            playing = Application.getDABPlayer().isPlaying();
        }
        return playing;
    }

    /**
     * check if stream is preparing
     *
     * @return check if stream is preparing
     */
    public boolean isStreamPreparing() {
        // Compares by identity, so an equal but separate object never counts as preparing.
        return Player.getInstance().builder().dataObject() == this && Player.getInstance().isPreparing();
    }

    /**
     * check if stream needs seeking, i.e. is not a live stream
     *
     * @return check if stream needs seeking
     */
    public boolean needsSeek() {
        return type() != StreamType.LIVE;
    }

    /**
     * get parent of current stream
     *
     * @return get parent of current stream
     */
    public abstract BaseDataObject parent();

    /**
     * play the current stream
     *
     * @param context application context
     * @return play the current stream
     */
    public abstract boolean play(final Context context);

    /**
     * set ad completed of the current stream
     *
     * @param adCompleted ad completed of the current stream
     */
    public void setAdCompleted(final boolean adCompleted) {
        addValue("adCompleted", String.valueOf(adCompleted));
    }

    /**
     * set bannerimage of the current stream
     *
     * @param bannerImage bannerimage of the current stream
     */
    public void setBannerImage(final String bannerImage) {
        addValue("banner_img", bannerImage);
    }

    /**
     * set bannerurl of the current stream
     *
     * @param bannerUrl bannerurl of the current stream
     */
    public void setBannerURL(final String bannerUrl) {
        addValue("banner_url", bannerUrl);
    }

    /**
     * set cover of the current stream
     *
     * @param cover cover of the current stream
     */
    public void setCover(final String cover) {
        addValue("cover", cover);
    }

    /**
     * set subTitle of the current stream
     *
     * @param subTitle subTitle of the current stream
     */
    public void setSubTitle(final String subTitle) {
        addValue("sub_title", subTitle);
    }

    /**
     * enum type of the current stream
     *
     * @return enum type of the current stream
     */
    public abstract StreamType type();

    /**
     * set title of the current stream to string
     *
     * @param title title of the current stream
     */
    public void setTitle(final String title) {
        addValue("name", title);
    }

    /**
     * stop the current stream
     *
     * @param byPlayListener stop the current stream by player listener
     */
    public abstract void stop(final boolean byPlayListener);

    /**
     * return current stream as a string
     *
     * @return title followed by subtitle
     */
    @Override
    public String toString() {
        // Concatenated without a separator, and "null" appears for missing values.
        return getTitle() + getSubTitle();
    }
    //endregion public
}
