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
 * Holds the current Playlist.
 * Provides methods to load, save and expand Playlist objects.
 */
public class Audioplayer_1585491089_3122de794e_PlaylistManager extends IntentService {
    /** Action: load. */
    private static final String ACTION_LOAD = "com.ixlerel.dev14581.app648897.Audioplayer_1585491089_3122de794e.PlaylistManager.action.LOAD";
    /** Action: expand. */
    private static final String ACTION_EXPAND = "com.ixlerel.dev14581.app648897.Audioplayer_1585491089_3122de794e.PlaylistManager.action.EXPAND";
    /** Action: save. */
    private static final String ACTION_SAVE = "com.ixlerel.dev14581.app648897.Audioplayer_1585491089_3122de794e.PlaylistManager.action.SAVE";
    /** Action: cancel. */
    private static final String ACTION_CANCEL = "com.ixlerel.dev14581.app648897.Audioplayer_1585491089_3122de794e.PlaylistManager.action.CANCEL";
    /** Broadcast: playlist loaded. */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev14581.app648897.Audioplayer_1585491089_3122de794e.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /** Broadcast: playlist not loaded. */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev14581.app648897.Audioplayer_1585491089_3122de794e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /** Broadcast: playlist saved. */
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev14581.app648897.Audioplayer_1585491089_3122de794e.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /** Broadcast: playlist expanded. */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev14581.app648897.Audioplayer_1585491089_3122de794e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /** Broadcast: error. */
    public static final String BROADCAST_ERROR = "com.ixlerel.dev14581.app648897.Audioplayer_1585491089_3122de794e.PlaylistManager.broadcast.ERROR";
    /** Extra: filename. */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME";
    /** Extra: max age, in milliseconds. */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /** Extra: files res id. */
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILES_RES_ID";
    /** Extra: titles res id. */
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.TITLES_RES_ID";
    /** Extra: descriptions res id. */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /** Extra: track types  res id. */
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /** Extra: playlist id. */
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.PLAYLIST_ID";
    /** Extra: status. */
    public static final String EXTRA_STATUS = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.STATUS";
    /** Extra: save after expanding. */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /** Name of the preferences holding the status. */
    private static final String PREFS_NAME = "com.ixlerel.dev14581.app648897.Audioplayer_1585491089_3122de794e.PlaylistManager";
    /** Current Playlist. */
    private static Playlist currentPlaylist;
    /** Playlist status. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /** Canceled or not. */
    private volatile boolean cancelled;
    /** Broadcast manager. */
    private LocalBroadcastManager broadcastManager;
    /** Playlist loader. */
    private volatile Playlist.PlaylistLoader loader;

    /** Playlist expander. */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Constructor.
     */
    public Audioplayer_1585491089_3122de794e_PlaylistManager() {
        super("Audioplayer_1585491089_3122de794e_PlaylistManager");
    }

    /**
     * Create an Intent to load a playlist file.
     *
     * @param context   the Context
     * @param filename  the filename
     * 
     * @return the Intent
     * 
     * @see #loadPlaylist(String, long)
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Explicit Intent aimed at this service, so only this service receives the load request.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1585491089_3122de794e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero overrides the one-day default read in onHandleIntent, so a load started through
        // this Intent never reports STALE.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    /**
     * Load a Playlist from a file.
     * 
     * @param filename      the name of the Playlist file
     * @param maxAgeMillis  the max age of the Playlist, in milliseconds;
     *                      a value less than or equal to zero implies that
     *                      the Playlist must never be considered stale
     * 
     * @return the Playlist, or null on error
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        // Kept in a field so onStartCommand and onDestroy can mark the loader cancelled while open
        // or read is running on the worker thread.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long start = System.currentTimeMillis();
                loader.open(this, filename);
                // A failed read is an error; a cancel returns without touching the status, so the
                // caller decides what to report.
                if (loader.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                if (loader.isCancelled() || loader.isFailed()) return null;
                // Age counts from the start of this load. Example: timestamp 1000 and start 5000
                // give an age of 4000, which is stale for a max age of 3000.
                long age = start - loader.timestamp;
                // A negative age means the file's timestamp is later than the start time; it
                // counts as stale too, but only when a positive max age is given.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    // the playlist is stale
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                playlist = loader.readPlaylist(this);
                // FRESH is stored before AudioService is told, so a status read during that
                // callback already sees the load as finished.
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
            	// the playlist file was not found
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
            	// some other I/O error
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Return the status.
     * 
     * @param context  the Context
     * 
     * @return the status
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A missing key reads as UNKNOWN; a stored string that is not a PlaylistStatus name makes
        // valueOf throw IllegalArgumentException.
        if (prefs != null && prefs.contains("STATUS")) {
            String str = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(str);
        }
        return status;
    }
    
    /**
     * Return the common prefix of this service's names.
     * 
     * @return the prefix
     */
    public static String getPrefsName() {
    	// Same text as PREFS_NAME plus a trailing dot.
    	return "com.ixlerel.dev14581.app648897.Audioplayer_1585491089_3122de794e.PlaylistManager.";
    }

    /**
     * Set the current Playlist.
     *
     * @param playlist  the Playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Static, so the playlist is shared by every instance of this service and by its callers
        // in the same process; it is not persisted.
        currentPlaylist = playlist;
    }
    
    /**
     * Save a Playlist to a file.
     * 
     * @param playlist the Playlist
     * @param filename the file name
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	boolean wasError = false;
    	// A null playlist or a null or empty filename skips the SAVING status and goes straight to
    	// ERROR_SAVING.
    	if (playlist == null || filename == null || "".equals(filename)) wasError = true;
    	
    	if (!wasError) {
            setStatus(PlaylistStatus.SAVING);

            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) return;

            try {
                loader.save(this, filename);

                // SAVED is set only when save returns without an IOException, and before the
                // broadcast, so receivers reading the status see SAVED.
                setStatus(PlaylistStatus.SAVED);

                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                wasError = true;
                e.printStackTrace();
            }
    	}
    	
        if (wasError) {
            setStatus(PlaylistStatus.ERROR_SAVING);

            // The broadcast carries ERROR_SAVING as its status; the filename extra is omitted when
            // it is null.
            broadcastError(filename, null);
        }
    }

    /**
     * Set the status.
     * 
     * @param status  the status
     */
    private void setStatus(PlaylistStatus status) {
        // The field feeds broadcast extras; the stored copy is what the static readers use,
        // because they have no service instance.
        this.status = status;
        putStatus("STATUS", status);
    }
    
    /**
     * Broadcast that a Playlist was saved.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }
    
    /**
     * Set a preference.
     * 
     * @param key    the key
     * @param status the value
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus in another component sees the new
                // value as soon as setStatus returns.
                editor.commit();
            }
        }
    }
    
    /**
     * Broadcast that an error has occurred.
     * 
     * @param filename    the filename
     * @param playlistId  the Playlist id
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports whatever setStatus stored last, so callers set the status before broadcasting.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcast);
    }
    
    /**
     * @return the current Playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * @param context  the Context
     * 
     * @return true if the current Playlist is being expanded
     */
    static boolean isExpanding(ContextWrapper context) {
        // Uses the stored status rather than the instance field, so it works from code that does
        // not hold this service.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * @param context the Context
     *
     * @return true if the current Playlist is being loaded or expanded
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus _status = readStatus(context);
        return _status == PlaylistStatus.LOADING || _status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * @param context the Context
     * 
     * @return true if the current Playlist is being saved or expanded
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus _status = readStatus(context);
        return _status == PlaylistStatus.SAVING || _status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set here because onCreate runs before any onHandleIntent call, and every broadcast goes
        // through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
    	// A save in progress is left to finish; otherwise a running load or save is marked
    	// cancelled.
    	if (status != PlaylistStatus.SAVING) {
    		if (loader != null && (loader.isPending() || loader.isRunning())) loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
    	}
    	// The expander is cancelled regardless of the status.
    	if ((expander != null && (expander.isRunning() || expander.isPending()))) expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null Intent is ignored and no status is written.
        if (intent == null) return;
        
        Playlist playlist = null;
        // Stays true when the filename is null or empty, so that case ends in ERROR_LOADING.
        boolean error = true;
        
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // defaults to one day
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            
            if (filename != null && !"".equals(filename)) {
                playlist = loadPlaylist(filename, maxAgeMillis);
                error = false;
                // Checked before the playlist because a cancelled load also returns null;
                // cancellation must not be reported as NOT_LOADED.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced only by a successful, non-cancelled load.
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Here the status is STALE, NOT_FOUND or ERROR_LOADING.
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);
                }
            }
            if (error) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
            return;
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // A local copy, so a concurrent setCurrentPlaylist cannot change which playlist is
            // expanded.
            Playlist currPlaylist = currentPlaylist;
            if (currPlaylist != null) {
                String playlistId = currPlaylist.id;
                // All four resource ids are needed; a missing extra yields 0, which is not a valid
                // resource id, so getStringArray throws.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean saveAfterExpanding 
                	= "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                error = false;
                
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currPlaylist.id);
                    return;
                } else if (currPlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // Stored in a field so a cancel arriving through onStartCommand can reach
                        // it during expand.
                        expander = new Playlist.PlaylistExpander(currPlaylist.id, currPlaylist.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expander.author = currPlaylist.author;
                            playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                
                // A cancel during expand overrides any result, and currentPlaylist is kept.
                if (expander != null && expander.isCancelled()) {
                    error = true;
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                
                if (!error) {
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist, before currentPlaylist
                        // is replaced by it.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        // The save runs after the EXPANDED broadcast, so receivers may see SAVING
                        // or SAVED shortly after.
                        if (saveAfterExpanding) savePlaylist(playlist, filename);
                    } else {
                        error = true;
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else {
                error = true;
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                // No current playlist exists, so neither a filename nor an id can be reported.
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);

            // A null currentPlaylist makes savePlaylist report ERROR_SAVING.
            playlist = currentPlaylist;
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Runs on the main thread while onHandleIntent runs on the worker thread, hence
                // the volatile fields. Nothing shown here resets the flag.
                cancelled = true;
                if (loader != null) loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
                if (expander != null) expander.cancel();
                this.stopSelf();
            }
        }
        // The cancel Intent still goes to super and is queued, but onHandleIntent does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
