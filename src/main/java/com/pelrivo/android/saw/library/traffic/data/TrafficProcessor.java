/*
 * Plugs the traffic type into the generic DataProcessor by turning each base data object into a
 * TrafficDataObject, which parses its traffic fields when constructed.
 */
package com.pelrivo.android.saw.library.traffic.data;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;

public class TrafficProcessor extends DataProcessor<TrafficDataObject> {
	@SuppressWarnings("unused")
	private static final String TAG = TrafficProcessor.class.getSimpleName();

	@Override
	public TrafficDataObject createSpecificBDO(BaseDataObject baseDataObject) {
		return new TrafficDataObject(baseDataObject);
	}
}
