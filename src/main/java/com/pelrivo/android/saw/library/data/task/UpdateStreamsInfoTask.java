/*
 * Fetches playlist information for streams in the background and hands it to a listener as a map
 * keyed by stream key. doInBackground runs on a worker thread: it POSTs to the given URL, parses
 * the reply as a JSON object and returns the array under "d", or null on any I/O or JSON failure.
 * onPostExecute runs on the UI thread and turns each array element into a PlaylistEntry. It then
 * calls the listener exactly once, passing null when no array was obtained.
 */
package com.pelrivo.android.saw.library.data.task;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async task for fetching the information about the playlist.
 * 
 * 
 */
public class UpdateStreamsInfoTask extends AsyncTask<Void, Void, JSONArray> {
	private final static String TAG = UpdateStreamsInfoTask.class
			.getSimpleName();

	/**
	 * Set once by the constructor and read by doInBackground for the request.
	 */
	private String url = null;

	private OnStreamInfoUpdatedListener onStreamInfoUpdatedListener = null;

	public UpdateStreamsInfoTask(String url,
			OnStreamInfoUpdatedListener onStreamInfoUpdatedListener) {
		this.url = url;
		this.onStreamInfoUpdatedListener = onStreamInfoUpdatedListener;
	}

	/**
	 * Sends a POST with no body and reads the whole response entity as a string.
	 */
	@Override
	protected JSONArray doInBackground(Void... voids) {
		JSONArray data = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);

			HttpResponse response = httpClient.execute(httpPost);
			String content = EntityUtils.toString(response.getEntity());
			JSONObject json = new JSONObject(content);
			// A reply without "d" yields null, the same result as a failed request, so the
			// listener cannot tell the two cases apart.
			if (json.has("d")) {
				data = json.getJSONArray("d");
			}
		} catch (IOException e) {
			Log.e(TAG, "can't get data from url: " + url, e);
		} catch (JSONException e) {
			Log.e(TAG, "can't parse json data from url: " + url, e);
		}
		return data;
	}

	@Override
	protected void onPostExecute(JSONArray data) {
		super.onPostExecute(data);

		Map<String, PlaylistEntry> entryMap = null;
		if (data != null) {
			entryMap = new HashMap<String, UpdateStreamsInfoTask.PlaylistEntry>();
			for (int i = 0; i < data.length(); i++) {
				try {
					JSONObject entry = data.getJSONObject(i);

					// Any missing key becomes an empty string, so a field absent from the feed
					// arrives as "" in the entry.
					String streamKey = "";
					if (entry.has("streamkey")) {
						streamKey = entry.getString("streamkey");
					}

					String title = "";
					if (entry.has("title")) {
						title = entry.getString("title");
					}

					String artist = "";
					if (entry.has("artist")) {
						artist = entry.getString("artist");
					}

					String coverURL = "";
					if (entry.has("coverurl")) {
						coverURL = entry.getString("coverurl");
					}

					String start = "";
					if (entry.has("dt_start")) {
						start = entry.getString("dt_start");
					}

					PlaylistEntry playlistEntry = new PlaylistEntry(streamKey,
							title, artist, coverURL, start);

					// Entries are keyed by stream key, so a later element with the same key
					// replaces an earlier one. All elements without "streamkey" share the key "".
					entryMap.put(streamKey, playlistEntry);

				} catch (JSONException e) {
					// A malformed element is skipped, and the loop goes on with the next index.
					Log.e(TAG, "cant read entry for index: " + i);
				}
			}
		}
		// Passes null when doInBackground returned null. Otherwise it passes a map, which is empty
		// when the array had no elements.
		this.onStreamInfoUpdatedListener.onPlaylistLoaded(entryMap);
	}

	public interface OnStreamInfoUpdatedListener {
		/**
		 * This is called if the playlist info was loaded.
		 * 
		 * @param playlist
		 *            The playlist entries by stream key, or null if loading
		 *            failed.
		 */
		public void onPlaylistLoaded(Map<String, PlaylistEntry> playlist);
	}

	/**
	 * One playlist item. Equality and hashing use only streamKey, which matches the key the entry
	 * is stored under in the map.
	 */
	public static class PlaylistEntry {
		public String streamKey;
		public String title;
		public String artist;
		public String coverURL;
		public String start;

		public PlaylistEntry(String streamKey, String title, String artist,
				String coverURL, String start) {
			this.streamKey = streamKey;
			this.title = title;
			this.artist = artist;
			this.coverURL = coverURL;
			this.start = start;
		}

		@Override
		public boolean equals(Object obj) {
			// Returns false for null and for other types before the cast.
			if (!(obj instanceof PlaylistEntry))
				return false;
			if (obj == this)
				return true;

			PlaylistEntry entry = (PlaylistEntry) obj;

			EqualsBuilder equal = new EqualsBuilder();
			equal.append(streamKey, entry.streamKey);
			return equal.isEquals();
		}

		@Override
		public int hashCode() {
			// HashCodeBuilder starts at 11 and multiplies by 31 before adding each value's hash. A
			// null streamKey adds 0, so its hash is 11 × 31 = 341, and any other key gives 341
			// plus the string's hashCode.
			HashCodeBuilder hcc = new HashCodeBuilder(11, 31);
			hcc.append(streamKey);
			return hcc.toHashCode();
		}

		@Override
		public String toString() {
			return "[" + streamKey + "] " + artist + ": " + title;
		}
	}

}
