package com.pelrivo.android.library.data.processor.impl;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.DataConfig;
import com.pelrivo.android.library.data.DataConstants;
import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.processor.IDataProcessor;
import com.pelrivo.android.library.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Parses a versioned JSON feed answer into a DataContainer; subclasses turn each row into their
 * typed data object (createSpecificBDO).
 * <p>
 * Feed format (one answer for one typ/subtyp, requested with the last stored version as {ver}):
 * <pre>
 * {
 *   "typ": "news",           data type; rows, deletes and the stored version are kept per typ/subtyp
 *   "subtyp": "",            optional sub type (e.g. the podcast group), "" when absent
 *   "ver": "12",             version of this answer; stored in the "version" data once applied
 *   "minver": "3",           optional: stored rows of this typ/subtyp with a ver below it are deleted
 *   "eof": 1,                must be present, marks the answer as complete (otherwise nothing is applied)
 *   "del": ["17", "18"],     optional: did values of rows to delete
 *   "data": [                the new or changed rows
 *     { "did": "19", "ver": "12", "k1": "...", "k2": "...", "k3": "...", "i1": "...", "sort": "...",
 *       "data": { ... type specific payload, read by the typed data objects ... } }
 *   ]
 * }
 * </pre>
 * Every top-level member except "data" becomes a meta data value of the container (arrays and
 * objects as their JSON text, so "del" stays ["17","18"]). Every member of a row becomes a value of
 * its data object under the same name (again arrays and objects as JSON text, so the row's "data"
 * payload is stored as one JSON string); a row without typ, subtyp or ver takes the answer's. The
 * row's did is the object's id. Values whose names are columns of the target table are stored
 * (table "data": did, typ, subtyp, ver, k1, k2, k3, i1, sort, data), others are dropped by the
 * writer.
 * <p>
 * The container is NEW when the answer brings rows, deletes or a minver; an answer with nothing to
 * apply is UPTODATE; an answer that can't be read is ERROR.
 */
public abstract class DataProcessor<T extends BaseDataObject> implements IDataProcessor {

	private static final String TAG = "DataProcessor";

	private static final String FEED_DATA = "data";

	/**
	 * Turns the generic data object of one feed row into the typed data object.
	 */
	public abstract T createSpecificBDO(BaseDataObject base);

	@Override
	public DataContainer<T> process(DataConfig.DataConfigEntry entry, byte[] data) {
		DataContainer<T> container;

		try {
			// The bytes are decoded with the entry's encoding. An unknown charset name ends in the
			// ERROR container below.
			JSONObject answer = new JSONObject(new String(data, entry.getEncoding()));
			// Starts as NEW. It drops to UPTODATE after the rows are read if there is nothing to
			// apply.
			container = new DataContainer<T>(DataContainer.DataState.NEW);

			for (Iterator<String> names = answer.keys(); names.hasNext();) {
				String name = names.next();
				// Rows are not meta data. Every other member, including eof, del and minver, is
				// kept as a string.
				if (!FEED_DATA.equals(name)) {
					String value = asString(answer.get(name));
					// JSON null members are left out, so the containsKey tests below treat them as
					// absent.
					if (value != null) {
						container.addMetaDataValue(name, value);
					}
				}
			}

			// optJSONArray gives null when data is missing or not an array, which leaves the
			// container without rows.
			JSONArray rows = answer.optJSONArray(FEED_DATA);
			if (rows != null) {
				for (int i = 0; i < rows.length(); i++) {
					// A row that is not a JSON object throws. The whole answer then becomes ERROR,
					// dropping the rows read so far.
					JSONObject row = rows.getJSONObject(i);
					Map<String, String> values = new HashMap<String, String>();

					for (Iterator<String> names = row.keys(); names.hasNext();) {
						String name = names.next();
						String value = asString(row.get(name));
						if (value != null) {
							values.put(name, value);
						}
					}
					// Row values win; the answer's typ, subtyp and ver only fill gaps.
					addDefault(values, DataConstants.DATAVALUEKEY_TYP, container.getMetaData().get(DataConstants.DATAVALUEKEY_TYP));
					addDefault(values, DataConstants.DATAVALUEKEY_SUBTYP, container.getMetaData().get(DataConstants.DATAVALUEKEY_SUBTYP));
					// Every row ends up with a subtyp value, the empty string when neither the row
					// nor the answer gives one.
					if (!values.containsKey(DataConstants.DATAVALUEKEY_SUBTYP)) {
						values.put(DataConstants.DATAVALUEKEY_SUBTYP, "");
					}
					addDefault(values, DataConstants.DATAVALUEKEY_VERSION, container.getMetaData().get(DataConstants.DATAVALUEKEY_VERSION));

					// The row's did becomes the object's id. A row without a did passes null.
					T dataObject = createSpecificBDO(new BaseDataObject(values.get(DataConstants.DATAVALUEKEY_DID), values));
					// A subclass returns null to skip a row.
					if (dataObject != null) {
						container.addDataObject(dataObject);
					}
				}
			}

			// del or minver alone still means something to apply, so such an answer stays NEW.
			if (container.getData().isEmpty()
					&& !container.getMetaData().containsKey(DataConstants.DATAVALUEKEY_DEL)
					&& !container.getMetaData().containsKey(DataConstants.DATAVALUEKEY_MIN_VERSION)) {
				container.setDataState(DataContainer.DataState.UPTODATE);
			}

			Log.d(TAG, "[" + entry.getDataKey() + "] processed " + container.getData().size() + " rows, " + container);
		} catch (JSONException e) {
			Log.w(TAG, "[" + entry.getDataKey() + "] can't read answer: " + e.getMessage());
			container = new DataContainer<T>(DataContainer.DataState.ERROR);
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, "[" + entry.getDataKey() + "] unsupported encoding: " + entry.getEncoding());
			container = new DataContainer<T>(DataContainer.DataState.ERROR);
		}

		return container;
	}

	/**
	 * JSON values as stored strings: null for JSON null, objects and arrays as their JSON text.
	 */
	private static String asString(Object value) {
		// JSONObject.NULL is the org.json marker for JSON null and is not Java null.
		return (value == null || JSONObject.NULL.equals(value)) ? null : value.toString();
	}

	private static void addDefault(Map<String, String> values, String key, String value) {
		// A null default never adds the key, so a later containsKey still reports it missing.
		if (!values.containsKey(key) && value != null) {
			values.put(key, value);
		}
	}
}
