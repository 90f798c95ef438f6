/*
 * Looks up the current song for one channel on AsyncTask's worker thread. The provider builds a
 * URL from the channel id and key and the title/artist pair; OkHttp fetches it and the JSON reply
 * is parsed. The "d" array is searched for the first entry whose "streamkey" equals the channel
 * key, and missing title or artist fall back to the channel's name and short description. A
 * non-empty result reaches onSongInfoLoaded on the main thread; any failure gives null and no
 * callback.
 */
package app.channel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import app.channel.api.ChannelCallback;
import app.channel.api.ChannelProvider;
import app.channel.model.ChannelModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchSongInfoTask extends AsyncTask<String, Void, Map<String, String>> {

	private final Context appContext;
	private final ChannelProvider channelProvider;
	private final ChannelModel channel;
	private final Pair<String, String> titleArtistPair;
	private final ChannelCallback callback;
	private final OkHttpClient httpClient;

	public FetchSongInfoTask(Context context, ChannelProvider channelProvider, Pair<String, String> titleArtistPair, ChannelModel channel) {
		this.appContext = context;
		this.channelProvider = channelProvider;
		this.callback = (ChannelCallback) context;
		// Copied so later changes to the caller's model don't alter the fields read during the
		// background run.
		this.channel = new ChannelModel(channel);
		this.titleArtistPair = titleArtistPair;
		// Connect and read give up after 3 s, write after 5 s.
		this.httpClient = new OkHttpClient.Builder()
				.connectTimeout(3000, TimeUnit.MILLISECONDS)
				.readTimeout(3000, TimeUnit.MILLISECONDS)
				.writeTimeout(5000, TimeUnit.MILLISECONDS)
				.build();
	}

	@Override
	protected Map<String, String> doInBackground(String... strings) {
		return fetchSongInfo(appContext, channelProvider);
	}

	private Map<String, String> fetchSongInfo(Context appContext, ChannelProvider channelProvider) {
		Log.d("FetchSongInfoTask", "getStreamInfo");
		Map<String, String> queryParams = new HashMap<>();
		queryParams.put("channelId", channel.channelId);
		queryParams.put("channelKey", channel.channelKey);
		// The pair must not be null; its values go into the map as they are, even when null.
		queryParams.put("title", titleArtistPair.first);
		queryParams.put("artist", titleArtistPair.second);
		String songInfoURL = channelProvider.getSongInfoURLWithQueryParams(appContext, queryParams);
		if (org.apache.commons.lang3.StringUtils.isEmpty(songInfoURL)) {
			return null;
		}
		Request request = new Request.Builder()
				.url(songInfoURL)
				.build();
		Response response;
		try {
			// A blocking call, which is acceptable because this runs on the worker thread.
			response = httpClient.newCall(request).execute();
			// Non-2xx replies end the run with no callback.
			if (!response.isSuccessful()) {
				return null;
			}
			String jsonStr = response.body().string();
			if (org.apache.commons.lang3.StringUtils.isEmpty(jsonStr)) {
				return null;
			}
			JSONObject jsonObject = new JSONObject(jsonStr);
			Map<String, String> result = new HashMap<>();
			// Without "d" only a title is returned, so the callback gets null artist and cover.
			if (!jsonObject.has("d")) {
				result.put("title", channel.name);
				return result;
			}
			JSONArray jsonArray = jsonObject.getJSONArray("d");
			if (jsonArray != null && jsonArray.length() > 0) {
				JSONObject songInfo = null;
				for (int i = 0; i < jsonArray.length(); i ++) {
					JSONObject candidate = jsonArray.getJSONObject(i);
					String streamingKey = candidate.optString("streamkey", "");
					// optString defaults to "", so a channel with a null key never matches an
					// entry.
					if (org.apache.commons.lang3.StringUtils.equals(streamingKey, channel.channelKey)) {
						songInfo = candidate;
						break;
					}
				}
				// Example: d=[{"streamkey":"k1","title":"Song","artist":""}] with key k1 and
				// shortDesc "Hits" gives title "Song", artist "Hits", cover null.
				if (songInfo != null && songInfo.length() > 0) {
					String title = null;
					if ( songInfo.has("title")) {
						Object tmp = songInfo.get("title");
						// Non-string values, such as JSON null or numbers, are ignored and fall
						// back below.
						if (tmp instanceof String) {
							title = songInfo.getString("title");
						}
					}
					if (org.apache.commons.lang3.StringUtils.isEmpty(title)) {
						title = channel.name;
					}
					result.put("title", title);

					String artist = null;
					if (songInfo.has("artist")) {
						Object tmp = songInfo.get("artist");
						if (tmp instanceof String) {
							artist = songInfo.getString("artist");
						}
					}
					if (org.apache.commons.lang3.StringUtils.isEmpty(artist)) {
						artist = channel.shortDesc;
					}
					result.put("artist", artist);

					String img = null;
					if (songInfo.has("coverurl")) {
						Object tmp = songInfo.get("coverurl");
						if (tmp instanceof  String) {
							img = songInfo.getString("coverurl");
						}
					}
					// Stored even when null; there is no fallback for the cover.
					result.put("cover", img);
				} else {
					// No matching entry: only the channel name is returned as title.
					result.put("title", channel.name);
				}
			} else {
				result.put("title", channel.name);
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Map<String, String> song) {
		super.onPostExecute(song);
		// Any returned map holds at least a title key, so this skips only the null result.
		if (song != null && song.size() > 0) {
			this.callback.onSongInfoLoaded(song.get("title"), song.get("artist"), song.get("cover"));
		}
	}
}
