// Stand-in for the Krux tracking SDK's request-queue settings, which no registry serves. The SDK
// itself calls this type "r" (a() the shared instance, b(int) set and g() read the queue size in
// KB), and the app's config parser uses those names. The stand-in queues nothing; it keeps the
// size it is given.
package com.krux.androidsdk.aggregator;

public final class r {
    /** Size used until a config sets one. */
    private static final int DEFAULT_QUEUE_SIZE_KB = 100;
    private static final r INSTANCE = new r();

    private volatile int queueSizeKb = DEFAULT_QUEUE_SIZE_KB;

    private r() {
    }

    public static r a() {
        return INSTANCE;
    }

    public void b(int queueSizeKb) {
        this.queueSizeKb = queueSizeKb;
    }

    public int g() {
        return queueSizeKb;
    }
}
