// Stand-in for the Cast framework (play-services-cast-framework, not served here): what the app loads on
// a receiver.
package com.google.android.gms.cast;

public final class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private String contentType;
    private int streamType;
    /**
     * Kept but never readable: the Cast framework's MediaInfo has getMetadata(), this stub does
     * not.
     */
    private MediaMetadata metadata;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() { return contentId; }
    public String getContentType() { return contentType; }
    public int getStreamType() { return streamType; }

    public static final class Builder {
        private final MediaInfo info;

        public Builder(String contentId) { info = new MediaInfo(contentId); }
        public Builder setContentType(String contentType) { info.contentType = contentType; return this; }
        public Builder setStreamType(int streamType) { info.streamType = streamType; return this; }
        public Builder setMetadata(MediaMetadata metadata) { info.metadata = metadata; return this; }
        public MediaInfo build() { return info; }
    }
}
