// Stand-in for the InsightCore network-measurement SDK (not served here): it keeps the user's
// consent; it measures nothing.
package com.insightcore.sdk;

public final class InsightCore {
    private static boolean consented;

    private InsightCore() {
    }

    public static synchronized void setUserConsent(boolean consent) {
        consented = consent;
    }
}
