/*
 * Keeps per-URL download records (state, cached flag, file path, progress) in an access-ordered
 * LinkedHashMap. Setters create entries through entry(), which trims the map right after each
 * insert. Setters that change status notify cacheListener only after leaving the lock. save and
 * load share one binary layout: a version int, a count, then for each entry the key, state name,
 * cached flag, file name and progress. load adds to what is already held rather than replacing it.
 */
package com.ixlerel.dev14581.app648897;

import android.content.Context;
import android.webkit.URLUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The download cache index: track key (its URL) to CacheItem, thread-safe. Holds at most maxSize
 * entries; the least recently used one is dropped past that, its file deleted and reported
 * through the DeleteCallback. Saved in the app's private files directory.
 */
public class AudioCacheMap {
    /**
     * With maxSize 0, entry() evicts every new entry straight away, so writes to EMPTY never stay
     * in it.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    private static final int FORMAT_VERSION = 1;

    interface DeleteCallback {
        void onDeleteResult(String key, String path, boolean deleted);
    }

    volatile CacheListener cacheListener;
    volatile DeleteCallback deleteCallback;

    private final int maxSize;
    /**
     * Access order (third argument true): get and put move an entry to the end, so iteration
     * starts at the least recently used; containsKey leaves the order alone.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>(16, 0.75f, true);

    AudioCacheMap() {
        this(AudioCacheService.getDefaultCacheSize(), null);
    }

    AudioCacheMap(int maxSize, DeleteCallback deleteCallback) {
        this.maxSize = maxSize;
        this.deleteCallback = deleteCallback;
    }

    /** Returns the entry for key, creating it; drops the eldest entries past maxSize. */
    private CacheItem entry(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
            evict();
        }
        return item;
    }

    private void evict() {
        Iterator<Map.Entry<String, CacheItem>> it = items.entrySet().iterator();
        // Removes from the front of the access order until the size fits; with maxSize 2 holding A
        // and B, adding C drops A.
        while (items.size() > maxSize && it.hasNext()) {
            Map.Entry<String, CacheItem> eldest = it.next();
            it.remove();
            CacheItem item = eldest.getValue();
            // Only entries flagged cached and holding a file name have a file to delete; others
            // are just forgotten.
            if (item.cached && item.fileName.length() > 0) {
                boolean deleted = new File(item.fileName).delete();
                // Read once into a local, so the volatile field cannot change between the null
                // check and the call.
                DeleteCallback callback = deleteCallback;
                if (callback != null) {
                    callback.onDeleteResult(eldest.getKey(), item.fileName, deleted);
                }
            }
        }
    }

    /**
     * Called only after the synchronized blocks end, so the listener runs without holding this
     * map's monitor.
     */
    private void statusChanged(String key, CacheItem.CacheState state) {
        CacheListener listener = cacheListener;
        if (listener != null) {
            listener.onStatusChanged(key, state);
        }
    }

    synchronized boolean containsItem(String key) {
        // Uses containsKey, so checking does not make the entry recently used, unlike isCached and
        // getStatus.
        return key != null && items.containsKey(key);
    }

    synchronized boolean isCached(String key) {
        CacheItem item = key != null ? items.get(key) : null;
        return item != null && item.cached;
    }

    void setStatus(String key, CacheItem.CacheState state) {
        synchronized (this) {
            entry(key).state = state;
        }
        statusChanged(key, state);
    }

    synchronized CacheItem.CacheState getStatus(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.state : CacheItem.CacheState.NONE;
    }

    void setFlag(String key, boolean cached) {
        CacheItem.CacheState state;
        synchronized (this) {
            CacheItem item = entry(key);
            item.cached = cached;
            state = item.state;
        }
        statusChanged(key, state);
    }

    /** The file of the entry with this key; else the name itself, absolute or in getDirectory(); never null. */
    synchronized String getItemFile(String keyOrFileName) {
        if (keyOrFileName == null || keyOrFileName.length() == 0) {
            return "";
        }
        // A known key returns its stored name, possibly empty; an unknown URL gives empty;
        // song.mp3 becomes getDirectory()/song.mp3; an absolute path comes back unchanged.
        CacheItem item = items.get(keyOrFileName);
        if (item != null) {
            return item.fileName;
        }
        if (keyOrFileName.contains("://")) {
            return "";
        }
        return keyOrFileName.startsWith("/") ? keyOrFileName : new File(getDirectory(), keyOrFileName).getPath();
    }

    /** Downloaded audio lives in the app's temporary directory. */
    String getDirectory() {
        return new File(System.getProperty("java.io.tmpdir"), "audio_cache").getAbsolutePath();
    }

    /** A path in getDirectory() that no file holds yet, keeping the URL's file name; the file is not created. */
    String createTempPath(String key) {
        // guessFileName derives a name from the URL; if that name is song.mp3, the candidates
        // tried are song.mp3, then 1_song.mp3, 2_song.mp3 and so on while each exists.
        String name = URLUtil.guessFileName(key, null, null);
        File file = new File(getDirectory(), name);
        for (int n = 1; file.exists(); n++) {
            file = new File(getDirectory(), n + "_" + name);
        }
        return file.getAbsolutePath();
    }

    synchronized void setTempPath(String key, String path) {
        // Null is stored as empty so fileName is never null, which evict's length check relies on.
        entry(key).fileName = path != null ? path : "";
    }

    synchronized String getTempPath(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.fileName : "";
    }

    synchronized void setFilePath(String key, String path) {
        entry(key).fileName = path != null ? path : "";
    }

    synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // Unknown keys get CacheItem.empty() instead of null.
        return item != null ? item : CacheItem.empty();
    }

    synchronized void setProgress(String key, int progress) {
        entry(key).progress = progress;
    }

    void setProgressStatus(String key, int progress, CacheItem.CacheState state) {
        synchronized (this) {
            CacheItem item = entry(key);
            item.progress = progress;
            item.state = state;
        }
        statusChanged(key, state);
    }

    /** Copies every entry of other into this map; other's entries win. */
    void mergeFrom(AudioCacheMap other) {
        // The other map is copied under its own lock before this one is locked, so the two
        // monitors are never held together.
        Map<String, CacheItem> copy = other.snapshot();
        synchronized (this) {
            for (Map.Entry<String, CacheItem> e : copy.entrySet()) {
                // put on an existing key replaces its item and makes it most recent; evict then
                // trims, which can drop older local entries and their files.
                items.put(e.getKey(), e.getValue());
            }
            evict();
        }
    }

    /**
     * Iterating entrySet does not reorder an access-ordered map, so a snapshot leaves the LRU
     * order intact.
     */
    private synchronized Map<String, CacheItem> snapshot() {
        Map<String, CacheItem> copy = new LinkedHashMap<>();
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            copy.put(e.getKey(), e.getValue().copy());
        }
        return copy;
    }

    /** Writes the map to filename in the app's files directory; a cancelled save leaves the old file. */
    void save(Context context, String filename, CacheTask task) throws IOException {
        // Works from a snapshot so the lock is not held during file I/O.
        Map<String, CacheItem> copy = snapshot();
        File file = new File(context.getFilesDir(), filename);
        // Written to a .tmp sibling and renamed over the target only when complete, so a failed or
        // cancelled save never leaves a partial file under filename.
        File temp = new File(file.getPath() + ".tmp");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(temp));
        try {
            out.writeInt(FORMAT_VERSION);
            // The full count is written before the loop, so a cancel that breaks early leaves a
            // truncated temp file; it is deleted below and never renamed.
            out.writeInt(copy.size());
            for (Map.Entry<String, CacheItem> e : copy.entrySet()) {
                if (task != null && task.isCancelled()) {
                    break;
                }
                CacheItem item = e.getValue();
                out.writeUTF(e.getKey());
                out.writeUTF(item.state.name());
                out.writeBoolean(item.cached);
                out.writeUTF(item.fileName);
                out.writeInt(item.progress);
            }
        } finally {
            out.close();
        }
        if (task != null && task.isCancelled()) {
            temp.delete();
            return;
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("Unable to write " + file);
        }
    }

    /** Reads filename from the app's files directory into this map; FileNotFoundException when it is absent. */
    void load(Context context, String filename, CacheTask task) throws IOException {
        // FileInputStream throws FileNotFoundException for a missing file, which AudioCacheLoader
        // reports as FILE_NOT_FOUND.
        DataInputStream in = new DataInputStream(new FileInputStream(context.getFileStreamPath(filename)));
        List<String> keys = new ArrayList<>();
        List<CacheItem> loaded = new ArrayList<>();
        try {
            if (in.readInt() != FORMAT_VERSION) {
                throw new IOException("Unknown cache file format in " + filename);
            }
            for (int count = in.readInt(); count > 0; count--) {
                if (task != null && task.isCancelled()) {
                    // Returning here skips the merge below, so a cancelled load leaves the map
                    // untouched; finally still closes the stream.
                    return;
                }
                keys.add(in.readUTF());
                CacheItem item = new CacheItem();
                // valueOf throws IllegalArgumentException for an unknown state name; the catch
                // below turns it into an IOException.
                item.state = CacheItem.CacheState.valueOf(in.readUTF());
                item.cached = in.readBoolean();
                item.fileName = in.readUTF();
                item.progress = in.readInt();
                loaded.add(item);
            }
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad cache entry in " + filename, e);
        } finally {
            in.close();
        }
        // Entries are merged only after the whole file was read, in file order, so a failed read
        // adds none of them; existing keys are overwritten and evict trims to maxSize.
        synchronized (this) {
            for (int i = 0; i < keys.size(); i++) {
                items.put(keys.get(i), loaded.get(i));
            }
            evict();
        }
    }
}
