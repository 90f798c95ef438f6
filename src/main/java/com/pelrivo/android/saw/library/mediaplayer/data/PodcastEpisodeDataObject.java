/*
 * Turns a stored podcast-episode row into a playable item: the constructor unpacks the row's JSON
 * "data" column into named values, and the getters read those values back. Whether the episode is
 * downloaded, as reported by PodcastDownloadManager, decides most behaviour: link and duration
 * come from the local file when it exists and from the stored values otherwise. Playback goes
 * through the shared Player singleton, while listening progress (position, duration, played flag)
 * lives in ListeningPreferences keyed by id(). Next and previous episodes come from a database
 * query over the same parent group, ordered by the sort column.
 */
package com.pelrivo.android.saw.library.mediaplayer.data;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.util.DialogHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.state.StreamType;
import com.pelrivo.android.saw.library.podcast.ListeningPreferences;
import com.pelrivo.android.saw.library.podcast.dataHolder.ListenItem;
import com.pelrivo.android.saw.library.podcast.download.PodcastDownloadManager;
import com.pelrivo.android.saw.library.podcast.download.fileHandler.SaveState;
import com.pelrivo.android.saw.library.protocal.DeleteListener;
import com.pelrivo.android.saw.library.protocal.SeekAndSave;
import com.pelrivo.android.saw.library.util.Internet;
import com.pelrivo.android.saw.library.util.MP3Helper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastEpisodeDataObject extends PlayableDataObject implements SeekAndSave {

    public final String TAG = PodcastEpisodeDataObject.class.getSimpleName();

    public PodcastEpisodeDataObject(BaseDataObject baseDataObject) {
        super(baseDataObject);

        Log.i(TAG, baseDataObject.toString());

        // The JSON short keys are copied to the names the getters read: "t" fills "text" (the
        // title) and also sets a fixed "name", "d" the description, "dur" the duration and "url"
        // the link. "key" is copied from the row's "subtyp", so episodes of one group share one
        // key.
        String data = getValue("data");
        if (StringUtils.isNotEmpty(data)) {
            try {

                JSONObject json = new JSONObject(data);
                addValue("key", getValue("subtyp"));

                if (json.has("t")) addValue("name", "Podcast");
                if (json.has("t")) addValue("text", json.getString("t"));

                if (json.has("d")) addValue("description", json.getString("d"));
                if (json.has("dur")) addValue("duration", json.getString("dur"));
                if (json.has("url")) addValue("link", json.getString("url"));
                if (json.has("id")) addValue("id", json.getString("id"));
                // Size defaults to "0" so getSize has a parsable value when the feed omits it.
                if (json.has("size")) {
                    addValue("size", json.getString("size"));
                } else {
                    addValue("size", "0");
                }

            } catch (JSONException ex) {
                // A parse failure is only logged; values added before the failing key remain and
                // the rest stay unset.
                ex.printStackTrace();
                Log.w(TAG, "can't convert: " + data);
            }
        }
    }


    /**
     * The key is bound as a query parameter, and the sort order here is the order that playNext
     * and playPrevious walk.
     */
    public static List<PodcastEpisodeDataObject> getListForKey(final String key) {

        return Application.getDataManager().getDataByRawQuery("db", "SELECT * FROM data WHERE typ = 'podcast' AND subtyp = ? ORDER BY sort", PodcastEpisodeDataObject.class, key);
    }

    @Override
    public String dataKey() {
        // For example, a key of "news" gives "podcast_news".
        return "podcast" + "_" + getKey();
    }

    @Override
    public void delete(final Context context, final DeleteListener deleteListener) {
        DialogHelper.showDecisionDialog(
                context,
                context.getResources().getString(R.string.dialog_title_deletePodcast), context.getResources().getString(R.string.dialog_message_deletePodcast, getTitle()),
                context.getResources().getString(R.string.delete), context.getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion runs only on the positive button; cancel does nothing here, and
                        // deleteListener is passed on to the download manager.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            PodcastDownloadManager.deleteDownloadedPodcast(context, PodcastEpisodeDataObject.this, deleteListener);
                        }
                    }
                });
    }

    @Override
    public int getCoverFallbackResource(Context context) {
        return Application.getResourceHelper().getFallbackPodcastCover(context);
    }

    public String getDescription() {
        return getValue("description");
    }

    @Override
    public int getDuration() {
        int duration = 0;
        // A downloaded episode takes its length from the local file through MP3Helper; otherwise
        // the feed's "duration" value is parsed, and a missing or non-numeric value is logged and
        // yields 0.
        if (savedState() != SaveState.UNAVAILABLE) {
            String fileName = PodcastDownloadManager.getPodcastFilePath(Application.getInstance(), id());
            duration = MP3Helper.getDuration(fileName);
        } else {
            try {
                duration = Integer.valueOf(getValue("duration"));
            } catch (Exception ex) {
                Log.e(TAG, "getDuration error:" + ex.getMessage());
            }
        }

        return duration;
    }

    @Override
    public String getLink() {
        // A downloaded episode links to its local file path instead of the remote URL.
        if (savedState() != SaveState.UNAVAILABLE) {
            return getPath();
        }

        return getValue("link");
    }

    public List<PodcastEpisodeDataObject> getList() {
        return getListForKey(getKey());
    }

    public String getParentGroup() {

        return getValue("subtyp");
    }

    @Override
    public String getPath() {
        return PodcastDownloadManager.getPodcastFilePath(Application.getInstance(), id());
    }

    @Override
    public int getPosition() {
        int position = 0;
        // While playing, the live player position is divided by 1000 with truncation, so 90500
        // gives 90; otherwise the saved position is used, or 0 when no listening record exists.
        if (isPlaying()) {
            position = (int) (Player.getInstance().getPosition() / 1000);
        } else {
            ListenItem item = ListeningPreferences.with(Application.getInstance()).getItemById(id());
            if (item != null) {
                position = item.getPosition();
            }
        }
        return position;
    }

    public int getPositionProgress() {
        int position = getPosition();
        int duration = getDuration(); //in seconds
        // Progress counts only strictly inside the episode and short of its last two units: with
        // duration 300, position 297 is returned, while 298, 0, or any position with an unknown
        // duration gives 0.
        if (position > 0 && duration > 0 && position < (duration - 2)) {
            Log.d(TAG, "getPositionProgress (" + getInternalId() + ") :: " + position);
            return position;
        }
        return 0;
    }

    public int getSize() {
        int size = 0;
        try {
            String sizeValue = getValue("size");
            // A missing size reads as "0"; a non-numeric one is logged and leaves 0.
            size = Integer.valueOf(sizeValue == null ? "0" : sizeValue);
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        }
        return size;
    }

    public String getText() {
        return getValue("name");
    }

    public Long getTimestamp() {
        Long ct = 0L;
        // "i1" is parsed as a long when present; absent gives 0.
        if (getValue("i1") != null) {
            ct = Long.valueOf(getValue("i1"));
        }
        return ct;
    }

    @Override
    public String getTitle() {
        return getValue("text");
    }

    @Override
    public String getUrl() {
        return getValue("link");
    }

    @Override
    public int id() {
        // Requires "did" to hold an integer string; this id keys both listening preferences and
        // the download file path.
        return Integer.parseInt(getValue("did"));
    }

    @Override
    public boolean isDownloading() {
        return PodcastDownloadManager.isDownloadActive(getURL());
    }

    public boolean isPlayed() {
        ListenItem item = ListeningPreferences.with(Application.getInstance()).getItemById(id());
        return item != null ? item.isPlayed() : false;
    }

    @Override
    public BaseDataObject parent() {

        // Scans every podcast group and returns the first whose key matches this episode's subtyp
        // ignoring case, or null when none matches.
        List<PodcastDataObject> groups = Application.getDataManager().getData("podcast_group", "podcast_group", null, PodcastDataObject.class);
        for (PodcastDataObject currentData : groups) {
            if (currentData.getKey().equalsIgnoreCase(getParentGroup())) {
                return currentData;
            }
        }
        return null;
    }

    @Override
    public boolean play(Context context) {
        boolean played = false;
        // Returns false without doing anything while this episode is already playing.
        if (!isPlaying()) {
            // Any other playing item is stopped first so the shared player can switch to this
            // episode.
            if (Player.getInstance().dataObject().isPlaying()) {
                Player.getInstance().dataObject().stop(false);
            }
            // A downloaded episode plays without a network check; a streamed one also saves the
            // duration the player reports right after play starts.
            if (savedState() == SaveState.SAVED_UP_TO_DATE) {
                Player.getInstance().setDataObject(context, this).play();
                played = true;
            } else if (Internet.isConnected(context)) {
                Player.getInstance().setDataObject(context, this).play();
                saveDuration((int) Player.getInstance().getDuration());
                played = true;
            } else {
                try {
                    // Without a connection nothing plays and a note is shown; the dialog call is
                    // wrapped because it fails for a non-activity context, and false is returned
                    // either way.
                    DialogHelper.showInfoDialog(context, context.getResources().getString(R.string.dialog_title_note),
                            context.getResources().getString(R.string.dialog_message_no_internet_available));
                } catch (Exception e) {
                    Log.w(TAG, "No internet but can not show dialog because context provided is not from activity");
                }
            }
        }

        return played;
    }

    public void playNext(final Context context) {
        // Plays the entry right after the one with the same internal id, carrying this cover over;
        // nothing plays when this is the last entry or is not in the list.
        List<PodcastEpisodeDataObject> podcasts = getList();

        boolean next = false;
        for (PodcastEpisodeDataObject current : podcasts) {
            if (next) {
                current.setCover(getCover());
                current.play(context);
                break;
            }
            if (current.getInternalId().equalsIgnoreCase(getInternalId())) {
                next = true;
            }
        }
    }

    public void playPrevious(final Context context) {
        // Keeps the entry seen just before the match; nothing plays when this is the first entry,
        // and when no entry matches, before ends as the list's last entry and that one plays.
        List<PodcastEpisodeDataObject> podcasts = getList();

        PodcastEpisodeDataObject before = null;
        for (PodcastEpisodeDataObject current : podcasts) {
            if (current.getInternalId().equalsIgnoreCase(getInternalId())) {
                break;
            }
            before = current;
        }

        if (before != null) {
            before.setCover(getCover());
            before.play(context);
        }
    }

    @Override
    public void saveDuration(int duration) {
        Log.d(TAG, "saveDuration (" + getInternalId() + ") :: " + duration);
        // The item sent to updateDuration has only its id and duration set.
        ListenItem item = new ListenItem();
        item.setId(id());
        item.setDuration(duration);
        ListeningPreferences.with(Application.getInstance()).updateDuration(item);
    }

    @Override
    public void savePosition(int position) {
        Log.d(TAG, "savePosition (" + getInternalId() + ") :: " + position);
        ListenItem item = new ListenItem();
        // Three cases: a position equal to getDuration() marks the episode played and stores it; a
        // negative position, such as the -1 sent by update, deletes the listening record; any
        // other value just stores the position.
        if (position == getDuration()) {
            item.setId(id());
            item.setPlayed(true);
            item.setPosition(position);
            ListeningPreferences.with(Application.getInstance()).updatePlayed(item);
            ListeningPreferences.with(Application.getInstance()).updatePosition(item);

        } else if (position < 0) {
            ListeningPreferences.with(Application.getInstance()).delete(id());
        } else {
            item.setId(id());
            item.setPosition(position);
            ListeningPreferences.with(Application.getInstance()).updatePosition(item);
        }
    }

    @Override
    public SaveState savedState() {

        SaveState savedState = SaveState.UNAVAILABLE;
        // Only two states come from here: SAVED_UP_TO_DATE when the file for this URL and id is
        // downloaded, UNAVAILABLE otherwise.
        if (PodcastDownloadManager.isDownloaded(Application.getInstance(), getURL(), id())) {
            savedState = SaveState.SAVED_UP_TO_DATE;
        }
        return savedState;
    }

    @Override
    public void stop(boolean force) {
        // Stopping an episode pauses the shared player, passing force through.
        Player.getInstance().pause(force);
    }

    @Override
    public String toString() {
        return getTitle() + " : " + getUrl();
    }

    @Override
    public StreamType type() {
        return StreamType.PODCAST;
    }

    @Override
    public void update(final Context context) {
        // The local file and the stored position are removed only after the user confirms.
        DialogHelper.showDecisionDialog(
                context,
                context.getResources().getString(R.string.dialog_title_updatePodcast), context.getResources().getString(R.string.dialog_message_updatePodcast,
                        getText()),
                context.getResources().getString(R.string.update), context.getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The steps run in order: the old file is removed, savePosition(-1) clears
                        // the listening record, then the episode is queued again and its download
                        // started.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            PodcastDownloadManager.deleteDownloadedPodcast(context, PodcastEpisodeDataObject.this, null);
                            savePosition(-1);
                            PodcastDownloadManager.addOrUpdateDownloadTask(context, null, PodcastEpisodeDataObject.this);
                            PodcastDownloadManager.startDownload(Application.getInstance(), PodcastEpisodeDataObject.this);

                        }
                    }
                });
    }
}
