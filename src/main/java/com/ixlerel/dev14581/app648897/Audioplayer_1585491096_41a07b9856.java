/*
 * Shows one playlist as a scrolling list with a control bar, and drives playback through a bound
 * AudioService and file caching through a bound AudioCacheService. onCreate builds the playlist
 * straight from resource arrays, or, when Playlist.isExpandable says so, asks a playlist manager
 * service to load or expand it; PlaylistManagerReceiver then swaps the result in. onStart binds
 * both services and registers three local receivers, and onStop undoes all of it, so any code that
 * touches audioService, cacheService or the cached views must cope with null. Shuffle and repeat
 * modes are stored in shared preferences and pushed to both the local and the service playlist.
 */
package com.ixlerel.dev14581.app648897;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerel.dev14581.app648897.AudioService.PlaybackState;
import com.ixlerel.dev14581.app648897.Playlist.AdvanceReason;
import com.ixlerel.dev14581.app648897.Playlist.RepeatMode;
import com.ixlerel.dev14581.app648897.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Screen class for one audio playlist. It is its own listener for the control buttons and for
 * PlaylistAdapter row clicks and context menus. Screens built on it change the package-private
 * methods at the end to supply their own resources and playlist manager.
 */
public class Audioplayer_1585491096_41a07b9856 extends AndromoActivity implements View.OnClickListener,
		PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	/**
	 * Request codes for requestPermissions, which come back in onRequestPermissionsResult. Each
	 * one maps to one RingtoneManager type, and the same value is kept in pendingRequestCode while
	 * a permission answer is awaited.
	 */
	private static final int REQUEST_SET_RINGTONE = 1;
	private static final int REQUEST_SET_NOTIFICATION_SOUND = 2;
	private static final int REQUEST_SET_ALARM_SOUND = 3;
	/**
	 * Used only with startActivityForResult for the system write-settings screen. onActivityResult
	 * matches on this value and then resumes the ringtone request held in pendingRequestCode and
	 * pendingIndex.
	 */
	private static final int REQUEST_MANAGE_WRITE_SETTINGS = 50;

	/**
	 * Dialog ids for showDialog, onCreateDialog and onPrepareDialog. The progress dialog is shown
	 * first, and preparing it starts the metadata fetch. showTrackInfo later removes it and shows
	 * DIALOG_TRACK_INFO.
	 */
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_TRACK_INFO_PROGRESS = 3;

	/* context menu group ids */
	private static final int MENU_SET_RINGTONE = 1;
	/**
	 * Each context-menu entry uses one of these values as its group id and the track position as
	 * its item id. onContextItemSelected reads both back, so the group decides the action and the
	 * item id decides the track.
	 */
	private static final int MENU_SET_NOTIFICATION = 2;
	private static final int MENU_SET_ALARM = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_TRACK_INFO = 6;
	private static final int MENU_PLAY_AFTER_DOWNLOAD = 11;
	private static final int MENU_CACHE_FILE = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_PLAY = 14;
	private static final int MENU_PLAY_NOW = 15;
	private static final int MENU_PAUSE_IF_SELECTED = 16;
	private static final int MENU_STOP_PLAYBACK_IF_SELECTED = 17;
	private static final int MENU_RESTART_PLAYBACK_IF_SELECTED = 18;
	private static final int MENU_DELETE_CACHED_FILE = 19;

	/**
	 * Returned by playlistKey() and given to the playlist builders as their id.
	 */
	private static final String PLAYLIST_ID = "Audioplayer_1585491096_41a07b9856/playlist_5";
	/**
	 * File name the playlist manager loads from and saves to, through playlistFilename().
	 */
	private static final String DEFAULT_PLAYLIST_FILENAME = "Audioplayer_1585491096_41a07b9856_playlist.json";
	/**
	 * 86,400,000 ms is 24 × 60 × 60 × 1000, which is one day. onCreate and onRestart pass it as
	 * the maximum age of a saved playlist. onCreate passes 0 instead while a track-info request is
	 * being restored.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	private static final String EXTRA_FILENAME = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev14581.app648897.extra.TRACK_INDEX";
	private static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE";
	private static final String EXTRA_FROM_URI = "com.ixlerel.dev14581.app648897.extra.FROM_URI";
	private static final String ACTION_CACHE_DOWNLOAD = "com.ixlerel.dev14581.app648897.AudioCache.action.DOWNLOAD";
	private static final String ACTION_CACHE_DELETE = "com.ixlerel.dev14581.app648897.AudioCache.action.DELETE";

	/**
	 * Built from managerPrefix() when the instance is constructed, so these action names follow
	 * the prefix the playlist manager returns. onStart registers a filter on exactly these strings
	 * and PlaylistManagerReceiver compares against them.
	 */
	private final String PLAYLIST_LOADED = managerPrefix() + "broadcast.PLAYLIST_LOADED";
	private final String PLAYLIST_NOT_LOADED = managerPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private final String PLAYLIST_SAVED = managerPrefix() + "broadcast.PLAYLIST_SAVED";
	private final String PLAYLIST_EXPANDED = managerPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private final String PLAYLIST_MANAGER_ERROR = managerPrefix() + "broadcast.ERROR";

	/**
	 * Actions of the local broadcasts handled by AudioServiceReceiver. They are registered in
	 * onStart and unregistered in onStop, so no update arrives while the screen is stopped.
	 */
	private static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev14581.app648897.broadcast.STATE_CHANGED";
	private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev14581.app648897.broadcast.NOW_PLAYING_TEXT_CHANGED";
	private static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev14581.app648897.broadcast.POSITION_CHANGED";
	private static final String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev14581.app648897.broadcast.TRACK_CHANGED";
	private static final String BROADCAST_ERROR = "com.ixlerel.dev14581.app648897.broadcast.ERROR";

	/**
	 * Actions registered for SetRingtoneReceiver in onStart.
	 */
	private static final String RINGTONE_SET = "com.ixlerel.dev14581.app648897.SetRingtoneService.RINGTONE_SET";
	private static final String RINGTONE_ERROR = "com.ixlerel.dev14581.app648897.SetRingtoneService.ERROR";

	/**
	 * -1 means not resolved yet. onCreate fills it from AppIcons.getAppNameResId, and the share
	 * actions use it to build a fallback "listening to" text with the app name.
	 */
	int appIcon = -1;

	/**
	 * These two fields record the ringtone request that is waiting for a permission answer: the
	 * request code (1 to 3) and the playlist index. -1 in both means nothing is pending. Every
	 * outcome (grant, denial, cancel or dialog dismissal) resets them.
	 */
	private int pendingRequestCode = -1;
	private int pendingIndex = -1;

	/**
	 * All are true here. They control which context-menu entries are added and which handlers act,
	 * and shareIconEnabled decides whether the share action shows in the toolbar.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareIconEnabled = true;

	/**
	 * Overwritten in onStart from PodcastPreferences.getPlayerType.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast object reused by showToast, so repeated mode changes update the text of a single
	 * toast.
	 */
	private Toast toast = null;

	/**
	 * Builds the share text for a track as "title (artist, album, year)". Empty parts and their
	 * commas are left out, and the parentheses are dropped when all three parts are empty. Remote
	 * items get their uri appended after a space. With no title, the uri alone is used. The result
	 * is always formatted through R.string.listening_to. Example: title "Song", artist empty,
	 * album "LP", year "1999" gives "Song (LP, 1999)".
	 */
	private String describeTrack(AudioItem t) {
		String s = "";

		if (t != null) {
			String title = t.title;

			if (title != null && title.length() > 0) {
				String extra = "";
				String artist = t.artist;
				String album = t.album;
				String year = t.year;

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// The three-way nesting puts a comma only between parts that are present. For
				// example, artist "A" and year "2001" with no album give " (A, 2001)".
				if (hasArtist || hasAlbum || hasYear) {
					extra += " (";
					if (hasArtist) {
						extra += artist;
						if (hasAlbum) {
							extra += ", ";
							extra += album;
						}
						if (hasYear) {
							extra += ", ";
							extra += year;
						}
					} else {
						if (hasAlbum) {
							extra += album;
							if (hasYear) {
								extra += ", ";
								extra += year;
							}
						} else {
							if (hasYear) {
								extra += year;
							}
						}
					}
					extra += ")";
				}
				s = title + extra;
				// Remote tracks also carry their uri, so the shared text points at the stream or
				// file itself.
				if (t.isRemote()) {
					if (s.length() > 0) {
						s += " ";
					}
					s += t.uri;
				}
			} else {
				// An item without a title falls back to its uri. A null or empty uri leaves s
				// empty, and only the listening_to wrapper remains.
				String path = t.uri;

				if (path != null && path.length() > 0) {
					s = t.uri;
				}
			}
		}
		final String text = getString(R.string.listening_to, s);
		return text;
	}

	/**
	 * Records the pending request first, because the asynchronous permission result only returns
	 * the request code, and onRequestPermissionsResult needs pendingIndex to know which track.
	 * There are three paths. If storage write is already granted, the ringtone is set immediately
	 * and the pending pair is cleared. If the system says a rationale should be shown, a dialog
	 * explains it before asking. Otherwise the permission is requested directly.
	 */
	private void requestRingtonePermission(int requestCode, int index) {
		pendingRequestCode = requestCode;
		pendingIndex = index;
		int permissionCheck = ContextCompat.checkSelfPermission(this,
			Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			int type = -1;
			
			switch (requestCode) {
				case REQUEST_SET_RINGTONE:
					type = RingtoneManager.TYPE_RINGTONE;
					setAsRingtone(index, type);
					break;
				case REQUEST_SET_NOTIFICATION_SOUND:
					type = RingtoneManager.TYPE_NOTIFICATION;
					setAsRingtone(index, type);
					break;
				case REQUEST_SET_ALARM_SOUND:
					type = RingtoneManager.TYPE_ALARM;
					setAsRingtone(index, type);
					break;
			}
			// The granted path has finished synchronously, so nothing is left waiting.
			pendingRequestCode = -1;
			pendingIndex = -1;
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			showPermissionDialog(getString(R.string.file_save_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The same listener serves both buttons, and which tells them apart. Only
						// the positive button goes on to the system permission request. Any other
						// choice drops the pending request.
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// pendingRequestCode still equals requestCode here, so
								// onRequestPermissionsResult maps the answer back to the right
								// ringtone type.
								ActivityCompat.requestPermissions(Audioplayer_1585491096_41a07b9856.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									pendingRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRequestCode = -1;
								pendingIndex = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingIndex = -1;
					}
				});
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					requestCode);
		}
	}

	/**
	 * View inflated in onCreateDialog for DIALOG_TRACK_INFO. onSaveInstanceState reads its scroll
	 * position while the dialog is showing.
	 */
	private View infoDialogView;
	/**
	 * Texts shown in the track-info dialog. showTrackInfo sets them, onPrepareDialog reads them,
	 * and they are saved and restored through the instance state so the dialog can be rebuilt
	 * after recreation.
	 */
	int infoScrollY;
	String infoTitle, infoAlbum, infoArtist, infoYear, infoShoutcast, infoDescription;
	String infoTagTitle, infoGenre, infoUrl;

	/**
	 * pendingTrackInfoItem is the item whose info is being fetched. It is saved as
	 * "GettingTrackInfo", and when it is restored non-null, onCreate treats the screen as
	 * reconnecting. trackInfoTask is the running fetch, which is cancelled from the progress
	 * dialog's cancel listener and from onDestroy.
	 */
	AudioItem pendingTrackInfoItem;
	boolean showingTrackInfo;
	TrackInfoTask trackInfoTask;
	/**
	 * Restored from the instance state under "LastBad7Html" and compared by isNewBadHtml.
	 */
	volatile String lastBadHtml;

	/**
	 * Returns true for a non-null uri that differs from lastBadHtml. A null uri always returns
	 * false. While lastBadHtml is null, every non-null uri counts as new. onPrepareDialog uses
	 * this to choose between starting a BadHtmlTask and showing empty stream info.
	 */
	private boolean isNewBadHtml(String htmlUri) {
		return htmlUri != null && !htmlUri.equals(lastBadHtml);
	}

	/**
	 * Clears the task and pending item at once, so a later onSaveInstanceState does not store a
	 * finished request. The dialog work is posted to handler, which was created with the activity,
	 * so it runs on that thread's looper whatever thread calls this method.
	 */
	void showTrackInfo(final AudioItem item, final StreamInfo info) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		final Handler handler = this.handler;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_TRACK_INFO_PROGRESS);

					String s;
					String desc = "";

					// StreamInfo.empty() is compared by identity. Only a real result fills the
					// listener and bitrate lines.
					if (info != null && info != StreamInfo.empty()) {
						// The platform line separator is used twice between the title and the
						// description, and once between each status line.
						s = System.getProperty("line.separator");
						if (info.getDescription().length() > 0) {
							desc = item.title + s + s + info.getDescription();
						} else {
							desc = item.title;
						}
						// A non-zero status selects the online text. The next lines add current
						// and unique listeners, peak, maximum and bitrate through format
						// resources.
						s = getString(info.status != 0 ? R.string.metadata_status_online :
							R.string.metadata_status_offline)
							+ s
							+ getString(R.string.metadata_current_listeners,
									info.currentListeners, info.uniqueListeners)
							+ s
							+ getString(R.string.metadata_peak_listeners, info.peakListeners)
							+ s
							+ getString(R.string.metadata_max_listeners, info.maxListeners)
							+ s
							+ getString(R.string.metadata_bitrate, info.bitrate);
					} else {
						desc = item.title;
						s = "";
					}
					infoTitle = desc;
					infoShoutcast = s;
					// Fields this path does not fill are cleared, so values from a previously
					// shown track never appear in this dialog.
					infoArtist = "";
					infoAlbum = "";
					infoYear = "";
					infoDescription = item.description;
					infoTagTitle = "";
					infoGenre = "";
					infoUrl = "";
					// A newly built dialog starts scrolled to the top. Only a restored dialog
					// reuses the saved infoScrollY.
					infoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	/**
	 * audioService and cacheService are set in the service connections. audioService is only
	 * nulled in onDestroy. cacheObserver is cleared when the cache service disconnects.
	 */
	private Playlist playlist;
	private AudioService audioService;
	private AudioCacheService cacheService;
	private CacheState cacheObserver;

	/**
	 * These views are looked up lazily by their getters. onStop nulls trackTitleView and seekBar,
	 * so the next use looks them up again.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;

	private SeekBar seekBar;

	private AudioServiceReceiver audioServiceReceiver;
	private LocalBroadcastManager broadcastManager;

	private CacheSyncTask cacheSyncTask;

	/**
	 * Static helper that takes the activity explicitly, so CacheSyncTask can call it. It returns
	 * false when the cache service is unbound or the name is null or empty. Otherwise it checks
	 * that the path from getItemFile exists on disk.
	 */
	private static boolean cachedFileExists(Audioplayer_1585491096_41a07b9856 activity, String fileName) {
		return activity.cacheService != null && fileName != null && fileName.length() > 0
				&& new File(activity.cacheService.getItemFile(fileName)).exists();
	}

	/**
	 * Background pass that brings the cache entries of the playlist's tracks in line with the
	 * cache settings, the files on disk and the current playback. activity must be assigned before
	 * execute(), as cacheConnection does. The loops call the playlist and the services from the
	 * worker thread and stop early when the task is cancelled. The Boolean result reports whether
	 * any entry changed, so the list is redrawn only then.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		Audioplayer_1585491096_41a07b9856 activity;

		@Override
		protected Boolean doInBackground(Void[] params) {
			boolean modified = false;

			if (activity.playlist != null && activity.cacheService != null) {
				// Both settings are read once per run, so a setting changed mid-run takes effect
				// on the next sync.
				boolean keepCached = CacheSettings.isCacheEnabled();
				boolean downloadQueued = CacheSettings.isQueueEnabled();
				String path;
				AudioItem item;
				CacheItem cacheItem;
				int count;

				// With the audio service available, the pass also fixes the playing, streaming and
				// paused marks. Without it, only pinning is checked, in the else branch below.
				if (activity.audioService != null) {
					boolean playingPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// When the service is playing another playlist, AudioItem.empty() stands in as
					// the current item, so no track here is treated as the playing one.
					AudioItem currentItem = playingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

					count = activity.playlist.size();
					for (int i = 0; i < count; i++) {
						if (isCancelled()) {
							break;
						}
						item = activity.playlist.getItem(i);
						if (item != null) {
							path = item.uri;

							// True only for the service's current track, and only when the service
							// is playing this playlist.
							boolean currentItemIsSame = item.isSameAs(currentItem);

							if (activity.cacheService.containsItem(path)) {
								cacheItem = activity.cacheService.getItem(path);
								if (cacheItem.cached) {
									/* unpin if files are no longer kept or the file is gone */
									if (!keepCached || !cachedFileExists(activity, cacheItem.fileName)) {
										// Each change sets modified, so onPostExecute knows to
										// repaint the rows.
										activity.cacheService.setItemFlag(path, false);
										modified = true;
									}
								} else {
									if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
										/* downloaded but not pinned: pin it if files are kept and it exists */
										if (keepCached && cachedFileExists(activity, cacheItem.fileName)) {
											activity.cacheService.setItemFlag(path, true);
										} else {
											activity.cacheService.setItemStatus(path, CacheItem.CacheState.NONE);
										}
										modified = true;
									}
								}
								CacheItem.CacheState status = cacheItem.state;
								// Queued entries are requested again only when queued downloads
								// are enabled, and only for remote tracks that are not live
								// streams. Playing or streaming marks on any track other than the
								// service's current one of this list are reset to STOPPED, which
								// clears marks left from earlier playback.
								if (downloadQueued && status == CacheItem.CacheState.QUEUED) {
									/* re-enqueue queued downloads */
									if (item.isRemote()) {
										if (!item.type.isLiveStream()) {
											activity.cacheService.downloadDefault(item.uri);
										}
									}
								} else if (status == CacheItem.CacheState.PLAYING
										|| status == CacheItem.CacheState.STREAMING) {
									if (!playingPlaylist || !currentItemIsSame) {
										activity.cacheService.setItemStatus(path,
												CacheItem.CacheState.STOPPED);
										modified = true;
									}
								}
							}
							if (playingPlaylist && currentItemIsSame) {
								/* we have the current track, so cache the current state */
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.cacheService.setItemStatus(path,
												CacheItem.CacheState.STREAMING);
									} else {
										activity.cacheService.setItemStatus(path,
												CacheItem.CacheState.PLAYING);
									}
									modified = true;
								} else if (activity.audioService.isPaused()) {
									activity.cacheService.setItemStatus(path,
											CacheItem.CacheState.PAUSED);
									modified = true;
								}
							}
						}
					}
				} else {
					/* no access to the current state, so only check the pinned files */
					count = activity.playlist.size();
					for (int i = 0; i < count; i++) {
						if (isCancelled()) {
							break;
						}
						item = activity.playlist.getItem(i);
						if (item != null) {
							path = item.uri;
							if (activity.cacheService.containsItem(path)) {
								cacheItem = activity.cacheService.getItem(path);
								if (cacheItem.cached) {
									/* unpin if files are no longer kept or the file is gone */
									if (!keepCached || !cachedFileExists(activity, cacheItem.fileName)) {
										activity.cacheService.setItemFlag(path, false);
										modified = true;
									}
								} else {
									if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
										/* downloaded but not pinned: pin it if files are kept and it exists */
										if (keepCached && cachedFileExists(activity, cacheItem.fileName)) {
											activity.cacheService.setItemFlag(path, true);
										} else {
											activity.cacheService.setItemStatus(path, CacheItem.CacheState.NONE);
										}
										modified = true;
									}
								}
							}
						}
					}
				}
			}
			return modified;
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The adapter is notified only for a run that was not cancelled and that changed
			// something.
			if (!isCancelled() && result && activity.recyclerView != null) {
				final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * Handles the playlist manager's broadcasts. LOADED and EXPANDED both adopt the manager's
	 * playlist while keeping the current repeat and shuffle modes. LOADED also saves and restarts
	 * the paused blink. NOT_LOADED falls back to expanding from resources. SAVED needs no action.
	 * An ERROR carrying ERROR_EXPANDING stops the refresh spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (PLAYLIST_LOADED.equals(action)) {
				// Computed before playlist is replaced: true when the service has no playlist or
				// holds one that is the same as the current one. The service is handed the new
				// instance only in that case.
				boolean wasPlaying = audioService != null
						&& (audioService.getPlaylist() == null
							|| audioService.getPlaylist().isSameAs(playlist));
				// The modes are read before the swap, because getRepeatMode and getShuffleMode can
				// fall back to the current playlist's fields.
				RepeatMode r = getRepeatMode();
				ShuffleMode s = getShuffleMode();
				Playlist pl = managerPlaylist();

				if (pl != null) {
					playlist = pl;
					playlist.repeatMode = r;
					playlist.shuffleMode = s;

					// Aligns the new list's current index with the track the service is on, before
					// the list is drawn and saved.
					setPlaylistFromIntent(playlist);
					refreshList();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					// Writes the adopted list back through the manager, with the restored modes
					// applied.
					savePlaylist();

					if (wasPlaying) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
					updateSeekBar();
					// If the service is paused on this list, the current time starts blinking,
					// just as a Paused state broadcast would make it.
					if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == PlaybackState.Paused) {
						if (blinkTimer != null) {
							blinkTimer.start();
						}
					}
				}
			} else if (PLAYLIST_NOT_LOADED.equals(action)) {
				// The saved file could not be used, so the playlist is rebuilt from the resource
				// arrays. The next message is EXPANDED or ERROR.
				expandPlaylist();
			} else if (PLAYLIST_EXPANDED.equals(action)) {
				boolean wasPlaying = audioService != null
						&& (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSameAs(playlist));
				RepeatMode r = getRepeatMode();
				ShuffleMode s = getShuffleMode();
				Playlist pl = managerPlaylist();

				if (pl != null) {
					playlist = pl;
					playlist.repeatMode = r;
					playlist.shuffleMode = s;

					setPlaylistFromIntent(playlist);
					refreshList();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					if (wasPlaying) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}
				stopRefreshProgress();
			} else if (PLAYLIST_SAVED.equals(action)) {
			} else if (PLAYLIST_MANAGER_ERROR.equals(action)) {
				final String statusStr = intent.getStringExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.STATUS");
				if (statusStr != null) {
					// The status must be a PlaylistStatus name. Enum valueOf throws
					// IllegalArgumentException for any other string.
					final PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Applies audio service broadcasts to the control bar. Every broadcast is ignored unless the
	 * service and this screen are on the same playlist, so the controls never show another list's
	 * playback.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (!isPlayingCurrentPlaylist()) {
				return;
			}

			if (BROADCAST_STATE_CHANGED.equals(action)) {
				final String stateName = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.STATE");
				intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
				final RecyclerView.Adapter adapter;

				// The extra must hold a PlaybackState name, since valueOf is applied directly.
				switch (PlaybackState.valueOf(stateName)) {
					// Preparing shows the pause button and resets the seek bar and time to zero,
					// because a new track starts from the beginning.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopBlinkingTime();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;
					case Playing:
						updateSeekBar();
						updatePlayPauseButtons(true);
						stopBlinkingTime();
						break;
					// Paused keeps the position but shows the play button, and it makes the
					// current time blink through blinkTimer.
					case Paused:
						updatePlayPauseButtons(false);
						if (blinkTimer != null) {
							blinkTimer.start();
						}
						break;
					case Stopped:
						// seekBar is nulled in onStop, so it is looked up again before being
						// reset.
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						updatePlayPauseButtons(false);
						stopBlinkingTime();
						// The title is cleared unless it already shows the no_track text.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					default:
						break;
				}
				// The rows are redrawn after every state change, so the playing or paused mark on
				// the list follows the service.
				adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if (BROADCAST_POSITION_CHANGED.equals(action)) {
				if (seekBar != null) {
					// The position uses the same units as the seek bar's progress and
					// AudioService.getCurrentPosition, and it is formatted with TimeFormatter.
					final int seekPos = intent.getIntExtra("com.ixlerel.dev14581.app648897.extra.SEEK_POSITION", 0);

					seekBar.setProgress(seekPos);
					setCurrentTime(TimeFormatter.format(seekPos));
				}
			} else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
				String nowPlaying = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.NOW_PLAYING_TEXT");

				// Empty text shows no_track. When the service is stopped while the title shows
				// something else, the new text is replaced with an empty title rather than showing
				// the stopped track's name.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = getString(R.string.no_track);
				} else {
					boolean streamReset = false;

					if (audioService != null) {
						PlaybackState state = audioService.getState();

						if (state == PlaybackState.Stopped) {
							if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
								streamReset = true;
							}
						}
					}
					if (streamReset) {
						nowPlaying = "";
					}
				}
				setTrackTitle(nowPlaying);
			} else if (BROADCAST_TRACK_CHANGED.equals(action)) {
			} else if (BROADCAST_ERROR.equals(action)) {
				// Error messages from the service replace the track title. A missing message
				// leaves the title unchanged.
				final String message = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.ERROR_MESSAGE");

				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			/* results of setting a ringtone need no handling here */
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Created with the activity, so runnables posted from showTrackInfo and onPrepareDialog run on
	 * that thread's looper.
	 */
	private final Handler handler = new Handler();
	/**
	 * On each tick the current-time view alternates between visible and invisible while playback
	 * is paused. stopBlinkingTime stops the timer and leaves the view visible.
	 */
	private final BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
				timeVisible = !timeVisible;
			}
		}
	});

	private boolean timeVisible = false;

	/**
	 * Mirrors the last text passed to setTrackTitle. It is compared with no_track to decide
	 * whether a title may be overwritten, and it is saved as "StatusText".
	 */
	private String statusText;
	/**
	 * Rotation of the default display, recorded in onCreate.
	 */
	private int lastRotation = -1;

	/**
	 * True when the playlist comes from the manager's load or expand rather than straight from
	 * resources. It decides whether onStop saves and whether onRestart reloads. autoPlayPending
	 * asks for playback from track 0 once both the playlist and the service are ready.
	 */
	private boolean playlistExpandable;
	private boolean autoPlayPending;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Index from the launching intent's "AutoPlayTrack" extra, with -1 meaning none. It is
	 * consumed by onServiceConnected or refreshList, whichever first has both a playlist and a
	 * service.
	 */
	private int autoPlayTrack = -1;

	/**
	 * serviceRef.get() may yield null, so audioService is checked before use. A non-empty service
	 * playlist that is the same as the current one is adopted as the shared instance. A missing or
	 * empty one is replaced by the local list. A different non-empty list is left playing. After
	 * that, a pending auto-play request is started.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			audioServiceBound = true;
			updateSeekBar();
			if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == PlaybackState.Paused) {
				/* ensure blink timer is started when in paused state */
				if (blinkTimer != null) {
					blinkTimer.start();
				}
			}
			if (playlist != null && audioService != null) {
				Playlist serviceList = audioService.getPlaylist();
				if (serviceList != null && serviceList.size() != 0) {
					if (playlist.isSameAs(serviceList)) {
						// Sharing the service's instance keeps the current index and player state
						// of the list and the service in step.
						playlist = serviceList;
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(serviceList);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					// Auto-play is turned off, so handing over the list does not start playback by
					// itself.
					audioService.setAutoPlay(false);
				}
				if (autoPlayTrack >= 0) {
					playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrackAt(0);
					autoPlayPending = false;
				}
			}
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag changes. audioService keeps its last reference until onDestroy.
			audioServiceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The current cache file name is set before loadIfNotMissing reads the file from
			// oldCacheFilename().
			cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheServiceBound = true;
			cacheService.setCurrentFilename("audio_cache.dat");
			cacheService.loadIfNotMissing(oldCacheFilename());
			// The cache entries of this playlist are brought in line with the files and playback.
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.activity = Audioplayer_1585491096_41a07b9856.this;
			cacheSyncTask.execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheServiceBound = false;
			cacheObserver = null;
		}
	};

	/**
	 * audioServiceBinding is true from bindService until onStop. It prevents a second bind in
	 * onStart and makes onStop unbind even if the connection never completed. cacheServiceBound
	 * takes bindService's return value, so it is set before the connection arrives.
	 */
	private boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;
	private boolean cacheServiceBound;
	/**
	 * Set to true in onRetainCustomNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean retainingInstance;

	/**
	 * Returns "audio_event".
	 */
	private static String getAnalyticsEvent() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * The stored preference wins, and it is OFF when the key is missing. The playlist, the service
	 * and finally OFF are consulted only when getPrefs returns null.
	 */
	private RepeatMode getRepeatMode() {
		RepeatMode repeatMode = loadRepeatMode();

		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.repeatMode;
			} else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}

	/**
	 * Same order as getRepeatMode, with SEQUENTIAL as the last default.
	 */
	private ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = loadShuffleMode();

		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else {
				if (audioService != null) {
					shuffleMode = audioService.getShuffleMode();
				} else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
				}
			}
		}
		return shuffleMode;
	}

	/**
	 * Prepares a newly loaded list for the service. If the service's list is not equal to the
	 * current playlist and does not hold the same tracks, the method returns without handing
	 * anything over. For the same tracks, it finds the service's current track in the new list:
	 * first the service's own index when that still points at its current item, then a lookup by
	 * item, then by uri. Example: the service is on uri "b", which moved from index 3 to 1, so
	 * index 1 is selected.
	 */
	private void setPlaylistFromIntent(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.ensureLoaded();
				if (!serviceList.isEqualTo(this.playlist)) {
					if (!serviceList.isSameAs(playlist)) {
						return;
					}
					/* same tracks, so find the index of the service's current track */
					int i = serviceList.getCurrentIndex();

					if (i == -1 || !AudioItem.areSame(serviceList.getItem(i), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();

						if (item != null) {
							i = playlist.indexOf(item);
							if (i == -1) {
								i = playlist.indexOfUri(item.uri);
							}
						} else {
							// With no current item, i stays -1. isValidIndex then rejects it, and
							// the current index is left as it was.
							i = -1;
						}
					}
					if (playlist.isValidIndex(i)) {
						playlist.setCurrentIndex(i);
					}
				}
				// Copies the service's playback state, which saveListPosition later stores as
				// "playerState".
				playlist.playerState = audioService.getState();
			}
			audioService.setPlaylist(playlist);
			audioService.startIndex = 0;
		}
	}

	/**
	 * Starts the playlist manager with a LOAD action, the file name and the maximum age. The
	 * answer arrives as one of the PLAYLIST_* broadcasts registered in onStart.
	 */
	private void loadPlaylistFile(long maxAge) {
		Intent i = new Intent(managerPrefix() + "action.LOAD",
				null, this, playlistManager());

		i.putExtra(EXTRA_FILENAME, playlistFilename());
		i.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(i);
	}
	
	/**
	 * Fixed-name preferences holding REPEAT_MODE and PLAYLIST_MODE. They are separate from
	 * getPreferences(MODE_PRIVATE), which holds the list position.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev14581.app648897.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * The playlist is set on the manager before the SAVE intent is started.
	 */
	private void savePlaylist() {
		Intent playlistMgr = new Intent(managerPrefix() + "action.SAVE",
				null, this, playlistManager());

		playlistMgr.putExtra(EXTRA_FILENAME, playlistFilename());
		setManagerPlaylist(playlist);
		startService(playlistMgr);
	}

	/**
	 * Selects the track locally, then has the service play it. The item comes from the adapter,
	 * and nothing is started when it is null or the service is not connected. The play intent
	 * carries the index. If the service is not bound yet, it is bound with the same intent, and
	 * the seek bar is refreshed only when already bound.
	 */
	private void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = (adapter != null ? (AudioItem) adapter.getItem(index) : null);

		if (item != null && audioService != null) {
			/* ensure service has playlist and service is not starting
			   playback automatically even if it created new playlist */
			audioService.setPlaylist(playlist);
			audioService.startIndex = 0;
			audioService.setAutoPlay(false);
			final Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra(EXTRA_TRACK_INDEX, index);
			startService(intent);
			// Nulled so the next title update looks the view up again.
			trackTitleView = null;
			if (!audioServiceBound) {
				audioServiceBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its label for messages. Any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		int labelRes;

		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				labelRes = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				labelRes = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				labelRes = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
		}
		return getString(labelRes);
	}

	/**
	 * Checks run in order: external storage is mounted, a playlist exists, the index is valid, the
	 * track is not a live stream, and, for the ringtone type only, the device has telephony. The
	 * first failure shows a long toast naming the reason. Otherwise SetRingtoneService receives
	 * the item, the playlist folder and the type.
	 */
	private void setAsRingtone(final int index, final int ringtoneType) {
		if(isExternalStorageMounted()) {
			if (playlist != null) {
				final AudioItem item;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(Audioplayer_1585491096_41a07b9856.this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(Audioplayer_1585491096_41a07b9856.this,
								SetRingtoneService.class);

						intent.putExtra("com.ixlerel.dev14581.app648897.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.ixlerel.dev14581.app648897.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.ixlerel.dev14581.app648897.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					} else {
						// no telephony, so a ringtone can't be set
						Toast.makeText(Audioplayer_1585491096_41a07b9856.this,
								R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Audioplayer_1585491096_41a07b9856.this,
							R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audioplayer_1585491096_41a07b9856.this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Audioplayer_1585491096_41a07b9856.this,
				getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A null TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE means no telephony.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private void showToast(String text) {
		// Null or empty texts show nothing.
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * These getters look up the view once and cache it until onStop clears the field.
	 */
	private TextView getCurrentTimeView() {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		return currentTimeView;
	}

	private void setCurrentTime(String time) {
		TextView view = getCurrentTimeView();

		if (view != null) {
			view.setText(time);
		}
	}

	private TextView getTotalTimeView() {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		return totalTimeView;
	}

	private void setTotalTime(String time) {
		TextView view = getTotalTimeView();

		if (view != null) {
			view.setText(time);
		}
	}

	private TextView getTrackTitleView() {
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		return trackTitleView;
	}

	private void setTrackTitle(String title) {
		TextView view;

		// statusText is updated even when the view cannot be found, so the saved state and later
		// comparisons still see the new text.
		statusText = title;
		view = getTrackTitleView();
		if (view != null) {
			view.setText(title);
		}
	}

	/**
	 * Creates the adapter the first time; later it only swaps the playlist into it. It then
	 * restores the scroll position, and, once the service is connected, handles pending auto-play.
	 */
	private void refreshList() {
		if (recyclerView == null) {
			return;
		}

		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, rowLayout()));
		} else {
			final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListPosition();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean sameAsService = playlist.isSameAs(audioService.getPlaylist());

				// Auto-play goes ahead only while the service is stopped, or while it is paused
				// on a different playlist; a track already playing or paused from this list is not
				// interrupted. Either way the pending request is consumed.
				if (audioService.isStopped() || (audioService.isPaused() && !sameAsService)) {
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if (autoPlayPending) {
				boolean sameAsService = playlist.isSameAs(audioService.getPlaylist());

				if (audioService.isStopped() || (audioService.isPaused() && !sameAsService)) {
					playTrackAt(0);
				}
			} else {
				// With no auto-play request there is nothing to clear, so the method returns here.
				return;
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Scrolls to the "listIndex" saved by saveListPosition, or to 0 the first time.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);

			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Stores the first fully visible row, or 0 when none is fully visible (-1). It also stores the
	 * playlist's player state and current track. commit() writes synchronously.
	 */
	private void saveListPosition() {
		if (layoutManager != null) {
			int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();

			if (firstVisible == -1) {
				firstVisible = 0;
			}

			SharedPreferences.Editor editor;
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", firstVisible);
					if (playlist != null) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	@Override
	public final void onItemClick(int position) {
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (position < 0) {
			return;
		}
		playTrackAt(position);
		getAnalyticsEvent();
		getActivityTitleForAnalytics();
	}

	/**
	 * Adds entries only for a valid position. The track info entry needs a non-null item, and the
	 * ringtone entry also needs telephony. The position is passed as the item id for
	 * onContextItemSelected.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);

			if (item != null) {
				menu.setHeaderTitle(item.title);

				menu.add(MENU_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(MENU_SET_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(MENU_SET_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(MENU_SET_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(MENU_SHARE, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the track position that onCreateItemContextMenu stored. NO_POSITION, like
		// any unknown group, goes to the superclass.
		int index = item.getItemId();

		if (index != RecyclerView.NO_POSITION) {
			int type = item.getGroupId();

			switch (type) {
				case MENU_SHARE:
					if (shareEnabled) {
						AudioItem ai;

						if (playlist != null) {
							ai = playlist.getItem(index);
							if (ai != null) {
								String text = describeTrack(ai);

								// Falls back to a listening-to text with the app name when no
								// description was produced.
								if (text.length() == 0) {
									text = getString(R.string.listening_to, AppIcons.getAppName(this, appIcon));
								}
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
								startActivity(intent);
							} else {
								Toast.makeText(Audioplayer_1585491096_41a07b9856.this,
										R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(Audioplayer_1585491096_41a07b9856.this,
									R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;
				case MENU_TRACK_INFO:
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							// The item is stored before showDialog, because onPrepareDialog for
							// the progress dialog reads it to start the fetch.
							pendingTrackInfoItem = item2;
							showDialog(DIALOG_TRACK_INFO_PROGRESS);
						}
					}
					break;
				case MENU_SET_RINGTONE:
					if (ringtoneEnabled) {
						// Ringtone types need two grants. The write-settings screen comes first
						// where required, and onActivityResult then continues with the storage
						// permission.
						if (canWriteSettings()) {
							requestRingtonePermission(REQUEST_SET_RINGTONE, index);
						} else {
							requestWriteSettingsPermission(REQUEST_SET_RINGTONE, index);
						}
					}
					break;
				case MENU_SET_NOTIFICATION:
					if (notificationEnabled) {
						if (canWriteSettings()) {
							requestRingtonePermission(REQUEST_SET_NOTIFICATION_SOUND, index);
						} else {
							requestWriteSettingsPermission(REQUEST_SET_NOTIFICATION_SOUND, index);
						}
					}
					break;
				case MENU_SET_ALARM:
					if (alarmEnabled) {
						if (canWriteSettings()) {
							requestRingtonePermission(REQUEST_SET_ALARM_SOUND, index);
						} else {
							requestWriteSettingsPermission(REQUEST_SET_ALARM_SOUND, index);
						}
					}
					break;
				case MENU_PLAY_NOW:
				case MENU_PLAY:
					playTrackAt(index);
					getAnalyticsEvent();
					getActivityTitleForAnalytics();
					break;
				case MENU_DELETE_CACHED_FILE:
					if (playlist != null) {
						AudioItem ai = playlist.getItem(index);
						if (ai != null) {
							// With the cache service bound, the file is deleted directly.
							// Otherwise the service is started with a DELETE action and the uri.
							if (cacheService != null) {
								cacheService.deleteItem(ai.uri);
							} else {
								final Intent intent = new Intent(ACTION_CACHE_DELETE,
										null, getApplicationContext(), AudioCacheService.class);

								intent.putExtra(EXTRA_FROM_URI, ai.uri);
								startService(intent);
							}
						}
					}
					break;
				case MENU_CACHE_FILE:
					if (playlist != null) {
						AudioItem ai = playlist.getItem(index);
						if (ai != null) {
							// Only remote tracks that are not live streams can be cached. The
							// start intent also sets AUTOPLAY to false.
							if (ai.isRemote()) {
								if (!ai.type.isLiveStream()) {
									if (cacheService != null) {
										cacheService.downloadDefault(ai.uri);
									} else {
										final Intent intent = new Intent(ACTION_CACHE_DOWNLOAD,
												null, getApplicationContext(), AudioCacheService.class);

										intent.putExtra(EXTRA_FROM_URI, ai.uri);
										intent.putExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY", false);
										startService(intent);
									}
								}
							}
						}
					}
					break;
				case MENU_CANCEL_DOWNLOAD:
					if (playlist != null && cacheService != null) {
						final AudioItem ai = playlist.getItem(index);

						if (ai != null) {
							cacheService.cancelDownload(ai.uri);
						}
					}
					break;
				// Downloads the track and plays it when it is ready. A PendingIntent to
				// AudioService carries the index, playlist id, manager prefix, title, and a nested
				// PendingIntent for the manager's load intent. Each PendingIntent gets a fresh
				// RequestCodes.next() code. PendingIntent matching ignores extras, so reusing a
				// code with flags 0 would return an existing one with its old extras.
				case MENU_PLAY_AFTER_DOWNLOAD:
					if (playlist != null) {
						AudioItem ai = playlist.getItem(index);
						if (ai != null) {
							if (ai.isRemote()) {
								if (!ai.type.isLiveStream()) {
									PendingIntent playPi;

									final int playRequestCode = RequestCodes.next();
									final Playlist playlistTmp = playlist;
									final String itemTitle = ai.title;

									final Intent playIntent = new Intent("com.ixlerel.dev14581.app648897.audio.action.PLAY",
											null, Audioplayer_1585491096_41a07b9856.this, AudioService.class);

									playIntent.putExtra(EXTRA_TRACK_INDEX, index);
									playIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
									if (playlistTmp != null) {
										playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYLIST_ID", playlistTmp.id);
									}
									playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYLIST_MANAGER_PREFIX",
											managerPrefix());
									if (itemTitle != null && !itemTitle.isEmpty()) {
										playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.TITLE", itemTitle);
									}
									final Intent loadIntent = managerLoadIntent(
											playlistFilename());

									playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYLIST_LOAD_INTENT",
											PendingIntent.getService(this, RequestCodes.next(),
											loadIntent, 0));
									playPi = PendingIntent.getService(this, playRequestCode, playIntent, 0);
									if (playPi != null) {
										// The bound cache service is called directly. Otherwise
										// the same request is sent as a start intent with AUTOPLAY
										// set and the play PendingIntent attached.
										if (cacheService != null) {
											cacheService.download(ai.uri, false, true, playPi);
										} else {
											final Intent intent = new Intent(ACTION_CACHE_DOWNLOAD,
													null, getApplicationContext(), AudioCacheService.class);

											intent.putExtra(EXTRA_FROM_URI, ai.uri);
											intent.putExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY", true);
											intent.putExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY_INTENT",
												playPi);
											startService(intent);
										}
										getAnalyticsEvent();
										getActivityTitleForAnalytics();
									} else {
										Toast.makeText(Audioplayer_1585491096_41a07b9856.this,
											R.string.error_unable_to_start_audio_service,
											Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					}
					break;
				case MENU_PAUSE_IF_SELECTED:
					// Pause and stop act only when the chosen row is the current track of the list
					// the service is playing.
					if (audioService != null && playlist != null
							&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						final Intent intent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
					break;
				case MENU_STOP_PLAYBACK_IF_SELECTED:
					if (audioService != null && playlist != null
							&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						final Intent intent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
					break;
				case MENU_RESTART_PLAYBACK_IF_SELECTED:
					if (audioService != null && playlist != null) {
						boolean refresh = false;

						// For the current track, playback is rewound to 0 and its stored progress
						// is reset. For any other track, only the stored progress is reset, and
						// only when the cache service is bound.
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.startIndex = 0;
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setItemProgress(playlist.getItemKey(index), 0);
							}
							refresh = true;
						} else if (cacheService != null) {
							cacheService.setItemProgress(playlist.getItemKey(index), 0);
							refresh = true;
						}
						if (refresh) {
							final RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Inflates the control bar, wires the buttons and the list, restores the saved track-info and
	 * refresh state, reads any auto-play index, and then picks the playlist source: the manager
	 * (load, or wait while it is busy) or the resource arrays built right away.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean pendingReconnection = false;
		Intent intent;

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(titleResource());

		ViewStub stationStub = (ViewStub) findViewById(R.id.music_controls);

		if (stationStub != null) {
			stationStub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, which makes the inflated layout keep its own id rather than take
			// one from the stub.
			stationStub.setInflatedId(-1);

			View controlsView = stationStub.inflate();

			if (controlsView == null) {
				stationStub.setVisibility(View.GONE);
			}
		}

		playButton = getPlayButton();
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		pauseButton = getPauseButton();
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prev = (ImageButton) findViewById(R.id.prev);
		if (prev != null) {
			prev.setOnClickListener(this);
		}

		ImageButton next = (ImageButton) findViewById(R.id.next);
		if (next != null) {
			next.setOnClickListener(this);
		}

		ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}

		ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);

		recyclerView.setLayoutManager(layoutManager);

		if (appIcon == -1) {
			appIcon = AppIcons.getAppNameResId(this);
		}

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A restored pending item means a track-info fetch was interrupted. The playlist load
			// below then uses a maximum age of 0.
			pendingReconnection = pendingTrackInfoItem != null;

			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			infoTagTitle = savedInstanceState.getString("TrackInfoTagTitle");
			infoGenre = savedInstanceState.getString("TrackInfoGenre");
			infoUrl = savedInstanceState.getString("TrackInfoUrl");
			infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionPending = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		intent = getIntent();
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		autoPlayPending = false;
		if (!isManagerLoading()) {
			// Decides from the track types and files whether the manager must expand the playlist.
			// If so, the saved file is loaded and the refresh action is offered. If not, the
			// playlist is built here from the resource arrays and shown at once.
			playlistExpandable = Playlist.isExpandable(this,
					trackTypes(),
					trackFiles());
			if (playlistExpandable) {
				refreshActionPending = true;
				loadPlaylistFile(pendingReconnection || showingTrackInfo ?
					0L : DEFAULT_MAX_AGE_MILLISECS);
			} else {
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.id = playlistKey();

				Playlist.PlaylistExpander resourceBuilder = builder.fromResources(this,
						trackFiles(),
						trackTitles(),
						trackDescriptions(),
						trackTypes());
				resourceBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
				resourceBuilder.shuffleMode = getShuffleMode();
				resourceBuilder.repeatMode = getRepeatMode();
				resourceBuilder.ownerClassName = getClass().getName();
				playlist = resourceBuilder.build();
				refreshList();
			}
		} else {
			// While the manager is busy, its broadcast will deliver the list. Expandability is
			// recomputed only on a fresh start, since restored state already holds it. An
			// expansion in progress shows the spinner.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
					trackTypes(),
					trackFiles());
				refreshActionPending = playlistExpandable;
			}
			if (isManagerExpanding()) {
				startRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

		// Starts with white for the control icons and text. onToolbarSwatchReady recolours them
		// later.
		applyThemeColors(Color.WHITE);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Both buttons share one listener and are told apart by the which argument. Cancelling goes to
	 * the separate cancel listener.
	 */
	private void showPermissionDialog(String message,
									  DialogInterface.OnClickListener l,
									  DialogInterface.OnCancelListener cl) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final Dialog dialog;

		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, l);
		builder.setNegativeButton(android.R.string.cancel, l);
		builder.setOnCancelListener(cl);
		dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Binds the audio service (unless already bound or binding) and the cache service, then
	 * registers the three local receivers. The null checks keep a receiver from being registered
	 * twice. The seek bar is synced last.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			final Intent intent = new Intent("com.ixlerel.dev14581.app648897.audio.action.START",
					null, this, AudioService.class);

			// Player type 0 is passed on the start intent, as in the other play requests.
			intent.putExtra(EXTRA_PLAYER_TYPE, 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			cacheServiceBound = bindService(new Intent("com.ixlerel.dev14581.app648897.AudioCache.action.START", null, this,
					AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(BROADCAST_STATE_CHANGED);

			intentFilter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
			intentFilter.addAction(BROADCAST_POSITION_CHANGED);
			intentFilter.addAction(BROADCAST_TRACK_CHANGED);
			intentFilter.addAction(BROADCAST_ERROR);
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(RINGTONE_SET);

			intentFilter.addAction(RINGTONE_ERROR);
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(PLAYLIST_LOADED);

			intentFilter.addAction(PLAYLIST_NOT_LOADED);
			intentFilter.addAction(PLAYLIST_SAVED);
			intentFilter.addAction(PLAYLIST_EXPANDED);
			intentFilter.addAction(PLAYLIST_MANAGER_ERROR);
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}

		updateSeekBar();
	}

	@Override
	public void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop, unless the manager is already saving or
		// expanding.
		if (playlistExpandable &&
			!isManagerSaving()) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinding also covers a bind that never connected. Both flags are reset so onStart binds
		// again.
		if (audioServiceBound || audioServiceBinding) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The views are nulled so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;

		stopRefreshProgress();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads an expandable playlist: it expands again when the manager reports EXPANDED, and
		// loads the saved file with a one-day limit when it reports SAVED.
		if (playlistExpandable) {
			AdLoader.reset();
			final PlaylistStatus status = managerStatus();

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFile(DEFAULT_MAX_AGE_MILLISECS);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The scroll position is saved on every pause, so restoreListPosition can return to it.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Cancels any running metadata fetch, so no result is posted to a destroyed activity, and
		// stops the blink timer.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;

		audioService = null;
		blinkTimer.stop();

		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (pendingTrackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is read from the live dialog only while it is showing. Otherwise the
		// last infoScrollY is not saved.
		if (showingTrackInfo && infoDialogView != null) {
			View scrollView = infoDialogView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				infoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", infoTitle);
		savedInstanceState.putString("TrackInfoAlbum", infoAlbum);
		savedInstanceState.putString("TrackInfoArtist", infoArtist);
		savedInstanceState.putString("TrackInfoYear", infoYear);
		savedInstanceState.putString("TrackInfoShoutcast", infoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", infoDescription);
		savedInstanceState.putString("TrackInfoTagTitle", infoTagTitle);
		savedInstanceState.putString("TrackInfoGenre", infoGenre);
		savedInstanceState.putString("TrackInfoUrl", infoUrl);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshActionPending);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * The info dialog inflates a new view each time it is created. Its OK and cancel actions both
	 * clear showingTrackInfo, so it is not restored later. Cancelling the progress dialog cancels
	 * the fetch and removes the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		Dialog dialog;

		switch (id) {
			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);

				infoDialogView = inflater.inflate(R.layout.audio_track_info, null);
				builder = new AlertDialog.Builder(this);
				builder.setView(infoDialogView);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showingTrackInfo = false;
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}
				});
				dialog = builder.create();
				break;
			case DIALOG_TRACK_INFO_PROGRESS:
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;

				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if (trackInfoTask != null) {
									trackInfoTask.cancel(true);
									trackInfoTask = null;
									pendingTrackInfoItem = null;
									removeDialog(DIALOG_TRACK_INFO_PROGRESS);
								}
							}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Preparing the progress dialog starts the fetch for pendingTrackInfoItem. A live stream
	 * starts a BadHtmlTask for a new uri, or shows empty info otherwise. An asset starts an
	 * AssetMetadataTask, and any other file starts a FileMetadataTask. With no item, noTrackInfo()
	 * is posted. Preparing the info dialog fills each section from the info fields.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog di) {
		super.onPrepareDialog(id, di);

		switch (id) {
			case DIALOG_TRACK_INFO_PROGRESS:
				if (pendingTrackInfoItem != null) {
					final AudioItem item = pendingTrackInfoItem;

					if (item.type.isLiveStream()) {
						if (isNewBadHtml(item.uri)) {
							pendingTrackInfoItem = item;
							BadHtmlTask.TrackInfoCallback streamCallback = streamInfoCallback(item);
							BadHtmlTask streamTask = new BadHtmlTask(streamCallback);
							trackInfoTask = streamTask;
							streamTask.execute(new String[]{item.uri});
						} else {
							showTrackInfo(item, StreamInfo.empty());
						}
					} else {
						pendingTrackInfoItem = item;
						DialogCallback callback = tagCallback(item);
						if (item.isAsset()) {
							AssetMetadataTask assetTask = new AssetMetadataTask(callback);
							trackInfoTask = assetTask;
							try {
								String fileName = item.uri;
								// The asset path gets the playlist folder, or the default folder,
								// as a prefix. Example: folder "audio" and uri "a.mp3" open
								// "audio/a.mp3".
								String folder = playlist != null ? playlist.folder : Playlist.DEFAULT_FOLDER;

								if (folder != null && !"".equals(folder)) {
									fileName = folder + "/" + fileName;
								}
								AssetFileDescriptor afd = getAssets().openFd(fileName);
								assetTask.execute(new AssetFileDescriptor[]{afd});
							} catch (IOException e) {
								e.printStackTrace();
								trackInfoTask = null;
								pendingTrackInfoItem = null;
								final Handler handler = this.handler;
								if (handler != null) {
									handler.post(assetFallback(item));
								}
							}
						} else {
							FileMetadataTask fileTask = new FileMetadataTask(callback);
							trackInfoTask = fileTask;
							fileTask.execute(new String[]{item.uri});
						}
					}
				} else {
					final Handler handler = this.handler;
					if (handler != null) {
						handler.post(noTrackInfo());
					}
				}
				break;
			case DIALOG_TRACK_INFO:
				if (showingTrackInfo) {
					if (infoDialogView != null) {
						TextView tv;

						tv = (TextView) infoDialogView.findViewById(R.id.title_text);
						if (tv != null) {
							// An empty title shows the track_has_no_title text.
							tv.setText((infoTitle != null && infoTitle.length() > 0) ?
									infoTitle : getString(R.string.track_has_no_title));
						}

						showInfoSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, infoArtist);
						showInfoSection(R.id.album_heading, R.id.album_line, R.id.album_text, infoAlbum);
						showInfoSection(R.id.tag_title_heading, R.id.tag_title_line, R.id.tag_title_text, infoTagTitle);
						showInfoSection(R.id.year_heading, R.id.year_line, R.id.year_text, infoYear);
						showInfoSection(R.id.genre_heading, R.id.genre_line, R.id.genre_text, infoGenre);
						showInfoSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, infoShoutcast);
						// The saved scroll is applied only when the description is shown. It is
						// posted so it runs after the dialog's layout.
						if (showInfoSection(R.id.description_heading, R.id.description_line, R.id.description_text,
								infoDescription)) {
							final ScrollView scroll = (ScrollView) infoDialogView.findViewById(R.id.scrollview);
							if (scroll != null) {
								scroll.post(new Runnable() {
									@Override
									public void run() {
										scroll.scrollTo(0, infoScrollY);
									}
								});
							}
						}
						showInfoSection(R.id.url_heading, R.id.url_line, R.id.url_text, infoUrl);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Shows a track-info section (heading, divider line and text) only when its value is non-empty;
	 * otherwise all three are GONE. Returns whether it is shown.
	 */
	private boolean showInfoSection(int headingId, int lineId, int textId, String value) {
		// Shows a track-info section (its heading, divider line and text) only when its value is
		// non-empty; otherwise all three are GONE. Returns whether the section is shown.
		View heading = infoDialogView.findViewById(headingId);
		View line = infoDialogView.findViewById(lineId);
		TextView tv = (TextView) infoDialogView.findViewById(textId);
		boolean shown = value != null && value.length() > 0;
		int visibility = shown ? View.VISIBLE : View.GONE;
		if (heading != null) {
			heading.setVisibility(visibility);
		}
		if (line != null) {
			line.setVisibility(visibility);
		}
		if (tv != null) {
			if (shown) {
				tv.setText(value);
			}
			tv.setVisibility(visibility);
		}
		return shown;
	}

	/**
	 * From API 23 (M), writing system settings needs a grant checked by Settings.System.canWrite.
	 * Before that, this method always returns true.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
	}

	/**
	 * Records the pending request, then offers the system write-settings screen for this package.
	 * The outcome returns in onActivityResult under REQUEST_MANAGE_WRITE_SETTINGS.
	 */
	private void requestWriteSettingsPermission(final int requestCode, int index) {
		pendingRequestCode = requestCode;
		pendingIndex = index;
		showPermissionDialog(getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent;

					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							intent.setData(Uri.parse("package:com.ixlerel.dev14581.app648897"));
							startActivityForResult(intent, REQUEST_MANAGE_WRITE_SETTINGS);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
						default:
							pendingRequestCode = -1;
							pendingIndex = -1;
							break;
					}
				}
			},
			new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					pendingRequestCode = -1;
					pendingIndex = -1;
				}
			});
	}

	/**
	 * When the grant was given and a request is pending, the flow continues with the storage
	 * permission. Otherwise the pending request is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case REQUEST_MANAGE_WRITE_SETTINGS:
				if (canWriteSettings()) {
					if (pendingRequestCode != -1 && pendingIndex != -1) {
						requestRingtonePermission(pendingRequestCode, pendingIndex);
					}
				} else {
					pendingRequestCode = -1;
					pendingIndex = -1;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The request code selects the ringtone type and pendingIndex gives the track. A denial or an
	 * empty result array does nothing. The pending pair is always cleared afterwards.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_SET_RINGTONE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case REQUEST_SET_NOTIFICATION_SOUND:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case REQUEST_SET_ALARM_SOUND:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRequestCode = -1;
		pendingIndex = -1;
	}

	/**
	 * True only when the service and the current playlist are both present and the service holds
	 * the same playlist.
	 */
	private boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null &&
			playlist.isSameAs(audioService.getPlaylist());
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		final Intent intent;

		switch (v.getId()) {
			// Play hands over the list and asks for its current index, or 0 without a list.
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(EXTRA_PLAYER_TYPE, 0);
					startService(intent);
					getAnalyticsEvent();
					getActivityTitleForAnalytics();
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null,
						this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.prev:
				// Previous and next go through the service only when it is on this list. Otherwise
				// they move the local selection and redraw the rows.
				if (isPlayingCurrentPlaylist()) {
					intent = new Intent(audioService.getPreviousAction(), null,
						this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						final RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Audioplayer_1585491096_41a07b9856.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.next:
				if (isPlayingCurrentPlaylist()) {
					intent = new Intent(audioService.getNextAction(), null,
						this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						final RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Audioplayer_1585491096_41a07b9856.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.indicator_shuffle:
				// The shuffle button toggles between SEQUENTIAL and SHUFFLE.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat:
				RepeatMode repeatMode = getRepeatMode();
				// The repeat button cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, each time with a
				// toast.
				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						return;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						return;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						return;
				}
				break;
		}
	}

	/**
	 * Asks the manager to rebuild the playlist from the resource arrays. A built list, with its id
	 * and current modes, is set on the manager, and the array resource ids go as extras.
	 * SAVE_AFTER_EXPANDING makes the manager save the result to the playlist file. The spinner
	 * runs until EXPANDED or an expansion error arrives.
	 */
	private void expandPlaylist() {
		Intent playlistMgr = new Intent(managerPrefix() + "action.EXPAND", null,
				getApplicationContext(), playlistManager());
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);

		builder.id = playlistKey();
		builder.loadMode = Playlist.LoadMode.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.ownerClassName = getClass().getName();
		setManagerPlaylist(builder.build());
		playlistMgr.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILES_RES_ID",
			trackFiles());
		playlistMgr.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.TITLES_RES_ID",
			trackTitles());
		playlistMgr.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			trackDescriptions());
		playlistMgr.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			trackTypes());
		playlistMgr.putExtra(EXTRA_FILENAME, playlistFilename());
		playlistMgr.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(playlistMgr);
		startRefreshProgress();
	}

	/**
	 * refreshMenuItem exists only when refreshActionPending is set. refreshInProgress remembers a
	 * spinner start requested before the menu existed, and onCreateOptionsMenu replays it. Both
	 * flags are saved in the instance state.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshInProgress;
	private boolean refreshActionPending;

	private void startRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			refreshInProgress = false;
		} else {
			/* start once the menu item is available */
			refreshInProgress = true;
		}
	}
	
	private void stopRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshInProgress = false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareIconEnabled) {
			MenuItem item = menu.findItem(R.id.share);

			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The refresh item stays only for a playlist that needs a refresh action. Otherwise it is
		// removed, and the spinner helpers do nothing.
		if (refreshActionPending) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				startRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem subItem;
		SubMenu submenu;

		// Checks the submenu entry that matches the current shuffle mode, and below it the current
		// repeat mode.
		subItem = menu.findItem(R.id.shuffle_mode);
		if (subItem != null) {
			submenu = subItem.getSubMenu();
			if (submenu != null) {
				ShuffleMode sm = getShuffleMode();
				int shuffleMenuId = sm == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;

				subItem = submenu.findItem(shuffleMenuId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}

		subItem = menu.findItem(R.id.repeat_mode);
		if (subItem != null) {
			submenu = subItem.getSubMenu();
			if (submenu != null) {
				RepeatMode rm = getRepeatMode();
				int repeatMenuId;

				switch (rm) {
					case OFF:
						repeatMenuId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatMenuId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatMenuId = R.id.repeat_mode_all;
						break;
					default:
						repeatMenuId = R.id.repeat_mode_off;
						break;
				}
				subItem = submenu.findItem(repeatMenuId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		
		switch (item.getItemId()) {
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				processed = true;
				getAnalyticsEvent();
				getActivityTitleForAnalytics();
				break;
			case R.id.goto_current_track:
				processed = true;
				Toast.makeText(Audioplayer_1585491096_41a07b9856.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			case R.id.share:
				String text = "";
				// While the service has a track, the share text uses its now-playing text (unless
				// that is no_track) plus the uri for remote items. Otherwise it describes the
				// list's current track. As a last resort it uses the app name.
				if (audioService != null && audioService.hasTrack()) {
					String trackTitle = audioService.getNowPlayingText();

					if (trackTitle != null && trackTitle.length() > 0 &&
						!trackTitle.equals(getString(R.string.no_track))) {
						text = getString(R.string.listening_to, trackTitle);
					}
					AudioItem ai = audioService.getCurrentItem();

					if (ai != null && ai.isRemote()) {
						if (text.length() > 0) {
							text += " ";
						}
						text += ai.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					text = describeTrack(playlist.getCurrentItem());
				}
				if (text.length() == 0) {
					text = getString(R.string.listening_to, AppIcons.getAppName(this, appIcon));
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(intent);
				processed = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					processed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					processed = true;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					processed = true;
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent2 = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
					startService(intent2);
				}
				processed = true;
				break;
		}
		return processed || super.onOptionsItemSelected(item);
	}

	private ImageButton getPlayButton() {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		return playButton;
	}

	private ImageButton getPauseButton() {
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		return pauseButton;
	}

	/**
	 * A request to show the playing state is checked again against the current list. The play and
	 * pause buttons are always opposite, one visible and one GONE.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		if (playing) {
			/* double check it's really this playlist that is playing */
			playing = isPlayingCurrentPlaylist();
		}
		ImageButton play = getPlayButton();
		if (play != null) {
			play.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		ImageButton pause = getPauseButton();
		if (pause != null) {
			pause.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Updates the seek bar and current time from the service. It reposts itself every 1000 ms
	 * while the service is playing. It stops once playback stops or the seek bar is gone.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			final AudioService svc = audioService;

			if (svc != null) {
				if (seekBar != null) {
					int position = svc.getCurrentPosition();

					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTime("0:00");
					}

					if (svc.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				}
			}
		}
	};

	/**
	 * Looks up the seek bar again on every call. When the service is missing or on another list,
	 * every control is reset to an idle state. Otherwise the maximum is set to the track's
	 * duration, the title is filled if still blank, the position and total are shown, periodic
	 * updates start while playing, and a listener seeks on user drags.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService == null || !isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlinkingTime();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// The now-playing text is written only when no title has been shown yet, so a
					// title set by a broadcast is kept.
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getCurrentPosition();

					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = audioService.getDuration();

					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Only user drags seek, and only on this list. Changes made in code are
						// ignored.
						if (fromUser && audioService != null) {
							if (isPlayingCurrentPlaylist()) {
								audioService.seekTo(progress);
							}
							setCurrentTime(TimeFormatter.format(progress));
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
	
	private void stopBlinkingTime() {
		// Restores the time view to visible, so blinking never leaves it hidden.
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		final String title = getString(titleResource());
		return title;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * One static checker shared by every instance of this screen.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Starting values, replaced by applyThemeColors. defaultColor tints the controls and text.
	 * accentColor tints the shuffle and repeat indicators when they are off.
	 */
	private int defaultColor = -536870913;
	private int toolbarColor;
	private int accentColor = -536870913;

	/**
	 * A titleBar value of -1 leaves the control bar background unchanged. The body text colour is
	 * always applied.
	 */
	@Override
	protected void onToolbarSwatchReady(int titleBar, int bodyText) {
		if (titleBar != -1) {
			toolbarColor = titleBar;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);

			if (controls != null) {
				controls.setBackgroundColor(toolbarColor);
			}
		}
		applyThemeColors(bodyText);
	}

	/**
	 * A bodyText of -1 takes the text colour from the toolbar theme, or keeps the previous default
	 * when the theme attribute is missing. The accent is the theme's inactive colour derived from
	 * that default.
	 */
	private void applyThemeColors(int bodyText) {
		/* -1 means the color comes from the toolbar theme */
		if (bodyText == -1) {
			int themeRes = ThemeUtils.getThemeResourceId(this, R.attr.toolbar_theme);
			if (themeRes != 0) {
				bodyText = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeRes));
				defaultColor = bodyText;
			}
		} else {
			defaultColor = bodyText;
		}
		int themeRes = ThemeUtils.getThemeResourceId(this, R.attr.toolbar_theme);
		if (themeRes != 0) {
			accentColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, themeRes), defaultColor);
		} else {
			accentColor = defaultColor;
		}
		ImageView imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(defaultColor);
		}

		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(defaultColor);
		}

		imageView = (ImageView) findViewById(R.id.prev);
		if (imageView != null) {
			imageView.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView) findViewById(R.id.next);
		if (imageView != null) {
			imageView.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(defaultColor);
		}
	}

	/**
	 * Applies the mode to the local list and to the service's list. The service list is shuffled
	 * only when its order differs from the local one, so an already matching order is not
	 * reshuffled. The mode is then stored under PLAYLIST_MODE, and a non-empty toast text is
	 * shown.
	 */
	private void setShuffleMode(ShuffleMode mode, String toast) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		} else {
			serviceList = null;
		}
		if (serviceList != null) {
			serviceList.shuffleMode = mode;
			if (mode == ShuffleMode.SHUFFLE) {
				boolean shouldShuffle = true;

				if (playlist != null) {
					shouldShuffle = !serviceList.hasSameOrder(playlist);
				}
				if (shouldShuffle) {
					serviceList.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * SEQUENTIAL shows the icon in the accent colour. SHUFFLE shows it in the default colour.
	 */
	private void updateShuffleIndicator(ShuffleMode mode) {
		ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);

		if (button != null) {
			int accent;

			switch (mode) {
				case SEQUENTIAL:
					int drawableRes;

					drawableRes = R.drawable.ic_shuffle_black_24dp;
					button.setImageDrawable(getResources().getDrawable(drawableRes));
					accent = accentColor;
					break;
				case SHUFFLE:
					accent = defaultColor;
					break;
				default:
					button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					button.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			button.setColorFilter(accent, PorterDuff.Mode.SRC_IN);
		}
	}

	private RepeatMode loadRepeatMode() {
		RepeatMode repeat = null;
		SharedPreferences prefs = getPrefs();

		if (prefs != null) {
			// The stored name goes through valueOf, with OFF when nothing is stored.
			repeat = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		return repeat;
	}

	private ShuffleMode loadShuffleMode() {
		ShuffleMode shuffle = null;
		SharedPreferences prefs = getPrefs();

		if (prefs != null) {
			shuffle = ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
		}
		return shuffle;
	}

	/**
	 * Updates the service, the local list and the indicator, then stores REPEAT_MODE. Menu
	 * selections pass a null toast, so they show none.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);

		if (view != null) {
			int accent;

			// ONE_TRACK uses the repeat-one icon. OFF and ALL_TRACKS share the repeat icon and
			// differ only in tint.
			switch (mode) {
				case OFF:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					accent = accentColor;
					break;
				case ONE_TRACK:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					accent = defaultColor;
					break;
				case ALL_TRACKS:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					view.setColorFilter(ThemeUtils.getThemeColor(this, R.attr.colorPrimary));
					accent = defaultColor;
					break;
				default:
					view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					return;

			}
			view.setColorFilter(accent, PorterDuff.Mode.SRC_IN);
		}
	}

	/*
	 * Per-screen data. The screens built on this one override these with their own resources,
	 * their own playlist manager and their own track-info helpers.
	 */

	int titleResource() {
		return R.string.Audioplayer_1585491096_41a07b9856_activity_title;
	}

	int trackFiles() {
		return R.array.Audioplayer_1585491096_41a07b9856_track_files;
	}

	int trackTitles() {
		return R.array.Audioplayer_1585491096_41a07b9856_track_titles;
	}

	int trackDescriptions() {
		return R.array.Audioplayer_1585491096_41a07b9856_track_descriptions;
	}

	int trackTypes() {
		return R.array.Audioplayer_1585491096_41a07b9856_track_types;
	}

	int rowLayout() {
		return R.layout.audio_list_row_audioplayer_1585491096_41a07b9856;
	}

	String playlistKey() {
		return PLAYLIST_ID;
	}

	String playlistFilename() {
		return DEFAULT_PLAYLIST_FILENAME;
	}

	String oldCacheFilename() {
		return "Audioplayer_1585491096_41a07b9856_cache.dat";
	}

	/**
	 * Playlist manager service class for this screen. Its load, save and expand actions are built
	 * from managerPrefix().
	 */
	Class<?> playlistManager() {
		return Audioplayer_1585491096_41a07b9856_PlaylistManager.class;
	}

	String managerPrefix() {
		return Audioplayer_1585491096_41a07b9856_PlaylistManager.getActionPrefix();
	}

	Playlist managerPlaylist() {
		return Audioplayer_1585491096_41a07b9856_PlaylistManager.getCurrentPlaylist();
	}

	void setManagerPlaylist(Playlist playlist) {
		Audioplayer_1585491096_41a07b9856_PlaylistManager.setCurrentPlaylist(playlist);
	}

	Intent managerLoadIntent(String filename) {
		return Audioplayer_1585491096_41a07b9856_PlaylistManager.buildLoadIntent(this, filename);
	}

	PlaylistStatus managerStatus() {
		return Audioplayer_1585491096_41a07b9856_PlaylistManager.readStatus(this);
	}

	boolean isManagerLoading() {
		return Audioplayer_1585491096_41a07b9856_PlaylistManager.isLoadingOrExpanding(this);
	}

	boolean isManagerExpanding() {
		return Audioplayer_1585491096_41a07b9856_PlaylistManager.isExpanding(this);
	}

	boolean isManagerSaving() {
		return Audioplayer_1585491096_41a07b9856_PlaylistManager.isSavingOrExpanding(this);
	}

	/**
	 * Each of these four methods returns the helper for one case of onPrepareDialog: stream info,
	 * tag metadata, a failed asset open, or no pending track.
	 */
	BadHtmlTask.TrackInfoCallback streamInfoCallback(AudioItem item) {
		return new TrackLoadCallback(this, item);
	}

	DialogCallback tagCallback(AudioItem item) {
		return new TrackInfoHandler(this, item);
	}

	Runnable assetFallback(AudioItem item) {
		return new TrackInfoRunnable(this, item);
	}

	Runnable noTrackInfo() {
		return new TrackErrorRunnable(this);
	}
}
