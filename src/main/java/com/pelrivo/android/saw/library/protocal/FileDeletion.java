/*
 * Success and error callbacks for deleting a file, each given its URL.
 */
package com.pelrivo.android.saw.library.protocal;

import java.net.URL;

public interface FileDeletion {

    public void onFileDelete(URL url);

    public void onFileDeleteError(URL url);

}
