/*
 * An item with a local path and URL, a SaveState and downloading flag, Context-based update, and
 * delete reporting to a DeleteListener.
 */
package com.pelrivo.android.saw.library.protocal;

import android.content.Context;

import com.pelrivo.android.saw.library.podcast.download.fileHandler.SaveState;

public interface SavedPath {

    public String getPath();
    public String getUrl();
    public SaveState savedState();
    public boolean isDownloading();
    public void delete(final Context c, final DeleteListener listener);
    public void update(Context c);

}
