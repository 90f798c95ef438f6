/*
 * Declares an empty public helper class with no fields or methods.
 */
package com.pelrivo.android.saw.library.util.tracking.infonline;

public class INFOnlineHelper {
}
