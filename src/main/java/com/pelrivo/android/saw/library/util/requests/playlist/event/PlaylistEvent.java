/*
 * Event that RequestMain posts on the default EventBus after a playlist fetch, carrying the
 * requested date and a null response on failure.
 */
package com.pelrivo.android.saw.library.util.requests.playlist.event;

import com.pelrivo.android.saw.library.util.requests.playlist.response.PlaylistResponse;

import org.joda.time.LocalDate;

/**
 * Data event.
 */
public class PlaylistEvent {
	public final PlaylistResponse playlistResponse;
	public final LocalDate requestDate;

	public PlaylistEvent(PlaylistResponse playlistResponse, LocalDate requestDate) {
		this.playlistResponse = playlistResponse;
		this.requestDate = requestDate;
	}
}
