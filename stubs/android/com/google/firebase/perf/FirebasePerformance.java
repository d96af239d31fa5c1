// Stand-in for Firebase Performance Monitoring (not served here): a trace measures its duration and
// logs it (tag FirebasePerformance) when stopped; nothing is sent.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public final class FirebasePerformance {
    private FirebasePerformance() {
    }

    public static Trace startTrace(String name) {
        Trace trace = new Trace(name);
        trace.start();
        return trace;
    }
}
