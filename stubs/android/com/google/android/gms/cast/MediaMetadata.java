// Stand-in for the Cast framework (play-services-cast-framework, not served here): the description of
// what is cast.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MediaMetadata {
    public static final int MEDIA_TYPE_MUSIC_TRACK = 3;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_ARTIST = "com.google.android.gms.cast.metadata.ARTIST";

    private final int mediaType;
    /**
     * Write-only here; the Cast framework's MediaMetadata reads these back with getString() and
     * getImages().
     */
    private final Map<String, String> values = new HashMap<>();
    private final List<WebImage> images = new ArrayList<>();

    public MediaMetadata(int mediaType) { this.mediaType = mediaType; }

    public void putString(String key, String value) { values.put(key, value); }
    public void addImage(WebImage image) { images.add(image); }
}
