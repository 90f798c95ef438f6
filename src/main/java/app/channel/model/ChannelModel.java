/*
 * Serializable description of a channel or folder of channels: ids, display text, stream and cover
 * URLs, and optional children. Fields are public and set directly by callers; the copy constructor
 * gives tasks their own snapshot of the top-level values.
 */
package app.channel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelModel implements Serializable {
	public String channelId;
	public String name;
	public String shortDesc;
	public String streamUrl;
	public String coverUrl;
	public String channelKey;
	/**
	 * True makes FetchChannelsTask publish the channel as a browsable folder, false as a playable
	 * item.
	 */
	public boolean isBrowsable;
	public boolean fetchIcyMetadata = true;
	public List<ChannelModel> subChannels;
	public Object tag;
	/**
	 * 0 makes FetchChannelsTask hint list for child folders and grid for playable children; any
	 * other value is sent for both hints.
	 */
	public int subChannelsContentStyle = 0;
	public String trackingData;

	public ChannelModel() {
	}

	@Override
	public String toString() {
		return "ChannelModel{" +
				"channelId='" + (channelId == null ? "null" : channelId) + '\'' +
				", name='" + (name == null ? "null" : name) + '\'' +
				", shortDesc='" + (shortDesc == null ? "null" : shortDesc) + '\'' +
				", streamUrl='" + (streamUrl == null ? "null" : streamUrl) + '\'' +
				", coverUrl='" + (coverUrl == null ? "null" : coverUrl) + '\'' +
				", channelKey='" + (channelKey == null ? "null" : channelKey) + '\'' +
				", isBrowsable=" + isBrowsable + '\'' +
				", fetchIcyMetadata=" + fetchIcyMetadata + '\'' +
				", subChannels=" + (subChannels == null ? "null" : subChannels) + '\'' +
				", tag=" + (tag == null ? "null" : tag) + '\'' +
				", subChannelsContentStyle=" + subChannelsContentStyle + '\'' +
				", trackingData='" + (trackingData == null ? "null" : trackingData) + '\'' +
				'}';
	}

	public ChannelModel(ChannelModel channelModel) {
		this.channelId = channelModel.channelId;
		this.name = channelModel.name;
		this.shortDesc = channelModel.shortDesc;
		this.streamUrl = channelModel.streamUrl;
		this.coverUrl = channelModel.coverUrl;
		this.channelKey = channelModel.channelKey;
		this.isBrowsable = channelModel.isBrowsable;
		this.fetchIcyMetadata = channelModel.fetchIcyMetadata;
		// The tag object is shared with the source, not duplicated.
		this.tag = channelModel.tag;
		this.subChannelsContentStyle = channelModel.subChannelsContentStyle;
		// A source with null children leaves this copy's list null.
		if (channelModel.subChannels != null) {
			// New list with the same child objects: adding or removing children here leaves the
			// source list alone, but edits to a child are seen by both.
			this.subChannels = new ArrayList<>(channelModel.subChannels);
		}
		this.trackingData = channelModel.trackingData;
	}
}
