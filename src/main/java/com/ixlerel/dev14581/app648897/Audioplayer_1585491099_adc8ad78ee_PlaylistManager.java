/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each result as a local broadcast. Each step records its progress through setStatus,
 * which keeps the status in a field and also in private shared preferences, so the static helpers
 * can read it from any context without a running service. A playlist that loads or expands is kept
 * in the static lastPlaylist, and later expand and save requests work on it, so a load must
 * succeed before they have anything to use. Cancel requests are handled in onStartCommand on the
 * calling thread and flag whichever loader or expander the worker may be using.
 */
package com.ixlerel.dev14581.app648897;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.ixlerel.dev14581.app648897.Playlist.PlaylistExpander;
import com.ixlerel.dev14581.app648897.Playlist.PlaylistLoader;
import com.ixlerel.dev14581.app648897.Playlist.PlaylistLoader.CancelMode;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Every action string starts with ACTION_PREFIX, which getActionPrefix returns to other classes;
 * result broadcasts go through LocalBroadcastManager, so only receivers registered in this process
 * get them.
 */
public class Audioplayer_1585491099_adc8ad78ee_PlaylistManager extends IntentService {
	private final static String ACTION_PREFIX = "com.ixlerel.dev14581.app648897.Audioplayer_1585491099_adc8ad78ee.PlaylistManager.";
	private final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private final static String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private final static String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private final static String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private final static String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private final static String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private final static String EXTRA_FILENAME = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME";
	private final static String EXTRA_PLAYLIST_ID = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.PLAYLIST_ID";
	private final static String EXTRA_STATUS = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.STATUS";
	private final static String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private final static String EXTRA_FILES_RES_ID = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILES_RES_ID";
	private final static String EXTRA_TITLES_RES_ID = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.TITLES_RES_ID";
	private final static String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private final static String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private final static String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms, used only when a LOAD intent has no max-age
	 * extra; createLoadIntent always sets 0, which turns the age check off.
	 */
	private final static long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
	private final static String MEM_STATUS = "STATUS";
	private final static String MEM_NAME = "com.ixlerel.dev14581.app648897.Audioplayer_1585491099_adc8ad78ee.PlaylistManager";
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * These four are volatile because onStartCommand writes or uses them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so the last playlist outlives this service instance and is shared by load, expand,
	 * save and the static accessors at the end of the class.
	 */
	private static Playlist lastPlaylist;
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/**
	 * Gives UNKNOWN when nothing is stored; Enum.valueOf throws IllegalArgumentException if the
	 * stored text is not a PlaylistStatus constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences mem = c.getSharedPreferences(MEM_NAME,
				Context.MODE_PRIVATE);
		if (mem != null) {
			if (mem.contains(MEM_STATUS)) {
				String statusStr = mem.getString(MEM_STATUS,
						PlaylistStatus.UNKNOWN.name());
				ret = PlaylistStatus.valueOf(statusStr);
			}
		}

		return ret;
	}

	public Audioplayer_1585491099_adc8ad78ee_PlaylistManager() {
		super("Audioplayer_1585491099_adc8ad78ee_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename is checked, so even a request that fails
				// at once leaves a recorded status.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename,
							maxAgeMillisecs);
					// Cancellation is checked after loadPlaylist returns, and it wins over any
					// playlist that was read; the error broadcast then carries CANCELLED_LOADING
					// and the filename.
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction(ACTION_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// lastPlaylist is set before the broadcast, so a receiver that calls
							// getLastPlaylist sees the new playlist.
							lastPlaylist = playlist;
							i.putExtra(EXTRA_FILENAME, filename);
							i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(i);
						}
					} else {
						Intent i = new Intent();
						i.setAction(ACTION_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status left by loadPlaylist: STALE, NOT_FOUND or
						// ERROR_LOADING.
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(i);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion always starts from the last loaded or expanded playlist; with none,
				// the request ends as ERROR_EXPANDING with neither filename nor id in the
				// broadcast.
				final Playlist playlist = lastPlaylist;
				if (playlist != null) {
					String playlistId = playlist.id;
					// A missing resource id extra defaults to 0, which is never a valid resource
					// id, so getStringArray needs all four ids to name real string arrays.
					final int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent
							.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename turns auto-save off here: with a null filename and
					// the flag set, autoSave is true, and savePlaylist then reports ERROR_SAVING
					// after the EXPANDED broadcast.
					final boolean autoSave = !"".equals(filename)
							&& intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expanded = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							// Storing the new expander in the field lets a cancel arriving in
							// onStartCommand reach this expansion; the loaded playlist's metadata
							// is copied onto it before expand runs.
							expander = new PlaylistExpander(playlist.id,
									playlist.title);
							if (expander != null) {
								String[] files = res
										.getStringArray(filesResId);
								String[] titles = res
										.getStringArray(titlesResId);
								String[] descriptions = res
										.getStringArray(descriptionsResId);
								String[] trackTypes = res
										.getStringArray(trackTypesResId);
								expander.title = playlist.title;
								expander.author = playlist.author;
								expander.description = playlist.description;
								expander.artwork = playlist.artwork;
								expanded = expander.expand(files, titles,
										descriptions, trackTypes).build();
							}
						}
					}
					// A cancelled expander wins over a playlist it may still have built.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService hears of the expansion before the broadcast, and
						// lastPlaylist is replaced, so a later SAVE writes the expanded version.
						AudioService.onPlaylistExpanded(expanded);
						if (expanded != null) {
							Intent i = new Intent();
							i.setAction(ACTION_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							lastPlaylist = expanded;
							i.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
							broadcastManager.sendBroadcast(i);
						}
						if (autoSave) {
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
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// SAVE writes whatever lastPlaylist holds at that moment, loaded or expanded.
				final Playlist playlist = lastPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Do nothing
			}
		}
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING; otherwise it writes
	 * through a new PlaylistLoader built on the playlist, giving SAVED and a saved broadcast, or
	 * ERROR_SAVING when save throws IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Assigning the field lets onStartCommand flag this loader, while onDestroy leaves it
			// alone as long as the status is SAVING.
			loader = new PlaylistLoader(playlist);
			if (loader == null) {
				return;
			} else {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.cancelMode = CancelMode.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A loader is left running while the status is SAVING, so destroying the service does not
		// stop a write; in other states it is cancelled only if pending or running.
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isPending() || loader.isRunning())) {
			loader.cancelMode = CancelMode.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The status extra is always sent; the filename and playlist id are added only when they are
	 * non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(ACTION_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(i);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent i = new Intent();
		i.setAction(ACTION_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}

	/**
	 * Gives the playlist only if the file opens, is neither cancelled nor failed, and is young
	 * enough; in every other case it gives null and sets status for the caller, except that a
	 * cancel without failure leaves LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist ret = null;
		loader = new PlaylistLoader();
		if (loader != null) {
			try {
				// The age is measured from before open, so time spent opening does not count: with
				// a max age of 86,400,000 and a timestamp 90,000,000 ms before this point, age
				// exceeds the max and the result is STALE.
				long recencyStart = System.currentTimeMillis();
				loader.open(this, filename);
				if (loader.isCancelled() || loader.isFailed()) {
					ret = null;
					if (loader.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					long age = recencyStart - loader.timestamp;
					// A non-positive maximum age accepts a playlist of any age.
					if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
						ret = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(ret);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				return ret;
			} catch (FileNotFoundException e) {
				ret = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				ret = null;
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return ret;
	}

	private void saveStatus(String statusName, PlaylistStatus status) {
		SharedPreferences mem = getSharedPreferences(MEM_NAME,
				Context.MODE_PRIVATE);
		if (mem != null) {
			SharedPreferences.Editor editor = mem.edit();
			if (editor != null) {
				editor.putString(statusName, status.name());
				// commit writes synchronously, so the new status is stored before the handler
				// takes its next step.
				editor.commit();
			}
		}
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(MEM_STATUS, status);
	}

	/**
	 * Max age 0 makes loadPlaylist accept the file however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1585491099_adc8ad78ee_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * These helpers read only the stored status, which is the last one written and may come from a
	 * service instance that is no longer running.
	 */
	static boolean isExpanding(ContextWrapper app) {
		boolean ret = false;
		PlaylistStatus status = readStatus(app);
		if (status == PlaylistStatus.EXPANDING) {
			ret = true;
		}
		return ret;
	}

	static boolean isLoadingOrExpanding(ContextWrapper app) {
		boolean ret = false;
		PlaylistStatus status = readStatus(app);
		if (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING) {
			ret = true;
		}
		return ret;
	}

	static boolean isSavingOrExpanding(ContextWrapper app) {
		boolean ret = false;
		PlaylistStatus status = readStatus(app);
		if (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING) {
			ret = true;
		}
		return ret;
	}

	static Playlist getLastPlaylist() {
		return lastPlaylist;
	}

	static void setLastPlaylist(Playlist playlist) {
		lastPlaylist = playlist;
	}
}
