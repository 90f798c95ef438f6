/*
 * Exercises the settings tab's toggles and the playlist tabs against the feed server. A setting is
 * checked in up to three ways: the value stored through SettingsHelper, the push registration the
 * server records, and what the player does on the next start. The playlist tests walk the channel,
 * day and song lists, store a favourite directly through the data manager, and stop the server to
 * reach the retrieval error. toggle finds a switch by the row's visible title, so the tests depend
 * on the German titles shown.
 */
package com.pelrivo.android.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.fragment.SettingsFragment;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.saw.library.playlist.data.PlaylistDataObject;
import com.pelrivo.android.saw.library.playlist.view.PlaylistChannelSelectionFragment;
import com.pelrivo.android.saw.library.playlist.view.PlaylistDayFragment;
import com.pelrivo.android.saw.library.playlist.view.PlaylistFavouriteFragment;
import com.pelrivo.android.saw.library.playlist.view.PlaylistFragment;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import feedserver.FeedServer;

/**
 * Settings and playlist tabs. The host's network is Robolectric's default, a mobile connection
 * (no WLAN); autostart plays through the audio output of the listening tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeAudioTrack.class)
public class SettingsPlaylistTest extends ContentTestBase {

    private static Switch toggle(ListView settings, String title) {
        for (View row : rows(settings)) {
            // Matches the title against each row's texts; if no row matches, the failure lists
            // every row's texts, which shows what the settings list offered.
            if (texts(row).contains(title)) return row.findViewById(R.id.listitem_settings_toggle_toggle);
        }
        throw new AssertionError("no setting " + title + " in " + rowTexts(settings));
    }

    private String lastRegistration() {
        List<FeedServer.Received> registrations = server.getPushRegistrations();
        assertFalse(registrations.isEmpty());
        // Returns reg_main of the newest registration, the one the last toggle triggered; an empty
        // list fails the test first.
        return registrations.get(registrations.size() - 1).fields.get("reg_main");
    }

    @Test
    public void settingsAreStoredAndActedOn() {
        MainActivity activity = startApp();
        Fragment settings = openTab(activity, "Einstellungen");
        assertTrue(settings instanceof SettingsFragment);
        ListView list = ((SettingsFragment) settings).getListView();

        Switch push = toggle(list, "Push-Mitteilungen");
        // Push starts on, so the first click switches it off and the server must receive reg_main
        // 0; the second click restores 1.
        assertTrue(push.isChecked());
        push.performClick();
        // settle waits for the registration request that each push toggle sends.
        settle(1500);
        assertFalse(SettingsHelper.getBoolean(activity, SettingsFragment.SETTINGS_KEY_PUSH_ENABLED));
        assertEquals("0", lastRegistration());
        push.performClick();
        settle(1500);
        assertEquals("1", lastRegistration());

        // the tuner stand-in is a supported device, so the DAB toggle is offered
        Switch dab = toggle(list, "DAB+ bevorzugen");
        // DAB is checked in storage right after each click, with no wait, and no request is
        // involved.
        dab.performClick();
        assertTrue(SettingsHelper.getBoolean(activity, SettingsFragment.SETTINGS_KEY_DAB));
        dab.performClick();
        assertFalse(SettingsHelper.getBoolean(activity, SettingsFragment.SETTINGS_KEY_DAB));

        // Autostart is switched on and HQ-only-in-WLAN off; both values are checked after both
        // clicks.
        toggle(list, "Radio beim Start abspielen").performClick();
        Switch hq = toggle(list, "Hohe Qualität nur im WLAN");
        assertTrue(hq.isChecked());
        hq.performClick();
        assertTrue(SettingsHelper.getBoolean(activity, SettingsFragment.SETTINGS_KEY_AUTO_START_STREAM));
        assertFalse(SettingsHelper.getBoolean(activity, SettingsFragment.SETTINGS_KEY_HQ_STREAM_ONLY_IN_WLAN));

        // the next start plays the current stream at once, in high quality off WLAN
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(runUntil(8000, () -> Player.getInstance().isPlaying()));
        // With HQ-only-in-WLAN off, the mobile connection gets the saw.mp3 stream and not the
        // saw_lq.mp3 one.
        assertTrue(server.getRequests().toString(), requested("/stream/saw.mp3"));

        Fragment again = openTab(controller.get(), "Einstellungen");
        // Switching HQ-only-in-WLAN back on during playback on the mobile connection changes the
        // current stream's link to the low-quality one.
        toggle(((SettingsFragment) again).getListView(), "Hohe Qualität nur im WLAN").performClick();
        assertTrue(((StreamDataObject) Player.getInstance().dataObject()).getLink().endsWith("/stream/saw_lq.mp3"));
        Player.getInstance().stop();
    }

    @Test
    public void playlistOfADayFromTheChannelAndAFavourite() {
        MainActivity activity = startApp();
        // The stream and config feeds supply the channel list shown below.
        sync("stream", "config");

        Fragment channels = openTab(activity, "Playlist");
        assertTrue(channels instanceof PlaylistChannelSelectionFragment);
        ListView channelList = channels.getView().findViewById(R.id.list_view);
        // rowTexts renders each row's texts as a nested list, so two channels with one text each
        // give this string.
        assertEquals("[[Radio SAW], [SAW 80er]]", rowTexts(channelList));
        // Row 1 picks the second channel, whose id saw80er appears in the day request below.
        tapRow(channelList, 1);

        Fragment days = activity.getTabManagerHelper().tabManager.getCurrentFragment();
        assertTrue(days instanceof PlaylistFragment);
        ListView dayList = days.getView().findViewById(R.id.list_view);
        assertEquals(7, dayList.getAdapter().getCount());
        // Of the seven day rows, row 1 is yesterday, as the date in the checked request shows.
        tapRow(dayList, 1);
        settle(2000);

        Fragment day = activity.getTabManagerHelper().tabManager.getCurrentFragment();
        assertTrue(day instanceof PlaylistDayFragment);
        // Yesterday's date in yyyy-MM-dd is the d parameter the day request must carry.
        String yesterday = LocalDate.now().minusDays(1).toString("yyyy-MM-dd");
        assertTrue(server.getRequests().toString(), requested("/get-playlist-day.php?d=" + yesterday + "&c=saw80er"));
        ListView songs = day.getView().findViewById(R.id.list_view);
        assertEquals(6, songs.getAdapter().getCount());
        String titles = rowTexts(songs);
        // Six songs are shown; the first row carries time, title and artist in that order.
        assertTrue(titles, titles.startsWith("[[21:00, Song 6 (saw80er), Artist 6]"));

        // nothing in the app's screens adds a favourite: one is stored as the favourites table takes it
        BaseDataObject song = new BaseDataObject();
        // The tid joins the channel id, the day without dashes and a trailing 5, and the other
        // values repeat the first song row's artist, title and time.
        song.addValue("tid", "saw80er" + yesterday.replace("-", "") + "5");
        song.addValue("k1", "Artist 6");
        song.addValue("k2", "Song 6 (saw80er)");
        song.addValue("st", "21:00");
        // is_favourite set to 1 is what the star's selected state is checked against below.
        song.addValue("is_favourite", "1");
        Application.getDataManager().insertData("favourite", new PlaylistDataObject(song));

        Fragment favourites = openTab(activity, "Favoriten");
        assertTrue(favourites instanceof PlaylistFavouriteFragment);
        ListView favouriteList = favourites.getView().findViewById(R.id.list_view);
        assertEquals(1, favouriteList.getAdapter().getCount());
        assertTrue(rowTexts(favouriteList), rowTexts(favouriteList).startsWith("[[Song 6 (saw80er), Artist 6"));
        View star = rows(favouriteList).get(0).findViewById(R.id.favourite_list_item_favourite);
        assertTrue(star.isSelected());
        // Clicking the selected star removes the favourite: the empty view becomes visible and the
        // favourite table holds nothing.
        star.performClick();
        assertEquals(View.VISIBLE, favourites.getView().findViewById(R.id.empty_list).getVisibility());
        assertTrue(Application.getDataManager().getData("favourite", PlaylistDataObject.class).isEmpty());
    }

    @Test
    public void playlistDayWithTheServerDownShowsTheError() {
        MainActivity activity = startApp();
        sync("stream", "config");
        // The server stops after the sync, so the channel and day lists can still be opened while
        // the day's songs cannot be fetched.
        server.stop();

        tapRow(openTab(activity, "Playlist").getView().findViewById(R.id.list_view), 0);
        tapRow(activity.getTabManagerHelper().tabManager.getCurrentFragment().getView().findViewById(R.id.list_view), 0);
        settle(2000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.playlist_dialog_message_data_retrieve_error),
                org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        ListView songs = activity.getTabManagerHelper().tabManager.getCurrentFragment().getView().findViewById(R.id.list_view);
        // The failed fetch leaves the song list with no rows.
        assertEquals(0, songs.getAdapter().getCount());
    }
}
