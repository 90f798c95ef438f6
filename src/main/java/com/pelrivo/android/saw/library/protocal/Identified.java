/*
 * Exposes an int id; SeekAndSave combines it with Seekable and SavedPath.
 */
package com.pelrivo.android.saw.library.protocal;

public interface Identified {

    public int id();

}
