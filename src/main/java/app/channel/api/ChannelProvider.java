/*
 * Source of channel data: top-level and child lists, artwork as a URI or bitmap, and the song-info
 * URL built from query parameters.
 */
package app.channel.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import app.channel.model.ChannelModel;

import java.util.List;
import java.util.Map;

public interface ChannelProvider {
	String customUserAgent();
	List<ChannelModel> getChannels(Context context);
	List<ChannelModel> getStreamChannels(Context context);
	List<ChannelModel> getSubChannels(Context context, ChannelModel parentChannel);
	/**
	 * FetchChannelsTask asks for a bitmap only when this returns Uri.EMPTY, and calls equals on
	 * the result, so null is not allowed.
	 */
	Uri getIconUriForChannel(Context context, ChannelModel channel);
	Bitmap getBitmapForChannel(Context context, ChannelModel channel);
	/**
	 * A null or empty return makes FetchSongInfoTask skip the request.
	 */
	String getSongInfoURLWithQueryParams(Context context, Map<String, String> queryParams);
}
