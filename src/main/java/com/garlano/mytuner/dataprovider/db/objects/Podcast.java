/*
 * An immutable podcast record built from catalog API fields. getObjectId returns the same id as
 * getId, which is what favorites, recents and home tabs match podcasts by. Equality is not
 * overridden, so that code compares podcasts by id rather than by instance. Favorites store
 * Podcast instances as JSON through Gson.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import java.io.Serializable;

/**
 * A podcast as the catalog API describes it.
 */
public class Podcast implements UserSelectable, Serializable {
    private final long id;
    private final String name;
    private final String description;
    private final String artistName;
    private final String artworkUrl;

    public Podcast(long id, String name, String description, String artistName, String artworkUrl) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.artistName = artistName;
        this.artworkUrl = artworkUrl;
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getArtistName() { return artistName; }
    public String getArtworkUrl() { return artworkUrl; }

    @Override
    public long getObjectId() {
        return id;
    }
}
