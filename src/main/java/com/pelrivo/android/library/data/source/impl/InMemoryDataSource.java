package com.pelrivo.android.library.data.source.impl;

import android.content.Context;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.source.IDataSource;
import com.pelrivo.android.library.data.util.TypeUtil;
import com.pelrivo.android.library.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Saves data inside a map of lists (one list for each key), e.g. used by static test data configuration.
 */
public class InMemoryDataSource implements IDataSource
{
	/** The log tag. */
	private static final String TAG = "InMemoryDataSource";

	/** The data map. */
	private Map<String, List<BaseDataObject>> dataMap = null;

	/**
	 * Gets the old entry with the same key (or return null).
	 * 
	 * @param dataEntry
	 *            the data entry
	 * @return the old entry
	 */
	private BaseDataObject getOldEntry(List<BaseDataObject> dataEntry, String entryKey)
	{
		// Compares against getId, which is the key given when the entry was created from the "key"
		// value.
		BaseDataObject result = null;

		if (entryKey != null)
		{
			for (BaseDataObject existingObject : dataEntry)
			{
				if (existingObject.getId() != null && entryKey.equals(existingObject.getId()))
				{
					result = existingObject;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Delete data.
	 * 
	 * @param dataKey
	 *            the data key
	 * @param toDelete
	 *            the to delete
	 * @return the number of deleted entries
	 */
	@Override
	public long deleteData(String dataKey, BaseDataObject toDelete)
	{
		return deleteData(dataKey, toDelete.getValues());
	}

	/**
	 * Gets the data.
	 * 
	 * @param dataKey
	 *            the data key
	 * @param template
	 *            the template
	 * @return the data
	 */
	@Override
	public <T extends BaseDataObject> List<T> getData(String dataKey, Map<String, String> template, Class<T> classType)
	{
		Log.d(TAG, "get data for " + dataKey);

		// Only entries that hold every value of the template are returned, each as a classType
		// object.
		List<BaseDataObject> entries = dataMap.get(dataKey);
		List<T> data = null;
		if (entries != null)
		{
			data = new ArrayList<T>();
			for (BaseDataObject entry : entries)
			{
				if (template == null || entry.getValues().entrySet().containsAll(template.entrySet()))
				{
					data.add(TypeUtil.getBDOClassInstance(classType, entry));
				}
			}
		}
		
		Log.d(TAG, "found " + (data == null ? "null" : data.size()) + " items");
		
		return data;
	}

	/**
	 * Inits the.
	 * 
	 * @param cxt
	 *            the cxt
	 * @param path
	 *            the path
	 */
	@Override
	public void initialize(Context cxt, String path)
	{
		dataMap = new HashMap<String, List<BaseDataObject>>();
	}

	/**
	 * Adds the batch data.
	 * 
	 * @param dataKey
	 *            the data key
	 * @param dataRows
	 *            the data
	 * @return the result of the last insert
	 */
	@Override
	public long insertOrUpdateBatchData(String dataKey, List<Map<String, String>> dataRows)
	{
		// Starts at 1 so an empty batch reports the same result as a successful single insert.
		long result = 1;

		for (Map<String, String> data : dataRows)
		{
			result = insertOrUpdateData(dataKey, data);
		}

		return result;
	}

	/**
	 * Adds the data.
	 * 
	 * @param dataKey
	 *            the data key
	 * @param data
	 *            the data
	 * @return always 1
	 * @see com.pelrivo.android.library.data.source.IDataSource#insertOrUpdateData(java.lang.String,
	 *      java.util.Map)
	 */
	@Override
	public long insertOrUpdateData(String dataKey, Map<String, String> data)
	{
		Log.d(TAG, "replace data for " + dataKey);

		// CopyOnWriteArrayList lets readers iterate over a returned list while entries are added
		// or removed.
		if (!this.dataMap.containsKey(dataKey))
		{
			// we just need thread safe iteration
			this.dataMap.put(dataKey, new CopyOnWriteArrayList<BaseDataObject>());
		}

		List<BaseDataObject> dataEntry = this.dataMap.get(dataKey);
		String entryKey = data.get("key");
		BaseDataObject existingObject = getOldEntry(dataEntry, entryKey);

		// Without a matching "key" value each call appends a new entry; a null key always appends.
		if (existingObject == null)
		{
			dataEntry.add(new BaseDataObject(entryKey, data));
		}
		else
		{
			// merge the new values into the existing entry
			for (Entry<String, String> entry : data.entrySet())
			{
				existingObject.addValue(entry.getKey(), entry.getValue());
			}
		}

		Log.v(TAG, "exit insertOrUpdateData()");

		return 1;
	}

	/**
	 * Delete data.
	 * 
	 * @param dataKey
	 *            the data key
	 * @param toDelete
	 *            the to delete
	 * @return 1 if one entry was deleted, the size of the data map if all entries of the key were cleared, otherwise 0
	 */
	@Override
	public long deleteData(String dataKey, Map<String, String> toDelete)
	{
		Log.d(TAG, "delete data for " + dataKey);

		long deleted = 0;

		// object exists in the data pool
		if (this.dataMap.containsKey(dataKey))
		{
			if (toDelete == null || toDelete.isEmpty())
			{
				// Reports the number of keys in the map, not the number of entries cleared.
				deleted = dataMap.size();
				dataMap.get(dataKey).clear();
				Log.d(TAG, "Deleted all data objects for data object key: " + dataKey);
			}
			else
			{
				// Matches the "key" value against getId; entries with a null id never match.
				BaseDataObject dataToRemove = getOldEntry(dataMap.get(dataKey), toDelete.get("key"));
	
				if (dataToRemove != null)
				{
					dataMap.get(dataKey).remove(dataToRemove);
					deleted = 1;
					Log.d(TAG, "Deleted data object for key: " + toDelete);
				}
				else
				{
					Log.d(TAG, "Did not find data object to delete for key: " + toDelete);
				}
			}
		}
		else
		{
			Log.d(TAG, "Did not find data object to delete for key: " + toDelete);
		}

		Log.v(TAG, "exit deleteData()");

		return deleted;
	}

	@Override
	public void addView(String viewName, String viewTable)
	{
		// not implemented
	}

	@Override
	public void removeView(String viewName)
	{
		// not implemented
	}

	@Override
	public void close()
	{
		// no need to close
	}

	@Override
	public <T extends BaseDataObject> List<T> getDataByRawQuery(String query, Class<T> classType, String... selectionArgs)
	{
		// not implemented
		return null;
	}
}
