/*
 * Loads either the top-level channel list or the children of one parent channel on AsyncTask's
 * worker thread, turns them into MediaItems for a pending media-browser request, and tells the
 * caller what was loaded. The given Context is also used as the ChannelCallback, so it must
 * implement that interface. doInBackground chooses the provider call by whether a parent was
 * given; onPostExecute then answers the Result and fires the matching callback on the main thread.
 */
package app.channel.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.util.Log;

import app.channel.api.ChannelCallback;
import app.channel.api.ChannelProvider;
import app.channel.model.ChannelModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class FetchChannelsTask extends AsyncTask<String, Void, List<ChannelModel>> {

    private final Context appContext;
    private final ChannelProvider channelProvider;
    /**
     * Pending browser reply; each branch of onPostExecute calls sendResult on it once.
     */
    private final androidx.media.MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> browserResult;
    private final ChannelCallback callback;
    /**
     * Null means the root level is being loaded.
     */
    private final ChannelModel parentChannel;

    public FetchChannelsTask(Context context, ChannelProvider channelProvider, androidx.media.MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        this(context, channelProvider, result, null);
    }

    public FetchChannelsTask(Context context, ChannelProvider channelProvider, androidx.media.MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result, ChannelModel parentChannel) {
        this.appContext = context;
        this.channelProvider = channelProvider;
        this.browserResult = result;
        // Throws ClassCastException here unless the context implements ChannelCallback.
        this.callback = (ChannelCallback) context;
        this.parentChannel = parentChannel;
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .readTimeout(3000, TimeUnit.MILLISECONDS)
                .writeTimeout(5000, TimeUnit.MILLISECONDS)
                .build();
    }

    @Override
    protected List<ChannelModel> doInBackground(String... strings) {
        return loadChannels(appContext, channelProvider);
    }

    /**
     * Runs on the worker thread, so provider calls made here stay off the main thread.
     */
    private List<ChannelModel> loadChannels(Context appContext, ChannelProvider channelProvider) {
        Log.d("FetchChannelsTask", "getStreamChannels");
        if (parentChannel == null) {
            return channelProvider.getChannels(appContext);
        } else {
            return channelProvider.getSubChannels(appContext, parentChannel);
        }
    }

    @Override
    protected void onPostExecute(List<ChannelModel> channelModels) {
        super.onPostExecute(channelModels);
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        // Only a non-empty list is converted; null and empty are handled alike below.
        if (channelModels != null && channelModels.size() > 0) {
            mediaItems.addAll(buildMediaItems(appContext, channelProvider, channelModels));
            if (parentChannel == null) {
                this.callback.onStreamChannelsLoaded(channelModels);
            } else {
                this.callback.onSubChannelsLoaded(parentChannel.channelId, channelModels);
            }
            // The callback sees the models before the browser receives the items.
            browserResult.sendResult(mediaItems);
        } else {
            // A null answer tells the browser there is no content; only the root level reports
            // onChannelsEmpty, and an empty sub-folder is silent.
            browserResult.sendResult(null);
            if (parentChannel == null) {
                this.callback.onChannelsEmpty();
            }
        }
    }

    private List<MediaBrowserCompat.MediaItem> buildMediaItems(Context appContext, ChannelProvider channelProvider, List<ChannelModel> channelModels) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        MediaDescriptionCompat.Builder ob;
        for (ChannelModel channel : channelModels) {
            ob = new MediaDescriptionCompat.Builder()
                    .setMediaId(channel.channelId);
            // A null or empty name or description leaves title or subtitle unset.
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(channel.name)) {
                ob.setTitle(channel.name);
            }
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(channel.shortDesc)) {
                ob.setSubtitle(channel.shortDesc);
            }
            Uri artworkUri = channelProvider.getIconUriForChannel(appContext, channel);
            // Uri.EMPTY signals no artwork URI, so a bitmap is asked for instead.
            if (artworkUri.equals(Uri.EMPTY)) {
                ob.setIconBitmap(channelProvider.getBitmapForChannel(appContext, channel));
            } else {
                ob.setIconUri(artworkUri);
            }
            int flag;
            if (channel.isBrowsable) {
                Bundle channelExtras = new Bundle();
                // Example: style 0 sends browsable 1 and playable 2; style 2 sends 2 for both.
                if (channel.subChannelsContentStyle == 0) {
                    // 1 = list items, 2 = grid items
                    channelExtras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
                    channelExtras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 2);
                } else {
                    channelExtras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", channel.subChannelsContentStyle);
                    channelExtras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", channel.subChannelsContentStyle);
                }
                ob.setExtras(channelExtras);
                // Only browsable items get content-style extras; playable items carry none.
                flag = MediaBrowserCompat.MediaItem.FLAG_BROWSABLE;
            } else {
                flag = MediaBrowserCompat.MediaItem.FLAG_PLAYABLE;
            }
            MediaDescriptionCompat mediaDescription = ob.build();
            MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(mediaDescription, flag);
            mediaItems.add(item);
        }
        return mediaItems;
    }
}
