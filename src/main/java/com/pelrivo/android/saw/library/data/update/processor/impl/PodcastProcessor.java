/*
 * Specializes DataProcessor for podcasts. createSpecificBDO builds a PodcastDataObject from the
 * given BaseDataObject through that class's constructor.
 */
package com.pelrivo.android.saw.library.data.update.processor.impl;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.saw.library.mediaplayer.data.PodcastDataObject;

/**
 * Processor class for {@link PodcastDataObject}
 * 
 *
 */
public class PodcastProcessor extends DataProcessor<PodcastDataObject> {

    @Override
    public PodcastDataObject createSpecificBDO(BaseDataObject base) {
        return new PodcastDataObject(base);
    }
}
