/*
 * Wraps a stored live-stream row: the constructor copies fields from the row's JSON "data" column
 * into named values, and the getters expose stream URLs, pictures, banner and cp values. Play
 * chooses between a DAB receiver and internet streaming through the shared Player, and stop shuts
 * down both. compareTo orders streams by their numeric "sort" value, putting entries without one
 * last.
 */
package com.pelrivo.android.saw.library.mediaplayer.data;

import android.content.Context;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.util.DialogHelper;
import com.pelrivo.android.library.util.LayoutHelper;
import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.state.StreamType;
import com.pelrivo.android.saw.library.util.Internet;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamDataObject extends PlayableDataObject {

    private static final String TAG = StreamDataObject.class.getSimpleName();

    public StreamDataObject(BaseDataObject baseDataObject) {
        super(baseDataObject);

        String data = this.getValue("data");
        // Null or empty data leaves only the base values; nothing is parsed.
        if (!StringUtils.isNotEmpty(data)) return;

        try {
            JSONObject json = new JSONObject(data);
            if (json.has("name")) this.addValue("header_name", json.getString("name"));
            if (json.has("kurz"))
                this.addValue("name_short", json.getString("kurz"));
            if (json.has("aac")) this.addValue("aac", json.getString("aac"));
            if (json.has("mp3lq")) this.addValue("mp3lq", json.getString("mp3lq"));
            if (json.has("mp3hq")) this.addValue("mp3hq", json.getString("mp3hq"));
            // The player picture is stored twice, as "picplayer" and as "cover"; "picfallback2"
            // goes under "picfallback" and "kurz" under "name_short".
            if (json.has("picplayer")) {
                this.addValue("picplayer", json.getString("picplayer"));
                this.addValue("cover", json.getString("picplayer"));
            }
            if (json.has("picfallback2"))
                this.addValue("picfallback", json.getString("picfallback2"));
            if (json.has("color")) this.addValue("color", json.getString("color"));
            if (json.has("banner_img")) this.addValue("banner_img", json.getString("banner_img"));
            if (json.has("banner_url")) this.addValue("banner_url", json.getString("banner_url"));
            if (json.has("cp_tier1")) this.addValue("cp_tier1", json.getString("cp_tier1"));
            if (json.has("cp_tier2")) this.addValue("cp_tier2", json.getString("cp_tier2"));
            if (json.has("cp_uid")) this.addValue("cp_uid", json.getString("cp_uid"));

        } catch (JSONException ex) {
            // A parse failure is only logged; fields copied before it remain.
            Log.w(TAG, "can't convert: " + data);
        }

    }

    public String getAACUrl() {
        String aac = getValue("aac");
        Log.d(TAG, "aac url: " + aac);
        return aac;
    }

    @Override
    public int getCoverFallbackResource(Context context) {

        int coverFallbackResource = 0;
        try {
            // Tablets first try a drawable named after the lowercased key; then a name with dashes
            // turned to underscores is tried, then the app-wide stream cover. For key "AB-1" the
            // names are "cover_stream_tablet_ab-1" and "cover_stream_ab_1". getIdentifier returns
            // 0 when nothing matches, which triggers each next step.
            if (LayoutHelper.isTablet(context)) {
                coverFallbackResource = context.getResources().getIdentifier("cover_stream_tablet_" + this.getKey().toLowerCase(), "drawable", context.getPackageName());
            }
            if (coverFallbackResource == 0) {
                coverFallbackResource = context.getResources().getIdentifier("cover_stream_" + this.getKey().toLowerCase().replace("-", "_"), "drawable", context.getPackageName());
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error getting fall resource for stream:" + this.getKey());
        }

        if (coverFallbackResource == 0) {
            coverFallbackResource = Application.getResourceHelper().getFallbackStreamCover(context);
        }

        return coverFallbackResource;
    }

    public String getCpTier1() {
        return getValue("cp_tier1");
    }

    public String getCpTier2() {
        return getValue("cp_tier2");
    }

    public String getCpUID() {
        return getValue("cp_uid");
    }

    @Override
    public String dataKey() {
        return "";
    }

    public String getFallbackPic() {
        return this.getValue("picfallback");
    }

    @Override
    public String getKey() {

        // Returns "" instead of null when "k1" is missing or empty.
        String k1 = getValue("k1");
        return StringUtils.isNotEmpty(k1) ? getValue("k1") : "";
    }

    @Override
    public String getLink() {

        // The URL is chosen by the player from current connectivity, not stored here.
        return Player.getInstance().getStreamURLDependingOnConnectivity(StreamDataObject.this);
    }

    public String getMP3HqUrl() {
        String mp3 = getValue("mp3hq");
        Log.d(TAG, "MP3 Hq url: " + mp3);
        return mp3;
    }

    public String getMP3LqUrl() {
        String mp3 = getValue("mp3lq");
        Log.d(TAG, "MP3 Hq url: " + mp3);
        return mp3;
    }

    public String getMainSubtitle() {

        return "";
    }

    public String getMainTitle() {
        return Application.getInstance().getResources().getString(R.string.listenIn);
    }

    @Override
    public String getName() {

        return getValue("header_name");
    }

    public String getPlayerPic() {
        return this.getValue("picplayer");
    }

    public String getShortName() {
        return this.getValue("name_short");
    }

    public String getStart() {
        return this.getValue("start");
    }

    public boolean gotPartialMp3Link() {
        // True when the stored "link" value is non-empty.
        return !(getValue("link").isEmpty());
    }

    /**
     * Returns false when "isInFuture" is absent; only "1" counts as true.
     */
    public boolean isInFuture() {
        return "1".equalsIgnoreCase(getValue("isInFuture"));
    }

    @Override
    public BaseDataObject parent() {
        return null;
    }

    @Override
    public boolean play(final Context context) {

        boolean played = false;
        if (!isPlaying()) {
            // DAB is used only when a channel is available and the "DAB" setting, default false,
            // is on; the player is then given this object without playing, its notification is
            // hidden and the DAB receiver plays.
            if (Application.getDABPlayer().isChannelAvailable() && SettingsHelper.getBoolean(context, "DAB", Boolean.FALSE)) {
                Player.getInstance().setDataObject(context, this);
                Player.getInstance().notification().hide();
                Application.getDABPlayer().togglePlay(true);
            } else {
                // Offline, a note is shown when the context allows a dialog, and false is returned
                // before anything changes.
                if (!Internet.isConnected(context)) {

                    try {
                        DialogHelper.showInfoDialog(context, context.getResources().getString(R.string.dialog_title_note),
                                context.getResources().getString(R.string.dialog_message_no_internet_available));
                    } catch (Exception e) {
                        android.util.Log.w(TAG, "No internet but can not show dialog because context provided is not from activity");
                    }

                    return played;
                } else {
                    // A playing item is stopped first, and this stream becomes the application's
                    // current stream before the player starts it.
                    if (Player.getInstance().isPlaying()) {
                        Player.getInstance().dataObject().stop(false);
                    }
                    Application.getInstance().setCurrentStreamDataObject(this);
                    Player.getInstance().setDataObject(context, this).play();

                }
            }
            // Both the DAB path and the internet path report true.
            played = true;
        }
        return played;
    }

    public void restart(Context context) {
        // Only a playing stream restarts; play does nothing while isPlaying() is true, so stop
        // must come first.
        if (this.isPlaying()) {
            this.stop(false);
            this.play(context);
        }
    }

    @Override
    public void stop(boolean force) {
        Player.getInstance().stop(force);

        // The DAB receiver, if supported and playing, is also turned off and the notification
        // hidden.
        if (Application.getDABPlayer().isSupported() && Application.getDABPlayer().isPlaying()) {
            Player.getInstance().notification().hide();
            Application.getDABPlayer().togglePlay(false);
        }
    }

    @Override
    public StreamType type() {
        return StreamType.LIVE;
    }

    @Override
    public int compareTo(BaseDataObject dataObject) {
        // Streams without "sort" go after those with one, and two without compare equal; otherwise
        // the difference orders ascending, so sort "3" against "7" gives -4 and this comes first.
        if (dataObject.getValue("sort") == null && this.getValue("sort") == null) return 0;
        if (this.getValue("sort") == null) return 1;
        if (dataObject.getValue("sort") == null) return -1;
        return Integer.parseInt(this.getValue("sort")) - Integer.parseInt(dataObject.getValue("sort"));
    }
}
