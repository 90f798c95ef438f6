package com.pelrivo.android.saw.library.util.requests.activeSong.api;

import com.pelrivo.android.saw.library.util.requests.activeSong.response.ActiveSongResponse;

import retrofit.Callback;
import retrofit.http.GET;

/**
 * Retrofit interface for the active song; the endpoint root itself returns the song.
 */
public interface ActiveSongAPI {

	/**
	 * API call for the currently playing song
	 *
	 * @param callback Callback function.
	 */
	@GET("/")
	void getSong(Callback<ActiveSongResponse> callback);
}
