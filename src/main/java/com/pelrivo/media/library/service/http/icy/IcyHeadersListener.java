package com.pelrivo.media.library.service.http.icy;

import com.pelrivo.media.library.service.http.CachingHttpDataSource;

/**
 * Receives the ICY headers of each stream response that carries them. It is the form of
 * CachingHttpDataSource.Listener that callers hand to the data source factory.
 */
public interface IcyHeadersListener extends CachingHttpDataSource.Listener {

    /**
     * This is the same callback as in CachingHttpDataSource.Listener, restated here for
     * implementers.
     */
    @Override
    void onIcyHeaders(IcyHeaders icyHeaders);
}
