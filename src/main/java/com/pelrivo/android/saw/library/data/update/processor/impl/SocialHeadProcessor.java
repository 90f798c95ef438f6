/*
 * Specializes DataProcessor so that each BaseDataObject is turned into a SocialHeadDataObject by
 * that class's constructor.
 */
package com.pelrivo.android.saw.library.data.update.processor.impl;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.saw.library.social.data.SocialHeadDataObject;

public class SocialHeadProcessor extends DataProcessor<SocialHeadDataObject> {

    @Override
    public SocialHeadDataObject createSpecificBDO(BaseDataObject base) {
        return new SocialHeadDataObject(base);
    }
}
