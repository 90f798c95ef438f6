/*
 * Static helper that hands stream-channel loading on to a ChannelProvider.
 */
package app.channel.api;

import android.content.Context;

import java.util.List;

public final class ChannelHelper2 {
	/**
	 * The raw List holds whatever getStreamChannels returns.
	 */
	public static List loadStreamChannels(ChannelProvider channelProvider, Context context) {
		return channelProvider.getStreamChannels(context);
	}

	public static String getUserAgent(ChannelProvider channelProvider) {
		return null;
	}
}
