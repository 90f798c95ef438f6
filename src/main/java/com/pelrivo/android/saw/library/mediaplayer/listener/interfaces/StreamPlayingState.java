package com.pelrivo.android.saw.library.mediaplayer.listener.interfaces;

import com.pelrivo.android.saw.library.mediaplayer.state.StreamType;

/**
 * Stream lifecycle callbacks keyed by stream type rather than by data object, so implementers get
 * no data object here.
 */
public interface StreamPlayingState
{

	/**
	 * @param type the type of the stream where the error occurred
	 * @param error a throwable for the error (may be null)
	 */
	void onStreamError( StreamType type, Throwable error );

	/**
	 * called if the stream could not be initialized
	 */
	void onStreamStartFailed();

	/**
	 * called if the stream was actively started
	 * 
	 * @param type the type of the stream
	 */
	void onStreamStarted( StreamType type );

	/**
	 * called if the stream was stopped
	 * 
	 * @param mediaFeedType the type of the stream
	 */
	void onStreamStopped( StreamType mediaFeedType );
}
