/*
 * Tells which branded variant of the app is running by looking for a fixed substring in its
 * package name. Because the checks use contains, a package name with a suffix still matches, and
 * one name could match more than one variant. The scheme check pairs each variant with the single
 * intent-filter scheme that variant accepts.
 */
package com.pelrivo.android.saw.library.util;

import android.content.Context;

import org.apache.commons.lang3.StringUtils;

public class ChannelHelper {

    public static boolean is1AWebradio (Context context) {
        return context.getPackageName().contains("app_1a_webradio");
    }

    public static boolean isEgoFM (Context context) {
        return context.getPackageName().contains("egofm");
    }

    /**
     * True only when the scheme, matched with StringUtils.equals, belongs to the running app variant; an unknown
     * variant supports no scheme.
     */
    public static boolean isIntentFilterSchemeSupportedByApp (Context context, String intentFilterScheme) {
        // Each && binds tighter than ||, so each line is one variant-and-scheme pair. For example,
        // a package containing "musikwelt" with scheme "musikwelt" gives true, but the same
        // package with scheme "saw" gives false.
        return isSAW(context) && StringUtils.equals ("saw", intentFilterScheme) ||
                isMusikWelt(context) && StringUtils.equals ("musikwelt", intentFilterScheme) ||
                is1AWebradio(context) && StringUtils.equals ("webradio1a", intentFilterScheme) ||
                isRockland(context) && StringUtils.equals ("rockland", intentFilterScheme);
    }

    public static boolean isMusikWelt (Context context) {
        return context.getPackageName().contains("musikwelt");
    }

    public static boolean isRockland (Context context) {
        return context.getPackageName().contains("rockland");
    }

    public static boolean isSAW (Context context) {
        return context.getPackageName().contains("radiosaw");
    }
}
