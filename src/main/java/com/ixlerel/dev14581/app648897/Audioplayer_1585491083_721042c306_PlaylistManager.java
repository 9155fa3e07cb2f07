/*
 * Loads a playlist from a local file, expands the current playlist from four string-array
 * resources, and saves playlists to files, reporting outcomes by local broadcast. onHandleIntent
 * handles queued intents one at a time on the worker thread. Each step goes through setStatus,
 * which keeps the status in a volatile field and in private SharedPreferences, so the static
 * getStatus and is* queries work from any component. The static currentPlaylist links the actions:
 * a successful LOAD or EXPAND replaces it, and EXPAND and SAVE read it. Cancellation arrives
 * through onStartCommand, which signals the active loader or expander while the worker may be
 * busy.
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

public class Audioplayer_1585491083_721042c306_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name begins with the string getActionPrefix returns, followed by
     * action. or broadcast. Only LOAD has a builder here, createLoadIntent.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys use a shorter prefix without the Audioplayer segment, so they do not start with
     * getActionPrefix(), and senders must use these exact strings.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Key under which setStatus persists the enum name and from which getStatus reads it back.
     */
    private static final String PREF_STATUS = "STATUS";

    /**
     * Holds the last status set on this instance. sendErrorBroadcast and the NOT_LOADED broadcast
     * copy its name, and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Stays true once a CANCEL intent sets it, so later LOAD or EXPAND intents handled by this
     * instance take their cancelled branch.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader for whichever load or save ran last. savePlaylist replaces it, which is why
     * onDestroy leaves it alone while the status is SAVING.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Kept after expanding finishes, so a cancelled expander from an earlier EXPAND also makes a
     * later LOAD on this instance report CANCELLED_LOADING.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Obtained in onCreate, and every broadcast method depends on it.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives each service instance and is shared with other components through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1585491083_721042c306_PlaylistManager() {
        super("Audioplayer_1585491083_721042c306_PlaylistManager");
    }

    /**
     * Builds an explicit intent for this service. Its max age of 0 disables the freshness check in
     * loadPlaylist, unlike a LOAD intent sent without the extra.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Create an intent to load a playlist using the PlaylistManager Service
        Intent loadIntent = new Intent(Audioplayer_1585491083_721042c306_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1585491083_721042c306_PlaylistManager.class);
        loadIntent.putExtra(Audioplayer_1585491083_721042c306_PlaylistManager.EXTRA_FILENAME, filename); // The name of the file containing the playlist
        loadIntent.putExtra(Audioplayer_1585491083_721042c306_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L); // How "Fresh" the playlist needs to be. The default is 24 hours. Use 0 to load regardless of how old the file is.
        return loadIntent;
    }

    /**
     * Returns the playlist only when it is fresh enough, otherwise null. NOT_FOUND, ERROR_LOADING
     * or STALE record why; so does ERROR_LOADING when the loader reports an error without throwing.
     * A cancel leaves the status as it was.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {

        Playlist result = null;

        // Stored in the field before open, so onStartCommand or onDestroy can set its cancel mode
        // while the file is being read on this thread.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {

            try {

                // Age is measured from before the file is opened, so time spent opening does not
                // count toward it.
                long startTime = System.currentTimeMillis();
                loader.open(this, filename); // Load playlist from a local file
                if (!(loader.isCancelled() || loader.isFailed())) {
                    long playlistDate = loader.timestamp;
                    long playlistAge = startTime - playlistDate;
                    // Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before
                    // startTime, the age exceeds the limit, so the status becomes STALE and null
                    // is returned. A timestamp later than startTime gives a negative age, which is
                    // also STALE unless maxAge is 0 or less.
                    if ((maxAgeMilliSecs <= 0) || ((playlistAge >= 0) && (playlistAge <= maxAgeMilliSecs))) {
                        result = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService receives the playlist here, before onHandleIntent updates
                        // currentPlaylist and sends PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE); // The playlist needs reloading
                    }

                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }

        return result;

    }

    /**
     * Reads the persisted status rather than the field, so it answers without a service instance.
     * With no stored value it returns UNKNOWN, and a stored string matching no constant makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN; // The playlist status is unknown, the result returned if it cant be determined
        // This preferences name must match the one in saveStatusPref, or these queries would never
        // see saved statuses.
        SharedPreferences pref = context.getSharedPreferences("com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null && pref.contains(Audioplayer_1585491083_721042c306_PlaylistManager.PREF_STATUS)) {
            result = PlaylistStatus.valueOf(pref.getString(Audioplayer_1585491083_721042c306_PlaylistManager.PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Receivers can match every action and broadcast name of this service by this prefix.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.";
    }

    /**
     * Replaces the shared playlist without changing the status or sending a broadcast.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * commit writes synchronously, so once setStatus returns, getStatus called from another
     * component sees the new value.
     */
    private void saveStatusPref(String prefName, PlaylistStatus status) {
        SharedPreferences pref = getSharedPreferences("com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(prefName, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Callers set the status before broadcasting, because the error and NOT_LOADED broadcasts copy
     * the field's current value.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        saveStatusPref(Audioplayer_1585491083_721042c306_PlaylistManager.PREF_STATUS, value);
    }

    private void sendSavedBroadcast(String filename) {
        // Broadcast that a playlist was saved
        Intent intent = new Intent();
        intent.setAction(Audioplayer_1585491083_721042c306_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1585491083_721042c306_PlaylistManager.EXTRA_FILENAME, filename); // The filename of the saved playlist
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * A null filename or playlistID is left out of the intent, while an empty filename is still
     * included. Example: a LOAD with no filename sets ERROR_LOADING, then sends STATUS
     * ERROR_LOADING with no FILENAME extra.
     */
    private void sendErrorBroadcast(String filename, String playlistID) {
        // Broadcast that an error occurred
        Intent intent = new Intent();
        intent.setAction(Audioplayer_1585491083_721042c306_PlaylistManager.BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1585491083_721042c306_PlaylistManager.EXTRA_STATUS, status.name()); // The most recent status
        if (filename != null) {
            intent.putExtra(Audioplayer_1585491083_721042c306_PlaylistManager.EXTRA_FILENAME, filename); // The filename of the playlist file (optional).
        }
        if (playlistID != null) {
            intent.putExtra(Audioplayer_1585491083_721042c306_PlaylistManager.EXTRA_PLAYLIST_ID, playlistID); // The ID of the playlist (optional).
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns null until a load, an expand or setCurrentPlaylist has stored a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, since an EXPAND intent can end
     * in a save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * The platform calls onCreate before onStartCommand queues the first intent, so
     * broadcastManager is ready before any broadcast.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // init vars
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, loader holds the save loader, so only a load in progress gets cancelled.
        // The expander is signalled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED; // Signal that the loading process should be cancelled
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel(); // Signal that the expanding process should be cancelled
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread for one queued intent at a time, so actions never overlap each
     * other, though onStartCommand and onDestroy run on the main thread alongside them.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                // Persisted first, so isLoading reports true for the whole read, including the
                // filename check below.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(Audioplayer_1585491083_721042c306_PlaylistManager.EXTRA_FILENAME);
                // Without the extra the limit is 86,400,000 ms, but createLoadIntent always
                // supplies 0.
                long maxAge = intent.getLongExtra(Audioplayer_1585491083_721042c306_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {

                    // Filename was missing or empty
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);

                } else {

                    Playlist playlist = loadPlaylist(filename, maxAge); // Loads the playlist from the file

                    // Checked after the load returns, so a cancel during reading overrides any
                    // result and discards it.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {

                        // Loading was cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);

                    } else {

                        // The broadcast status is whatever loadPlaylist left, such as NOT_FOUND,
                        // STALE or ERROR_LOADING.
                        if (playlist == null) {

                            // Broadcast that an error occurred whilst loading a playlist
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name()); // The most recent status
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename); // The filename of the specified playlist
                            broadcastManager.sendBroadcast(broadcastIntent);

                        } else {

                            if (playlist != null) {

                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before broadcasting, so receivers calling
                                // getCurrentPlaylist get the new playlist. The status stays FRESH,
                                // as set in loadPlaylist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename); // The filename of the loaded playlist
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id); // The playlist ID
                                broadcastManager.sendBroadcast(broadcastIntent);

                            }

                        }

                    }

                }

            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;

                // The local copy shadows the static field, so this run keeps using one playlist
                // even if setCurrentPlaylist changes the field meanwhile.
                Playlist currentPlaylist = Audioplayer_1585491083_721042c306_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {

                    String playlistID = currentPlaylist.id;

                    // Get params for expanding
                    final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Example: a null filename passes the empty check, so with the flag set
                    // savePlaylist still runs and reports ERROR_SAVING. An empty filename turns
                    // saving off here.
                    final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A prior CANCEL stops the run before anything is built, and the return skips
                    // the status handling below.
                    if (cancelled) {

                        // Expanding was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, currentPlaylist.id);
                        return;

                    } else {

                        if (currentPlaylist != null) {

                            Resources resources = getResources();
                            if (resources != null) {

                                // Expand it
                                expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                                if (expander != null) {

                                    final String[] files = resources.getStringArray(filesResID);
                                    final String[] titles = resources.getStringArray(titlesResID);
                                    final String[] descriptions = resources.getStringArray(descriptionsResID);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResID);

                                    // Copies the remaining metadata so the expanded playlist keeps
                                    // it. The id and title go through the constructor.
                                    expander.description = currentPlaylist.description;
                                    expander.category = currentPlaylist.category;
                                    expander.author = currentPlaylist.author;
                                    expander.artwork = currentPlaylist.artwork;

                                    playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                                }

                            }

                        }

                    }

                    // A cancel during expand wins even if expand produced a playlist, which is
                    // then not delivered.
                    if (expander != null && expander.isCancelled()) {

                        // Expanding was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistID);

                    } else {

                        if (playlist != null) {

                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService gets the expanded playlist. The static field is
                            // switched to it only below.
                            AudioService.onPlaylistExpanded(playlist);

                            if (playlist != null) {

                                // Broadcast that a playlist was expanded
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The field switches after AudioService has the playlist and
                                // before the broadcast, so receivers see the expanded one.
                                Audioplayer_1585491083_721042c306_PlaylistManager.currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id); // The playlist ID
                                broadcastManager.sendBroadcast(broadcastIntent);

                            }

                            // Saves the expanded playlist. The status then moves from EXPANDED to
                            // SAVING and ends as SAVED or ERROR_SAVING.
                            if (save) {
                                savePlaylist(playlist, filename);
                            }

                        } else {

                            // Reached when playlist is still null, for example when getResources
                            // returned null.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            sendErrorBroadcast(null, playlistID);

                        }

                    }

                } else {

                    // Expanding failed as there is no current playlist
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // With no current playlist there is no ID, so the broadcast carries only the
                    // status.
                    sendErrorBroadcast(null, null);

                }

            } else if (ACTION_SAVE.equals(action)) {

                // SAVING is set first, so onDestroy does not cancel the save loader.
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Uses the shared playlist. If none is loaded, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing. Cancellation is handled via onStartCommand().
            }
        }
    }

    /**
     * Runs on the main thread as each start arrives, so a CANCEL acts at once on work the worker
     * is doing. The intent is still passed to super, which queues it for onHandleIntent, where it
     * does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart can deliver a null intent, whose null action matches nothing.
        final String action = intent == null ? null : intent.getAction();
        if (ACTION_CANCEL.equals(action)) {
            cancelled = true;
            if (loader != null) {
                loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED; // Signal that the loading process should be cancelled
            }
            if (expander != null) {
                expander.cancel(); // Signal that the expanding process should be cancelled
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Example: a playlist with an empty filename skips the block, so success stays false and the
     * result is ERROR_SAVING, with an error broadcast carrying the empty filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        boolean success = false;

        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {

            setStatus(PlaylistStatus.SAVING);

            // Replaces the loader field with a saving loader built from the playlist. onDestroy
            // relies on the SAVING status to leave it running.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {

                try {

                    // An IOException from save leaves success false, so the check below reports
                    // ERROR_SAVING.
                    loader.save(this, filename); // Save playlist to a local file
                    setStatus(PlaylistStatus.SAVED);
                    sendSavedBroadcast(filename);
                    success = true;

                } catch (IOException e) {
                    // Saving failed
                    e.printStackTrace();
                }

            } else {
                return;
            }

        }

        if (!success) {
            // Broadcast that an error occurred whilst saving a playlist
            setStatus(PlaylistStatus.ERROR_SAVING); // Saving failed
            sendErrorBroadcast(filename, null);
        }

    }

}
