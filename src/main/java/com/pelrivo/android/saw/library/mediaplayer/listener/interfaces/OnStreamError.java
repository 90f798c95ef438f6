package com.pelrivo.android.saw.library.mediaplayer.listener.interfaces;

import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;

/**
 * Listener for stream failures, both during playback and when the stream could not be started at
 * all.
 */
public interface OnStreamError
{

	/**
	 * @param dataObject {@link PlayableDataObject}
	 * @param playable_name full name of the current mime-type
	 * @param error the thrown exception (may be null)
	 */
	void onStreamError( PlayableDataObject dataObject, String playable_name, Throwable error );

	/**
	 * @param dataObject {@link PlayableDataObject}
	 */
	void onStreamStartFailed( PlayableDataObject dataObject );
}
