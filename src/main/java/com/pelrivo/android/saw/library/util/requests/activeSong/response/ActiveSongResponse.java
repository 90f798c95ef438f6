/*
 * Parsed active song JSON; the getters hand back the stored a, t, c and dt fields unchanged, with
 * dt as a long.
 */
package com.pelrivo.android.saw.library.util.requests.activeSong.response;

public class ActiveSongResponse {

	// Field names match the JSON keys
	private String a;
	private String t;
	private String c;
	private long dt;

	public String getArtist() {
		return a;
	}

	public String getCover() {
		return c;
	}

	public long getTime() {
		return dt;
	}

	public String getTitle() {
		return t;
	}
}
