/*
 * Loads a playlist from a file, expands the current playlist from string-array resources, and
 * saves it, handling one LOAD, EXPAND or SAVE intent at a time on the IntentService worker thread.
 * Each step records a PlaylistStatus both in a volatile field and in shared preferences, so static
 * helpers such as readStatus and isLoadingOrExpanding can report progress to other components
 * without a reference to the service. Results go out as local broadcasts with filename, playlist
 * id or status extras. A loaded or expanded playlist is kept in a static field that
 * getCurrentPlaylist returns. A CANCEL intent is caught in onStartCommand on the main thread,
 * where it flags the running loader or expander so the worker's checks after loading or expanding
 * report a cancel.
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

public class Audioplayer_1585491096_41a07b9856_PlaylistManager extends IntentService
{
    /**
     * Static, so it is shared by every instance of the service and by the static accessors; it is
     * replaced through setCurrentPlaylist and after a successful load or expansion.
     */
    private static Playlist currentPlaylist;

    /**
     * Obtained in onCreate, which runs before any intent is handled, so every broadcast helper can
     * rely on it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Written by onStartCommand on the main thread and read on the worker thread, hence volatile;
     * nothing in this class clears it once it is set.
     */
    private volatile boolean cancelled;

    /**
     * The expander and loader fields hold the most recent instances so onStartCommand and
     * onDestroy, on the main thread, can cancel work running on the worker thread.
     */
    private volatile Playlist.PlaylistExpander expander;

    private volatile Playlist.PlaylistLoader loader;

    /**
     * Mirrors the last value updateStatus wrote; broadcastError and the not-loaded broadcast send
     * its name, and onDestroy reads it.
     */
    private volatile PlaylistStatus status;

    public Audioplayer_1585491096_41a07b9856_PlaylistManager()
    {
        super("Audioplayer_1585491096_41a07b9856_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * A maximum age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
     * accepted, while an intent without this extra gets the one-day default in onHandleIntent.
     */
    static Intent buildLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent("com.ixlerel.dev14581.app648897.Audioplayer_1585491096_41a07b9856.PlaylistManager.action.LOAD", null, context, com.ixlerel.dev14581.app648897.Audioplayer_1585491096_41a07b9856_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when the loader was cancelled
     * or failed. A cancel leaves the status as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        // Stored in the field before opening so a CANCEL that arrives during open or read can
        // reach this loader.
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader!=null) {
            long now;
            try {
                // The clock is read before open, so time spent opening does not count toward the
                // file's age.
                now = System.currentTimeMillis();
                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // a positive maximum age rejects files that are too old or dated in the future
                    long age = now - loader.timestamp;
                    // With the one-day default of 86,400,000 ms, a file stamped 90,000,000 ms ago
                    // gives age 90,000,000 and is STALE; one stamped 1,000 ms ahead gives age
                    // -1,000 and is STALE too.
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        updateStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    playlist = loader.readPlaylist(this);
                    updateStatus(PlaylistStatus.FRESH);
                    // AudioService gets the playlist before onHandleIntent stores it in
                    // currentPlaylist and broadcasts PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(playlist);
                } else if (loader.isFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException filenotfoundexception) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status that updateStatus committed, so any component with a Context can check
     * progress; with nothing stored it returns UNKNOWN. The stored string must be a PlaylistStatus
     * constant name, since valueOf accepts nothing else.
     */
    static PlaylistStatus readStatus(ContextWrapper contextwrapper)
    {
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences("com.ixlerel.dev14581.app648897.Audioplayer_1585491096_41a07b9856.PlaylistManager", 0);
        if(sharedpreferences != null && sharedpreferences.contains("STATUS"))
            return PlaylistStatus.valueOf(sharedpreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        else
            return PlaylistStatus.UNKNOWN;
    }

    /**
     * Saves through a new loader that wraps the playlist, ending in SAVED plus a PLAYLIST_SAVED
     * broadcast, or in ERROR_SAVING plus an error broadcast. A null playlist, a null or empty
     * filename, and an IOException all take the error path.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            // SAVING is set before the loader field is replaced, so onDestroy leaves this loader
            // running rather than cancelling it.
            updateStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader==null) return;
            try {
                loader.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is set first, then the preferences; commit() blocks until the value is stored, so
     * readStatus elsewhere sees it before the matching broadcast goes out.
     */
    private void updateStatus(PlaylistStatus playliststatus)
    {
        status = playliststatus;
        persistStatus("STATUS", playliststatus);
    }

    public static String getActionPrefix() {
        return "com.ixlerel.dev14581.app648897.Audioplayer_1585491096_41a07b9856.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read preferences, not the status field, so they report the last status any
     * instance of the service wrote.
     */
    static boolean isExpanding(ContextWrapper contextwrapper) {
        return readStatus(contextwrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextwrapper) {
        PlaylistStatus playliststatus = readStatus(contextwrapper);
        return playliststatus == PlaylistStatus.LOADING || playliststatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextwrapper) {
        PlaylistStatus playliststatus = readStatus(contextwrapper);
        return playliststatus == PlaylistStatus.SAVING || playliststatus == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491096_41a07b9856.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Uses the same preferences file that readStatus opens; updateStatus always passes the key
     * STATUS.
     */
    private void persistStatus(String key, PlaylistStatus playliststatus)
    {
        SharedPreferences sharedpreferences = getSharedPreferences("com.ixlerel.dev14581.app648897.Audioplayer_1585491096_41a07b9856.PlaylistManager", 0);
        if(sharedpreferences != null) {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString(key, playliststatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The broadcast carries the current status name, so updateStatus must run first, as it does at
     * each call site; the filename and playlist id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491096_41a07b9856.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // stop unfinished background work, but let a running save complete
        if (status != PlaylistStatus.SAVING && loader!=null && (loader.isPending() || loader.isRunning())) loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
        // This check ignores status, so an unfinished expansion is cancelled even while a save
        // runs.
        if (expander!=null && (expander.isRunning() || expander.isPending())) expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null) return;
        String action = intent.getAction();
        if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491096_41a07b9856.PlaylistManager.action.LOAD".equals(action))
        {
            // LOADING is recorded before the filename is checked, so isLoadingOrExpanding reports
            // true as soon as the intent is picked up.
            updateStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME");
            // default maximum age: one day
            long maxAge = intent.getLongExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
            boolean notCancelled;
            // A null or empty filename fails at once with ERROR_LOADING; for null, broadcastError
            // leaves out the filename extra.
            if (filename == null || "".equals(filename)) {
                updateStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAge);
            // The cancel test comes before the null test, so a cancelled load sends an error
            // broadcast rather than PLAYLIST_NOT_LOADED.
            notCancelled = !cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled());
            if (!notCancelled) {
                updateStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (playlist!=null)
            {
                if (playlist != null) {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491096_41a07b9856.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    loadedIntent.addCategory("android.intent.category.DEFAULT");
                    // The static playlist changes only on success; a stale, missing or failed load
                    // leaves the previous one in place.
                    currentPlaylist = playlist;
                    loadedIntent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", filename);
                    loadedIntent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcastManager.sendBroadcast(loadedIntent);
                }
            } else {
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491096_41a07b9856.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                // Tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                notLoadedIntent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.STATUS", status.name());
                notLoadedIntent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", filename);
                broadcastManager.sendBroadcast(notLoadedIntent);
            }
        } else
        if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491096_41a07b9856.PlaylistManager.action.EXPAND".equals(action)) {
            updateStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = currentPlaylist;
            Playlist expanded = null;
            // Expansion works on the playlist from the last successful load or expansion; without
            // one, the request fails.
            if (playlist == null) {
                updateStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // Captured before expansion so cancel and error broadcasts name the playlist that was
            // being expanded.
            String playlistId = playlist.id;
            boolean notCancelled = false;
            // Each id must name a string array resource, since getStringArray throws
            // Resources.NotFoundException for any other id, including the default 0.
            int files_res_id = intent.getIntExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILES_RES_ID", 0);
            int titles_res_id = intent.getIntExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptions_res_id = intent.getIntExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int track_types_res_id = intent.getIntExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME");
            // A null filename passes this test, so SAVE_AFTER_EXPANDING with no filename reaches
            // savePlaylist and ends in ERROR_SAVING; only an empty string turns the save off here.
            boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            // A CANCEL seen before expansion starts ends the request with the playlist's id in the
            // error broadcast.
            if (cancelled) {
                updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                String cancelledId = playlist.id;
                broadcastError(null, cancelledId);
                return;
            } else
            if (playlist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // Stored in the field before expand runs, so a CANCEL during expansion can
                    // reach it.
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (expander != null) {
                        String files[] = resources.getStringArray(files_res_id);
                        String titles[] = resources.getStringArray(titles_res_id);
                        String descriptions[] = resources.getStringArray(descriptions_res_id);
                        String trackTypes[] = resources.getStringArray(track_types_res_id);
                        // Copied so the expanded playlist keeps the original's description,
                        // author and cover.
                        expander.description = playlist.description;
                        expander.author = playlist.author;
                        expander.artwork = playlist.artwork;
                        expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // Only the expander's own flag is checked after expanding; with no expander this
            // counts as not cancelled.
            notCancelled = !(expander != null && expander.isCancelled());
            if (!notCancelled) {
                updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if (expanded != null) {
                updateStatus(PlaylistStatus.EXPANDED);
                // Receives the expanded playlist while currentPlaylist still holds the old one.
                AudioService.onPlaylistExpanded(expanded);
                if (expanded != null) {
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491096_41a07b9856.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    expandedIntent.addCategory("android.intent.category.DEFAULT");
                    currentPlaylist = expanded;
                    expandedIntent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                    broadcastManager.sendBroadcast(expandedIntent);
                }
                // savePlaylist moves the status on from EXPANDED to SAVING and then to SAVED or
                // ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(expanded, filename);
                    return;
                }
            } else {
                updateStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
        } else
        if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491096_41a07b9856.PlaylistManager.action.SAVE".equals(action)) {
            updateStatus(PlaylistStatus.SAVING);
            // Saves whatever currentPlaylist holds at this moment.
            Playlist toSave = currentPlaylist;
            String filename = intent.getStringExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME");
            savePlaylist(toSave, filename);
            return;
        }
        if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491096_41a07b9856.PlaylistManager.action.CANCEL".equals(action));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // cancelling runs here because onHandleIntent handles one intent at a time
        if (intent!=null && "com.ixlerel.dev14581.app648897.Audioplayer_1585491096_41a07b9856.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            // Set so the worker thread reports CANCELLED_LOADING or CANCELLED_EXPANDING once its
            // current call returns.
            cancelled = true;
            if (loader!=null)   loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
            if (expander!=null) expander.cancel();
            // Stopping the service leads to onDestroy, which cancels again anything still pending
            // or running.
            stopSelf();
        }
        // The CANCEL intent is still passed to super, which queues it for onHandleIntent like any
        // other intent.
        return super.onStartCommand(intent, flags, startId);
    }
}
