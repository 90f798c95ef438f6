/*
 * Checks that the DAB setting plays the station through the device's tuner and falls back to IP
 * streaming. tunerInput runs once per class and writes a folder holding a blank 16×16 PNG and a
 * three-line input file. The lines are a channel record, a DLS text and an SLS image, each naming
 * block 51, and the system property dmb.input points at the file; noTuner clears the property
 * afterwards. The tests plug or unplug the headset, which acts as the antenna, by broadcast. They
 * then poll with runUntil on the DAB player or the IP player, and detect the DLS and SLS arrival
 * in log lines under the DABPlayer tag.
 */
package com.pelrivo.android.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.mediaplayer.DAB.DABPlayer;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * DAB radio over the tuner stand-in (com.lge.broadcast.tdmb.Dmb): the device's tuner receives the
 * station (service id 4305 = R.integer.dab_channelId) on block 51 (5A, R.array.DAB_frequencyBlock)
 * with a DLS text and an SLS image; the headset is the antenna.
 */
@RunWith(RobolectricTestRunner.class)
public class DabTest extends ListeningTestBase {

    /**
     * Written into the input file and expected back verbatim after "onTextChanged: text:" in the
     * log.
     */
    private static final String DLS = "Radio SAW - Die besten Hits";

    /** The tuner's input (the system property dmb.input names it), written before the app opens the tuner. */
    @BeforeClass
    public static void tunerInput() throws Exception {
        File folder = Files.createTempDirectory("dmb").toFile();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "sls.png"));
        // 44 bytes: seven little-endian ints take 28, and "RADIO SAW" (9 characters),
        // left-justified and padded with 7 spaces to 16 ISO-8859-1 bytes, takes 16.
        ByteBuffer record = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(1).putInt(51).putInt(4305).putInt(5).putInt(-1).putInt(84).putInt(0)
                .put(String.format("%-16s", "RADIO SAW").getBytes(StandardCharsets.ISO_8859_1));
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits per byte, so the channel line carries 88 hex characters.
        for (byte b : record.array()) hex.append(String.format("%02x", b));
        File input = new File(folder, "dmb.txt");
        Files.write(input.toPath(), ("channel 51 " + hex + "\n"
                + "dls 51 5 " + DLS + "\n"
                + "sls 51 5 sls.png\n").getBytes(StandardCharsets.UTF_8));
        // Must be set before the app opens the tuner, which is why this runs in @BeforeClass.
        System.setProperty("dmb.input", input.getAbsolutePath());
    }

    @AfterClass
    public static void noTuner() {
        System.clearProperty("dmb.input");
    }

    private static void headset(boolean plugged) {
        Application app = ApplicationProvider.getApplicationContext();
        // The "state" extra is 1 for plugged and 0 for unplugged.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0));
    }

    private static List<String> playerViewLog() {
        List<String> out = new ArrayList<>();
        // Gathers the message of every log item under the "DABPlayer" tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DABPlayer")) out.add(item.msg);
        return out;
    }

    private boolean playsOverIp(StreamDataObject stream) {
        // True once the IP player service is playing and its data object has this stream's key;
        // gives up after 8 s.
        return runUntil(8000, () -> Player.getInstance().isServicePlaying()
                && stream.getKey().equals(Player.getInstance().dataObject().getKey()));
    }

    @Test
    public void dabSettingPlaysTheStationOverTheTunerAndUnpluggingFallsBackToIp() {
        MainActivity activity = startApp();
        DABPlayer dab = com.pelrivo.android.saw.library.Application.getDABPlayer();
        assertTrue(dab.isSupported());

        headset(true);
        // Plugging in the headset must make the channel available within 3 s, with the station
        // label read from the record.
        assertTrue(runUntil(3000, dab::isChannelAvailable));
        assertEquals("RADIO SAW", dab.getChannel().getSl());

        // DAB on with the popup player's toggle; the stream's play reads the same setting
        activity.findViewById(R.id.popup_player_ip_dab_toggle).performClick();
        assertTrue(SettingsHelper.getBoolean(activity, "DAB"));
        StreamDataObject stream = com.pelrivo.android.saw.library.Application.getInstance().getCurrentStreamDataObject();
        stream.play(activity);
        assertTrue(runUntil(3000, dab::isPlaying));
        // The IP player must stay off while the tuner plays.
        assertFalse(Player.getInstance().isServicePlaying());
        assertTrue(runUntil(2000, () -> playerViewLog().contains("onTextChanged: text:" + DLS)
                && playerViewLog().contains("onImageChanged")));

        // Unplugging removes the antenna: the same stream must resume over IP and the tuner must
        // stop.
        headset(false);
        assertTrue(playsOverIp(stream));
        assertFalse(dab.isPlaying());
    }

    @Test
    public void dabSettingWithoutChannelPlaysOverIp() {
        MainActivity activity = startApp();
        // The preference is set directly; with no headset the tuner has no channel, so play must
        // go over IP.
        SettingsHelper.set(activity, "DAB", true);
        // no headset, no antenna: the tuner has no channel
        assertFalse(com.pelrivo.android.saw.library.Application.getDABPlayer().isChannelAvailable());

        StreamDataObject stream = com.pelrivo.android.saw.library.Application.getInstance().getCurrentStreamDataObject();
        stream.play(activity);
        assertTrue(playsOverIp(stream));
        assertFalse(com.pelrivo.android.saw.library.Application.getDABPlayer().isPlaying());
    }
}
