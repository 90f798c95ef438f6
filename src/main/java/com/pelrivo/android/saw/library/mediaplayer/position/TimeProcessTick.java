/*
 * Callback that receives each new position a TimeTask publishes.
 */
package com.pelrivo.android.saw.library.mediaplayer.position;

public interface TimeProcessTick {

    void onTick(int position);
}
