/*
 * Getters and savers for an int position and an int duration.
 */
package com.pelrivo.android.saw.library.protocal;

public interface Seekable {

    public int getPosition();

    public int getDuration();

    public void savePosition(int position);

    public void saveDuration(int position);

}
