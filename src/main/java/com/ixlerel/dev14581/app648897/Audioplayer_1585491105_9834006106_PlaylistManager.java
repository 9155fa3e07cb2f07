/*
 * Loads, expands and saves one shared playlist on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome through local broadcasts. The playlist lives in a
 * static field, so a load or expand replaces what later expand and save intents use. Each state
 * change goes through setStatus, which also commits it to shared preferences, so the static
 * readStatus, isLoading, isExpanding and isBusy can answer from any ContextWrapper. A cancel
 * intent is caught in onStartCommand on the main thread, which flags the live loader and expander;
 * onHandleIntent checks those flags after the work returns.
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

public class Audioplayer_1585491105_9834006106_PlaylistManager extends IntentService {
    /**
     * Shared by every instance of the service, replaced after a successful load or expand, and
     * read by ACTION_EXPAND and ACTION_SAVE. While it is null, an expand ends in ERROR_EXPANDING
     * and a save ends in ERROR_SAVING.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Last status set by setStatus. broadcastError and the not-loaded broadcast copy its name into
     * STATUS_EXTRA, so it must be set before those broadcasts go out.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written true by onStartCommand on the main thread and read on the worker thread, hence
     * volatile. Nothing here clears it, so it holds for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Holds whichever loader or expander the current intent created, so onStartCommand and
     * onDestroy, which run on the main thread, can cancel work that is in progress.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Assigned in onCreate. Every broadcast from this service goes through it, so broadcasts stay
     * inside the app's process.
     */
    private LocalBroadcastManager broadcastManager;
    private static final String KEY_PREFIX = "com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.";
    /**
     * Preferences file that holds the persisted status under STATUS_KEY.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    /**
     * Matched against the intent action in onHandleIntent; ACTION_CANCEL is acted on in
     * onStartCommand instead.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_SAVED = "com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_LOADED = "com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_NOT_LOADED = "com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_EXPANDED = "com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.broadcast.ERROR";
    /**
     * The four resource-id extras default to 0 when absent. 0 names no resource, so getStringArray
     * throws Resources.NotFoundException for it.
     */
    private static final String FILES_RES_ID_EXTRA = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILES_RES_ID";
    private static final String TITLES_RES_ID_EXTRA = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID_EXTRA = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID_EXTRA = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String FILENAME_EXTRA = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME";
    private static final String MAX_AGE_MILLISECS_EXTRA = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String PLAYLIST_ID_EXTRA = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.PLAYLIST_ID";
    private static final String SAVE_AFTER_EXPANDING_EXTRA = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String STATUS_EXTRA = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.STATUS";

    public Audioplayer_1585491105_9834006106_PlaylistManager() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super("Audioplayer_1585491105_9834006106_PlaylistManager");
    }

    /**
     * Passes a max age of 0, which turns off the staleness check in loadPlaylist because that
     * check only runs for a positive maxAge. An intent without the extra gets the one-day default
     * instead.
     */
    static Intent newLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(Audioplayer_1585491105_9834006106_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1585491105_9834006106_PlaylistManager.class);
        intent.putExtra(Audioplayer_1585491105_9834006106_PlaylistManager.FILENAME_EXTRA, filename);
        intent.putExtra(Audioplayer_1585491105_9834006106_PlaylistManager.MAX_AGE_MILLISECS_EXTRA, 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, with the reason left in status.
     * If the loader ends cancelled, status stays LOADING and null is returned.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist playlist = null;
        // Stored in the field before open, so a cancel that arrives while the file is being opened
        // or read reaches this loader.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Taken before open, so the age is measured from when loading started rather than
                // from after the open.
                final long start = System.currentTimeMillis();
                loader.open(this, filename);
                if (!(loader.isCancelled() || loader.isFailed())) {
                    // With a positive maxAge, a saved playlist older than maxAge is treated as stale
                    long playlistAge = start - loader.timestamp;
                    // Example: with maxAge 86400000 and a timestamp 90000000 ms before start, the
                    // age is 90000000, which is above the limit, so STALE is set and the file is
                    // not read. A timestamp after start gives a negative age and is also stale.
                    if (maxAge > 0 && (playlistAge < 0 || playlistAge > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    // The status is already FRESH and AudioService has been told before
                    // onHandleIntent sends the loaded broadcast.
                    playlist = loader.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when no status was ever committed. A stored string that is not a
     * PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(Audioplayer_1585491105_9834006106_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(Audioplayer_1585491105_9834006106_PlaylistManager.STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(Audioplayer_1585491105_9834006106_PlaylistManager.STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getKeyPrefix() {
        return Audioplayer_1585491105_9834006106_PlaylistManager.KEY_PREFIX;
    }

    /**
     * Lets other code install the playlist that the next ACTION_EXPAND or ACTION_SAVE will use.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename skips the loader and goes straight to
     * ERROR_SAVING and an error broadcast. An IOException from save falls through to the same
     * path, while a successful save returns right after the saved broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        IOException ex;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replacing the field with a saving loader matters to onDestroy, which leaves the
            // loader alone while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException ex2) {
                ex = ex2;
                ex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        // The error broadcast carries the filename, which may be null, and no playlist id.
        broadcastError(filename, null);
    }

    /**
     * Updates the field and the persisted copy together, so isLoading and the other static checks
     * agree with what this instance broadcasts.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(Audioplayer_1585491105_9834006106_PlaylistManager.STATUS_KEY, status);
    }

    private void broadcastSaved(final String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(Audioplayer_1585491105_9834006106_PlaylistManager.BROADCAST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(Audioplayer_1585491105_9834006106_PlaylistManager.FILENAME_EXTRA, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(Audioplayer_1585491105_9834006106_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is in preferences before setStatus
                // returns.
                editor.commit();
            }
        }
    }

    /**
     * The status name comes from the field, so callers set the failing status first. The filename
     * and playlist id are added only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(Audioplayer_1585491105_9834006106_PlaylistManager.BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(Audioplayer_1585491105_9834006106_PlaylistManager.STATUS_EXTRA, status.name());
        if (filename != null) {
            broadcast.putExtra(Audioplayer_1585491105_9834006106_PlaylistManager.FILENAME_EXTRA, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(Audioplayer_1585491105_9834006106_PlaylistManager.PLAYLIST_ID_EXTRA, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as busy in isBusy, so during an expand all three checks
     * return true. LOADING alone is loading but not busy.
     */
    static boolean isLoading(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isBusy(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is cancelled unless a save is under way; a save is left to
        // finish.
        if (!(status == PlaylistStatus.SAVING || loader == null || (!loader.isPending() && !loader.isRunning()))) {
            loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
        }
        // Only a pending or running expander is cancelled.
        if (!(expander == null || (!expander.isPending() && !expander.isRunning()))) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Intent broadcast;
        if (intent != null) {
            String action = intent.getAction();
            Playlist playlist;
            if (Audioplayer_1585491105_9834006106_PlaylistManager.ACTION_LOAD.equals(action)) {
                // LOADING is committed before the filename is checked, so isLoading reports true
                // for the whole attempt.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(Audioplayer_1585491105_9834006106_PlaylistManager.FILENAME_EXTRA);
                // Without the extra, the limit is 86400000 ms, which is one day; newLoadIntent
                // always sends 0.
                long maxAge = intent.getLongExtra(Audioplayer_1585491105_9834006106_PlaylistManager.MAX_AGE_MILLISECS_EXTRA, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                playlist = loadPlaylist(filename, maxAge);
                // Checked before the result, so a cancelled load reports CANCELLED_LOADING even if
                // a playlist was read. A cancelled expander left over from an earlier expand in
                // this instance also counts.
                if (this.cancelled || ((this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);

                } else if (playlist == null) {
                    broadcast = new Intent();
                    broadcast.setAction(Audioplayer_1585491105_9834006106_PlaylistManager.BROADCAST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(Audioplayer_1585491105_9834006106_PlaylistManager.STATUS_EXTRA, status.name());
                    broadcast.putExtra(Audioplayer_1585491105_9834006106_PlaylistManager.FILENAME_EXTRA, filename);
                    broadcastManager.sendBroadcast(broadcast);

                } else if (playlist != null) {
                    Intent broadcast2 = new Intent();
                    broadcast2.setAction(Audioplayer_1585491105_9834006106_PlaylistManager.BROADCAST_LOADED);
                    broadcast2.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaced before the broadcast goes out, so a receiver that calls
                    // getCurrentPlaylist sees the new playlist.
                    currentPlaylist = playlist;
                    broadcast2.putExtra(Audioplayer_1585491105_9834006106_PlaylistManager.FILENAME_EXTRA, filename);
                    broadcast2.putExtra(Audioplayer_1585491105_9834006106_PlaylistManager.PLAYLIST_ID_EXTRA, playlist.id);
                    broadcastManager.sendBroadcast(broadcast2);
                }
            } else {
                String playlistId;
                if (Audioplayer_1585491105_9834006106_PlaylistManager.ACTION_EXPAND.equals(action)) {
                    setStatus(PlaylistStatus.EXPANDING);
                    playlist = getCurrentPlaylist();
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries neither a filename nor an id.
                    if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);

                    } else {
                        playlistId = playlist.id;
                        int filesResId = intent.getIntExtra(Audioplayer_1585491105_9834006106_PlaylistManager.FILES_RES_ID_EXTRA, 0);
                        int titlesResId = intent.getIntExtra(Audioplayer_1585491105_9834006106_PlaylistManager.TITLES_RES_ID_EXTRA, 0);
                        int descriptionsResId = intent.getIntExtra(Audioplayer_1585491105_9834006106_PlaylistManager.DESCRIPTIONS_RES_ID_EXTRA, 0);
                        int trackTypesResId = intent.getIntExtra(Audioplayer_1585491105_9834006106_PlaylistManager.TRACK_TYPES_RES_ID_EXTRA, 0);
                        String filename = intent.getStringExtra(Audioplayer_1585491105_9834006106_PlaylistManager.FILENAME_EXTRA);
                        // An empty filename disables the save, but a null one passes this test.
                        // savePlaylist then rejects it and reports ERROR_SAVING after the expanded
                        // broadcast.
                        boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(Audioplayer_1585491105_9834006106_PlaylistManager.SAVE_AFTER_EXPANDING_EXTRA, false);
                        Playlist expanded = null;
                        Resources res;
                        // A cancel that arrived before expansion started ends here, with the
                        // playlist id and no expander created.
                        if (this.cancelled) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlist.id);
                            return;

                        } else if (playlist != null) {
                            res = getResources();
                            if (res != null) {
                                // Kept in the field so onStartCommand can cancel it while expand
                                // runs. The id and title go to the constructor, and the other
                                // metadata is copied from the source playlist below.
                                this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

                                if (this.expander != null) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);
                                    Playlist.PlaylistExpander expander = this.expander;
                                    expander.description = playlist.description;
                                    expander.author = playlist.author;
                                    expander.artwork = playlist.artwork;
                                    expander.category = playlist.category;
                                    expanded = expander
                                            .expand(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }

                        // Cancellation during expansion wins over any built result, which is then
                        // discarded.
                        if (this.expander != null && this.expander.isCancelled()) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlistId);

                        } else if (expanded != null) {
                            // The order is: status, AudioService, shared playlist, broadcast, then
                            // the optional save. The save's SAVING, SAVED or ERROR_SAVING status
                            // overwrites EXPANDED in preferences.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expanded);
                            if (expanded != null) {
                                broadcast = new Intent();
                                broadcast.setAction(Audioplayer_1585491105_9834006106_PlaylistManager.BROADCAST_EXPANDED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = expanded;
                                broadcast.putExtra(Audioplayer_1585491105_9834006106_PlaylistManager.PLAYLIST_ID_EXTRA, expanded.id);
                                broadcastManager.sendBroadcast(broadcast);
                            }

                            if (saveAfterExpanding) {
                                savePlaylist(expanded, filename);
                            }

                        } else {
                            // Reached when expansion produced nothing, for example when
                            // getResources returned null.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else if (Audioplayer_1585491105_9834006106_PlaylistManager.ACTION_SAVE.equals(action)) {
                    // savePlaylist sets SAVING again and ends in SAVED or ERROR_SAVING. With no
                    // current playlist it goes straight to ERROR_SAVING.
                    setStatus(PlaylistStatus.SAVING);
                    savePlaylist(getCurrentPlaylist(), intent.getStringExtra(Audioplayer_1585491105_9834006106_PlaylistManager.FILENAME_EXTRA));
                } else if (Audioplayer_1585491105_9834006106_PlaylistManager.ACTION_CANCEL.equals(action)) {
                    // Cancellation is handled in onStartCommand
                }
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before the intent is queued, so the cancel reaches a loader or
        // expander that the worker thread is busy with. stopSelf then stops the service, and
        // onDestroy cancels anything still pending or running.
        if (intent != null && Audioplayer_1585491105_9834006106_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
