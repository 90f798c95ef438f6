package com.pelrivo.android.library.data.processor;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.DataConfig;
import com.pelrivo.android.library.data.DataContainer;

/**
 * Turns the bytes a data loader fetched for an entry into a DataContainer (data objects plus the
 * answer's meta data). DataConfig creates it from the class named in &lt;key&gt;.update.processor.
 */
public interface IDataProcessor {

	/**
	 * entry names the data key being updated, and data is the answer exactly as fetched.
	 */
	public DataContainer<? extends BaseDataObject> process(DataConfig.DataConfigEntry entry, byte[] data);
}
