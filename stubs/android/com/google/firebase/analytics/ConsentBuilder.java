// Stand-in for Firebase Analytics (not served here): builds the consent map of setConsent.
package com.google.firebase.analytics;

import java.util.EnumMap;
import java.util.Map;

public final class ConsentBuilder {
    private final Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent =
            new EnumMap<>(FirebaseAnalytics.ConsentType.class);

    public FirebaseAnalytics.ConsentStatus getAnalyticsStorage() { return consent.get(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE); }
    public void setAnalyticsStorage(FirebaseAnalytics.ConsentStatus status) { consent.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, status); }
    public FirebaseAnalytics.ConsentStatus getAdStorage() { return consent.get(FirebaseAnalytics.ConsentType.AD_STORAGE); }
    public void setAdStorage(FirebaseAnalytics.ConsentStatus status) { consent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, status); }
    public FirebaseAnalytics.ConsentStatus getAdUserData() { return consent.get(FirebaseAnalytics.ConsentType.AD_USER_DATA); }
    public void setAdUserData(FirebaseAnalytics.ConsentStatus status) { consent.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, status); }
    public FirebaseAnalytics.ConsentStatus getAdPersonalization() { return consent.get(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION); }
    public void setAdPersonalization(FirebaseAnalytics.ConsentStatus status) { consent.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, status); }

    public Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> asMap() {
        return new EnumMap<>(consent);
    }
}
