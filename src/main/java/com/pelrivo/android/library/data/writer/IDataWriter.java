/*
 * Writes lists of data objects into a data source of type T, and deletes from it either by a
 * criteria object or by string filters.
 */
package com.pelrivo.android.library.data.writer;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.DataConfig;
import com.pelrivo.android.library.data.source.IDataSource;

import java.util.List;
import java.util.Map;

public interface IDataWriter<T extends IDataSource, U extends BaseDataObject> {

	public long write(T dataSource, DataConfig.DataConfigEntry entry, List<U> data);
	
	public long delete(T dataSource, DataConfig.DataConfigEntry entry, U criteria);
	
	public long delete(T dataSource, DataConfig.DataConfigEntry entry, Map<String, String> filters);
}
