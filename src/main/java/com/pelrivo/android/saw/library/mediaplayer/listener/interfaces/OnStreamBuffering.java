package com.pelrivo.android.saw.library.mediaplayer.listener.interfaces;

import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;

/**
 * Listener told when a stream enters or leaves buffering, with the data object the change applies
 * to.
 */
public interface OnStreamBuffering
{

	/**
	 * @param dataObject {@link PlayableDataObject}
	 * @param isBuffering true if the stream is currently buffering
	 */
	void onStreamBuffering( PlayableDataObject dataObject, boolean isBuffering );
}
