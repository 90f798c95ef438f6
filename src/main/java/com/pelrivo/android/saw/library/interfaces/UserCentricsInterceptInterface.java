/*
 * Exposes one method to JavaScript in a WebView through @JavascriptInterface, so page scripts can
 * read the Usercentrics SDK's user session data as a string.
 */
package com.pelrivo.android.saw.library.interfaces;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.usercentrics.sdk.Usercentrics;

public class UserCentricsInterceptInterface {

    private static final String TAG = "UserCentrix";

    @JavascriptInterface
    public String getUserSessionData() {
        Log.d(TAG, "getUserSessionData");

        return Usercentrics.getInstance().getUserSessionData();
    }
}
