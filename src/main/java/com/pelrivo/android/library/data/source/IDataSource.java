package com.pelrivo.android.library.data.source;

import android.content.Context;

import com.pelrivo.android.library.data.BaseDataObject;

import java.util.List;
import java.util.Map;

/**
 * A store for data rows (string key/value maps), addressed by a data key (a table or a view).
 * Implementations are created by DataConfig from the class named in data.source.&lt;name&gt;.class and
 * initialised with the file named in data.source.&lt;name&gt;.config.file.
 */
public interface IDataSource {

	/**
	 * Prepares the source; configFilePath names an asset with its configuration (may be null).
	 */
	public void initialize(Context context, String configFilePath);

	/**
	 * Registers (or replaces) a view: a data key that reads through the given query.
	 */
	public void addView(String viewName, String viewSelect);

	/**
	 * Takes away a data key registered with addView.
	 */
	public void removeView(String viewName);

	public void close();

	/**
	 * Deletes the entry matching the given object; returns the number of deleted entries.
	 */
	public long deleteData(String dataKey, BaseDataObject where);

	/**
	 * Deletes the entries matching the filter; returns the number of deleted entries.
	 */
	public long deleteData(String dataKey, Map<String, String> where);

	/**
	 * Reads the entries of a data key matching the filter, each converted to classType.
	 */
	public <T extends BaseDataObject> List<T> getData(String dataKey, Map<String, String> where, Class<T> classType);

	/**
	 * Reads through the given query instead of a data key, converting each result row to
	 * classType.
	 */
	public <T extends BaseDataObject> List<T> getDataByRawQuery(String query, Class<T> classType, String... selectionArgs);

	/**
	 * Each map in dataRows is one row of names to values under the data key, as in
	 * insertOrUpdateData.
	 */
	public long insertOrUpdateBatchData(String dataKey, List<Map<String, String>> dataRows);

	public long insertOrUpdateData(String dataKey, Map<String, String> data);
}
