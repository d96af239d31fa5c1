// Stand-in for the Cast framework (play-services-cast-framework, not served here). There is no receiver
// device: startSession stands for the user picking one in the system's cast dialog.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastStatusCodes;

import java.util.ArrayList;
import java.util.List;

public final class SessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private final String receiverApplicationId;
    private CastSession current;
    private int sessions;

    SessionManager(String receiverApplicationId) {
        this.receiverApplicationId = receiverApplicationId;
    }

    public CastSession getCurrentCastSession() { return current; }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> type) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> type) {
        listeners.remove(listener);
    }

    /** The user picked a receiver: a session running the receiver application starts, ending any other. */
    public void startSession() {
        endCurrentSession(true);
        CastSession session = new CastSession(receiverApplicationId + ":" + ++sessions);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) listener.onSessionStarting(session);
        current = session;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarted(session, session.getSessionId());
        }
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null) return;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) listener.onSessionEnding(session);
        if (stopCasting) session.getRemoteMediaClient().stop();
        current = null;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnded(session, CastStatusCodes.SUCCESS);
        }
    }
}
