/*
 * Receives a position the user picked on the seek bar.
 */
package com.pelrivo.android.saw.library.mediaplayer.position;

public interface PositionUpdate {

	 void onPositionUpdate(int position);
}
