/*
 * Stand-in for ExoPlayer's IMA extension (extension-ima), which no registry serves in the
 * ExoPlayer version the build uses. It requests no ads: on start it reports an ad playback state
 * without ad groups, so AdsMediaSource plays the content on as if the ad tag had no ads.
 * Only the members the media ExoPlayerService calls are here.
 */
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImaAdsLoader implements AdsLoader {

    private final List<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new ArrayList<>();
    @Nullable private Player player;
    @Nullable private AdDisplayContainer adDisplayContainer;

    /** The ad tag is not requested. */
    public ImaAdsLoader(Context context, Uri adTagUri) {
    }

    /** Kept for the caller; no ad is played, so no callback is ever called. */
    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
        callbacks.add(videoAdPlayerCallback);
    }

    /** A plain IMA display container; companion slots set on it stay empty. */
    public AdDisplayContainer getAdDisplayContainer() {
        if (adDisplayContainer == null) {
            adDisplayContainer = ImaSdkFactory.getInstance().createAdDisplayContainer();
        }
        return adDisplayContainer;
    }

    @Override
    public void setPlayer(@Nullable Player player) {
        this.player = player;
    }

    @Override
    public void release() {
        player = null;
        callbacks.clear();
        adDisplayContainer = null;
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
        // No ad media is ever loaded.
    }

    /**
     * The IMA extension fails here unless setPlayer was called first; this stub starts without a
     * player.
     */
    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
                      AdViewProvider adViewProvider, EventListener eventListener) {
        // No ad groups: the content starts at once.
        eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup,
                                   IOException exception) {
    }
}
