/*
 * Callbacks for a new playable item, an update to the current one, and a change of its stream
 * type.
 */
package com.pelrivo.android.saw.library.mediaplayer.listener.interfaces;

import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.saw.library.mediaplayer.state.StreamType;

public interface OnStreamDataChanged
{

	void onStreamDataChanged( PlayableDataObject dataObject );

	void onStreamDataUpdated( PlayableDataObject dataObject );

	void onStreamTypeChanged( StreamType type );
}
