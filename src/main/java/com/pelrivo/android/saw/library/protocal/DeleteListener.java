/*
 * Single no-argument deletion callback, taken by SavedPath.delete.
 */
package com.pelrivo.android.saw.library.protocal;

public interface DeleteListener {

    public void onDelete();

}
