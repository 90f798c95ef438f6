package com.pelrivo.android.saw.library.mediaplayer.DAB.listener;

import android.graphics.Bitmap;

/**
 * Hears the data that comes with a DAB service: slide show images and dynamic label text. Either
 * may be null when the data could not be decoded.
 */
public interface DMBPlayerDataChanged {
    void onImageChanged(Bitmap image);

    void onTextChanged(String text);
}
