/*
 * Opens the first podcast's episode list through the drawer and drives an episode's DownloadButton
 * through confirmation, download, playback from the local file, deletion, and the WLAN and
 * no-network cases. openEpisodes must run first, because it sets activity and detail, and file and
 * downloadButton read both. Downloaded files are named by episode id in the app's
 * PodcastDataObjects directory. A duration is registered for each of these paths so the device can
 * read a length once a file is there.
 */
package com.pelrivo.android.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.podcast.download.downloadButton.DownloadButton;
import com.pelrivo.android.saw.library.podcast.download.downloadButton.ZButtonState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/** Download of a podcast episode from its row in the podcast detail. */
@RunWith(RobolectricTestRunner.class)
public class PodcastDownloadTest extends ListeningTestBase {

    private MainActivity activity;
    /**
     * The episode list of the open podcast detail; openEpisodes sets it again on each call.
     */
    private ListView detail;

    /** Opens the first podcast's episodes; the device reads the length of a downloaded file. */
    private void openEpisodes() {
        activity = startApp();
        // startApp runs first because file needs activity; the metadata is keyed by absolute path,
        // so it can be registered before any file exists and applies once a download writes there.
        for (String id : new String[] { "1001", "1002", "1003" }) {
            ShadowMediaMetadataRetriever.addMetadata(file(id).getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        }
        openDrawerTab(activity, "Podcasts");
        tapRow((ListView) activity.getTabManagerHelper().tabManager.getCurrentFragment().getView().findViewById(R.id.list_view), 0);
        // play lets the detail fragment load before its list is read from the tab manager's
        // current fragment.
        play(1500);
        detail = activity.getTabManagerHelper().tabManager.getCurrentFragment().getView().findViewById(R.id.list_view);
    }

    private File file(String id) {
        return new File(activity.getDir("PodcastDataObjects", 0), id);
    }

    private DownloadButton downloadButton(int row) {
        // getView with no recycled view builds a fresh row, so the button shows the state at call
        // time; after a change, callers fetch the button again instead of reusing an old one.
        return detail.getAdapter().getView(row, null, detail).findViewById(R.id.podcast_episode_listitem_download_button);
    }

    private static void confirm() {
        // Needs an open dialog: getLatestAlertDialog returns null when none was shown, so the
        // button lookup would fail.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void episodeDownloadsPlaysFromTheFileAndIsDeleted() {
        openEpisodes();
        // Row 1 corresponds to episode 1001, as the file name and notification id checks below
        // show.
        DownloadButton button = downloadButton(1);
        button.performClick();
        // off WLAN with "download only in WLAN" (the default) the app asks first
        assertEquals(activity.getString(R.string.download_confirmation_message_podcast), dialogMessage());
        confirm();
        assertTrue(runUntil(5000, () -> button.getState() == ZButtonState.FINISHED));
        assertEquals(240044, file("1001").length());
        // The download notification is posted under the episode id.
        Notification notification = notifications().getNotification(1001);
        assertEquals(activity.getString(R.string.download_notification_textFinished, "Podcast"),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The request log is cleared so that the check below can show that playback did not fetch
        // the episode from the server.
        server.clearRecorded();
        tapRow(detail, 1);
        assertTrue(runUntil(8000, () -> Player.getInstance().isServicePlaying()));
        assertEquals(file("1001").getAbsolutePath(), Player.getInstance().dataObject().getLink());
        assertFalse(requested("/podcast/1001"));
        Player.getInstance().dataObject().stop(true);

        DownloadButton downloaded = downloadButton(1);
        assertEquals(ZButtonState.FINISHED, downloaded.getState());
        // Clicking a button in the FINISHED state asks to delete the file rather than download it
        // again.
        downloaded.performClick();
        assertEquals(activity.getString(R.string.dialog_message_deletePodcast, "Folge 3: Die Bürgermeisterin"), dialogMessage());
        confirm();
        play(200);
        assertFalse(file("1001").exists());
        assertEquals(ZButtonState.IDEAL, downloadButton(1).getState());
    }

    @Test
    public void inWlanTheDownloadStartsAtOnceAndWithoutNetworkTheUserIsTold() {
        openEpisodes();
        // On WLAN the confirmation is skipped, so no dialog exists and the download starts on the
        // click.
        network(ConnectivityManager.TYPE_WIFI);
        DownloadButton button = downloadButton(2);
        button.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(runUntil(5000, () -> button.getState() == ZButtonState.FINISHED));
        assertTrue(file("1002").exists());

        // Without a network the confirmation still comes first; the missing network is reported
        // only after it is accepted, and no file is written.
        network(-1);
        downloadButton(3).performClick();
        assertEquals(activity.getString(R.string.download_confirmation_message_podcast), dialogMessage());
        confirm();
        play(300);
        assertEquals(activity.getString(R.string.dialog_message_no_internet_available), dialogMessage());
        assertFalse(file("1003").exists());
    }
}
