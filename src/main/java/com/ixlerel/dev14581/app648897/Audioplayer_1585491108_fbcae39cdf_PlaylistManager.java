/*
 * Runs playlist work for the audio player as an IntentService, so the LOAD, EXPAND and SAVE
 * actions run one at a time on a single worker thread, while a CANCEL intent is caught earlier in
 * onStartCommand on the main thread. Each step records a PlaylistStatus both in memory and in
 * shared preferences under "STATUS", so the static query methods can read progress from any
 * ContextWrapper without binding to the service. Results go out as local broadcasts. The static
 * currentPlaylist carries a loaded playlist forward to later EXPAND and SAVE intents, so a
 * successful LOAD must come before them.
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
 * A service to load, expand and save playlists.
 */
public class Audioplayer_1585491108_fbcae39cdf_PlaylistManager extends IntentService {

    /**
     * Set in onCreate; it is null until onCreate has run.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives a single service instance; it is set after a successful load or
     * expansion and by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread to request cancellation.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * In-memory copy of the persisted status; broadcastError and the PLAYLIST_NOT_LOADED broadcast
     * read it, so it must be set before they send.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent in onStartCommand and checked by the worker between steps.
     */
    private volatile boolean cancelled;

    /**
     * A maximum age of 0 turns off the age check in loadPlaylist, so any readable file is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.ixlerel.dev14581.app648897.Audioplayer_1585491108_fbcae39cdf.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1585491108_fbcae39cdf_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when the loader was cancelled
     * or failed; a cancel leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        loader = new Playlist.PlaylistLoader();

        Playlist playlist = null;

        if (loader != null) {
            try {
                long now = System.currentTimeMillis();

                loader.open(this, filename);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    // Example: with maxAge 86400000 and a file timestamp two days before now, age
                    // is 172800000, which exceeds maxAge, so the result is STALE and null.
                    long age = now - loader.timestamp;

                    // a positive maximum age rejects files that are too old or dated in the future
                    if (maxAge > 0L) {
                        if (age < 0L || age > maxAge) {
                            setStatus(PlaylistStatus.STALE);
                            return playlist;
                        }
                    }

                    playlist = loader.readPlaylist(this);

                    setStatus(PlaylistStatus.FRESH);

                    // AudioService is notified here, before onHandleIntent checks the cancel
                    // flags, so it gets the playlist even if the load is then reported as
                    // cancelled.
                    AudioService.onPlaylistLoaded(playlist);
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Works from any component because it reads only the persisted preference; with no preferences
     * or no "STATUS" key it returns UNKNOWN, and valueOf relies on saveStatus having written an
     * enum name.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences("com.ixlerel.dev14581.app648897.Audioplayer_1585491108_fbcae39cdf.PlaylistManager",
                Context.MODE_PRIVATE);

        if (prefs != null) {
            String statusStr;

            if (prefs.contains("STATUS")) {
                statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());

                status = PlaylistStatus.valueOf(statusStr);
            }
        }

        return status;
    }

    /**
     * Matches the start of the action strings; the extra keys use a shorter prefix without the
     * class part.
     */
    public static String getPackagePrefix() {
        return "com.ixlerel.dev14581.app648897.Audioplayer_1585491108_fbcae39cdf.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1585491108_fbcae39cdf_PlaylistManager() {
        super(Audioplayer_1585491108_fbcae39cdf_PlaylistManager.class.getSimpleName());
    }


    /**
     * A null playlist or a null or empty filename skips the save and goes straight to ERROR_SAVING
     * with an error broadcast. Replacing loader also means onDestroy sees the saving loader, which
     * it leaves alone while the status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null) {
                return;
            }

            try {
                loader.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                broadcastSaved(filename);

                saved = true;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the field and the preference in step so in-service and static readers agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        saveStatus("STATUS", status);
    }

    private void broadcastSaved(String filename) {
        Intent saved = new Intent();

        saved.setAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491108_fbcae39cdf.PlaylistManager.broadcast.PLAYLIST_SAVED");
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(saved);
    }

    /**
     * commit writes synchronously, so a getStatus call made after this returns sees the new value.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev14581.app648897.Audioplayer_1585491108_fbcae39cdf.PlaylistManager",
                Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra carries the current status field, so callers set the failure status first;
     * filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent error = new Intent();

        error.setAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491108_fbcae39cdf.PlaylistManager.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            error.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            error.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        broadcastManager.sendBroadcast(error);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return (getStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is not cancelled, so the file can finish writing; a pending or
        // running expander is cancelled regardless.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
                }
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            // Without a MAX_AGE extra the age limit defaults to 86400000 ms, that is 24 × 60 × 60
            // × 1000, one day.
            if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491108_fbcae39cdf.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME");

                long maxAge = intent.getLongExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);

                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAge);

                // report the result only if loading was not cancelled
                if ((!cancelled) && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent loaded = new Intent();

                            loaded.setAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491108_fbcae39cdf.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loaded.addCategory(Intent.CATEGORY_DEFAULT);

                            // currentPlaylist changes only on a successful, uncancelled load.
                            currentPlaylist = playlist;

                            loaded.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", filename);
                            loaded.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

                            broadcastManager.sendBroadcast(loaded);
                        }
                    } else {
                        Intent notLoaded = new Intent();

                        notLoaded.setAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491108_fbcae39cdf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                        notLoaded.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.STATUS", status.name());
                        notLoaded.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", filename);

                        broadcastManager.sendBroadcast(notLoaded);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);

                    broadcastError(filename, null);
                }
            } else if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491108_fbcae39cdf.PlaylistManager.action.EXPAND".equals(action)) {
                // Expands the playlist held in currentPlaylist; if none is held, it fails with
                // ERROR_EXPANDING and an error broadcast without a playlist id.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = currentPlaylist;
                Playlist expanded = null;

                if (playlist != null) {
                    String playlistId = playlist.id;
                    // The four resource ids default to 0 when their extras are missing; they name
                    // parallel string arrays passed to the expander.
                    int filesResId = intent.getIntExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME");
                    boolean doSave = false;

                    // A null filename passes this test too, so doSave can be true and savePlaylist
                    // will then report ERROR_SAVING.
                    if (!"".equals(filename)) {
                        doSave = intent.getBooleanExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // Checked before any resource is read, so a CANCEL that came in earlier stops
                    // the expansion before it starts.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

                            if (expander != null) {
                                String[] filePackNames = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] mediaTypes = resources.getStringArray(trackTypesResId);

                                expander.description = playlist.description;
                                expander.author = playlist.author;
                                expander.category = playlist.category;
                                expander.artwork = playlist.artwork;

                                expanded = expander.expand(filePackNames, titles, descriptions, mediaTypes).build();
                            }
                        }
                    }

                    // Cancellation is checked before the result, so a cancelled expander is
                    // reported as cancelled even if it built a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService and then currentPlaylist receive the expanded playlist.
                        AudioService.onPlaylistExpanded(expanded);

                        // broadcast expanded playlist
                        if (expanded != null) {
                            Intent broadcast = new Intent();

                            broadcast.setAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491108_fbcae39cdf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = expanded;

                            broadcast.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.PLAYLIST_ID", expanded.id);

                            broadcastManager.sendBroadcast(broadcast);
                        }

                        // Saving sets the status to SAVING and then SAVED or ERROR_SAVING,
                        // replacing EXPANDED in the persisted status.
                        if (doSave) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                }
            } else if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491108_fbcae39cdf.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME"));
            } else if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491108_fbcae39cdf.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491108_fbcae39cdf.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;

                if (loader != null) {
                    loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
