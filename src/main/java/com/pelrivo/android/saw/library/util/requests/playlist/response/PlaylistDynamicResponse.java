/*
 * One parsed dynamic playlist entry; cover and in_future are read as ints, and toString returns
 * only tid, so the object prints as that id.
 */
package com.pelrivo.android.saw.library.util.requests.playlist.response;

public class PlaylistDynamicResponse {

    int cover;
    int in_future;
    String st;
    String tid;

    public int getCover() {
        return cover;
    }

    public int getInFuture() {
        return in_future;
    }

    public String getSt() {
        return st;
    }

    public String getTid() {
        return tid;
    }

    @Override
    public String toString() {
        return tid;
    }
}
