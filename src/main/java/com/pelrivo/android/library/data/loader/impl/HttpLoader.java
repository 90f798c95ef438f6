/*
 * Fetches the text behind a data config entry's URL over HTTP, on a new thread for each started
 * request, and hands the bytes to a listener. load tracks the running LoadThread for each URL in
 * currentLoads. Without reload, a second call for a busy URL is dropped. With reload, the running
 * thread is flagged canceled and replaced. Each thread builds the final URL from the entry URL,
 * the request params and the app version, then reads the response. It removes its URL from
 * currentLoads and reports success or error; a canceled thread reports nothing.
 */
package com.pelrivo.android.library.data.loader.impl;

import com.pelrivo.android.library.data.DataConfig.DataConfigEntry;
import com.pelrivo.android.library.data.loader.IDataLoader;
import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.library.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * load data via http
 */
public class HttpLoader implements IDataLoader {

	private class LoadThread implements Runnable {
		private IDataLoaderListener dataLoaderListener;
		private DataConfigEntry dataConfigEntry;
		private Map<String, String> values = null;
		/**
		 * Set by load when a reload replaces this thread; checked during and after reading to
		 * discard the result.
		 */
		private boolean canceled = false;

		public LoadThread(final IDataLoaderListener dataLoaderListener, final DataConfigEntry dataConfigEntry,
				final Map<String, String> dataRequestParams) {
			this.dataLoaderListener = dataLoaderListener;
			this.dataConfigEntry = dataConfigEntry;
			this.values = dataRequestParams;
		}

		public void cancel() {
			canceled = true;
		}

		@Override
		public void run() {
			String finalUrl = dataConfigEntry.getUrl();

			// append params to url
			if (values != null) {
				for (Map.Entry<String, String> param : values.entrySet()) {
					if (finalUrl.indexOf(param.getKey()) != -1) {
						finalUrl = finalUrl.replace(param.getKey(), (param.getValue() == null) ? "null" : param.getValue());
					} else {
						finalUrl += "&" + param.getKey() + "=" + param.getValue();
					} // if
				} // for
			} // if

			// append app version
			if (finalUrl.contains("{av}") && !Util.getAppVersion().equals("")) {
				finalUrl = finalUrl.replace("{av}", Util.getAppVersion());
			}

			Log.d(TAG, "start load thread id: " + this + " finalUrl: " + finalUrl);

			byte[] loadedData = null;
			boolean isOK = true;

			try {
				int ch;
				final StringBuilder loadedDataStringBuilder = new StringBuilder();

				URLConnection connection = new URL(finalUrl).openConnection();
				BufferedReader buffReader = new BufferedReader(new InputStreamReader(connection.getInputStream(),
						dataConfigEntry.getEncoding()));

				while ((ch = buffReader.read()) != -1) {
					// Cancel is checked only between characters, so a blocking read finishes first.
					if (canceled) {
						break;
					} // if

					loadedDataStringBuilder.append((char) ch);
				} // while
				buffReader.close();

				if (canceled) {
					Log.d(TAG, "cancel load for id: " + this + " resourceUrl " + dataConfigEntry.getUrl() + " --- " + values);

					synchronized (currentLoads) {
						currentLoads.remove(dataConfigEntry.getUrl());
					}

					return; // CANCELED!! do not inform listeners!!
				}

				// The text keeps its original line endings and is encoded with the entry encoding.
				loadedData = loadedDataStringBuilder.toString().getBytes(dataConfigEntry.getEncoding());
			} catch (MalformedURLException e) {
				isOK = false;
				Log.w(TAG, "can't load data (mfurl) for resource: " + finalUrl + " (" + e.getMessage() + ")");
			} catch (IOException e) {
				isOK = false;
				Log.w(TAG, "can't load data (io) for resource: " + finalUrl + " (" + e.getMessage() + ")");
				e.printStackTrace();
			}

			// The URL is freed before the listener runs, so a listener that starts a new load for
			// the same URL is not skipped.
			synchronized (currentLoads) {
				currentLoads.remove(dataConfigEntry.getUrl());
			}

			Log.v(TAG, "exit load thread and inform delegates id: " + this + " url: " + dataConfigEntry.getUrl()
					+ " bytes loaded: " + (loadedData != null ? loadedData.length : 0));

			// An empty response still counts as success with a zero-length array; only URL or I/O
			// failures report an error.
			if (isOK) {
				dataLoaderListener.dataLoadSuccess(dataConfigEntry, loadedData);
			} else {
				dataLoaderListener.dataLoadError(dataConfigEntry);
			}
		}
	}

	private static final String TAG = "HttpLoader";

	/**
	 * Maps each URL to its running LoadThread; all access is synchronized on this map because load
	 * threads remove their own entries.
	 */
	private Map<String, LoadThread> currentLoads = null;

	public HttpLoader() {
		this.currentLoads = new HashMap<>();
	}

	@Override
	public void load(final IDataLoaderListener dataLoaderListener, final DataConfigEntry dataConfigEntry,
			final Map<String, String> dataRequestParams, final boolean reload) {
		String resourceUrl = dataConfigEntry.getUrl();

		Log.v(TAG, "enter loadData for resourceUrl: " + resourceUrl);

		synchronized (currentLoads) {
			// Without reload, a load already running for this URL wins and the new request's
			// listener gets no callback.
			if (currentLoads.containsKey(resourceUrl) && !reload) {
				Log.d(TAG, "skipped load, 'cause " + resourceUrl + " is already laoding");
			} // if
			else {
				if (currentLoads.containsKey(resourceUrl)) {
					Log.d(TAG, "cancel former request - id: " + currentLoads.get(resourceUrl) + " resourceUrl:" + resourceUrl);
					// The old thread finishes its current read, then exits without informing its
					// listener; the map entry now points to the replacement.
					currentLoads.get(resourceUrl).cancel();
				}

				LoadThread loadThread = new LoadThread(dataLoaderListener, dataConfigEntry, dataRequestParams);
				currentLoads.put(resourceUrl, loadThread);
				new Thread(loadThread).start();
			}
		}

		Log.v(TAG, "exit loadData for resourceKey: " + resourceUrl);
	}
}
