package com.pelrivo.android.library.data;

import android.content.Context;

import com.pelrivo.android.library.data.DataConfig.DataConfigEntry;
import com.pelrivo.android.library.data.source.IDataSource;
import com.pelrivo.android.library.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * central data manager class, which holds all data configs and delegates loading and writing
 * (data synchronization)
 */
public class DataManager {

	/**
	 * Callback for refreshed data of one data config entry, identified by its key.
	 */
	public interface IDataListener<T extends BaseDataObject> {
		public void onDataRefresh(String dataConfigKey, DataContainer<T> dataContainer);
	}

	private static final String TAG = "DataManager";

	private DataConfig dataConfig = null;
	/**
	 * Listeners whose data config key had no entry yet, mapped to that key; a listener can wait
	 * for only one key at a time.
	 */
	private Map<IDataListener, String> pendingDataListeners = null;
	/**
	 * Selection args of the pending listeners, used when they are registered again.
	 */
	private Map<IDataListener, Map<String, String>> pendingSelectionArgs = new HashMap<>();

	/**
	 * Checked by the timer task before each check run; clearing it stops the cycle after the
	 * currently scheduled run.
	 */
	private boolean doUpdates = true;
	/**
	 * True from scheduling a timer until its task runs, so startUpdates does not start a second
	 * timer chain.
	 */
	private boolean timerPending = false;

	public DataManager(final Context context, final String dataConfigXMLPath) {
		Log.v(TAG, "create");
		this.dataConfig = new DataConfig(dataConfigXMLPath);
		this.dataConfig.initialize(context);

		pendingDataListeners = new HashMap<>();
	}

	/**
	 * check data (whether data has to be updated or not) for each data config entry and schedule the next check
	 */
	private void checkData() {
		// Entries needing an update are updated; an entry with registered listener params is
		// updated once per params map instead of once overall.
		for (Map.Entry<String, DataConfigEntry> dataConfigEntryEntry : dataConfig.getDataConfigEntries().entrySet()) {
			DataConfigEntry entry = dataConfigEntryEntry.getValue();

			if (entry.shouldBeUpdated()) {
				if (entry.getDataListenerValues().isEmpty()) { // 'normal' update, without any params for listeners
					updateData(entry, null, false);
				} else { // update for this 'dynamic' entry for each listener-param
					for (Map<String, String> listenerParams : entry.getDataListenerValues())
						this.updateData(entry, listenerParams, false);
				} // else
			} // if
		} // for

		// Rescheduling here keeps one chain of checks running every 5000 ms while updates stay
		// enabled.
		startTimer();
	}

	/**
	 * start timer, which checks the data after 5000 milliseconds (if updates are enabled)
	 */
	private void startTimer() {
		Log.v(TAG, "startTimer");
		// Set before scheduling so a startUpdates call in between sees the pending timer.
		timerPending = true;
		// A new Timer thread is created for every check, and checkData runs on that thread, not on
		// the caller's.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.v(TAG, "startTimer run after 5000 milliseconds");
				// Cleared before checkData, which schedules the next timer and sets the flag
				// again.
				timerPending = false;
				// When updates were stopped the chain ends here; startUpdates then starts a new
				// one because timerPending is false.
				if (doUpdates) {
					checkData();
				} // if
			} // run
		}, 5000L);
	}

	/**
	 * update data of a data config entry via its update strategy
	 * 
	 * @param dataConfigEntry
	 *            entry, which holds update strategy and data (listener)
	 */
	private void updateData(final DataConfigEntry dataConfigEntry, final Map<String, String> listenerParams,
			final boolean setActualTimestamp) {
		Log.v(TAG, "updateData for " + dataConfigEntry.getDataKey() + "[" + setActualTimestamp + "] (params="
				+ listenerParams + ")");
		Log.d(TAG, "updateData for " + dataConfigEntry.getDataKey());
		// A null listenerParams selects the entry's configured update params; a missing params map
		// becomes an empty map so the strategy never gets null.
		if (listenerParams == null) { // update for 'static' entry (without any specific params for listener)
			Map<String, String> params = dataConfigEntry.getDataUpdateConfig().getParams();
			if (params == null)
				params = new HashMap<>();
			dataConfigEntry.getDataUpdateStrategy().updateData(dataConfigEntry, params, setActualTimestamp);
		} else { // update for 'dynamic' entry (only for specific params for listener)
			dataConfigEntry.getDataUpdateStrategy().updateData(dataConfigEntry, listenerParams, setActualTimestamp);
		} // else
	}

	/**
	 * add a data config entry to the data config
	 * 
	 * @param originDataConfigEntry
	 * @param addedDataConfigEntry
	 * @param layoutId
	 */
	public void addDataConfig(final String originDataConfigEntry, final DataConfigEntry addedDataConfigEntry,
			final String layoutId) {
		dataConfig.addDataConfig(originDataConfigEntry, addedDataConfigEntry, layoutId);
	}

	public void closeConnections() {
		for (Map.Entry<String, IDataSource> dataSourceEntry : dataConfig.getDataSources().entrySet()) {
			dataSourceEntry.getValue().close();
		} // for
	}

	/**
	 * delete data via the data writer of the data config entry
	 * 
	 * @param dataKey
	 *            key of the data config entry, which holds the data object
	 * @param dataObject
	 *            data (object) which should be deleted
	 */
	public void deleteData(String dataKey, BaseDataObject dataObject)
	{
		Log.v(TAG, "deleteData for " + dataKey + ": " + dataObject);

		DataConfigEntry dataConfigEntry = dataConfig.getDataConfigEntries().get(dataKey);
		// Throws NullPointerException when dataKey has no config entry.
		dataConfigEntry.getDataWriter().delete(dataConfigEntry.getDataSource(), dataConfigEntry, dataObject);
	}

	public <T extends BaseDataObject> List<T> getData(final String dataKey, Class<T> dataObjectClass) {
		return getData(dataKey, null, dataObjectClass);
	}

	public <T extends BaseDataObject> List<T> getDataByRawQuery(final String source, final String sql, Class<T> dataObjectClass,
																final String... selectionArgs) {
		// The source name is looked up in the data config; the query runs directly on that source
		// without a config entry.
		return dataConfig.getDataSource(source).getDataByRawQuery(sql, dataObjectClass, selectionArgs);
	}

	/**
	 * @return data config for this manager
	 */
	public DataConfig getDataConfig() {
		return dataConfig;
	}

	/**
	 * get data config entry by its key
	 * 
	 * @param key
	 *            key to identify the data config entry
	 * @return found config entry or null if no entry could be found
	 */
	public DataConfigEntry getDataConfigEntry(final String key) {
		Log.v(TAG, "getDataConfigEntry for " + key);
		return dataConfig.getDataConfigEntries().get(key);
	}

	public <T extends BaseDataObject> T getSingleData(final String dataKey, final String columnKey, final Map<String, String> selectionArgs,
			final Class<T> dataObjectClass) {
		List<T> dataList = getData(dataKey, columnKey, selectionArgs, dataObjectClass);
		// Returns only the first row; null when the entry is missing or nothing matched.
		if (dataList != null && dataList.size() > 0)
			return dataList.get(0);
		return null;
	}

	/**
	 * inserts / updates data in the data source of the data config entry
	 * 
	 * @param dataKey
	 *            key of the data config entry, which holds the data object
	 * @param dataObject
	 *            data (object) which should be inserted / updated
	 */
	public void insertData(String dataKey, BaseDataObject dataObject) {
		Log.v(TAG, "insertData for " + dataKey + ": " + dataObject);

		// Throws NullPointerException when dataKey has no config entry; the object's value map is
		// written under dataKey.
		DataConfigEntry dataConfigEntry = dataConfig.getDataConfigEntries().get(dataKey);
		dataConfigEntry.getDataSource().insertOrUpdateData(dataKey, dataObject.getValues());
	}

	/**
	 * register listener with no params
	 */
	public void registerForData(final IDataListener dataListener, final String dataConfigKey, final boolean setActualTimestamp) {
		registerForData(dataListener, dataConfigKey, null, setActualTimestamp);
	}

	/**
	 * start updates for data
	 */
	public void startUpdates() {
		Log.v(TAG, "startUpdates [timerPending=" + timerPending + "]");
		this.doUpdates = true;
		// Repeated calls while a timer is pending only re-enable updates and do not add timers.
		if (!timerPending) { // only start new timer, if there is no one pending
			startTimer();
		}
	}

	/**
	 * stop updates for data
	 */
	public void stopUpdates() {
		Log.v(TAG, "stopUpdates [timerPending=" + timerPending + "]");
		this.doUpdates = false;
	}

	/**
	 * unregister from updates for data source
	 * 
	 * @param dataConfigKey
	 *            key in dataConfig for which this listener is registered for
	 * @param dataListener
	 *            listener itself
	 */
	public boolean unregisterForData(final IDataListener dataListener, final String dataConfigKey) {
		Log.v(TAG, "unregister listener for " + dataConfigKey + ": " + dataListener);

		DataConfigEntry dataConfigEntry = dataConfig.getDataConfigEntries().get(dataConfigKey);
		// Without an entry the listener can only be waiting as pending, so it is removed from
		// there and false is returned even if it was found.
		if (dataConfigEntry == null) {
			String found = pendingDataListeners.remove(dataListener);
			pendingSelectionArgs.remove(dataListener);
			Log.w(TAG, "(unregisterForData) found no data config entry for " + dataConfigKey
					+ ". it's ok for dynamic data, which may loads currently => removed " + dataListener
					+ " from pending data listeners: " + found);
			return false;
		} else
			return dataConfigEntry.removeDataListener(dataListener);
	}

	/**
	 * update the data config and try to register all pending data listeners again
	 * 
	 * @param addedConfigurations
	 *            data configuration which should be added or updated
	 * @param dataMapping
	 *            mapping of data to layout
	 */
	public void updateDataConfig(final Map<String, DataConfigEntry> addedConfigurations, final Map<String, String> dataMapping) {
		this.dataConfig.updateDataConfig(addedConfigurations, dataMapping);

		// iterate over a copy, registerForData may add the listener again
		for (Map.Entry<IDataListener, String> pendingEntry : new HashMap<>(pendingDataListeners).entrySet()) {
			IDataListener dataListener = pendingEntry.getKey();
			String dataConfigKey = pendingEntry.getValue();

			Log.d(TAG, "try to register " + dataListener + " for " + dataConfigKey + " again");
			pendingDataListeners.remove(dataListener); // will be added again when calling registerForData
			Map<String, String> selectionArgs = pendingSelectionArgs.remove(dataListener);

			// Re-registration always passes true, so each listener that now finds its entry
			// triggers an immediate update with its stored selection args.
			registerForData(dataListener, dataConfigKey, selectionArgs, true);
		}
	}

	/**
	 * update the url of one or more DataConfigEntryies
	 * 
	 * @param updatedUrls
	 *            mapping of data config key => new url
	 */
	public void updateDataConfigUrls(final Map<String, String> updatedUrls) {
		for (Map.Entry<String, String> updatedUrlEntry : updatedUrls.entrySet()) {
			String key = updatedUrlEntry.getKey();
			String url = updatedUrlEntry.getValue();

			// Throws NullPointerException when a key has no config entry or the entry has no url.
			DataConfigEntry dataConfigEntry = this.getDataConfigEntry(key);
			if (dataConfigEntry.getUrl().equals(url)) {
				Log.d(TAG, "no change in data url for key [" + key + "]");
			} else {
				Log.d(TAG, "changed data url for key [" + key + "] from " + dataConfigEntry.getUrl() + " to " + url);
				// Only the url is changed here; no reload is started.
				dataConfigEntry.setUrl(url);
			}
		}
	}

	/**
	 * register for updates to data (data instances) in this DataConfig
	 * 
	 * @param dataListener
	 *            listener, which should be registered
	 * @param dataConfigKey
	 *            key of the data, which should be registered for
	 * @param selectionArgs
	 *            arguments, which should be applied for selection in data source
	 */
	public void registerForData(final IDataListener dataListener, final String dataConfigKey, final Map<String, String> selectionArgs,
			final boolean setActualTimestamp) {
		Log.v(TAG, "register listener for " + dataConfigKey + ": " + dataListener + " (" + selectionArgs + ")");

		DataConfigEntry dataConfigEntry = dataConfig.getDataConfigEntries().get(dataConfigKey);
		// A missing entry may still arrive through updateDataConfig; the listener is kept as
		// pending and its selectionArgs are kept, so the retry registers it with them.
		if (dataConfigEntry == null) {
			pendingDataListeners.put(dataListener, dataConfigKey);
			pendingSelectionArgs.put(dataListener, selectionArgs);
			Log.w(TAG, "(registerForData) found no data config entry for " + dataConfigKey
					+ ". it's ok for dynamic data, which may loads currently => added " + dataListener
					+ " to pending data listeners");

			return;
		} // if

		dataConfigEntry.addDataListener(dataListener, selectionArgs);
		if (setActualTimestamp) {
			// Immediate update for just these selection args; with null args the entry's
			// configured params are used.
			updateData(dataConfigEntry, selectionArgs, true);
		}
	}

	/**
	 * method to retrieve data from the data source
	 * 
	 * @param dataKey
	 *            key of the data, which should be selected
	 * @param dataObjectClass
	 *            class, which should be used for data objects (e.g. BaseDataObject or one of its sub classes
	 * 
	 * @param <T>
	 *            type of the data object, which should be used
	 * 
	 * @return list of data objects or null if no data config entry could be found
	 */
	public <T extends BaseDataObject> List<T> getData(final String dataKey, final Map<String, String> selectionArgs, final Class<T> dataObjectClass) {
		return getData(dataKey, null, selectionArgs, dataObjectClass);
	}

	/**
	 * method to retrieve data from the data source
	 * 
	 * @param origDataKey
	 *            key of the data config entry, which holds the data source
	 * @param targetDataKey
	 *            optional (may be null) key, which should be used for selection in the data source instead of
	 *            origDataKey
	 * @param dataObjectClass
	 *            class, which should be used for data objects (e.g. BaseDataObject or one of its sub classes
	 * 
	 * @param <T>
	 *            type of the data object, which should be used
	 * 
	 * @return list of data objects or null if no data config entry could be found
	 */
	public <T extends BaseDataObject> List<T> getData(final String origDataKey, final String targetDataKey,
			final Map<String, String> selectionArgs, final Class<T> dataObjectClass) {
		Log.v(TAG, "getData for " + origDataKey + "/" + targetDataKey + " with selectionArgs " + selectionArgs);

		DataConfigEntry dataConfigEntry = dataConfig.getDataConfigEntries().get(origDataKey);
		if (dataConfigEntry == null) {
			Log.w(TAG, "(getData) found no data config entry for " + origDataKey + ". it's ok for dynamic data, which may loads currently");
			return null;
		} // if

		// targetDataKey only changes the key used inside the entry's data source; the source
		// itself always comes from origDataKey.
		return dataConfigEntry.getDataSource().getData(targetDataKey != null ? targetDataKey : origDataKey, selectionArgs,
				dataObjectClass);
	}

	/**
	 * delete data via the data writer of the data config entry
	 * 
	 * @param dataKey
	 *            key of the data config entry, which holds the data object
	 * @param selectionArgs
	 *            arguments, which should be applied for selection in data source
	 */
	public void deleteData(String dataKey, final Map<String, String> selectionArgs) {
		Log.v(TAG, "deleteData for " + dataKey + ": " + selectionArgs);

		DataConfigEntry dataConfigEntry = dataConfig.getDataConfigEntries().get(dataKey);
		// Throws NullPointerException when dataKey has no config entry.
		dataConfigEntry.getDataWriter().delete(dataConfigEntry.getDataSource(), dataConfigEntry, selectionArgs);
	}
}
