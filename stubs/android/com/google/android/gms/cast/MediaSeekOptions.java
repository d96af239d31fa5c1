// Stand-in for the Cast framework (play-services-cast-framework, not served here): a seek on a
// receiver.
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class MediaSeekOptions {
    public static final int RESUME_STATE_UNCHANGED = 0;

    private long position;
    private int resumeState;
    private boolean seekToInfinite;

    public long getPosition() { return position; }
    public boolean isSeekToInfinite() { return seekToInfinite; }

    public static final class Builder {
        private final MediaSeekOptions options = new MediaSeekOptions();

        public Builder setPosition(long position) { options.position = position; return this; }
        public Builder setResumeState(int resumeState) { options.resumeState = resumeState; return this; }
        public Builder setIsSeekToInfinite(boolean seekToInfinite) { options.seekToInfinite = seekToInfinite; return this; }
        /**
         * Discards the data; the Cast framework's options keep it and return it from
         * getCustomData().
         */
        public Builder setCustomData(JSONObject customData) { return this; }
        public MediaSeekOptions build() { return options; }
    }
}
