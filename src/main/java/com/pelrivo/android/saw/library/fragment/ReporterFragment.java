/*
 * Runs a report form: five text fields plus one optional attachment, which can be a camera photo,
 * a gallery image, a camera video or a recorded audio clip, sent to a configurable upload URL. The
 * current tab's name is combined with fixed suffixes to look up entries in the "config_reporter"
 * data, which give the title, the mandatory fields, the upload URL and the text shown after an
 * upload. Camera and gallery intents return through onActivityResult, and AudioRecordHelper
 * callbacks return through onRecorderStopped. Each path ends in a preview method that sets
 * selectedFilePath and selectedFileType and swaps the attach buttons for the attachment box.
 * Sending validates the fields and shows the terms overlay; sendRequest then runs UploadTask when
 * a file is attached, or SendMessageTask for a text-only POST. Upload listeners are dropped in
 * onPause and added again in onResume, and the config listener is registered in onResume and
 * removed in onStop.
 */
package com.pelrivo.android.saw.library.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.library.task.UploadTask;
import com.pelrivo.android.library.util.DataHelper;
import com.pelrivo.android.library.util.DialogHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.FullscreenImagePreviewActivity;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.data.TextsDataObject;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.util.AudioRecordHelper;
import com.pelrivo.android.saw.library.util.AudioRecordListener;
import com.pelrivo.android.saw.library.util.ImageHelper;

import app.fragment.callback.DataListener;
import app.fragment.callback.VisibilityListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Takes UploadTask result and progress callbacks, recorder and player state changes from
 * AudioRecordHelper, and tab visibility changes, so the form's state is driven from several
 * sources that all act on the same fields below.
 */
public class ReporterFragment extends Fragment implements UploadTask.IUploadResult, UploadTask.IUploadProgress,
        AudioRecordListener, DataListener, VisibilityListener {
    /**
     * Request code passed to requestPermissions for the microphone; onRequestPermissionsResult
     * matches on it to tell this request apart from any other.
     */
    private static final int MY_PERMISSIONS_REQUEST_RECORDING = 999;

    /**
     * Request codes given to startActivityForResult; onActivityResult switches on them to choose
     * how the returned media is previewed, so each must stay distinct.
     */
    private static final int TAKE_PHOTO_CODE = 1;
    private static final int TAKE_VIDEO_CODE = 2;
    private static final int SELECT_MEDIA = 3;

    /**
     * Tag used for every Log call in this fragment, including those in the nested tasks and
     * listeners.
     */
    private static String TAG = ReporterFragment.class.getSimpleName();

    /**
     * Created once in onCreate, registered for "config" data in onResume and unregistered in
     * onStop, so it only receives refreshes between those two calls.
     */
    ConfigDataListener configDataObject;
    ImageView deleteButton;
    ImageView previewButton;
    ImageView openGallery;
    ImageView takePhoto;
    ImageView takeVideo;
    ImageView takeAudio;
    RelativeLayout recordingBox;
    RelativeLayout attachedFileBox;
    ImageView attachedFilePreview;
    TextView attachedFileText;
    TextView attachedFileSize;
    TextView recordingTime;
    EditText inputName;
    EditText inputEmail;
    EditText inputPhone;
    EditText inputMessage;
    EditText inputLocation;
    /**
     * Holds the attachment's path; null or empty means no attachment, which makes validateFile
     * false and sends the report as text only. resetAttachment sets it to "", onUploadSuccess sets
     * it to null, and the gallery fallback thread stores a content URI string here instead of a
     * file path.
     */
    String selectedFilePath;
    /**
     * Set by the cancel button of the recording box and read by hideRecorder and
     * onRecorderStopped; showRecorder clears it each time the box opens, so a cancel only affects
     * the current recording session.
     */
    boolean recordingCanceled;
    RelativeLayout sendButton;
    private TextView headerTitle;
    private LinearLayout attachButtons;
    private TextView tvAudio, tvVideo, tvPhoto, tvGallery;
    /**
     * Each flag makes its validateX method check its field and makes changeTitleToMandotry pick
     * the mandatory hint. They are filled from the per-tab config only when a tab name is
     * available, and otherwise keep their earlier values.
     */
    private boolean reporterName = false, reporterMail = false, reporterPhone = false, reporterMasg = false, reporterLocation = false; //default value imported if no condition is found
    /**
     * File the camera writes the photo into; it is created before the intent starts because the
     * result intent carries no image, so onActivityResult reads this field instead.
     */
    File lastImageFile = null;
    /**
     * Target file for the video camera; takeVideo clears it first, and onActivityResult clears it
     * again after a successful preview.
     */
    File lastVideoFile = null;
    /**
     * One helper serves both recording and playback of the audio attachment; it is replaced each
     * time a recording or a playback starts, and the fragment registers itself as its listener
     * each time.
     */
    AudioRecordHelper audioRecordHelper;
    private TextsDataObject reportDataObject = null;
    /**
     * Decides what the preview button does and is set by the preview method that last ran; None
     * means nothing is attached.
     */
    SelectedFileType selectedFileType = SelectedFileType.None;
    /**
     * Kept after starting so onPause and onResume can detach and reattach the listeners, and so a
     * later sendRequest can detach this fragment from the previous task before replacing it.
     */
    private UploadTask uploadTask = null;
    private SendMessageTask messageTask = null;
    /**
     * Created in onRecorderStarted on the thread that calls it; the timer runnable posts itself
     * back to this handler once a second.
     */
    private Handler AudioRecordingTimeHandler = null;
    /**
     * Shared by the attachment box's preview button and the play button inside the recording box,
     * so it acts on whatever selectedFileType currently says. Photos open the fullscreen preview
     * activity, videos go to an external viewer, and audio toggles playback.
     */
    private View.OnClickListener selectedFilePreviewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(selectedFilePath)) {
                switch (selectedFileType) {
                    case Photo:
                        handlePhotoAsSelectedFileType(selectedFilePath);
                        break;
                    case Video: {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        File videoFile = new File(selectedFilePath);
                        // From API 24 a raw file URI cannot be handed to another app, so a
                        // FileProvider URI with the authority package name plus ".provider" is
                        // used instead, together with the read grant flag added below.
                        if (Build.VERSION.SDK_INT < 24)
                            intent.setDataAndType(Uri.fromFile(videoFile), "video/*");
                        else
                            intent.setDataAndType(FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", videoFile), "video/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    }
                    break;
                    case Audio:
                        // Acts as a toggle: a second tap while playing stops playback. Otherwise
                        // any stream in the app's Player is stopped first, and a fresh helper is
                        // created for the selected file so its listener calls update both play
                        // buttons.
                        if (audioRecordHelper != null && audioRecordHelper.getAudioState() == AudioRecordHelper.AudioState.Playing)
                            audioRecordHelper.stopPlaying();
                        else {
                            stopAnyPlayingStream();
                            audioRecordHelper = new AudioRecordHelper(selectedFilePath);
                            audioRecordHelper.addListener(ReporterFragment.this);
                            audioRecordHelper.startPlaying();
                        }
                        break;

                }
            }
        }
    };
    /**
     * Points to the last photo shown by previewPhoto or by the gallery fallback;
     * handlePhotoAsSelectedFileType passes it to the fullscreen activity as a string.
     */
    private Uri previewImageUri;
    private View.OnClickListener takeAudioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showRecorder();
        }
    };
    /**
     * this will be used to capture up/down events of record button of audio recorder
     */
    private View.OnTouchListener recordButtonListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The record button is press-and-hold: DOWN starts recording and UP stops it.
            // Returning true for DOWN is what makes the view receive the matching UP. If the
            // permission has to be requested, nothing records, and the later UP only reaches
            // stopRecording, which acts on whatever helper already exists.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                if (Build.VERSION.SDK_INT >= 23) {
                    // Marshmallow+
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                                MY_PERMISSIONS_REQUEST_RECORDING);
                    } else {
                        startRecording();
                    }
                } else {
                    startRecording();
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                stopRecording();
                return true;
            }
            return false;
        }
    };
    private View.OnClickListener takeVideoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            takeVideo();
        }
    };
    private View.OnClickListener takePhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            takePhoto();
        }
    };
    private View.OnClickListener openGalleryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openGallery();
        }
    };
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetAttachment();
        }
    };
    /**
     * Serves both the use and the cancel button of the recording box. Cancel is ignored unless
     * selected: showRecorder and previewAudio select it, and onRecorderStarted deselects it, so it
     * does nothing during an active recording. Use only hides the box and keeps the attachment set
     * by previewAudio.
     */
    private View.OnClickListener recordingBottomButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.reporter_recording_cancel) {
                if (!v.isSelected())
                    return;

                recordingCanceled = true;
            }

            hideRecorder();
        }
    };
    private View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            askToAcceptTermsOnCorrectInput();
        }
    };
    private View.OnClickListener cancelUploadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelUpload();
        }
    };

    /**
     * Re-runs the full form validation after every edit in any of the five fields, so the send
     * button's selected state tracks validity; sendListener still validates again on its own when
     * tapped.
     */
    private TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            boolean isValid = validateFormInput();
            sendButton.setSelected(isValid);
        }
    };

    /**
     * Assumes each input sits directly inside a LinearLayout and marks that parent row as selected
     * while the input has focus.
     */
    View.OnFocusChangeListener onInputFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            LinearLayout layout = (LinearLayout) v.getParent();
            layout.setSelected(hasFocus);
        }
    };


    /**
     * Refreshes the elapsed-time label once per second while a helper exists. At a reading such as
     * 61000 ms it calls stopRecording and does not post itself again; at 59000 ms it reposts for
     * another second.
     */
    private Runnable AudioRecorderTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioRecordHelper != null) {
                long recordingTime = audioRecordHelper.getRecordingTime();
                String timeAsString = AudioRecordHelper.getFormattedTime(recordingTime);

                ReporterFragment.this.recordingTime.setText(timeAsString);

                if (recordingTime > 60000) {
                    // finish recording. (Max recording time is 60 seconds)
                    stopRecording();
                } else
                    AudioRecordingTimeHandler.postDelayed(this, 1000);
            }
        }
    };

    public ReporterFragment() {
        // Required empty public constructor
    }

    /**
     * Builds a newline-separated list with one line per failing field, in the order name, email,
     * phone, location, message. For example, a blank mandatory name and an invalid mandatory email
     * give two lines in the info dialog. Only an empty list leads to the terms overlay, and only
     * acceptance there calls sendRequest.
     */
    private void askToAcceptTermsOnCorrectInput() {
        String missingCheckList = "";
        if (!validateName())
            missingCheckList += getString(R.string.conatct_name_missing) + "\n";
        if (!validateEmail())
            missingCheckList += getString(R.string.conatct_email_missing) + "\n";
        if (!validatePhone())
            missingCheckList += getString(R.string.conatct_phone_missing) + "\n";
        if (!validateLocation())
            missingCheckList += getString(R.string.conatct_location_missing) + "\n";
        if (!validateMessage())
            missingCheckList += getString(R.string.conatct_message_missing) + "\n";

        if (org.apache.commons.lang3.StringUtils.isEmpty(missingCheckList)) {
            // The host must be a MainActivity for the terms overlay; if the fragment is detached,
            // getActivity is null and the tap does nothing.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showReportUploadTermsOverlay(new ReporterTermsAcceptListener() {
                    @Override
                    public void onAccepted() {
                        sendRequest();
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
            }
        } else {
            // show information dialog

            DialogHelper.showInfoDialog(getActivity(),
                    getString(R.string.conatct_missing_input),
                    missingCheckList, null);


        }
    }

    /**
     * Requires that sendRequest has already created an upload task; onUploadCanceled then shows
     * the send button again.
     */
    private void cancelUpload() {
        uploadTask.cancel(true);
    }

    /**
     * The hint of each present field reflects its current mandatory flag; fields that are still
     * null, before the views exist, are skipped.
     */
    private void changeTitleToMandotry() {
        if (inputName != null) {
            if (reporterName) {
                inputName.setHint(R.string.reporter_name_hint_mandatory);
            } else {
                inputName.setHint(R.string.reporter_name_hint);
            }
        }
        if (inputEmail != null) {
            if (reporterMail) {
                inputEmail.setHint(R.string.reporter_email_hint_mandatory);
            } else {
                inputEmail.setHint(R.string.reporter_email_hint);
            }
        }
        if (inputPhone != null) {
            if (reporterPhone) {
                inputPhone.setHint(R.string.reporter_phone_hint_compulsory);
            } else {
                inputPhone.setHint(R.string.reporter_phone_hint);
            }
        }
        if (inputMessage != null) {
            if (reporterMasg) {
                inputMessage.setHint(R.string.reporter_message_hint_mandatory);
            } else {
                inputMessage.setHint(R.string.reporter_message_hint);
            }
        }
        if (inputLocation != null) {
            if (reporterLocation) {
                inputLocation.setHint(R.string.reporter_location_hint_mandatory);
            } else {
                inputLocation.setHint(R.string.reporter_location_hint);
            }
        }
    }

    /**
     * Formats with at most two decimals and no trailing zeros: 1.456 becomes "1.46", 2.0 becomes
     * "2" and 0.5 becomes "0.5".
     */
    private String getFormattedMB(float mbSize) {
        return new DecimalFormat("#.##").format(mbSize);
    }

    /**
     * Looks up the "config_reporter" entry whose k1 equals tab name plus key and returns its k2
     * value. For a tab "A" and key "_title" the filter is k1 = "A_title". A missing entry falls
     * back to the fallback_empty resource, and an empty result is normalised to "" so callers can
     * test it with isEmpty.
     */
    private String getReporterConfig(String current_tab,String config_key){
        Map<String, String> filter = new HashMap<>(1);
        filter.put("k1", current_tab+config_key);
        DataManager dataManager = Application.getDataManager();
        ConfigDataObject dobject = dataManager.getSingleData("config", "config_reporter", filter, ConfigDataObject.class);
        String value = DataHelper.getDataValueWithFallbackFromResource(getActivity(), dobject, "k2", R.string.fallback_empty);
        if (org.apache.commons.lang3.StringUtils.isEmpty(value))
            value = "";

        return value;
    }

    /**
     * Fetches the upload disclaimer entry from the "texts" data set, with no filter, as a
     * TextsDataObject.
     */
    private TextsDataObject getUploadTerm() {
        return Application.getDataManager().getSingleData("texts", "texts_upload_disclaimer", null, TextsDataObject.class);
    }

    /**
     * Global upload URL from the "config_uploadUrl" entry, falling back to the fallback_upload_url
     * resource; sendRequest and SendMessageTask use it only when the tab has no "_upload_url" of
     * its own.
     */
    private String getUploadUrl() {
        DataManager dataManager = Application.getDataManager();
        String configID = "config_uploadUrl";
        ConfigDataObject dataObject = dataManager.getSingleData("config", configID, null, ConfigDataObject.class);

        return DataHelper.getDataValueWithFallbackFromResource(getActivity(), dataObject, "k2", R.string.fallback_upload_url);
    }

    /**
     * Reads the global config entry named by the argument; only a k2 of exactly "1" counts as
     * mandatory, and a missing entry falls back to the fallback_zero resource.
     */
    private boolean isMandatory(String value) {
        DataManager dataManager = Application.getDataManager();
        String configID = value;
        ConfigDataObject dataObject = dataManager.getSingleData("config", configID, null, ConfigDataObject.class);
        String resValue = DataHelper.getDataValueWithFallbackFromResource(getActivity(), dataObject, "k2", R.string.fallback_zero);
        if ("1".equals(resValue)) {
            return true;
        }
        return false;
    }

    /**
     * Per-tab counterpart of isMandatory: only the exact string "1" in k2 returns true, so values
     * such as "true", "01" or " 1" leave the field optional.
     */
    private boolean isMandatoryValue(String tabID, String value) {

        Map<String, String> filter = new HashMap<>(1);
        filter.put("k1", tabID + value);
        DataManager dataManager = Application.getDataManager();
        ConfigDataObject dobject = dataManager.getSingleData("config", "config_reporter", filter, ConfigDataObject.class);
        String resValue = DataHelper.getDataValueWithFallbackFromResource(getActivity(), dobject, "k2", R.string.fallback_empty);
        if (org.apache.commons.lang3.StringUtils.equals(resValue, "1")) {
            return true;
        }

        return false;
    }


    /**
     * Lets the user pick one image from external media; the result comes back under SELECT_MEDIA
     * in onActivityResult.
     */
    private void openGallery() {

        Intent i = new Intent(Intent.ACTION_PICK);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(i, SELECT_MEDIA);
    }

    /**
     * Runs once a recording of at least 2000 ms has stopped. It makes the recording the attachment
     * and switches the recording box into its review state. Durations use integer seconds, so
     * 12345 ms shows as "12 s", and a 524288-byte file shows as "0.5 MB".
     */
    private void previewAudio() {
        sendButton.setSelected(validateFormInput());

        File audioFile = new File(audioRecordHelper.getFileName());
        long audioDuration = audioRecordHelper.getAudioDuration();
        attachedFilePreview.setVisibility(View.GONE);
        selectedFilePath = audioFile.getAbsolutePath();
        selectedFileType = SelectedFileType.Audio;
        previewButton.setBackground(getResources().getDrawable(R.drawable.reporter_player_controls));
        previewButton.setActivated(true);
        float mbSize = getMegaBytes(audioFile.length());


        // In review state the record button is released, the cancel button becomes active again,
        // and the use button appears so the user can keep or discard the clip.
        recordingBox.findViewById(R.id.reporter_record_button).setSelected(false);

        recordingBox.findViewById(R.id.reporter_recording_time_box).setVisibility(View.INVISIBLE);
        recordingBox.findViewById(R.id.reporter_recording_cancel).setSelected(true);
        recordingBox.findViewById(R.id.reporter_recording_cancel).setBackground(getResources().getDrawable(R.drawable.button_background_rounded_left));
        recordingBox.findViewById(R.id.reporter_recording_use).setVisibility(View.VISIBLE);

        recordingBox.findViewById(R.id.reporter_recording_status).setVisibility(View.GONE);
        recordingBox.findViewById(R.id.reporter_recorded_audio_box).setVisibility(View.VISIBLE);
        recordingBox.findViewById(R.id.reporter_recorded_audio_details).setVisibility(View.VISIBLE);
        ((TextView) recordingBox.findViewById(R.id.reporter_recorded_audio_details)).setText(getString(R.string.dot_separated, (audioDuration / 1000) + " s", getFormattedMB(mbSize) + " MB"));

        ((TextView) recordingBox.findViewById(R.id.reporter_recording_info)).setText(getString(R.string.reporter_audio_record_info_recorded));
        recordingBox.findViewById(R.id.reporter_recorded_audio_play_btn).setActivated(true);

        // The attachment box behind the recording box is filled now, so choosing use only needs to
        // hide the recording box.
        attachedFileText.setText(getString(R.string.reporter_selected_audio));
        attachedFileSize.setText(getString(R.string.reporter_selected_file_size, getFormattedMB(mbSize)));
        attachedFileBox.setVisibility(View.VISIBLE);
        attachButtons.setVisibility(View.GONE);
    }

    /**
     * Decodes the image for the thumbnail and scales both sides by one factor to fit maxDimens[0],
     * so the aspect ratio is kept: 5000x3000 with a limit of 4096 becomes 4096x2458.
     */
    private void previewPhoto(Uri imageUri) {
        // The send button's state depends only on the text fields; the attachment never affects
        // it.
        sendButton.setSelected(validateFormInput());
        int[] maxDimens = Application.getMaxTextureSize();
        // The real file path is what gets uploaded, and it also supplies the size and the rotation
        // read below, while the URI itself is used for decoding and for the fullscreen preview.
        String realPath = ImageHelper.getRealImagePathFromURI(getContext(), imageUri);
        selectedFilePath = realPath;

        try {
            // Only FileNotFoundException is caught here. Any other exception, such as one from a
            // bitmap that failed to decode, leaves this method and reaches onActivityResult, which
            // shows an error dialog or, for gallery picks, starts the background fallback.
            Bitmap image = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(imageUri));
            attachedFilePreview.setVisibility(View.VISIBLE);
            // The same texture limit caps both sides; an image within the limit is shown at its
            // decoded size, and only the rotation is applied.
            if (image.getHeight() > maxDimens[0] || image.getWidth() > maxDimens[0]) {
                float scale = Math.min((float) maxDimens[0] / image.getWidth(), (float) maxDimens[0] / image.getHeight());
                int h = Math.max(1, Math.round(image.getHeight() * scale));
                int w = Math.max(1, Math.round(image.getWidth() * scale));

                Bitmap image2 = Bitmap.createScaledBitmap(image, w, h, true);
                // Rotation read from realPath is applied after scaling, so it turns the smaller
                // bitmap.
                attachedFilePreview.setImageBitmap(com.pelrivo.android.library.util.ImageHelper.getRotatedImage(image2, com.pelrivo.android.library.util.ImageHelper.getRotation(realPath)));
            } else {
                attachedFilePreview.setImageBitmap(com.pelrivo.android.library.util.ImageHelper.getRotatedImage(image, com.pelrivo.android.library.util.ImageHelper.getRotation(realPath)));
            }

        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }

        previewButton.setBackground(getResources().getDrawable(R.drawable.preview_image));

        previewImageUri = imageUri;
        selectedFileType = SelectedFileType.Photo;
        // File size comes from the resolved path: 3145728 bytes gives 3.0 MB, shown as "3".
        float mbSize = getMegaBytes(new File(realPath).length());
        attachedFileText.setText(getString(R.string.reporter_selected_photo));
        attachedFileSize.setText(getString(R.string.reporter_selected_file_size, getFormattedMB(mbSize)));
        attachedFileBox.setVisibility(View.VISIBLE);
        attachButtons.setVisibility(View.GONE);
    }

    /**
     * Resolves the video's file path through the MediaStore data column when the resolver returns
     * a cursor; otherwise the URI's own path is used, which for a file URI is the file itself.
     */
    private void previewVideo(Uri videoUri) {
        sendButton.setSelected(validateFormInput());

        Cursor cursor = getActivity().getContentResolver().query(videoUri, new String[]{MediaStore.Video.VideoColumns.DATA}, null, null, null);

        if (cursor == null)
            selectedFilePath = videoUri.getPath();
        else {
            // Reads the data column of the first row as the path to upload and to build the
            // thumbnail from.
            cursor.moveToFirst();
            selectedFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
        }

        selectedFileType = SelectedFileType.Video;

        Bitmap bmThumbnail;
        // The thumbnail is built from the resolved path, not from the URI.
        bmThumbnail = ThumbnailUtils.createVideoThumbnail(selectedFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
        attachedFilePreview.setVisibility(View.VISIBLE);
        attachedFilePreview.setImageBitmap(bmThumbnail);

        previewButton.setBackground(getResources().getDrawable(R.drawable.reporter_player_controls));
        previewButton.setActivated(true);

        attachedFileText.setText(getString(R.string.reporter_selected_video));

        // The size is resolved again from the URI through ImageHelper, separately from
        // selectedFilePath.
        File videoFile = new File(ImageHelper.getRealImagePathFromURI(getActivity(), videoUri));
        float value = getMegaBytes(videoFile.length());

        attachedFileSize.setText(getString(R.string.reporter_selected_file_size, getFormattedMB(value)));
        attachedFileBox.setVisibility(View.VISIBLE);
        attachButtons.setVisibility(View.GONE);
    }

    /**
     * Clears the attachment and shows the attach buttons again.
     */
    private void resetAttachment() {
        // An empty string, not null, so validateFile turns false and the next send goes out as
        // text only; the audio helper and the preview image are left as they are.
        selectedFilePath = "";
        selectedFileType = SelectedFileType.None;

        attachedFileBox.setVisibility(View.GONE);
        attachButtons.setVisibility(View.VISIBLE);
    }

    /**
     * Clears all five fields that exist and shows the send button again after an upload hid it;
     * the attachment is left untouched here.
     */
    private void resetUpload() {
        if (inputName != null)
            inputName.setText("");

        if (inputEmail != null)
            inputEmail.setText("");

        if (inputPhone != null)
            inputPhone.setText("");

        if (inputMessage != null)
            inputMessage.setText("");

        if (inputLocation != null)
            inputLocation.setText("");

        if (sendButton != null)
            sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reads and trims all five fields, picks the tab's own URL or the global one, and chooses the
     * transport by whether a file is attached. The previous task's listeners are removed before
     * the field is replaced, so an older upload can no longer call back into this fragment.
     */
    private void sendRequest() {
        String name = inputName.getText().toString().trim();
        String email = inputEmail.getText().toString().trim();
        String phone = inputPhone.getText().toString().trim();
        String message = inputMessage.getText().toString().trim();
        String location = inputLocation.getText().toString().trim();

        if (uploadTask != null) {
            uploadTask.unregisterResultListener(this);
            uploadTask.unregisterProgressListener(this);
        }

        MainActivityBase base = (MainActivityBase) getActivity();
        String current_tab = base.getTabManagerHelper().tabManager.getCurrentTabName();
        String url = getReporterConfig(current_tab, "_upload_url");
        if (org.apache.commons.lang3.StringUtils.isEmpty(url)) {
            url = getUploadUrl();
        }


        Map<String, String> data = new HashMap<>();
        data.put("name", name);
        data.put("email", email);
        data.put("phone", phone);
        data.put("message", message);
        data.put("city", location);


        // Without an attached file (no path, or the "" of a reset) the text-only task is used.
        if (validateFile()) {
            // The form fields travel as a map beside the file, under the same keys the text-only
            // task sends, with location under "city".
            uploadTask = new UploadTask(getActivity(), null, data, url);
            uploadTask.registerResultListener(this);
            uploadTask.registerProgressListener(this);
            uploadTask.execute(new UploadTask.UploadData(selectedFilePath));
            // Hidden while the upload runs; onUploadCanceled, onUploadFailure or the resetUpload
            // in onUploadSuccess show it again.
            sendButton.setVisibility(View.GONE);
        } else {
            messageTask = new SendMessageTask();
            // The order of these arguments must match the params indexes read in
            // SendMessageTask.doInBackground.
            messageTask.execute(name, email, phone, message, location);
        }
    }

    /**
     * Only one recorder may exist, so a previous helper is stopped and dropped first. If no audio
     * file can be created, the field stays null and nothing records. The listener is added before
     * starting so that onRecorderStarted reaches this fragment.
     */
    private void startRecording() {
        if (audioRecordHelper != null) {
            // stop recording and free resources
            audioRecordHelper.stopRecording();
            audioRecordHelper = null;
        }

        File audioFile = AudioRecordHelper.createAudioFileName(getContext(), "/audio", "reporter");
        if (audioFile != null)
            audioRecordHelper = new AudioRecordHelper(audioFile.getAbsolutePath());

        if (audioRecordHelper != null) {
            // stop any playing streams
            stopAnyPlayingStream();
            audioRecordHelper.addListener(this);
            audioRecordHelper.startRecording();
        }
    }

    /**
     * Checks each level of the Player singleton for null and stops its current stream only if it
     * is playing, so the app's own playback does not overlap with recording or with the audio
     * preview.
     */
    private void stopAnyPlayingStream() {
        if (Player.getInstance() != null)
            if (Player.getInstance().dataObject() != null)
                if (Player.getInstance().dataObject().isPlaying())
                    Player.getInstance().dataObject().stop(true);
    }

    /**
     * The helper is kept after stopping because onRecorderStopped and previewAudio still need its
     * duration and file name.
     */
    private void stopRecording() {
        if (audioRecordHelper != null) {
            audioRecordHelper.stopRecording();
        }
    }

    /**
     * The temp file is created before the intent, because the camera writes into EXTRA_OUTPUT and
     * returns no image in its result; onActivityResult then reads lastImageFile.
     */
    private void takePhoto() {
        lastImageFile = ImageHelper.createTempImage("photo", getContext());

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT < 24)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(lastImageFile));
        else
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", lastImageFile));
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(takePictureIntent, TAKE_PHOTO_CODE);
    }

    /**
     * Needs a context for the storage directory and the FileProvider URI, so it returns early
     * without one. The file is named "video_" plus a 14-digit yyyyMMddHHmmss stamp,
     * createTempFile's own suffix and ".mp4", inside the app's external "video" directory.
     */
    private void takeVideo() {
        if (getContext() == null)
            return;

        // clear last video file ref
        lastVideoFile = null;

        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        // Create a media file name
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = timeStampFormat.format(new Date());
        String imageFileName = "video_" + timeStamp;

        File tempDir = new File(getContext().getExternalFilesDir(null), "video");

        // Ensure directories are created
        if (!tempDir.exists())
            tempDir.mkdirs();

        try {
            lastVideoFile = File.createTempFile(imageFileName, ".mp4", tempDir);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If creating the temp file failed, the camera is not started at all, since it would have
        // no place to write.
        if (lastVideoFile == null)
            return;

        if (Build.VERSION.SDK_INT < 24)
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(lastVideoFile));
        else
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", lastVideoFile));
        startActivityForResult(takeVideoIntent, TAKE_VIDEO_CODE);
    }

    /**
     * A mandatory email must be non-blank and match Patterns.EMAIL_ADDRESS; when email is
     * optional, any text, even a malformed address, passes.
     */
    private boolean validateEmail() {
        if (reporterMail) {
            String email = inputEmail.getText().toString().trim();

            boolean isValid = !org.apache.commons.lang3.StringUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
            return isValid;
        } else {
            return true;
        }

    }

    /**
     * Any non-empty value counts as an attachment; whether the file exists is not checked.
     */
    private boolean validateFile() {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(selectedFilePath);
    }

    /**
     * True only when every mandatory field passes its check; fields that are not mandatory always
     * pass.
     */
    private boolean validateFormInput() {
        boolean isValid = validateName() && validateEmail() && validatePhone() && validateMessage() & validateLocation();
        return isValid;
    }

    /**
     * A mandatory location must contain something other than whitespace: "   " trims to "" and
     * fails.
     */
    private boolean validateLocation() {
        if (reporterLocation) {
            String location = inputLocation.getText().toString().trim();

            if (org.apache.commons.lang3.StringUtils.isEmpty(location))
                return false;

            boolean isValid = location.length() > 0;
            return isValid;
        } else {
            return true;
        }

    }

    /**
     * A mandatory message must contain something other than whitespace after trimming.
     */
    private boolean validateMessage() {
        if (reporterMasg) {
            String message = inputMessage.getText().toString().trim();

            if (org.apache.commons.lang3.StringUtils.isEmpty(message))
                return false;

            boolean isValid = message.length() > 0;
            return isValid;
        } else {
            return true;
        }

    }

    /**
     * A mandatory name must contain something other than whitespace after trimming.
     */
    private boolean validateName() {
        if (reporterName) {
            String name = inputName.getText().toString().trim();

            if (org.apache.commons.lang3.StringUtils.isEmpty(name))
                return false;

            boolean isValid = name.length() > 0;
            return isValid;
        } else {
            return true;
        }

    }

    /**
     * A mandatory phone may contain only digits and '+', anywhere in the string. "+12345" and even
     * "1+2" pass, but "+12 345" fails because trimming leaves the inner space.
     */
    private boolean validatePhone() {
        if (reporterPhone) {
            String phone = inputPhone.getText().toString().trim();

            if (phone.isEmpty()) {
                return false;
            }

            return (phone.matches("^[+0-9]+$"));
        } else {
            return true;
        }

    }

    /**
     * Saves the bitmap into the shared MediaStore image collection under the title "Title" and
     * returns the URI string that insertImage gives back, parsed into a Uri.
     */
    public static Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);

        return Uri.parse(path);
    }

    /**
     * Required by DataListener; incoming data is ignored.
     */
    @Override
    public void onSetData(Object... data) {

    }

    /**
     * The fullscreen activity receives previewImageUri as a string under "IMAGE_PATH_KEY"; the
     * path argument does not change the intent.
     */
    public void handlePhotoAsSelectedFileType(String absolutePath) {
        Intent intent = new Intent(getActivity().getBaseContext(), FullscreenImagePreviewActivity.class);
        intent.putExtra("IMAGE_PATH_KEY", previewImageUri.toString());
        startActivity(intent);
    }

    /**
     * A cancelled session also clears the attachment, including an audio clip that previewAudio
     * had already set.
     */
    public void hideRecorder() {
        recordingBox.setVisibility(View.GONE);

        if (recordingCanceled)
            resetAttachment();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent dataObj) {
        super.onActivityResult(requestCode, resultCode, dataObj);

        // Results other than OK, such as the user backing out of the camera, change nothing;
        // lastImageFile and lastVideoFile remain as they were.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case TAKE_PHOTO_CODE:
                if (lastImageFile != null)
                    try {
                        // The photo is previewed from the temp file's file URI; any failure there
                        // becomes the take-photo error dialog.
                        previewPhoto(Uri.fromFile(lastImageFile));
                    } catch (Exception ex) {
                        DialogHelper.showInfoDialog(getActivity(), getString(R.string.error_title),
                                getString(R.string.reporter_take_photo_error), null);
                    }
                break;
            case TAKE_VIDEO_CODE:
                // The video is read from lastVideoFile, so no result intent is needed.
                // lastVideoFile is cleared afterwards so a later result cannot
                // reuse it.
                if (lastVideoFile != null) {
                    try {
                        previewVideo(Uri.fromFile(lastVideoFile));
                        lastVideoFile = null;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        DialogHelper.showInfoDialog(getActivity(), getString(R.string.error_title),
                                getString(R.string.reporter_take_video_error), null);
                    }
                }
                break;
            case SELECT_MEDIA:
                // The picked image is first previewed directly on the main thread. Only if that
                // throws does a worker thread decode it, store a copy in the MediaStore, scale it
                // to the texture limit and post the view updates back to the main looper.
                if (dataObj != null) {
                    try {
                        final Uri imageUri = dataObj.getData();
                        if (imageUri != null)
                            previewPhoto(imageUri);
                    } catch (Exception e1) {
                        // fall back to decoding the picked image in the background
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    final Uri imageUri = dataObj.getData();
                                    Bitmap selectedImage = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(imageUri));
                                    // save image as file.
                                    Uri imgurl_string;

                                    // The stored copy is used here only to read a file size; the
                                    // upload itself uses the picked URI.
                                    imgurl_string = writeToTempImageAndGetPathUri(getContext(), selectedImage);

                                    final File selectedImageFile2 = new File(imgurl_string.getPath());
                                    selectedFilePath = selectedImageFile2.getPath();
                                    // The path is overwritten with the picked URI's string, so a
                                    // later send uploads that string as selectedFilePath.
                                    selectedFilePath = imageUri.toString();
                                    previewImageUri = imageUri;
                                    int[] maxDimens = Application.getMaxTextureSize();
                                    if (selectedImage.getHeight() > maxDimens[0] || selectedImage.getWidth() > maxDimens[0]) {
                                        float scale = Math.min((float) maxDimens[0] / selectedImage.getWidth(), (float) maxDimens[0] / selectedImage.getHeight());
                                        int h = Math.max(1, Math.round(selectedImage.getHeight() * scale));
                                        int w = Math.max(1, Math.round(selectedImage.getWidth() * scale));

                                        selectedImage = Bitmap.createScaledBitmap(selectedImage, w, h, true);
                                    }

                                    selectedFileType = SelectedFileType.Photo;
                                    long size = selectedImageFile2.length();
                                    final float sizeInMB = getMegaBytes(size);
                                    final Bitmap finalSelectedImage = selectedImage;
                                    // View updates are posted to the main looper because this code
                                    // runs on a worker thread. The preview is filled in and the
                                    // attachment box replaces the attach buttons.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            attachedFilePreview.setVisibility(View.VISIBLE);
                                            attachedFilePreview.setImageBitmap(finalSelectedImage);
                                            attachedFileText.setText(getString(R.string.reporter_selected_photo));
                                            attachedFileSize.setText(getString(R.string.reporter_selected_file_size, getFormattedMB((sizeInMB))));
                                            attachedFileBox.setVisibility(View.VISIBLE);
                                            attachButtons.setVisibility(View.GONE);
                                        }
                                    });

                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();

                                    DialogHelper.showInfoDialog(getActivity(), getString(R.string.alert_title_error),
                                            getString(R.string.reporter_select_media_error), null);
                                }
                            }
                        }).start();
                    }
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    /**
     * One config listener exists per fragment instance; onResume and onStop register and
     * unregister this same object.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configDataObject = new ConfigDataListener();
    }

    /**
     * The layout is inflated without attaching it to the container; all views are looked up
     * afterwards in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reporter, container, false);
    }

    /**
     * While paused, the fragment takes no upload callbacks; onResume attaches the same task again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (uploadTask != null) {
            uploadTask.unregisterResultListener(this);
            uploadTask.unregisterProgressListener(this);
        }
    }

    /**
     * Both play controls mirror playback: not activated while audio plays, activated again once it
     * stops.
     */
    @Override
    public void onPlayerStarted() {
        previewButton.setActivated(false);
        recordingBox.findViewById(R.id.reporter_recorded_audio_play_btn).setActivated(false);
    }

    @Override
    public void onPlayerStopped() {
        previewButton.setActivated(true);
        recordingBox.findViewById(R.id.reporter_recorded_audio_play_btn).setActivated(true);
    }

    /**
     * Shows the live timer and status and hides the recorded-clip box. The cancel button is
     * deselected so that recordingBottomButtonListener ignores it during recording. The timer
     * runnable is posted at once, so the label updates immediately and then every second.
     */
    @Override
    public void onRecorderStarted() {
        recordingBox.findViewById(R.id.reporter_recording_time_box).setVisibility(View.VISIBLE);
        recordingBox.findViewById(R.id.reporter_recording_status).setVisibility(View.VISIBLE);
        recordingBox.findViewById(R.id.reporter_recorded_audio_box).setVisibility(View.GONE);

        recordingBox.findViewById(R.id.reporter_record_button).setSelected(true);
        recordingBox.findViewById(R.id.reporter_recording_cancel).setSelected(false);

        ((TextView) recordingBox.findViewById(R.id.reporter_recording_status)).setText(getString(R.string.reporter_audio_record_status_recording));
        ((TextView) recordingBox.findViewById(R.id.reporter_recording_info)).setText(getString(R.string.reporter_audio_record_info_recording));

        AudioRecordingTimeHandler = new Handler();
        AudioRecordingTimeHandler.post(AudioRecorderTimerRunnable);
    }

    /**
     * A cancelled session ends silently. A clip of at least 2000 ms becomes the attachment; a
     * shorter one, for example 1500 ms, resets the recorder box and shows the hint dialog without
     * attaching anything. Nothing happens when there is no helper.
     */
    @Override
    public void onRecorderStopped() {
        if (recordingCanceled)
            return;

        if (audioRecordHelper != null && audioRecordHelper.getAudioDuration() >= 2000)
            previewAudio();
        else if (audioRecordHelper != null) {

            // display file too short
            // reset and show record box again

            showRecorder();

            DialogHelper.showInfoDialog(getActivity(), getString(R.string.reporter_audio_record_hint_title),
                    getString(R.string.reporter_audio_record_hint_message), null);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_RECORDING) {
            // An interrupted request gives an empty grantResults, which is treated as a
            // cancellation. When permission is granted, recording does not start by
            // itself; the button has to be pressed again.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Permission Microphone Failed");
                DialogHelper.showInfoDialog(getActivity(), getString(R.string.request_record_permissions_dialog_title), getString(R.string.request_record_permissions_dialog_text));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers for "config" updates while the fragment is visible; onStop unregisters.
        Application.getDataManager().registerForData(configDataObject, "config", true);

        if (uploadTask != null) {
            uploadTask.registerResultListener(this);
            uploadTask.registerProgressListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Application.getDataManager().unregisterForData(configDataObject, "config");
    }

    /**
     * The text and the attachment are kept, so the user can send again at once.
     */
    @Override
    public void onUploadCanceled(String uploadType) {
        sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * The error message from the task is not shown; the user only gets the generic retry dialog,
     * and the form keeps its contents.
     */
    @Override
    public void onUploadFailure(String uploadType, String errorMsg) {
        sendButton.setVisibility(View.VISIBLE);
        DialogHelper.showInfoDialog(getActivity(), getString(R.string.upload_failed_title), getString(R.string.upload_retry_message), null);
    }

    /**
     * Progress is only logged; no view shows it.
     */
    @Override
    public void onUploadProgress(int progress) {
        Log.d(TAG, "upload progress: " + progress);
    }

    /**
     * Clears the path, the form and the attachment, then shows the tab's "_post_upload_text" if
     * one is set and the default success text otherwise, including when the tab name is empty.
     */
    @Override
    public void onUploadSuccess(String uploadType, String msg) {
        selectedFilePath = null;
        resetUpload();
        inputMessage.setText("");
        resetAttachment();
        MainActivityBase base = (MainActivityBase) getActivity();
        String current_tab = base.getTabManagerHelper().tabManager.getCurrentTabName();
        String postMsg = "";
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(current_tab)) {
            postMsg = getReporterConfig(current_tab, "_post_upload_text");
        }
        String text = org.apache.commons.lang3.StringUtils.isEmpty(postMsg) ? getString(R.string.upload_successful_message) : postMsg;
        DialogHelper.showInfoDialog(getActivity(), getString(R.string.upload_successful_title), text, null);
    }

    /**
     * Binds every view and wires the listeners. Each attach icon and its label share one listener,
     * so both start the same action. After that, the tab's title and mandatory flags are loaded,
     * the hints are set and the fields are cleared.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        inputName = view.findViewById(R.id.reporter_name);
        inputEmail = view.findViewById(R.id.reporter_email);
        inputPhone = view.findViewById(R.id.reporter_phone);
        inputMessage = view.findViewById(R.id.reporter_message);
        inputLocation = view.findViewById(R.id.reporter_location);

        // The focus listener casts each input's parent to LinearLayout, so these inputs must stay
        // direct children of a LinearLayout in the layout.
        inputName.setOnFocusChangeListener(onInputFocusChangeListener);
        inputEmail.setOnFocusChangeListener(onInputFocusChangeListener);
        inputPhone.setOnFocusChangeListener(onInputFocusChangeListener);
        inputMessage.setOnFocusChangeListener(onInputFocusChangeListener);
        inputLocation.setOnFocusChangeListener(onInputFocusChangeListener);

        inputName.addTextChangedListener(inputTextWatcher);
        inputEmail.addTextChangedListener(inputTextWatcher);
        inputPhone.addTextChangedListener(inputTextWatcher);
        inputMessage.addTextChangedListener(inputTextWatcher);
        inputLocation.addTextChangedListener(inputTextWatcher);

        sendButton = view.findViewById(R.id.reporter_send_btn);
        // The send button starts unselected until an edit runs the text watcher.
        sendButton.setSelected(false);
        sendButton.setOnClickListener(sendListener);

        attachButtons = view.findViewById(R.id.reporter_attack_buttons);

        takePhoto = view.findViewById(R.id.reporter_take_photo_button);
        takePhoto.setSelected(false);
        takePhoto.setOnClickListener(takePhotoListener);

        openGallery = view.findViewById(R.id.reporter_open_library_button);
        openGallery.setSelected(false);
        openGallery.setOnClickListener(openGalleryListener);

        takeVideo = view.findViewById(R.id.reporter_take_video_button);
        takeVideo.setSelected(false);
        takeVideo.setOnClickListener(takeVideoListener);

        takeAudio = view.findViewById(R.id.reporter_take_audio_button);
        takeAudio.setSelected(false);
        takeAudio.setOnClickListener(takeAudioListener);

        tvAudio = view.findViewById(R.id.reporter_take_audio_textview);
        tvAudio.setOnClickListener(takeAudioListener);
        tvVideo = view.findViewById(R.id.reporter_take_video_textview);
        tvVideo.setOnClickListener(takeVideoListener);
        tvPhoto = view.findViewById(R.id.reporter_take_photo_textview);
        tvPhoto.setOnClickListener(takePhotoListener);
        tvGallery = view.findViewById(R.id.reporter_open_library_textview);
        tvGallery.setOnClickListener(openGalleryListener);
        headerTitle = view.findViewById(R.id.reporter_headline_text);
        attachedFileBox = view.findViewById(R.id.reporter_attached_file_box);
        attachedFilePreview = view.findViewById(R.id.reporter_attached_file_preview);
        attachedFileText = view.findViewById(R.id.reporter_attached_file_text);
        attachedFileSize = view.findViewById(R.id.reporter_attached_file_size);
        deleteButton = view.findViewById(R.id.reporter_delete_btn);
        deleteButton.setOnClickListener(deleteListener);
        // Activated is the idle state of the play control; onPlayerStarted and onPlayerStopped
        // toggle it during audio playback.
        previewButton = view.findViewById(R.id.reporter_preview_btn);
        previewButton.setActivated(true);
        previewButton.setOnClickListener(selectedFilePreviewListener);

        recordingBox = view.findViewById(R.id.reporter_recording_box);
        recordingTime = view.findViewById(R.id.reporter_recording_time);

        // Setting a click listener, even a null one, makes the box clickable, so taps on the
        // overlay are consumed instead of reaching the form underneath.
        recordingBox.setOnClickListener(null);
        // A touch listener rather than a click listener is needed here, because press-and-hold
        // needs both the DOWN and the UP events.
        view.findViewById(R.id.reporter_record_button).setOnTouchListener(recordButtonListener);
        view.findViewById(R.id.reporter_recording_use).setOnClickListener(recordingBottomButtonListener);
        view.findViewById(R.id.reporter_recording_cancel).setOnClickListener(recordingBottomButtonListener);
        // The play button inside the recording box reuses the preview listener; it works because
        // previewAudio has already set selectedFileType to Audio.
        view.findViewById(R.id.reporter_recorded_audio_play_btn).setOnClickListener(selectedFilePreviewListener);

        MainActivityBase base = (MainActivityBase) getActivity();
        String current_tab = base.getTabManagerHelper().tabManager.getCurrentTabName();
        // With no tab name, the title stays unset and all five fields stay optional, as their
        // initial false values give.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(current_tab)) {
            String headtitleValue = getReporterConfig(current_tab, "_title");
            headerTitle.setText(headtitleValue);
            reporterName = isMandatoryValue(current_tab, "_need_name");
            reporterMasg = isMandatoryValue(current_tab, "_need_message");
            reporterMail = isMandatoryValue(current_tab, "_need_mail");
            reporterPhone = isMandatoryValue(current_tab, "_need_phone");
            reporterLocation = isMandatoryValue(current_tab, "_need_location");

        }
        changeTitleToMandotry();
        resetUpload();
    }

    /**
     * Each time the fragment becomes visible, the config is re-read for whichever tab is current,
     * and the form and attachment are cleared; becoming hidden does nothing. headerTitle is
     * null-checked because this can run before onViewCreated has bound it.
     */
    @Override
    public void onVisibilityChange(boolean isVisible) {

        if (isVisible) {
            MainActivityBase base = (MainActivityBase) getActivity();
            String current_tab = base.getTabManagerHelper().tabManager.getCurrentTabName();
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(current_tab)) {
                String headtitleValue = getReporterConfig(current_tab, "_title");
                if (headerTitle != null)
                    headerTitle.setText(headtitleValue);
                reporterName = isMandatoryValue(current_tab, "_need_name");
                reporterMasg = isMandatoryValue(current_tab, "_need_message");
                reporterMail = isMandatoryValue(current_tab, "_need_mail");
                reporterPhone = isMandatoryValue(current_tab, "_need_phone");
                reporterLocation = isMandatoryValue(current_tab, "_need_location");

            }
            changeTitleToMandotry();
            resetUpload();
            resetAttachment();
        }

    }

    /**
     * Puts the recording box in its idle state and clears the cancel flag. The cancel button is
     * active so the user can close the box, and the use button stays hidden until a clip has been
     * recorded.
     */
    public void showRecorder() {
        recordingCanceled = false;

        recordingBox.findViewById(R.id.reporter_recording_time_box).setVisibility(View.INVISIBLE);
        recordingBox.findViewById(R.id.reporter_record_button).setSelected(false);

        recordingBox.findViewById(R.id.reporter_recording_status).setVisibility(View.VISIBLE);
        recordingBox.findViewById(R.id.reporter_recorded_audio_box).setVisibility(View.GONE);

        ((TextView) recordingBox.findViewById(R.id.reporter_recording_status)).setText(getString(R.string.reporter_audio_record_status_idle));
        ((TextView) recordingBox.findViewById(R.id.reporter_recording_info)).setText(getString(R.string.reporter_audio_record_info_idle));

        recordingBox.findViewById(R.id.reporter_recording_cancel).setSelected(true);
        // previewAudio replaces this background when the use button is shown next to cancel.
        recordingBox.findViewById(R.id.reporter_recording_cancel).setBackground(getResources().getDrawable(R.drawable.grey_button));

        recordingBox.findViewById(R.id.reporter_recording_use).setVisibility(View.GONE);
        recordingBox.findViewById(R.id.reporter_recording_use).setSelected(true);

        recordingBox.setVisibility(View.VISIBLE);
    }

    /**
     * Uses binary megabytes: 1048576 bytes gives 1.0 and 1572864 bytes gives 1.5.
     */
    private float getMegaBytes(long size) {
        return size / (1024f * 1024);
    }

    /**
     * Photo, Video and Audio each have a case in the preview listener; None falls through it, so
     * the preview button then does nothing.
     */
    private enum SelectedFileType {
        None,
        Photo,
        Video,
        Audio
    }

    /**
     * Passed to MainActivity.showReportUploadTermsOverlay; onAccepted is the only path into
     * sendRequest, and onCancelled leaves the form as it is.
     */
    public interface ReporterTermsAcceptListener {
        void onAccepted();

        void onCancelled();
    }

    /**
     * Refreshes that arrive after the fragment's view is destroyed are dropped at once, so nothing
     * here can touch released views.
     */
    private class ConfigDataListener implements DataManager.IDataListener<ConfigDataObject> {
        @Override
        public void onDataRefresh(String key, DataContainer<ConfigDataObject> data) {
            if (getView() == null) {
                Log.d(TAG, "return in onDataRefresh as view is destroyed");
                return;
            }
            if (DataContainer.DataState.NEW.equals(data.getDataState())) {


            }
        }
    }

    /**
     * Sends the form without a file as a URL-encoded POST body. doInBackground returns the HTTP
     * status, or 0 for any exception, and onPostExecute turns that into a success or retry dialog.
     */
    class SendMessageTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            try {

                // The URL is resolved in the same way as in sendRequest: the tab's own
                // "_upload_url" first, then the global upload URL.
                MainActivityBase base = (MainActivityBase) getActivity();
                String current_tab = base.getTabManagerHelper().tabManager.getCurrentTabName();
                String currentUrl = getReporterConfig(current_tab, "_upload_url");

                if (org.apache.commons.lang3.StringUtils.isEmpty(currentUrl)) {
                    currentUrl = getUploadUrl();
                }

                URL url = new URL(currentUrl);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

                // The connection allows 15 seconds to connect and 10 seconds per read before
                // failing into the catch, which returns 0.
                httpConn.setReadTimeout(10000);
                httpConn.setConnectTimeout(15000);
                httpConn.setRequestMethod("POST");
                httpConn.setUseCaches(false);
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);

                StringBuilder queryParameters = new StringBuilder();
                boolean first = true;
                // Five fields go into the body. The location, passed as params[4], is sent under
                // "city", as in the file upload.
                List<Pair<String, String>> urlParams = new ArrayList<>();
                urlParams.add(new Pair<>("name", params[0]));
                urlParams.add(new Pair<>("email", params[1]));
                urlParams.add(new Pair<>("phone", params[2]));
                urlParams.add(new Pair<>("message", params[3]));
                urlParams.add(new Pair<>("city", params[4]));
                // Joins the pairs as key=value with '&' between them and encodes each key and
                // value in UTF-8; a message "a b&c" becomes "message=a+b%26c".
                for (Pair<String, String> param : urlParams) {
                    if (first)
                        first = false;
                    else
                        queryParameters.append("&");

                    queryParameters.append(URLEncoder.encode(param.first, "UTF-8"));
                    queryParameters.append("=");
                    queryParameters.append(URLEncoder.encode(param.second, "UTF-8"));
                }

                String query = queryParameters.toString();

                OutputStream os = httpConn.getOutputStream();
                DataOutputStream writer = new DataOutputStream(os);
                // writeBytes keeps only the low byte of each char, which is enough here because
                // URLEncoder output contains only ASCII characters.
                writer.writeBytes(query);
                writer.flush();
                writer.close();

                // Reading the response message sends the request and waits for the status line;
                // the message is only logged.
                String message = httpConn.getResponseMessage();
                Log.d(TAG, message);

                StringBuilder content;


                // For error statuses of 400 and above, getInputStream throws, so those responses
                // end in the catch and are reported as 0 rather than as their real code.
                InputStream is = httpConn.getInputStream();
                content = new StringBuilder();

                BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                char[] array = new char[512];
                int read;
                while ((read = rd.read(array)) != -1)
                    content.append(array, 0, read);

                httpConn.disconnect();

                Log.d(TAG, content.toString());
                // The status returned here is the one that was already read with the response.
                return httpConn.getResponseCode();
            } catch (Exception ex) {
                ex.printStackTrace();
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer code) {
            // Only 200 and 204 count as success; any other code, including 201 or the 0 from an
            // exception, shows the retry dialog and keeps the form's contents.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_NO_CONTENT) {
                DialogHelper.showInfoDialog(getActivity(), getString(R.string.upload_successful_title), getString(R.string.upload_message_only_successful_message), null);
                resetUpload();
            } else
                DialogHelper.showInfoDialog(getActivity(), getString(R.string.upload_failed_title), getString(R.string.upload_retry_message), null);
        }
    }
}
