/*
 * Reports whether telephony is usable, meaning the SIM is ready; a missing telephony service gives
 * false.
 */
package com.pelrivo.android.library.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * easy phone helper
 *
 */
public class PhoneHelper {
    public static boolean isTelephonyEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
