package com.pelrivo.android.saw.library.util.requests;

import android.util.Log;

import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.util.Internet;
import com.pelrivo.android.saw.library.util.requests.activeSong.api.ActiveSongAPI;
import com.pelrivo.android.saw.library.util.requests.activeSong.response.ActiveSongResponse;
import com.pelrivo.android.saw.library.util.requests.playlist.api.PlaylistAPI;
import com.pelrivo.android.saw.library.util.requests.playlist.event.PlaylistEvent;
import com.pelrivo.android.saw.library.util.requests.playlist.response.PlaylistResponse;
import com.pelrivo.android.saw.library.util.requests.playlist.response.ServerResponse;

import de.greenrobot.event.EventBus;

import org.joda.time.LocalDate;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Static entry points that build a new Retrofit adapter per call; every request is asynchronous
 * and answers through a callback or an event.
 */
public class RequestMain {
	/**
	 * Get the currently playing song.
	 *
	 * @param endpoint Endpoint point URL.
	 */
	public static void getActiveSong(String endpoint, Callback<ActiveSongResponse> callback) {


		// Set endpoint point URL, set log level and create REST adapter
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint(endpoint)
				.build();

		// Create the active song API
		ActiveSongAPI api = restAdapter.create(ActiveSongAPI.class);
		// The log level is set after the API proxy is created; it still applies because it is read
		// when each request runs.
		restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);

		// Fetch the active song
		api.getSong(callback);
	}

	/**
	 * Get playlist data for a specific day.
	 *
	 * @param endpoint Endpoint point URL.
	 * @param date     LocalDate object, which contain requested date.
	 */
	public static void getPlaylistDataByDate(String endpoint, final LocalDate date, String radios) {
		// The date is formatted as yyyy-MM-dd before the request, matching the day format the
		// playlist endpoint expects.
		final String formattedDate = date.toString("yyyy-MM-dd");

		// Set endpoint point URL, set log level and create REST adapter
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint(endpoint)
				.setRequestInterceptor(new RequestInterceptor() {
					@Override
					public void intercept(RequestFacade request) {
						// This runs for every request made through this adapter, so the
						// connectivity check is repeated per request rather than fixed when the
						// adapter is built.
						request.addHeader("Accept", "application/json;versions=1");
						if (Internet.isConnected(Application.getInstance())) {
							// While online, cached responses up to 60 seconds old may be reused.
							int maxAge = 60 * 1; // read from cache for 1 minute
							request.addHeader("Cache-Control", "public, max-age=" + maxAge);
						} else {
							// While offline, only cached data is asked for, and entries up to
							// 86400 seconds (one day) stale are accepted.
							int maxStale = 60 * 60 * 24; // tolerate 1-day stale
							request.addHeader("Cache-Control", "public, only-if-cached, max-stale=" + maxStale);
						}
					}
				})
				.build();

		// Create the playlist API
		PlaylistAPI api = restAdapter.create(PlaylistAPI.class);
		restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);

		// Fetch a list of playlist
		api.getFeedByDay(formattedDate, radios, new Callback<PlaylistResponse>() {

			@Override
			public void success(PlaylistResponse playlist, Response response) {
				Log.e("RequestMain", "getPlaylistData success: " + response.getUrl());
				// The requested date travels with the event so receivers can match the result to
				// the day they asked for.
				EventBus.getDefault().post(new PlaylistEvent(playlist, date));
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				Log.e("RequestMain", "getPlaylistData", retrofitError);
				// On failure the event is still posted with a null playlist, so receivers must
				// check for null instead of waiting for a callback.
				EventBus.getDefault().post(new PlaylistEvent(null, date));
			}
		});
	}

	/**
	 * Fire and forget: both callbacks are empty, so neither a server error nor a network failure
	 * reaches the caller.
	 */
	public static void sendPlaylistLike(String endpoint, String devicekey, String id) {

		// Set endpoint point URL, set log level and create REST adapter
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint(endpoint)
				.build();

		// Create the playlist API
		PlaylistAPI api = restAdapter.create(PlaylistAPI.class);
		restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);

		// Send the like, the result is ignored
		api.sendPlaylistLike(devicekey, id, new Callback<ServerResponse>() {

			@Override
			public void success(ServerResponse playlist, Response response) {
			}

			@Override
			public void failure(RetrofitError retrofitError) {
			}
		});
	}
}
