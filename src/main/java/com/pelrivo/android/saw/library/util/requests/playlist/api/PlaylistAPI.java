package com.pelrivo.android.saw.library.util.requests.playlist.api;

import com.pelrivo.android.saw.library.util.requests.playlist.response.PlaylistResponse;
import com.pelrivo.android.saw.library.util.requests.playlist.response.ServerResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Retrofit interface for playlist queries and likes on the same endpoint.
 */
public interface PlaylistAPI {


	/**
	 * API call for playlist by day
	 *
	 * @param day      Format: yyyy-mm-dd.
	 * @param radios   Value of the "c" query parameter.
	 * @param callback Callback function.
	 */
    @GET("/get-playlist-day.php")
    void getFeedByDay(@Query("d") String day, @Query("c") String radios, Callback<PlaylistResponse> callback);

	/**
	 * Both values go as query parameters of a POST to the endpoint root, not in the request body.
	 */
	@POST("/")
	void sendPlaylistLike(@Query("devicekey") String key, @Query("titelid") String id, Callback<ServerResponse> callback);
}
