/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelrivo.android.saw.library.mediaplayer.DAB.callback;

public class DABCallback {
}
