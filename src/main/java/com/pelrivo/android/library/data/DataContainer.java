package com.pelrivo.android.library.data;

import com.pelrivo.android.library.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * <p>
 * This class must be used to access data and/or meta-data for a key loaded with
 * the Data Manager.
 */
public class DataContainer<T extends BaseDataObject> {

	private static final String TAG = "DataContainer";

	private List<T> dataObjects = null;
	private Map<String, String> metaData = null;
	private DataState dataState;

	/**
	 * Default constructor
	 */
	public DataContainer() {
		// A new container starts in MISSING state with no data.
		this(DataState.MISSING);
	}

	/**
	 * @param dataState
	 */
	public DataContainer(DataState dataState) {
		this.dataState = dataState;
		dataObjects = new ArrayList<T>();
		metaData = new HashMap<String, String>();
	}

	/**
	 * @param object
	 */
	public void addDataObject(T object) {
		dataObjects.add(object);
	}

	/**
	 * @param dataObjectList
	 */
	public void addDataObjects(List<T> dataObjectList) {
		for (T dataObject : dataObjectList) {
			addDataObject(dataObject);
		}
	}

	/**
	 * @param key
	 * @param value
	 */
	public void addMetaDataValue(String key, String value) {
		Log.v(TAG, "enter addValue(" + key + "," + value + ")");
		metaData.put(key, value);
	}

	/**
	 * @param dataContainerValues
	 */
	public void addMetaDataValues(Map<String, String> dataContainerValues) {

		Log.v(TAG, "enter addValues(" + dataContainerValues + ")");
		for (Iterator<Entry<String, String>> mapIter = dataContainerValues.entrySet().iterator(); mapIter.hasNext();) {
			Entry<String, String> entry = mapIter.next();
			addMetaDataValue(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * @return the dataObjects
	 */
	public List<T> getData() {
		// Returns the live list, so changes made by the caller change this container's data.
		return dataObjects;
	}

	/**
	 * @return dataState
	 */
	public DataState getDataState() {
		return this.dataState;
	}

	/**
	 * @return the metaData
	 */
	public Map<String, String> getMetaData() {
		return metaData;
	}

	/**
	 * get string representation of meta-data with specified key
	 * 
	 * @param key
	 * @return String representation of value with specified key
	 */
	public String getMetaDataValue(String key) {
		Log.v(TAG, "enter getValue(" + key + ")");
		String value = metaData.get(key);
		// A missing key and a key stored with a null value both return null.
		if (value == null) {
			Log.w(TAG, "no value for key: " + key);
		}
		Log.v(TAG, "exit getValue(" + key + ") with " + value);

		return value;
	}

	/**
	 * @param key
	 */
	public void removeMetDataValue(String key) {
		Log.v(TAG, "enter removeValue(" + key + ")");
		metaData.remove(key);
	}

	/**
	 * @param dataState
	 *            the dataState to set
	 */
	public void setDataState(DataState dataState) {
		this.dataState = dataState;
	}

	@Override
	public String toString() {
		return "[" + this.dataState + "] Meta-Values: " + this.metaData;
	}

	/**
	 * indicates the current processing state of the raw data
	 */
	public enum DataState {
		/**
		 * A container starts in MISSING unless another state is passed to its constructor.
		 */
		NEW, UPTODATE, ERROR, MISSING
	}
}
