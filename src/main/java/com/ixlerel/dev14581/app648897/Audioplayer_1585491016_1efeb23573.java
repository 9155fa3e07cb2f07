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

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the control buttons and is passed to PlaylistAdapter
 * three times in refreshPlaylistAdapter, as item-click listener, context-menu listener and
 * context, so row taps arrive in onItemClick and row menus in onCreateItemContextMenu.
 */
public class Audioplayer_1585491016_1efeb23573 extends AndromoActivity
		implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

	// storage permission request codes
	private static final int RINGTONE_REQUEST_CODE = 1;
	private static final int NOTIFICATION_REQUEST_CODE = 2;
	private static final int ALARM_REQUEST_CODE = 3;
	/**
	 * Passed to startActivityForResult when the system write-settings screen opens;
	 * onActivityResult matches it to resume the pending ringtone request at the storage-permission
	 * step.
	 */
	private static final int REQUEST_MANAGE_WRITE_SETTINGS = 50;

	/**
	 * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog: ID_GETTING_TRACK_INFO
	 * is the progress dialog shown while metadata loads, and ID_TRACK_INFO is the dialog that
	 * shows the result.
	 */
	static final int ID_TRACK_INFO = 2;
	static final int ID_GETTING_TRACK_INFO = 3;

	private static boolean initialized = true;
	/**
	 * Static, so every instance of this activity shares one checker; isParentReachable is its only
	 * use here.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	private int toolbarColor;
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private boolean cacheBound;
	private AudioCacheService cacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;
	private CacheSyncTask cacheTask;
	private View trackInfoView;
	/**
	 * The trackInfo fields hold the text of the track-info dialog. showTrackInfo fills them,
	 * onPrepareDialog copies them into trackInfoView, and they are saved in onSaveInstanceState
	 * and read back in onCreate, so a recreated activity can show the same dialog content and
	 * scroll position.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * pendingItem is the track whose info is being fetched and pendingTask the task fetching it.
	 * Both are set before or while the progress dialog runs, cleared by showTrackInfo or by
	 * cancelling that dialog, and the task is cancelled in onDestroy.
	 */
	AudioItem pendingItem;
	TrackInfoTask pendingTask;
	/**
	 * Written in the BadHtmlTask error callback and read by isNewHtml; volatile makes a write on
	 * one thread visible on another. It keeps the URI of the last live stream whose lookup
	 * reported an error, so asking again for that URI skips the lookup and shows basic info only.
	 * It is saved under the key "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track resource arrays describe a playlist the PlaylistManager must expand;
	 * this flag selects the load, reload and save paths in onCreate, onRestart and onStop, and is
	 * kept across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * The branches that read this flag play track 0 once both the playlist and the service are
	 * present, then clear it.
	 */
	private boolean autoPlayPending;
	private boolean retaining;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	private MenuItem refreshMenuItem;
	/**
	 * startProgressWhenReady records a refresh animation requested before the refresh menu item
	 * existed; onCreateOptionsMenu starts it. refreshActionNeeded decides whether the refresh item
	 * stays in the options menu. Both are saved across recreation.
	 */
	private boolean startProgressWhenReady;
	private boolean refreshActionNeeded;
	/**
	 * True while the track-info dialog is on screen; the dialog's OK and cancel listeners clear
	 * it, and onPrepareDialog fills the dialog only while it is set.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheState cacheState;

	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * -1 means not yet set; onCreate fills it from AppIcons.getAppNameResId, and it is later
	 * passed to AppIcons.getAppName for the share text used when nothing else is available.
	 */
	int defaultColor = -1;
	/**
	 * -1 in both fields means no ringtone request is in progress. Every path that finishes or
	 * abandons a request (dialog buttons, cancel, permission result, settings result) sets both
	 * back to -1.
	 */
	private int permissionRequestCode = -1;
	private int pendingTrackIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Starting values used until applyThemeColors replaces them; accentColor tints the transport
	 * controls and the active mode indicator, inactiveColor the inactive mode indicators.
	 */
	private int accentColor = 0xDFFFFFFF;
	private int inactiveColor = 0xDFFFFFFF;
	/**
	 * serviceBound is set by the connection callback; serviceBinding is set before bindService so
	 * a second onStart while the connection is pending does not bind again. onStop unbinds when
	 * either is set, then clears both.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * All menu gates start enabled; they decide which context-menu entries are added and whether
	 * the share action appears in the options menu.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	/**
	 * Phase of the time-text blink: the blink runnable applies it and then flips it.
	 */
	private boolean titleVisible = false;
	/**
	 * Created with the activity on the main thread, so posted runnables run on that thread;
	 * track-info callbacks use it to reach the UI.
	 */
	private final Handler uiHandler = new Handler();
	private int lastRotation = -1;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none; whichever of
	 * onServiceConnected or refreshPlaylistAdapter first has both playlist and service consumes it
	 * and resets it to -1.
	 */
	private int autoPlayTrack = -1;

	private ServiceConnection playerConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to ServiceBinder and the service read from its serviceRef; later
			// steps check audioService for null before using it.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;

			refreshPlayerState();

			// When the service is already paused on this playlist, the blink timer is started as
			// soon as the connection arrives.
			if (audioService != null && isPlayingCurrentPlaylist()
					&& audioService.getState() == AudioService.PlaybackState.Paused) {
				if (blinkTimer != null) {
					blinkTimer.start();
				}
			}

			// Reconciles the two playlists: when the service already holds a non-empty list that
			// isSameAs this one, the activity and adapter adopt the service's instance so both
			// work on one object; otherwise this activity's list is handed to the service. Both
			// paths reset startIndex to 0 and turn the service's autoplay off.
			if (playlist != null && audioService != null) {
				Playlist sp = audioService.getPlaylist();

				if (sp != null && sp.size() != 0) {
					if (playlist.isSameAs(sp)) {
						playlist = sp;

						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(sp);
					}
				}
				else {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
				}

				// An intent-requested track takes priority over autoPlayPending, and here it is
				// played whatever the service is doing; both are consumed once so a later
				// reconnection does not replay them.
				if (autoPlayTrack >= 0) {
					playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				}
				else if (autoPlayPending) {
					playTrackAt(0);
					autoPlayPending = false;
				}
			}

			// Runs even when no playlist is present, so the indicators reflect the saved modes
			// once the service is available to supply a fallback.
			updateModeIndicators();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;

			// The cache file is named and loaded before CacheSyncTask starts, and the task reads
			// the entries of this playlist from the service.
			cacheService.setCurrentFilename("audio_cache.dat");
			cacheService.loadIfNotMissing("Audioplayer_1585491016_1efeb23573_cache.dat");
			// The cache entries of this playlist are brought in line with the files and playback.
			cacheTask = new CacheSyncTask();
			cacheTask.activity = Audioplayer_1585491016_1efeb23573.this;
			cacheTask.execute();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheState = null;
		}
	};

	/**
	 * Toggles the current time text between visible and invisible.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				// Each tick applies the current phase and then flips it, so the time text
				// alternates visible and invisible at the timer's period until resetBlink stops it
				// and makes the text visible again.
				currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
				titleVisible = !titleVisible;
			}
		}
	});

	/**
	 * Reschedules itself every 1000 ms through seekBar.postDelayed while the service reports
	 * playing. The chain ends when the service stops playing, when onStop clears seekBar, or when
	 * audioService is null.
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			if (audioService == null)
				return;

			if (seekBar == null)
				return;

			int position = audioService.getCurrentPosition();
			// The service returns -1 when it has no position; the bar then gets -1, which SeekBar
			// clamps to its minimum, and the time reads "0:00".
			if (position != -1) {
				seekBar.setProgress(position);
				setCurrentTimeText(TimeFormatter.format(position));
			}
			else {
				seekBar.setProgress(position);
				setCurrentTimeText("0:00");
			}

			if (audioService.isPlaying())
				seekBar.postDelayed(progressUpdater, 1000L);
		}
	};

	/**
	 * Builds the share text for one item: the title followed by whichever of artist, album and
	 * year are present, in parentheses and comma-separated. For title "Song", no artist, album
	 * "LP" and year "1999" the result is "Song (LP, 1999)". A null item or one without title or
	 * URI gives the listening_to string with an empty argument.
	 */
	private String getListeningText(AudioItem ai) {
		String listeningTo = "";
		if (ai != null) {
			String title = ai.title;

			if (title != null && title.length() > 0) {
				String artist = ai.artist;
				String album = ai.album;
				String year = ai.year;
				boolean isArtistSet = artist != null && artist.length() > 0;
				boolean isAlbumSet = album != null && album.length() > 0;
				boolean isYearSet = year != null && year.length() > 0;

				// Artist, album and year are appended only when non-empty, so no empty parentheses
				// or stray commas appear; with none of them set the title is used unchanged.
				if (isArtistSet || isAlbumSet || isYearSet) {
					String text = title + " (";

					if (isArtistSet) {
						text += artist;
						if (isAlbumSet) {
							text += ", " + album;
						}
						if (isYearSet) {
							text += ", " + year;
						}
					}
					else if (isAlbumSet) {
						text += album;
						if (isYearSet) {
							text += ", " + year;
						}
					}
					else if (isYearSet) {
						text += year;
					}
					title = text + ")";
				}

				if (ai.isRemote()) {
					// Titles are non-empty in this branch, so remote items get the URI after a
					// space: title "Song" and URI u give "Song u". Untitled items use the URI
					// alone, in the branch below.
					listeningTo = (title.length() > 0 ? title + " " : title) + ai.uri;
				}
				else {
					listeningTo = title;
				}
			}
			else {
				String url = ai.uri;
				if (url != null && url.length() > 0) {
					listeningTo = ai.uri;
				}
			}
		}
		return getString(R.string.listening_to, listeningTo);
	}

	/**
	 * Records the request so it survives the asynchronous permission flow. With
	 * WRITE_EXTERNAL_STORAGE already granted it sets the sound at once and clears the request;
	 * otherwise it asks, first through a rationale dialog when the system recommends one, and the
	 * answer arrives in onRequestPermissionsResult. A code matching none of the three cases only
	 * clears the request.
	 */
	private void checkStoragePermissionAndSet(int requestCode, int trackIndex) {
		permissionRequestCode = requestCode;
		pendingTrackIndex = trackIndex;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button continues, requesting the permission with the
						// stored code; the negative button and any other button value abandon the
						// request.
						switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								permissionRequestCode = -1;
								pendingTrackIndex = -1;
								break;

							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Audioplayer_1585491016_1efeb23573.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;

							default:
								permissionRequestCode = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				};

				String message = getString(R.string.file_save_permission_request);
				// Dismissing the rationale dialog without a button abandons the request as well.
				DialogInterface.OnCancelListener cl = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						permissionRequestCode = -1;
						pendingTrackIndex = -1;
					}
				};

				showConfirmDialog(message, dialogClickListener, cl);
			}
			else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
			}
		}
		else {
			switch (requestCode) {
			case RINGTONE_REQUEST_CODE:
				setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				break;

			case NOTIFICATION_REQUEST_CODE:
				setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;

			case ALARM_REQUEST_CODE:
				setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				break;
			}

			permissionRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}

	private static boolean isExternalStorageMounted() {
		String extStorageState = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(extStorageState);
	}

	/**
	 * Checks run in order and each failure shows a long toast and returns: external storage
	 * mounted, a playlist present, a valid index, not a live stream, and phone service for the
	 * ringtone type only. The work itself is done by SetRingtoneService, which receives the item,
	 * the playlist folder and the type as extras.
	 */
	private void setRingtone(int position, int ringtoneType) {
		if (! isExternalStorageMounted()) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		// isValidIndex is checked before getItem, so an out-of-range index yields the error toast
		// instead of a lookup.
		AudioItem ai = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
		if (ai == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		if (ai.type.isLiveStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
					getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
			return;
		}

		// Only TYPE_RINGTONE needs telephony; notification and alarm sounds can still be set on a
		// device without phone service.
		if (! hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		Intent i = new Intent(this, SetRingtoneService.class);
		i.putExtra("com.ixlerel.dev14581.app648897.SetRingtoneService.AUDIO_ITEM", ai);
		i.putExtra("com.ixlerel.dev14581.app648897.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		i.putExtra("com.ixlerel.dev14581.app648897.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		startService(i);
	}

	/**
	 * Maps the RingtoneManager type to its localized name for toasts; any other value throws
	 * IllegalArgumentException, and the callers here pass only the three supported types.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		int resId;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			resId = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			resId = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			resId = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return getString(resId);
	}

	/**
	 * From Android 6.0 (API 23) WRITE_SETTINGS needs the user's explicit grant, checked with
	 * Settings.System.canWrite; on older versions there is no such runtime check, so true is
	 * returned.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return Settings.System.canWrite(this);
		else
			return true;
	}

	/**
	 * Stores the pending request, then asks for confirmation before opening the system
	 * write-settings screen. onActivityResult rechecks canWriteSettings and, when it now passes,
	 * continues at the storage step with the stored code and index.
	 */
	private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
		permissionRequestCode = requestCode;
		pendingTrackIndex = trackIndex;

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					// The "package:" URI selects this application's entry in the write-settings
					// screen, so the string must match the application id.
					settingsIntent.setData(Uri.parse("package:com.ixlerel.dev14581.app648897"));
					startActivityForResult(settingsIntent, REQUEST_MANAGE_WRITE_SETTINGS);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					permissionRequestCode = -1;
					pendingTrackIndex = -1;
					break;

				default:
					permissionRequestCode = -1;
					pendingTrackIndex = -1;
					break;
				}
			}
		};

		String message = getString(R.string.write_settings_permission_request);
		DialogInterface.OnCancelListener cl = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				permissionRequestCode = -1;
				pendingTrackIndex = -1;
			}
		};

		showConfirmDialog(message, dialogClickListener, cl);
	}

	private boolean hasPhoneService() {
		TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A device counts as lacking phone service only when it reports PHONE_TYPE_NONE; a missing
		// TelephonyManager counts as having service.
		return tManager == null || tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * A granted first result sets the sound for the stored track index; a denial, or an empty
	 * result array after an interrupted request, does nothing. The pending fields are reset
	 * afterwards in every case, including codes forwarded to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case RINGTONE_REQUEST_CODE: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		}

		case NOTIFICATION_REQUEST_CODE: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		}

		case ALARM_REQUEST_CODE: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
			}
			break;
		}

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}

		permissionRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * One Toast is created on first use and reused, so rapid mode toggles replace its text instead
	 * of queueing several toasts; null or empty text shows nothing.
	 */
	private void showToast(String text) {
		if (text == null || text.length() == 0)
			return;
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setText(text);
			toast.show();
		}
	}

	/**
	 * With -1 the accent comes from the toolbar theme's text colour, and stays unchanged when that
	 * theme attribute does not resolve; any other value is used directly. inactiveColor is then
	 * derived from the accent so the two contrast. The accent tints the transport controls, title
	 * and times; the shuffle and repeat indicators get inactiveColor, and updateShuffleIcon and
	 * updateRepeatIcon apply the mode-dependent colour.
	 */
	private void applyThemeColors(int newAccentColor) {
		if (newAccentColor == -1) {
			int themeId = ThemeUtils.getThemeResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				Context context = ThemeUtils.getThemedContext(this, themeId);
				accentColor = ThemeUtils.getTextColor(context);
			}
		}
		else {
			accentColor = newAccentColor;
		}

		inactiveColor = accentColor;
		// adjust inactiveColor so it contrasts with the accent color
		int themeId = ThemeUtils.getThemeResourceId(this, R.attr.toolbar_theme);
		if (themeId != 0) {
			Context context = ThemeUtils.getThemedContext(this, themeId);
			inactiveColor = ThemeUtils.getInactiveColor(context, accentColor);
		}

		ImageView play = (ImageView) findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pause = (ImageView) findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(accentColor);
		}

		TextView currentTime = (TextView) findViewById(R.id.time_current);
		if (currentTime != null) {
			currentTime.setTextColor(accentColor);
		}

		ImageView prev = (ImageView) findViewById(R.id.prev);
		if (prev != null) {
			prev.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView next = (ImageView) findViewById(R.id.next);
		if (next != null) {
			next.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		TextView totalTime = (TextView) findViewById(R.id.time_total);
		if (totalTime != null) {
			totalTime.setTextColor(accentColor);
		}
	}

	/**
	 * Returns "audio_event", the lower-cased type name with "_event" appended.
	 */
	private static String getEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1585491016_1efeb23573_activity_title);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Inflates the control bar, wires every control to onClick, prepares the list, and restores
	 * saved state before choosing how the playlist is obtained. That choice depends on whether the
	 * PlaylistManager is already loading or expanding and on whether the playlist is expandable.
	 * Results from the manager arrive later through the receivers registered in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1585491016_1efeb23573_activity_title);

		ViewStub contentEntry = (ViewStub) findViewById(R.id.music_controls);
		if (contentEntry != null) {
			contentEntry.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated view keeps the id from its own layout instead of taking one
			// from the stub; onToolbarSwatchReady later looks the controls up by
			// R.id.music_controls.
			contentEntry.setInflatedId(View.NO_ID);
			View controlsView = contentEntry.inflate();
			if (controlsView == null)
				contentEntry.setVisibility(View.GONE);
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton prev = (ImageButton) findViewById(R.id.prev);
		if (prev != null)
			prev.setOnClickListener(this);

		ImageButton next = (ImageButton) findViewById(R.id.next);
		if (next != null)
			next.setOnClickListener(this);

		ImageButton ind_shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (ind_shuffle != null)
			ind_shuffle.setOnClickListener(this);

		ImageButton ind_repeat = (ImageButton) findViewById(R.id.indicator_repeat);
		if (ind_repeat != null)
			ind_repeat.setOnClickListener(this);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (defaultColor == -1) {
			defaultColor = AppIcons.getAppNameResId(this);
		}

		boolean trackInfoPending;
		if (savedInstanceState != null) {
			// A dialog that was showing, or a metadata lookup that was still pending (pendingItem
			// restored), both make trackInfoPending true, which changes the playlist max age used
			// below.
			trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;
			// Keys read here must match those written in onSaveInstanceState; a missing key gives
			// null, false or the given default.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				trackInfoPending = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// Restore title text
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoPending = false;
		}

		// Check if we were passed an intent that says what to do
		Intent intent = getIntent();
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;

		// When the manager is idle, an expandable playlist is loaded from its saved file;
		// otherwise the playlist is built directly from the resource arrays with the stored modes
		// and shown at once.
		if (! Audioplayer_1585491016_1efeb23573_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1585491016_1efeb23573_track_types, R.array.Audioplayer_1585491016_1efeb23573_track_files);

			if (playlistExpandable) {
				refreshActionNeeded = true;
				// Requests a saved playlist up to 86,400,000 ms (24 hours) old; when the
				// track-info dialog was showing or loading, 0 is passed instead. The manager
				// answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
				loadPlaylist(! showingTrackInfo && ! trackInfoPending ? 86400000L : 0L);
			}
			else {
				Playlist.PlaylistExpander b = new Playlist.PlaylistExpander(this);
				// This id string is also used by expandPlaylist, so both paths produce playlists
				// carrying the same id.
				b.id = "Audioplayer_1585491016_1efeb23573/playlist_0";
				Playlist.PlaylistExpander rb = b.fromResources(this, R.array.Audioplayer_1585491016_1efeb23573_track_files,
						R.array.Audioplayer_1585491016_1efeb23573_track_titles,
						R.array.Audioplayer_1585491016_1efeb23573_track_descriptions,
						R.array.Audioplayer_1585491016_1efeb23573_track_types);
				rb.loadMode = Playlist.LoadMode.AUTOMATIC;
				rb.shuffleMode = getShuffleModeOrDefault();
				rb.repeatMode = getRepeatModeOrDefault();
				rb.ownerClassName = getClass().getName();
				playlist = rb.build();
				refreshPlaylistAdapter();
			}
		}
		else {
			// Only a fresh start recomputes these flags while the manager is busy; after
			// recreation the values restored from the bundle are kept. The result of the running
			// job comes through PlaylistManagerReceiver.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1585491016_1efeb23573_track_types, R.array.Audioplayer_1585491016_1efeb23573_track_files);
				refreshActionNeeded = playlistExpandable;
			}

			if (Audioplayer_1585491016_1efeb23573_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		// Use the volume control channel for media volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display screen = wm.getDefaultDisplay();
		// The display rotation is recorded at creation; getDefaultDisplay can give null, hence the
		// check.
		if (screen != null) {
			lastRotation = screen.getRotation();
		}

		// Starts with the theme-derived accent; onToolbarSwatchReady may later replace it with a
		// colour from the toolbar swatch.
		applyThemeColors(-1);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Only expandable playlists react here. An EXPANDED status starts a new expansion and returns,
	 * SAVED reloads the file with a 24-hour max age, and any other status leaves the playlist as
	 * it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Audioplayer_1585491016_1efeb23573_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * A barColor of -1 leaves the control bar background unchanged; textColor goes to
	 * applyThemeColors, where -1 again means derive the colour from the theme.
	 */
	@Override
	protected void onToolbarSwatchReady(int barColor, int textColor) {
		if (barColor != -1) {
			toolbarColor = barColor;

			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(toolbarColor);
			}
		}

		applyThemeColors(textColor);
	}

	/**
	 * Keeps refreshMenuItem only when the refresh action is needed, so start and stop of the
	 * refresh animation have an item to act on; a start requested before the menu existed is
	 * carried out here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		if (refreshActionNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshAnimation();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	/**
	 * Checks the radio entries that match the current modes: any shuffle mode other than
	 * SEQUENTIAL checks the "on" entry, and repeat modes other than ONE_TRACK and ALL_TRACKS check
	 * "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
		if (shuffle != null) {
			SubMenu shuffleMenu = shuffle.getSubMenu();
			if (shuffleMenu != null) {
				Playlist.ShuffleMode mode = getShuffleModeOrDefault();
				int selectedItemId = (mode == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem selectedItem = shuffleMenu.findItem(selectedItemId);
				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}

		MenuItem repeat = menu.findItem(R.id.repeat_mode);
		if (repeat != null) {
			SubMenu repeatMenu = repeat.getSubMenu();
			if (repeatMenu != null) {
				Playlist.RepeatMode mode = getRepeatModeOrDefault();
				int selectedItemId = R.id.repeat_mode_off;
				switch (mode) {
					case ONE_TRACK:
						selectedItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						selectedItemId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem selectedItem = repeatMenu.findItem(selectedItemId);
				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Each case sets consumed; unconsumed items go to the base class. Repeat entries are consumed
	 * only when a playlist exists, and stop is sent as a start command with the service's stop
	 * action, because the service reads its commands from intents.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;

		switch (item.getItemId()) {
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			consumed = true;
			break;

		case R.id.refresh: {
			// The list scroll position is saved first so it can be restored when the expanded
			// playlist is loaded into the adapter.
			saveListPosition();
			expandPlaylist();

			getEventName();
			getActivityTitleForAnalytics();
			consumed = true;
			break;
		}

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				consumed = true;
				break;
			}
			consumed = false;
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				consumed = true;
				break;
			}
			consumed = false;
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				consumed = true;
				break;
			}
			consumed = false;
			break;

		case R.id.share: {
			// Share text comes from the service's now-playing text when it has a track, with the
			// URI added for remote items; otherwise from the activity playlist's current item;
			// otherwise from the app name.
			String listeningTo = "";
			AudioService as = audioService;

			if (as != null && as.hasTrack()) {
				String title = as.getNowPlayingText();
				// The no_track placeholder is never shared as a title.
				if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
					listeningTo = getString(R.string.listening_to, title);
				}
				AudioItem ai = as.getCurrentItem();
				if (ai != null && ai.isRemote()) {
					if (listeningTo.length() > 0) {
						listeningTo += " ";
					}
					listeningTo += ai.uri;
				}
			}
			else if (playlist != null && playlist.getCurrentIndex() != -1) {
				listeningTo = getListeningText(playlist.getCurrentItem());
			}

			if (listeningTo.length() == 0) {
				listeningTo = getString(R.string.listening_to, AppIcons.getAppName(this, defaultColor));
			}

			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_TEXT, listeningTo);
			startActivity(i);
			consumed = true;
			break;
		}

		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			consumed = false;
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			consumed = false;
			break;

		case R.id.stop: {
			AudioService as = audioService;
			if (as != null) {
				startService(new Intent(as.getStopAction(), null, this, as.getClass()));
			}
			consumed = true;
			break;
		}

		default:
			consumed = false;
			break;
		}

		// The base handler runs only when the switch did not consume the item, because || stops at
		// the first true operand.
		return consumed || super.onOptionsItemSelected(item);
	}

	/**
	 * Runs on return from the write-settings screen: with the permission now granted and a request
	 * pending, the flow continues at the storage-permission step; if still denied the request is
	 * dropped. Every result is also passed to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_MANAGE_WRITE_SETTINGS) {
			if (canWriteSettings()) {
				if (permissionRequestCode != -1 && pendingTrackIndex != -1) {
					checkStoragePermissionAndSet(permissionRequestCode, pendingTrackIndex);
				}
			}
			else {
				permissionRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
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
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Binds the player and cache services once per start, registers the three local receivers if
	 * onStop removed them, and then refreshes the controls. Until the connection callback arrives
	 * the service is usually null, so this first refresh shows the idle state and
	 * onServiceConnected refreshes again.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		if (! serviceBound && ! serviceBinding) {
			serviceBinding = true;
			// Binding with the START action and BIND_AUTO_CREATE creates the service if needed;
			// the connection result arrives asynchronously in playerConnection.
			Intent bindIntent = new Intent("com.ixlerel.dev14581.app648897.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE", 0);
			bindService(bindIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (! cacheBound) {
			// bindService returns true when the binding request was accepted, so cacheBound marks
			// the binding before the connection arrives and onStop unbinds it even then.
			cacheBound = bindService(new Intent("com.ixlerel.dev14581.app648897.AudioCache.action.START", null, this,
					AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// LocalBroadcastManager delivers only broadcasts sent inside this process; the receiver is
		// created only when null, and onStop sets it back to null so the next onStart registers it
		// again.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev14581.app648897.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev14581.app648897.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev14581.app648897.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev14581.app648897.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev14581.app648897.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev14581.app648897.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev14581.app648897.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev14581.app648897.Audioplayer_1585491016_1efeb23573.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491016_1efeb23573.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491016_1efeb23573.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491016_1efeb23573.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491016_1efeb23573.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}

		refreshPlayerState();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Runs before every display of a managed dialog. For ID_TRACK_INFO it copies the stored text
	 * into trackInfoView, hiding each section's heading, line and text when its value is empty.
	 * For ID_GETTING_TRACK_INFO it starts the lookup for pendingItem and returns, leaving the
	 * progress dialog up until a result or cancel removes it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == ID_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// An empty or null title shows the track_has_no_title text instead of a blank
					// line.
					titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
							: getString(R.string.track_has_no_title));
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// The scroll is posted so it runs after the view has laid out the new
						// description; trackInfoScrollY comes from saved state, or 0 after a fresh
						// lookup.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		}
		else if (id == ID_GETTING_TRACK_INFO) {
			final AudioItem ai = pendingItem;

			if (ai != null) {
				// Live streams use the network lookup only when isNewHtml accepts the URI; a URI
				// whose last lookup failed goes straight to the basic view. Other items read file
				// tags: assets through AssetMetadataTask, everything else through FileMetadataTask
				// with the URI.
				if (ai.type.isLiveStream()) {
					if (isNewHtml(ai.uri)) {
						pendingItem = ai;
						BadHtmlTask.TrackInfoCallback listener = new BadHtmlTask.TrackInfoCallback() {
							@Override
							public void onStreamInfo(StreamInfo streamInfo) {
								showTrackInfo(ai, streamInfo);
							}

							@Override
							public void onError(String url, int code) {
								lastBadHtml = ai.uri;
							}
						};
						BadHtmlTask task = new BadHtmlTask(listener);
						pendingTask = task;
						task.execute(new String[]{ai.uri});
						return;
					}

					// display basic information
					showTrackInfo(ai, StreamInfo.empty());
					return;
				}

				pendingItem = ai;
				DialogCallback listener = new DialogCallback() {
					@Override
					public void onTrackInfo(TrackInfo metadata) {
						// Tags that could not be read (null) show only the basic information.
						showTrackInfo(ai, StreamInfo.fromMetadataInfo(metadata));
					}
				};

				if (ai.isAsset()) {
					AssetMetadataTask task = new AssetMetadataTask(listener);
					pendingTask = task;
					try {
						String url = ai.uri;
						// The asset path is the playlist folder plus "/" plus the item URI when
						// the folder is non-empty, e.g. folder "audio" and URI "a.mp3" give
						// "audio/a.mp3"; otherwise the URI alone. openFd throws IOException when
						// the asset cannot be opened as a file descriptor, which leads to the
						// basic view.
						String folder = playlist != null ? playlist.folder : Playlist.DEFAULT_FOLDER;
						String path = folder != null && ! "".equals(folder) ? folder + "/" + url : url;
						task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						return;
					}
					catch (IOException e) {
						e.printStackTrace();
						pendingTask = null;
						pendingItem = null;

						// The dialog is removed through a posted runnable so that it runs after
						// the current showDialog has finished, then the basic info for the item is
						// shown.
						if (uiHandler != null) {
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(ID_GETTING_TRACK_INFO);

									// display basic information
									showTrackInfo(ai, StreamInfo.empty());
								}
							});
						}
						return;
					}
				}

				FileMetadataTask task = new FileMetadataTask(listener);
				pendingTask = task;
				task.execute(new String[]{ai.uri});
				return;
			}

			// dismiss progress dialog, there's nothing to do
			if (uiHandler != null) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(ID_GETTING_TRACK_INFO);
					}
				});
			}
		}
	}

	/**
	 * True for a non-null URI that differs from the last failed one; a null URI gives false, which
	 * leads to the basic view.
	 */
	private boolean isNewHtml(String url) {
		return url != null && ! url.equals(lastBadHtml);
	}

	// Called by a background thread
	void showTrackInfo(final AudioItem ai, final StreamInfo info) {
		// The pending fields are cleared at once, on the calling thread, so a cancel of the
		// progress dialog arriving after this point finds no task; the UI work is posted to the
		// main thread.
		pendingTask = null;
		pendingItem = null;

		if (uiHandler != null) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(ID_GETTING_TRACK_INFO);

					String shoutcast;
					// info is compared by reference with StreamInfo.empty(), so only that instance
					// selects the basic view with an empty status text.
					if (info != null && info != StreamInfo.empty()) {
						String newLine = System.getProperty("line.separator");
						// A non-empty stream description is joined to the item title by two line
						// separators, e.g. "Radio" and "Jazz" give "Radio", a blank line, then
						// "Jazz". The status text then lists online or offline (status non-zero
						// means online), listeners, peak, maximum and bitrate, one per line.
						trackInfoTitle = info.getDescription().length() > 0
								? ai.title + newLine + newLine + info.getDescription() : ai.title;

						shoutcast = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine +
							getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newLine +
							getString(R.string.metadata_peak_listeners, info.peakListeners) + newLine +
							getString(R.string.metadata_max_listeners, info.maxListeners) + newLine +
							getString(R.string.metadata_bitrate, info.bitrate);
					}
					else {
						trackInfoTitle = ai.title;
						shoutcast = "";
					}

					trackInfoShoutcast = shoutcast;
					// Artist, album and year are emptied, so onPrepareDialog hides those sections;
					// the description comes from the item, not from the lookup, and the scroll
					// starts at the top.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = ai.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(ID_TRACK_INFO);

					isNewHtml(ai.uri);
				}
			});
		}
	}

	/**
	 * Undoes onStart in the same order of concerns: saves an expandable playlist unless the
	 * manager is already saving or expanding, cancels the cache sync, unbinds both services, and
	 * unregisters and nulls every receiver.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable && ! Audioplayer_1585491016_1efeb23573_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Clearing trackTitleView makes the next refreshPlayerState re-read the now-playing text;
		// clearing seekBar ends any progressUpdater chain at its next run, since that runnable
		// returns when seekBar is null.
		trackTitleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}

	/**
	 * Saves the list scroll position and playback bookkeeping on every pause, so
	 * restoreListPosition has a fresh value on return.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retaining = false;
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * The metadata task is cancelled and the service reference dropped before the base class
	 * finishes destruction; the blink timer is stopped so it no longer toggles the time view.
	 */
	@Override
	public void onDestroy() {
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		blinkTimer.stop();

		super.onDestroy();
	}

	/**
	 * Writes the keys onCreate reads. The scroll offset is taken from the live dialog view only
	 * while the dialog is showing; otherwise no offset key is written and onCreate falls back to
	 * 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retaining = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Managed dialogs are created once per id and reused until removeDialog; onPrepareDialog fills
	 * them each time they are shown. The track-info view is kept in trackInfoView for
	 * onPrepareDialog and for saving the scroll offset.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case ID_TRACK_INFO: {
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showingTrackInfo = false;
				}
			};
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					showingTrackInfo = false;
				}
			};

			dialog = new AlertDialog.Builder(this)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, listener)
					.setOnCancelListener(cancelListener)
					.create();
			break;
		}

		case ID_GETTING_TRACK_INFO: {
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			// Cancelling the progress dialog cancels the running lookup, clears the pending fields
			// and removes the dialog so the next request creates a fresh one; with no task pending
			// the cancel does nothing more.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (pendingTask != null) {
						pendingTask.cancel(true);
						pendingTask = null;
						pendingItem = null;
						removeDialog(ID_GETTING_TRACK_INFO);
					}
				}
			});
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * The same listener handles OK and Cancel, so callers switch on the button value it receives.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
			DialogInterface.OnCancelListener cl) {

		new AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, listener)
		.setNegativeButton(android.R.string.cancel, listener)
		.setOnCancelListener(cl)
		.create()
		.show();
	}

	/**
	 * The pause button shows only while the service plays this activity's playlist; in every other
	 * case the play button shows, so one of the two is visible. The buttons are looked up lazily
	 * if not yet cached.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = isPlaying && isPlayingCurrentPlaylist();

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemClick(int position) {
		// Negative positions, such as RecyclerView's NO_POSITION (-1), are ignored.
		if (position < 0)
			return;

		playTrackAt(position);

		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Marks the track as current in the activity playlist even when no service is available, but
	 * sends playback only when both the adapter item and the service exist. The track is started
	 * with startService and a TRACK_INDEX extra; a started service keeps running after the
	 * activity unbinds.
	 */
	private void playTrackAt(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);

		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem ai = adapter != null ? (AudioItem) adapter.getItem(position) : null;
		if (ai != null && audioService != null) {
			// Hand the playlist to the service, then tell it to play
			audioService.setPlaylist(playlist);
			audioService.startIndex = 0;
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev14581.app648897.extra.TRACK_INDEX", position);

			startService(intent);
			// Clearing the cached title view makes refreshPlayerState take the new now-playing
			// text instead of keeping the old one.
			trackTitleView = null;

			// Without a binding the play intent also binds, and the connection callback refreshes
			// the controls; with a binding the refresh happens here.
			if (! serviceBound) {
				serviceBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				refreshPlayerState();
			}
		}
	}

	/**
	 * Group ids 6, 1, 2, 3 and 4 match the constants in onContextItemSelected, and each entry's
	 * item id is the track index, which onContextItemSelected reads back with getItemId. The
	 * track-info entry appears only when the item exists, the ringtone entry only on devices with
	 * phone service.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int itemIndex) {
		if (playlist == null || ! playlist.isValidIndex(itemIndex))
			return;

		AudioItem ai = playlist.getItem(itemIndex);
		if (ai != null) {
			menu.setHeaderTitle(ai.title);
			menu.add(6, itemIndex, 0, R.string.audio_context_menu_track_info);
		}
		else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if (ringtoneMenuEnabled && hasPhoneService())
			menu.add(1, itemIndex, 0, R.string.audio_context_menu_ringtone);

		if (notificationMenuEnabled)
			menu.add(2, itemIndex, 0, R.string.audio_context_menu_notification_sound);

		if (alarmMenuEnabled)
			menu.add(3, itemIndex, 0, R.string.audio_context_menu_alarm_sound);

		if (shareMenuEnabled)
			menu.add(4, itemIndex, 0, R.string.audio_context_menu_share);
	}

	/**
	 * Expanding the refresh item's action view shows the progress; before the options menu exists
	 * the request is only recorded, and that flag is saved across recreation.
	 */
	private void startRefreshAnimation() {
		boolean pending;
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			pending = false;
		}
		else {
			// The menu item isn't ready yet, start once it is
			pending = true;
		}
		startProgressWhenReady = pending;
	}

	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Updates the player controls based on the service's current state.
	 */
	private void refreshPlayerState() {
		// seekBar is looked up on every call because onStop clears it; a layout without the bar
		// leaves everything else untouched.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null)
			return;

		if (audioService != null && isPlayingCurrentPlaylist()) {
			seekBar.setEnabled(true);

			if (audioService.hasTrack()) {
				seekBar.setMax(audioService.getDuration());

				// The title is replaced only when no title view is cached, no status is set, or
				// the placeholder no_track is showing, so other text already set by broadcasts
				// stays.
				if (trackTitleView == null || statusText == null
					|| statusText.equals(getString(R.string.no_track))) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				String timeText;
				int position = audioService.getCurrentPosition();
				if (position != -1) {
					seekBar.setProgress(position);
					timeText = TimeFormatter.format(position);
				}
				else {
					seekBar.setProgress(0);
					timeText = "0:00";
				}
				setCurrentTimeText(timeText);

				int duration = audioService.getDuration();
				setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");

				// Restarts the once-per-second updater only while playing; a paused track keeps
				// its position without polling.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000L);
				}
			}
			else {
				seekBar.setProgress(0);
			}

			// A new listener is installed on each refresh. Only user drags act: they seek the
			// service only while it plays this playlist, and the time text follows the drag in
			// either case.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser && audioService != null) {
						if (isPlayingCurrentPlaylist()) {
							audioService.seekTo(progress);
						}
						setCurrentTimeText(TimeFormatter.format(progress));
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
			return;
		}

		// With no service, or a service holding another list, the controls return to the idle
		// state with the no_track title, the blink stops, and the rows are redrawn.
		seekBar.setEnabled(false);
		seekBar.setProgress(0);
		updatePlayPauseButtons(false);
		setCurrentTimeText("0:00");
		setTotalTimeText("0:00");
		setTrackTitle(getString(R.string.no_track));

		resetBlink();

		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Shows the given text as the track title and remembers it as the status text.
	 *
	 * @param titleValue The text to display.
	 */
	private void setTrackTitle(String titleValue) {
		// statusText is stored even when no title view exists, so onSaveInstanceState can keep it
		// and onCreate can put it back.
		statusText = titleValue;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(titleValue);
		}
	}

	/**
	 * Play hands the playlist to the service and starts the current index, or 0 without a
	 * playlist. Previous and next go to the service only while it plays this list; otherwise they
	 * just move the playlist's current index and redraw the rows. Shuffle toggles, and repeat
	 * cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
	 */
	@Override
	public void onClick(View src) {

		if (src == null)
			return;

		switch (src.getId()) {

			case R.id.play: {
				AudioService as = audioService;
				if (as != null) {
					// Hand the playlist to the service, then tell it to play
					as.setPlaylist(playlist);
					as.startIndex = 0;

					Intent intent = new Intent(as.getPlayAction(), null, this, as.getClass());
					intent.putExtra("com.ixlerel.dev14581.app648897.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE", 0);

					startService(intent);

					getEventName();
					getActivityTitleForAnalytics();
				}
				break;
			}

			case R.id.pause: {
				AudioService as = audioService;
				if (as != null) {
					startService(new Intent(as.getPauseAction(), null, this, as.getClass()));
				}
				break;
			}

			case R.id.stop: {
				AudioService as = audioService;
				if (as != null) {
					startService(new Intent(as.getStopAction(), null, this, as.getClass()));
				}
				break;
			}

			case R.id.prev: {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
					break;
				}

				if (playlist != null) {
					playlist.previous();

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			}

			case R.id.next: {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
					break;
				}

				if (playlist != null) {
					playlist.advance(Playlist.AdvanceReason.MANUAL);

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			}

			case R.id.indicator_shuffle: {
				if (getShuffleModeOrDefault() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			}

			case R.id.indicator_repeat: {
				Playlist.RepeatMode mode = getRepeatModeOrDefault();
				switch (mode) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
				break;
			}

			default:
				break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the track index chosen in onCreateItemContextMenu; -1 marks an item
		// not built with a track index.
		int i = item.getItemId();

		if (i == -1) {
			return super.onContextItemSelected(item);
		}

		// Menu groups added in populateItemMenu and by the playlist adapter
		final int RINGTONE_SET_GROUP = 1;
		final int NOTIFICATION_SET_GROUP = 2;
		final int ALARM_SET_GROUP = 3;
		final int TRACK_SHARE_GROUP = 4;
		final int TRACK_INFO_GROUP = 6;
		final int CACHE_VIA_QUEUE_GROUP = 11;
		final int CACHE_VIA_DOWNLOAD_GROUP = 12;
		final int CACHE_CANCEL_GROUP = 13;
		final int TRACK_START_GROUP = 14;
		final int TRACK_PLAY_GROUP = 15;
		final int TRACK_PAUSE_GROUP = 16;
		final int TRACK_STOP_GROUP = 17;
		final int TRACK_RESTART_GROUP = 18;
		final int CACHE_DELETE = 19;

		int groupId = item.getGroupId();

		// Track info is handled before the switch: storing the item and showing the progress
		// dialog makes onPrepareDialog start the lookup.
		if (groupId == TRACK_INFO_GROUP) {
			if (playlist != null) {
				AudioItem ai_track_info = playlist.getItem(i);
				if (ai_track_info != null) {
					pendingItem = ai_track_info;
					showDialog(ID_GETTING_TRACK_INFO);
				}
			}
			return true;
		}

		switch (groupId) {
			// Setting a sound is a chain: WRITE_SETTINGS first where the platform requires it,
			// then the storage permission, then setRingtone, each step resuming the next with the
			// stored request code and index.
			case RINGTONE_SET_GROUP:
				if (ringtoneMenuEnabled) {
					if (canWriteSettings()) {
						checkStoragePermissionAndSet(RINGTONE_REQUEST_CODE, i);
					}
					else {
						// needs WRITE_SETTINGS permission
						requestWriteSettingsPermission(RINGTONE_REQUEST_CODE, i);
					}
				}
				break;

			case NOTIFICATION_SET_GROUP:
				if (notificationMenuEnabled) {
					if (canWriteSettings()) {
						checkStoragePermissionAndSet(NOTIFICATION_REQUEST_CODE, i);
					}
					else {
						requestWriteSettingsPermission(NOTIFICATION_REQUEST_CODE, i);
					}
				}
				break;

			case ALARM_SET_GROUP:
				if (alarmMenuEnabled) {
					if (canWriteSettings()) {
						checkStoragePermissionAndSet(ALARM_REQUEST_CODE, i);
					}
					else {
						requestWriteSettingsPermission(ALARM_REQUEST_CODE, i);
					}
				}
				break;

			case TRACK_SHARE_GROUP: {
				if (! shareMenuEnabled)
					break;
				Intent shareIntent = null;
				if (playlist != null) {
					AudioItem ai_shared = playlist.getItem(i);
					if (ai_shared != null) {
						String listeningTo = getListeningText(ai_shared);
						if (listeningTo.length() == 0) {
							listeningTo = getString(R.string.listening_to, AppIcons.getAppName(this, defaultColor));
						}

						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
					}
					else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if (shareIntent != null)
					startActivity(shareIntent);
				break;
			}

			// Queues a download that starts playback when done: a PendingIntent for the service's
			// PLAY action carries the track index, playlist id, manager prefix and title, plus a
			// nested PendingIntent that reloads the playlist file. Live streams and non-cacheable
			// items are skipped.
			case CACHE_VIA_QUEUE_GROUP: {
				if (playlist == null)
					break;

				AudioItem ai = playlist.getItem(i);
				if (ai == null || ! ai.isCacheable() || ai.type.isLiveStream())
					break;

				// Each PendingIntent gets a fresh request code; PendingIntents with the same code
				// and an equal intent (extras are not compared) would resolve to one existing
				// entry carrying its old extras.
				int requestCode = RequestCodes.next();
				Playlist currentPlaylist = playlist;
				String eventTitle = ai.title;

				Intent playIntent = new Intent("com.ixlerel.dev14581.app648897.audio.action.PLAY", null, this, AudioService.class);
				playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.TRACK_INDEX", i);
				playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE", 0);
				if (currentPlaylist != null) {
					playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYLIST_ID", currentPlaylist.id);
				}
				playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1585491016_1efeb23573_PlaylistManager.getActionPrefix());
				if (eventTitle != null && ! eventTitle.isEmpty()) {
					playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.TITLE", eventTitle);
				}

				Intent loadIntent = Audioplayer_1585491016_1efeb23573_PlaylistManager.createLoadIntent(this, "Audioplayer_1585491016_1efeb23573_playlist.json");
				playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
				PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);

				if (pendingIntent == null) {
					Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
					break;
				}

				// With the cache service bound the download is requested directly; otherwise a
				// DOWNLOAD intent with the URI and autoplay extras starts the service.
				if (cacheService != null) {
					cacheService.download(ai.uri, false, true, pendingIntent);
				}
				else {
					Intent i_cache_service = new Intent("com.ixlerel.dev14581.app648897.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					i_cache_service.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", ai.uri);
					i_cache_service.putExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY", true);
					i_cache_service.putExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY_INTENT", pendingIntent);
					startService(i_cache_service);
				}

				getEventName();
				getActivityTitleForAnalytics();
				break;
			}

			// Plain download without playback, through the bound service or a DOWNLOAD intent with
			// AUTOPLAY false.
			case CACHE_VIA_DOWNLOAD_GROUP: {
				if (playlist == null)
					break;

				AudioItem ai_cache = playlist.getItem(i);
				if (ai_cache == null || ! ai_cache.isCacheable() || ai_cache.type.isLiveStream())
					break;

				if (cacheService == null) {
					Intent i_cache_service = new Intent("com.ixlerel.dev14581.app648897.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					i_cache_service.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", ai_cache.uri);
					i_cache_service.putExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY", false);
					startService(i_cache_service);
				}
				else {
					cacheService.downloadDefault(ai_cache.uri);
				}
				break;
			}

			// Cancelling needs the bound cache service; without it the request is ignored.
			case CACHE_CANCEL_GROUP: {
				if (playlist != null && cacheService != null) {
					AudioItem ai_decache = playlist.getItem(i);
					if (ai_decache != null) {
						cacheService.cancelDownload(ai_decache.uri);
					}
				}
				break;
			}

			case TRACK_START_GROUP:
			case TRACK_PLAY_GROUP:
				playTrackAt(i);

				getEventName();
				getActivityTitleForAnalytics();
				break;

			// Pause and stop act only when the service holds this playlist and the item is the
			// track it is currently on.
			case TRACK_PAUSE_GROUP:
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;

			case TRACK_STOP_GROUP:
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
					audioService.startIndex = 0;
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;

			// For the service's current track this seeks to 0 and, with a cache service, resets
			// the stored progress; for other tracks only the stored progress is reset, which needs
			// the cache service. Rows are redrawn only when something changed.
			case TRACK_RESTART_GROUP: {
				boolean needsRefresh = false;
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
						audioService.startIndex = 0;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if (cacheService != null) {
							cacheService.setItemProgress(playlist.getItemKey(i), 0);
						}
						needsRefresh = true;
					}
					else if (cacheService != null) {
						cacheService.setItemProgress(playlist.getItemKey(i), 0);
						needsRefresh = true;
					}

					if (needsRefresh) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			}

			// Deletes the cached copy through the bound service, or by starting it with a DELETE
			// intent carrying the URI.
			case CACHE_DELETE: {
				if (playlist == null)
					break;
				AudioItem ai = playlist.getItem(i);
				if (ai != null) {
					if (cacheService == null) {
						Intent i_cache_service = new Intent("com.ixlerel.dev14581.app648897.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						i_cache_service.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", ai.uri);
						startService(i_cache_service);
					}
					else {
						cacheService.deleteItem(ai.uri);
					}
				}
				break;
			}

			default:
				// Groups not listed here go to the base class; handled groups return true.
				return super.onContextItemSelected(item);
		}

		return true;
	}

	/**
	 * Mirrors service broadcasts into the controls, ignoring every broadcast while the service
	 * holds a different playlist (or none the check accepts).
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (! isPlayingCurrentPlaylist())
				return;

			if ("com.ixlerel.dev14581.app648897.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE", 0);

				// Preparing shows the new title and the pause button with the progress at zero;
				// Stopped zeroes the controls and clears the title unless it is the placeholder;
				// Playing runs a full refresh, which also restarts the updater; Paused shows the
				// play button and starts the time blink.
				switch (AudioService.PlaybackState.valueOf(stateName)) {
				case Preparing: {
					if (audioService != null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					updatePlayPauseButtons(true);
					resetBlink();

					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					break;
				}

				case Stopped: {
					if (seekBar == null) {
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					}
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					updatePlayPauseButtons(false);

					resetBlink();

					if (statusText != null && ! statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				}

				case Playing: {
					refreshPlayerState();
					updatePlayPauseButtons(true);
					resetBlink();
					break;
				}

				case Paused: {
					updatePlayPauseButtons(false);

					if (blinkTimer != null) {
						blinkTimer.start();
					}
					break;
				}

				default:
					break;
				}

				// Rows are redrawn after every state change so each row can show the new playback
				// state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				return;
			}

			if ("com.ixlerel.dev14581.app648897.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// The service sends the new position in the SEEK_POSITION extra, defaulting to
					// 0 when absent.
					int progress = intent.getIntExtra("com.ixlerel.dev14581.app648897.extra.SEEK_POSITION", 0);
					seekBar.setProgress(progress);
					setCurrentTimeText(TimeFormatter.format(progress));
				}
				return;
			}

			if ("com.ixlerel.dev14581.app648897.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.NOW_PLAYING_TEXT");
				// An empty or missing text shows the no_track placeholder; while the service is
				// stopped and a real title is showing, new text is replaced by an empty string,
				// keeping the blank title set by the Stopped case.
				if (nowPlayingText != null && nowPlayingText.length() != 0) {
					if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
							&& statusText != null && ! statusText.equals(getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				else {
					nowPlayingText = getString(R.string.no_track);
				}
				setTrackTitle(nowPlayingText);
				return;
			}

			// Only ERROR broadcasts reach this branch, and their message, when present, replaces
			// the title line; TRACK_CHANGED is received but not acted on.
			if (! "com.ixlerel.dev14581.app648897.broadcast.TRACK_CHANGED".equals(action)
					&& "com.ixlerel.dev14581.app648897.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.ERROR_MESSAGE");

				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev14581.app648897.SetRingtoneService.RINGTONE_SET".equals(action)) {

			}
			else if ("com.ixlerel.dev14581.app648897.SetRingtoneService.ERROR".equals(action)) {

			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Handles the PlaylistManager's results. Loaded and expanded playlists replace the activity's
	 * list, keep the stored repeat and shuffle modes, are synced into the service and shown; a
	 * missing saved playlist starts an expansion; an expansion error stops the refresh animation.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491016_1efeb23573.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before playlist is replaced, so it tests the old list: true when the
				// service has no playlist or is playing the list being replaced.
				boolean isPlayingList = audioService != null && (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = getRepeatModeOrDefault();
				Playlist.ShuffleMode shuffleMode = getShuffleModeOrDefault();

				Playlist current = Audioplayer_1585491016_1efeb23573_PlaylistManager.getCurrentPlaylist();
				if (current != null) {
					playlist = current;
					// The stored modes overwrite whatever the loaded file held, so user choices
					// made while it loaded are kept.
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);
					refreshPlaylistAdapter();
					updateModeIndicators();
					// Saving after a load writes the playlist back with the current modes.
					savePlaylist();

					if (isPlayingList) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}

					refreshPlayerState();

					// A service left paused on this list gets the time blink again, since the
					// refresh above may have stopped it.
					if (audioService != null && isPlayingCurrentPlaylist()
							&& audioService.getState() == AudioService.PlaybackState.Paused) {
						if (blinkTimer != null) {
							blinkTimer.start();
						}
					}
				}
				return;
			}

			if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491016_1efeb23573.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No usable saved playlist exists, so the playlist is built again from the
				// resource arrays.
				expandPlaylist();
				return;
			}

			if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491016_1efeb23573.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isPlayingList = audioService != null
						&& (audioService.getPlaylist() == null
							|| audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = getRepeatModeOrDefault();
				Playlist.ShuffleMode shuffleMode = getShuffleModeOrDefault();

				Playlist current = Audioplayer_1585491016_1efeb23573_PlaylistManager.getCurrentPlaylist();
				if (current != null) {
					playlist = current;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// Same steps as after a load but without saving, since the expand request
					// asked the manager to save afterwards; the refresh animation ends here.
					syncServicePlaylist(playlist);
					refreshPlaylistAdapter();
					updateModeIndicators();

					if (isPlayingList) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}

				stopRefreshAnimation();
				return;
			}

			// Only ERROR broadcasts are examined; a STATUS extra of ERROR_EXPANDING stops the
			// refresh animation, and other statuses are ignored.
			if (! "com.ixlerel.dev14581.app648897.Audioplayer_1585491016_1efeb23573.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.ixlerel.dev14581.app648897.Audioplayer_1585491016_1efeb23573.PlaylistManager.broadcast.ERROR".equals(action)) {
				String queueStatusText = intent.getStringExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.STATUS");
				if (queueStatusText != null) {
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(queueStatusText);
					switch (playlistStatus) {
					case ERROR_EXPANDING:
						stopRefreshAnimation();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	// Hands a freshly loaded playlist to the service, keeping the service's current track selected
	private void syncServicePlaylist(Playlist loaded) {
		// Without a service or a loaded list nothing happens.
		if (audioService == null || loaded == null)
			return;

		Playlist service = audioService.getPlaylist();
		if (service != null) {
			Playlist.ensureLoaded();

			// When the service holds a list other than the activity's object, a loaded list that
			// is not the same playlist is not handed over, so the service keeps playing its own
			// list.
			if (! service.isEqualTo((Object) playlist)) {
				if (! service.isSameAs(loaded))
					return;

				// The service list's current index is kept when it still points at the service's
				// current item; otherwise that item is searched in the loaded list, first by item
				// and then by URI. For example, an item at index 5 of the new list is found there
				// even when the old list had it at 3. An invalid or -1 result leaves the loaded
				// list's index unchanged.
				int currentIndex = service.getCurrentIndex();
				if (currentIndex == -1 || ! AudioItem.areSame(service.getItem(currentIndex), audioService.getCurrentItem())) {
					AudioItem ai = audioService.getCurrentItem();
					if (ai != null) {
						currentIndex = loaded.indexOf(ai);
						if (currentIndex == -1) {
							currentIndex = loaded.indexOfUri(ai.uri);
						}
					}
					else {
						currentIndex = -1;
					}
				}
				if (loaded.isValidIndex(currentIndex)) {
					loaded.setCurrentIndex(currentIndex);
				}
			}

			// The service's playback state is copied onto the loaded list before it replaces the
			// service's list.
			loaded.playerState = audioService.getState();
		}

		audioService.setPlaylist(loaded);
		audioService.startIndex = 0;
	}

	/**
	 * The time views are looked up once and cached; until the layout provides them, the text is
	 * dropped.
	 */
	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	private void updateModeIndicators() {
		updateShuffleIcon(getShuffleModeOrDefault());
		updateRepeatIcon(getRepeatModeOrDefault());
	}

	/**
	 * SEQUENTIAL restores the shuffle drawable in the inactive colour; SHUFFLE keeps the current
	 * drawable in the accent colour; any other mode falls back to the inactive look.
	 */
	private void updateShuffleIcon(Playlist.ShuffleMode mode) {
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton == null)
			return;

		int color;
		switch (mode) {
		case SEQUENTIAL:
			shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
			color = inactiveColor;
			break;

		case SHUFFLE:
			color = accentColor;
			break;

		default:
			shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
			shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
			return;
		}
		shuffleButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Shuffles the activity list when SHUFFLE is chosen. The service's list gets the same mode and
	 * is reshuffled only when there is no activity list or hasSameOrder reports a different order.
	 * The mode is stored under "PLAYLIST_MODE", and commit writes it synchronously before the
	 * optional toast.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String confirmationText) {
		if (playlist != null) {
			playlist.shuffleMode = mode;

			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist as = audioService != null ? audioService.getPlaylist() : null;
		if (as != null) {
			as.shuffleMode = mode;

			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				if (playlist == null || ! as.hasSameOrder(playlist)) {
					as.shuffle();
				}
			}
		}

		updateShuffleIcon(mode);

		SharedPreferences prefs = getPlayerPrefs();
		if (prefs != null) {
			SharedPreferences.Editor edits = prefs.edit();
			if (edits != null) {
				edits.putString("PLAYLIST_MODE", mode.name());
				edits.commit();
			}
		}

		if (confirmationText != null && confirmationText.length() > 0) {
			showToast(confirmationText);
		}
	}

	/**
	 * OFF shows the repeat drawable in the inactive colour, ONE_TRACK the repeat-one drawable in
	 * the accent colour, and ALL_TRACKS the repeat drawable in the accent colour.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode mode) {
		ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatButton == null)
			return;

		int color;
		switch (mode) {
		case OFF:
			repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
			color = inactiveColor;
			break;

		case ONE_TRACK:
			repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
			color = accentColor;
			break;

		case ALL_TRACKS:
			repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
			repeatButton.setColorFilter(ThemeUtils.getThemeColor(this, R.attr.colorPrimary));
			color = accentColor;
			break;

		default:
			repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
			repeatButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
			return;
		}
		repeatButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Applies the mode to the service and the activity playlist, updates the icon and stores the
	 * mode under "REPEAT_MODE" before the optional toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String confirmationText) {
		if (audioService != null)
			audioService.setRepeatMode(mode);

		if (playlist != null)
			playlist.repeatMode = mode;

		updateRepeatIcon(mode);

		SharedPreferences prefs = getPlayerPrefs();
		if (prefs != null) {
			SharedPreferences.Editor edits = prefs.edit();
			if (edits != null) {
				edits.putString("REPEAT_MODE", mode.name());
				edits.commit();
			}
		}

		if (confirmationText != null && confirmationText.length() > 0) {
			showToast(confirmationText);
		}
	}

	// True when this activity's playlist is the one loaded into the audio service.
	private boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Resolves the cache entry's file name to a path through the cache service and checks that the
	 * file exists; null or empty names and a missing service give false. CacheSyncTask calls it
	 * from its worker thread.
	 */
	private boolean isCachedFilePresent(String path) {
		return cacheService != null && path != null && path.length() > 0
				&& new File(cacheService.getItemFile(path)).exists();
	}

	/**
	 * Asks the PlaylistManager to load the saved playlist file if it is no older than
	 * maxAgeMillis; the answer comes as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent("com.ixlerel.dev14581.app648897.Audioplayer_1585491016_1efeb23573.PlaylistManager.action.LOAD", null, this, Audioplayer_1585491016_1efeb23573_PlaylistManager.class);
		loadIntent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", "Audioplayer_1585491016_1efeb23573_playlist.json");
		loadIntent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * An empty playlist carrying the id, modes and owner class is stored as the manager's current
	 * playlist before the EXPAND intent is sent; the intent carries the resource ids of files,
	 * titles, descriptions and types, and asks for a save afterwards. The result arrives as
	 * PLAYLIST_EXPANDED or ERROR, and the refresh animation runs until then.
	 */
	private void expandPlaylist() {
		Intent refreshIntent = new Intent("com.ixlerel.dev14581.app648897.Audioplayer_1585491016_1efeb23573.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1585491016_1efeb23573_PlaylistManager.class);
		Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);

		pe.id = "Audioplayer_1585491016_1efeb23573/playlist_0";
		pe.loadMode = Playlist.LoadMode.AUTOMATIC;
		pe.shuffleMode = getShuffleModeOrDefault();
		pe.repeatMode = getRepeatModeOrDefault();
		pe.ownerClassName = getClass().getName();

		Audioplayer_1585491016_1efeb23573_PlaylistManager.setCurrentPlaylist(pe.build());

		refreshIntent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1585491016_1efeb23573_track_files);
		refreshIntent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1585491016_1efeb23573_track_titles);
		refreshIntent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1585491016_1efeb23573_track_descriptions);
		refreshIntent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1585491016_1efeb23573_track_types);

		refreshIntent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", "Audioplayer_1585491016_1efeb23573_playlist.json");
		refreshIntent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(refreshIntent);

		startRefreshAnimation();
	}

	/**
	 * Creates the adapter once and afterwards only swaps its playlist. Pending autoplay runs only
	 * when the service is stopped, or is paused on another list.
	 */
	private void refreshPlaylistAdapter() {
		if (recyclerView == null)
			return;

		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1585491016_1efeb23573));
		}
		else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}

		// The saved scroll position is applied every time the adapter gets a playlist.
		restoreListPosition();

		if (playlist != null && audioService != null) {
			// Autoplay happens only when the service is stopped, or paused on another list. For
			// example, with the service playing another list neither condition holds, so nothing
			// plays, yet autoPlayTrack is still cleared. Without any autoplay request the method
			// returns early and leaves autoPlayPending untouched.
			if (autoPlayTrack >= 0) {
				boolean isPlayingList = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && ! isPlayingList)) {
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else if (autoPlayPending) {
				boolean isPlayingList = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && ! isPlayingList)) {
					playTrackAt(0);
				}
			}
			else {
				return;
			}

			autoPlayPending = false;
		}
	}

	/**
	 * loadSavedRepeatMode supplies OFF when nothing is stored, so the fallback to the playlist's
	 * or service's mode is reached only when getPlayerPrefs returns null.
	 */
	private Playlist.RepeatMode getRepeatModeOrDefault() {
		Playlist.RepeatMode mode = loadSavedRepeatMode();
		if (mode == null) {
			mode = playlist != null ? playlist.repeatMode : audioService != null ? audioService.getRepeatMode() : Playlist.RepeatMode.OFF;
		}
		return mode;
	}

	/**
	 * As with repeat: the stored value, or SEQUENTIAL when none is stored, wins; the playlist or
	 * service fallback applies only when no preferences object is returned.
	 */
	private Playlist.ShuffleMode getShuffleModeOrDefault() {
		Playlist.ShuffleMode mode = loadSavedShuffleMode();
		if (mode == null) {
			mode = playlist != null ? playlist.shuffleMode : audioService != null ? audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL;
		}
		return mode;
	}

	private SharedPreferences getPlayerPrefs() {
		// Mode 0 is MODE_PRIVATE; this file holds the shuffle and repeat modes under
		// "PLAYLIST_MODE" and "REPEAT_MODE".
		return getSharedPreferences("com.ixlerel.dev14581.app648897.AudioActivity", 0);
	}

	private Playlist.RepeatMode loadSavedRepeatMode() {
		SharedPreferences prefs = getPlayerPrefs();
		return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
				: null;
	}

	private Playlist.ShuffleMode loadSavedShuffleMode() {
		SharedPreferences prefs = getPlayerPrefs();
		return prefs != null
				? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
	}

	// Move to the saved position in the list
	private void restoreListPosition() {
		// getPreferences uses a file private to this activity class; without a stored "listIndex"
		// the list scrolls to 0.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int position = prefs.getInt("listIndex", 0);

			if (layoutManager != null) {
				layoutManager.scrollToPosition(position);
			}
		}
	}

	/**
	 * Writes the first fully visible row and, with a playlist, its playerState name and current
	 * index, and commits them synchronously.
	 */
	private void saveListPosition() {
		if (layoutManager == null)
			return;

		int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();

		// If a list item covers the whole page the position will be -1
		if (firstCompletelyVisibleItemPosition == -1) {
			firstCompletelyVisibleItemPosition = 0;
		}

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", firstCompletelyVisibleItemPosition);

				if (playlist != null) {
					edit.putString("playerState", playlist.playerState.name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}

				edit.commit();
			}
		}
	}

	/**
	 * The activity's playlist becomes the manager's current playlist before the SAVE intent is
	 * sent; the manager writes it to the named file.
	 */
	private void savePlaylist() {
		Intent saveIntent = new Intent("com.ixlerel.dev14581.app648897.Audioplayer_1585491016_1efeb23573.PlaylistManager.action.SAVE", null, this, Audioplayer_1585491016_1efeb23573_PlaylistManager.class);
		saveIntent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", "Audioplayer_1585491016_1efeb23573_playlist.json");
		Audioplayer_1585491016_1efeb23573_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	private void resetBlink() {
		// Does nothing until currentTimeView has been looked up, stops the blink and leaves the time text visible.
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Brings the cache state of every playlist item in line with the cached files and the player.
	 */
	final class CacheSyncTask extends AsyncTask {
		/**
		 * Set by the caller before execute; the background work reads the playlist and both
		 * services through it.
		 */
		Audioplayer_1585491016_1efeb23573 activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			// Runs on a worker thread. Each playlist item's cache entry is made to match the cache
			// setting, the file on disk and the player state. The result tells onPostExecute
			// whether any entry changed.
			Playlist list = activity.playlist;
			boolean changed = false;
			if (list != null && activity.cacheService != null) {
				boolean cacheEnabled = CacheSettings.isCacheEnabled();
				boolean queueEnabled = CacheSettings.isQueueEnabled();
				if (activity.audioService != null) {
					boolean isPlayingList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					// When another list is playing, AudioItem.empty() is compared instead of a
					// real current item; isCurrent is used only together with isPlayingList.
					AudioItem currentItem = isPlayingList ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					// isCancelled is checked each iteration, so cancel(true) from onStop ends the
					// loop between items.
					for (int i = 0; i < count && ! isCancelled(); i++) {
						AudioItem ai = activity.playlist.getItem(i);
						if (ai == null)
							continue;

						String key = ai.uri;
						boolean isCurrent = ai.isSameAs(currentItem);
						if (activity.cacheService.containsItem(key)) {
							CacheItem cacheItem = activity.cacheService.getItem(key);
							if (cacheItem.cached) {
								// A cached flag is cleared when caching is off or the file is
								// gone; e.g. with caching disabled every cached entry loses its
								// flag and changed becomes true.
								if (! (cacheEnabled && activity.isCachedFilePresent(cacheItem.fileName))) {
									activity.cacheService.setItemFlag(key, false);
									changed = true;
								}
							}
							else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								if (cacheEnabled && activity.isCachedFilePresent(cacheItem.fileName)) {
									activity.cacheService.setItemFlag(key, true);
								}
								else {
									activity.cacheService.setItemStatus(key, CacheItem.CacheState.NONE);
								}
								changed = true;
							}

							CacheItem.CacheState state = cacheItem.state;
							// With queueing enabled, queued cacheable items that are not live
							// streams are sent to download again; entries left in PLAYING or
							// STREAMING while they are not the service's current item become
							// STOPPED.
							if (queueEnabled && state == CacheItem.CacheState.QUEUED) {
								if (ai.isCacheable() && ! ai.type.isLiveStream()) {
									activity.cacheService.downloadDefault(ai.uri);
								}
							}
							else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
									&& (! isPlayingList || ! isCurrent)) {
								activity.cacheService.setItemStatus(key, CacheItem.CacheState.STOPPED);
								changed = true;
							}
						}

						// The service's current item gets STREAMING or PLAYING while playing,
						// PAUSED while paused; in any other player state the item is skipped
						// without a status change.
						if (isPlayingList && isCurrent) {
							CacheItem.CacheState newState;
							if (activity.audioService.isPlaying()) {
								newState = activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
							}
							else {
								if (! activity.audioService.isPaused())
									continue;
								newState = CacheItem.CacheState.PAUSED;
							}
							activity.cacheService.setItemStatus(key, newState);
							changed = true;
						}
					}
				}
				else {
					// Without a player service only the cached flags are checked against the
					// files; playback states are left alone.
					int count = activity.playlist.size();
					for (int i = 0; i < count && ! isCancelled(); i++) {
						AudioItem ai = activity.playlist.getItem(i);
						if (ai == null)
							continue;

						String key = ai.uri;
						if (! activity.cacheService.containsItem(key))
							continue;

						CacheItem cacheItem = activity.cacheService.getItem(key);
						if (cacheItem.cached) {
							if (cacheEnabled && activity.isCachedFilePresent(cacheItem.fileName))
								continue;
							activity.cacheService.setItemFlag(key, false);
						}
						else {
							if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
								continue;
							if (cacheEnabled && activity.isCachedFilePresent(cacheItem.fileName)) {
								activity.cacheService.setItemFlag(key, true);
							}
							else {
								activity.cacheService.setItemStatus(key, CacheItem.CacheState.NONE);
							}
						}
						changed = true;
					}
				}
			}
			return changed;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The Boolean from doInBackground is unboxed here; rows are redrawn only when the task
			// was not cancelled, something changed and the list still exists.
			Boolean changed = (Boolean) result;
			if (! isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
