// Stand-in for the Cast framework (play-services-cast-framework, not served here): the media player of
// the receiver in a session. There is no device: what is loaded is reported as playing, or paused
// without autoplay, and the player follows play, pause, seek and stop at once.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    private final List<Callback> callbacks = new ArrayList<>();
    private MediaInfo mediaInfo;
    private MediaStatus mediaStatus;
    private long position;

    public String getNamespace() { return "urn:x-cast:com.google.cast.media"; }

    public MediaInfo getMediaInfo() { return mediaInfo; }

    public MediaStatus getMediaStatus() { return mediaStatus; }

    /** Unknown (-1) for a live stream, else not known to this receiver either (0). */
    public long getStreamDuration() {
        return mediaInfo != null && mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE ? -1 : 0;
    }

    public long getApproximateStreamPosition() { return position; }

    public void registerCallback(Callback callback) { callbacks.add(callback); }

    public void unregisterCallback(Callback callback) { callbacks.remove(callback); }

    /**
     * The Cast SDK settles this result when the receiver answers; here the status, the callbacks
     * and the result are all done before load returns.
     */
    public PendingResult<MediaChannelResult> load(MediaInfo info, MediaLoadOptions options) {
        mediaInfo = info;
        position = Math.max(0, options.getPlayPosition());
        return update(options.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
    }

    public PendingResult<MediaChannelResult> play() {
        if (mediaInfo == null) return result(Status.RESULT_CANCELED);
        return update(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
    }

    public PendingResult<MediaChannelResult> pause() {
        if (mediaInfo == null) return result(Status.RESULT_CANCELED);
        return update(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
    }

    public PendingResult<MediaChannelResult> stop() {
        mediaInfo = null;
        return update(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED);
    }

    /**
     * A Cast receiver reports a new media status after a seek; this stub calls no callback and
     * keeps the status, and moves the position even with nothing loaded.
     */
    public PendingResult<MediaChannelResult> seek(MediaSeekOptions options) {
        if (!options.isSeekToInfinite()) position = options.getPosition();
        return result(mediaInfo == null ? Status.RESULT_CANCELED : Status.RESULT_SUCCESS);
    }

    private PendingResult<MediaChannelResult> update(int playerState, int idleReason) {
        mediaStatus = new MediaStatus(playerState, idleReason);
        for (Callback callback : new ArrayList<>(callbacks)) callback.onStatusUpdated();
        return result(Status.RESULT_SUCCESS);
    }

    private static PendingResult<MediaChannelResult> result(Status status) {
        return PendingResults.<MediaChannelResult>immediatePendingResult(new ChannelResult(status));
    }

    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }

    public interface MediaChannelResult extends Result {
    }

    private static final class ChannelResult implements MediaChannelResult {
        private final Status status;

        ChannelResult(Status status) { this.status = status; }

        @Override
        public Status getStatus() { return status; }
    }
}
