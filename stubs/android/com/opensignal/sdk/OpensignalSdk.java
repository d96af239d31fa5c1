// Stand-in for the Opensignal data-collection SDK (not served here): it keeps whether collection is
// on, per process; it collects nothing.
package com.opensignal.sdk;

import android.content.Context;

public final class OpensignalSdk {
    private static boolean initialised;
    private static boolean collecting;

    private OpensignalSdk() {
    }

    public static synchronized void initialise(Context context) {
        initialised = true;
    }

    public static synchronized void setDataCollectionEnabled(Context context, boolean enabled) {
        if (!initialised) throw new IllegalStateException("OpensignalSdk.initialise was not called");
        collecting = enabled;
    }

    public static synchronized boolean isDataCollectionEnabled() {
        return collecting;
    }
}
