/*
 * Extracts a bundled asset's tags with MediaMetadataRetriever in doInBackground and passes the
 * result, or null on failure, to the callback in onPostExecute.
 */
package com.ixlerel.dev14581.app648897;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/** Reads the tags of a bundled asset from its descriptor, which it closes; null when unreadable. */
class AssetMetadataTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {
    private final DialogCallback callback;

    AssetMetadataTask(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... params) {
        AssetFileDescriptor afd = params[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Offset and length are passed because an asset descriptor covers only a slice of a
            // larger file.
            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            return FileMetadataTask.tags(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Runs on success and failure alike, so the retriever is released and the descriptor
            // closed on every path.
            FileMetadataTask.release(retriever);
            try {
                afd.close();
            } catch (Exception ignored) {
                // Nothing more to do with a descriptor that will not close.
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        callback.onTrackInfo(info);
    }
}
