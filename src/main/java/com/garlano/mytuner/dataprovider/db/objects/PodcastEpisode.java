/*
 * Immutable podcast episode that can be played like any other Playable item. The constructor fixes
 * every field, and the Playable overrides give the title, subtitle, image and media id that the
 * lists show.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.Nullable;

import com.garlano.ituner.location.MytunerLocation;

/**
 * An episode of a podcast, playable from its audio URL.
 */
public class PodcastEpisode extends Playable {
    private final long id;
    private final long podcastId;
    private final String title;
    private final String podcastName;
    private final String imageUrl;
    private final String audioUrl;
    private final long publishedMillis;
    private final long durationSeconds;

    public PodcastEpisode(long id, long podcastId, String title, String podcastName, String imageUrl,
                          String audioUrl, long publishedMillis, long durationSeconds) {
        this.id = id;
        this.podcastId = podcastId;
        this.title = title;
        this.podcastName = podcastName;
        this.imageUrl = imageUrl;
        this.audioUrl = audioUrl;
        this.publishedMillis = publishedMillis;
        this.durationSeconds = durationSeconds;
    }

    public long getPodcastId() { return podcastId; }
    public String getAudioUrl() { return audioUrl; }
    public long getPublishedMillis() { return publishedMillis; }
    public long getDurationSeconds() { return durationSeconds; }

    @Override
    public long getObjectId() { return id; }

    @Override
    public String getTitle() { return title; }

    /**
     * The location is ignored, so the subtitle is always the podcast's name, unlike a radio's
     * distance.
     */
    @Override
    public String getSubTitle(@Nullable MytunerLocation location) { return podcastName; }

    @Override
    public String getImageURL() { return imageUrl; }

    /**
     * Both ids go into the media id; for example, episode 7 of podcast 3 gives
     * PodcastEpisode:7/Podcast:3.
     */
    @Override
    public String getMediaID() { return "PodcastEpisode:" + id + "/Podcast:" + podcastId; }
}
