/*
 * Static wrappers over Android's Log that prefix every tag and drop messages whose level flag is
 * off. Verbose logging is off by default, while warnings and errors are on.
 */
package app.konsole.log;

import android.util.Log;

public class KonsoleLog {
    /**
     * Prepended to each tag, so logError("Net", m) logs under the tag "KonsoleToolsLibrary - Net".
     */
    private static String TAG_PREFIX = "KonsoleToolsLibrary - ";
    public static boolean verboseEnabled = false;
    public static boolean warningEnabled = true;
    public static boolean errorEnabled = true;

    public static void logError(String tag, String message) {
        if (errorEnabled) Log.e(TAG_PREFIX + tag, message);
    }

    public static void logVerbose(String tag, String message) {
        if (verboseEnabled) Log.v(TAG_PREFIX + tag, message);
    }

    public static void logWarning(String tag, String message) {
        if (warningEnabled) Log.w(TAG_PREFIX + tag, message);
    }
}
