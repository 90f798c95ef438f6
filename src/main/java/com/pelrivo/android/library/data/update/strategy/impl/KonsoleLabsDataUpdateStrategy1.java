package com.pelrivo.android.library.data.update.strategy.impl;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.DataConfig;
import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.library.data.VersionDataObject;
import com.pelrivo.android.library.data.loader.IDataLoader;
import com.pelrivo.android.library.data.update.strategy.IDataUpdateStrategy;
import com.pelrivo.android.library.util.Log;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class KonsoleLabsDataUpdateStrategy1 implements IDataUpdateStrategy, IDataLoader.IDataLoaderListener {
	
	private static final String TAG = KonsoleLabsDataUpdateStrategy1.class.getSimpleName();

	@Override
	public void updateData(DataConfig.DataConfigEntry entry, Map<String, String> params, boolean forceReload) {
		
		String typ, subtyp;
	
		// 1. determine translated values for current filter typ and subtyp from params
		if (params == null || !params.containsKey("typ")) {
			typ = getTyp(entry.getDataKey());
		} else {
			typ = params.get("typ");
		}
		
		if (params == null || !params.containsKey("subtyp")) {
			subtyp = getSubTyp(entry.getDataKey());
		} else {
			subtyp = params.get("subtyp");
		}

		// 2. find out version of current typ/subtyp
		Log.d(TAG, "get version info for typ/subtyp = " + typ + "/" + subtyp);
		
		Map<String, String> versionFilters = new HashMap<String, String>();
		versionFilters.put("typ", typ);
		versionFilters.put("subtyp", subtyp);
		
		// Version rows are looked up by typ and subtyp in the "version" data, so these must match
		// what dataLoadSuccess stores later.
		List<? extends BaseDataObject> versions = this.getDataManager().getData("version", versionFilters, VersionDataObject.class);
		String lastVersion = null; // null => version "0" is requested
		
		if (versions != null && !versions.isEmpty()) {
			
			if (versions.size() > 1) {
				Log.w(TAG, "more than one version entry for " + entry.getDataKey() + " found (" + versions.size() + ")" + " => use first one in list");
			}
		
			// With several version rows only the first one counts, so the request is based on that
			// version.
			lastVersion = ((VersionDataObject) versions.get(0)).getVersion();
		}
		
		// 3. do data update
		Map<String, String> dataMap = new HashMap<String, String>();
		
		// replace subtyp only if it was given as filter
		if (params != null && params.containsKey("subtyp")) {
			dataMap.put("{subtyp}", subtyp);
		}
		// With no stored version, "{ver}" becomes "0" so the loader requests the full data set.
		dataMap.put("{ver}", lastVersion != null ? lastVersion : "0");
		
		// This class is the loader's listener, so the result comes back through dataLoadSuccess,
		// dataLoadError or dataLoadSkipped.
		entry.getDataLoader().load(this, entry, dataMap, forceReload);
	}

	@Override
	public void dataLoadSuccess(DataConfig.DataConfigEntry entry, byte[] data) {
		
		DataContainer dataContainer = null;
	
		if (data != null && data.length > 0) {
			// let data processor handle the response
			dataContainer = entry.getDataProcessor().process(entry, data);
			
			// Assumes process never returns null for non-empty data; a null container would throw
			// here.
			if (DataContainer.DataState.UPTODATE.equals(dataContainer.getDataState())) {
				
				Log.d(TAG, "data up to date");
				
			} else if (!dataContainer.getMetaData().containsKey("eof")) {
				
				// Without "eof" nothing is written or deleted, yet listeners are still notified
				// with this container.
				Log.w(TAG, "eof not found => do data load again");
			} else { // data loaded successfully
			
				List<BaseDataObject> dataList = dataContainer.getData();
				boolean hasDataList = (dataList != null && dataList.size() > 0);
	
				// Deletes older than minver run before the new rows are written, so incoming rows
				// at or above minver are kept.
				if (dataContainer.getMetaData().containsKey("minver")) {
					// if min version was sent, delete data of this type/subtype lower than min version
					Map<String, String> params = new HashMap<String, String>();
					params.put("_LT_ver", dataContainer.getMetaDataValue("minver"));
					params.put("_EQ_typ", dataContainer.getMetaDataValue("typ"));
					// A missing subtyp is matched as "", the same default getSubTyp gives.
					params.put("_EQ_subtyp", (dataContainer.getMetaDataValue("subtyp") != null ? dataContainer.getMetaDataValue("subtyp") : ""));
					
					// delete data 
					entry.getDataWriter().delete(entry.getDataSource(), entry, params);
				}
				
				if (dataContainer.getMetaData().containsKey("del")) {
					
					// 1. prepare delete query data from data container meta value "del" (is list of ids to delete)
					Map<String, String> params = new HashMap<String, String>();
					// cleanup string and only use id's: e.g. ["id1", "id2"] => id1,id2
					params.put("_IN_did", dataContainer.getMetaDataValue("del").replace("[", "").replace("]", "").replaceAll("\"", ""));
					// Ids are removed only within this typ/subtyp, e.g. del ["a","b"] with typ
					// news gives _IN_did=a,b and _EQ_typ=news.
					params.put("_EQ_typ", dataContainer.getMetaDataValue("typ"));
					params.put("_EQ_subtyp", (dataContainer.getMetaDataValue("subtyp") != null ? dataContainer.getMetaDataValue("subtyp") : ""));
					
					// 2. delete data 
					entry.getDataWriter().delete(entry.getDataSource(), entry, params);
				}
				
				if (hasDataList) {
					// 1. write remote data in data source of current used data entry, its data writer adapter determines how data is processed
					entry.getDataWriter().write(entry.getDataSource(), entry, dataList);
				}
				
				// The version is stored last, after deletes and writes, so the next request asks
				// only for data newer than what was applied.
				if (dataContainer.getMetaData().containsKey("ver")) {
					
					// 4. write version to version table
					DataConfig.DataConfigEntry versionConfigEntry = this.getDataManager().getDataConfigEntry("version");
					
					BaseDataObject bdo = new BaseDataObject();
					bdo.addValue("typ", dataContainer.getMetaDataValue("typ"));
					bdo.addValue("subtyp", (dataContainer.getMetaDataValue("subtyp") != null ? dataContainer.getMetaDataValue("subtyp") : ""));
					bdo.addValue("ver", dataContainer.getMetaDataValue("ver"));
					
					versionConfigEntry.getDataWriter().write(versionConfigEntry.getDataSource(), versionConfigEntry, Arrays.asList(bdo));
				}
			}
		}
		
		// data failed
		if (dataContainer == null) {
			// Empty or null data is reported to listeners as an ERROR container.
			dataContainer = new DataContainer<BaseDataObject>(DataContainer.DataState.ERROR);
		}
		
		// The last update time is set on every success callback, including "up to date", "no eof"
		// and empty data.
		entry.setLastUpdate(new Date().getTime());
		entry.notifyDataListeners(entry.getDataKey(), dataContainer);
	}
	
	@Override
	public void dataLoadError(DataConfig.DataConfigEntry entry) {
		Log.w(TAG, "dataLoadError (" + entry.getUrl() + ")");
		// listeners are not notified
	}

	@Override
	public void dataLoadSkipped(DataConfig.DataConfigEntry entry) {
		Log.d(TAG, "dataLoadSkipped (" + entry.getUrl() + ")");
		// listeners are not notified
	}
	
	protected String getTyp(String dataKey) {
		// default typ = data key
		return dataKey;
	}
	
	/**
	 * Must stay the same value that the "version" lookup and the stored version rows use for
	 * subtyp.
	 */
	protected String getSubTyp(String dataKey) {
		// default subtyp is empty
		return "";
	}
	
	protected abstract DataManager getDataManager();
}
