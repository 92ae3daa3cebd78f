/*
 * Holds one track's fields as plain public strings, all set by a single constructor call with no
 * checks.
 */
package com.welritro.cms.front.controls;

/**
 * A track or playlist entry as the local playlists keep it.
 */
public class MusicPlaybackTrack {
    /**
     * All fields stay mutable after construction, and trackNumber is kept as text.
     */
    public String mediaId, title, artist, url, artworkUrl, album, category, trackNumber, composer;

    public MusicPlaybackTrack(String mediaId, String title, String artist, String url, String artworkUrl,
                              String album, String category, String trackNumber, String composer) {
        this.mediaId = mediaId;
        this.title = title;
        this.artist = artist;
        this.url = url;
        this.artworkUrl = artworkUrl;
        this.album = album;
        this.category = category;
        this.trackNumber = trackNumber;
        this.composer = composer;
    }
}
