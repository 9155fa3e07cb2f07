/*
 * Holds one cache entry's mutable fields. It starts as NONE, not cached, with an empty file name
 * and zero progress.
 */
package com.ixlerel.dev14581.app648897;

/** One track's entry in the download cache: its state, whether its file is cached, the file, and the stored playback progress. */
public class CacheItem {
    public enum CacheState { NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED }

    CacheState state = CacheState.NONE;
    boolean cached;
    String fileName = "";
    int progress;

    static CacheItem empty() {
        return new CacheItem();
    }

    /**
     * Copies field by field, so changing the copy's state or progress leaves the original
     * untouched.
     */
    CacheItem copy() {
        CacheItem item = new CacheItem();
        item.state = state;
        item.cached = cached;
        item.fileName = fileName;
        item.progress = progress;
        return item;
    }
}
