/*
 * Opens the system chooser for sending plain text, with subject and body taken from a ShareDTO. A
 * null field is simply left out of the intent, and the chooser title comes from the share_via
 * string resource.
 */
package com.pelrivo.android.library.util;

import android.app.Activity;
import android.content.Intent;

import com.pelrivo.android.library.R;

/**
 * useful class for sharing stuff
 */
public class ShareHelper {

    public static void shareIt(Activity parentActivity, ShareDTO shareDTO) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        if (shareDTO.subject != null) {
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareDTO.subject);
        }

        if (shareDTO.message != null) {
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareDTO.message);
        }
        parentActivity.startActivity(Intent.createChooser(sharingIntent, parentActivity.getText(R.string.share_via)));
    }


    public static class ShareDTO {
        public String subject;

        public String message;

        public ShareDTO(String subject, String message) {
            this.subject = subject;
            this.message = message;
        }
    }
}
