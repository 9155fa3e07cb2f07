/*
 * Holds the listener counts, status, bitrate and song description of a stream. fromMetadataInfo
 * builds the same shape from a file's tags, setting every number to zero.
 */
package com.ixlerel.dev14581.app648897;

/** The status line of a SHOUTcast stream (its 7.html); {@link #empty()} is the one "no data" marker. */
final class StreamInfo {
    /**
     * A shared all-zero instance with an empty description, handed out both by empty() and when no
     * data exists.
     */
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    final int currentListeners;
    final int status;
    final int peakListeners;
    final int maxListeners;
    final int uniqueListeners;
    final int bitrate;
    private final String description;

    StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners,
               int uniqueListeners, int bitrate, String description) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        // A null description is stored as empty, which is what keeps getDescription from returning
        // null.
        this.description = description != null ? description : "";
    }

    static StreamInfo empty() {
        return EMPTY;
    }

    /** The song title, never null. */
    String getDescription() {
        return description;
    }

    /** A file's tags as stream info: the set tags joined by line separators, or empty() when none is set. */
    static StreamInfo fromMetadataInfo(TrackInfo info) {
        if (info == null) {
            return EMPTY;
        }
        StringBuilder text = new StringBuilder();
        // Each tag must be non-null, since its length is read. With title "Song", artist "" and
        // album "LP", the result is "Song", a line separator, then "LP".
        for (String tag : new String[] {info.title, info.artist, info.album, info.year, info.genre}) {
            if (tag.length() > 0) {
                if (text.length() > 0) {
                    text.append(System.getProperty("line.separator"));
                }
                text.append(tag);
            }
        }
        return text.length() == 0 ? EMPTY : new StreamInfo(0, 0, 0, 0, 0, 0, text.toString());
    }
}
