/*
 * Callbacks the fetch tasks call on the main thread when channels or song metadata arrive.
 */
package app.channel.api;

import app.channel.model.ChannelModel;

import java.util.List;

public interface ChannelCallback {
    void onStreamChannelsLoaded(List<ChannelModel> channels);
    void onSubChannelsLoaded(String channelId, List<ChannelModel> channels);
    void onSongInfoLoaded(String title, String artist, String imgUrl);
    /**
     * Sent only when the top-level list comes back null or empty.
     */
    void onChannelsEmpty();
}
