/*
 * Combines Seekable, SavedPath and Identified for items that need all three.
 */
package com.pelrivo.android.saw.library.protocal;

public interface SeekAndSave extends Seekable, SavedPath, Identified {

}
