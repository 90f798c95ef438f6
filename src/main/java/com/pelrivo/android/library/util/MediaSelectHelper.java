package com.pelrivo.android.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.data.MediaSelectDataObject;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * static helper class to interact with the media store
 *
 */
public class MediaSelectHelper {

    /**
     * selected media type code for selectMedia(...)
     */
    public static final int TAKE_PHOTO_CODE = 1;
    public static final int TAKE_VIDEO_CODE = 2;
    public static final int TAKE_AUDIO_CODE = 3;
    public static final int SELECT_PHOTO_CODE = 4;
    public static final int SELECT_VIDEO_CODE = 5;
    public static final int SELECT_AUDIO_CODE = 6;
    private static final String TAG = "MediaSelectHelper";

    public static boolean isIntentAvailable(Context context, Intent intent, int intentType) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Logged with android.util.Log directly, so it ignores the logOnOff switch.
        android.util.Log.d(TAG, "number of intent for type '" + intentType + "': " + list.size());
        return list.size() > 0;
    }

    public static MediaSelectDataObject onMediaSelected(Context context, int requestCode, Intent intentData, File cameraCapturedFile) {
        android.util.Log.d(TAG, "onMediaSelected: " + requestCode);
        String selectedFilePath = null;
        MediaSelectDataObject.MediaType mediaType = null;
        String columnName = null;
        boolean select = false;
        // capture with camera
        if (requestCode == TAKE_PHOTO_CODE) {
            // The capture intent returns no data for EXTRA_OUTPUT, so the path can only come from
            // the file passed in.
            if (cameraCapturedFile != null) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(cameraCapturedFile);
                intent.setData(contentUri);
                // Asks the media scanner to index the new photo so it shows up in the media store.
                context.sendBroadcast(intent);
                selectedFilePath = cameraCapturedFile.getAbsolutePath();
                mediaType = MediaSelectDataObject.MediaType.PHOTO;
            } else {
                android.util.Log.w(TAG, "currently can't determine photo file path without a given file");
            }
        } else {
            // determine file path
            if (intentData != null) {
                if (requestCode == SELECT_PHOTO_CODE) {
                    columnName = MediaStore.Images.ImageColumns.DATA;
                    mediaType = MediaSelectDataObject.MediaType.PHOTO;
                    select = true;
                } else if (requestCode == SELECT_VIDEO_CODE) {
                    columnName = MediaStore.Video.VideoColumns.DATA;
                    // Only the SELECT_* codes set select to true; the TAKE_VIDEO/TAKE_AUDIO
                    // branches below leave it false.
                    select = true;
                    mediaType = MediaSelectDataObject.MediaType.VIDEO;
                } else if (requestCode == SELECT_AUDIO_CODE) {
                    columnName = MediaStore.Audio.AudioColumns.DATA;
                    select = true;
                    mediaType = MediaSelectDataObject.MediaType.AUDIO;
                } else if (requestCode == TAKE_VIDEO_CODE) {
                    mediaType = MediaSelectDataObject.MediaType.VIDEO;
                    columnName = MediaStore.Video.VideoColumns.DATA;
                } else if (requestCode == TAKE_AUDIO_CODE) {
                    mediaType = MediaSelectDataObject.MediaType.AUDIO;
                    columnName = MediaStore.Audio.AudioColumns.DATA;
                }

                // True here when no requestCode branch matched and columnName is still null.
                if (StringUtils.isEmpty(columnName)) {
                    android.util.Log.w(TAG, "can't determine columnName for type: " + requestCode);
                } else {
                    Uri uri = intentData.getData();
                    String[] projection = {columnName};
                    Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                    if (cursor == null) {
                        android.util.Log.i(TAG, "can't determine file path via cursor, try data path instead (" + requestCode + ")");
                        // just use data path
                        selectedFilePath = intentData.getData().getPath();
                    } else {
                        // An empty cursor or a missing column leaves the path unset.
                        int columnIndex = cursor.getColumnIndex(columnName);
                        if (cursor.moveToFirst() && columnIndex >= 0) {
                            selectedFilePath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }
                }
            } else {
                android.util.Log.w(TAG, "currently can't determine file path for type '" + requestCode + "' without data");
            }
        }
        // when file path can't be determined, leave no chance to do some stuff with media.
        if (StringUtils.isEmpty(selectedFilePath)) {
            android.util.Log.w(TAG, "can't determine selectedFilePath");
            return null;
        }
        MediaSelectDataObject vo = new MediaSelectDataObject();
        vo.setMediaType(mediaType);
        vo.setSelect(select);
        vo.setFilePath(selectedFilePath);
        return vo;
    }

    /**
     * select/take media from activity
     *
     * @param activity  Activity
     * @param requestCode Integer
     * @param file        File
     * @param titleRes    Integer
     * @return boolean
     */
    public static boolean selectMedia(Activity activity, Fragment fragment, int requestCode, File file, int titleRes) {
        return selectMedia(activity, fragment, requestCode, file, titleRes, null);
    }

    /**
     * select/take media from activity
     *
     * @param activity  Activity
     * @param requestCode Integer
     * @param file        File
     * @return boolean
     */
    public static boolean selectMedia(Activity activity, Fragment fragment, int requestCode, File file) {
        return selectMedia(activity, fragment, requestCode, file, 0, null);
    }

    /**
     * select/take media from activity
     *
     * @param activity    Activity
     * @param requestCode Integer
     * @param file        File
     * @param titleRes    Integer
     * @return boolean
     */
    public static boolean selectMedia(Activity activity, Fragment fragment, int requestCode, File file, int titleRes, Map<String, Object> extras) {
        android.util.Log.d(TAG, "selectMedia: " + requestCode);
        Intent intent = null;
        // With both activity and fragment null this throws a NullPointerException before the final
        // warning can be reached.
        Context context = activity == null ? fragment.getActivity() : activity;
        switch (requestCode) {
            case TAKE_PHOTO_CODE:
                if (file != null) {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The photo file must exist beforehand, because the camera writes straight to
                    // this URI. From Android 7 a file URI may not leave the app, so the app's
                    // FileProvider hands out a content URI, as the reporter does.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT < 24 ? Uri.fromFile(file)
                            : FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file));
                } else {
                    android.util.Log.w(TAG, "currently can't take photo without a given file");
                }
                break;
            case TAKE_VIDEO_CODE:
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                break;
            case TAKE_AUDIO_CODE:
                intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                break;
            case SELECT_PHOTO_CODE:
                // Picks from EXTERNAL_CONTENT_URI, the external storage volume holding the user's
                // photos.
                intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                break;
            case SELECT_VIDEO_CODE:
                intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.INTERNAL_CONTENT_URI);
                break;
            case SELECT_AUDIO_CODE:
                intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("audio/*");
                break;
        }
        if (extras != null && intent != null) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                // Only String and Integer values are copied; values of any other type are silently
                // dropped.
                if (entry.getValue() instanceof String) {
                    intent.putExtra(entry.getKey(), (String) entry.getValue());
                } else if (entry.getValue() instanceof Integer) {
                    intent.putExtra(entry.getKey(), (Integer) entry.getValue());
                }
            }
        }
        if (titleRes != 0 && intent != null) {
            // Wrapping happens after the extras are added, so the extras stay on the inner intent.
            intent = Intent.createChooser(intent, context.getString(titleRes));
        }
        if (intent == null) {
            android.util.Log.w(TAG, "can't determine intent");
            // Returns true even though nothing was started, so callers cannot tell an unknown code
            // from a successful launch.
            return true;
        } else {
            // check if we can handle our intent. If available, call the intent. Otherwise output a dialog, that no valid action for this case can be found.
            // intent is definitely a requested operation that can/should not proceedIntent itself
            if (activity != null) {
                if (isIntentAvailable(activity, intent, requestCode)) {
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    // False means no activity can handle the intent; callers use it to show a "no
                    // app" message.
                    return false;
                }
            } else if (fragment != null) {
                if (isIntentAvailable(fragment.getActivity(), intent, requestCode)) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    return false;
                }
            } else {
                android.util.Log.w(TAG, "called selectMedia without activity/fragment");
            }
        }
        return true;
    }
}
