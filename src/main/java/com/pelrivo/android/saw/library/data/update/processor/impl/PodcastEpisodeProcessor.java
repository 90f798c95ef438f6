/*
 * Specializes DataProcessor for podcast episodes. createSpecificBDO builds a
 * PodcastEpisodeDataObject from the given BaseDataObject, and all of the conversion happens in
 * that constructor.
 */
package com.pelrivo.android.saw.library.data.update.processor.impl;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.saw.library.mediaplayer.data.PodcastEpisodeDataObject;

/**
 * Processor class for {@link PodcastEpisodeDataObject}
 * 
 *
 */
public class PodcastEpisodeProcessor extends DataProcessor<PodcastEpisodeDataObject> {

    @Override
    public PodcastEpisodeDataObject createSpecificBDO(BaseDataObject base) {
        return new PodcastEpisodeDataObject(base);
    }

}
