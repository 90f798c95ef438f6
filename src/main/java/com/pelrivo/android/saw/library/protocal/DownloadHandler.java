/*
 * Download callbacks: start by title, Integer progress, completion as a file string, cancellation
 * as a File.
 */
package com.pelrivo.android.saw.library.protocal;

import java.io.File;

public interface DownloadHandler {

    public void onDownloadStarted(String titel);
    public void onDownloadCompleted(String file);
    public void onDownloadProgress(Integer progress);
    public void onDownloadCancelled(File file);

}
