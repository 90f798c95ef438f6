/*
 * Specializes DataProcessor for streams. createSpecificBDO passes each BaseDataObject to the
 * StreamDataObject constructor and returns the result, so all of the stream-specific handling
 * lives in StreamDataObject.
 */
package com.pelrivo.android.saw.library.data.update.processor.impl;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;

/**
 * Processor class for {@link StreamDataObject}
 * 
 *
 */
public class StreamProcessor extends DataProcessor<StreamDataObject> {
    private static final String TAG = StreamProcessor.class.getSimpleName();

    @Override
    public StreamDataObject createSpecificBDO(BaseDataObject base) {
        return new StreamDataObject(base);
    }
    
}
