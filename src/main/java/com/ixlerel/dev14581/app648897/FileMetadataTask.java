/*
 * Opens a path or URL with MediaMetadataRetriever in the background and delivers its title,
 * artist, album, year and genre tags to a DialogCallback. Any runtime failure while opening gives
 * null instead. The retriever is released in every case.
 */
package com.ixlerel.dev14581.app648897;

import android.media.MediaMetadataRetriever;
import java.util.HashMap;

/** Reads the tags of a file by path or URL; null when unreadable. */
class FileMetadataTask extends TrackInfoTask<String, TrackInfo> {
    private final DialogCallback callback;

    FileMetadataTask(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(String... params) {
        String source = params[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Remote sources go through the overload that takes a header map, which accepts http
            // and https URLs. Here the map is empty.
            if (source.startsWith("http://") || source.startsWith("https://")) {
                retriever.setDataSource(source, new HashMap<String, String>());
            } else {
                retriever.setDataSource(source.startsWith("file://") ? source.substring(7) : source);
            }
            return tags(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    static TrackInfo tags(MediaMetadataRetriever retriever) {
        // extractMetadata returns null for a tag the file lacks, so any field of the TrackInfo may
        // be null.
        return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
            // Newer platforms declare an IOException here; the retriever is done with either way.
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        // The callback is called with null too, so it has to handle the case where reading failed.
        callback.onTrackInfo(info);
    }
}
