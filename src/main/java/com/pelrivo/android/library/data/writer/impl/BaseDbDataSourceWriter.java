/*
 * Stores data objects in the DbDataSource table named by the entry's data key, making one
 * insert-or-update call per object. Both delete forms are forwarded to the source under that same
 * key.
 */
package com.pelrivo.android.library.data.writer.impl;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.DataConfig;
import com.pelrivo.android.library.data.source.impl.DbDataSource;
import com.pelrivo.android.library.data.writer.IDataWriter;

import java.util.List;
import java.util.Map;

public class BaseDbDataSourceWriter implements IDataWriter<DbDataSource, BaseDataObject> {

	@Override
	public long write(DbDataSource dataSource, DataConfig.DataConfigEntry dataEntry, List<BaseDataObject> data) {

		int rowId;
		int insertions = 0;
		
		for (BaseDataObject bdo : data) {
			
			// Each result of insertOrUpdateData is narrowed to int and added up, so the method
			// returns that sum, and 0 for an empty list.
			rowId = (int) dataSource.insertOrUpdateData(dataEntry.getDataKey(), bdo.getValues());
			insertions += rowId;
		}
		
		return insertions;
	}

	@Override
	public long delete(DbDataSource dataSource, DataConfig.DataConfigEntry entry, BaseDataObject criteria) {
		return dataSource.deleteData(entry.getDataKey(), criteria);
	}

	@Override
	public long delete(DbDataSource dataSource, DataConfig.DataConfigEntry entry, Map<String, String> filters) {

		return dataSource.deleteData(entry.getDataKey(), filters);
	}
}
