package com.pelrivo.android.saw.library.mediaplayer.listener.handlers;

import android.util.Log;

import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamDataChanged;
import com.pelrivo.android.saw.library.mediaplayer.state.StreamType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 *
 *  Receiver for stream changes. It saves the current data object along with its
 *  predecessor to notify other receivers about the change.
 *
 */
public class StreamDataChanged {
    private static final String TAG = StreamDataChanged.class.getSimpleName();
    
    // Contains the currently loaded / playing stream and its predecessor
    private ArrayList<PlayableDataObject> dataObjects = new ArrayList<PlayableDataObject>(2);
    /**
     * Each listener is a key, so registering it again replaces its stream type; the stored type is
     * never used to filter notifications.
     */
    private HashMap<OnStreamDataChanged, StreamType> listeners =
	new HashMap<OnStreamDataChanged, StreamType>();
    
    /**
     * A throwing listener is logged and skipped so the remaining listeners are still notified.
     */
    private void notifyOnDataChanged(PlayableDataObject dataObject) {
	Iterator<Entry<OnStreamDataChanged, StreamType>> it = listeners.entrySet().iterator();
	
	while (it.hasNext()) {
	    @SuppressWarnings("rawtypes")
	    Entry entry = it.next();
	    @SuppressWarnings("unchecked")
	    OnStreamDataChanged listener = (OnStreamDataChanged) entry.getKey();
	    
	    try {
		listener.onStreamDataChanged(dataObject);
	    } catch (Exception e) {
		Log.w(TAG, e);
	    }
	}
    }
    
    private void notifyOnDataUpdated(PlayableDataObject dataObject) {
    	Iterator<Entry<OnStreamDataChanged, StreamType>> it = listeners.entrySet().iterator();
    	
    	while (it.hasNext()) {
    	    @SuppressWarnings("rawtypes")
    	    Entry entry = it.next();
    	    @SuppressWarnings("unchecked")
    	    OnStreamDataChanged listener = (OnStreamDataChanged) entry.getKey();
    	    
    	    try {
    	    	listener.onStreamDataUpdated(dataObject);
    	    } catch (Exception e) {
    	    	Log.w(TAG, e);
    	    }
    	}
        }
    
    private void notifyOnTypeChanged(StreamType streamType) {
	Iterator<Entry<OnStreamDataChanged, StreamType>> it = listeners.entrySet().iterator();
	
	while (it.hasNext()) {
	    @SuppressWarnings("rawtypes")
	    Entry entry = it.next();
	    @SuppressWarnings("unchecked")
	    OnStreamDataChanged listener = (OnStreamDataChanged) entry.getKey();
	    
	    try {
		listener.onStreamTypeChanged(streamType);
	    } catch (Exception e) {
		Log.w(TAG, e);
	    }
	}
    }

    /**
     * Checks if the type of objects in the queue has changed
     * and calls the registered {@link OnStreamDataChanged}
     * listeners.
     */
    public void checkTypeChange() {
	// stop if there is no DataObject yet
	if (!isTypeChanged()) {
	    return;
	}
	
	// With a single object there is no predecessor to compare with, so its type counts as a
	// change.
	if (dataObjects.size() < 2) {
	    if (dataObjects.size() > 0) {
		notifyOnTypeChanged(dataObjects.get(0).type());
	    }
	} else if (dataObjects.get(0).type() != dataObjects.get(1).type()) {
	    notifyOnTypeChanged(dataObjects.get(0).type());
	}
    }
    
    /**
     * @return DataObject for the current stream.
     */
    public PlayableDataObject dataObject() {
	if ((null != dataObjects) && !dataObjects.isEmpty()) {
	    return dataObjects.get(0);
	}
	return null;
    }
    
    /**
     * @return The queue of the current and previous {@link PlayableDataObject}s.
     */
    protected List<PlayableDataObject> dataObjects() {
	return dataObjects;
    }

    /**
     * @return True, if at least one {@link PlayableDataObject} is queued.
     */
    public boolean isTypeChanged() {
	// True whenever at least one object is queued, whether or not its type differs from the
	// predecessor's.
	return ((null != dataObjects) && !dataObjects.isEmpty());
    }
    
    /**
     * Registers a {@link StreamType} specific listener
     * which is notified on the change of the current
     * stream.
     * 
     * @param listener The StreamDataChanged listener to register.
     * @param streamType A {@link StreamType} for which the
     *  listener will be notified.
     */
    public void registerForDataChange(OnStreamDataChanged listener, StreamType streamType) {
	// Add listener
    	listeners.put(listener, streamType);

	
	// Notify listener about the current state
	if (isTypeChanged()) {
	    // A new listener is told the current type and data right away; exceptions here are printed
	    // rather than logged.
	    try {
		listener.onStreamTypeChanged(dataObject().type());
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
		
	if (null != dataObject()) {
	    try {
		listener.onStreamDataChanged(dataObject());
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }
    
    /**
     * Puts the current stream DataObject at the head of
     * the queue, keeps only its predecessor and sends
     * notifications to registered listeners.
     * 
     * @param dataObject
     *   The new stream data object.
     */
    protected void setDataObject(PlayableDataObject dataObject) {
	// Listeners are notified while the list can still hold three entries, so the type check
	// compares the new object with the one just before it.
	this.dataObjects.add(0, dataObject);
	this.notifyOnDataChanged(dataObject);
	this.checkTypeChange();
	
	if (dataObjects.size() > 2) {
	    dataObjects.remove(2);
	}
    }

    /**
     * Unregisters a listener for data changes.
     * 
     * @param listener
     *   The listener to remove.
     */
    public void unregisterForDataChange(OnStreamDataChanged listener) {
	if (listeners.containsKey(listener)) {
	    listeners.remove(listener);
	}
    }
 
    /**
     * Replaces the current object in place without shifting the predecessor; it does nothing while
     * the list is empty.
     */
    protected void updateDataObject(PlayableDataObject dataObject) {
            if (this.dataObjects.size() > 0) {
               this.dataObjects.set(0, dataObject);
               this.notifyOnDataUpdated(dataObject);
            }
           }
}
