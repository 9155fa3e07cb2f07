/*
 * Runs playlist work on a background worker thread, one intent at a time: LOAD reads a saved
 * playlist file, EXPAND builds a fuller playlist from the loaded one plus string-array resources,
 * and SAVE writes the loaded playlist to a file. Each step records its progress in the status
 * field and in shared preferences, so the static readStatus, isLoading, isExpanding and isSaving
 * helpers can query it from other components. The current playlist sits in a static field that
 * LOAD and EXPAND replace and that EXPAND and SAVE read. Results go out as local broadcasts, and
 * CANCEL acts in onStartCommand instead of waiting in the queue.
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

public class Audioplayer_1585491086_addb1842bc_PlaylistManager extends IntentService {

	
	private volatile Playlist.PlaylistLoader      playlistLoader;
	private volatile Playlist.PlaylistExpander      playlistExpander;
	private LocalBroadcastManager broadcastManager;
	
	
	private volatile PlaylistStatus status;

	/**
	 * Set only by a CANCEL intent in onStartCommand and never cleared, so once set, every later
	 * LOAD or EXPAND handled by this instance ends as cancelled. Volatile because it is written on
	 * the main thread and read on the worker thread.
	 */
	private volatile boolean cancelled;

	/**
	 * Builds a LOAD intent whose action equals getActionPrefix() plus "action.LOAD". Max age is
	 * set to 0, which makes loadPlaylist skip the staleness check; leaving the extra out would
	 * instead give the one-day default in onHandleIntent.
	 */
	static
	Intent createLoadIntent
			(Context context, String filename) {

		Intent intent;
		String action = "com.ixlerel.dev14581.app648897.Audioplayer_1585491086_addb1842bc.PlaylistManager.action.LOAD";

		intent = new Intent(action, null, context,
				Audioplayer_1585491086_addb1842bc_PlaylistManager.class);

		intent.putExtra
				("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME",
						filename);

		intent.putExtra
				("com.ixlerel.dev14581.app648897.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

		return intent;
	}


	/**
	 * Returns null and sets STALE, NOT_FOUND or ERROR_LOADING when nothing is read, also when the
	 * loader reports failed after open. If it reports cancelled, the status is left unchanged.
	 */
	private Playlist loadPlaylist
			(String filename, long maxAge) {

		Playlist playlist;

		playlist = null;

		playlistLoader = new Playlist.PlaylistLoader();

		if (playlistLoader != null) {

			try {

				long now, then;
				// Taken before open, so the age compares the stored timestamp with the moment
				// loading began.
				now = System.currentTimeMillis();
				playlistLoader.open(this, filename);

				if (!playlistLoader.isCancelled() &&
						!playlistLoader.isFailed()) {

					then = playlistLoader.timestamp;

					if (maxAge > 0L) {

						// Example: with maxAge 86,400,000 (one day) and a timestamp 90,000,000 ms
						// old, the age exceeds maxAge and the file is STALE; a negative age,
						// meaning a timestamp later than now, counts as stale too.
						long ageMillis = now - then;

						if (ageMillis < 0 ||
								ageMillis > maxAge) {

							setStatus(PlaylistStatus.STALE);
							return playlist;
						}
					}

					playlist = playlistLoader.readPlaylist(this);

					setStatus(PlaylistStatus.FRESH);

					// Tells the audio service before onHandleIntent sends the loaded broadcast.
					AudioService.onPlaylistLoaded(playlist);
				} else if (playlistLoader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}

			catch (FileNotFoundException e) {
				// This catch must stay before the IOException one, since FileNotFoundException is
				// a subclass and would otherwise be reported as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}

			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	static
	PlaylistStatus readStatus(ContextWrapper context) {

		PlaylistStatus status;

		// Stays UNKNOWN when the preferences hold no STATUS key, for example before the service
		// has ever run.
		status = PlaylistStatus.UNKNOWN;

		String prefName = "com.ixlerel.dev14581.app648897.Audioplayer_1585491086_addb1842bc.PlaylistManager";

		SharedPreferences prefs;
		prefs = context.getSharedPreferences
				(prefName, 0);

		if (prefs != null &&
				prefs.contains
						("STATUS")) {

			String statusPref = prefs.getString
					("STATUS",

							PlaylistStatus.UNKNOWN.name());

			status = PlaylistStatus.valueOf(statusPref);
		}

		return status;
	}

	/**
	 * Static, so the playlist outlives any single service instance and other components can read
	 * it; the LOAD and EXPAND broadcasts overwrite it before sending.
	 */
	private static Playlist _loadedPlaylist;

	static
	Playlist getLoadedPlaylist() {
		return _loadedPlaylist;
	}


	static
	void setLoadedPlaylist(Playlist playlist) {
		_loadedPlaylist = playlist;
	}


	static
	boolean isLoading(ContextWrapper context) {

		PlaylistStatus status;
		status = readStatus(context);

		// EXPANDING counts as loading here, and isSaving counts it as saving as well.
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	static
	boolean isExpanding(ContextWrapper context) {

		PlaylistStatus status;
		status = readStatus(context);

		return status == PlaylistStatus.EXPANDING;
	}

	static
	boolean isSaving(ContextWrapper context) {

		PlaylistStatus status;
		status = readStatus(context);

		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}

	public
	Audioplayer_1585491086_addb1842bc_PlaylistManager() {

		super("Audioplayer_1585491086_addb1842bc_PlaylistManager");

		// Sets only the in-memory value; the stored preference keeps whatever was last written
		// until setStatus is called.
		status = PlaylistStatus.UNKNOWN;
	}

	public static
	String getActionPrefix() {
		// Every action and broadcast name is this prefix plus a suffix such as "action.LOAD" or
		// "broadcast.ERROR".
		return "com.ixlerel.dev14581.app648897" +
				".Audioplayer_1585491086_addb1842bc" +
				".PlaylistManager.";
	}


	@Override
	public
	void onCreate() {

		super.onCreate();

		// onCreate runs before any onHandleIntent, so the broadcast helpers can rely on this being
		// set.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public
	void onDestroy() {

		// A loader being used for saving is left alone, so shutting down does not cancel the file
		// write.
		if (status != PlaylistStatus.SAVING &&
				playlistLoader != null && (
				playlistLoader.isPending() ||
						playlistLoader.isRunning())) {

			playlistLoader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
		}

		if (playlistExpander != null && (
				playlistExpander.isPending() ||
						playlistExpander.isRunning())) {

			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected
	void onHandleIntent(Intent input) {

		// The system can pass null when it restarts the service; nothing is done then.
		if (input == null) {
			return;
		}

		String action = input.getAction();

		String prefix;
		prefix = getActionPrefix();

		if ((prefix + "action.LOAD").equals(action)) {

			// Set first, so isLoading reports true for the whole load, including the
			// empty-filename error path.
			setStatus(PlaylistStatus.LOADING);

			String filename = input.getStringExtra(
					"com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME");

			// Defaults to one day (86,400,000 ms) when the extra is absent; createLoadIntent
			// always passes 0.
			long maxAge = input.getLongExtra(
					"com.ixlerel.dev14581.app648897.PlaylistManager.extra.MAX_AGE_MILLISECS",
					1000L * 60L * 60L * 24L);

			if (filename != null &&
					!"".equals(filename)) {

				Playlist playlist = loadPlaylist(filename, maxAge);

				// A cancel can come from the CANCEL flag, from the loader itself, or from an
				// expander left over from an earlier EXPAND in this instance.
				if (!cancelled &&
						(playlistLoader == null ||
								!playlistLoader.isCancelled()) &&
						(playlistExpander == null ||
								!playlistExpander.isCancelled())) {

					if (playlist != null) {

						broadcastLoaded(
								filename, playlist);

					} else {

						// status here is the value loadPlaylist left, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						broadcastNotLoaded(
								status, filename);
					}
				} else {

					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			} else {

				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}

			return;
		}

		if ((prefix + "action.EXPAND").equals(action)) {

			setStatus(PlaylistStatus.EXPANDING);

			Playlist loadedPlaylist;
			// EXPAND works on the playlist stored by an earlier LOAD, EXPAND or setLoadedPlaylist;
			// without one it fails at once.
			loadedPlaylist = _loadedPlaylist;

			if (loadedPlaylist == null) {

				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			Playlist playlist;

			playlist = null;

			String loadedPlaylistId;
			// Id of the source playlist, sent with the cancel and error broadcasts below.
			loadedPlaylistId = loadedPlaylist.id;

			int filesResId = input.getIntExtra(
					"com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILES_RES_ID", 0);

			int titlesResId = input.getIntExtra(
					"com.ixlerel.dev14581.app648897.PlaylistManager.extra.TITLES_RES_ID", 0);

			int descriptionsResId = input.getIntExtra(
					"com.ixlerel.dev14581.app648897.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

			int trackTypesResId = input.getIntExtra(
					"com.ixlerel.dev14581.app648897.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

			String filename = input.getStringExtra(
					"com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME");

			// Saves only when the caller asks for it and the filename is not empty.
			boolean doSave = !"".equals(filename) &&
					input.getBooleanExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

			if (cancelled) {

				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, loadedPlaylist.id);
				return;

			} else {

				Resources res;
				res = getResources();

				if (res != null) {

					playlistExpander =
							new Playlist.PlaylistExpander
									(loadedPlaylist.id,

											loadedPlaylist.title);

					if (playlistExpander != null) {

						String[] files = res.getStringArray(filesResId);

						String[] titles = res.getStringArray(titlesResId);

						String[] descriptions = res.getStringArray(descriptionsResId);

						String[] trackTypes = res.getStringArray(trackTypesResId);

						// Copies the source playlist's metadata so that the expanded playlist
						// keeps it.
						playlistExpander.description = loadedPlaylist.description;
						playlistExpander.artwork = loadedPlaylist.artwork;
						playlistExpander.author = loadedPlaylist.author;
						playlistExpander.category = loadedPlaylist.category;

						playlist = playlistExpander.expand(files,
								titles, descriptions, trackTypes).build();
					}
				}
			}

			// Checked after expand returns, so a cancel from onStartCommand or onDestroy during
			// expansion throws the result away.
			if (playlistExpander != null &&
					playlistExpander.isCancelled()) {

				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, loadedPlaylistId);
				return;
			}

			if (playlist != null) {

				// When doSave is set, savePlaylist then moves the stored status on to SAVING and
				// then SAVED or ERROR_SAVING, so EXPANDED is not the final value.
				setStatus(PlaylistStatus.EXPANDED);

				AudioService.onPlaylistExpanded(playlist);

				// Also replaces _loadedPlaylist with the expanded playlist, so a following SAVE
				// writes it.
				broadcastExpanded(playlist);

				if (doSave) {

					savePlaylist(playlist, filename);
				}

			} else {

				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, loadedPlaylistId);
			}

			return;
		}

		if ((prefix + "action.SAVE").equals(action)) {

			setStatus(PlaylistStatus.SAVING);

			// May be null if nothing was loaded; savePlaylist then reports ERROR_SAVING.
			Playlist playlist = _loadedPlaylist;

			String filename = input.getStringExtra(
					"com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME");

			savePlaylist(playlist, filename);

			return;
		}

		// CANCEL did its work in onStartCommand; the queued copy has nothing left to do.
		if ((prefix + "action.CANCEL").equals(action)) {
		}
	}


	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so CANCEL can stop the
	 * work the worker thread is doing now instead of waiting behind it. The intent is still passed
	 * to super, which queues it for onHandleIntent.
	 */
	@Override
	public
	int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {

			String action = intent.getAction();

			String prefix;
			prefix = getActionPrefix();

			if ((prefix + "action.CANCEL").equals(action)) {

				cancelled = true;

				if (playlistLoader != null) {

					playlistLoader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
				}

				if (playlistExpander != null) {

					playlistExpander.cancel();
				}

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Writes through a new loader that wraps the playlist and replaces playlistLoader. Every
	 * failure (null playlist, null or empty filename, or an IOException) falls through to
	 * ERROR_SAVING and an error broadcast.
	 */
	private
	void savePlaylist(Playlist playlist, String filename) {

		if (playlist != null &&
				filename != null &&
				!"".equals(filename)) {

			setStatus(PlaylistStatus.SAVING);

			playlistLoader = new Playlist.PlaylistLoader(playlist);

			if (playlistLoader != null) {

				try {

					playlistLoader.save(this, filename);

					setStatus(PlaylistStatus.SAVED);

					broadcastPlaylistSaved(filename);
					// Returning here skips the shared failure path below.
					return;
				}

				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Keeps the field, which onDestroy and the broadcasts use, in step with the stored preference
	 * that readStatus reads.
	 */
	private
	void setStatus(PlaylistStatus status) {

		this.status = status;
		saveStatusPref("STATUS", status);
	}

	private
	void saveStatusPref(String name, PlaylistStatus status) {

		SharedPreferences prefs;

		String prefName = "com.ixlerel.dev14581.app648897.Audioplayer_1585491086_addb1842bc.PlaylistManager";

		prefs = getSharedPreferences
				(prefName, 0);

		if (prefs != null) {

			SharedPreferences.Editor editor;
			editor = prefs.edit();

			if (editor != null) {
				editor.putString(name, status.name());
				// commit writes synchronously, so a readStatus call made right after setStatus
				// returns sees the new value.
				editor.commit();
			}
		}
	}


	/**
	 * Always carries the current status name, so receivers can tell the kind of error apart (for
	 * example CANCELLED_LOADING versus ERROR_SAVING); the filename and playlist id are added only
	 * when they are non-null.
	 */
	private
	void broadcastError
			(String filename, String playlistId) {

		Intent broadcast = new Intent();

		broadcast.setAction(getActionPrefix() + "broadcast.ERROR");

		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		broadcast.putExtra
				("com.ixlerel.dev14581.app648897.PlaylistManager.extra.STATUS", status.name());

		if (filename != null) {

			broadcast.putExtra
					("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", filename);
		}

		if (playlistId != null) {

			broadcast.putExtra
					("com.ixlerel.dev14581.app648897.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		// Local broadcasts reach receivers in this process only.
		broadcastManager.sendBroadcast(broadcast);
	}


	private
	void broadcastPlaylistSaved(String filename) {

		Intent broadcast = new Intent();

		broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");

		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		broadcast.putExtra
				("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", filename);

		broadcastManager.sendBroadcast(broadcast);
	}


	private
	void broadcastLoaded
			(String filename, Playlist playlist) {

		if (playlist != null) {

			Intent broadcast = new Intent();

			broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");

			broadcast.addCategory(Intent.CATEGORY_DEFAULT);

			// Stored before sending, so a receiver that calls getLoadedPlaylist gets this
			// playlist.
			_loadedPlaylist = playlist;

			broadcast.putExtra
					("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", filename);

			broadcast.putExtra
					("com.ixlerel.dev14581.app648897.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

			broadcastManager.sendBroadcast(broadcast);
		}
	}


	private
	void broadcastExpanded(Playlist playlist) {

		if (playlist != null) {

			Intent broadcast = new Intent();

			broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");

			broadcast.addCategory(Intent.CATEGORY_DEFAULT);

			// Same order as broadcastLoaded: the expanded playlist becomes the loaded one before
			// receivers hear of it.
			_loadedPlaylist = playlist;

			broadcast.putExtra
					("com.ixlerel.dev14581.app648897.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

			broadcastManager.sendBroadcast(broadcast);
		}
	}


	/**
	 * The status parameter shadows the field; the only caller passes the field's current value.
	 */
	private
	void broadcastNotLoaded(PlaylistStatus status, String filename) {

		Intent broadcast = new Intent();

		broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");

		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		broadcast.putExtra
				("com.ixlerel.dev14581.app648897.PlaylistManager.extra.STATUS", status.name());

		broadcast.putExtra
				("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", filename);

		broadcastManager.sendBroadcast(broadcast);
	}
}
