// Stand-in for the Krux tracking SDK's event aggregator, which no registry serves. It sends
// nothing: every page view is kept in memory, in order, with its page and user attributes.
package com.krux.androidsdk.aggregator;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class KruxEventAggregator {

    /** One recorded page view. */
    public static final class PageView {
        public final String name;
        public final Bundle pageAttributes;
        public final Bundle userAttributes;

        PageView(String name, Bundle pageAttributes, Bundle userAttributes) {
            this.name = name;
            this.pageAttributes = pageAttributes;
            this.userAttributes = userAttributes;
        }
    }

    private static final List<PageView> pageViews = new ArrayList<>();

    private KruxEventAggregator() {
    }

    public static void trackPageView(String name, Bundle pageAttributes, Bundle userAttributes) {
        synchronized (pageViews) {
            pageViews.add(new PageView(name, pageAttributes, userAttributes));
        }
    }

    /** The page views recorded so far, oldest first. */
    public static List<PageView> getTrackedPageViews() {
        synchronized (pageViews) {
            return Collections.unmodifiableList(new ArrayList<>(pageViews));
        }
    }
}
