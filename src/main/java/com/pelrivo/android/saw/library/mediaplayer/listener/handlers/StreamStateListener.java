package com.pelrivo.android.saw.library.mediaplayer.listener.handlers;

import android.util.Log;

import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.PlayerWatcherService;
import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamBuffering;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamError;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamStart;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamStop;
import com.pelrivo.android.saw.library.mediaplayer.position.PlayerPosition;
import com.pelrivo.android.saw.library.mediaplayer.state.StreamType;
import com.pelrivo.android.saw.library.protocal.SeekAndSave;
import com.pelrivo.android.saw.library.protocal.Seekable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * 
 *  State listener.
 *
 */
public class StreamStateListener extends StreamDataChanged {
    private static final String TAG = StreamStateListener.class.getSimpleName();
    
    // <listener, dataobject>
    private HashMap<OnStreamBuffering, PlayableDataObject> bufferingListeners =
	new HashMap<OnStreamBuffering, PlayableDataObject>();

    // <listener, dataobject>
    private HashMap<OnStreamStart, PlayableDataObject> playListeners =
	new HashMap<OnStreamStart, PlayableDataObject>();
    
    // <listener, dataobject>
    private HashMap<OnStreamStop, PlayableDataObject> stopListeners =
	new HashMap<OnStreamStop, PlayableDataObject>();
    
    private HashMap<OnStreamError, PlayableDataObject> errorListeners = 
    	new HashMap<OnStreamError, PlayableDataObject>();
    
    private void initializeUpdateSeekBar(PlayableDataObject previousStream) {
	if (previousStream instanceof SeekAndSave) {
	    // Player position trackers are keyed by the internal id, which must parse as an int or
	    // this throws NumberFormatException.
	    int playerId = Integer.parseInt(previousStream.getInternalId());
	    int totalDuration = ((SeekAndSave) previousStream).getDuration();
	    int currentDuration = ((SeekAndSave) previousStream).getPosition();
	    
	    Application application = Application.getInstance();
	    
	    PlayerPosition.with(application, playerId).setMax(totalDuration);
	    PlayerPosition.with(application, playerId).setPosition(currentDuration);
	    PlayerPosition.with(application, playerId).start();
	}
    }
    
    private void removeUpdateSeekBar(PlayableDataObject dataObject) {
	// Stop position updates
	if (dataObject instanceof SeekAndSave) {
	    // Unlike initializeUpdateSeekBar and notifyOnStop, this parses getId rather than
	    // getInternalId, so it can point at a different tracker.
	    int playerId = Integer.parseInt(dataObject.getId());
	    
	    Application application = Application.getInstance();
	    
	    PlayerPosition.with(application, playerId).stop();
	}
    }
   
    /**
     * Notifies listeners about the buffering state of a stream.
     * Listeners must be registered without a data object, for the
     * same stream, or both streams must be {@link StreamType#LIVE}.
     * 
     * @param dataObject
     *   The data object of the stream who's state will be changed.
     * @param isBuffering
     *   True, if buffering.
     */
    public void notifyOnBuffering(PlayableDataObject dataObject, boolean isBuffering) {
	Iterator<Entry<OnStreamBuffering, PlayableDataObject>> it = bufferingListeners.entrySet().iterator();
	
	while (it.hasNext()) {
	    @SuppressWarnings("rawtypes")
	    Entry entry = it.next();
	    @SuppressWarnings("unchecked")
	    OnStreamBuffering listener = (OnStreamBuffering) entry.getKey();
	    
	    // A listener registered for another stream is skipped unless both its stream and this one
	    // are LIVE, since live streams count as interchangeable.
	    if ((entry.getValue() != null) && !dataObject.getInternalId().equals(((PlayableDataObject) entry.getValue()).getInternalId())) {
		if ((((PlayableDataObject) entry.getValue()).type() != StreamType.LIVE) ||
			(dataObject.type() != StreamType.LIVE)) {
		    continue;
		}
	    }
	    
	    try {
		listener.onStreamBuffering(dataObject, isBuffering);
	    } catch (Exception e) {
		Log.w(TAG, e);
	    }
	}
    }
    
    /**
     * Notifies listeners about a stream error.
     * Listeners must be registered without a data object, for the
     * same stream, or both streams must be {@link StreamType#LIVE}.
     * 
     * @param playableDataObject
     *   The data object of the stream who's state will be changed.
     * @param message
     *   An error message.
     */
    public void notifyOnError(PlayableDataObject playableDataObject, String message, Throwable throwable) {
    	Iterator<Entry<OnStreamError, PlayableDataObject>> it = errorListeners.entrySet().iterator();
    	
    	while (it.hasNext()) {
    	    @SuppressWarnings("rawtypes")
    	    Entry entry = it.next();
    	    @SuppressWarnings("unchecked")
    	    OnStreamError listener = (OnStreamError) entry.getKey();
    	    
    	    if ((entry.getValue() != null) && !playableDataObject.getInternalId().equals(((PlayableDataObject) entry.getValue()).getInternalId())) {
    		if ((((PlayableDataObject) entry.getValue()).type() != StreamType.LIVE) ||
    			(playableDataObject.type() != StreamType.LIVE)) {
    		    continue;
    		}
    	    }
    	    
    	    try {
    		listener.onStreamError(playableDataObject, message, throwable);
    	    } catch (Exception e) {
    		Log.w(TAG, e);
    	    }
    	}
        }
    
    /**
     * Notifies listeners about stream playback start.
     * Listeners must be registered without a data object, for the
     * same stream, or both streams must be {@link StreamType#LIVE}.
     * 
     * @param dataObject
     *   The data object of the stream who's state will be changed.
     */
    public void notifyOnStart(PlayableDataObject dataObject) {
    	// The notification is shown before any start listener runs, and it must exist or this
    	// throws.
    	Player.getInstance().notification().show();
    	Iterator<Entry<OnStreamStart, PlayableDataObject>> it = playListeners.entrySet().iterator();
    	
    	while (it.hasNext()) {
	    @SuppressWarnings("rawtypes")
	    Entry entry = it.next();
	    @SuppressWarnings("unchecked")
	    OnStreamStart listener = (OnStreamStart) entry.getKey();
	    
	    if ((entry.getValue() != null) && !dataObject.getInternalId().equals(((PlayableDataObject) entry.getValue()).getInternalId())) {
		if ((((PlayableDataObject) entry.getValue()).type() != StreamType.LIVE) ||
			(dataObject.type() != StreamType.LIVE)) {
		    continue;
		}
	    }

	    try {
		listener.onStreamStart(dataObject);

	    } catch (Exception e) {
		Log.w(TAG, e);
	    }
	}
		
	// The seek bar follows the player's current object, not the dataObject argument passed in.
	initializeUpdateSeekBar(Player.getInstance().dataObject());
    }
    
    /**
     * Notifies listeners about failed stream start.
     * Listeners must be registered without a data object, for the
     * same stream, or both streams must be {@link StreamType#LIVE}.
     * 
     * @param dataObject
     *   The data object of the stream who's state will be changed.
     */
    public void notifyOnStartFailed(PlayableDataObject dataObject) {
    	Iterator<Entry<OnStreamError, PlayableDataObject>> it = errorListeners.entrySet().iterator();
    	
    	while (it.hasNext()) {
    	    @SuppressWarnings("rawtypes")
    	    Entry entry = it.next();
    	    @SuppressWarnings("unchecked")
    	    OnStreamError listener = (OnStreamError) entry.getKey();
    	    
    	    if ((entry.getValue() != null) && !dataObject.getInternalId().equals(((PlayableDataObject) entry.getValue()).getInternalId())) {
    		if ((((PlayableDataObject) entry.getValue()).type() != StreamType.LIVE) ||
    			(dataObject.type() != StreamType.LIVE)) {
    		    continue;
    		}
    	    }
    	    
    	    try {
    		listener.onStreamStartFailed(dataObject);
    	    } catch (Exception e) {
    		Log.w(TAG, e);
    	    }
    	}
        }
    
    /**
     * Notifies listeners about stream playback stop.
     * Listeners must be registered without a data object, for the
     * same stream, or both streams must be {@link StreamType#LIVE}.
     * 
     * @param dataObject
     *   The data object of the stream who's state will be changed.
     */
    public void notifyOnStop(PlayableDataObject dataObject, boolean needsSave) {
	// The playing flag is cleared before positions are saved and before listeners run, so any
	// listener reading it sees the stream as stopped.
	Player.getInstance().builder().setPlaying(false);

	if (dataObject instanceof SeekAndSave) {
	    int playerId = Integer.parseInt(dataObject.getInternalId());

	    PlayerPosition.with(Application.getInstance(), playerId).stop();

	    // On completion the saved position is the full duration; otherwise the player position is
	    // converted from milliseconds to seconds, e.g. 90500 saves 90.
	    if (needsSave) {
		((Seekable) dataObject).savePosition(((SeekAndSave) dataObject).getDuration());
	    } else {
            ((SeekAndSave) dataObject).savePosition((int) (Player.getInstance().getPosition() / 1000));
	    }
	}
    // The notification is left alone once the task has been removed.
    if (!PlayerWatcherService.isTaskRemoved)
            Player.getInstance().notification().update();
	Iterator<Entry<OnStreamStop, PlayableDataObject>> it = new HashMap<OnStreamStop, PlayableDataObject>(stopListeners).entrySet().iterator();
	
	while (it.hasNext()) {
	    @SuppressWarnings("rawtypes")
	    Entry entry = it.next();
	    @SuppressWarnings("unchecked")
	    OnStreamStop listener = (OnStreamStop) entry.getKey();

	    if ((entry.getValue() != null) && !dataObject.getInternalId().equals(((PlayableDataObject) entry.getValue()).getInternalId())) {
		if ((((PlayableDataObject) entry.getValue()).type() != StreamType.LIVE) ||
			(dataObject.type() != StreamType.LIVE)) {
		    continue;
		}
	    }

	    try {
		listener.onStreamStopped(dataObject, needsSave);
	    } catch (Exception e) {
		Log.w(TAG, e);
	    }
        }
    }
    
    /**
     * Registers a data object specific listener
     * which is notified on the buffering of a stream (
     * preparation to play).
     * 
     * @param listener The listener to register.
     * @param dataObject The data object for which the
     *  listener will be notified.
     */
    public void registerForStreamBuffering(OnStreamBuffering listener, PlayableDataObject dataObject) {
	// Add listener
	bufferingListeners.put(listener, dataObject);

	// Immediately notify listener about buffering/preparation status
	listener.onStreamBuffering(dataObject, (((dataObject != null) && dataObject.isStreamPreparing())));
    }

    /**
     * Registers a specific listener which is notified on
     * stream errors.
     * 
     * @param listener The listener to register.
     * @param dataObject The data object for which the
     *  listener will be notified.
     */
    public void registerForStreamError(OnStreamError listener, PlayableDataObject dataObject) {
    	errorListeners.put(listener, dataObject);
    }
    
    /**
     * Registers a data object specific listener
     * which is notified on the start of a stream.
     * 
     * @param listener The listener to register.
     * @param dataObject The data object for which the
     *  listener will be notified.
     */
    public void registerForStreamStart(OnStreamStart listener, PlayableDataObject dataObject) {
	playListeners.put(listener, dataObject);
	
	// Immediately notify listener if the stream is playing or live
	if ((dataObject != null) && (dataObject.isPlaying() || (dataObject.type() == StreamType.LIVE))) {
	    listener.onStreamStart(dataObject);
	}
    }
    
    /**
     *  Registers a data object specific listener
     * which is notified on the stop of a stream.
     * 
     * @param listener The listener to register.
     * @param dataObject The data object for which the
     *  listener will be notified.
     */
    public void registerForStreamStop(OnStreamStop listener, PlayableDataObject dataObject) {
	stopListeners.put(listener, dataObject);
	
	// DataObject is present but not playing anymore
	if ((dataObject != null) && !dataObject.isPlaying()) {
	    listener.onStreamStopped(dataObject, false);
	}
    }
    
    /**
     * Unregisters a listener for buffering notifications.
     * 
     * @param listener
     *   The listener to remove.
     */
    public void unregisterForStreamBuffering(OnStreamBuffering listener) {
    	if (bufferingListeners.containsKey(listener)) {
    	    bufferingListeners.remove(listener);
    	}
        }
    
    /**
     * Unregisters a listener for error notifications.
     * 
     * @param listener
     *   The listener to remove.
     */
    public void unregisterForStreamError(OnStreamError listener) {
    	if (errorListeners.containsKey(listener)) {
    	    errorListeners.remove(listener);
    	}
        }

    /**
     * Unregisters a listener for play notifications.
     * 
     * @param listener
     *   The listener to remove.
     */
    public void unregisterForStreamStart(OnStreamStart listener) {
    	if (playListeners.containsKey(listener)) {
    	    playListeners.remove(listener);
    	}
        }
    
    /**
     * Unregisters a listener for stop notifications.
     * 
     * @param listener
     *   The listener to remove.
     */
    public void unregisterForStreamStop(OnStreamStop listener) {
    	if (stopListeners.containsKey(listener)) {
    	    stopListeners.remove(listener);
    	}
        }   
}
