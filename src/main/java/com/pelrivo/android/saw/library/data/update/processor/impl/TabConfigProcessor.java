/*
 * Specializes DataProcessor for tab configuration. createSpecificBDO builds a TabConfigDataObject
 * from the given BaseDataObject through that class's constructor.
 */
package com.pelrivo.android.saw.library.data.update.processor.impl;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.saw.library.data.TabConfigDataObject;

public class TabConfigProcessor extends DataProcessor<TabConfigDataObject> {
    private static final String TAG = TabConfigProcessor.class.getSimpleName();

    @Override
    public TabConfigDataObject createSpecificBDO(BaseDataObject base) {
        return new TabConfigDataObject(base);
    }

    
}
