/*
 * Reads a properties asset into named data sources, update strategies, loaders and per-key
 * configuration entries, and keeps a second set of entries added at run time under a lock.
 * initialize must run first: it fills the registry maps that every DataConfigEntry and
 * DataUpdateConfig later queries by name, so entries store names and resolve objects only when
 * asked. Every class named in the properties is created through one reflective factory, which logs
 * failures and returns null. Run-time entries arrive through addDataConfig or updateDataConfig,
 * which also add or drop a view on the entry's data source, and getDataConfigEntries merges both
 * sets.
 */
package com.pelrivo.android.library.data;

import android.content.Context;

import com.pelrivo.android.library.data.loader.IDataLoader;
import com.pelrivo.android.library.data.processor.IDataProcessor;
import com.pelrivo.android.library.data.source.IDataSource;
import com.pelrivo.android.library.data.update.strategy.IDataUpdateStrategy;
import com.pelrivo.android.library.data.writer.IDataWriter;
import com.pelrivo.android.library.util.Log;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class DataConfig {

	private final static String TAG = "DataConfig";
	
	/**
	 * Entries built by initialize from the properties; this class writes it nowhere else.
	 */
	private Map<String,DataConfigEntry> dataConfigEntryMap = null;
	/**
	 * Entries added at run time; every read and write of it here synchronizes on this map itself.
	 */
	private Map<String,DataConfigEntry> dynamicDataConfigEntryMap = null;
	/**
	 * Registries keyed by the names listed in the properties; entries keep only these names and
	 * look the objects up here on each call.
	 */
	private Map<String,IDataUpdateStrategy> dataUpdateStrategyMap = null;
	private Map<String,IDataSource> dataSourceMap = null;
	private Map<String,IDataLoader> dataLoaderMap = null;
	private String dataConfigFile;

	
	/**
	 * @param dataConfigFile asset file holding the data configuration properties
	 */
	public DataConfig(String dataConfigFile) {
		if (dataConfigFile == null) {
			throw new IllegalArgumentException("param dataConfigFile in DataConfig can not be null");
		}
		this.dataConfigFile = dataConfigFile;
		// Maps start empty, so until initialize runs every lookup by name returns null.
		this.dataConfigEntryMap = new HashMap<String, DataConfigEntry>();
		this.dynamicDataConfigEntryMap = new HashMap<String, DataConfigEntry>();
		this.dataUpdateStrategyMap = new HashMap<String, IDataUpdateStrategy>();
		this.dataSourceMap = new HashMap<String, IDataSource>();
		this.dataLoaderMap = new HashMap<String, IDataLoader>();
	}
	

	/**
	 * generic factory method to instantiate a class by its name
	 * @param classname full class name with package prefix
	 * @param caster class type
	 * @return class instance or null if it can't be created
	 */
	@SuppressWarnings("unchecked")
	private <T> T getClassInstance(String classname, Class<T> caster) {
		try {
			// Needs a public no-argument constructor. caster only fixes T and checks nothing, so
			// an instance of the wrong type comes back unchecked and the ClassCastException
			// surfaces where the caller assigns it. Exceptions thrown inside the constructor
			// arrive wrapped as InvocationTargetException.
			Class<?> clazz = Class.forName(classname);
			Constructor<?> constructor = clazz.getConstructor();
			return (T)constructor.newInstance();
		} catch (ClassNotFoundException e) {
			Log.e(TAG,"class not found: "+classname,e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG,"illegal argument in constructor instatiation for: "+classname,e);
		} catch (SecurityException e) {
			Log.e(TAG,"security error while getting constructor from: "+classname,e);
		} catch (InstantiationException e) {
			Log.e(TAG,"can't instantiate class instance: "+classname,e);
		} catch (IllegalAccessException e) {
			Log.e(TAG,"illegal access in class instantiation from: "+classname,e);
		} catch (InvocationTargetException e) {
			Log.e(TAG,"no invocation target for: "+classname,e);
		} catch (NoSuchMethodException e) {
			Log.e(TAG,"can't find constructor for: "+classname,e);
		}
		
		// Reached only after a logged failure; callers read null as "could not create".
		return null;
	}
	
	
	/**
	 * add a dynamic data config entry unless one exists for the key already
	 * @param dataKey
	 * @param dataConfigEntry
	 * @param view
	 */
	public void addDataConfig(String dataKey,
			DataConfigEntry dataConfigEntry,
			String view) {
		synchronized (this.dynamicDataConfigEntryMap) {
			// A key that is already present keeps its stored entry and view untouched; only a new
			// key is stored and gets its view registered.
			if (this.dynamicDataConfigEntryMap.containsKey(dataKey)) {
				Log.d(TAG, "replace data config for key ");
			} else {
				Log.d(TAG, "add data config for key ");
				this.dynamicDataConfigEntryMap.put(dataKey, dataConfigEntry);
				// The entry's source name must be in dataSourceMap, else getDataSource returns
				// null here.
				dataConfigEntry.getDataSource().addView(dataKey, view);
			}
		}
	}

	/**
	 * @return static and dynamic data config entries
	 */
	public Map<String,DataConfigEntry> getDataConfigEntries() {
		Map<String,DataConfigEntry> allDataConfigEntries = new HashMap<String,DataConfigEntry>();
		// Dynamic entries are copied after the static ones, so for a key in both the dynamic entry
		// wins; the result is a fresh map, so changing it leaves this config as it is.
		allDataConfigEntries.putAll(dataConfigEntryMap);
		synchronized (dynamicDataConfigEntryMap) {
			allDataConfigEntries.putAll(dynamicDataConfigEntryMap);
		}
		return allDataConfigEntries;
	}

	/**
	 * get data source by name
	 * @param name
	 * @return
	 */
	public IDataSource getDataSource(String name) {
		return dataSourceMap.get(name);
	}

	/**
	 * Returns the registry map itself, not a copy, so changes made through it affect every later
	 * lookup.
	 */
	public Map<String, IDataSource> getDataSources() {
		return dataSourceMap;
	}
	
	/**
	 * @param context
	 */
	protected void initialize(Context context) {
		// Only IOException is caught below. An IllegalStateException for a misconfigured key, or a
		// NumberFormatException from a non-numeric ttl or refresh, leaves this method with the
		// entries built so far still stored.
		Properties props = new Properties();
		try {
			props.load(context.getAssets().open(dataConfigFile));
			// An absent list property splits into one empty name, which is skipped. Names are used
			// exactly as split, so "a, b" looks up properties for " b" with its leading space.
			for (String dataSourceName : props.getProperty("data.sources", "").split(",")) {
				if (StringUtils.isEmpty(dataSourceName)) {
					Log.w(TAG,"skipped empty data source");
					continue;
				}
				String dataSourceClassName = props.getProperty("data.source."+dataSourceName+".class", null);
				if (dataSourceClassName == null) {
					Log.w(TAG,"data source ["+dataSourceName+"] needs an implementing class defined at [data.source."+dataSourceName+".class]");
					continue;
				}
				
				// May be null; it is passed unchanged to the source's initialize.
				String dataSourceConfigFile = props.getProperty("data.source."+dataSourceName+".config.file", null);
				IDataSource dataSource = getClassInstance(dataSourceClassName, IDataSource.class);
				if (dataSource == null) {
					Log.w(TAG,"can't create data source instance for ["+dataSourceName+"]");
					continue;
				} else {
					// The source is registered only after its initialize returns, so keys can name
					// it only if that succeeded.
					dataSource.initialize(context, dataSourceConfigFile);
					dataSourceMap.put(dataSourceName, dataSource);
				}
			}
			
			// read all update strategies
			for (String updateStrategyName : props.getProperty("data.update.strategies", "").split(",")) {
				if (StringUtils.isEmpty(updateStrategyName)) {
					Log.w(TAG,"skipped empty update strategy");
					continue;
				}
				String updateStrategyClassName = props.getProperty("data.update.strategy."+updateStrategyName+".class", null);
				if (updateStrategyClassName == null) {
					Log.w(TAG,"update strategy ["+updateStrategyName+"] needs an implementing class defined at [data.update.strategy."+updateStrategyName+".class]");
					continue;
				}
				
				IDataUpdateStrategy updateStrategy = getClassInstance(updateStrategyClassName, IDataUpdateStrategy.class);
				if (updateStrategy == null) {
					Log.w(TAG,"can't create update strategy instance for ["+updateStrategyName+"]");
					continue;
				} else {
					dataUpdateStrategyMap.put(updateStrategyName, updateStrategy);
				}
			}
			
	    	// read all loaders and instantiate them
			for (String loaderName : props.getProperty("data.loaders", "").split(",")) {
				if (StringUtils.isEmpty(loaderName)) {
					Log.w(TAG,"skipped empty data loader");
					continue;
				}
				String loaderClassName = props.getProperty("data.loader."+loaderName+".class", null);
				if (loaderClassName == null) {
					Log.w(TAG,"data loader ["+loaderName+"] needs an implementing class defined at [data.loader."+loaderName+".class]");
					continue;
				}
				
				IDataLoader dataLoader = getClassInstance(loaderClassName, IDataLoader.class);
				if (dataLoader == null) {
					Log.w(TAG,"can't create data loader instance for ["+loaderName+"]");
					continue;
				} else {
					dataLoaderMap.put(loaderName, dataLoader);
				}
			}
			

			// Keys are read last because each one is checked against the three registries filled
			// above.
			for (String dataKey : props.getProperty("data.keys", "").split(",")) {
				if (StringUtils.isEmpty(dataKey)) {
					Log.w(TAG,"skipped empty data key");
					continue;
				}
				DataUpdateConfig dataUpdateConfig = null;
				String dataLoader = null;
				Log.d(TAG,"read properties for dataKey: "+dataKey);
				// first step: source
				String dataSourceName = (props.containsKey(dataKey+".source"))
					? props.getProperty(dataKey+".source")
					: props.getProperty("fallback.source", null);
				// The key's own .source wins over fallback.source; naming a source that was not
				// registered above stops the whole load.
				if ((dataSourceName==null) || !dataSourceMap.containsKey(dataSourceName)) {
					throw new IllegalStateException("can't configure data source for ["+dataKey+"] => missing data source (source="+dataSourceName+")");
				}
				
				// second step: data update config
				String dataUpdateUrl = props.getProperty(dataKey+".update.url", null);
				if (dataUpdateUrl != null) {
					String dataUpdateUrlName = props.getProperty(dataKey+".update.url.name", null);
					// ttl and refresh fall back to "-1" when neither the key nor the fallback sets
					// them; a refresh of -1 makes canBeUpdated false, so no strategy is then
					// required.
					String dataUpdateTtl = props.containsKey(dataKey+".update.ttl")
							? props.getProperty(dataKey+".update.ttl")
							: props.getProperty("fallback.update.ttl", "-1");
					String dataUpdateRefresh = props.containsKey(dataKey+".update.refresh")
							? props.getProperty(dataKey+".update.refresh")
							: props.getProperty("fallback.update.refresh", "-1");
					// Boolean.valueOf yields true only for "true" in any letter case; any other
					// text gives false.
					boolean dataUpdateDynamic = Boolean.valueOf(props.getProperty(dataKey+".update.dynamic", "false"));

					String dataUpdateProcessor = props.containsKey(dataKey+".update.processor")
							? props.getProperty(dataKey+".update.processor")
							: props.getProperty("fallback.update.processor", null);
					// A processor class name is required whenever an update url is set; it is kept
					// as a name and instantiated lazily by getDataProcessor.
					if (dataUpdateProcessor == null) {
						throw new IllegalStateException("can't configure update processor for ["+dataKey+"] => missing update processor (loader="+dataUpdateProcessor+")");
					}

					dataUpdateConfig = new DataUpdateConfig(dataUpdateUrl, dataUpdateUrlName, Long.valueOf(dataUpdateTtl).longValue(), Long.valueOf(dataUpdateRefresh).longValue(), dataUpdateDynamic, dataUpdateProcessor);

					String dataUpdateStrategy = props.containsKey(dataKey+".update.strategy")
							? props.getProperty(dataKey+".update.strategy")
							: props.getProperty("fallback.update.strategy", null);
					// Example: a refresh of "60" gives 60, which is not -1, so a registered
					// strategy must be named; with refresh unset it is -1 and the strategy is
					// ignored.
					if (dataUpdateConfig.canBeUpdated()) {
						if ((dataUpdateStrategy==null) || !dataUpdateStrategyMap.containsKey(dataUpdateStrategy)) {
							throw new IllegalStateException("can't configure update for ["+dataKey+"] => missing strategy (updateStrategy="+dataUpdateStrategy+")");
						}
						dataUpdateConfig.setUpdateStrategy(dataUpdateStrategy);
					}
				}
				
				// third step: data loading
				// local data (without update url) uses no fallback loader
				if (dataUpdateUrl == null) {
					dataLoader = props.getProperty(dataKey+".loader", null);
				} else {
					dataLoader = props.containsKey(dataKey+".loader")
							? props.getProperty(dataKey+".loader")
							: props.getProperty("fallback.loader", null);
				}
				// A null loader is allowed and stored as null, so getDataLoader then returns null;
				// a named loader must be in dataLoaderMap.
				if (dataLoader == null) {
					Log.w(TAG,"no data loader configured for ["+dataKey+"]. it's ok for local data.");
				} else if (!dataLoaderMap.containsKey(dataLoader)) {
					throw new IllegalStateException("can't configure data loader for ["+dataKey+"] => missing data loader (loader="+dataLoader+")");
				}
				
				// fourth step: data encoding
				String dataEncoding = (props.containsKey(dataKey+".encoding"))
				? props.getProperty(dataKey+".encoding")
				: props.getProperty("fallback.encoding", null);
				
				// fifth step: data writer
				String dataWriterClassName = (props.containsKey(dataKey+".writer"))
				? props.getProperty(dataKey+".writer")
				: props.getProperty("fallback.writer", null);
				// Encoding may stay null, which DataConfigEntry turns into UTF-8, but a writer
				// class name is required; the writer itself is created lazily by getDataWriter.
				if (dataWriterClassName == null) {
						throw new IllegalStateException("can't configure writer for ["+dataKey+"] => missing writer (writer="+dataWriterClassName+")");
				}
				
				DataConfigEntry dconf = new DataConfigEntry(
						dataKey,
						dataSourceName,
						dataUpdateConfig,
						dataLoader,
						dataEncoding,
						dataWriterClassName);
				// A key listed twice replaces its earlier entry here.
				dataConfigEntryMap.put(dataKey, dconf);
			}
		} catch (IOException e) {
			// On a read failure the error is logged, and the count below reports whatever was
			// stored before it.
			Log.e(TAG,"can't load "+dataConfigFile,e);
		}
		Log.d(TAG, "loaded "+dataConfigEntryMap.size()+" data configuration");
	}


	/**
	 * creates data config entry
	 * @param dataKey
	 * @param dataSourceName
	 * @param dataUpdateConfig
	 * @param dataLoaderName
	 * @param dataEncoding
	 * @param dataWriterClassName
	 * @return
	 */
	public DataConfigEntry newDataConfigEntry(String dataKey,
			String dataSourceName,
			DataUpdateConfig dataUpdateConfig,
			String dataLoaderName,
			String dataEncoding,
			String dataWriterClassName) {

		// Builds an entry without registering it; it becomes visible through getDataConfigEntries
		// only after addDataConfig or updateDataConfig.
		return new DataConfigEntry(dataKey, dataSourceName, dataUpdateConfig, dataLoaderName, dataEncoding, dataWriterClassName);
	}


	/**
	 * creates data update config
	 * @param updateUrl
	 * @param updateUrlName
	 * @param updateTtl
	 * @param updateRefresh
	 * @param updateDataProcessorClassName
	 * @param params
	 * @return
	 */
	public DataUpdateConfig newDataUpdateConfig(String updateUrl,
			String updateUrlName,
			long updateTtl,
			long updateRefresh,
			String updateDataProcessorClassName,
			Map<String,String> params) {

		// Configs made here are never dynamic and have no strategy name, so getDataUpdateStrategy
		// returns null for them unless setUpdateStrategy is called.
		return new DataUpdateConfig(updateUrl, updateUrlName, updateTtl, updateRefresh, false, updateDataProcessorClassName, params);
	}


	/**
	 * @param newDataConfigEntries
	 * @param views
	 */
	public void updateDataConfig(Map<String,DataConfigEntry> newDataConfigEntries, Map<String,String>views) {
		// Makes the dynamic map hold exactly the keys of newDataConfigEntries. Example: current
		// {a, b} and new {b, c} removes a and its view, keeps the existing entry object for b (the
		// new b value is ignored), and adds c with views.get("c").
		synchronized (this.dynamicDataConfigEntryMap) {
			/*
			 * remove all entries that are no longer present
			 */
			for (Iterator<Entry<String, DataConfigEntry>> oldEntryIter = dynamicDataConfigEntryMap.entrySet().iterator(); oldEntryIter.hasNext();) {
				Entry<String, DataConfigEntry> oldEntry = oldEntryIter.next();
				String oldKey = oldEntry.getKey();
				if (!newDataConfigEntries.containsKey(oldKey)) {
					Log.d(TAG,"old data config for "+oldKey+" does not exists anymore =>  remove");
					// Removal goes through the iterator, so the map can shrink during this loop
					// without a ConcurrentModificationException.
					oldEntryIter.remove();
					oldEntry.getValue().getDataSource().removeView(oldKey);
				} else {
					Log.d(TAG,"old data config for "+oldKey+" needs no change");
				}
			}
			
			for (Entry<String, DataConfigEntry> newEntry : newDataConfigEntries.entrySet()) {
				String newKey = newEntry.getKey();
				
				if (!dynamicDataConfigEntryMap.containsKey(newKey)) {
					Log.d(TAG,"new data config for "+newKey+" does currently not exists => add");
					dynamicDataConfigEntryMap.put(newKey, newEntry.getValue());
					// If views lacks the key, addView receives null.
					newEntry.getValue().getDataSource().addView(newKey, views.get(newKey));
				} else {
					Log.d(TAG,"new data config for "+newKey+" needs no change");
				}
			}
		}
		
	}

	/**
	 * Implementation of the data update configuration storage.
	 */
	public class DataUpdateConfig {
		
		private String url;
		private String name;
		private long ttl;
		/**
		 * Refresh interval in seconds, since shouldBeUpdated multiplies it by 1000 to compare with
		 * milliseconds; -1 means the data is never refreshed.
		 */
		private long refresh;
		/**
		 * Name of a strategy in dataUpdateStrategyMap; initialize sets it only when canBeUpdated
		 * is true.
		 */
		private String updateStrategy;
		private String updateProcessorClassName;
		/**
		 * Created from updateProcessorClassName on the first getDataProcessor call.
		 */
		private IDataProcessor updateProcessor;
		private boolean updateDynamic;
		/**
		 * Null when built through the six-argument constructor.
		 */
		private Map<String,String> params;
		
		/**
		 * constructor without params
		 * 
		 * @param url
		 * @param name
		 * @param ttl
		 * @param refresh
		 * @param dynamic
		 * @param dataProcessorClassName 
		 */
		public DataUpdateConfig(String url,
				String name,
				long ttl,
				long refresh,
				boolean dynamic,
				String dataProcessorClassName) {
			this(url, name, ttl, refresh, dynamic, dataProcessorClassName, null);
		}
			
		/**
		 * complete constructor
		 * 
		 * @param url
		 * @param name
		 * @param ttl
		 * @param refresh
		 * @param dynamic
		 * @param dataProcessorClassName 
		 * @param params
		 */
		public DataUpdateConfig(String url,
				String name,
				long ttl,
				long refresh,
				boolean dynamic,
				String dataProcessorClassName,
				Map<String,String> params) {

			this.url = url;
			this.name = name;
			this.ttl = ttl;
			this.refresh = refresh;
			this.updateDynamic = dynamic;
			this.updateProcessorClassName = dataProcessorClassName;
			this.params = params;
		}


		/**
		 * @return indicator whether data can be updated
		 * <p/>
		 * data can be updated when refresh is not -1
		 */
		public boolean canBeUpdated() {
			// Only the exact value -1 turns updates off; 0 and other negative values count as
			// updatable.
			return this.refresh != -1;
		}


		/**
		 * @return lazily created data processor
		 */
		public IDataProcessor getDataProcessor() {
			
			// A non-static inner class, so creation uses the enclosing DataConfig's factory; a
			// failed creation leaves the field null, and the next call tries again.
			if (this.updateProcessor == null) {
				this.updateProcessor = getClassInstance(this.updateProcessorClassName, IDataProcessor.class);
			}
			return this.updateProcessor;
		}


		public Map<String,String> getParams() {
			return this.params;
		}


		public long getRefresh() {
			return refresh;
		}


		/**
		 * @return the updateStrategy
		 */
		public String getUpdateStrategy() {
			return this.updateStrategy;
		}

		
		/**
		 * @return update url
		 */
		public String getUrl() {
			return url;
		}


		public boolean isUpdateDynamic() {
			return updateDynamic;
		}


		/**
		 * @param updateStrategy
		 */
		public void setUpdateStrategy(String updateStrategy) {
			this.updateStrategy = updateStrategy;
		}


		/**
		 * @param updateUrl
		 */
		public void setUrl(String updateUrl) {
			this.url = updateUrl;
		}
	}

	/**
	 * Implementation of the data configuration storage.
	 */
	public class DataConfigEntry {
		private static final String DEFAULT_ENCODING = "UTF-8";
		private String dataKey;
		/**
		 * Source name; the IDataSource is looked up in the enclosing config's dataSourceMap on
		 * every getDataSource call.
		 */
		private String dataSource;
		private DataUpdateConfig dataUpdateConfig;
		/**
		 * Loader name, or null for local data that has no loader.
		 */
		private String dataLoader;
		private String writerClassName;
		private IDataWriter writer;
		private String encoding;
		/**
		 * -1 marks an entry that was never updated; otherwise a time in milliseconds, compared
		 * against Date in shouldBeUpdated.
		 */
		private long lastUpdate = -1;
		/**
		 * Set by startUpdate and cleared by setLastUpdate; shouldBeUpdated only logs it.
		 */
		private boolean isUpdating = false;
		
		
		/**
		 * complete constructor
		 */
		public DataConfigEntry(String dataKey,
				String dataSource,
				DataUpdateConfig dataUpdateConfig,
				String dataLoader,
				String encoding,
				String writerClassName) {
		
			this.dataKey = dataKey;
			this.dataSource = dataSource;
			this.dataUpdateConfig = dataUpdateConfig;
			this.dataLoader = dataLoader;
			this.encoding = (encoding==null)
					? DEFAULT_ENCODING
					: encoding;
			this.writerClassName = writerClassName;
			// Listeners hear in the order they registered (a parent fragment before its pages).
			this.dataListenerMap = new LinkedHashMap<DataManager.IDataListener, Map<String,String>>();
		}

		/**
		 * Maps each listener to its registration params, which may be null; add, remove and notify
		 * all lock on this map.
		 */
		private Map<DataManager.IDataListener,Map<String,String>> dataListenerMap;

		
		 /**
		 * @param dataListener
		 * @return added
		 */
		public boolean addDataListener(DataManager.IDataListener dataListener) {
			return addDataListener(dataListener, null);
		}
		
		/**
		 * @return the dataKey
		 */
		public String getDataKey() {
			return dataKey;
		}

		/**
		 * @return list of the params of all data listeners registered for this data
		 */
		public List<Map<String,String>> getDataListenerValues() {
			// Values come in registration order and include null for listeners added without
			// params.
			List<Map<String,String>> mapList = new ArrayList<Map<String,String>>();
			for (Entry<DataManager.IDataListener, Map<String,String>> entry : this.dataListenerMap.entrySet()) {
				mapList.add(entry.getValue());
			}
			return mapList;
		}
		
		public IDataLoader getDataLoader() {
			// A null loader name yields null.
			return dataLoaderMap.get(dataLoader);
		}


		public IDataProcessor getDataProcessor() {
			return (this.dataUpdateConfig==null)
					? null
					: this.dataUpdateConfig.getDataProcessor();
		}
		
		public IDataSource getDataSource() {
			return dataSourceMap.get(dataSource);
		}

	
		public DataUpdateConfig getDataUpdateConfig() {
			return dataUpdateConfig;
		}


		public IDataUpdateStrategy getDataUpdateStrategy() {
			// Needs an update config; the strategy name is resolved at call time, so the result
			// follows dataUpdateStrategyMap as it is then.
			return dataUpdateStrategyMap.get(this.dataUpdateConfig.getUpdateStrategy());
		}
		
		/**
		 * @return lazily created data writer
		 */
		public IDataWriter getDataWriter() {
			// A failed creation is logged and returns null, and the next call tries again.
			if (this.writer == null) {
				this.writer = getClassInstance(writerClassName, IDataWriter.class);
			}
			return this.writer;
		}


		/**
		 * @return the encoding
		 */
		public String getEncoding() {
			return encoding;
		}
		
		/**
		 * @return update url
		 */
		public String getUrl() {
			return (this.dataUpdateConfig == null)
					? null
					: dataUpdateConfig.getUrl();
		}


		/**
		 * @param dataKey
		 * @param result
		 */
		public void notifyDataListeners(String dataKey, DataContainer result) {
			// Listeners run on the caller's thread while the lock is held, so add and remove calls
			// from other threads wait until every listener has been notified.
			synchronized (this.dataListenerMap) {
				for (Iterator<Entry<DataManager.IDataListener, Map<String,String>>> dataListenerIter = this.dataListenerMap.entrySet().iterator(); dataListenerIter.hasNext();) {
					Entry<DataManager.IDataListener, Map<String, String>> dataListenerEntry = dataListenerIter.next();
					dataListenerEntry.getKey().onDataRefresh(dataKey, result);
				}
			}
		}


		/**
		 * @param dataListener
		 * @return removed
		 */
		public boolean removeDataListener(DataManager.IDataListener dataListener) {
			synchronized (this.dataListenerMap) {
				// Returns false when the listener was never added.
				if (this.dataListenerMap.containsKey(dataListener)) {
					this.dataListenerMap.remove(dataListener);
					return true;
				} else {
					return false;
				}
			}
		}


		/**
		 * @param lastUpdate
		 */
		public void setLastUpdate(long lastUpdate) {
			// Recording an update time also ends the updating phase that startUpdate began.
			this.lastUpdate = lastUpdate;
			this.isUpdating = false;
		}


		/**
		 * @param updateUrl
		 */
		public void setUrl(String updateUrl) {
			if (this.dataUpdateConfig == null) {
				Log.w(TAG,"can't set data url for ["+dataKey+"] as it has no data update config");
			} else {
				this.dataUpdateConfig.setUrl(updateUrl);
			}
		}


		/**
		 * @return whether the refresh interval has passed since the last update
		 */
		public boolean shouldBeUpdated() {
			
			boolean retval = false;
			
			// Nothing is updated without an update config or with a refresh of -1.
			if ((this.dataUpdateConfig != null) && this.dataUpdateConfig.canBeUpdated()) {
				// Dynamic data is refreshed only while at least one listener is registered.
				if (this.dataUpdateConfig.isUpdateDynamic() && this.dataListenerMap.isEmpty()) {
					Log.d(TAG,"skip "+dataKey+" update as it is dynamic and no listener is available");
					retval = false;
				} else {
					long nextUpdate = this.lastUpdate + (this.dataUpdateConfig.getRefresh()*1000);
					long now = new Date().getTime();
					
					// Example: lastUpdate 1000000 and refresh 60 give nextUpdate 1060000, so the
					// result turns true once now passes 1060000; an entry never updated (-1) is
					// due at once.
					retval = (this.lastUpdate == -1L) || (nextUpdate < now);
					
					Log.d(TAG,"should "+dataKey+"|"+this.lastUpdate+"|"+this.dataUpdateConfig.getRefresh()+"|"+this.isUpdating+" be updated? "+nextUpdate+" < "+now+" => "+retval);
				}
			} else {
				Log.d(TAG,"skip "+dataKey+" update");
			}
			
			return retval;
		}


		public void startUpdate() {
			this.isUpdating = true;
		}
		
		@Override
		public String toString() {
			return "DataConfigEntry: "+getDataKey();
		}

		/**
		 * @param dataListener
		 * @param params
		 * @return added
		 */
		public boolean addDataListener(DataManager.IDataListener dataListener, Map<String, String> params) {
			synchronized (this.dataListenerMap) {
				// A listener that is already present is not added again and keeps its first
				// params; the return value tells which case happened.
				if (!this.dataListenerMap.containsKey(dataListener)) {
					this.dataListenerMap.put(dataListener, params);
					return true;
				} else {
					return false;
				}
			}
		}
	}
}
