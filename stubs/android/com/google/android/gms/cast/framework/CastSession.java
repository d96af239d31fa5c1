// Stand-in for the Cast framework (play-services-cast-framework, not served here): a session with a
// receiver running the app's receiver application, and that receiver's media player.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public final class CastSession {
    private final String sessionId;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    CastSession(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() { return sessionId; }

    public RemoteMediaClient getRemoteMediaClient() { return remoteMediaClient; }

    /** The receiver's messages on [namespace] go to the client; this receiver sends none of its own. */
    public void setMessageReceivedCallbacks(String namespace, RemoteMediaClient callbacks) {
    }
}
