/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one intent at a time,
 * and reports each outcome through local broadcasts. Load intents come from createLoadIntent.
 * Receivers match the BROADCAST_* actions, whose extras carry the filename, the playlist id or a
 * PlaylistStatus name. Each status change goes through setStatus, which keeps it in a volatile
 * field and in private SharedPreferences, so the static readStatus helpers can report progress to
 * other components. A loaded or expanded playlist is kept in a static field that expand and save
 * read, so an expand needs an earlier load or setCurrentPlaylist call.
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

public class Audioplayer_1585491016_1efeb23573_PlaylistManager extends IntentService
{
	/**
	 * Extra keys use this prefix, while actions and broadcasts use getActionPrefix(); the two
	 * strings differ, so an extra key never equals an action name.
	 */
	private static final String		EXTRA_PREFIX				= "com.ixlerel.dev14581.app648897.PlaylistManager.";

	/**
	 * These four actions are private: onHandleIntent and onStartCommand compare incoming actions
	 * against them, and only createLoadIntent builds one here.
	 */
	private static final String		EXPAND_INTENT_ACTION_NAME	= getActionPrefix() + "action.EXPAND";
	private static final String		SAVE_INTENT_ACTION_NAME		= getActionPrefix() + "action.SAVE";
	private static final String		LOAD_INTENT_ACTION_NAME		= getActionPrefix() + "action.LOAD";
	private static final String		CANCEL_INTENT_ACTION_NAME	= getActionPrefix() + "action.CANCEL";
	
	static final String				EXTRA_FILE_RES_ID_NAME		= EXTRA_PREFIX + "extra.FILES_RES_ID";
	static final String				EXTRA_TITLE_RES_ID_NAME		= EXTRA_PREFIX + "extra.TITLES_RES_ID";
	static final String				EXTRA_DESCRIPTION_RES_ID_NAME	= EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	static final String				EXTRA_TRACK_TYPE_RES_ID_NAME	= EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	static final String				EXTRA_FILENAME_NAME			= EXTRA_PREFIX + "extra.FILENAME";
	static final String				EXTRA_SAVE_AFTER_EXPANDING_NAME	= EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	static final String				EXTRA_PLAYLIST_ID_NAME		= EXTRA_PREFIX + "extra.PLAYLIST_ID";
	static final String				EXTRA_PLAYLIST_STATUS_NAME	= EXTRA_PREFIX + "extra.STATUS";
	static final String				EXTRA_MAX_AGE_MILLISECS_NAME	= EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	/**
	 * The error and not-loaded broadcasts carry EXTRA_PLAYLIST_STATUS_NAME, so a receiver can tell
	 * NOT_FOUND, STALE or a cancel apart.
	 */
	static final String				BROADCAST_ERROR_NAME		= getActionPrefix()	+ "broadcast.ERROR";
	static final String				BROADCAST_PLAYLIST_SAVED_NAME	= getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	static final String				BROADCAST_PLAYLIST_LOADED_NAME	= getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	static final String				BROADCAST_PLAYLIST_EXPANDED_NAME	= getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	static final String				BROADCAST_PLAYLIST_NOT_LOADED_NAME	= getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * The file and key under which writeStatus stores the last status as an enum name and
	 * readStatus reads it back.
	 */
	private static final String		PREFS_NAME					= "com.ixlerel.dev14581.app648897.Audioplayer_1585491016_1efeb23573.PlaylistManager";
	private static final String		DEFAULT_STAGE_KEY			= "STATUS";

	/**
	 * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
	 */
	private volatile PlaylistStatus	status						= PlaylistStatus.UNKNOWN;
	/**
	 * onStartCommand and onDestroy run on the main thread and touch cancelled, loader and expander
	 * while onHandleIntent may be running on the worker thread.
	 */
	private volatile boolean		cancelled;
	private volatile Playlist.PlaylistLoader	loader;
	private volatile Playlist.PlaylistExpander	expander;
	private LocalBroadcastManager	broadcastManager;
	
	/**
	 * Static, so it outlives one service instance: a later expand or save intent reads what a load
	 * or expand stored here, even after the service has stopped and been started again in the same
	 * process.
	 */
	private static Playlist			currentPlaylist;
	
	/**
	 * 
	 * @param filename
	 * @param maxAgeInMilliSecs
	 *            Set this param to 0 to ignore file age when loading the
	 *            playlist
	 * @return A Playlist loaded from a file if the file could be found and it's
	 *         not too old. Otherwise, null is returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliSecs)
	{
		Playlist result = null;

		// Create a new PlaylistLoader instance.
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				long now = System.currentTimeMillis();

				// Load the playlist into the PlaylistLoader.
				loader.open(this, filename);

				// If loading was cancelled or failed, return null.
				if (loader.isCancelled() || loader.isFailed())
				{
					// A failed read is an error; a cancel is left to the caller, which checks for
					// it itself.
					if (loader.isFailed())
					{
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return result;
				}

				// Otherwise we're fine. Construct the playlist object.
				long age = now - loader.timestamp;

				// A max age of 0 skips this test. With 86400000 (one day) and a file stamped
				// 90000000 ms ago, age is over the limit and the load ends as STALE. A timestamp
				// in the future gives a negative age and is stale too.
				if (maxAgeInMilliSecs > 0 && (age < 0 || age > maxAgeInMilliSecs))
				{
					setStatus(PlaylistStatus.STALE);
					return result;
				}

				// readPlaylist runs only after the cancel, failure and age tests have passed.
				result = loader.readPlaylist(this);
				setStatus(PlaylistStatus.FRESH);

				// AudioService is told before onHandleIntent makes the result current and
				// broadcasts it.
				AudioService.onPlaylistLoaded(result);
			}
			catch (FileNotFoundException e)
			{
				// A missing file is NOT_FOUND, not an error, and onHandleIntent then sends
				// PLAYLIST_NOT_LOADED with that status. This catch must stay above its superclass
				// IOException or the code won't compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		// Null means not found, error, stale or cancelled. The status tells which, except for a
		// cancel, which leaves the status at LOADING.
		return result;
	}

	/**
	 * Constructor needed for Android
	 */
	public Audioplayer_1585491016_1efeb23573_PlaylistManager()
	{
		// The name given to IntentService labels its worker thread.
		super(Audioplayer_1585491016_1efeb23573_PlaylistManager.class.getSimpleName());
	}

	/*
	 * Static methods for getting Intents used to communicate with Playlist
	 * manager
	 */
	
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent i = new Intent(LOAD_INTENT_ACTION_NAME, null, context, Audioplayer_1585491016_1efeb23573_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME_NAME, filename);

		// Set the default max age in milliseconds to 0, which should always
		// allow
		// a playlist to be loaded from a playlist file.
		i.putExtra(EXTRA_MAX_AGE_MILLISECS_NAME, 0l);

		return i;
	}

	/*
	 * Static methods for status reads/writes
	 */

	static PlaylistStatus readStatus(ContextWrapper cw)
	{
		// UNKNOWN is returned when no status has been stored yet.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(DEFAULT_STAGE_KEY))
		{
			// writeStatus stores enum names, so valueOf maps the stored name back to the constant.
			result = PlaylistStatus.valueOf(prefs.getString(DEFAULT_STAGE_KEY, PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	/**
	 * These helpers read the stored status rather than the live worker. A value such as LOADING
	 * stays until the next setStatus call.
	 */
	static boolean isExpanding(ContextWrapper cw)
	{
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus s = readStatus(cw);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus s = readStatus(cw);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}

	
	/*
	 * Static methods and fields
	 */

	public static String getActionPrefix() 
	{
		return "com.ixlerel.dev14581.app648897.Audioplayer_1585491016_1efeb23573.PlaylistManager.";
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * onHandleIntent also sets this after a load or expand, and an expand intent fails with
	 * ERROR_EXPANDING while it is null.
	 */
	static void setCurrentPlaylist(Playlist p)
	{
		currentPlaylist = p;
	}

	/**
	 * Saves the playlist to the given file and broadcasts the result.
	 * 
	 * @param playlist
	 * @param filename
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, or a null or empty filename, fails at once with ERROR_SAVING and an
		// error broadcast, without creating a loader.
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);

			broadcastError(filename, null);
			return;
		}

		// SAVING is set before the write, so onDestroy won't flag this loader as cancelled while
		// it saves.
		setStatus(PlaylistStatus.SAVING);

		// Create a new PlaylistLoader from the current Playlist instance. A
		// PlaylistLoader knows how to save itself to a file.
		loader = new Playlist.PlaylistLoader(playlist);
		
		if (loader != null)
		{
			try
			{

				// Write the playlist to the file.
				loader.save(this, filename);

				// SAVED is stored before the broadcast, so a receiver calling readStatus already
				// sees it.
				setStatus(PlaylistStatus.SAVED);

				broadcastPlaylistSaved(filename);
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			// Reached only after an IOException, because the success path returns above.
			setStatus(PlaylistStatus.ERROR_SAVING);

			broadcastError(filename, null);
		}
	}

	/*
	 * Instance methods
	 */

	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		// Stored at once, so readStatus in other components sees the new value as soon as this
		// returns.
		writeStatus(DEFAULT_STAGE_KEY, status);
	}

	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
			
		intent.setAction(BROADCAST_ERROR_NAME);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status field, so every caller sets the failure status first; each call in this
		// class follows a setStatus.
		intent.putExtra(EXTRA_PLAYLIST_STATUS_NAME, status.name());

		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME_NAME, filename);
		}

		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID_NAME, playlistId);
		}

		// broadcastManager is set in onCreate, which runs before any intent is handled.
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		
		intent.setAction(BROADCAST_PLAYLIST_SAVED_NAME);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME_NAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	private void writeStatus(String key, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor e = prefs.edit();
			if (e != null)
			{
				e.putString(key, status.name());
				// commit() writes synchronously, unlike apply(), so the status is stored before
				// the next step runs.
				e.commit();
			}
		}
	}

	/*
	 * Overrides
	 */

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A loader that is saving is left alone, so only a load in progress gets flagged as
		// cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			if (loader != null)
			{
				// Check if the Loader can be cancelled.
				if (loader.isPending() || loader.isRunning())
				{
					loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
				}
			}
		}

		if (expander != null)
		{
			if (expander.isPending() || expander.isRunning())
			{
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
		{
			return;
		}

		final String action = intent.getAction();
		if (LOAD_INTENT_ACTION_NAME.equals(action))
		{
			// LOADING is stored first, so the status moves even when the filename check fails just
			// after.
			setStatus(PlaylistStatus.LOADING);

			String filename = intent.getStringExtra(EXTRA_FILENAME_NAME);
			// The one-day default applies only when the extra is missing. createLoadIntent always
			// puts 0, which turns the age check off.
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS_NAME, 86400000L);

			if (filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);

				broadcastError(filename, null);
				return;
			}

			Playlist playlist = loadPlaylist(filename, maxAge);
			// A cancel can arrive from onStartCommand while loadPlaylist runs, so the flags are
			// checked only after it returns.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
			{
				setStatus(PlaylistStatus.CANCELLED_LOADING);

				broadcastError(filename, null);
				return;
			}

			if (playlist != null)
			{
				if (playlist != null)
				{
					Intent iplp = new Intent();
					iplp.setAction(BROADCAST_PLAYLIST_LOADED_NAME);
					iplp.addCategory(Intent.CATEGORY_DEFAULT);

					// The playlist becomes current before the broadcast, so a receiver calling
					// getCurrentPlaylist gets it.
					setCurrentPlaylist(playlist);
					iplp.putExtra(EXTRA_FILENAME_NAME, filename);
					iplp.putExtra(EXTRA_PLAYLIST_ID_NAME, playlist.id);

					broadcastManager.sendBroadcast(iplp);
				}

				return;
			}

			Intent iplnl = new Intent();
			iplnl.setAction(BROADCAST_PLAYLIST_NOT_LOADED_NAME);
			iplnl.addCategory(Intent.CATEGORY_DEFAULT);

			// The status here is whatever loadPlaylist set, for example NOT_FOUND, STALE or
			// ERROR_LOADING.
			iplnl.putExtra(EXTRA_PLAYLIST_STATUS_NAME, status.name());

			iplnl.putExtra(EXTRA_FILENAME_NAME, filename);

			broadcastManager.sendBroadcast(iplnl);

			return;
		}

		if (EXPAND_INTENT_ACTION_NAME.equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);

			Playlist playlist = getCurrentPlaylist();
			if (playlist == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				
				broadcastError(null, null);
				return;
			}

			// Kept for the error broadcasts sent after the expander runs.
			String playlistId = playlist.id;
			// Each id defaults to 0, so the caller must supply all four string-array resource ids
			// for getStringArray to find.
			int filesId = intent.getIntExtra(EXTRA_FILE_RES_ID_NAME, 0);
			int titlesId = intent.getIntExtra(EXTRA_TITLE_RES_ID_NAME, 0);
			int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTION_RES_ID_NAME, 0);
			int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPE_RES_ID_NAME, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME_NAME);
			// A null filename passes this test, and savePlaylist then rejects it with
			// ERROR_SAVING.
			boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING_NAME, false);

			Playlist newPlaylist = null;
			if (cancelled)
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);

				broadcastError(null, playlist.id);
				newPlaylist = null;
				return;
			}
			else if (playlist != null)
			{
				Resources r = getResources();
				if (r != null)
				{
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
					if (expander != null)
					{
						String[] files = r.getStringArray(filesId);
						String[] titles = r.getStringArray(titlesId);
						String[] descriptions = r.getStringArray(descriptionsId);
						String[] trackTypes = r.getStringArray(trackTypesId);


						Playlist.PlaylistExpander pe = expander.expand(files, titles, descriptions, trackTypes);
						newPlaylist = pe.build();
					}
				}
			}

			// Checked after expand returns, since onStartCommand or onDestroy may cancel the
			// expander while it runs.
			if (expander != null && expander.isCancelled())
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);

				broadcastError(null, playlistId);
				return;
			}

			if (newPlaylist == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				
				broadcastError(null, playlistId);
				return;
			}

			setStatus(PlaylistStatus.EXPANDED);
			
			AudioService.onPlaylistExpanded(newPlaylist);

			Intent iep = new Intent();
			iep.setAction(BROADCAST_PLAYLIST_EXPANDED_NAME);
			iep.addCategory(Intent.CATEGORY_DEFAULT);

			setCurrentPlaylist(newPlaylist);
			iep.putExtra(EXTRA_PLAYLIST_ID_NAME, newPlaylist.id);

			broadcastManager.sendBroadcast(iep);

			// When a save follows, savePlaylist moves the status on to SAVING and then to SAVED or
			// ERROR_SAVING, and sends its own broadcast after the expanded one.
			if (saveAfterExpanding)
			{
				savePlaylist(newPlaylist, filename);
				// Done with playlist manager.
				return;
			}

			return;
		}

		if (SAVE_INTENT_ACTION_NAME.equals(action))
		{
			// savePlaylist sets SAVING again when its inputs are valid, or ERROR_SAVING when they
			// are not.
			setStatus(PlaylistStatus.SAVING);

			Playlist playlist = getCurrentPlaylist();
			String filename = intent.getStringExtra(EXTRA_FILENAME_NAME);
			savePlaylist(playlist, filename);

			return;
		}

		// A cancel does its work in onStartCommand. When the queue reaches this intent, nothing is
		// left to do.
		if (CANCEL_INTENT_ACTION_NAME.equals(action))
		{
			return;
		}

	}

	@Override
	public int onStartCommand(Intent in, int flags, int startId)
	{
		// onStartCommand runs on the main thread before the intent joins the worker queue, so a
		// cancel takes effect while an earlier load or expand is still running.
		if (in != null && CANCEL_INTENT_ACTION_NAME.equals(in.getAction()))
		{
			cancelled = true;

			if (loader != null)
			{
				loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
			}

			if (expander != null)
			{
				expander.cancel();
			}

			stopSelf();
		}
		return super.onStartCommand(in, flags, startId);
	}
}
