/*
 * Lets an implementer report whether a broadcast may be downloaded.
 */
package com.pelrivo.android.saw.library.protocal;

public interface BroadcastPermission {

    public boolean isBroadcastDownloadable();

}
