/*
 * Supplies ExoPlayer with CachingHttpDataSource instances through HttpDataSource.BaseFactory. Each
 * source is configured with the OkHttp Call.Factory, user agent, transfer listener and cache key
 * provider set on the nested Builder. The constructor is private, so instances come only from
 * Builder, and its setters write straight into one shared product.
 */
package com.pelrivo.media.library.service.http;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.common.base.Predicate;

import okhttp3.CacheControl;
import okhttp3.Call;

public final class CachingHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    public static final class Builder {

        /**
         * build returns this same object, so setter calls made after build still change the
         * factory it returned.
         */
        private final CachingHttpDataSourceFactory product = new CachingHttpDataSourceFactory();

        public Builder(Call.Factory callFactory) {
            product.callFactory = callFactory;
        }

        public CachingHttpDataSourceFactory build() {
            return product;
        }

        public Builder setTransferListener(CachingHttpDataSource.Listener transferListener) {
            product.transferListener = transferListener;
            return this;
        }

        public Builder setCacheKeyFactory(CachingHttpDataSource.CacheKeyProvider cacheKeyFactory) {
            product.cacheKeyFactory = cacheKeyFactory;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            product.userAgent = userAgent;
            return this;
        }

    }

    @Override
    protected CachingHttpDataSource createDataSourceInternal(
            HttpDataSource.RequestProperties defaultRequestProperties) {
        // A new builder is made on each call, so each data source gets its own copy of the current
        // field values.
        CachingHttpDataSource.Builder dataSource = new CachingHttpDataSource.Builder(callFactory);
        dataSource.setUserAgent(userAgent);
        dataSource.setContentTypePredicate(contentTypePredicate);
        dataSource.setCacheControl(cacheControl);
        // BaseFactory supplies these request properties when it asks for a new source.
        dataSource.setDefaultRequestProperties(defaultRequestProperties);
        dataSource.setListener(transferListener);
        dataSource.setCacheKeyProvider(cacheKeyFactory);
        return dataSource.build();
    }

    private CacheControl cacheControl;
    private Call.Factory callFactory;
    private CachingHttpDataSource.Listener transferListener;
    private CachingHttpDataSource.CacheKeyProvider cacheKeyFactory;
    private String userAgent;
    private Predicate<String> contentTypePredicate;

    private CachingHttpDataSourceFactory() { /* NOP */ }
}
