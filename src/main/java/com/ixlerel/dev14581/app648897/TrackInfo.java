/*
 * Holds five tag strings of an audio file and turns each null argument into an empty string, so
 * readers never need a null check; one shared all-empty instance stands for no tags.
 */
package com.ixlerel.dev14581.app648897;

/** Tags of an audio file; every field is non-null. */
final class TrackInfo {
    /**
     * Every empty() call returns this same object, so no new instance is built each time.
     */
    private static final TrackInfo EMPTY = new TrackInfo("", "", "", "", "");

    final String title;
    final String artist;
    final String album;
    final String year;
    final String genre;

    TrackInfo(String title, String artist, String album, String year, String genre) {
        this.title = title != null ? title : "";
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
        this.genre = genre != null ? genre : "";
    }

    static TrackInfo empty() {
        return EMPTY;
    }

    String getTitle() {
        return title;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
