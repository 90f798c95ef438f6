package com.pelrivo.android.library.play_services.fcm;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pelrivo.android.library.play_services.PlayServicesHelper;
import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.library.util.SettingsHelper;

import org.apache.commons.lang3.StringUtils;

public class FCMHelper {

    public interface IFCMRegistrationIdSender {
        void sendRegistrationId(Context context);
    }

    private static final String TAG = "FCMHelper";
    private static final String SETTINGS_KEY_REGISTRATION_ID = "REGISTRATION_ID";

    public static void checkFCMRegistration(final Context context, IFCMRegistrationIdSender fcmRegistrationIdSender) {
        // A null activity means no dialog is shown; a missing or outdated Play Services install
        // simply skips registration.
        if (PlayServicesHelper.checkPlayServices(context, null)) {
            registerInBackground(context, fcmRegistrationIdSender);
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Gets the stored FCM registration id, if there is one.
     * <p/>
     * If result is empty, no registration id has been stored.
     *
     * @return registration id, or empty string if there is no existing
     * registration id.
     */
    public static String getRegistrationId(Context context) {
        String registrationId = SettingsHelper.getString(context, SETTINGS_KEY_REGISTRATION_ID);
        // StringUtils.isEmpty decides which stored values count as missing; any value it accepts makes this return
        // the empty string instead of the stored text.
        if (StringUtils.isEmpty(registrationId)) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        return registrationId;
    }


    /**
     * Fetches the FCM instance id token asynchronously.
     * <p/>
     * Stores the token in the application's settings and hands it to the
     * backend sender.
     */
    private static void registerInBackground(final Context context, IFCMRegistrationIdSender fcmRegistrationIdSender) {

        // The callback runs later, so this method returns before the token is stored or sent.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure nothing is stored, so any earlier stored id stays in place.
                        if (!task.isSuccessful()) {
                            android.util.Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        if (task.getResult() != null) {
                            // The token is stored before the sender runs, and the sender gets only
                            // the context, so it must read the id back through getRegistrationId.
                            storeRegistrationId(context, task.getResult().getToken());
                            sendRegistrationIdToBackend(context, fcmRegistrationIdSender, task.getResult().getToken());
                        } else {
                            Log.e(TAG, "FCM REGISTRATION TOKEN NULL");
                        }
                    }
                });
    }

    /**
     * Delivers the registration id to the backend through the given sender, if one is defined.
     * <p/>
     * The sender is only handed the context.
     *
     * @param registrationId registrationId fetched from Google Play Services
     */
    protected static void sendRegistrationIdToBackend(Context context, IFCMRegistrationIdSender fcmRegistrationIdSender, String registrationId) {
        // A null sender is allowed; the token is still stored, only the backend delivery is
        // skipped.
        if (fcmRegistrationIdSender == null) {
            Log.w(TAG, "no registrationId sender defined");
        } else {
            fcmRegistrationIdSender.sendRegistrationId(context);
        }
    }

    /**
     * Stores the registration ID in the application's settings.
     *
     * @param context        application's context.
     * @param registrationId registration ID
     */
    protected static void storeRegistrationId(Context context, String registrationId) {
        SettingsHelper.set(context, SETTINGS_KEY_REGISTRATION_ID, registrationId);
    }


}
