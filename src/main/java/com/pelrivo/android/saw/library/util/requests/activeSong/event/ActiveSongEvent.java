/*
 * Immutable pairing of an active song response with a Retrofit error, both set once by the
 * constructor and read through public final fields.
 */
package com.pelrivo.android.saw.library.util.requests.activeSong.event;

import com.pelrivo.android.saw.library.util.requests.activeSong.response.ActiveSongResponse;

import retrofit.RetrofitError;

/**
 * Data event.
 */
public class ActiveSongEvent {
	public final ActiveSongResponse activeSongResponse;
	public final RetrofitError error;

	public ActiveSongEvent(ActiveSongResponse activeSongResponse, RetrofitError error) {
		this.activeSongResponse = activeSongResponse;
		this.error = error;
	}
}
