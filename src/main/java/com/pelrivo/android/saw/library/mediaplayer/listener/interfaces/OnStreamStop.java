package com.pelrivo.android.saw.library.mediaplayer.listener.interfaces;

import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;

/**
 * Listener called when a stream stops; the flag tells a user stop apart from one caused by an
 * error.
 */
public interface OnStreamStop
{

	/**
	 * @param dataObject {@link PlayableDataObject}
	 * @param fromUser was the stopping initiated by the user (true) or an error occurred (false)
	 */
	void onStreamStopped( PlayableDataObject dataObject, boolean fromUser );
}
