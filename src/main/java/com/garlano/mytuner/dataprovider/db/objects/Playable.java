package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.Nullable;

import com.garlano.ituner.location.MytunerLocation;

/**
 * Something the player can play: a radio station or a podcast episode.
 */
public abstract class Playable {

    /**
     * The catalog id; the media service goes by getMediaID instead.
     */
    public abstract long getObjectId();

    public abstract String getTitle();

    /**
     * The line under the title; a station may word it by the user's location, which may be null.
     */
    public abstract String getSubTitle(@Nullable MytunerLocation location);

    /**
     * The artwork shown for this playable.
     */
    public abstract String getImageURL();

    /**
     * The id the media service knows this playable by.
     */
    public abstract String getMediaID();
}
