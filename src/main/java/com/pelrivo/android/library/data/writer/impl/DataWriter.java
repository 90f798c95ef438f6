/*
 * Writes data objects to the DbDataSource table named "data", whatever the entry's key, by sending
 * all value maps in one batch call. Filter deletes go to the same table, while deletes by criteria
 * object return 0 without touching the source.
 */
package com.pelrivo.android.library.data.writer.impl;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.DataConfig;
import com.pelrivo.android.library.data.source.impl.DbDataSource;
import com.pelrivo.android.library.data.writer.IDataWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataWriter implements IDataWriter<DbDataSource, BaseDataObject> {

	@Override
	public long write(DbDataSource dataSource, DataConfig.DataConfigEntry dataEntry, List<BaseDataObject> data) {

		int insertions = 0;
		
		List<Map<String, String>> values = new ArrayList<Map<String, String>>();
		
		for (BaseDataObject bdo : data) {
			values.add(bdo.getValues());
		}
		
		// dataEntry plays no part here, and the batch call's result is narrowed to int before it
		// is returned.
		insertions = (int) dataSource.insertOrUpdateBatchData("data", values);
		
		return insertions;
	}

	@Override
	public long delete(DbDataSource dataSource, DataConfig.DataConfigEntry entry, Map<String, String> filters) {
		return dataSource.deleteData("data", filters);
	}

	@Override
	public long delete(DbDataSource dataSource, DataConfig.DataConfigEntry entry, BaseDataObject criteria) {
		return 0;
	}
}
