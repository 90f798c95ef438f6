package com.pelrivo.android.library.data.loader;

import com.pelrivo.android.library.data.DataConfig.DataConfigEntry;

import java.util.Map;

/**
 * interface to provide data fetching for a data source
 */
public interface IDataLoader {

	/**
	 * Exactly one of these callbacks is called per finished load; a canceled load may call none.
	 */
	interface IDataLoaderListener {
		public void dataLoadError(DataConfigEntry dataConfigEntry);

		public void dataLoadSkipped(DataConfigEntry dataConfigEntry);

		/**
		 * newData holds the loaded bytes of the entry's source.
		 */
		public void dataLoadSuccess(DataConfigEntry dataConfigEntry, byte[] newData);
	}

	/**
	 * load data
	 * 
	 * @param dataLoaderListener
	 *            listener, which should be informed after loading is finished (or has died with an error)
	 * @param dataConfigEntry
	 *            data config entry, which holds all information about source
	 * @param dataRequestParams
	 *            optional (may be null) params, which should be applied to the url of the data config entry
	 * 
	 * @param reload
	 *            whether data should be loaded again, even if a load for the same url is already running
	 */
	public void load(final IDataLoaderListener dataLoaderListener, final DataConfigEntry dataConfigEntry,
			final Map<String, String> dataRequestParams, final boolean reload);

}
