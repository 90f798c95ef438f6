/*
 * Contract for updating one config entry's data, given string parameters and a force-reload flag.
 */
package com.pelrivo.android.library.data.update.strategy;

import com.pelrivo.android.library.data.DataConfig;

import java.util.Map;

public interface IDataUpdateStrategy {

	public void updateData(DataConfig.DataConfigEntry entry, Map<String, String> params, boolean forceReload);
	
}
