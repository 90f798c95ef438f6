/*
 * Opens the reporter tab, fills in and sends its form, and checks what the local feed server
 * receives at /upload. A message without an attachment arrives as a form post; a photo or an audio
 * recording arrives as a multipart post. openReporter must run first: it starts the app, waits for
 * the upload terms from the texts feed, and keeps the tab's view in form, which type,
 * sendAndGetDialog and takePhoto all read. Each send first shows a dialog, acceptTerms confirms
 * the terms, and the tests then read the server's recorded posts. ShadowGpu answers the
 * texture-size query for every test through @Config.
 */
package com.pelrivo.android.saw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.pelrivo.android.saw.library.activity.FullscreenImagePreviewActivity;
import com.pelrivo.android.saw.library.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import feedserver.FeedServer;

/**
 * The reporter tab: the form from the config rows, the upload terms, a message without attachment,
 * a photo (the camera app is the test: it writes the picture where the intent asks) and a recorded
 * audio file (Robolectric's MediaRecorder records nothing: the test writes the microphone's bytes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReporterTest.ShadowGpu.class)
public class ReporterTest extends AppTestBase {

    /**
     * The device's GPU, asked for its maximum texture size (the app scales pictures to it). The
     * query goes through EGL and GL, which Robolectric does not run; this answers it.
     */
    @Implements(com.pelrivo.android.saw.library.Application.class)
    public static class ShadowGpu extends org.robolectric.shadows.ShadowApplication {
        @Implementation
        protected static int[] getMaxTextureSize() {
            // The answer is a single entry of 4096 each time, whatever the device.
            return new int[]{4096};
        }
    }

    /**
     * Both fields are set by openReporter; form is the root view of the reporter fragment, and
     * each field is looked up from it again.
     */
    private MainActivity activity;
    private View form;

    private void openReporter() {
        activity = startApp();
        // the upload terms come with the texts feed
        assertTrue(await(() -> com.pelrivo.android.saw.library.Application.getDataManager().getSingleData("texts",
                "texts_upload_disclaimer", null, com.pelrivo.android.saw.library.data.TextsDataObject.class) != null, 5000));
        // The tab is opened by name only after the disclaimer text has reached the data manager.
        activity.getTabManagerHelper().tabManager.openTab("reporter");
        // settle(300) comes before the current fragment is read.
        settle(300);
        Fragment fragment = activity.getTabManagerHelper().tabManager.getCurrentFragment();
        form = fragment.getView();
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private AlertDialog sendAndGetDialog() {
        form.findViewById(R.id.reporter_send_btn).performClick();
        settle(100);
        // The latest dialog may be the notice of missing fields, the terms, or an upload error,
        // depending on the state of the form.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void acceptTerms() {
        AlertDialog terms = sendAndGetDialog();
        // The title check makes sure the positive button pressed belongs to the terms dialog and
        // not to another dialog.
        assertEquals("Teilnahmebedingungen", shadowOf(terms).getTitle().toString());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static byte[] png() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Encodes a black 40 by 30 RGB image as PNG with the JDK's ImageIO, so the photo bytes are
        // PNG data.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The camera app: it writes the picture into the file behind the intent's output URI. */
    private byte[] takePhoto() throws Exception {
        form.findViewById(R.id.reporter_take_photo_button).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The click must start an image capture intent, whose EXTRA_OUTPUT URI names the file for
        // the picture.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = png();
        // The picture is written under the activity's external Pictures folder, named after the
        // URI's last path segment.
        java.nio.file.Files.write(new File(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES),
                output.getLastPathSegment()).toPath(), photo);
        // RESULT_OK for the same intent hands the result back to the activity, as a camera app
        // would.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        settle(200);
        return photo;
    }

    @Test
    public void messageWithoutAttachmentIsSentAfterRequiredFieldsAndTerms() {
        openReporter();
        assertEquals("Schick uns was!", ((TextView) form.findViewById(R.id.reporter_headline_text)).getText().toString());

        // name and message are required (reporter_need_name / _message = 1)
        AlertDialog missing = sendAndGetDialog();
        String text = shadowOf(missing).getMessage().toString();
        assertTrue(text, text.contains(activity.getString(R.string.conatct_name_missing)));
        // Both missing-field messages appear together in one dialog.
        assertTrue(text, text.contains(activity.getString(R.string.conatct_message_missing)));

        type(R.id.reporter_name, "Anna");
        type(R.id.reporter_message, "Stau auf der A14");
        type(R.id.reporter_location, "Halle");
        // the terms turned down: nothing is sent
        sendAndGetDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(300);
        // getPosts records every POST, so an empty list shows that declining the terms sent no
        // request at all.
        assertTrue(server.getPosts().isEmpty());

        acceptTerms();
        // A post without a multipart content type lands in the server's messages list.
        assertTrue(await(() -> !server.getMessages().isEmpty(), 5000));
        FeedServer.Received message = server.getMessages().get(0);
        assertEquals("Anna", message.fields.get("name"));
        assertEquals("Stau auf der A14", message.fields.get("message"));
        // The location field arrives under the name city.
        assertEquals("Halle", message.fields.get("city"));
        // No multipart upload was recorded for this message.
        assertTrue(server.getUploads().isEmpty());
    }

    @Test
    public void photoIsShownFullscreenAndUploadedAgainAfterAFailedUpload() throws Exception {
        openReporter();
        type(R.id.reporter_name, "Anna");
        type(R.id.reporter_message, "Blitzer am Ring");
        byte[] photo = takePhoto();
        assertEquals(View.VISIBLE, form.findViewById(R.id.reporter_attached_file_box).getVisibility());

        form.findViewById(R.id.reporter_preview_btn).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        // The preview intent is built into a real activity and taken through setup before its
        // image view's drawable is checked.
        FullscreenImagePreviewActivity fullscreen = Robolectric.buildActivity(FullscreenImagePreviewActivity.class, preview).setup().get();
        assertNotNull(((ImageView) fullscreen.findViewById(R.id.fullscreen_image)).getDrawable());

        // the server is away: the upload fails and the form stays to send again
        server.stop();
        acceptTerms();
        assertTrue(await(() -> activity.getString(R.string.upload_failed_title).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 5000));
        assertEquals(View.VISIBLE, form.findViewById(R.id.reporter_send_btn).getVisibility());

        server.start();
        // After the restart the same form is sent again, and the terms must be accepted once more.
        acceptTerms();
        assertTrue(await(() -> !server.getUploads().isEmpty(), 5000));
        FeedServer.Received upload = server.getUploads().get(0);
        assertEquals("Blitzer am Ring", upload.fields.get("message"));
        // the multipart lines end with CRLF
        assertTrue(new String(upload.body, StandardCharsets.ISO_8859_1).contains("name=\"message\"\r\n\r\nBlitzer am Ring\r\n"));
        // The server keeps the file part as ISO-8859-1 text and turns it back into bytes, so the
        // stored bytes must equal the PNG exactly.
        assertArrayEquals(photo, upload.file);
    }

    @Test
    public void recordedAudioIsUploaded() throws Exception {
        openReporter();
        type(R.id.reporter_name, "Anna");
        type(R.id.reporter_message, "Hört mal!");
        Application app = ApplicationProvider.getApplicationContext();
        // RECORD_AUDIO is granted before the audio button is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        form.findViewById(R.id.reporter_take_audio_button).performClick();
        View record = form.findViewById(R.id.reporter_record_button);
        long down = SystemClock.uptimeMillis();
        // Recording starts on this ACTION_DOWN on the record button and runs until the matching
        // ACTION_UP.
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the microphone's recording, in the file the recorder was given
        File[] files = new File(app.getExternalFilesDir(null), "audio").listFiles();
        // After the touch down, exactly one file must exist in the audio folder of the app's
        // external files dir.
        assertEquals(Arrays.toString(files), 1, files.length);
        byte[] audio = new byte[25000];
        Arrays.fill(audio, (byte) 7);
        // The test fills that file with 25,000 bytes of value 7 as the recorder's output.
        java.nio.file.Files.write(files[0].toPath(), audio);
        Thread.sleep(2100);
        // The UP event is timed with uptimeMillis after the 2100 ms of real sleep, so the gesture
        // spans that time.
        record.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        settle(100);
        // reporter_recording_use attaches the recording, and the attached-file box then shows.
        form.findViewById(R.id.reporter_recording_use).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.reporter_attached_file_box).getVisibility());

        acceptTerms();
        assertTrue(await(() -> !server.getUploads().isEmpty(), 5000));
        assertArrayEquals(audio, server.getUploads().get(0).file);
        assertEquals("Hört mal!", server.getUploads().get(0).fields.get("message"));
        // The uploaded file equals the written bytes, and its name ends with .mpg4.
        assertTrue(server.getUploads().get(0).fileName.endsWith(".mpg4"));
    }
}
