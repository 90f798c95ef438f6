/*
 * Makes the generic data processor wrap each base data object it produces in an EventsDataObject,
 * which unpacks the event's JSON fields.
 */
package com.pelrivo.android.saw.library.events.data;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;

public class EventsProcessor extends DataProcessor<EventsDataObject> {

    @Override
    public EventsDataObject createSpecificBDO(BaseDataObject baseDataObject) {
        return new EventsDataObject(baseDataObject);
    }
}
