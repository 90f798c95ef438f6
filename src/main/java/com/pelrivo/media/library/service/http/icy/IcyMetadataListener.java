package com.pelrivo.media.library.service.http.icy;

import com.pelrivo.media.library.service.http.CachingHttpDataSource;

/**
 * Receives each in-stream ICY metadata block. It is the form of
 * CachingHttpDataSource.CacheKeyProvider that callers hand to the data source factory.
 */
public interface IcyMetadataListener extends CachingHttpDataSource.CacheKeyProvider {

    /**
     * This is the same callback as in CachingHttpDataSource.CacheKeyProvider, restated here for
     * implementers.
     */
    @Override
    void onIcyMetadata(IcyMetadata icyMetadata);
}
