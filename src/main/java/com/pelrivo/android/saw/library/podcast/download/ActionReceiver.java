/*
 * Handles broadcasts whose action is the cancel prefix followed by an episode id. It clears that
 * episode's progress notification, then looks the episode up in the "db" data table by its did
 * column. If the lookup finds an episode, it hands the first match to PodcastDownloadManager to
 * stop the download.
 */
package com.pelrivo.android.saw.library.podcast.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.mediaplayer.data.PodcastEpisodeDataObject;

import java.util.List;

public class ActionReceiver extends BroadcastReceiver {
    public static final String ACTION_CANCEL = "de.swr.core.download.cancel";
    private static final String TAG = ActionReceiver.class.getSimpleName();

    public ActionReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // The id travels inside the action string, for example ACTION_CANCEL + "42", which leaves
        // "42" after the prefix is stripped; a suffix that is not a number makes parseInt throw.
        if (action.startsWith(ACTION_CANCEL)) {
            action = action.replace(ACTION_CANCEL, "");
            if (!action.isEmpty()) {
                int id = Integer.parseInt(action);

                ProgressNotification.with(Application.getInstance()).id(id).cancel();

                List<PodcastEpisodeDataObject> dobList = Application.getDataManager().getDataByRawQuery("db", "SELECT * FROM data WHERE did='" + id + "'", PodcastEpisodeDataObject.class);
                // With no matching row, only the notification is removed.
                if (dobList != null && dobList.size() > 0) {
                    PodcastDownloadManager.cancelDownload(dobList.get(0));
                }
            }
        }
    }
}
