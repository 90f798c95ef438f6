/*
 * Supplies DataProcessor with createSpecificBDO, which turns a generic BaseDataObject into an
 * ActionDataObject by passing it to that class's constructor.
 */
package com.pelrivo.android.saw.library.data.update.processor.impl;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.saw.library.data.ActionDataObject;

public class ActionProcessor extends DataProcessor<ActionDataObject> {
    private static final String TAG = ActionProcessor.class.getSimpleName();

    @Override
    public ActionDataObject createSpecificBDO(BaseDataObject base) {
        return new ActionDataObject(base);
    }

    
}
