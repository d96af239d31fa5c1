/*
 * Declares the store of app-usage figures that the tracker code reads and updates. It covers the
 * first click, first-session time and version, and the session count. It also holds start and exit
 * timestamps, total and per-session play time, the zapping counter and the rater-prompt state.
 * AppUsageSessionCallbacks passes an implementation to AppUsageTrackerSessionUtils when a session
 * starts and stops.
 */
package com.garlano.ituner.usagetracker;

import com.garlano.mytuner.dataprovider.db.objects.Playable;

/**
 * How the user uses the app: sessions, play time, first-session state, rater and zapping counters.
 */
public interface AppUsageTrackerModule {
    boolean hasExecutedFirstClick();

    void disableFirstClick();

    boolean hasSetFirstSessionProperties();

    void setFirstSessionProperties(long timestamp, String versionName);

    long getFirstSessionTimestamp();

    String getFirstSessionVersionName();

    int getSessionsCount();

    long getSessionStartedTimestamp();

    long getLastExitedAppTimestamp();

    void sessionStarted(long timestamp);

    void sessionStopped(long timestamp);

    long getTotalPlayTime();

    long getSessionPlayTime();

    void setPlayTimes(long playedTime, long sessionPlayedTime);

    long getSmartphoneZappingCounter();

    void incrementSmartphoneZappingCounter();

    boolean hasRaterReceivedStreamError();

    void raterReceivedStreamError();

    int getRaterSuccessfulPlayCount();

    void incrementRaterSuccessfulPlayCount();

    int getRaterLastDisplayedSession();

    void raterDisplayed(int session);

    boolean wasRaterUsedBefore();

    void raterUsed();

    void setLastHeardStation(Playable playable);
}
