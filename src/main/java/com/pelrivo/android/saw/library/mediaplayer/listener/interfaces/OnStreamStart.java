/*
 * A single callback that tells a listener playback of a playable item has started.
 */
package com.pelrivo.android.saw.library.mediaplayer.listener.interfaces;

import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;

public interface OnStreamStart
{

	/**
	 * @param dataObject {@link PlayableDataObject}
	 */
	void onStreamStart( PlayableDataObject dataObject );
}
