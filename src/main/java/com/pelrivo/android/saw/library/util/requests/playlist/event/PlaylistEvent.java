package com.pelrivo.android.saw.library.util.requests.playlist.event;

import com.pelrivo.android.saw.library.util.requests.playlist.response.PlaylistResponse;

import k.c.a.m;

/**
 * Data event.
 */
public class PlaylistEvent {
	/**
	 * Null when the request failed.
	 */
	public final PlaylistResponse playlistResponse;
	/**
	 * The date that was requested, echoed back whether or not the request succeeded.
	 */
	public final m requestDate;

	public PlaylistEvent(PlaylistResponse playlistResponse, m requestDate) {
		this.playlistResponse = playlistResponse;
		this.requestDate = requestDate;
	}
}
