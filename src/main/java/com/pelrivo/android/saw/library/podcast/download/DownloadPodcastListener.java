/*
 * Callbacks DownloadPodcastTask makes for one episode: started before the transfer, progress as
 * whole percentages, then completed or cancelled.
 */
package com.pelrivo.android.saw.library.podcast.download;

import com.pelrivo.android.saw.library.mediaplayer.data.PodcastEpisodeDataObject;

public interface DownloadPodcastListener {

	public void onDownloadStarted(PodcastEpisodeDataObject dob);

	public void onDownloadProgress(PodcastEpisodeDataObject dob, int percent);

	public void onDownloadCompleted(PodcastEpisodeDataObject dob);

	public void onDownloadCancelled(PodcastEpisodeDataObject dob);


}
