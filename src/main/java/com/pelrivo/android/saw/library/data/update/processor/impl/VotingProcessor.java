/*
 * Specializes DataProcessor for votings. createSpecificBDO builds a VotingDataObject, whose
 * constructor copies "i1" to votingID and parses the "data" JSON.
 */
package com.pelrivo.android.saw.library.data.update.processor.impl;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.saw.library.data.VotingDataObject;

public class VotingProcessor extends DataProcessor<VotingDataObject> {
    private static final String TAG = VotingProcessor.class.getSimpleName();

    @Override
    public VotingDataObject createSpecificBDO(BaseDataObject base) {
        return new VotingDataObject(base);
    }

    
}
