/*
 * Specializes DataProcessor for playlists: createSpecificBDO wraps each BaseDataObject in a new
 * PlaylistDataObject.
 */
package com.pelrivo.android.saw.library.data.update.processor.impl;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.saw.library.playlist.data.PlaylistDataObject;

public class PlaylistProcessor extends DataProcessor<PlaylistDataObject> {

    @Override
    public PlaylistDataObject createSpecificBDO(BaseDataObject base) {
        return new PlaylistDataObject(base);
    }
}
