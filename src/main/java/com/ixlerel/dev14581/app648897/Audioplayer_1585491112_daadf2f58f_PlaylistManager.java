/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread and reports each
 * outcome through local broadcasts. A load opens a stored playlist, rejects it when it is older
 * than a maximum age, and publishes it as the shared static current playlist. An expand rebuilds
 * that current playlist from four string-array resources and can then save the result, while a
 * save writes the current playlist to a named file. Every step goes through updateStatus, which
 * keeps the status both in memory and in private shared preferences, so the static is* helpers can
 * read progress from any component. Cancel intents skip the queue in onStartCommand and flag the
 * running loader or expander.
 */
package com.ixlerel.dev14581.app648897;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Intents other than cancel are handled one at a time, in arrival order, on the single worker
 * thread of IntentService, so a later load waits until an earlier expand or save finishes.
 */
public class Audioplayer_1585491112_daadf2f58f_PlaylistManager extends IntentService {
    /**
     * Intent actions accepted by onHandleIntent; CANCEL is also intercepted in onStartCommand
     * before it is queued.
     */
    public static final String ACTION_LOAD = "com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.action.CANCEL";
    /**
     * Local broadcast actions, each sent with CATEGORY_DEFAULT; ERROR and PLAYLIST_NOT_LOADED also
     * carry EXTRA_STATUS with the status name, so receivers can tell the cause.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * A value of zero or less disables the age check in loadPlaylist.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.STATUS";
    /**
     * Ignored unless the expand intent also carries a filename for savePlaylist.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the product fits in int before it is widened
     * to long.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
    private static final String PREFERENCES_FILE = "com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager";
    private static final String KEY_PREFIX = PREFERENCES_FILE + ".";

    public static String getKeyPrefix() {
        return KEY_PREFIX;
    }

    /**
     * Key under which updateStatus persists the status name; readStatus reads the same key.
     */
    private static final String KEY_STATUS = "STATUS";

    /**
     * Written on the worker thread and read on the main thread in onDestroy, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save, so a cancel from the main thread can reach the job in
     * progress.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set by a cancel and never reset in this class, so loads and expands handled afterwards by
     * the same instance report cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Static so it outlives the service instance; it is set after a successful load or expand and
     * read by save and expand.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;

    /**
     * Falls back to UNKNOWN when the key is absent; valueOf throws IllegalArgumentException for
     * text that is not a constant name, and saveStatus only ever writes name() values.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        if (prefs != null) {
            String prefName = KEY_STATUS;
            if (prefs.contains(prefName)) {
                result = PlaylistStatus.valueOf(prefs.getString(prefName, result.name()));
            }
        }
        return result;
    }

    public Audioplayer_1585491112_daadf2f58f_PlaylistManager() {
        // The name passed to super names the worker thread.
        super(Audioplayer_1585491112_daadf2f58f_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained once here because every broadcast in this class is sent through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so the cancel takes effect while
        // onHandleIntent is still busy with an earlier job; the intent still goes to super and
        // later reaches onHandleIntent, where it does nothing.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left running, so shutdown does not interrupt a save; a loader
        // that is still loading is cancelled.
        if (status != PlaylistStatus.SAVING && loader != null &&
                (loader.isRunning() || loader.isPending())) {
            loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                // An empty or missing filename fails before any file is opened, and ERROR_LOADING
                // goes out in the error broadcast.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist p = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked before the result, so a playlist that finished
                    // loading just as a cancel arrived is discarded and not published.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (p != null) {
                        if (p != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = p;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                        return;
                    } else {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                final Playlist oldPlaylist = currentPlaylist;
                // Expanding needs a playlist published by an earlier load or expand, or one set
                // through setCurrentPlaylist.
                if (oldPlaylist == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String originPlaylistId = oldPlaylist.id;
                // Missing ids default to 0, which is never a valid resource id, so callers must
                // pass all four arrays.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing filename passes this test, so with the flag set savePlaylist then
                // reports ERROR_SAVING; an empty filename turns the save off.
                boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist p = null;
                if (cancelled) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylist.id);
                    return;
                } else if (oldPlaylist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // Only the old id and title go to the constructor; description, artwork
                        // and author are copied onto the expander before building.
                        playlistExpander =
                                new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                        if (playlistExpander != null) {
                            // The expander is already assigned to the field here, so a cancel that
                            // arrives during these lookups or during expand can reach it.
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);
                            playlistExpander.description = oldPlaylist.description;
                            playlistExpander.artwork = oldPlaylist.artwork;
                            playlistExpander.author = oldPlaylist.author;
                            p = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // The expander's own cancel flag is checked before the result, so an expansion
                // cancelled midway reports CANCELLED_EXPANDING with the origin id.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originPlaylistId);
                } else if (p != null) {
                    updateStatus(PlaylistStatus.EXPANDED);
                    // This receives the expanded playlist and is called before currentPlaylist is
                    // replaced.
                    AudioService.onPlaylistExpanded(p);
                    if (p != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = p;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
                        broadcastManager.sendBroadcast(expandedIntent);
                    }
                    // The save runs only after currentPlaylist has been replaced and the expanded
                    // broadcast has gone out, and it moves status from EXPANDED to SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(p, filename);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, originPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                updateStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current when this intent reaches the front of the
                // queue, so the result of an expand queued before it is what gets written.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // already cancelled in onStartCommand
            }
        }
    }

    /**
     * Reports ERROR_SAVING without touching any file when there is no playlist or name; otherwise
     * SAVED or ERROR_SAVING follows from the single save attempt.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);
            // Stored in the shared loader field, so onDestroy sees status SAVING and leaves this
            // save running.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
                return;
            try {
                loader.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }
        try {
            // Captured before open, so the time spent opening the file does not add to the
            // computed age.
            long nowMillis = System.currentTimeMillis();
            loader.open(this, filename);
            // A cancel returns null with status left at LOADING; onHandleIntent then detects the
            // cancel and sets CANCELLED_LOADING.
            if (loader.isCancelled())
                return null;
            if (loader.isFailed()) {
                updateStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
            // A timestamp in the future gives a negative age and also counts as stale. For
            // example, with the one-day default and a file written 90,000,000 ms ago, the age
            // exceeds 86,400,000 and status becomes STALE.
            long playlistAgeMillis = nowMillis - loader.timestamp;
            if (maxAgeMillis > 0) {
                if (playlistAgeMillis < 0 || playlistAgeMillis > maxAgeMillis) {
                    updateStatus(PlaylistStatus.STALE);
                    return null;
                }
            }
            // FRESH is set only after the playlist has been read, so a read failure ends in
            // ERROR_LOADING instead.
            Playlist p = loader.readPlaylist(this);
            updateStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(p);
            return p;
        } catch (FileNotFoundException nfe) {
            updateStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            updateStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;
    }

    /**
     * Every status change goes through here, which keeps the in-memory field and the persisted
     * copy equal.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(KEY_STATUS, newStatus);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously on the worker thread, so a readStatus call made
                // after it returns sees the new value.
                editor.commit();
            }
        }
    }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    /**
     * A max age of 0 turns off the staleness check, so a playlist file of any age is loaded.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1585491112_daadf2f58f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads the persisted status rather than a service field, so it answers even when no service
     * instance exists.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
