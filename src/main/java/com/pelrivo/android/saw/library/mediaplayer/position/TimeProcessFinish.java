/*
 * Callback run when a TimeTask ends without being cancelled.
 */
package com.pelrivo.android.saw.library.mediaplayer.position;

public interface TimeProcessFinish {

	 void onFinish();
}
