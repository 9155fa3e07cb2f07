/*
 * Runs playlist work off the main thread as a queued IntentService. LOAD reads a playlist file
 * and, if it is not older than a given age, makes it the shared current playlist. EXPAND builds a
 * fuller playlist from four string-array resources on top of that current playlist and can save it
 * afterwards. SAVE writes the current playlist to a file. Each step records its progress through
 * setStatus, which keeps the status both in a field and in private SharedPreferences, so the
 * static getStatus and is* helpers can read it from any context; results go out as local
 * broadcasts whose status extra says why something failed.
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

public class Audioplayer_1585491092_19c2bd1d15_PlaylistManager extends IntentService {

    /**
     * @param context Context
     * @param filename File name
     * @return Aktion LOAD
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Callers get a LOAD intent that the service queues; the filename is read back in
        // onHandleIntent.
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1585491092_19c2bd1d15_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero switches off the age check in loadPlaylist, while an intent without this extra gets
        // a 24-hour limit instead (see onHandleIntent).
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // Kein Höchstalter
        return intent;
    }

    /**
     * @param context Context
     * @return PlaylistStatus Status
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Mode 0 is MODE_PRIVATE, and putStatus writes to the same preferences name, so this
        // returns whatever status the service last stored, even after the service has stopped.
        final SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, 0);
        if (preferences != null) {
            // Without a stored value the result stays UNKNOWN; a stored string is turned back into
            // the enum by its name.
            if (preferences.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * @return Präfix-Name für Actions
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev14581.app648897.Audioplayer_1585491092_19c2bd1d15.PlaylistManager.";
    }

    /**
     * @param currentPlaylist Wiedergabeliste
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        // Replaces the static playlist that EXPAND and SAVE work on; it is held in memory for the
        // process, not in preferences.
        Audioplayer_1585491092_19c2bd1d15_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    private static final String PREFS_NAME = "com.ixlerel.dev14581.app648897.Audioplayer_1585491092_19c2bd1d15.PlaylistManager";

    private static final String ACTION_PREFIX = "com.ixlerel.dev14581.app648897.Audioplayer_1585491092_19c2bd1d15.PlaylistManager.action";
    private static final String EXTRA_PREFIX = "com.ixlerel.dev14581.app648897.PlaylistManager.extra";
    private static final String BROADCAST_PREFIX = "com.ixlerel.dev14581.app648897.Audioplayer_1585491092_19c2bd1d15.PlaylistManager.broadcast";

    /**
     * onHandleIntent and onStartCommand dispatch by comparing the intent action with these exact
     * strings.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + ".LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + ".EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + ".SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + ".CANCEL";

    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
    
    /**
     * Key under which setStatus stores the enum name in the PREFS_NAME preferences.
     */
    private static final String PREF_STATUS = "STATUS";

    /**
     * Set on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * nothing resets it, so it stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;

    /**
     * Holds the loader of the current load or save so that CANCEL or onDestroy can set its
     * cancelMode while it runs.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Holds the expander of the current EXPAND job so that CANCEL or onDestroy can cancel it from
     * the main thread.
     */
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcastManager;

    /**
     * Mirror of the last status passed to setStatus; broadcastError puts its name into the error
     * broadcast, so setStatus has to run before each error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Shared across service instances: LOAD and setCurrentPlaylist fill it, EXPAND builds on it
     * and replaces it, SAVE writes it. EXPAND and SAVE end in an error status while it is still
     * null.
     */
    private static Playlist currentPlaylist;

    /**
     * Erzeugt eine neue Instanz von PlaylistManager
     */
    public Audioplayer_1585491092_19c2bd1d15_PlaylistManager() {
        // The name is handed to IntentService, which uses it for its worker thread.
        super("Audioplayer_1585491092_19c2bd1d15_PlaylistManager");
    }

    /**
     * @return Aktuelle Playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * @param context Context
     * Gibt an, ob die Playlist gerade expandiert wird
     * @return true, wenn die Playlist expandiert wird, sonst false
     */
    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * @param context Context
     * Gibt an, ob die Playlist gerade geladen wird
     * @return true, wenn die Playlist geladen wird, sonst false
     */
    static boolean isLoading(ContextWrapper context) {
        // Laden und auch Expandieren gilt hier als Laden.
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * @param context Context
     * Gibt an, ob gerade gespeichert wird
     * @return true, wenn gespeichert wird, sonst false
     */
    static boolean isSaving(ContextWrapper context) {
        // Speichern und auch Expandieren gilt hier als Speichern.
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * @param filename Dateiname
     * @param millisecs Maximales Alter in Millisekunden
     * @return Geladene Playlist oder null
     */
    private Playlist loadPlaylist(String filename, long millisecs) {
        // Returns null for a stale, missing, unreadable or cancelled file; the status set here
        // tells the caller which of these happened.
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before opening, so the age below does not include the time
                // spent opening the file.
                final long now = System.currentTimeMillis();
                loader.open(this, filename);
                // When the loader was cancelled, no status is set and null is returned;
                // onHandleIntent then sees isCancelled and records CANCELLED_LOADING.
                if (!loader.isCancelled()) {
                    if (!loader.isFailed()) {
                        boolean freshEnough = true;
                        // Example: with the 24-hour default of 86,400,000 ms and a timestamp 25
                        // hours old, age is 90,000,000, which exceeds the limit, so the result is
                        // STALE; a timestamp in the future gives a negative age and is also STALE.
                        if (millisecs > 0L) {
                            final long age = now - loader.timestamp;
                            if (age < 0L || age > millisecs) {
                                freshEnough = false;
                            }
                        }
                        if (freshEnough) {
                            // Only a fresh file is read; AudioService is told about it here,
                            // before onHandleIntent checks for cancellation.
                            playlist = loader.readPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            AudioService.onPlaylistLoaded(playlist);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own status so receivers can tell it apart from other
                // read errors through the status extra.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * @param playlist Wiedergabeliste
     * @param filename Dateipfad
     * Speichert die Wiedergabeliste des Managers in einer Datei
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips the write and falls through to
        // ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The new loader wraps the playlist for writing and replaces the field, so a CANCEL
            // that arrives now acts on this save.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) return;
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here keeps the error path below for the failure cases only.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        // filename may be null here, in which case broadcastError leaves that extra out.
        broadcastError(filename, null);
    }

    /**
     * @param status Status
     * @see #putStatus(String, PlaylistStatus)
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // The preference write lets the static getStatus see the state from outside this instance.
        putStatus(PREF_STATUS, status);
    }

    /**
     * @param key Name
     * @param status Status
     * Speichert einen Status persistent in einer Preference
     */
    private void putStatus(String key, PlaylistStatus status) {
        final SharedPreferences preferences = getSharedPreferences(PREFS_NAME, 0);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the calling thread, so the status is stored
                // before the job takes its next step.
                editor.commit();
            }
        }
    }
    
    /**
     * @param filename Dateiname
     * Sendet eine Broadcast über erfolgreiches Speichern
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PREFIX + ".PLAYLIST_SAVED");
        // Because a category is added, a receiver's IntentFilter must include CATEGORY_DEFAULT to
        // match this or any other broadcast sent here.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * @param filename Dateiname
     * @param playlistId Playlist-ID
     * Sendet eine Broadcast über einen Fehler
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PREFIX + ".ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from the field, so it reflects the most recent setStatus call.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Einen broadcastManager haben wir immer
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Start-Intents, die gecancelt werden und den Service beenden
        
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // onStartCommand runs on the main thread while onHandleIntent may be busy on the
            // worker thread, so CANCEL takes effect here at once instead of waiting in the queue.
            cancelled = true;
            if (loader != null) {
                loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // After the flags are set the service is asked to stop; the intent is still passed to
            // super, which queues it, and onHandleIntent does nothing for it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Es wird hier etwas mit der Wiedergabeliste gemacht => im Hintergrund

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                // Laden einer Playlist

                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is 24 * 60 * 60 * 1000 = 86,400,000 ms;
                // createLoadIntent passes 0 instead, which disables the check.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
                // A null or empty filename skips loading and ends in ERROR_LOADING below.
                if (filename != null) {
                    if (!"".equals(filename)) {
                        final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                        // Wenn gecancelt wurde, dann war's das
                        if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                            // Any of the three cancel signals wins, even when a playlist was read,
                            // so that playlist is not made current.
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            broadcastError(filename, null);
                            return;
                        }
                        if (playlist != null) {
                            Intent done = new Intent();
                            done.setAction(BROADCAST_PREFIX + ".PLAYLIST_LOADED");
                            done.addCategory(Intent.CATEGORY_DEFAULT);
                            // The loaded playlist becomes the static current playlist that EXPAND
                            // and SAVE use.
                            setCurrentPlaylist(playlist);
                            done.putExtra(EXTRA_FILENAME, filename);
                            done.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(done);
                            return;
                        } else {

                            // The status extra tells receivers why: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            Intent error = new Intent();
                            error.setAction(BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED");
                            error.addCategory(Intent.CATEGORY_DEFAULT);
                            error.putExtra(EXTRA_STATUS, status.name());
                            error.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(error);
                            return;
                        }
                    }
                }
                // Reached only when the filename is null or empty.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else if (ACTION_EXPAND.equals(action)) {

                // Expandieren Playlist

                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // EXPAND needs a playlist from an earlier LOAD or setCurrentPlaylist; without one
                // it ends in ERROR_EXPANDING and sends no playlist id.
                final Playlist basePlaylist = currentPlaylist;
                if (basePlaylist != null) {
                    final String playlistId = basePlaylist.id;
                    // Each of the four ids names a string array, and the arrays are passed
                    // together to expand; an absent extra yields 0.
                    int fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expanding needs the flag and a filename other than the empty
                    // string; a null filename passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A CANCEL that arrived before this job started ends it before any resource is
                    // read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    } else {
                        if (basePlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The expander starts from the base playlist's id and title and is
                                // stored in the field so that CANCEL can reach it during expand.
                                expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(fileResId);
                                    String[] titles = resources.getStringArray(titleResId);
                                    String[] descriptions = resources.getStringArray(descriptionResId);
                                    String[] types = resources.getStringArray(typeResId);
                                    playlist = expander.expand(files, titles, descriptions, types).build();
                                }
                            }
                        }
                    }
                    // A cancel during expand wins over its result, so the current playlist is left
                    // unchanged.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (playlist != null) {
                        // AudioService learns of the expanded playlist before it replaces the
                        // current one and the broadcast goes out.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            currentPlaylist = playlist;
                            Intent expanded = new Intent();
                            expanded.setAction(BROADCAST_PREFIX + ".PLAYLIST_EXPANDED");
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);
                            expanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(expanded);
                        }
                        // Saving runs on this same worker thread after the broadcast, so the
                        // status moves on from EXPANDED to SAVING and then to SAVED or
                        // ERROR_SAVING.
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                        return;
                    }
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist when its inputs are valid.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Für diese Action ist keine Abfrage notwendig. onStartCommand() kümmert sich.
            }
        }
    }

    @Override
    public void onDestroy() {
        // Wir sind am Ende => Loader stoppen.
        if (status != PlaylistStatus.SAVING && loader != null) {
            // A loader still pending or running is marked cancelled, except when the last status
            // is SAVING, which leaves an ongoing save's loader untouched.
            if (loader.isPending() || loader.isRunning()) {
                loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
            }
        }
        // An expander that is still running or pending is cancelled so that its job stops with the
        // service.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }
}
