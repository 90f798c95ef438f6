/*
 * Represents a podcast group built from a generic data object; its JSON "data" value is unpacked
 * into plain values at construction. Episodes are loaded from the data manager under a key derived
 * from the podcast key. Playing the group plays the first of those episodes, using the podcast's
 * big image as its cover. nextEpisode walks the same list to find the episode after
 * currentEpisode, and getLink delegates to currentEpisode.
 */
package com.pelrivo.android.saw.library.mediaplayer.data;

import android.content.Context;
import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.state.StreamType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastDataObject extends PlayableDataObject {

    private static final String TAG = PodcastDataObject.class.getSimpleName();
    /**
     * The episode whose link getLink returns and from which nextEpisode continues. It is
     * package-private, so other classes in this package can set it.
     */
    PlayableDataObject currentEpisode;

    public PodcastDataObject(final BaseDataObject baseDataObject) {
        super(baseDataObject);
        // Copies only the listed JSON keys, renaming nameBr, imgHead and imgBig to name_br,
        // img_head and image. A JSONException stops copying at the failing key, keeps the values
        // already copied, and is logged.
        final String data = getValue("data");
        if (StringUtils.isNotEmpty(data)) {
            try {
                final JSONObject jsonObj = new JSONObject(data);

                if (jsonObj.has("name")) {
                    addValue("name", jsonObj.getString("name"));
                }
                if (jsonObj.has("nameBr")) {
                    addValue("name_br", jsonObj.getString("nameBr"));
                }
                if (jsonObj.has("imgHead")) {
                    addValue("img_head", jsonObj.getString("imgHead"));
                }
                if (jsonObj.has("imgBig")) {
                    addValue("image", jsonObj.getString("imgBig"));
                }
                if (jsonObj.has("d")) {
                    addValue("d", jsonObj.getString("d"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(TAG, "can't convert: " + data);
            }
        }
    }

    @Override
    public String dataKey() {
        return getKey();
    }

    /**
     * A missing or empty image yields null, whereas getDescription yields an empty string in the
     * same case.
     */
    public String getBigImage() {
        return StringUtils.isNotEmpty(getValue("image")) ? getValue("image") : null;
    }

    @Override
    public int getCoverFallbackResource(Context context) {
        return 0;
    }

    public String getDescription() {
        return StringUtils.isNotEmpty(getValue("d")) ? getValue("d") : "";
    }

    public List<PodcastEpisodeDataObject> getEpisodes() {
        // The cache key is podcast_ plus the k1 value, so k1 news gives podcast_news. A null list
        // from the data manager becomes a new empty list, so callers need no null check.
        final String dataKey = "podcast_" + getKey();
        final List<PodcastEpisodeDataObject> list = Application.getDataManager().getData(dataKey, PodcastEpisodeDataObject.class);
        if (list == null) {
            return new ArrayList<PodcastEpisodeDataObject>();
        }
        return list;
    }

    public String getHeadImage() {
        return getValue("img_head");
    }

    @Override
    public String getId() {
        // Reads did instead of the tid key the base class uses, so for podcasts the id equals
        // getInternalId.
        return getValue("did");
    }

    @Override
    public String getKey() {
        return getValue("k1");
    }

    @Override
    public String getLink() {
        return currentEpisode.getLink();
    }

    @Override
    public String getName() {
        return getValue("name");
    }

    public String getNameBr() {
        return getValue("name_br");
    }

    @Override
    public BaseDataObject parent() {
        return null;
    }

    @Override
    public boolean play(Context context) {
        // The playing-all flag is set before the list is checked, so it stays set even when there
        // are no episodes and false is returned.
        Player.getInstance().setPlayingAll(true);
        final List<PodcastEpisodeDataObject> episodeDataObjects = getEpisodes();
        if (episodeDataObjects.size() > 0) {
            final PodcastEpisodeDataObject episodeDataObject = episodeDataObjects.get(0);

            // use the podcast's big image as the episode cover
            episodeDataObject.setCover(getBigImage());

            return episodeDataObject.play(context);
        }
        return false;
    }

    /**
     * Returns the first episode when currentEpisode is null. Otherwise it returns the episode
     * after the one whose key matches case-insensitively: episodes A, B, C with current B gives C.
     * It returns null when the current episode is last or not in the list.
     */
    private PlayableDataObject nextEpisode() {
        boolean scanNext = false;
        for (PodcastEpisodeDataObject episodeDataObject : getEpisodes()) {
            if (currentEpisode == null) {
                return episodeDataObject;
            } else if (scanNext) {
                return episodeDataObject;
            } else if (episodeDataObject.getKey().equalsIgnoreCase(currentEpisode.getKey())) {
                scanNext = true;
            }
        }
        return null;
    }

    @Override
    public void stop(final boolean byListener) {

    }

    @Override
    public String toString() {
        return getKey() + " : " + getName();
    }

    /**
     * PODCAST_GROUP is not LIVE, so needsSeek returns true and PlayerBuilder enables seeking for
     * this item.
     */
    @Override
    public StreamType type() {
        return StreamType.PODCAST_GROUP;
    }
}
