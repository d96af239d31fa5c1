// Stand-in for the Speedchecker speed-test SDK (not served here): it logs that it was started for
// an activity; it runs no test.
package com.speedchecker.sdk;

import android.app.Activity;
import android.util.Log;

public final class SpeedcheckerSdk {
    private SpeedcheckerSdk() {
    }

    public static void init(Activity activity) {
        Log.i("Speedchecker", "started for " + activity.getClass().getSimpleName());
    }
}
