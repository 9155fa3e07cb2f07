/*
 * Shows an audio playlist in a RecyclerView above a control bar (play, pause, previous, next,
 * shuffle, repeat, seek bar) and drives playback through a bound AudioService, with per-track
 * caching through a bound AudioCacheService. The playlist is either built at once from resource
 * arrays or, when it is expandable, loaded or expanded by the PlaylistManager service, which
 * answers with local broadcasts handled by PlaylistManagerReceiver. onStart binds both services
 * and registers the receivers, and onStop saves the playlist, cancels the cache sync, unbinds and
 * unregisters. Playback commands go to the service as Intents through startService, while the
 * bound reference is used to read state and hand over the playlist. Shuffle and repeat modes are
 * kept in SharedPreferences. A per-track context menu offers a track info dialog filled by
 * background tasks, setting a track as ringtone, notification or alarm after permission checks,
 * sharing, and cache actions.
 */
package com.ixlerel.dev14581.app648897;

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
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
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

public class Audioplayer_1585491112_daadf2f58f extends AndromoActivity
  implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
  /**
   * Context menu group IDs; onCreateItemContextMenu stores the track position as the item ID, so
   * onContextItemSelected reads the action from the group and the track from the item ID. The
   * track info entry uses the literal group 6.
   */
  private static final int ACTION_LIST_CONTEXT_MENU_SET_AS_RINGTONE = 1;
  private static final int ACTION_LIST_CONTEXT_MENU_SET_AS_NOTIFICATION = 2;
  private static final int ACTION_LIST_CONTEXT_MENU_SET_AS_ALARM = 3;
  private static final int ACTION_LIST_CONTEXT_MENU_SHARE = 4;
  /**
   * Request code for the system write-settings screen; onActivityResult matches on it to continue
   * a pending set-as-sound request.
   */
  private static final int REQUEST_MANAGE_WRITE_SETTINGS = 50;
  /**
   * Dialog IDs for showDialog; parts of the code use the literals 3 and 2 directly
   * (removeDialog(3), showDialog(2)), so these values must stay in step with them.
   */
  static final int PROGRESS_DIALOG_GETTING_TRACK_INFO = 3;
  static final int DIALOG_TRACK_INFO = 2;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  private LocalBroadcastManager broadcastManager;
  private AudioServiceReceiver audioServiceReceiver;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  private MenuItem refreshMenuItem;
  private Playlist playlist;
  /**
   * Set to null when the cache service disconnects.
   */
  private CacheState activeInfoTask;
  /**
   * Started each time the cache service connects and cancelled in onStop, so a sync never outlives
   * the visible activity.
   */
  private CacheSyncTask cacheTask;
  /**
   * True when the track arrays hold entries that PlaylistManager must expand; this decides whether
   * the refresh menu is kept, whether onStop saves the playlist and whether onRestart reloads it.
   */
  private boolean playlistExpandable;
  /**
   * Whether the refresh menu item is kept in onCreateOptionsMenu; saved across recreation.
   */
  private boolean refreshNeeded;
  /**
   * Records that the refresh spinner was asked for before the menu existed, so onCreateOptionsMenu
   * starts it once the item is found.
   */
  private boolean progressWhenReady;
  /**
   * Set true in onRetainCustomNonConfigurationInstance and false again in onPause.
   */
  private boolean retainingInstance;
  /**
   * When true, track 0 is played once both the playlist and the service are ready; onCreate resets
   * it to false.
   */
  private boolean pendingAutoPlay;
  /**
   * Track index from the starting Intent's "AutoPlayTrack" extra, or -1 for none; it is consumed
   * once by onServiceConnected or refreshPlaylistView.
   */
  private int autoPlayTrack = -1;
  /**
   * Together with pendingTrackIndex, remembers a set-as-sound request across the permission
   * dialogs and the settings screen; -1 in both means nothing is pending, and every exit path
   * resets the pair together.
   */
  private int permissionRequestCode = -1;
  private int pendingTrackIndex = -1;
  /**
   * Refreshed from PodcastPreferences in onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;
  /**
   * Start values for the control tints; applyToolbarColors replaces both from the toolbar theme or
   * the palette swatch.
   */
  private int activeColor = -536870913;
  private int inactiveColor = -536870913;
  /**
   * serviceBound becomes true in onServiceConnected, while bindRequested is set as soon as
   * bindService is called; onStart uses both to avoid binding twice and onStop unbinds when either
   * is set, even if the connection has not arrived yet.
   */
  private boolean serviceBound = false;
  private boolean bindRequested = false;
  private AudioService audioService;
  private AudioCacheService cacheService;
  private boolean cacheBound;
  private boolean ringtoneMenuEnabled = true;
  private boolean notificationMenuEnabled = true;
  private boolean alarmMenuEnabled = true;
  private boolean shareMenuEnabled = true;
  private boolean shareOptionEnabled = true;
  private String statusText;
  private TextView trackTitleView;
  private TextView totalTimeView;
  private TextView currentTimeView;
  private SeekBar seekBar;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Flipped on each blinker tick to alternate the current-time label between visible and
   * invisible.
   */
  private boolean blinkVisible = false;
  private int toolbarColor;
  /**
   * Shared by all instances; isParentReachable asks it whether the parent screen can be reached.
   */
  private static AndromoActivity.ParentChecker parentResolver = new AndromoActivity.ParentChecker();
  private static boolean enabled = true;
  /**
   * Created with the activity on its thread, so Runnables posted from task callbacks run there and
   * may touch dialogs and views.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation recorded in onCreate.
   */
  private int displayRotationValue = -1;

  /**
   * State of the track info dialog; onSaveInstanceState writes all of it and onCreate reads it
   * back, so an open or loading dialog survives recreation.
   */
  int trackInfoScrollY;
  private View trackInfoView;
  AudioItem trackInfoItem;
  boolean showingTrackInfo;
  TrackInfoTask trackInfoTask;
  int iconResId = -1;

  /**
   * The stream URL whose status query last failed with a no-status-page or bad-HTML error;
   * differsFromLastHtml uses it to skip asking again. volatile makes a write from a task callback
   * on another thread visible to the UI thread.
   */
  volatile String lastBadHtml;

  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Receives the playback service and reconciles its playlist with the one shown here before
   * applying any pending autoplay.
   */
  private ServiceConnection playbackConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
      // The binder only holds a reference to the service, so get() may yield null; every later use
      // below checks audioService first.
      audioService = ((AudioService)((ServiceBinder)service).serviceRef.get());
      serviceBound = true;
      refreshPlaybackUi();

      // A paused track of this list makes the current time blink, as the Paused broadcast does.
      if ((audioService != null) && (isPlayingPlaylist()) && (audioService.getState() == AudioService.PlaybackState.Paused))
        startBlinking();

      if ((playlist != null) && (audioService != null)) {
        Playlist servicePlaylist = audioService.getPlaylist();
        // A service with no playlist, or an empty one, simply takes this activity's list, starting
        // from index 0 with autoplay turned off.
        if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
        {
          audioService.setPlaylist(playlist);
          audioService.startIndex = 0;
          audioService.setAutoPlay(false);
        } else if (playlist.isSameAs(servicePlaylist)) {
          playlist = servicePlaylist;
          audioService.startIndex = 0;
          audioService.setAutoPlay(false);

          PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
        // An explicit track from the Intent wins over the generic autoplay of track 0; both flags
        // are cleared once used so a later reconnect does not replay.
        if (autoPlayTrack >= 0) {
          playTrack(autoPlayTrack);
          autoPlayTrack = -1;
          pendingAutoPlay = false;
        } else if (pendingAutoPlay) {
          playTrack(0);
          pendingAutoPlay = false;
        }
      }

      // Runs even when no playlist exists yet, because the modes come from preferences.
      updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its old reference until onDestroy.
      serviceBound = false;
    }
  };

  private ServiceConnection cacheConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
      // The cache service is pointed at the shared cache file name, then asked to load this
      // activity's own cache file if it is there, before the sync task reads it.
      cacheService = ((AudioCacheService)((ServiceBinder)service).serviceRef.get());
      cacheBound = true;
      cacheService.setCurrentFilename("audio_cache.dat");
      cacheService.loadIfNotMissing("Audioplayer_1585491112_daadf2f58f_cache.dat");
      // The cache entries of this playlist are brought in line with the files and playback.
      cacheTask = new CacheSyncTask();
      cacheTask.owner = Audioplayer_1585491112_daadf2f58f.this;
      cacheTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      cacheBound = false;
      activeInfoTask = null;
    }
  };

  /**
   * Ticks while a track of this list is paused, toggling the current-time label; stopBlinking
   * stops it and forces the label visible again.
   */
  private BlinkTimer blinker = new BlinkTimer(new Runnable()
  {
    @Override
    public final void run()
    {
      if (currentTimeView != null) {
        if (blinkVisible) {
          currentTimeView.setVisibility(View.VISIBLE);
        } else {
          currentTimeView.setVisibility(View.INVISIBLE);
        }
        blinkVisible = !blinkVisible;
      }
    }
  });

  /**
   * Polls the service position into the seek bar and time label, rescheduling itself every 1000 ms
   * only while the service is playing; it ends when playback stops or when onStop clears seekBar.
   */
  private Runnable progressUpdater = new Runnable()
  {
    @Override
    public final void run()
    {
      if ((audioService == null) || (seekBar == null)) {
        return;
      }

      int position = audioService.getCurrentPosition();
      // A position of -1 means the service has none, shown as 0 and "0:00".
      if (position != -1) {
        seekBar.setProgress(position);
        setCurrentTimeText(TimeFormatter.format(position));
      } else {
        seekBar.setProgress(0);
        setCurrentTimeText("0:00");
      }

      if (audioService.isPlaying())
        seekBar.postDelayed(progressUpdater, 1000L);
    }
  };

  /**
   * Builds share text from an item: title, then any of artist, album and year in parentheses
   * joined by ", ", then the URI for remote items; without a title the URI alone is used. E.g.
   * title "Song", artist "A", no album, year "2001" gives "Song (A, 2001)". The text is then
   * placed into the listening_to string.
   */
  private String formatNowPlaying(AudioItem item)
  {
    String text = "";

    if (item != null) {
      if ((item.title != null) && (item.title.length() > 0))
      {
        text = item.title;
        String artist = item.artist;
        String album = item.album;
        String year = item.year;

        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        // The parentheses are added only when at least one of the three parts is non-empty; with
        // only a year the result is "Title (2001)".
        if ((hasArtist) || (hasAlbum) || (hasYear))
        {
          text = text + " (";
          if (hasArtist) {
            text = text + artist;
            if (hasAlbum) {
              text = text + ", " + album;
            }
            if (hasYear)
              text = text + ", " + year;
          }
          else {
            if (hasAlbum) {
              text = text + album;
              if (hasYear) {
                text = text + ", " + year;
              }
            }
            else if (hasYear) {
              text = text + year;
            }

          }

          text = text + ")";
        }

        // Remote items get their URI appended after one space so the shared text points to the
        // stream.
        if (item.isRemote())
        {
          if (text.length() > 0)
            text = text + " ";
          text = text + item.uri;
        }
      }
      else
      {
        String uri = item.uri;

        if ((uri != null) && (uri.length() > 0))
          text = item.uri;
      }
    }

    return getString(R.string.listening_to, new Object[] { text });
  }

  /**
   * Stores the pending request, then checks WRITE_EXTERNAL_STORAGE; a result other than 0
   * (PERMISSION_GRANTED) means it is missing. If a rationale is due, a confirm dialog asks first;
   * otherwise the system prompt is shown at once, and onRequestPermissionsResult finishes the job
   * with the same request code. When the permission is already held the sound is set right away.
   */
  private void saveWithPermission(int requestCode, int trackIndex)
  {
    permissionRequestCode = requestCode;
    pendingTrackIndex = trackIndex;
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
              permissionRequestCode = -1;
              pendingTrackIndex = -1;
              return;
            case DialogInterface.BUTTON_POSITIVE:
              // The stored request code is reused so onRequestPermissionsResult can tell which
              // sound type was wanted.
              ActivityCompat.requestPermissions(Audioplayer_1585491112_daadf2f58f.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, permissionRequestCode);
              return;
            }

            // Any other button also drops the pending request, so a stale index can never be
            // applied later.
            permissionRequestCode = -1;
            pendingTrackIndex = -1;
          }
        }
        , new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialog)
          {
            // Dismissing the dialog with back or outside touch clears the pending request as well.
            permissionRequestCode = -1;
            pendingTrackIndex = -1;
          }
        });
      }
      else
      {
        ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestCode);
      }
      return;
    }
    // Request codes 1, 2 and 3 map to sound types 1 (ringtone), 2 (notification) and 4 (alarm),
    // matching getSoundTypeName; passing 3 straight through would throw there.
    switch (requestCode) {
    case 2:
      setTrackAsSound(trackIndex, 2);
      break;
    case 1:
      setTrackAsSound(trackIndex, 1);
      break;
    case 3:
      setTrackAsSound(trackIndex, 4);
    }

    permissionRequestCode = -1;
    pendingTrackIndex = -1;
  }
  /**
   * Asks the PlaylistManager service to load the saved playlist JSON; the maximum age in
   * milliseconds goes along as an extra. The answer arrives as PLAYLIST_LOADED or
   * PLAYLIST_NOT_LOADED, and the latter leads to expandPlaylist.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent intent = new Intent("com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.action.LOAD", null, this, Audioplayer_1585491112_daadf2f58f_PlaylistManager.class);

    intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", "Audioplayer_1585491112_daadf2f58f_playlist.json");

    intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * Called from the info task callbacks; the task and item references are cleared first, so
   * onSaveInstanceState no longer records a fetch in progress. The dialog work is posted to the
   * handler so it runs on the activity's thread.
   */
  void showTrackInfo(final AudioItem item, final StreamInfo info)
  {
    trackInfoTask = null;
    trackInfoItem = null;
    if (handler != null) {
      handler.post(new Runnable()
      {
        @Override
        public final void run() {
          // The progress dialog (ID 3) is removed, not just dismissed, so it is rebuilt fresh for
          // the next request before the info dialog (ID 2) is shown with its scroll reset to the
          // top.
          removeDialog(3);
          setTrackInfo(item, info);
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          differsFromLastHtml(item.uri);
        }
      });
    }
  }

  /**
   * Fills the dialog fields: with real stream info the description is appended to the title after
   * a blank line, and the shoutcast section becomes five lines (status, current and unique
   * listeners, peak, max, bitrate). Artist, album and year are always cleared here, so
   * onPrepareDialog hides those sections.
   */
  private void setTrackInfo(AudioItem item, StreamInfo info)
  {
    String shoutcast;
    // StreamInfo.empty() is compared by reference, so only that exact object counts as "no info".
    if ((info != null) && (info != StreamInfo.empty())) {
      String lineSeparator = System.getProperty("line.separator");
      trackInfoTitle = info.getDescription().length() > 0 ? item.title + lineSeparator + lineSeparator + info.getDescription() : item.title;
      shoutcast = new StringBuilder()
        .append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
        .append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(lineSeparator)
        .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))).append(lineSeparator)
        .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))).append(lineSeparator)
        .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate))).toString();
    } else {
      trackInfoTitle = item.title;
      shoutcast = "";
    }
    trackInfoShoutcast = shoutcast;
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.description;
  }

  /**
   * Applies the mode to both the local list and the service's list, persists it under
   * PLAYLIST_MODE, and shows the message if one is given.
   */
  private void setShuffleMode(Playlist.ShuffleMode mode, String message)
  {
    if (playlist != null) {
      playlist.shuffleMode = mode;
      if (mode == Playlist.ShuffleMode.SHUFFLE)
        playlist.shuffle();
    }
    Playlist servicePlaylist = null;
    if (audioService != null)
      servicePlaylist = audioService.getPlaylist();
    if (servicePlaylist != null) {
      servicePlaylist.shuffleMode = mode;
      // The service list is shuffled only when there is no local list or its order differs from
      // the local one, so lists that already match after the local shuffle are not shuffled a
      // second time.
      if ((mode == Playlist.ShuffleMode.SHUFFLE) && (((playlist != null) && (!servicePlaylist.hasSameOrder(playlist))) || (playlist == null)))
        servicePlaylist.shuffle();
    }
    updateShuffleIndicator(mode);
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        // commit writes synchronously, so getShuffleMode read right after sees the new value.
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  /**
   * Sequential mode resets the shuffle icon and gives it the inactive tint; shuffle mode keeps the
   * icon and switches to the active tint.
   */
  private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
    ImageButton indicator = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (indicator != null)
      switch (mode)
      {
      default:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        break;
      case SEQUENTIAL:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        break;
      case SHUFFLE:
        indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
      }
  }

  /**
   * Pushes the mode to the service first, then the local list, the indicator and the REPEAT_MODE
   * preference; the toast appears only for a non-empty message.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String message) {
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
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  /**
   * Off uses the plain repeat icon with the inactive tint; all-tracks keeps that icon with the
   * active tint, and one-track switches to the repeat-one icon.
   */
  private void updateRepeatIndicator(Playlist.RepeatMode mode)
  {
    ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
    if (indicator != null)
      switch (mode)
      {
      default:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        break;
      case OFF:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        break;
      case ALL_TRACKS:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        indicator.setColorFilter(ThemeUtils.getThemeColor(this, R.attr.colorPrimary));
        // This later call replaces the theme-colour filter set on the line before, so the final
        // tint is activeColor.
        indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        break;
      case ONE_TRACK:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
        indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
      }
  }

  /**
   * Exactly one of play and pause is visible: pause only when playing is true and the service is
   * playing this activity's list. The buttons are looked up lazily and cached.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    boolean showPause = playing && isPlayingPlaylist();

    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (playButton != null) {
      if (showPause) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (pauseButton != null)
      if (showPause) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }

  }

  private boolean isCachedFileAvailable(String key)
  {
    // True only with a bound cache service, a non-empty key and an existing file at the path the
    // service derives from that key.
    return (cacheService != null) && (key != null) && (key.length() > 0)
      && (new File(cacheService.getItemFile(key)).exists());
  }

  /**
   * Used when system settings cannot be written yet: after confirmation it opens the
   * write-settings screen for this package, and onActivityResult resumes with the stored request
   * code and track index if access was granted.
   */
  private void requestWriteSettingsPermission(int requestCode, int trackIndex)
  {
    permissionRequestCode = requestCode;
    pendingTrackIndex = trackIndex;
    showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_NEGATIVE:
          permissionRequestCode = -1;
          pendingTrackIndex = -1;
          return;
        case DialogInterface.BUTTON_POSITIVE:
          Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
          intent.setData(Uri.parse("package:" + "com.ixlerel.dev14581.app648897"));
          startActivityForResult(intent, REQUEST_MANAGE_WRITE_SETTINGS);
          return;
        }

        permissionRequestCode = -1;
        pendingTrackIndex = -1;
      }
    }
    , new DialogInterface.OnCancelListener()
    {
      @Override
      public final void onCancel(DialogInterface dialog)
      {
        permissionRequestCode = -1;
        pendingTrackIndex = -1;
      }
    });
  }

  // Hands the service the given playlist, keeping the position of the track it is playing.
  private void syncServicePlaylist(Playlist newPlaylist)
  {
    // When the service's list equals this activity's list nothing is re-indexed; otherwise a new
    // list that is not even the same as the old one is dropped without reaching the service. The
    // callers in PlaylistManagerReceiver assign the new list to playlist before calling, so both
    // names refer to one object there.
    if ((audioService != null) && (newPlaylist != null)) {
      Playlist oldPlaylist = audioService.getPlaylist();
      if (oldPlaylist != null) {
        // ensureLoaded is called before every isEqualTo call here.
        Playlist.ensureLoaded();
        if (!oldPlaylist.isEqualTo(playlist)) {
          if (!oldPlaylist.isSameAs(newPlaylist)) {
            return;
          }
          // The old list's current index is kept only if its item is what the service is playing;
          // otherwise the service's current item is searched in the new list by identity, then by
          // URI. E.g. old index 3 but the service plays item X, found at 5 in the new list, gives
          // index 5.
          int index = oldPlaylist.getCurrentIndex();
          if ((index == -1) || (!AudioItem.areSame(oldPlaylist.getItem(index), audioService.getCurrentItem()))) {
            AudioItem current = audioService.getCurrentItem();
            if (current != null) {
              index = newPlaylist.indexOf(current);
              if (index == -1) {
                index = newPlaylist.indexOfUri(current.uri);
              }
            } else {
              index = -1;
            }
          }
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // Copying the service state into the list lets saveListPosition record the real player
        // state.
        newPlaylist.playerState = audioService.getState();
      }
      audioService.setPlaylist(newPlaylist);
      audioService.startIndex = 0;
    }
  }

  /**
   * One listener serves both buttons and tells them apart by the button constant; back or outside
   * touch goes to the separate cancel listener.
   */
  private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
  {
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
  }

  private boolean differsFromLastHtml(String url)
  {
    // False for a null URL or for the URL that last failed, so such streams are not queried again.
    return (url != null) && (!url.equals(lastBadHtml));
  }

  /**
   * A single Toast is created lazily and reused, so each message updates that one toast; empty and
   * null messages are ignored.
   */
  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0)) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * The view is looked up once and cached; onStop does not clear it.
   */
  private void setTotalTimeText(String text)
  {
    if (totalTimeView == null) {
      totalTimeView = ((TextView)findViewById(R.id.time_total));
    }
    if (totalTimeView != null)
      totalTimeView.setText(text);
  }

  /**
   * A color of -1 means none was given: the text color of the toolbar theme, if any, becomes the
   * active color, otherwise the previous one stays. The inactive color is derived from the active
   * one when a toolbar theme exists and otherwise equals it. Shuffle and repeat are tinted
   * inactive here; updateModeIndicators later gives the active mode its active tint.
   */
  private void applyToolbarColors(int color)
  {
    if (color == -1) {
      int themeResId = ThemeUtils.getThemeResourceId(this, R.attr.toolbar_theme);
      if (themeResId != 0) {
        color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeResId));
        activeColor = color;
      }
    } else {
      activeColor = color;
    }
    inactiveColor = activeColor;
    int toolbarThemeResId = ThemeUtils.getThemeResourceId(this, R.attr.toolbar_theme);
    if (toolbarThemeResId != 0)
      inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, toolbarThemeResId), activeColor);

    ImageView playIcon = (ImageView)findViewById(R.id.play);
    if (playIcon != null) {
      playIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pauseIcon = (ImageView)findViewById(R.id.pause);
    if (pauseIcon != null) {
      pauseIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }
    TextView title = (TextView)findViewById(R.id.track_title);
    if (title != null) {
      title.setTextColor(activeColor);
    }
    TextView currentTime = (TextView)findViewById(R.id.time_current);
    if (currentTime != null) {
      currentTime.setTextColor(activeColor);
    }
    ImageView prevIcon = (ImageView)findViewById(R.id.prev);
    if (prevIcon != null) {
      prevIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView nextIcon = (ImageView)findViewById(R.id.next);
    if (nextIcon != null) {
      nextIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
    if (shuffle != null) {
      shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeat != null) {
      repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
    }
    TextView totalTime = (TextView)findViewById(R.id.time_total);
    if (totalTime != null)
      totalTime.setTextColor(activeColor);
  }

  /**
   * Checks in order that external storage is mounted, a playlist exists and the index is valid,
   * then refuses live streams and, for ringtones, devices without telephony. Otherwise
   * SetRingtoneService receives the item, the playlist folder and the type; each failure shows a
   * long toast instead.
   */
  private void setTrackAsSound(int trackIndex, int soundType)
  {
    if (isExternalStorageMounted()) {
      if (playlist != null) {
        AudioItem item = null;
        if (playlist.isValidIndex(trackIndex))
          item = playlist.getItem(trackIndex);
        if (item != null) {
          if (item.type.isLiveStream())
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getSoundTypeName(soundType) }), Toast.LENGTH_LONG).show();
          else if ((!hasTelephony()) && (soundType == 1)) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          } else {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.ixlerel.dev14581.app648897.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.ixlerel.dev14581.app648897.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            intent.putExtra("com.ixlerel.dev14581.app648897.SetRingtoneService.RINGTONE_TYPE", soundType);
            startService(intent);
          }
        }
        else
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      }
      else
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
    else
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getSoundTypeName(soundType) }), Toast.LENGTH_LONG).show();
  }

  private void setCurrentTimeText(String text)
  {
    if (currentTimeView == null) {
      currentTimeView = ((TextView)findViewById(R.id.time_current));
    }
    if (currentTimeView != null)
      currentTimeView.setText(text);
  }

  /**
   * Marks the index current, reads the item through the adapter (adapter positions equal playlist
   * indexes), hands this playlist to the service and sends a play command carrying TRACK_INDEX.
   * Nothing is sent while the item or the service reference is missing.
   */
  private void playTrack(int index)
  {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }

    AudioItem item = null;
    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
    if (adapter != null)
      item = (AudioItem)adapter.getItem(index);
    if (item != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.startIndex = 0;
        audioService.setAutoPlay(false);

        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.TRACK_INDEX", index);

        startService(playIntent);
        // Clearing the cached title view makes refreshPlaybackUi's title condition true, so the
        // new track's now-playing text replaces the old title.
        trackTitleView = null;
        // After a disconnect the reference still exists but the binding does not; binding again
        // lets onServiceConnected refresh the UI.
        if (!serviceBound) {
          bindRequested = true;
          bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        } else {
          refreshPlaybackUi();
        }
      }
    }
  }

  /**
   * Returns "audio_event".
   */
  private static String getEventName()
  {
    return "Audio".toLowerCase() + "_event";
  }

  /**
   * Maps sound type 1 to the ringtone label (case 1 leaves the switch and reaches the last
   * return), 2 to notification and 4 to alarm; any other value, 3 included, throws
   * IllegalArgumentException.
   */
  private String getSoundTypeName(int soundType) {
    switch (soundType) {
    default:
      throw new IllegalArgumentException("Invalid type: " + soundType);
    case 2:
      return getString(R.string.notification_sound);
    case 4:
      return getString(R.string.alarm_sound);
    case 1:
    }
    return getString(R.string.ringtone);
  }

  /**
   * The text is also remembered in statusText, which is saved across recreation and compared with
   * the no_track string elsewhere.
   */
  private void setTitleText(String text)
  {
    statusText = text;
    if (trackTitleView == null) {
      trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (trackTitleView != null)
      trackTitleView.setText(text);
  }

  /**
   * Publishes a fresh playlist shell (id, automatic load mode, current modes, owner class) as the
   * manager's current list, then asks the manager to expand the four track resource arrays and
   * save the result afterwards. The refresh spinner runs until PLAYLIST_EXPANDED or an
   * ERROR_EXPANDING status arrives.
   */
  private void expandPlaylist()
  {
    Intent intent = new Intent("com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1585491112_daadf2f58f_PlaylistManager.class);

    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
    expander.id = "Audioplayer_1585491112_daadf2f58f/playlist_9";
    expander.loadMode = Playlist.LoadMode.AUTOMATIC;
    expander.shuffleMode = getShuffleMode();
    expander.repeatMode = getRepeatMode();
    expander.ownerClassName = getClass().getName();
    Audioplayer_1585491112_daadf2f58f_PlaylistManager.setCurrentPlaylist(expander.build());

    intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1585491112_daadf2f58f_track_files);

    intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1585491112_daadf2f58f_track_titles);

    intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1585491112_daadf2f58f_track_descriptions);

    intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1585491112_daadf2f58f_track_types);

    intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", "Audioplayer_1585491112_daadf2f58f_playlist.json");

    intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    startRefreshAnimation();
  }

  /**
   * Creates the adapter on first use with this activity as click and context-menu listener,
   * otherwise points the existing adapter at the current list, then scrolls back to the saved
   * position. Autoplay runs only when both the playlist and the service exist; otherwise the
   * requests stay pending for onServiceConnected.
   */
  private void refreshPlaylistView() {
    if (recyclerView == null) {
      return;
    }

    PlaylistAdapter adapter = null;
    if (recyclerView.getAdapter() == null)
    {
      adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1585491112_daadf2f58f);

      recyclerView.setAdapter(adapter);
    } else {
      adapter = (PlaylistAdapter)recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }

    restoreListPosition();

    if ((playlist != null) && (audioService != null))
    {
      boolean samePlaylist;
      if (autoPlayTrack >= 0) {
        samePlaylist = playlist.isSameAs(audioService.getPlaylist());
        // The requested track starts only if the service is stopped, or paused on a different
        // list, so a track already playing or paused in this list is left alone. autoPlayTrack is
        // cleared either way.
        if ((audioService.isStopped()) || ((audioService.isPaused()) && (!samePlaylist))) {
          playTrack(autoPlayTrack);
        }
        autoPlayTrack = -1;
      } else if (pendingAutoPlay) {
        samePlaylist = playlist.isSameAs(audioService.getPlaylist());
        if ((audioService.isStopped()) || ((audioService.isPaused()) && (!samePlaylist)))
          playTrack(0);
      } else {
        // Without any autoplay request the method returns here, so pendingAutoPlay is cleared only
        // after one of the branches above ran.
        return;
      }
      pendingAutoPlay = false;
    }
  }

  private SharedPreferences getPrefs()
  {
    // Mode 0 is MODE_PRIVATE; this named file holds the shuffle and repeat modes, apart from the
    // list position kept by getPreferences.
    return getSharedPreferences("com.ixlerel.dev14581.app648897.AudioActivity", 0);
  }

  /**
   * The saved preference wins; because loadSavedRepeatMode falls back to OFF, the playlist and
   * service fallbacks are reached only when no preferences object is available.
   */
  private Playlist.RepeatMode getRepeatMode()
  {
    Playlist.RepeatMode mode = loadSavedRepeatMode();
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.repeatMode;
      } else {
        if (audioService != null) {
          mode = audioService.getRepeatMode();
        } else {
          mode = Playlist.RepeatMode.OFF;
        }
      }
    }
    return mode;
  }

  private Playlist.ShuffleMode getShuffleMode() {
    Playlist.ShuffleMode mode = loadSavedShuffleMode();
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.shuffleMode;
      } else {
        if (audioService != null) {
          mode = audioService.getShuffleMode();
        } else {
          mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
      }
    }
    return mode;
  }

  /**
   * valueOf throws if the stored name is not a RepeatMode constant; a missing key yields OFF.
   */
  private Playlist.RepeatMode loadSavedRepeatMode() {
    Playlist.RepeatMode mode = null;
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      String name = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
      mode = Playlist.RepeatMode.valueOf(name);
    }
    return mode;
  }

  /**
   * A missing key yields SEQUENTIAL; an unknown stored name makes valueOf throw.
   */
  private Playlist.ShuffleMode loadSavedShuffleMode() {
    Playlist.ShuffleMode mode = null;
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      String name = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
      mode = Playlist.ShuffleMode.valueOf(name);
    }
    return mode;
  }

  /**
   * Reads the "listIndex" saved by saveListPosition from the activity's own preferences and
   * scrolls there; 0 is used when nothing was saved.
   */
  private void restoreListPosition() {
    int listIndex = 0;
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      listIndex = prefs.getInt("listIndex", 0);
      if (layoutManager != null)
        layoutManager.scrollToPosition(listIndex);
    }
  }

  /**
   * Saves the first fully visible row, or 0 when none is fully visible, along with the playlist's
   * player state and current track.
   */
  private void saveListPosition()
  {
    if (layoutManager == null) {
      return;
    }
    int position = layoutManager.findFirstCompletelyVisibleItemPosition();
    if (position == RecyclerView.NO_POSITION)
    {
      position = 0;
    }
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", position);
        if (playlist != null) {
          editor.putString("playerState", playlist.playerState.name());

          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * Looks up the seek bar if onStop cleared it, then zeroes the bar and the time label.
   */
  private void resetProgress()
  {
    if (seekBar == null) {
      seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTimeText("0:00");
  }

  /**
   * The check that gates most UI updates and every service broadcast: the service must hold a list
   * that isSameAs this one.
   */
  private boolean isPlayingPlaylist() {
    return (audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist()));
  }

  private boolean canWriteSettings()
  {
    // Before API 23 no runtime grant exists for writing settings, so it counts as allowed.
    return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
  }

  /**
   * Phone type 0 is PHONE_TYPE_NONE; a missing TelephonyManager is treated as having telephony.
   */
  private boolean hasTelephony() {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
    return (telephonyManager == null) || (telephonyManager.getPhoneType() != 0);
  }

  private void startBlinking() {
    if (blinker != null) {
      blinker.start();
    }
  }

  private static boolean isExternalStorageMounted() {
    // "mounted" is the value of Environment.MEDIA_MOUNTED.
    return "mounted".equals(Environment.getExternalStorageState());
  }

  /**
   * Expands the refresh item's action view as a busy indicator; before the menu exists the request
   * is parked in progressWhenReady.
   */
  private void startRefreshAnimation() {
    if (refreshMenuItem != null) {
      MenuItemCompat.expandActionView(refreshMenuItem);
      progressWhenReady = false;
    } else {
      progressWhenReady = true;
    }
  }

  private void stopRefreshAnimation() {
    if (refreshMenuItem != null) {
      MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    progressWhenReady = false;
  }

  /**
   * The seek bar is looked up again on every call because onStop clears it. When the service is
   * playing this list, the bar gets the duration as max, the current position, the total time and
   * a seek listener, and polling starts while playing; otherwise all controls fall back to the
   * no-track state.
   */
  private void refreshPlaybackUi()
  {
    seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (seekBar == null) {
      return;
    }

    boolean playingThisList = (audioService != null) && (isPlayingPlaylist());
    if (playingThisList) {
      seekBar.setEnabled(true);

      if (audioService.hasTrack()) {
        int intAudioLength = audioService.getDuration();

        seekBar.setMax(intAudioLength);
        // The title is replaced only when its view was reset or no real title is shown, so a text
        // set by a broadcast is not overwritten.
        if ((trackTitleView == null) || (statusText == null) || (statusText.equals(getString(R.string.no_track))))
        {
          setTitleText(audioService.getNowPlayingText());
        }

        int position = audioService.getCurrentPosition();
        if (position != -1) {
          seekBar.setProgress(position);
          setCurrentTimeText(TimeFormatter.format(position));
        } else {
          seekBar.setProgress(0);
          setCurrentTimeText("0:00");
        }

        int duration = audioService.getDuration();
        // A duration of -1 means unknown and is shown as "0:00".
        String durationText = duration != -1 ? TimeFormatter.format(duration) : "0:00";
        setTotalTimeText(durationText);

        if (audioService.isPlaying())
          seekBar.postDelayed(progressUpdater, 1000L);
      }
      else {
        seekBar.setProgress(0);
      }

      seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
      {
        @Override
        public final void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
        {
          // Only user drags count: the service seeks only when it plays this list, but the time
          // label follows the drag in any case.
          if ((fromUser) && (audioService != null)) {
            if (isPlayingPlaylist()) {
              audioService.seekTo(progress);
            }
            setCurrentTimeText(TimeFormatter.format(progress));
          }
        }

        @Override
        public final void onStopTrackingTouch(SeekBar bar) {
        }
      });
      updatePlayPauseButtons(audioService.isPlaying());
    } else {
      seekBar.setEnabled(false);
      seekBar.setProgress(0);

      updatePlayPauseButtons(false);
      setCurrentTimeText("0:00");
      setTotalTimeText("0:00");
      setTitleText(getString(R.string.no_track));
      stopBlinking();

      // The rows are redrawn so they reflect that this list is not playing.
      RecyclerView.Adapter adapter = recyclerView.getAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }

  /**
   * The manager reads the list from its static current-playlist slot, so that slot is set before
   * the SAVE request is sent; the PLAYLIST_SAVED reply needs no handling.
   */
  private void savePlaylist()
  {
    Intent intent = new Intent("com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.action.SAVE", null, this, Audioplayer_1585491112_daadf2f58f_PlaylistManager.class);

    intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", "Audioplayer_1585491112_daadf2f58f_playlist.json");

    Audioplayer_1585491112_daadf2f58f_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /**
   * Uses the resolved modes (preferences first), not only the playlist's fields.
   */
  private void updateModeIndicators()
  {
    updateShuffleIndicator(getShuffleMode());
    updateRepeatIndicator(getRepeatMode());
  }

  /**
   * Stopping the blinker alone could leave the label hidden mid-blink, so it is forced visible.
   */
  private void stopBlinking() {
    if ((blinker != null) && (currentTimeView != null)) {
      blinker.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public final void onItemClick(int position) {
    // A negative position means no valid row, so nothing plays.
    if (position < 0) {
      return;
    }
    playTrack(position);

    getEventName();

    getActivityTitleForAnalytics();
  }

  /**
   * The group ID is the action and the item ID is the track position. The track info entry is
   * added only for an existing item, the ringtone entry only on devices with telephony, and each
   * other entry only when its flag is on.
   */
  @Override
  public final void onCreateItemContextMenu(ContextMenu menu, int position)
  {
    if ((playlist == null) || (!playlist.isValidIndex(position))) {
      return;
    }

    AudioItem item = playlist.getItem(position);
    if (item != null) {
      String title = item.title;
      menu.setHeaderTitle(title);
      menu.add(6, position, 0, R.string.audio_context_menu_track_info);
    }
    else {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
    }

    if ((ringtoneMenuEnabled) && (hasTelephony())) {
      menu.add(ACTION_LIST_CONTEXT_MENU_SET_AS_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
    }

    if (notificationMenuEnabled) {
      menu.add(ACTION_LIST_CONTEXT_MENU_SET_AS_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
    }

    if (alarmMenuEnabled) {
      menu.add(ACTION_LIST_CONTEXT_MENU_SET_AS_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
    }

    if (shareMenuEnabled)
      menu.add(ACTION_LIST_CONTEXT_MENU_SHARE, position, 0, R.string.audio_context_menu_share);
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Audioplayer_1585491112_daadf2f58f_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Audio";
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }

  /**
   * The answer comes from the shared parentResolver for the "material" layout.
   */
  @Override
  protected boolean isParentReachable()
  {
    boolean isReachable = parentResolver.isReachable(this, "material");

    return isReachable;
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  /**
   * Returning from the write-settings screen: if access was granted and a request is pending, it
   * continues into the storage-permission step; if not, the pending request is dropped.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == REQUEST_MANAGE_WRITE_SETTINGS)
    {
      if (canWriteSettings())
      {
        if ((permissionRequestCode != -1) && (pendingTrackIndex != -1))
        {
          saveWithPermission(permissionRequestCode, pendingTrackIndex);
        }
      } else {
        permissionRequestCode = -1;
        pendingTrackIndex = -1;
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Handles the control bar. Play hands the list to the service and plays its current index (0
   * without a list) with player type 0; pause and stop send the matching service actions.
   */
  @Override
  public void onClick(View v) {
    if (v == null) {
      return;
    }
    int id = v.getId();

    if (id == R.id.play) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.startIndex = 0;

        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE", 0);
        startService(intent);

        getEventName();

        getActivityTitleForAnalytics();
      }
    } else if (id == R.id.pause) {
      if (audioService != null) {
        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        startService(intent);
      }
    } else if (id == R.id.stop) {
      if (audioService != null) {
        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        startService(intent);
      }
    } else if (id == R.id.prev) {
      // When the service plays this list, previous and next are sent to the service; otherwise
      // only the list's current index moves and the rows are redrawn, without starting playback.
      if (isPlayingPlaylist()) {
        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
        startService(intent);
      } else if (playlist != null) {
        playlist.previous();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else if (id == R.id.next) {
      if (isPlayingPlaylist()) {
        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
        startService(intent);
      } else if (playlist != null) {
        playlist.advance(Playlist.AdvanceReason.MANUAL);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else if (id == R.id.indicator_shuffle) {
      // The shuffle button toggles between sequential and shuffle.
      Playlist.ShuffleMode shuffleMode = getShuffleMode();
      if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
    }
    else if (id == R.id.indicator_repeat) {
      // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting the new
      // mode.
      Playlist.RepeatMode repeatMode = getRepeatMode();

      switch (repeatMode) {
      case OFF:
        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
        break;
      case ONE_TRACK:
        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
        break;
      case ALL_TRACKS:
        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
      }
    }
  }

  /**
   * The item ID is the track position set when the menu was built; -1 marks an item that is not
   * per track and goes to super.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    int position = item.getItemId();
    if (position == -1) {
      return super.onContextItemSelected(item);
    }
    int group = item.getGroupId();

    // Group 6 only stores the item and shows the progress dialog; onPrepareDialog for that dialog
    // starts the actual info fetch.
    if (group == 6) {
      if (playlist != null) {
        AudioItem selectedItem = playlist.getItem(position);
        if (selectedItem != null) {
          trackInfoItem = selectedItem;
          showDialog(PROGRESS_DIALOG_GETTING_TRACK_INFO);
        }
      }
      return true;
    }

    switch (group) {
    // Set-as-sound actions first need system write-settings access, then the storage permission,
    // each step handing on request code and position.
    case ACTION_LIST_CONTEXT_MENU_SET_AS_RINGTONE:
      if (ringtoneMenuEnabled) {
        if (canWriteSettings()) {
          saveWithPermission(1, position);
        } else {
          requestWriteSettingsPermission(1, position);
        }
      }
      break;
    case ACTION_LIST_CONTEXT_MENU_SET_AS_NOTIFICATION:
      if (notificationMenuEnabled) {
        if (canWriteSettings()) {
          saveWithPermission(2, position);
        } else {
          requestWriteSettingsPermission(2, position);
        }
      }
      break;
    case ACTION_LIST_CONTEXT_MENU_SET_AS_ALARM:
      if (alarmMenuEnabled) {
        if (canWriteSettings()) {
          saveWithPermission(3, position);
        } else {
          requestWriteSettingsPermission(3, position);
        }
      }
      break;
    case ACTION_LIST_CONTEXT_MENU_SHARE:
      if (shareMenuEnabled) {
        Intent shareIntent = null;
        if (playlist != null) {
          AudioItem selectedItem = playlist.getItem(position);
          if (selectedItem != null) {
            // The share text comes from formatNowPlaying; the app name is used as fallback text.
            String shareText = formatNowPlaying(selectedItem);
            if (shareText.length() == 0) {
              shareText = getString(R.string.listening_to, new Object[] { AppIcons.getAppName(this, iconResId) });
            }
            shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.TEXT", shareText);
          }
          else {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        if (shareIntent != null) {
          startActivity(shareIntent);
        }
      }
      break;
    // Download then play: a PendingIntent for PLAY carries the track index, playlist id, manager
    // key prefix, optional title and a nested PendingIntent that reloads the saved playlist. The
    // cache service fires it after the download; when unbound, a DOWNLOAD Intent with autoplay is
    // sent instead.
    case 11:
      if (playlist != null) {
        AudioItem selectedItem = playlist.getItem(position);
        if ((selectedItem != null) && (selectedItem.isCacheable()) && (!selectedItem.type.isLiveStream())) {
          // Separate codes from RequestCodes.next() keep the PendingIntents from being matched
          // with each other or with earlier ones.
          int requestCode = RequestCodes.next();
          Playlist currentPlaylist = playlist;
          String title = selectedItem.title;
          Intent playIntent = new Intent("com.ixlerel.dev14581.app648897.audio.action.PLAY", null, this, AudioService.class);
          playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.TRACK_INDEX", position);
          playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE", 0);
          if (currentPlaylist != null) {
            playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYLIST_ID", currentPlaylist.id);
          }
          playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1585491112_daadf2f58f_PlaylistManager.getKeyPrefix());
          if ((title != null) && (!title.isEmpty())) {
            playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.TITLE", title);
          }
          Intent loadIntent = Audioplayer_1585491112_daadf2f58f_PlaylistManager.createLoadIntent(this, "Audioplayer_1585491112_daadf2f58f_playlist.json");
          playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
          PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
          if (playPendingIntent != null) {
            if (cacheService != null) {
              cacheService.download(selectedItem.uri, false, true, playPendingIntent);
            } else {
              Intent downloadIntent = new Intent("com.ixlerel.dev14581.app648897.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", selectedItem.uri);
              downloadIntent.putExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY", true);
              downloadIntent.putExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY_INTENT", playPendingIntent);
              startService(downloadIntent);
            }
            getEventName();
            getActivityTitleForAnalytics();
          } else {
            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
          }
        }
      }
      break;
    // Download without playback; only cacheable items that are not live streams qualify.
    case 12:
      if (playlist != null) {
        AudioItem selectedItem = playlist.getItem(position);
        if ((selectedItem != null) && (selectedItem.isCacheable()) && (!selectedItem.type.isLiveStream())) {
          if (cacheService == null) {
            Intent downloadIntent = new Intent("com.ixlerel.dev14581.app648897.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            downloadIntent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", selectedItem.uri);
            downloadIntent.putExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY", false);
            startService(downloadIntent);
          } else {
            cacheService.downloadDefault(selectedItem.uri);
          }
        }
      }
      break;
    // Cancelling needs the bound cache service.
    case 13:
      if ((playlist != null) && (cacheService != null)) {
        AudioItem selectedItem = playlist.getItem(position);
        if (selectedItem != null) {
          cacheService.cancelDownload(selectedItem.uri);
        }
      }
      break;
    case 14:
    case 15:
      playTrack(position);
      getEventName();
      getActivityTitleForAnalytics();
      break;
    case 16:
      // Pause and stop act only when the service plays this list and the position is its current
      // track.
      if ((audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
        audioService.startIndex = 0;
        audioService.setAutoPlay(false);
        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
      }
      break;
    case 17:
      if ((audioService != null) && (playlist != null) && (playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
        audioService.startIndex = 0;
        audioService.setAutoPlay(false);
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
      break;
    // Restart: the current playing track is sought to 0 and its saved progress reset; any other
    // track only gets its saved progress reset, which needs the cache service.
    case 18:
      if ((audioService != null) && (playlist != null)) {
        boolean changed = false;
        if ((playlist.isSameAs(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
          audioService.startIndex = 0;
          audioService.setAutoPlay(false);
          audioService.seekTo(0);
          if (cacheService != null) {
            cacheService.setItemProgress(playlist.getItemKey(position), 0);
          }
          changed = true;
        } else if (cacheService != null) {
          cacheService.setItemProgress(playlist.getItemKey(position), 0);
          changed = true;
        }
        if (changed) {
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
      break;
    // Deletes the cached file, directly when the cache service is bound and via a DELETE Intent
    // otherwise.
    case 19:
      if (playlist != null) {
        AudioItem selectedItem = playlist.getItem(position);
        if (selectedItem != null) {
          if (cacheService == null) {
            Intent deleteIntent = new Intent("com.ixlerel.dev14581.app648897.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            deleteIntent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", selectedItem.uri);
            startService(deleteIntent);
          } else {
            cacheService.deleteItem(selectedItem.uri);
          }
        }
      }
      break;
    default:
      return super.onContextItemSelected(item);
    }

    return true;
  }

  /**
   * Wires the control bar and list, restores dialog and title state, reads the autoplay request,
   * then picks the playlist source. If PlaylistManager is idle, an expandable list is loaded (with
   * maximum age 0 when the track info dialog is open or loading, else 86400000 ms, one day) and
   * anything else is built right away from the resource arrays; if it is busy, its broadcast will
   * deliver the list.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    broadcastManager = LocalBroadcastManager.getInstance(this);

    setToolbarTitle(R.string.Audioplayer_1585491112_daadf2f58f_activity_title);

    ViewStub music_controls = (ViewStub)findViewById(R.id.music_controls);
    if (music_controls != null) {
      music_controls.setLayoutResource(R.layout.music_controls);
      // -1 is View.NO_ID, so the inflated controls keep the ID from their own layout.
      music_controls.setInflatedId(-1);
      View inflated = music_controls.inflate();
      if (inflated == null) {
        music_controls.setVisibility(View.GONE);
      }

    }

    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }
    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }
    ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (shuffleButton != null) {
      shuffleButton.setOnClickListener(this);
    }
    ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
    if (repeatButton != null) {
      repeatButton.setOnClickListener(this);
    }

    recyclerView = ((RecyclerView)findViewById(R.id.recycler));

    recyclerView.setHasFixedSize(true);

    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    if (iconResId == -1) {
      iconResId = AppIcons.getAppNameResId(this);
    }
    boolean isGettingTrackInfo = false;
    if (savedInstanceState != null) {
      boolean isShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      showingTrackInfo = isShowingTrackInfo;

      // The key must match the one written in onSaveInstanceState.
      String lastHtml = savedInstanceState.getString("LastBad7Html");
      lastBadHtml = lastHtml;

      // A saved item means a track info fetch was in progress; the progress dialog is shown again
      // and its fetch restarts in onPrepareDialog.
      trackInfoItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      if (trackInfoItem != null) {
        isGettingTrackInfo = true;
      }
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");

      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");

      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTitleText(statusText);
      }
      progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    Intent startingIntent = getIntent();
    if (startingIntent != null) {
      autoPlayTrack = startingIntent.getIntExtra("AutoPlayTrack", -1);
      startingIntent.getBooleanExtra("fromNotification", false);
    }

    // Cleared regardless of saved state; only the Intent's explicit track autoplays here.
    pendingAutoPlay = false;

    if (!Audioplayer_1585491112_daadf2f58f_PlaylistManager.isLoadingOrExpanding(this))
    {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1585491112_daadf2f58f_track_types, R.array.Audioplayer_1585491112_daadf2f58f_track_files);

      if (playlistExpandable) {
        refreshNeeded = true;
        loadPlaylist((showingTrackInfo) || (isGettingTrackInfo) ? 0L : 86400000L);
      }
      else {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1585491112_daadf2f58f/playlist_9";
        Playlist.PlaylistExpander filledExpander = expander.fromResources(this, R.array.Audioplayer_1585491112_daadf2f58f_track_files, R.array.Audioplayer_1585491112_daadf2f58f_track_titles, R.array.Audioplayer_1585491112_daadf2f58f_track_descriptions, R.array.Audioplayer_1585491112_daadf2f58f_track_types);

        filledExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
        filledExpander.shuffleMode = getShuffleMode();
        filledExpander.repeatMode = getRepeatMode();
        filledExpander.ownerClassName = getClass().getName();
        playlist = filledExpander.build();

        refreshPlaylistView();
      }

    }
    else
    {
      // Recomputed only on first creation; after recreation the saved flags are kept.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1585491112_daadf2f58f_track_types, R.array.Audioplayer_1585491112_daadf2f58f_track_files);

        refreshNeeded = playlistExpandable;
      }

      // Restores the spinner when an expansion is still running.
      if (Audioplayer_1585491112_daadf2f58f_PlaylistManager.isExpanding(this)) {
        startRefreshAnimation();
      }

    }

    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LinearLayout content_ad_layout = (LinearLayout)findViewById(R.id.contentAdLayout);
    AdLoader.loadContentAd(this, content_ad_layout);

    WindowManager window = (WindowManager)getSystemService("window");
    Display display = window.getDefaultDisplay();
    if (display != null) {
      displayRotationValue = display.getRotation();
    }

    // -1 takes the active color from the toolbar theme until onToolbarSwatchReady supplies one.
    applyToolbarColors(-1);
  }

  /**
   * ID 2 builds the track info dialog and keeps its view in trackInfoView for onPrepareDialog; OK
   * or cancel clears showingTrackInfo so it is not reopened after recreation. ID 3 builds the
   * indeterminate progress dialog.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id) {
    case DIALOG_TRACK_INFO:
      LayoutInflater factory = LayoutInflater.from(this);
      trackInfoView = factory.inflate(R.layout.audio_track_info, null);

      dialog = new AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface dialog, int whichButton) {
          showingTrackInfo = false;
        }
      }).setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface dialog) {
          showingTrackInfo = false;
        }
      }).create();
      break;
    case PROGRESS_DIALOG_GETTING_TRACK_INFO:
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;

      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface dialog) {
          // Cancelling the progress dialog stops the running info task and removes the dialog so
          // it is rebuilt next time.
          if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
            trackInfoItem = null;
            removeDialog(3);
          }
        }
      });
      break;
    default:
      dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();

    inflater.inflate(R.menu.audio_list_options_menu, menu);

    // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, keeping share in the toolbar.
    if (shareOptionEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        shareItem.setShowAsAction(2);
        if (shareItem != null) {
          shareItem.setShowAsAction(2);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    // The refresh item exists only for expandable lists; it is captured for the spinner, and a
    // spinner requested earlier starts now.
    if (refreshNeeded) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressWhenReady)
        startRefreshAnimation();
    }
    else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(inflater, menu, false);
  }

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    LinearLayout content_ad_layout = (LinearLayout)findViewById(R.id.contentAdLayout);

    AdLoader.loadContentAd(this, content_ad_layout);
  }

  /**
   * The running info task is cancelled so its callback cannot post dialog work after destruction.
   */
  @Override
  public void onDestroy()
  {
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    trackInfoItem = null;

    audioService = null;
    blinker.stop();

    super.onDestroy();
  }

  /**
   * handled stays false for the shuffle options, so those items are also passed to super.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    Playlist.ShuffleMode shuffleMode;
    Playlist.RepeatMode repeatMode;
    boolean handled = false;

    switch (item.getItemId()) {
    case R.id.goto_current_track:
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
      break;
    // The scroll position is saved before the list is rebuilt by expansion.
    case R.id.refresh:
      saveListPosition();
      expandPlaylist();
      getEventName();
      getActivityTitleForAnalytics();
      handled = true;
      break;
    // Repeat options change the mode only when a playlist exists; otherwise they fall through to
    // super.
    case R.id.repeat_mode_off:
      if (playlist != null) {
        repeatMode = Playlist.RepeatMode.OFF;
        setRepeatMode(repeatMode, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_all:
      if (playlist != null) {
        repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        setRepeatMode(repeatMode, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_single:
      if (playlist != null) {
        repeatMode = Playlist.RepeatMode.ONE_TRACK;
        setRepeatMode(repeatMode, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.shuffle_mode_off:
      shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
      setShuffleMode(shuffleMode, null);
      handled = false;
      break;
    case R.id.shuffle_mode_on:
      shuffleMode = Playlist.ShuffleMode.SHUFFLE;
      setShuffleMode(shuffleMode, null);
      handled = false;
      break;
    case R.id.stop:
      if (audioService != null) {
        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        startService(intent);
      }
      handled = true;
      break;
    // Shares the service's now-playing text unless it is the no_track string, plus the URI for
    // remote items; without a service track it uses the playlist's current item, and the app name
    // as a last fallback.
    case R.id.share: {
      String toShare = "";
      if ((audioService != null) && (audioService.hasTrack())) {
        String title = audioService.getNowPlayingText();
        if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track))))
        {
          toShare = getString(R.string.listening_to, new Object[] { title });
        }

        AudioItem currentItem = audioService.getCurrentItem();
        if ((currentItem != null) && (currentItem.isRemote()))
        {
          if (toShare.length() > 0) {
            toShare = toShare + " ";
          }
          toShare = toShare + currentItem.uri;
        }
      }
      else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
      {
        AudioItem audioItem = playlist.getCurrentItem();
        toShare = formatNowPlaying(audioItem);
      }

      if (toShare.length() == 0) {
        toShare = getString(R.string.listening_to, new Object[] { AppIcons.getAppName(this, iconResId) });
      }

      Intent shareIntent = new Intent("android.intent.action.SEND");
      shareIntent.setType("text/plain");
      shareIntent.putExtra("android.intent.extra.TEXT", toShare);
      startActivity(shareIntent);
      handled = true;
      break;
    }
    default:
      handled = false;
      break;
    }

    return handled || super.onOptionsItemSelected(item);
  }

  /**
   * Saves the scroll position whenever the activity leaves the foreground.
   */
  @Override
  public void onPause() {
    super.onPause();
    saveListPosition();
    retainingInstance = false;
  }

  /**
   * For ID 2, fills each section of the track info view and hides the heading, line and text of
   * every empty one. For ID 3, starts the background fetch for trackInfoItem whose callback opens
   * ID 2.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);

    if (id == DIALOG_TRACK_INFO) {
      if ((showingTrackInfo) && (trackInfoView != null)) {
        TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (titleText != null) {
          titleText.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
        }

        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null) {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }

        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null) {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }

        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null) {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }

        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null) {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
          }
        }

        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null) {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);

            // The scroll is posted so it runs after layout, once the description has its height;
            // otherwise scrollTo could not reach the saved offset.
            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
              scrollView.post(new Runnable()
              {
                @Override
                public final void run() {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
            return;
          }
        }
        else
        {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (descriptionText != null)
            descriptionText.setVisibility(View.GONE);
        }
      }
    }
    else if (id == PROGRESS_DIALOG_GETTING_TRACK_INFO) {
      // Live streams are queried over HTTP, asset files and other files read for metadata; each
      // task's callback ends in showTrackInfo.
      final AudioItem item = trackInfoItem;
      if (item != null)
      {
        if (item.type.isLiveStream())
        {
          // A stream that failed before is not queried again and gets the dialog with empty info
          // at once.
          if (differsFromLastHtml(item.uri))
          {
            trackInfoItem = item;

            BadHtmlTask.TrackInfoCallback callback = new BadHtmlTask.TrackInfoCallback()
            {
              @Override
              public final void onStreamInfo(StreamInfo info) {
                showTrackInfo(item, info);
              }

              @Override
              public final void onError(String url, int code) {
                // Only codes -3 and -1 mark the stream as failed, so it is not queried again.
                if (code == BadHtmlTask.ERROR_NO_STATUS_PAGE || code == BadHtmlTask.ERROR_BAD_HTML) {
                  lastBadHtml = url;
                }
              }
            };
            BadHtmlTask infoHttpTask = new BadHtmlTask(callback);
            trackInfoTask = infoHttpTask;

            infoHttpTask.execute(new String[] { item.uri });
            return;
          }
          showTrackInfo(item, StreamInfo.empty());
          return;
        }

        trackInfoItem = item;

        DialogCallback callback = new DialogCallback()
        {
          @Override
          public final void onTrackInfo(TrackInfo info) {
            showTrackInfo(item, StreamInfo.fromMetadataInfo(info));
          }
        };
        // Assets are opened as file descriptors through AssetManager on this thread before the
        // task runs.
        if (item.isAsset())
        {
          AssetMetadataTask infoAssetTask = new AssetMetadataTask(callback);
          trackInfoTask = infoAssetTask;

          try {
            String assetFilename = item.uri;
            // The playlist folder, or the default folder without a playlist, prefixes the asset
            // name when non-empty, e.g. folder "audio" and URI "a.mp3" give "audio/a.mp3".
            String audioFolder = playlist != null ? playlist.folder : Playlist.DEFAULT_FOLDER;
            if ((audioFolder != null) && (!"".equals(audioFolder))) {
              assetFilename = audioFolder + "/" + assetFilename;
            }
            infoAssetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetFilename) });
            return;
          } catch (IOException e) {
            e.printStackTrace();

            trackInfoTask = null;
            trackInfoItem = null;

            if (handler != null)
              handler.post(new Runnable()
              {
                @Override
                public final void run() {
                  showTrackInfo(item, StreamInfo.empty());
                }
              });
            return;
          }
        }

        FileMetadataTask infoFileTask = new FileMetadataTask(callback);
        trackInfoTask = infoFileTask;

        infoFileTask.execute(new String[] { item.uri });
        return;
      }

      // With no item to query, the progress dialog is removed.
      if (handler != null)
        handler.post(new Runnable()
        {
          @Override
          public final void run() {
            removeDialog(3);
          }
        });
    }
  }

  /**
   * Checks the shuffle and repeat radio items that match the resolved modes before the menu is
   * shown.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleMenuItem != null) {
      SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
      if (shuffleMenu != null) {
        MenuItem shuffleItem = shuffleMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (shuffleItem != null) {
          shuffleItem.setChecked(true);
        }
      }
    }
    MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
    if (repeatMenuItem != null) {
      SubMenu repeatMenu = repeatMenuItem.getSubMenu();
      if (repeatMenu != null) {
        int repeatItemID = R.id.repeat_mode_off;
        Playlist.RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode) {
        case OFF:
          repeatItemID = R.id.repeat_mode_off;
          break;
        case ONE_TRACK:
          repeatItemID = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS:
          repeatItemID = R.id.repeat_mode_all;
        }

        MenuItem repeatItem = repeatMenu.findItem(repeatItemID);
        if (repeatItem != null) {
          repeatItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * A grant result of 0 is PERMISSION_GRANTED; codes map to sound types as in saveWithPermission
   * (3 becomes 4, alarm). The pending request is cleared in every case.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode) {
    case 2:
      if ((grantResults.length > 0) && (grantResults[0] == 0))
        setTrackAsSound(pendingTrackIndex, 2);
      break;
    case 1:
      if ((grantResults.length > 0) && (grantResults[0] == 0))
        setTrackAsSound(pendingTrackIndex, 1);
      break;
    case 3:
      if ((grantResults.length > 0) && (grantResults[0] == 0))
        setTrackAsSound(pendingTrackIndex, 4);
      break;
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    permissionRequestCode = -1;
    pendingTrackIndex = -1;
  }

  /**
   * For expandable lists, coming back to the activity refreshes from the manager's status: an
   * expanded list is expanded again, a saved one reloaded with a one-day maximum age.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();

    if (playlistExpandable) {
      AdLoader.reset();

      PlaylistStatus status = Audioplayer_1585491112_daadf2f58f_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED)
        loadPlaylist(86400000L);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * The scroll offset is read from the live view only while the dialog shows; otherwise the last
   * stored value is saved.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    if (trackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    outState.putString("LastBad7Html", lastBadHtml);

    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if ((showingTrackInfo) && (trackInfoView != null)) {
      View v = trackInfoView.findViewById(R.id.scrollview);
      if (v != null) {
        trackInfoScrollY = v.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }

    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);

    outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
    outState.putBoolean("NeedRefreshAction", refreshNeeded);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  /**
   * Reads the player type, binds the playback service once (guarded by bindRequested) and the
   * cache service, registers the three local receivers once each, then refreshes the controls.
   */
  @Override
  public void onStart()
  {
    super.onStart();

    playerType = PodcastPreferences.getPlayerType(this);

    if ((!serviceBound) && (!bindRequested)) {
      bindRequested = true;
      Intent startIntent = new Intent("com.ixlerel.dev14581.app648897.audio.action.START", null, this, AudioService.class);
      startIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE", 0);

      bindService(startIntent, playbackConnection, Context.BIND_AUTO_CREATE);
    }
    if (!cacheBound) {
      // bindService returns whether binding was requested, so cacheBound is already true before
      // the connection arrives and onStop unbinds exactly when a bind is in place.
      cacheBound = bindService(new Intent("com.ixlerel.dev14581.app648897.AudioCache.action.START", null, this,
          AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    if (audioServiceReceiver == null) {
      IntentFilter filter = null;

      filter = new IntentFilter("com.ixlerel.dev14581.app648897.broadcast.STATE_CHANGED");

      filter.addAction("com.ixlerel.dev14581.app648897.broadcast.NOW_PLAYING_TEXT_CHANGED");

      filter.addAction("com.ixlerel.dev14581.app648897.broadcast.POSITION_CHANGED");

      filter.addAction("com.ixlerel.dev14581.app648897.broadcast.TRACK_CHANGED");

      filter.addAction("com.ixlerel.dev14581.app648897.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");

      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        broadcastManager.registerReceiver(audioServiceReceiver, filter);
      }
    }

    if (ringtoneReceiver == null) {
      IntentFilter filter = null;

      filter = new IntentFilter("com.ixlerel.dev14581.app648897.SetRingtoneService.RINGTONE_SET");

      filter.addAction("com.ixlerel.dev14581.app648897.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");

      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null) {
        broadcastManager.registerReceiver(ringtoneReceiver, filter);
      }
    }

    if (playlistReceiver == null) {
      IntentFilter filter = null;

      filter = new IntentFilter("com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.broadcast.PLAYLIST_LOADED");

      filter.addAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

      filter.addAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.broadcast.PLAYLIST_SAVED");

      filter.addAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

      filter.addAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");

      playlistReceiver = new PlaylistManagerReceiver();
      if (playlistReceiver != null) {
        broadcastManager.registerReceiver(playlistReceiver, filter);
      }

    }

    refreshPlaybackUi();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
   * cache sync, unbinds both services, and unregisters receivers so no broadcast reaches a stopped
   * activity.
   */
  @Override
  public void onStop()
  {
    super.onStop();

    if (playlistExpandable) {
      if (!Audioplayer_1585491112_daadf2f58f_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylist();
      }
    }

    if (cacheTask != null) {
      cacheTask.cancel(true);
      cacheTask = null;
    }

    if (serviceBound || bindRequested) {
      unbindService(playbackConnection);
      serviceBound = false;
      bindRequested = false;
    }
    if (cacheBound) {
      unbindService(cacheConnection);
      cacheBound = false;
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
    // The cached views are dropped so the next start looks them up again; clearing seekBar also
    // ends the progress polling.
    trackTitleView = null;
    seekBar = null;

    stopRefreshAnimation();
  }

  /**
   * -1 means no swatch color; the control bar background changes only for a real color, while the
   * text color always goes to applyToolbarColors.
   */
  @Override
  protected void onToolbarSwatchReady(int toolbarPrimaryDark, int toolbarTextColor)
  {
    if (toolbarPrimaryDark != -1) {
      toolbarColor = toolbarPrimaryDark;
      LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
      if (musicControls != null) {
        musicControls.setBackgroundColor(toolbarColor);
      }
    }

    applyToolbarColors(toolbarTextColor);
  }

  @Override
  protected void onUserLeaveHint()
  {
  }

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.audio_main);
  }

  /**
   * Reconciles the cache records of this playlist's items with the files on disk and with
   * playback, off the UI thread. owner must be set before execute. The result says whether any
   * record changed, and onPostExecute redraws the list in that case.
   */
  final class CacheSyncTask extends AsyncTask
  {
    Audioplayer_1585491112_daadf2f58f owner;

    @Override
    protected final Object doInBackground(Object[] params)
    {
      boolean updated = false;
      if ((owner.playlist != null) && (owner.cacheService != null)) {
        boolean check_files = CacheSettings.isCacheEnabled();
        boolean auto_queue = CacheSettings.isQueueEnabled();

        if (owner.audioService != null) {
          boolean playing = owner.playlist.isSameAs(owner.audioService.getPlaylist());

          // When this list is not the one playing, items are compared with an empty item.
          AudioItem active_item = playing ? owner.audioService.getCurrentItem() : AudioItem.empty();

          int lastIndex = owner.playlist.size();

          for (int i = 0; (i < lastIndex) && (!isCancelled()); i++) {
            AudioItem item = owner.playlist.getItem(i);
            if (item != null) {
              String filename = item.uri;
              boolean same_item = item.isSameAs(active_item);
              if (owner.cacheService.containsItem(filename)) {
                CacheItem cache_item = owner.cacheService.getItem(filename);
                if (cache_item.cached)
                {
                  // A record flagged as cached keeps the flag only when file checks are on and the
                  // file exists; otherwise the flag is cleared.
                  if (!((check_files) && (owner.isCachedFileAvailable(cache_item.fileName))))
                  {
                    owner.cacheService.setItemFlag(filename, false);
                    updated = true;
                  }
                }
                else if (cache_item.state == CacheItem.CacheState.DOWNLOADED)
                {
                  if ((check_files) && (owner.isCachedFileAvailable(cache_item.fileName)))
                  {
                    owner.cacheService.setItemFlag(filename, true);
                  }
                  else
                  {
                    owner.cacheService.setItemStatus(filename, CacheItem.CacheState.NONE);
                  }
                  updated = true;
                }

                CacheItem.CacheState cache_state = cache_item.state;
                // With auto-queue on, queued items that can be cached and are not live streams are
                // downloaded; playing or streaming marks on any item that is not the service's
                // current one become STOPPED.
                if ((auto_queue) && (cache_state == CacheItem.CacheState.QUEUED)) {
                  if ((item.isCacheable()) && (!item.type.isLiveStream()))
                    owner.cacheService.downloadDefault(item.uri);
                }
                else if (((cache_state == CacheItem.CacheState.PLAYING) || (cache_state == CacheItem.CacheState.STREAMING)) && ((!playing) || (!same_item))) {
                  owner.cacheService.setItemStatus(filename, CacheItem.CacheState.STOPPED);
                  updated = true;
                }
              }

              // The current item of a playing list takes its state from the service: streaming,
              // playing or paused.
              if ((playing) && (same_item))
              {
                if (owner.audioService.isPlaying())
                {
                  if (owner.audioService.isStreaming())
                    owner.cacheService.setItemStatus(filename, CacheItem.CacheState.STREAMING);
                  else {
                    owner.cacheService.setItemStatus(filename, CacheItem.CacheState.PLAYING);
                  }
                }
                else if (owner.audioService.isPaused())
                {
                  owner.cacheService.setItemStatus(filename, CacheItem.CacheState.PAUSED);
                }
                else
                {
                  // In any other service state the item's status is left as it is and no change is
                  // counted.
                  continue;
                }
                updated = true;
              }
            }
          }
        } else {
          // Without a service only the cached flags and downloaded states are reconciled.
          int lastIndex = owner.playlist.size();
          for (int i = 0; (i < lastIndex) && (!isCancelled()); i++) {
            AudioItem item = owner.playlist.getItem(i);
            if (item != null) {
              String filename = item.uri;
              if (owner.cacheService.containsItem(filename)) {
                CacheItem cache_item = owner.cacheService.getItem(filename);
                if (cache_item.cached)
                {
                  if ((check_files) && (owner.isCachedFileAvailable(cache_item.fileName)))
                  {
                    continue;
                  }
                  owner.cacheService.setItemFlag(filename, false);
                }
                else
                {
                  if (cache_item.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if ((check_files) && (owner.isCachedFileAvailable(cache_item.fileName)))
                  {
                    owner.cacheService.setItemFlag(filename, true);
                  }
                  else
                  {
                    owner.cacheService.setItemStatus(filename, CacheItem.CacheState.NONE);
                  }
                }

                updated = true;
              }
            }
          }
        }
      }
      Boolean result = Boolean.valueOf(updated);
      return result;
    }

    @Override
    protected final void onCancelled()
    {
    }

    /**
     * The list is redrawn only when the task was not cancelled, something changed and the view
     * still exists.
     */
    @Override
    protected final void onPostExecute(Object o)
    {
      Boolean updated = (Boolean)o;
      if ((!isCancelled()) && (updated) && (owner.recyclerView != null)) {
        RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();

        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Receives SetRingtoneService results; both recognized actions return without changing the
   * screen.
   */
  public class SetRingtoneReceiver extends BroadcastReceiver
  {
    public SetRingtoneReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if ("com.ixlerel.dev14581.app648897.SetRingtoneService.RINGTONE_SET".equals(action)) {
        return;
      }
      if ("com.ixlerel.dev14581.app648897.SetRingtoneService.ERROR".equals(action)) {
        return;
      }
    }
  }

  /**
   * Applies PlaylistManager results: a loaded or expanded list replaces the current one, takes the
   * saved modes and is synced with the service; a list that could not be loaded is expanded
   * instead.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver
  {
    public PlaylistManagerReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Computed against the old list before it is replaced: the service resumes with the new
        // list if it had none or held the same one.
        boolean resume_playlist = false;

        if (audioService != null)
        {
          Playlist task_playlist = audioService.getPlaylist();
          resume_playlist = (task_playlist == null) || (task_playlist.isSameAs(playlist));
        }

        Playlist.RepeatMode repeat_mode = getRepeatMode();
        Playlist.ShuffleMode shuffle_mode = getShuffleMode();

        Playlist new_playlist = Audioplayer_1585491112_daadf2f58f_PlaylistManager.getCurrentPlaylist();
        if (new_playlist != null) {
          playlist = new_playlist;
          playlist.repeatMode = repeat_mode;
          playlist.shuffleMode = shuffle_mode;

          syncServicePlaylist(playlist);
          refreshPlaylistView();

          updateModeIndicators();
          // The loaded list is saved back at once, so the manager's copy carries the modes applied
          // above.
          savePlaylist();

          // resume_playlist can only be true when audioService was non-null above.
          if (resume_playlist) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
          }

          refreshPlaybackUi();
          if ((audioService != null) && (isPlayingPlaylist()) && (audioService.getState() == AudioService.PlaybackState.Paused))
          {
            startBlinking();
          }
        }
      }
      else if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        expandPlaylist();
      }
      else if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        boolean resume_playlist = false;
        if (audioService != null)
        {
          Playlist task_playlist = audioService.getPlaylist();
          resume_playlist = (task_playlist == null) || (task_playlist.isSameAs(playlist));
        }

        Playlist.RepeatMode repeat_mode = getRepeatMode();
        Playlist.ShuffleMode shuffle_mode = getShuffleMode();

        Playlist new_playlist = Audioplayer_1585491112_daadf2f58f_PlaylistManager.getCurrentPlaylist();
        if (new_playlist != null) {
          playlist = new_playlist;
          playlist.repeatMode = repeat_mode;
          playlist.shuffleMode = shuffle_mode;

          syncServicePlaylist(playlist);
          refreshPlaylistView();

          updateModeIndicators();

          if (resume_playlist) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
          }
        }
        // The spinner stops whether or not a list came back.
        stopRefreshAnimation();
      }
      else if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        return;
      }
      else if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491112_daadf2f58f.PlaylistManager.broadcast.ERROR".equals(action)) {
        // Only ERROR_EXPANDING has an effect: it stops the spinner; other statuses are ignored.
        String status_name = intent.getStringExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.STATUS");
        if (status_name != null) {
          PlaylistStatus status = PlaylistStatus.valueOf(status_name);
          switch (status) {
          case ERROR_EXPANDING:
            stopRefreshAnimation();
          }

        }

      }
    }
  }

  /**
   * Mirrors AudioService broadcasts into the control bar, and only while the service plays this
   * activity's list.
   */
  public class AudioServiceReceiver extends BroadcastReceiver
  {
    public AudioServiceReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      if (!isPlayingPlaylist())
        return;
      if ("com.ixlerel.dev14581.app648897.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.STATE");

        intent.getIntExtra("com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE", 0);

        AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
        switch (state) {
        // Stopped resets progress and buttons and blanks the title unless it already shows
        // no_track.
        case Stopped:
          resetProgress();
          updatePlayPauseButtons(false);
          stopBlinking();
          if ((statusText != null) && (!statusText.equals(getString(R.string.no_track))))
            setTitleText("");
          break;
        // Paused keeps the position and makes the time label blink.
        case Paused:
          updatePlayPauseButtons(false);
          startBlinking();
          break;
        case Playing:
          // Playing runs the full refresh, which also restarts the progress polling.
          refreshPlaybackUi();
          updatePlayPauseButtons(true);
          stopBlinking();
          break;
        // Preparing shows the new title and the pause button, with progress set to zero.
        case Preparing:
          if (audioService != null) {
            setTitleText(audioService.getNowPlayingText());
          }
          updatePlayPauseButtons(true);
          stopBlinking();
          if (seekBar != null) {
            seekBar.setProgress(0);
          }
          setCurrentTimeText("0:00");
        }

        // Every state change redraws the rows.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else if ("com.ixlerel.dev14581.app648897.broadcast.POSITION_CHANGED".equals(action)) {
        if (seekBar != null) {
          int seekPosition = intent.getIntExtra("com.ixlerel.dev14581.app648897.extra.SEEK_POSITION", 0);

          seekBar.setProgress(seekPosition);
          setCurrentTimeText(TimeFormatter.format(seekPosition));
        }

      }
      else if ("com.ixlerel.dev14581.app648897.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlaying = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.NOW_PLAYING_TEXT");

        if ((nowPlaying != null) && (nowPlaying.length() != 0)) {
          // A new text while stopped, with a real title shown, blanks the title instead; an empty
          // text shows no_track.
          if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped) && (statusText != null) && (!statusText.equals(getString(R.string.no_track))))
          {
            nowPlaying = "";
          }
        } else {
          nowPlaying = getString(R.string.no_track);
        }

        setTitleText(nowPlaying);
      }
      else if ("com.ixlerel.dev14581.app648897.broadcast.TRACK_CHANGED".equals(action))
      {
        return;
      } else if ("com.ixlerel.dev14581.app648897.broadcast.ERROR".equals(action)) {
        String text = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.ERROR_MESSAGE");
        if (text != null)
          setTitleText(text);
      }
    }
  }

  /**
   * A receiver whose onReceive takes no action.
   */
  public class AudioCacheServiceReceiver extends BroadcastReceiver
  {
    public AudioCacheServiceReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
  }
}
