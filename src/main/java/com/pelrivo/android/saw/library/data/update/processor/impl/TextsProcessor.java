/*
 * Specializes DataProcessor for texts. createSpecificBDO builds a TextsDataObject from the given
 * BaseDataObject through that class's constructor.
 */
package com.pelrivo.android.saw.library.data.update.processor.impl;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.saw.library.data.TextsDataObject;

public class TextsProcessor extends DataProcessor<TextsDataObject> {
    private static final String TAG = TextsProcessor.class.getSimpleName();

    @Override
    public TextsDataObject createSpecificBDO(BaseDataObject base) {
        return new TextsDataObject(base);
    }

    
}
