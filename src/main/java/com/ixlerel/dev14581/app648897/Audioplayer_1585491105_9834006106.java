/*
 * Shows one playlist of audio tracks in a RecyclerView and drives playback through a bound
 * AudioService, with per-track download state kept by a bound AudioCacheService. The playlist is
 * either built at once from resource arrays or, when those arrays are expandable, loaded, expanded
 * and saved by the PlaylistManager service; its results come back as local broadcasts to
 * PlaylistManagerReceiver, which swaps in the new list and syncs the service with it. Player
 * broadcasts reach AudioServiceReceiver, which updates the seek bar, title and play/pause buttons.
 * Shuffle and repeat modes are stored in shared preferences and pushed to both the activity's and
 * the service's playlists. Bindings and receivers are set up in onStart and released in onStop.
 * The per-track context menu leads to ringtone setting behind a two-step permission flow, sharing,
 * track info dialogs filled by background tasks, and cache actions.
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
import com.ixlerel.dev14581.app648897.CacheItem.CacheState;
import com.ixlerel.dev14581.app648897.Playlist.AdvanceReason;
import com.ixlerel.dev14581.app648897.Playlist.LoadMode;
import com.ixlerel.dev14581.app648897.Playlist.PlaylistExpander;
import com.ixlerel.dev14581.app648897.Playlist.RepeatMode;
import com.ixlerel.dev14581.app648897.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Plays a list of audio resources using {@link AudioService}.
 */
public class Audioplayer_1585491105_9834006106 extends AndromoActivity
    implements View.OnClickListener,
               PlaylistAdapter.ItemClickListener,
               PlaylistAdapter.ContextMenuListener
{
  private static boolean defaultEnabled = true;
  
  /**
   * Static, so one checker serves every instance of this activity; isParentReachable passes it the
   * "material" key.
   */
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
  
  /**
   * Set from the dominant swatch colour in onToolbarSwatchReady and painted as the background of
   * the music controls layout.
   */
  private int toolbarColor;
  
  /**
   * -1 means not yet resolved; onCreate fills it once from AppIcons, and the share actions use it
   * for the fallback text naming the app.
   */
  int appNameResId = -1;
  /**
   * True while the track info dialog is open; its OK button and cancel both clear it. It is saved
   * across configuration changes, and while it is set onCreate loads the cached playlist with a
   * max age of zero.
   */
  boolean showingTrackInfo;
  
  // these fields exist to survive config changes
  private String statusText;
  
  /**
   * Taken from the binder's weak reference, so it can be null even after a connect; nearly every
   * use checks it first. onDestroy clears it.
   */
  private AudioService audioService;
  /**
   * Registered in onStart on the local broadcast manager and unregistered and nulled in onStop, so
   * a non-null value means it is registered.
   */
  private AudioServiceReceiver serviceReceiver;
  /**
   * Set from the bindService result in onStart and again on connect; onStop unbinds only while it
   * is true.
   */
  private boolean cacheBound;
  private AudioCacheService cacheService;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  /**
   * A new task is started on every cache service connect; onStop cancels it so it stops looping
   * over the playlist.
   */
  private CacheSyncTask cacheTask;
  private LocalBroadcastManager broadcastManager;
  
  /**
   * Dialog ids for showDialog, onCreateDialog and onPrepareDialog; the please-wait dialog starts
   * the metadata fetch, and the track info dialog shows the result.
   */
  static final int dialogTrackInfo = 2;
  static final int dialogPleaseWait = 3;
  
  /**
   * Request code for the system write-settings screen; onActivityResult matches it to resume a
   * pending ringtone request.
   */
  private static final int permissionRequestActivityCode = 50;
  
  // track info fields
  private View trackInfoView;
  /**
   * Vertical scroll offset of the track info dialog, saved across configuration changes and
   * restored after layout; reset to 0 whenever new track info is prepared.
   */
  int trackInfoScrollY;
  String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
      trackInfoShoutcast, trackInfoDescription;
  // item whose track info is being fetched
  AudioItem pendingItem;
  /**
   * The running metadata task; cancelled from the wait dialog's cancel listener and in onDestroy,
   * and cleared when its callback delivers a result.
   */
  TrackInfoTask infoTask;
  /**
   * Stream URI that last failed to give track info; such a stream is not queried again.
   */
  volatile String lastBadHtml;
  
  /**
   * True when the track arrays must go through the PlaylistManager; it decides the load path in
   * onCreate, the reload in onRestart and whether onStop saves the list.
   */
  private boolean playlistExpandable;
  /**
   * autoPlayPending asks for track 0 to start once the service and playlist are both ready;
   * retainedInstance is set when a non-configuration instance is handed over and cleared in
   * onPause.
   */
  private boolean autoPlayPending, retainedInstance;
  
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  
  /**
   * The refresh menu item, null until the options menu exists or when refresh is not offered;
   * showRefreshButton uses it to show progress.
   */
  private MenuItem refreshItem;
  /**
   * startProgress records a progress request made before the menu existed, replayed in
   * onCreateOptionsMenu; needRefresh decides whether the refresh item stays in the menu.
   */
  private boolean startProgress, needRefresh;
  
  /**
   * Sound type (1 to 3) and track position waiting on a permission grant, carried across the
   * system settings screen and the runtime permission prompt; -1 in both means nothing is pending.
   */
  private int permissionRequestCode = -1, permissionTrackIndex = -1;
  
  /**
   * Re-read from PodcastPreferences in every onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;
  
  /**
   * The list shown by the adapter; once the service connects it may be replaced by the service's
   * own copy, so both then share one object.
   */
  private Playlist playlist;
  
  /**
   * Dropped when the cache service disconnects.
   */
  private CacheState pendingCacheRequest;
  
  /**
   * Switches for the context menu entries and the share action bar item; onCreateItemContextMenu,
   * onContextItemSelected and onCreateOptionsMenu read them.
   */
  private boolean ringtoneEnabled = true, notificationEnabled = true, alarmEnabled = true,
      shareEnabled = true, shareMenuEnabled = true;
  
  private SeekBar seekBar;
  private TextView timeCurrentView, timeTotalView, trackTitleView;
  private ImageButton playButton, pauseButton;
  
  private Toast toast = null;
  
  /**
   * Colour for active controls, replaced in applyThemeColors by the toolbar theme's text colour or
   * by the swatch's secondary colour.
   */
  private int accentColor = 0xDFFFFFFF;
  /**
   * Colour for inactive shuffle and repeat indicators, derived from accentColor in
   * applyThemeColors.
   */
  private int tintColor = 0xDFFFFFFF;
  
  /**
   * Set once the player connection arrives; onServiceDisconnected clears it.
   */
  private boolean playerBound = false;
  /**
   * True from bindService until the connection arrives, so onStart and playTrackAt do not bind
   * twice; onStop unbinds when either flag is set.
   */
  private boolean playerBinding = false;
  
  /**
   * Visibility to apply on the next blink tick, flipped each tick.
   */
  private boolean timeVisible = false;
  
  /**
   * Created on the thread that builds the activity, so runnables posted from metadata callbacks
   * run there to touch dialogs and views.
   */
  private final Handler handler = new Handler();
  
  /**
   * autoPlayTrack comes from the "AutoPlayTrack" intent extra, -1 meaning none; it is used once,
   * either on service connect or in refreshPlaylistView, and then reset to -1.
   */
  private int displayRotation = -1, autoPlayTrack = -1;
  
  /**
   * Runs when the player service binds: keeps the service reference, refreshes the controls,
   * reconciles the activity's playlist with the service's, and performs any auto-play that waited
   * for the service.
   */
  private ServiceConnection playerConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
      // The binder carries a weak reference to the service, so get() may return null; the later
      // checks cover that case.
      audioService = (AudioService)((ServiceBinder)service).serviceRef.get();
      playerBound = true;
      updateSeekBar();
  
      // When the service is paused on this activity's playlist, the current time blinks to show
      // the pause.
      if (audioService != null && isCurrentPlaylistActive()
          && audioService.getState() == PlaybackState.Paused) {
        if (blinkTimer != null) {
          blinkTimer.start();
        }
      }
      
      if (playlist != null && audioService != null) {
        Playlist serviceList = audioService.getPlaylist();
        
        // A non-empty service list that matches this playlist is adopted, so activity and service
        // share one object and index changes seen by one are seen by the other; an empty or
        // missing service list gets this activity's list instead.
        if (serviceList != null && serviceList.size() != 0) {
          // If the current playlist is equal to the service's, use the service's copy
          if (playlist.isSameAs(serviceList)) {
            playlist = serviceList;
            // Start index 0 and auto-play off keep the service from starting playback on its own
            // when it is handed or keeps a list.
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(serviceList);
            }
          }
        } else {
          audioService.setPlaylist(playlist);
          audioService.startIndex = 0;
          audioService.setAutoPlay(false);
        }
        
        // A track from the start intent takes precedence over autoPlayPending; both are consumed
        // here so a later reconnect does not play again.
        if (autoPlayTrack >= 0) {
          playTrackAt(autoPlayTrack);
          autoPlayTrack = -1;
          autoPlayPending = false;
        } else if (autoPlayPending) {
          playTrackAt(0);
          autoPlayPending = false;
        }
      }
      
      // Redrawn after connect because getShuffleMode and getRepeatMode can fall back to the
      // service's modes.
      updateShuffleIndicator(getShuffleMode());
      updateRepeatIndicator(getRepeatMode());
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      playerBound = false;
    }
  };
  
  /**
   * Runs when the cache service binds: points it at its cache files and starts a CacheSyncTask
   * over this playlist.
   */
  private ServiceConnection cacheConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
      cacheService = (AudioCacheService)((ServiceBinder)service).serviceRef.get();
      cacheBound = true;
      
      // The shared cache file name is set before this activity's own cache file is loaded, and the
      // sync task runs only after both calls.
      cacheService.setCurrentFilename("audio_cache.dat");
      cacheService.loadIfNotMissing("Audioplayer_1585491105_9834006106_cache.dat");
      // The cache entries of this playlist are brought in line with the files and playback.
      cacheTask = new CacheSyncTask();
      // The task reads the activity's playlist and services from its background thread through
      // this reference.
      cacheTask.activity = Audioplayer_1585491105_9834006106.this;
      cacheTask.execute();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      cacheBound = false;
      // A cache request left over from the lost connection is discarded.
      pendingCacheRequest = null;
    }
  };
  
  public class AudioCacheServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
  }
  
  /**
   * Each tick toggles the current time label between visible and invisible; it starts when
   * playback pauses, and startTimeBlink stops it and leaves the label visible.
   */
  private BlinkTimer blinkTimer = new BlinkTimer(new Runnable()
    {
      @Override
      public final void run()
      {
        if (timeCurrentView != null) {
          timeCurrentView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
          timeVisible = !timeVisible;
        }
      }
    }
  );
  
  /**
   * Moves the seek bar and current time once a second; it reposts itself only while the service
   * reports playing, so the loop ends on its own at pause or stop. updateSeekBar starts it.
   */
  private Runnable progressUpdater = new Runnable()
    {
      @Override
      public final void run()
      {
        // onStop nulls seekBar, which ends the loop once the activity is stopped.
        if (audioService == null || seekBar == null) {
          return;
        }
    
        int seekPosition = audioService.getCurrentPosition();
    
        // A position of -1 means the service has none, so the label shows 0:00 instead of a
        // formatted time.
        if (seekPosition != -1) {
          seekBar.setProgress(seekPosition);
          setTimeCurrent(TimeFormatter.format(seekPosition));
        } else {
          seekBar.setProgress(seekPosition);
          setTimeCurrent("0:00");
        }
    
        if (audioService.isPlaying()) {
          seekBar.postDelayed(progressUpdater, 1000L);
        }
      }
    };

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.audio_main);
  }
  
  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }
  
  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }
  
  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }
  
  /**
   * The parent activity class names come from an array resource.
   */
  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isParentReachable()
  {
    return parentChecker.isReachable(this, "material");
  }
  
  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Audioplayer_1585491105_9834006106_activity_title);
  }
  
  @Override
  protected String getActivityTypeForAnalytics()
  {
    // The same "Audio" type, lower-cased, forms the "audio_event" name in getAnalyticsEvent.
    return "Audio";
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    broadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Audioplayer_1585491105_9834006106_activity_title);
    
    // The control bar is inflated from a ViewStub; NO_ID leaves the inflated root with the id it
    // has in its own layout, and the stub is hidden if inflation gives nothing.
    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      stub.setInflatedId(View.NO_ID);
      View inflatedView = stub.inflate();
      
      if (inflatedView == null) {
        stub.setVisibility(View.GONE);
      }
    }

    // Buttons are looked up only when the field is still empty, and each listener is attached only
    // if the view exists in this layout.
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }

    ImageButton imageButton = (ImageButton)findViewById(R.id.prev);
    
    if (imageButton != null) {
      imageButton.setOnClickListener(this);
    }

    imageButton = (ImageButton)findViewById(R.id.next);
    
    if (imageButton != null) {
      imageButton.setOnClickListener(this);
    }

    imageButton = (ImageButton)findViewById(R.id.indicator_shuffle);

    if (imageButton != null) {
      imageButton.setOnClickListener(this);
    }

    imageButton = (ImageButton)findViewById(R.id.indicator_repeat);
    
    if (imageButton != null) {
      imageButton.setOnClickListener(this);
    }

    // All row clicks and control clicks route back to this activity, which implements the listener
    // interfaces.
    recyclerView = (RecyclerView)findViewById(R.id.recycler);
    
    // use this setting to improve performance if you know that changes
    // in content do not change the layout size of the RecyclerView
    recyclerView.setHasFixedSize(true);

    // use a linear layout manager
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    // Resolved once; a value other than -1 means it was already set.
    if (appNameResId == -1) {
      appNameResId = AppIcons.getAppNameResId(this);
    }
    
    boolean gettingTrackInfo;
    
    // Restores the track info state; a saved pending item means a metadata fetch was in progress,
    // so it counts as getting track info even if the dialog was not showing. The "LastBad7Html"
    // key must match the one written in onSaveInstanceState.
    if (savedInstanceState != null) {
      gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      showingTrackInfo = gettingTrackInfo;
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
      
      if (pendingItem != null) {
        gettingTrackInfo = true;
      }
      
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");

      // The saved title is put back on the title view straight away, so an error or now-playing
      // text survives rotation.
      if (statusText != null) {
        setTrackTitle(statusText);
      }

      // Progress and refresh flags are restored so the menu, once created, shows the refresh item
      // and its progress as before.
      startProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    } else {
      gettingTrackInfo = false;
    }

    // We may have auto-play specified for a particular track
    Intent startIntent = getIntent();

    // A missing extra leaves autoPlayTrack at -1, meaning no track should auto-play.
    if (startIntent != null) {
      autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
      startIntent.getBooleanExtra("fromNotification", false);
    }
    
    // Nothing in onCreate asks for track 0 to auto-play; only an explicit AutoPlayTrack extra
    // does.
    autoPlayPending = false;

    // Only build a playlist here if the manager does not have one yet
    if (!Audioplayer_1585491105_9834006106_PlaylistManager.isLoading(this)) {
      // Decided from the track type and file arrays; the answer picks between a manager load and a
      // list built right here.
      playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1585491105_9834006106_track_types,
          R.array.Audioplayer_1585491105_9834006106_track_files);
      
      if (playlistExpandable) {
        needRefresh = true;
        
        // While no track info is showing or being fetched, a saved playlist younger than 1000 x 60
        // x 60 x 24 = 86,400,000 ms (one day) is accepted; otherwise the max age is 0.
        long maxAge = !showingTrackInfo && !gettingTrackInfo
            ? 1000L * 60L * 60L * 24L // 1 day
            : 0L;
        
        // First attempt to load from cache
        startPlaylistLoad(maxAge);
      } else {
        // Just load from the arrays
        PlaylistExpander expander = new PlaylistExpander(this);
        // Same id as in expandPlaylist, so the list built here and a later expanded list carry one
        // id.
        expander.id = "Audioplayer_1585491105_9834006106/playlist_7";
        PlaylistExpander resourceExpander = expander.fromResources(this,
            R.array.Audioplayer_1585491105_9834006106_track_files,
            R.array.Audioplayer_1585491105_9834006106_track_titles,
            R.array.Audioplayer_1585491105_9834006106_track_descriptions,
            R.array.Audioplayer_1585491105_9834006106_track_types);
        // The new list takes its shuffle and repeat modes from the stored preferences, so they
        // match the indicators.
        resourceExpander.loadMode = LoadMode.AUTOMATIC;
        resourceExpander.shuffleMode = getShuffleMode();
        resourceExpander.repeatMode = getRepeatMode();
        resourceExpander.ownerClassName = getClass().getName();
        playlist = resourceExpander.build();

        // With a list already built, the adapter can be created now instead of waiting for a
        // manager broadcast.
        refreshPlaylistView();
      }
    } else {
      // The manager is already loading, so no new load starts; on a fresh start the expandable
      // flags are computed, and after a restart the restored values are kept.
      if (savedInstanceState == null) {
        needRefresh = playlistExpandable = Playlist.isExpandable(this,
            R.array.Audioplayer_1585491105_9834006106_track_types,
            R.array.Audioplayer_1585491105_9834006106_track_files);
      }

      // An expansion in flight keeps the refresh progress visible; it is hidden when
      // PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
      if (Audioplayer_1585491105_9834006106_PlaylistManager.isExpanding(this)) {
        showRefreshButton();
      }
    }
    
    // Hardware volume keys then adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  
    Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
    
    // -1 selects the toolbar theme's text colour as the accent until a palette swatch arrives.
    applyThemeColors(-1);
  }

  /**
   * Asks the PlaylistManager to load the saved JSON playlist if it is no older than maxAge; the
   * answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter leads
   * to expandPlaylist.
   */
  private void startPlaylistLoad(long maxAge)
  {
    Intent intent = new Intent(
        "com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.action.LOAD",
        null, this, Audioplayer_1585491105_9834006106_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME",
        "Audioplayer_1585491105_9834006106_playlist.json");
    intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }
  
  /**
   * Hands the manager a playlist built with the current modes and no resource arrays, then starts
   * an EXPAND with the four array resource ids, asking for a save after expanding. The application
   * context keeps the intent from holding this activity.
   */
  private void expandPlaylist()
  {
    Intent intent = new Intent(
        "com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Audioplayer_1585491105_9834006106_PlaylistManager.class);
    
    PlaylistExpander expander = new PlaylistExpander(this);
    expander.id = "Audioplayer_1585491105_9834006106/playlist_7";
    expander.loadMode = LoadMode.AUTOMATIC;
    expander.shuffleMode = getShuffleMode();
    expander.repeatMode = getRepeatMode();
    expander.ownerClassName = getClass().getName();
    // The manager reads this shared playlist when it expands, so it must be set before the service
    // starts.
    Audioplayer_1585491105_9834006106_PlaylistManager.setCurrentPlaylist(expander.build());
    
    intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILES_RES_ID",
        R.array.Audioplayer_1585491105_9834006106_track_files);
    intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Audioplayer_1585491105_9834006106_track_titles);
    intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Audioplayer_1585491105_9834006106_track_descriptions);
    intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Audioplayer_1585491105_9834006106_track_types);
    intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME",
        "Audioplayer_1585491105_9834006106_playlist.json");
    intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    // Progress stays visible until the manager reports the expansion or an expansion error.
    showRefreshButton();
  }

  /**
   * Saves the list scroll position and the current track and player state.
   */
  private void saveScrollPosition()
  {
    if (layoutManager == null) {
      return;
    }
    
    // The first fully visible row is stored, or row 0 when none is fully visible, for example on
    // an empty list.
    int currentTrack = layoutManager.findFirstCompletelyVisibleItemPosition();
    
    if (currentTrack == RecyclerView.NO_POSITION) {
      currentTrack = 0;
    }
    
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", currentTrack);
        
        // Player state and current index are stored only when a playlist exists; the list position
        // is stored even without one.
        if (playlist != null) {
          editor.putString("playerState", playlist.playerState.name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        
        // commit writes synchronously, so the values are on disk before onPause returns.
        editor.commit();
      }
    }
  }
  
  /**
   * Scrolls to the row stored by saveScrollPosition, or to row 0 when none is stored.
   */
  private void restoreScrollPosition()
  {
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      int position = prefs.getInt("listIndex", 0);

      if (layoutManager != null) {
        layoutManager.scrollToPosition(position);
      }
    }
  }
  
  /**
   * A named preferences file used for the shuffle and repeat modes, separate from the per-activity
   * preferences that hold the scroll position.
   */
  private SharedPreferences getPrefs()
  {
    return getSharedPreferences("com.ixlerel.dev14581.app648897.AudioActivity", Context.MODE_PRIVATE);
  }
  
  /**
   * Defaults to OFF when no mode is stored; a stored string that names no RepeatMode constant
   * makes valueOf throw IllegalArgumentException.
   */
  private RepeatMode readRepeatPref()
  {
    SharedPreferences prefs = getPrefs();
    
    return prefs != null
        ? RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()))
        : null;
  }
  
  /**
   * The stored preference wins; the playlist, then the service, then OFF are used only when
   * readRepeatPref gives null.
   */
  private RepeatMode getRepeatMode()
  {
    RepeatMode repeatMode = readRepeatPref();
    
    if (repeatMode == null) {
      if (playlist != null) {
        repeatMode = playlist.repeatMode;
      } else if (audioService != null) {
        repeatMode = audioService.getRepeatMode();
      } else {
        repeatMode = RepeatMode.OFF;
      }
    }

    return repeatMode;
  }
  
  /**
   * Defaults to SEQUENTIAL; like readRepeatPref, a stored name that is not a constant makes
   * valueOf throw.
   */
  private ShuffleMode readShufflePref()
  {
    SharedPreferences prefs = getPrefs();
    
    return prefs != null
        ? ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()))
        : null;
  }
  
  /**
   * Same order of sources as getRepeatMode: preference, then playlist, then service, then
   * SEQUENTIAL.
   */
  private ShuffleMode getShuffleMode()
  {
    ShuffleMode shuffleMode = readShufflePref();
    
    if (shuffleMode == null) {
      if (playlist != null) {
        shuffleMode = playlist.shuffleMode;
      } else if (audioService != null) {
        shuffleMode = audioService.getShuffleMode();
      } else {
        shuffleMode = ShuffleMode.SEQUENTIAL;
      }
    }
    
    return shuffleMode;
  }
  
  /**
   * True only when the service is present and this activity's playlist is the same as the one the
   * service holds; most controls behave differently depending on it.
   */
  private boolean isCurrentPlaylistActive()
  {
    return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    
    // When sharing is on, the share item is pinned to the action bar with its icon; otherwise it
    // is removed.
    if (shareMenuEnabled) {
      MenuItem share = menu.findItem(R.id.share);
      
      if (share != null) {
        share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        if (share != null) {
          share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          share.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    
    // The refresh item is kept only for playlists that need refreshing; a progress request made
    // before the menu existed is shown now.
    if (needRefresh) {
      refreshItem = menu.findItem(R.id.refresh);
      
      if (startProgress) {
        showRefreshButton();
      }
    } else {
      refreshItem = null;
      
      menu.removeItem(R.id.refresh);
    }
    
    return super.onCreateOptionsMenu(inflater, menu, false);
  }
  
  /**
   * Expands the refresh item's action view when the menu exists; otherwise it sets startProgress
   * so onCreateOptionsMenu shows it later.
   */
  private void showRefreshButton()
  {
    if (refreshItem != null) {
      MenuItemCompat.expandActionView(refreshItem);
      startProgress = false;
    } else {
      // the menu is not ready yet, so show progress once it is
      startProgress = true;
    }
  }
  
  /**
   * Collapses the refresh item's action view if the menu exists and drops any deferred progress
   * request.
   */
  private void hideRefreshButton()
  {
    if (refreshItem != null) {
      MenuItemCompat.collapseActionView(refreshItem);
    }
    
    startProgress = false;
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // Ticks the shuffle sub-item matching the current mode; any mode other than SEQUENTIAL ticks
    // the "on" item.
    MenuItem menuShuffle = menu.findItem(R.id.shuffle_mode);
    if (menuShuffle != null) {
      SubMenu subShuffle = menuShuffle.getSubMenu();
      
      if (subShuffle != null) {
        ShuffleMode shuffleMode = getShuffleMode();
        int subId;
        
        if (shuffleMode == ShuffleMode.SEQUENTIAL) {
          subId = R.id.shuffle_mode_off;
        } else {
          subId = R.id.shuffle_mode_on;
        }
        
        MenuItem subItem = subShuffle.findItem(subId);
        
        if (subItem != null) {
          subItem.setChecked(true);
        }
      }
    }
    
    MenuItem menuRepeat = menu.findItem(R.id.repeat_mode);
    if (menuRepeat != null) {
      SubMenu subRepeat = menuRepeat.getSubMenu();
      
      if (subRepeat != null) {
        // Ticks the repeat sub-item for the current mode; an unknown mode ticks "off".
        RepeatMode repeatMode = getRepeatMode();
        int subId;
        
        switch (repeatMode) {
          case ONE_TRACK:
            subId = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            subId = R.id.repeat_mode_all;
            break;
          case OFF:
          default:
            subId = R.id.repeat_mode_off;
            break;
        }
        
        MenuItem subItem = subRepeat.findItem(subId);
        
        if (subItem != null) {
          subItem.setChecked(true);
        }
      }
    }
    
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = false;
    
    // The shuffle cases leave handled false, so the item also reaches the superclass after the
    // mode is changed.
    switch (item.getItemId()) {
      case R.id.goto_current_track:
        // This menu entry shows the "no current track" message each time it is chosen.
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      case R.id.stop:
        if (audioService != null) {
          // Stop goes to the service as a started-service action on the service's own class.
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        
        handled = true;
        break;
      case R.id.refresh:
        // The scroll position is saved before expanding so the reloaded list can return to the
        // same row.
        saveScrollPosition();
        expandPlaylist();
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
        handled = true;
        break;
      case R.id.share: {
        String shareMessage = "";
        
        // With a track loaded, the share text is the "listening to" string around the service's
        // now-playing text, skipped when that text is the "no track" string; a remote item's URI
        // is then appended after a space.
        if (audioService != null && audioService.hasTrack()) {
          String trackTitle = audioService.getNowPlayingText();
          
          if (trackTitle != null && trackTitle.length() > 0 &&
                  !trackTitle.equals(getString(R.string.no_track))) {
            shareMessage = getString(R.string.listening_to, trackTitle);
          }
          
          AudioItem audioItem = audioService.getCurrentItem();
          
          if (audioItem != null && audioItem.isRemote()) {
            if (shareMessage.length() > 0) {
              shareMessage += " ";
            }
            shareMessage += audioItem.uri;
          }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
          shareMessage = buildTrackText(playlist.getCurrentItem());
        }
        
        // An empty message falls back to "listening to" with the app name.
        if (shareMessage.length() == 0) {
          shareMessage = getString(R.string.listening_to, AppIcons.getAppName(this, appNameResId));
        }
        
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(shareIntent);
        handled = true;
        break;
      }
      case R.id.shuffle_mode_off:
        setShuffleMode(ShuffleMode.SEQUENTIAL, null);
        break;
      case R.id.shuffle_mode_on:
        setShuffleMode(ShuffleMode.SHUFFLE, null);
        break;
      case R.id.repeat_mode_off:
        // Repeat changes need a playlist here; without one the item is passed on to the
        // superclass.
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
    }
    
    return handled || super.onOptionsItemSelected(item);
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState)
  {
    // The pending item is saved only when a fetch is running, so onCreate can tell that a fetch
    // was interrupted.
    super.onSaveInstanceState(savedInstanceState);
    
    if (pendingItem != null) {
      savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
    }
    
    savedInstanceState.putString("LastBad7Html", lastBadHtml);
    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    
    // The dialog's scroll offset is read only while the track info dialog is showing; otherwise
    // the last stored value is saved.
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
  
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    
    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

    savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgress);
    savedInstanceState.putBoolean("NeedRefreshAction", needRefresh);
    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    savedInstanceState.putString("StatusText", statusText);
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    
    // If the list was expanded, save it
    if (playlistExpandable && !Audioplayer_1585491105_9834006106_PlaylistManager.isBusy(this)) {
      savePlaylist();
    }
    
    if (cacheTask != null) {
      cacheTask.cancel(true);
      cacheTask = null;
    }
  
    // Unbinds when the bind is done or still pending, then clears both flags so the next onStart
    // binds afresh.
    if (playerBound || playerBinding) {
      unbindService(playerConnection);
      playerBound = false;
      playerBinding = false;
    }
    if (cacheBound) {
      unbindService(cacheConnection);
      cacheBound = false;
    }
  
    // Each receiver is nulled after unregistering, which lets onStart register a new one.
    if (serviceReceiver != null) {
      broadcastManager.unregisterReceiver(serviceReceiver);
      serviceReceiver = null;
    }
  
    if (ringtoneReceiver != null) {
      broadcastManager.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
  
    if (playlistReceiver != null) {
      broadcastManager.unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
  
    // Nulling these makes later updates look the views up again, and a null seekBar ends the
    // progressUpdater loop.
    trackTitleView = null;
    seekBar = null;
    hideRefreshButton();
  }
  
  /**
   * Puts the current playlist into the manager's shared slot, then starts a SAVE of the JSON file;
   * the manager saves whatever is in that slot.
   */
  private void savePlaylist()
  {
    Intent intent = new Intent(
        "com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.action.SAVE",
        null, this, Audioplayer_1585491105_9834006106_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME",
        "Audioplayer_1585491105_9834006106_playlist.json");
    Audioplayer_1585491105_9834006106_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }
  
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }
  
  @Override
  protected void onUserLeaveHint()
  {
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    // The scroll position and player state are written on every pause, since the activity may not
    // return to onStop.
    saveScrollPosition();
    retainedInstance = false;
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
  }
  
  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    // Sets the flag for a configuration change; onPause clears it again.
    retainedInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }
  
  @Override
  public void onDestroy()
  {
    // Cancels any running metadata fetch so its callback finds no pending work; the callbacks hold
    // the activity only weakly.
    if (infoTask != null) {
      infoTask.cancel(true);
      infoTask = null;
    }
    
    pendingItem = null;
    audioService = null;
    // Stops the blink ticks so they do not run after the activity is gone.
    blinkTimer.stop();
    super.onDestroy();
  }
  
  /**
   * Stops the blink timer and leaves the current time visible; it does nothing when the timer or
   * the label is missing.
   */
  private void startTimeBlink()
  {
    if (blinkTimer != null && timeCurrentView != null) {
      blinkTimer.stop();
      timeCurrentView.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Runs each time a dialog is shown. For track info it fills each section and hides its heading,
   * rule and text when the value is empty; for please-wait it starts the metadata fetch for
   * pendingItem.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    
    if (id == dialogTrackInfo) {
      if (showingTrackInfo && trackInfoView != null) {
        // A missing title shows the "track has no title" text instead of an empty field.
        TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
        
        if (textView != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            textView.setText(trackInfoTitle);
          } else {
            textView.setText(getString(R.string.track_has_no_title));
          }
        }

        View heading = trackInfoView.findViewById(R.id.artist_heading);
        View line = trackInfoView.findViewById(R.id.artist_line);
        textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
        
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
  
          if (textView != null) {
            textView.setText(trackInfoArtist);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }
  
          if (line != null) {
            line.setVisibility(View.GONE);
          }
  
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        heading = trackInfoView.findViewById(R.id.album_heading);
        line = trackInfoView.findViewById(R.id.album_line);
        textView = (TextView)trackInfoView.findViewById(R.id.album_text);
        
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          
          if (textView != null) {
            textView.setText(trackInfoAlbum);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }

          if (line != null) {
            line.setVisibility(View.GONE);
          }

          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        heading = trackInfoView.findViewById(R.id.year_heading);
        line = trackInfoView.findViewById(R.id.year_line);
        textView = (TextView)trackInfoView.findViewById(R.id.year_text);

        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
  
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
  
          if (textView != null) {
            textView.setText(trackInfoYear);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }

          if (line != null) {
            line.setVisibility(View.GONE);
          }

          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
        line = trackInfoView.findViewById(R.id.shoutcast_line);
        textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }

          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }

          if (textView != null) {
            textView.setText(trackInfoShoutcast);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }

          if (line != null) {
            line.setVisibility(View.GONE);
          }

          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        heading = trackInfoView.findViewById(R.id.description_heading);
        line = trackInfoView.findViewById(R.id.description_line);
        textView = (TextView)trackInfoView.findViewById(R.id.description_text);
        
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
  
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          
          if (textView != null) {
            textView.setText(trackInfoDescription);
            textView.setVisibility(View.VISIBLE);

            // restore the saved scroll position
            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // The scroll runs after layout, once the new description text has been measured.
              scrollView.post(new Runnable()
                {
                  @Override
                  public final void run()
                  {
                    scrollView.scrollTo(0, trackInfoScrollY);
                  }
                }
              );
            }
          }
        } else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }
  
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == dialogPleaseWait) {
      final AudioItem item = pendingItem;
      
      if (item != null) {
        // Live streams are queried for stream info, except a URI equal to lastBadHtml, which goes
        // straight to the dialog with empty stream info.
        if (item.type.isLiveStream()) {
          // a stream that already failed is not queried again
          if (isDifferentFromLastBad(item.uri)) {
            pendingItem = item;
            BadHtmlCallback callback = new BadHtmlCallback(this, item);
            BadHtmlTask streamTask = new BadHtmlTask(callback);
            infoTask = streamTask;
            streamTask.execute(new String[]{item.uri});
          } else {
            prepareTrackInfo(item, StreamInfo.empty());
          }
        } else {
          // Non-stream items read their tags from the file; the callback fills the dialog when the
          // task finishes.
          pendingItem = item;
          PrepareTrackInfoCallback callback = new PrepareTrackInfoCallback(this, item);
          
          if (item.isAsset()) {
            AssetMetadataTask assetTask = new AssetMetadataTask(callback);
            infoTask = assetTask;
            
            try {
              // An asset path is the playlist folder plus "/" plus the item URI, for example
              // folder "audio" and URI "t.mp3" give "audio/t.mp3"; a null or empty folder leaves
              // the URI alone.
              String fileUri = item.uri, folder = playlist != null ? playlist.folder : Playlist.DEFAULT_FOLDER;
              
              if (folder != null && !"".equals(folder)) {
                fileUri = folder + "/" + fileUri;
              }
              
              assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fileUri)});
            } catch (IOException e) {
              e.printStackTrace();
              infoTask = null;
              pendingItem = null;
              
              if (handler != null) {
                handler.post(new PrepareTrackInfoRunnable(this, item));
              }
            }
          } else {
            FileMetadataTask fileTask = new FileMetadataTask(callback);
            infoTask = fileTask;
            fileTask.execute(new String[]{item.uri});
          }
        }
      } else {
        // With no item to fetch, the wait dialog is simply removed again.
        if (handler != null) {
          handler.post(new PrepareRunnable(this));
        }
      }
    }
  }
  
  /**
   * The Activity keeps each created dialog until removeDialog; the wait dialog is removed after
   * every fetch, so it and its cancel listener are built again each time.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;
    
    switch (id) {
      case dialogTrackInfo:
        LayoutInflater inflater = LayoutInflater.from(this);
        // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState can
        // reach its text views and scroll view.
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        
        dialog = new AlertDialog.Builder(this)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
              @Override
              public final void onClick(DialogInterface dialog, int which)
              {
                showingTrackInfo = false;
              }
            })
          .setOnCancelListener(new DialogInterface.OnCancelListener()
            {
              @Override
              public final void onCancel(DialogInterface dialog)
              {
                showingTrackInfo = false;
              }
            })
          .create();
        
        break;
  
      case dialogPleaseWait:
        final ProgressDialog pleaseWaitDlg = new ProgressDialog(this);
        dialog = pleaseWaitDlg;
        
        pleaseWaitDlg.setMessage(getString(R.string.getting_track_info));
        pleaseWaitDlg.setIndeterminate(true);
        
        pleaseWaitDlg.setOnCancelListener(new DialogInterface.OnCancelListener()
          {
            @Override
            public final void onCancel(DialogInterface dialog)
            {
              // Back or an outside touch cancels the running fetch and removes the dialog; if no
              // task is running the dialog stays.
              if (infoTask != null) {
                infoTask.cancel(true);
                infoTask = null;
                pendingItem = null;
                removeDialog(dialogPleaseWait);
              }
            }
          }
        );
        
        break;
      default:
        dialog = super.onCreateDialog(id);
        
        break;
    }
    
    return dialog;
  }
  
  @Override
  public void onClick(View view)
  {
    if (view == null) {
      return;
    }
    
    int viewId = view.getId();
    
    // Play hands the activity's playlist to the service, then asks it to play the current index,
    // or index 0 when there is no playlist.
    if (viewId == R.id.play) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.startIndex = 0;
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE", 0);
        startService(intent);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
      }
    } else if (viewId == R.id.pause) {
      if (audioService != null) {
        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
      }
    } else if (viewId == R.id.stop) {
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
    } else if (viewId == R.id.prev) {
      // Previous and next go through the service when it is playing this list; otherwise only the
      // local index moves and the rows are redrawn, and with no playlist an error toast is shown.
      if (isCurrentPlaylistActive()) {
        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
      } else if (playlist != null) {
        playlist.previous();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else if (viewId == R.id.next) {
      if (isCurrentPlaylistActive()) {
        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
      } else if (playlist != null) {
        playlist.advance(AdvanceReason.MANUAL);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else if (viewId == R.id.indicator_shuffle) {
      // Toggles between SEQUENTIAL and SHUFFLE and confirms the new state with a toast.
      ShuffleMode shuffleMode = getShuffleMode();
      
      if (shuffleMode == ShuffleMode.SEQUENTIAL) {
        shuffleMode = ShuffleMode.SHUFFLE;
        setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_on));
      } else {
        shuffleMode = ShuffleMode.SEQUENTIAL;
        setShuffleMode(shuffleMode, getString(R.string.audio_shuffle_is_off));
      }
    } else if (viewId == R.id.indicator_repeat) {
      // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for each step.
      RepeatMode repeatMode = getRepeatMode();
      
      switch (repeatMode) {
        case OFF:
          repeatMode = RepeatMode.ONE_TRACK;
          setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          repeatMode = RepeatMode.ALL_TRACKS;
          setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          repeatMode = RepeatMode.OFF;
          setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
          break;
        default:
          break;
      }
    }
  }
  
  @Override
  protected void onRestart()
  {
    super.onRestart();

    // After a restart, an expandable playlist is refreshed based on the manager's stored status:
    // EXPANDED expands again, SAVED reloads the saved file if it is at most one day old, and other
    // statuses do nothing.
    if (playlistExpandable) {
      AdLoader.reset();
      PlaylistStatus loadStatus = Audioplayer_1585491105_9834006106_PlaylistManager.readStatus(this);
      
      if (loadStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (loadStatus == PlaylistStatus.SAVED) {
        // First attempt to load from cache
        startPlaylistLoad(1000L * 60L * 60L * 24L); // 1 day
      }
    }
  }

  @Override
  public void onStart()
  {
    super.onStart();
    
    playerType = PodcastPreferences.getPlayerType(this);
    
    // Binding with BIND_AUTO_CREATE creates the service if needed; playerBinding blocks a second
    // bind until the connection arrives.
    if (!playerBound && !playerBinding) {
      playerBinding = true;
    
      Intent serviceIntent = new Intent("com.ixlerel.dev14581.app648897.audio.action.START", null, this,
          AudioService.class);
      serviceIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE", 0);
      bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
    }
    // The bind result goes straight into cacheBound, so a failed bind leaves it false.
    if (!cacheBound) {
      cacheBound = bindService(new Intent("com.ixlerel.dev14581.app648897.AudioCache.action.START", null, this,
          AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }
  
    // Registers for the player's state, now-playing text, position, track change and error
    // broadcasts; the null check stops repeated onStart calls from registering twice.
    if (serviceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev14581.app648897.broadcast.STATE_CHANGED");
      filter.addAction("com.ixlerel.dev14581.app648897.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.ixlerel.dev14581.app648897.broadcast.POSITION_CHANGED");
      filter.addAction("com.ixlerel.dev14581.app648897.broadcast.TRACK_CHANGED");
      filter.addAction("com.ixlerel.dev14581.app648897.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      serviceReceiver = new AudioServiceReceiver();
      if (serviceReceiver != null) {
        broadcastManager.registerReceiver(serviceReceiver, filter);
      }
    }
  
    // Registers for the ringtone service's success and error broadcasts.
    if (ringtoneReceiver == null) {
      IntentFilter filter =
          new IntentFilter("com.ixlerel.dev14581.app648897.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.ixlerel.dev14581.app648897.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null) {
        broadcastManager.registerReceiver(ringtoneReceiver, filter);
      }
    }
  
    // Registers for the playlist manager's loaded, not-loaded, saved, expanded and error
    // broadcasts.
    if (playlistReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction(
          "com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction(
          "com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction(
          "com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction(
          "com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new PlaylistManagerReceiver();
      
      if (playlistReceiver != null) {
        broadcastManager.registerReceiver(playlistReceiver, filter);
      }
    }
  
    // Draws the controls once now; when the service connects later, onServiceConnected draws them
    // again.
    updateSeekBar();
  }
  
  /**
   * Redraws the seek bar, times, title and play/pause state from the service. Without a service
   * playing this list, it shows an idle state with "no track", 0:00 times, blinking stopped and
   * rows redrawn.
   */
  private void updateSeekBar()
  {
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    
    if (seekBar != null) {
      if (audioService == null || !isCurrentPlaylistActive()) {
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        updatePlayPauseButtons(false);
        setTimeCurrent("0:00");
        setTimeTotal("0:00");
        setTrackTitle(getString(R.string.no_track));
        startTimeBlink();
    
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
    
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
    
        return;
      }
  
      seekBar.setEnabled(true);
  
      if (audioService.hasTrack()) {
        // The duration becomes the seek bar maximum, so progress values are in the same units the
        // service reports.
        seekBar.setMax(audioService.getDuration());
    
        // The title is replaced only when the view was dropped or shows no text or the "no track"
        // text, so an error or status message already shown stays.
        if (trackTitleView == null || statusText == null ||
                statusText.equals(getString(R.string.no_track))) {
          setTrackTitle(audioService.getNowPlayingText());
        }
    
        int seekPosition = audioService.getCurrentPosition();
    
        if (seekPosition != -1) {
          seekBar.setProgress(seekPosition);
          setTimeCurrent(TimeFormatter.format(seekPosition));
        } else {
          seekBar.setProgress(0);
          setTimeCurrent("0:00");
        }
        
        int seekMax = audioService.getDuration();
        // A duration of -1 shows as 0:00.
        setTimeTotal(seekMax != -1 ? TimeFormatter.format(seekMax) : "0:00");
        
        // The once-a-second progress loop starts only while playing.
        if (audioService.isPlaying()) {
          seekBar.postDelayed(progressUpdater, 1000L);
        }
      } else {
        seekBar.setProgress(0);
      }
  
      // The listener is set again on every call; a user drag seeks the service only when it plays
      // this list, but the time label follows the drag either way.
      seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
          @Override
          public final void onProgressChanged(SeekBar seekBar, int progress,
              boolean fromUser)
          {
            if (fromUser && audioService != null) {
              if (isCurrentPlaylistActive()) {
                audioService.seekTo(progress);
              }
          
              setTimeCurrent(TimeFormatter.format(progress));
            }
          }
      
          @Override
          public final void onStartTrackingTouch(SeekBar seekBar)
          {
          }
      
          @Override
          public final void onStopTrackingTouch(SeekBar seekBar)
          {
          }
        }
      );
    
      // Playing state decides which of play and pause is visible.
      updatePlayPauseButtons(audioService.isPlaying());
    }
  }
  
  /**
   * The label is looked up on first use and after onStop-driven resets; missing views are skipped.
   */
  private void setTimeCurrent(String timeString)
  {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView)findViewById(R.id.time_current);
    }
    
    if (timeCurrentView != null) {
      timeCurrentView.setText(timeString);
    }
  }
  
  private void setTimeTotal(String timeString)
  {
    if (timeTotalView == null) {
      timeTotalView = (TextView)findViewById(R.id.time_total);
    }
    
    if (timeTotalView != null) {
      timeTotalView.setText(timeString);
    }
  }
  
  @Override
  protected void onToolbarSwatchReady(int dominantColor, int secondaryColor)
  {
    // A dominant colour of -1 means none, so the controls keep their background; the secondary
    // colour is always passed on to applyThemeColors.
    if (dominantColor != -1) {
      toolbarColor = dominantColor;
      LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
      
      if (controlsLayout != null) {
        controlsLayout.setBackgroundColor(toolbarColor);
      }
    }
    
    applyThemeColors(secondaryColor);
  }

  /**
   * With -1, the accent is the toolbar theme's text colour when that theme exists; otherwise the
   * given colour is used. The tint is the theme's inactive variant of the accent, or the accent
   * itself when no toolbar theme is found.
   */
  private void applyThemeColors(int secondaryColor)
  {
    if (secondaryColor == -1) {
      int themeId = ThemeUtils.getThemeResourceId(this, R.attr.toolbar_theme);

      if (themeId != 0) {
        accentColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
      }
    } else {
      accentColor = secondaryColor;
    }
    
    tintColor = accentColor;
    int themeId = ThemeUtils.getThemeResourceId(this, R.attr.toolbar_theme);
  
    if (themeId != 0) {
      tintColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, themeId), accentColor);
    }
    
    // Play, pause, previous, next, title and both times take the accent colour; the shuffle and
    // repeat indicators start with the tint and are recoloured by their update methods.
    ImageView iconView = (ImageView)findViewById(R.id.play);
    
    if (iconView != null) {
      iconView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    
    iconView = (ImageView)findViewById(R.id.pause);
    
    if (iconView != null) {
      iconView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    
    TextView textView = (TextView)findViewById(R.id.track_title);
    
    if (textView != null) {
      textView.setTextColor(accentColor);
    }
    
    textView = (TextView)findViewById(R.id.time_current);
    
    if (textView != null) {
      textView.setTextColor(accentColor);
    }
    
    iconView = (ImageView)findViewById(R.id.prev);
    
    if (iconView != null) {
      iconView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    
    iconView = (ImageView)findViewById(R.id.next);
    
    if (iconView != null) {
      iconView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    
    iconView = (ImageView)findViewById(R.id.indicator_shuffle);
    
    if (iconView != null) {
      iconView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }
    
    iconView = (ImageView)findViewById(R.id.indicator_repeat);
    
    if (iconView != null) {
      iconView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }
    
    textView = (TextView)findViewById(R.id.time_total);
    
    if (textView != null) {
      textView.setTextColor(accentColor);
    }
  }
  
  /**
   * Sets the mode on both the activity's and the service's playlist, shuffling when switching to
   * SHUFFLE; switching back to SEQUENTIAL only changes the mode field. The choice is stored under
   * "PLAYLIST_MODE" and an optional toast confirms it.
   */
  private void setShuffleMode(ShuffleMode mode, String successMessage)
  {
    if (playlist != null) {
      playlist.shuffleMode = mode;
      
      if (mode == ShuffleMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    
    Playlist serviceList = audioService != null
        ? audioService.getPlaylist()
        : null;
    
    if (serviceList != null) {
      serviceList.shuffleMode = mode;
      
      // The service's list is shuffled only when it is not already in the same order as the
      // activity's list, or when the activity has none.
      if (mode == ShuffleMode.SHUFFLE && (playlist == null || !serviceList.hasSameOrder(playlist))) {
        serviceList.shuffle();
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
    
    if (successMessage != null && successMessage.length() > 0) {
      showToast(successMessage);
    }
  }
  
  /**
   * Sets the mode on the service and the activity's playlist, stores it under "REPEAT_MODE" and
   * shows the optional toast.
   */
  private void setRepeatMode(RepeatMode mode, String successMessage)
  {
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
    
    if (successMessage != null && successMessage.length() > 0) {
      showToast(successMessage);
    }
  }
  
  /**
   * SEQUENTIAL and any other mode show the shuffle icon in the tint colour; SHUFFLE keeps the
   * current icon and colours it with the accent.
   */
  private void updateShuffleIndicator(ShuffleMode shuffleMode)
  {
    ImageButton imageButton = (ImageButton)findViewById(R.id.indicator_shuffle);
    
    if (imageButton == null) {
      return;
    }
    
    switch (shuffleMode) {
      case SEQUENTIAL:
        imageButton.setImageDrawable(
          getResources().getDrawable(R.drawable.ic_shuffle_black_24dp)
        );
        imageButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        break;
      case SHUFFLE:
        imageButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        break;
      default:
        imageButton.setImageDrawable(
          getResources().getDrawable(R.drawable.ic_shuffle_black_24dp)
        );
        imageButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        break;
    }
  }

  /**
   * OFF shows the repeat icon in the tint colour, ONE_TRACK the repeat-one icon in the accent, and
   * ALL_TRACKS the repeat icon in the accent.
   */
  private void updateRepeatIndicator(RepeatMode repeatMode)
  {
    ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
    
    if (imageView == null) {
      return;
    }
    
    switch (repeatMode) {
      case OFF:
        imageView.setImageDrawable(
          getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        break;
      case ONE_TRACK:
        imageView.setImageDrawable(getResources().getDrawable(
          R.drawable.ic_repeat_one_black_24dp));
        imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        break;
      case ALL_TRACKS:
        imageView.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_repeat_black_24dp));
        imageView.setColorFilter(ThemeUtils.getThemeColor(this, R.attr.colorPrimary));
        imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        break;
      default:
        imageView.setImageDrawable(
          getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        break;
    }
  }

  /**
   * One Toast is reused, so quick taps replace its text instead of queueing several toasts; null
   * or empty messages are ignored.
   */
  private void showToast(String toastMessage)
  {
    if (toastMessage == null || toastMessage.length() == 0) {
      return;
    }
    
    if (toast == null) {
      toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }
    
    if (toast != null) {
      toast.setText(toastMessage);
      toast.show();
    }
  }
  
  /**
   * The text is also kept in statusText, which is saved across configuration changes and compared
   * against "no track" elsewhere.
   */
  private void setTrackTitle(String text)
  {
    statusText = text;
    
    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
  
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }
  
  /**
   * Builds the "listening to" text for a track: its title with artist, album and year,
   * followed by its link if it has one, or else its URI.
   */
  private String buildTrackText(AudioItem item)
  {
    // The result is always wrapped in the "listening to" string, even when the item is null and
    // the text is empty.
    String text = "";
    
    if (item != null) {
      String title = item.title;
      
      if (title != null && title.length() > 0) {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        
        // Details follow the title in parentheses in the order artist, album, year, skipping empty
        // ones: title "S", artist "A" and year "Y" give "S (A, Y)"; album "B" alone gives "S (B)".
        if (hasArtist || hasAlbum || hasYear) {
          String details = title + " (";
          
          if (hasArtist) {
            details += artist;
            
            if (hasAlbum) {
              details += ", " + album;
            }
            
            if (hasYear) {
              details += ", " + year;
            }
          } else if (hasAlbum) {
            details += album;
            
            if (hasYear) {
              details += ", " + year;
            }
          } else if (hasYear) {
            details += year;
          }
          
          title = details + ")";
        }
        
        // A remote item gets a space and its URI after the title; a local item keeps the title
        // alone.
        text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
      } else {
        // An item with no title is described by its URI, or by nothing if that is empty too.
        String uri = item.uri;
        
        if (uri != null && uri.length() > 0) {
          text = item.uri;
        }
      }
    }
    
    return getString(R.string.listening_to, text);
  }

  /**
   * Checks in order: external storage mounted, a playlist present, a valid index, not a live
   * stream, and telephony when setting a ringtone; each failure shows its own toast and stops.
   * SetRingtoneService then gets the item, folder and type, and reports back by broadcast.
   */
  private void setAsSound(int trackIndex, int typeFlag)
  {
    if (!isExternalStorageMounted()) {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
          getSoundTypeName(typeFlag)), Toast.LENGTH_LONG).show();
      
      return;
    }
    
    AudioItem track = null;
    
    if (playlist != null) {
      if (playlist.isValidIndex(trackIndex)) {
        track = playlist.getItem(trackIndex);
      }
    } else {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }
    
    if (track == null) {
      Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      return;
    }

    if (track.type.isLiveStream()) {
      Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
        getSoundTypeName(typeFlag)), Toast.LENGTH_LONG).show();

      return;
    }

    if (!hasTelephony() && typeFlag == RingtoneManager.TYPE_RINGTONE) {
      Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
      return;
    }

    int ringtoneType = typeFlag;

    Intent intent = new Intent(this, SetRingtoneService.class);
    intent.putExtra("com.ixlerel.dev14581.app648897.SetRingtoneService.AUDIO_ITEM", track);
    intent.putExtra("com.ixlerel.dev14581.app648897.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
    intent.putExtra("com.ixlerel.dev14581.app648897.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
    startService(intent);
  }
  
  /**
   * Maps a RingtoneManager type to its display name; any other value throws
   * IllegalArgumentException.
   */
  private String getSoundTypeName(int typeFlag)
  {
    int resId;
  
    switch (typeFlag) {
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
        throw new IllegalArgumentException("Invalid type: " + typeFlag);
    }
  
    return getString(resId);
  }
  
  /**
   * Reports telephony unless a TelephonyManager exists and reports no phone type, so a missing
   * manager counts as telephony.
   */
  private boolean hasTelephony()
  {
    boolean result = true;
    
    TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
      result = false;
    }
    
    return result;
  }
  
  private static boolean isExternalStorageMounted()
  {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }
  
  /**
   * The item id carries the track position and the group id selects the action;
   * onCreateItemContextMenu adds groups 1 to 4 and 6, and the other groups are also handled here.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    // Menu item was not initialized properly
    int trackIndex = item.getItemId();
    
    if (trackIndex == -1) {
      return super.onContextItemSelected(item);
    }
    
    switch (item.getGroupId()) {
      case 1:
        // A sound setting first needs the write-settings permission; once that is held,
        // setRingtoneWithPermission checks storage permission before acting.
        if (ringtoneEnabled) {
          if (!canWriteSettings()) {
            requestWriteSettingsPermission(PERMISSION_RINGTONE_TYPE, trackIndex);
          } else {
            setRingtoneWithPermission(PERMISSION_RINGTONE_TYPE, trackIndex);
          }
        }
        
        break;
      case 2:
        if (notificationEnabled) {
          if (!canWriteSettings()) {
            requestWriteSettingsPermission(PERMISSION_NOTIFICATION_TYPE, trackIndex);
          } else {
            setRingtoneWithPermission(PERMISSION_NOTIFICATION_TYPE, trackIndex);
          }
        }
        break;
      case 3:
        if (alarmEnabled) {
          if (!canWriteSettings()) {
            requestWriteSettingsPermission(PERMISSION_ALARM_TYPE, trackIndex);
          } else {
            setRingtoneWithPermission(PERMISSION_ALARM_TYPE, trackIndex);
          }
        }
        break;
      case 4:
        if (shareEnabled) {
          // Shares the selected track's "listening to" text, with toasts when there is no playlist
          // or no item at that position.
          Intent shareIntent = null;
          
          if (playlist != null) {
            AudioItem selectedTrack = playlist.getItem(trackIndex);
            
            if (selectedTrack != null) {
              String trackText = buildTrackText(selectedTrack);

              if (trackText.length() == 0) {
                trackText = getString(R.string.listening_to,
                    AppIcons.getAppName(this, appNameResId));
              }
              
              shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              shareIntent.putExtra(Intent.EXTRA_TEXT, trackText);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        break;
      case 6: // View Track Info
        if (playlist != null) {
          AudioItem track = playlist.getItem(trackIndex);
          
          if (track != null) {
            // The please-wait dialog reads pendingItem in onPrepareDialog and starts the fetch for
            // it.
            pendingItem = track;
            showDialog(dialogPleaseWait);
          }
        }
        
        break;
      case 11: // Cache and play
        if (playlist != null) {
          AudioItem track = playlist.getItem(trackIndex);
          
          // Cache-and-play applies only to cacheable, non-live items.
          if (track != null && track.isCacheable() && !track.type.isLiveStream()) {
            // Each PendingIntent gets its own request code from RequestCodes.next, so the play and
            // load intents are not merged with other pending intents that differ only in extras.
            int requestCode = RequestCodes.next();
            Playlist currentList = playlist;
            String title = track.title;
            
            Intent playIntent = new Intent("com.ixlerel.dev14581.app648897.audio.action.PLAY", null, this,
                AudioService.class);
            playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.TRACK_INDEX", trackIndex);
            playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE", 0);
            
            if (currentList != null) {
              playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYLIST_ID", currentList.id);
            }
            
            playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYLIST_MANAGER_PREFIX",
                Audioplayer_1585491105_9834006106_PlaylistManager.getKeyPrefix());
            
            if (title != null && !title.isEmpty()) {
              playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.TITLE", title);
            }
            
            // A pending load intent goes along with the play intent so the player can reload this
            // playlist from its saved file when the download finishes.
            Intent loadIntent = Audioplayer_1585491105_9834006106_PlaylistManager.newLoadIntent(this,
                "Audioplayer_1585491105_9834006106_playlist.json");
            playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
            PendingIntent playPending = PendingIntent.getService(this, requestCode, playIntent, 0);
    
            if (playPending != null) {
              // A bound cache service downloads directly with the play intent to fire afterwards;
              // otherwise a DOWNLOAD action starts the service with the same auto-play intent as
              // extras.
              if (cacheService != null) {
                cacheService.download(track.uri, false, true, playPending);
              } else {
                Intent cacheIntent = new Intent("com.ixlerel.dev14581.app648897.AudioCache.action.DOWNLOAD",
                    null, getApplicationContext(), AudioCacheService.class);
                cacheIntent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", track.uri);
                cacheIntent.putExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY", true);
                cacheIntent.putExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY_INTENT", playPending);
                startService(cacheIntent);
              }
      
              getAnalyticsEvent();
              getActivityTitleForAnalytics();
            } else {
              Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                  Toast.LENGTH_LONG).show();
            }
          }
        }
        break;
      case 12: // Download
        if (playlist != null) {
          AudioItem track = playlist.getItem(trackIndex);
          
          // A plain download uses the same cacheable and not-live rule, through the bound service
          // or a DOWNLOAD action with auto-play off.
          if (track != null && track.isCacheable() && !track.type.isLiveStream()) {
            if (cacheService != null) {
              cacheService.downloadDefault(track.uri);
            } else {
              Intent cacheIntent = new Intent("com.ixlerel.dev14581.app648897.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(), AudioCacheService.class);
              cacheIntent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", track.uri);
              cacheIntent.putExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY", false);
              startService(cacheIntent);
            }
          }
        }
    
        break;
      case 13: // Release Cache
        // Cancelling a download needs the bound cache service; without it nothing happens.
        if (playlist != null && cacheService != null) {
          AudioItem track = playlist.getItem(trackIndex);
          
          if (track != null) {
            cacheService.cancelDownload(track.uri);
          }
        }
    
        break;
      case 14: // Play
      // Both play entries play the track at the chosen position.
      case 15: // Play in Cache
        playTrackAt(trackIndex);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
        break;
      case 16: // Pause
        // Pause and stop act only on the track the service is currently holding in this playlist.
        if (audioService != null && playlist != null &&
            (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))) {
          audioService.startIndex = 0;
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        
        break;
      case 17: // Stop
        if (audioService != null && playlist != null &&
            (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))) {
          audioService.startIndex = 0;
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        
        break;
      case 18: // Rewind
        // On the current track this seeks the player to 0 and clears the stored progress; on any
        // other track it only clears the stored progress, which needs the cache service. Rows are
        // redrawn when something changed.
        boolean needUpdateMenu = false;
        
        if (audioService != null && playlist != null) {
          if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            audioService.seekTo(0);
            
            if (cacheService != null) {
              cacheService.setItemProgress(playlist.getItemKey(trackIndex), 0);
            }
  
            needUpdateMenu = true;
          } else if (cacheService != null) {
            cacheService.setItemProgress(playlist.getItemKey(trackIndex), 0);
            needUpdateMenu = true;
          }
          
          if (needUpdateMenu) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        
        break;
      case 19: // Delete from Cache
        if (playlist != null) {
          AudioItem track = playlist.getItem(trackIndex);
          
          if (track != null) {
            // Without a bound cache service, deletion is sent as a DELETE action with the item
            // URI.
            if (cacheService == null) {
              Intent cacheIntent = new Intent("com.ixlerel.dev14581.app648897.AudioCache.action.DELETE", null,
                  getApplicationContext(), AudioCacheService.class);
              cacheIntent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", track.uri);
              startService(cacheIntent);
            } else {
              cacheService.deleteItem(track.uri);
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
   * Gives "audio_event", the lower-cased activity type plus "_event".
   */
  private static String getAnalyticsEvent()
  {
    return "Audio".toLowerCase() + "_event";
  }

  /**
   * The sound type codes are also the request codes for requestPermissions, so
   * onRequestPermissionsResult can tell which sound to set.
   */
  private final static int PERMISSION_RINGTONE_TYPE = 1;
  private final static int PERMISSION_NOTIFICATION_TYPE = 2;
  private final static int PERMISSION_ALARM_TYPE = 3;

  /**
   * Before Android M no runtime check exists for system settings, so true is returned.
   */
  private boolean canWriteSettings()
  {
    boolean canWrite = true;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      canWrite = Settings.System.canWrite(this);
    }

    return canWrite;
  }

  /**
   * Stores the pending request and asks the user to open the system write-settings screen for this
   * package; the result comes back in onActivityResult, and Cancel or dismiss drops the pending
   * request.
   */
  private void requestWriteSettingsPermission(int permissionRequestCode, int permissionTrackIndex)
  {
    this.permissionRequestCode = permissionRequestCode;
    this.permissionTrackIndex = permissionTrackIndex;

    showConfirmDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:com.ixlerel.dev14581.app648897"));
                startActivityForResult(intent, permissionRequestActivityCode);
                break;
              case DialogInterface.BUTTON_NEGATIVE:
              default:
                Audioplayer_1585491105_9834006106.this.permissionRequestCode = -1;
                Audioplayer_1585491105_9834006106.this.permissionTrackIndex = -1;
                break;
            }
          }
        }, new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface dialog)
          {
            Audioplayer_1585491105_9834006106.this.permissionRequestCode = -1;
            Audioplayer_1585491105_9834006106.this.permissionTrackIndex = -1;
          }
        }
    );
  }

  /**
   * Second gate after write settings: with storage permission granted it sets the sound and clears
   * the pending request; otherwise it asks for the permission, after a rationale dialog when the
   * system says one should be shown.
   */
  private void setRingtoneWithPermission(int permissionRequestCode, int permissionTrackIndex)
  {
    this.permissionRequestCode = permissionRequestCode;
    this.permissionTrackIndex = permissionTrackIndex;

    int permissionResult =
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    if (permissionResult == PackageManager.PERMISSION_GRANTED) {
      switch (permissionRequestCode) {
        case PERMISSION_RINGTONE_TYPE:
          setAsSound(permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
          break;
        case PERMISSION_NOTIFICATION_TYPE:
          setAsSound(permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case PERMISSION_ALARM_TYPE:
          setAsSound(permissionTrackIndex, RingtoneManager.TYPE_ALARM);
          break;
        default:
          break;
      }

      this.permissionRequestCode = -1;
      this.permissionTrackIndex = -1;
    } else {
      boolean showRationale =
          ActivityCompat.shouldShowRequestPermissionRationale(this,
              Manifest.permission.WRITE_EXTERNAL_STORAGE);

      if (showRationale) {
        showConfirmDialog(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener()
            {
              @Override
              public final void onClick(DialogInterface dialog, int which)
              {
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    // The request code is the sound type, which onRequestPermissionsResult uses to
                    // pick the sound.
                    ActivityCompat.requestPermissions(Audioplayer_1585491105_9834006106.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Audioplayer_1585491105_9834006106.this.permissionRequestCode
                    );
                    break;
                  case DialogInterface.BUTTON_NEGATIVE:
                  default:
                    Audioplayer_1585491105_9834006106.this.permissionRequestCode = -1;
                    Audioplayer_1585491105_9834006106.this.permissionTrackIndex = -1;
                    break;
                }
              }
            }, new DialogInterface.OnCancelListener()
            {
              @Override
              public final void onCancel(DialogInterface dialog)
              {
                Audioplayer_1585491105_9834006106.this.permissionRequestCode = -1;
                Audioplayer_1585491105_9834006106.this.permissionTrackIndex = -1;
              }
            }
        );
      } else {
        ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
      }
    }
  }

  /**
   * On return from the settings screen, a granted permission resumes the stored request through
   * the storage check; a refusal clears it.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    switch (requestCode) {
      case permissionRequestActivityCode:
        if (canWriteSettings()) {
          if (this.permissionRequestCode != -1 && this.permissionTrackIndex != -1) {
            setRingtoneWithPermission(permissionRequestCode, permissionTrackIndex);
          }
        } else {
          this.permissionRequestCode = -1;
          this.permissionTrackIndex = -1;
        }

        break;
      default:
        break;
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The pending pair is cleared after every result, granted or not, including codes passed to the
   * superclass.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[],
                                         int[] grantResults) {
    switch (requestCode) {
      case PERMISSION_RINGTONE_TYPE: {
        // An empty results array, as when the prompt is interrupted, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsSound(permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      }
      case PERMISSION_NOTIFICATION_TYPE: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsSound(permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      }
      case PERMISSION_ALARM_TYPE: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsSound(permissionTrackIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
      }
    }

    permissionRequestCode = -1;
    permissionTrackIndex = -1;
  }

  /**
   * Both buttons share one click listener, which tells them apart by the which argument.
   */
  private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener,
                                 DialogInterface.OnCancelListener cancelListener)
  {
    new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, clickListener)
        .setNegativeButton(android.R.string.cancel, clickListener)
        .setOnCancelListener(cancelListener)
        .create()
        .show();
  }

  /**
   * Receives the ringtone service's success and error broadcasts; neither action changes anything
   * here.
   */
  public class SetRingtoneReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      
      if ("com.ixlerel.dev14581.app648897.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("com.ixlerel.dev14581.app648897.SetRingtoneService.ERROR".equals(action)) {
      }
    }
  }
  
  /**
   * Creates the adapter on first use or gives it the new playlist, then scrolls to the saved row.
   * Pending auto-play then runs only when the service is stopped, or paused on a different
   * playlist, so it never interrupts playback of this list.
   */
  private void refreshPlaylistView()
  {
    if (recyclerView == null) return;
    
    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
          R.layout.audio_list_row_audioplayer_1585491105_9834006106));
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
      
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }
    
    restoreScrollPosition();
    
    if (playlist == null || audioService == null) return;
    
    if (autoPlayTrack >= 0) {
      boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());
      
      if (audioService.isStopped() || (audioService.isPaused() && !isCurrent)) {
        playTrackAt(autoPlayTrack);
      }
      
      // The intent's track is consumed even when playback was not started, so it is tried only
      // once.
      autoPlayTrack = -1;
    } else if (autoPlayPending) {
      boolean isCurrent = playlist.isSameAs(audioService.getPlaylist());
      
      if (audioService.isStopped() || (audioService.isPaused() && !isCurrent)) {
        playTrackAt(0);
      }
    } else { return; }
    
    autoPlayPending = false;
  }
  
  /**
   * Marks the position as current, then plays it through the service. The item is looked up
   * through the adapter, so nothing plays before the adapter exists or without a service.
   */
  private void playTrackAt(int position)
  {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
    
    PlaylistAdapter playlistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
    AudioItem playItem = playlistAdapter != null ?
        (AudioItem)playlistAdapter.getItem(position) :
        null;
    
    if (playItem != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.startIndex = 0;
      audioService.setAutoPlay(false);
      Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
          audioService.getClass());
      serviceIntent.putExtra("com.ixlerel.dev14581.app648897.extra.TRACK_INDEX", position);
      startService(serviceIntent);
      // will force a full update of all fields in time display
      trackTitleView = null;
  
      // Binding with the play intent gives a service reference when none is bound; otherwise the
      // controls are redrawn at once.
      if (!playerBound) {
        playerBinding = true;
        bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
      } else {
        updateSeekBar();
      }
    }
  }
  
  /**
   * Syncs the service with a newly loaded playlist, keeping the service's current track
   * selected in it.
   */
  private void syncServicePlaylist(Playlist newList)
  {
    // Both callers set playlist to newList first, so the isEqualTo check compares the service's
    // list with the new one. When they differ and the new list is the same as the service's, the
    // service's current track is found again in the new list.
    if (audioService != null && newList != null) {
      Playlist serviceList = audioService.getPlaylist();
      
      if (serviceList != null) {
        Playlist.ensureLoaded();
        
        if (!serviceList.isEqualTo(playlist)) {
          if (!serviceList.isSameAs(newList)) {
            return;
          }
          
          // search for the current track and mark it current
          int oldIndex = serviceList.getCurrentIndex();
          
          // The old index is kept if it still points at the service's current item; otherwise the
          // item is searched by identity and then by URI. For example, an item at index 3 in the
          // old list that now sits at 5 gives 5, and a missing item gives -1 and no change.
          if (oldIndex == -1 ||
              !AudioItem.areSame(serviceList.getItem(oldIndex), audioService.getCurrentItem())) {
            AudioItem oldItem = audioService.getCurrentItem();
            
            if (oldItem != null) {
              oldIndex = newList.indexOf(oldItem);
              
              if (oldIndex == -1) {
                oldIndex = newList.indexOfUri(oldItem.uri);
              }
            } else {
              oldIndex = -1;
            }
          }
          
          if (newList.isValidIndex(oldIndex)) {
            newList.setCurrentIndex(oldIndex);
          }
        }
        
        // The new list takes the service's playback state before it is handed to the service.
        newList.playerState = audioService.getState();
      }
      
      audioService.setPlaylist(newList);
      audioService.startIndex = 0;
    }
  }
  
  /**
   * True only when the cache service is bound, the name is non-empty and the file at the service's
   * path exists.
   */
  private boolean cacheFileExists(String fileName)
  {
    return cacheService != null && fileName != null && fileName.length() > 0
        && new File(cacheService.getItemFile(fileName)).exists();
  }
  
  @Override
  public final void onItemClick(int position)
  {
    // Negative positions, such as a click on a row that has no adapter position, are ignored.
    if (position < 0) return;
    
    playTrackAt(position);

    getAnalyticsEvent();
    getActivityTitleForAnalytics();
  }
  
  @Override
  public final void onCreateItemContextMenu(ContextMenu contextMenu, int position)
  {
    // Positions outside the playlist get no menu at all.
    if (playlist == null || !playlist.isValidIndex(position)) return;
    
    AudioItem track = playlist.getItem(position);
    
    // Every entry uses the track position as its item id, and its group id as the action code read
    // by onContextItemSelected.
    if (track != null) {
      contextMenu.setHeaderTitle(track.title);
      contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
    } else {
      contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
    }
    
    // The ringtone entry appears only on devices with telephony.
    if (ringtoneEnabled && hasTelephony()) {
      contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
    }
    
    if (notificationEnabled) {
      contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
    }
    
    if (alarmEnabled) {
      contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
    }
    
    if (shareEnabled) {
      contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
    }
  }
  
  /**
   * Brings the cache state of every playlist item in line with the cache files and the player.
   */
  final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>
  {
    Audioplayer_1585491105_9834006106 activity;
    
    @Override
    protected final Boolean doInBackground(Void... nothings)
    {
      // Set whenever a cache entry is changed, so onPostExecute knows whether to redraw.
      boolean needUpdateMenu = false;
      
      if (activity.playlist == null || activity.cacheService == null) {
        return needUpdateMenu;
      }
  
      boolean cacheEnabled = CacheSettings.isCacheEnabled();
      boolean queueEnabled = CacheSettings.isQueueEnabled();
  
      if (activity.audioService != null) {
        boolean isPlaylistCurrent = activity.playlist.isSameAs(activity.audioService.getPlaylist());
        // When the service plays a different list, an empty item stands in for the playing item,
        // so no row counts as playing.
        AudioItem playItem = isPlaylistCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();
        int count = activity.playlist.size();
        
        // The loop checks for cancellation before each item, so onStop's cancel ends it early.
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem item = activity.playlist.getItem(i);
        
          if (item == null) continue;
        
          String uri = item.uri;
          boolean isPlayItem = item.isSameAs(playItem);
        
          if (activity.cacheService.containsItem(uri)) {
            CacheItem cacheItem = activity.cacheService.getItem(uri);
  
            if (cacheItem.cached) {
              // pinned, but the file must still exist
              if (!(cacheEnabled && activity.cacheFileExists(cacheItem.fileName))) {
                activity.cacheService.setItemFlag(uri, false);
                needUpdateMenu = true;
              }
            } else if (cacheItem.state == CacheState.DOWNLOADED) {
              if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
                activity.cacheService.setItemFlag(uri, true);
              } else {
                activity.cacheService.setItemStatus(uri, CacheState.NONE);
              }
  
              needUpdateMenu = true;
            }
            
            CacheState cacheState = cacheItem.state;
  
            // With queueing enabled, queued cacheable non-stream items are downloaded again;
            // entries still marked as playing or streaming that are not the current item become
            // STOPPED.
            if (queueEnabled && cacheState == CacheState.QUEUED) {
              if (item.isCacheable() && !item.type.isLiveStream()) {
                activity.cacheService.downloadDefault(item.uri);
              }
            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                && (!isPlaylistCurrent || !isPlayItem)) {
              activity.cacheService.setItemStatus(uri, CacheState.STOPPED);
              needUpdateMenu = true;
            }
          }
  
          // The current item gets STREAMING or PLAYING while playing and PAUSED while paused; a
          // stopped current item keeps its state.
          if (isPlaylistCurrent && isPlayItem) {
            CacheState currentState;
  
            if (activity.audioService.isPlaying()) {
              currentState = activity.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING;
            } else {
              if (!activity.audioService.isPaused()) {
                continue;
              }
              
              currentState = CacheState.PAUSED;
            }
          
            activity.cacheService.setItemStatus(uri, currentState);
            needUpdateMenu = true;
          }
        }
      } else {
        // Without a player service, only the cached flag is checked against the files; play states
        // are left as they are.
        int count = activity.playlist.size();
        
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem item = activity.playlist.getItem(i);
  
          if (item == null) continue;
  
          String uri = item.uri;
  
          if (activity.cacheService.containsItem(uri)) {
            CacheItem cacheItem = activity.cacheService.getItem(uri);
            
            // A cached entry whose file exists with caching enabled is left alone; otherwise the
            // cached flag is cleared.
            if (cacheItem.cached) {
              if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
                continue;
              }
              
              activity.cacheService.setItemFlag(uri, false);
            } else {
              if (cacheItem.state != CacheState.DOWNLOADED) {
                continue;
              }
  
              if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
                activity.cacheService.setItemFlag(uri, true);
              } else {
                activity.cacheService.setItemStatus(uri, CacheState.NONE);
              }
            }
  
            needUpdateMenu = true;
          }
        }
      }
      
      return needUpdateMenu;
    }
    
    @Override
    protected final void onCancelled()
    {
    }
    
    @Override
    protected final void onPostExecute(Boolean result)
    {
      // A cancelled task or one that changed nothing does not redraw.
      if (!isCancelled() && result && activity.recyclerView != null) {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
  
  /**
   * Receives the results of loading, expanding and saving the playlist.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      
      if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.broadcast.PLAYLIST_LOADED"
          .equals(action)) {
        // Decided before the list is replaced: the service is given the new list only if it has
        // none or holds this activity's old list.
        boolean needPlaylistAction = true;
        
        if (audioService == null ||
            (audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))) {
          needPlaylistAction = false;
        }
        
        // The current modes are read before the swap and applied to the new list, so a reload
        // keeps the user's shuffle and repeat choices.
        RepeatMode currentRepeatMode = getRepeatMode();
        ShuffleMode currentShuffleMode = getShuffleMode();
        Playlist newList = Audioplayer_1585491105_9834006106_PlaylistManager.getCurrentPlaylist();
        
        if (newList != null) {
          playlist = newList;
          playlist.repeatMode = currentRepeatMode;
          playlist.shuffleMode = currentShuffleMode;
          syncServicePlaylist(playlist);
          refreshPlaylistView();
          updateShuffleIndicator(getShuffleMode());
          updateRepeatIndicator(getRepeatMode());
          // A freshly loaded list is saved again through the manager right away.
          savePlaylist();
          
          if (needPlaylistAction) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
          }
          
          updateSeekBar();
          
          // Blinking resumes when the service is paused on this list.
          if (audioService != null && isCurrentPlaylistActive()
              && audioService.getState() == PlaybackState.Paused) {
            if (blinkTimer != null) {
              blinkTimer.start();
            }
          }
        }
      } else if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
          .equals(action)) {
        // No usable saved file means the arrays are expanded from scratch.
        expandPlaylist();
      } else if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
          .equals(action)) {
        boolean needPlaylistAction = true;
  
        if (audioService == null ||
            (audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist))) {
          needPlaylistAction = false;
        }
  
        RepeatMode currentRepeatMode = getRepeatMode();
        ShuffleMode currentShuffleMode = getShuffleMode();
        Playlist newList = Audioplayer_1585491105_9834006106_PlaylistManager.getCurrentPlaylist();
  
        if (newList != null) {
          playlist = newList;
          playlist.repeatMode = currentRepeatMode;
          playlist.shuffleMode = currentShuffleMode;
          syncServicePlaylist(playlist);
          refreshPlaylistView();
          updateShuffleIndicator(getShuffleMode());
          updateRepeatIndicator(getRepeatMode());
          
          if (needPlaylistAction) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
          }
        }
  
        // Unlike the loaded case, the list is not saved here, since the expand request already
        // asked the manager to save after expanding.
        hideRefreshButton();
      } else if (!"com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.broadcast.PLAYLIST_SAVED"
          .equals(action)
          && "com.ixlerel.dev14581.app648897.Audioplayer_1585491105_9834006106.PlaylistManager.broadcast.ERROR"
          .equals(action)) {
        // Only ERROR broadcasts reach this branch; their status name passes through
        // PlaylistStatus.valueOf, which throws on a name that is not a constant, and only
        // ERROR_EXPANDING acts.
        String statusName =
            intent.getStringExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.STATUS");
        
        if (statusName != null) {
          PlaylistStatus status = PlaylistStatus.valueOf(statusName);
          
          switch (status) {
            case ERROR_EXPANDING:
              hideRefreshButton();
              break;
            default:
              break;
          }
        }
      }
    }
  }
  
  /**
   * Updates the track position slider and status messages from the player service.
   */
  public class AudioServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      
      if (!isCurrentPlaylistActive()) return;
      
      if ("com.ixlerel.dev14581.app648897.broadcast.STATE_CHANGED".equals(action)) {
        String extraState = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.STATE");
        intent.getIntExtra("com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE", 0);
        // The state name goes through PlaybackState.valueOf, so a missing or unknown name throws.
        PlaybackState state = PlaybackState.valueOf(extraState);
        
        switch (state) {
          // Preparing shows the new title, shows the pause button, stops blinking and resets
          // progress to 0:00.
          case Preparing:
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }
  
            updatePlayPauseButtons(true);
            startTimeBlink();
    
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
    
            setTimeCurrent("0:00");
            break;
          
          // Stopped resets progress and shows play; a title other than "no track" is blanked.
          case Stopped:
            if (seekBar == null) {
              seekBar = (SeekBar)findViewById(R.id.seekbar);
            }
    
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
    
            setTimeCurrent("0:00");
            updatePlayPauseButtons(false);
            startTimeBlink();
    
            if (statusText != null &&
                !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }
            break;
    
          // Playing redraws all controls through updateSeekBar, which also restarts the progress
          // loop.
          case Playing:
            updateSeekBar();
            updatePlayPauseButtons(true);
            startTimeBlink();
            break;
    
          // Paused shows play and starts the blinking time.
          case Paused:
            updatePlayPauseButtons(false);
            
            if (blinkTimer != null) {
              blinkTimer.start();
            }
            
            break;
            
          default:
            break;
        }
  
        // Each state change redraws the rows so their play state icons follow.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.ixlerel.dev14581.app648897.broadcast.POSITION_CHANGED".equals(action)) {
        if (seekBar != null) {
          int position = intent.getIntExtra("com.ixlerel.dev14581.app648897.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setTimeCurrent(TimeFormatter.format(position));
        }
      } else if ("com.ixlerel.dev14581.app648897.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlayingText =
            intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.NOW_PLAYING_TEXT");
        // Empty now-playing text becomes the "no track" string.
        if (nowPlayingText == null || nowPlayingText.length() == 0) {
          nowPlayingText = getString(R.string.no_track);
        } else {
          // avoid losing message about what is playing
          if (audioService != null && audioService.getState() == PlaybackState.Stopped) {
            if (statusText != null &&
                !statusText.equals(getString(R.string.no_track))) {
              nowPlayingText = "";
            }
          }
        }
      
        setTrackTitle(nowPlayingText);
      } else if (!"com.ixlerel.dev14581.app648897.broadcast.TRACK_CHANGED".equals(action)
          && "com.ixlerel.dev14581.app648897.broadcast.ERROR".equals(action)) {
        String errorMessage =
            intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          setTrackTitle(errorMessage);
        }
      }
    }
  }
  
  /**
   * False for a null URI, so a stream with no URI is never queried and shows empty info.
   */
  private boolean isDifferentFromLastBad(String uri)
  {
    return uri != null && !uri.equals(lastBadHtml);
  }
  
  /**
   * Called from the stream task's callback, possibly off the main thread; it clears the fetch
   * state at once and posts the dialog work to the handler.
   */
  void prepareTrackInfo(final AudioItem item, final StreamInfo info)
  {
    infoTask = null;
    pendingItem = null;
  
    if (handler != null) {
      handler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            removeDialog(dialogPleaseWait);

            // Any info other than the empty instance counts as real stream info.
            boolean hasTitleDescription = info != null && info != StreamInfo.empty();
            String InternetRadioText;
            
            if (hasTitleDescription) {
              String line = System.getProperty("line.separator");
              // With a non-empty stream description the title becomes the item title, two line
              // separators and that description; otherwise it is the title alone.
              trackInfoTitle = info.getDescription().length() > 0
                  ? item.title + line + line + info.getDescription()
                  : item.title;
              // The status block gives the online or offline state, then current and unique
              // listeners, peak and max listeners and bitrate, one per line.
              InternetRadioText = getString(info.status != 0 ?
                      R.string.metadata_status_online :
                      R.string.metadata_status_offline) + line +
                  getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
                  + line +
                  getString(R.string.metadata_peak_listeners, info.peakListeners) + line +
                  getString(R.string.metadata_max_listeners, info.maxListeners) + line +
                  getString(R.string.metadata_bitrate, info.bitrate);
            } else {
              trackInfoTitle = item.title;
              InternetRadioText = "";
            }
            
            trackInfoShoutcast = InternetRadioText;
            // Streams carry no tags, so artist, album and year are blank and their sections are
            // hidden.
            trackInfoArtist = "";
            trackInfoAlbum = "";
            trackInfoYear = "";
            trackInfoDescription = item.description;
            trackInfoScrollY = 0;

            showingTrackInfo = true;
            showDialog(dialogTrackInfo);

            isDifferentFromLastBad(item.uri);
          }
        }
      );
    }
  }
  
  /**
   * Delivers stream info to the activity; both references are weak, so a pending task does not
   * keep a destroyed activity, and a cleared reference just drops the result.
   */
  private static class BadHtmlCallback implements BadHtmlTask.TrackInfoCallback
  {
    WeakReference<Audioplayer_1585491105_9834006106> activityRef;
    WeakReference<AudioItem> itemRef;
    
    BadHtmlCallback(Audioplayer_1585491105_9834006106 activity, AudioItem arg)
    {
      activityRef = new WeakReference<Audioplayer_1585491105_9834006106>(activity);
      itemRef = new WeakReference<AudioItem>(arg);
    }
    
    @Override
    public void onStreamInfo(StreamInfo result)
    {
      Audioplayer_1585491105_9834006106 outerClass = activityRef.get();
      AudioItem argItem = itemRef.get();
      
      if (outerClass != null && argItem != null) {
        outerClass.prepareTrackInfo(argItem, result);
      }
    }

    /**
     * Errors show no dialog; they only record the URL.
     */
    @Override
    public void onError(String url, int code)
    {
      Audioplayer_1585491105_9834006106 outerClass = activityRef.get();

      // Only codes -3 and -1 mark the stream as failed, so it is not queried again.
      if (outerClass != null && (code == BadHtmlTask.ERROR_NO_STATUS_PAGE || code == BadHtmlTask.ERROR_BAD_HTML)) {
        outerClass.lastBadHtml = url;
      }
    }
  }

  /**
   * Delivers file or asset tags to the activity through weak references, dropping the result when
   * either reference is cleared.
   */
  private static class PrepareTrackInfoCallback implements DialogCallback
  {
    WeakReference<Audioplayer_1585491105_9834006106> activityRef;
    WeakReference<AudioItem> itemRef;
    
    PrepareTrackInfoCallback(Audioplayer_1585491105_9834006106 activity, AudioItem arg)
    {
      activityRef = new WeakReference<Audioplayer_1585491105_9834006106>(activity);
      itemRef = new WeakReference<AudioItem>(arg);
    }
  
    @Override
    public void onTrackInfo(final TrackInfo result)
    {
      final Audioplayer_1585491105_9834006106 outerClass = activityRef.get();
      final AudioItem argItem = itemRef.get();
    
      if (outerClass == null || argItem == null) {
        return;
      }
      
      // The fetch state is cleared on the calling thread, before the dialog work runs on the UI
      // thread.
      outerClass.infoTask = null;
      outerClass.pendingItem = null;
      
      outerClass.runOnUiThread(new Runnable()
        {
          @Override
          public final void run()
          {
            outerClass.removeDialog(dialogPleaseWait);
  
            // Artist, album and year come from the tags only when real tag info arrived; otherwise
            // they are blank.
            boolean hasTagInfo = result != null && result != TrackInfo.empty();
            
            // The title is trimmed, and a null title becomes empty, which onPrepareDialog shows as
            // "no title".
            outerClass.trackInfoTitle = argItem.title != null ? argItem.title.trim() : "";
            outerClass.trackInfoArtist = hasTagInfo ? result.getArtist() : "";
            outerClass.trackInfoAlbum = hasTagInfo ? result.getAlbum() : "";
            outerClass.trackInfoYear = hasTagInfo ? result.getYear() : "";
            outerClass.trackInfoShoutcast = "";
            outerClass.trackInfoDescription = argItem.description;
            outerClass.trackInfoScrollY = 0;

            outerClass.showingTrackInfo = true;
            outerClass.showDialog(dialogTrackInfo);
          }
        }
      );
    }
  }
  
  /**
   * Shows the track info dialog with only the item's title and description, for assets that could
   * not be opened.
   */
  private static class PrepareTrackInfoRunnable implements Runnable
  {
    WeakReference<Audioplayer_1585491105_9834006106> activityRef;
    WeakReference<AudioItem> itemRef;
    
    PrepareTrackInfoRunnable(Audioplayer_1585491105_9834006106 activity, AudioItem arg)
    {
      activityRef = new WeakReference<Audioplayer_1585491105_9834006106>(activity);
      itemRef = new WeakReference<AudioItem>(arg);
    }
  
    @Override
    public void run()
    {
      Audioplayer_1585491105_9834006106 outerClass = activityRef.get();
      AudioItem argItem = itemRef.get();
    
      if (outerClass != null && argItem != null) {
        outerClass.removeDialog(dialogPleaseWait);
  
        outerClass.trackInfoTitle = argItem.title != null ? argItem.title.trim() : "";
        outerClass.trackInfoArtist = "";
        outerClass.trackInfoAlbum = "";
        outerClass.trackInfoYear = "";
        outerClass.trackInfoShoutcast = "";
        outerClass.trackInfoDescription = argItem.description;
        outerClass.trackInfoScrollY = 0;

        outerClass.showingTrackInfo = true;
        outerClass.showDialog(dialogTrackInfo);
      }
    }
  }

  /**
   * Removes the wait dialog when there was no item to fetch info for.
   */
  private static class PrepareRunnable implements Runnable
  {
    WeakReference<Audioplayer_1585491105_9834006106> activityRef;
    
    PrepareRunnable(Audioplayer_1585491105_9834006106 activity)
    {
      activityRef = new WeakReference<Audioplayer_1585491105_9834006106>(activity);
    }
  
    @Override
    public void run()
    {
      Audioplayer_1585491105_9834006106 outerClass = activityRef.get();
    
      if (outerClass != null) {
        outerClass.removeDialog(dialogPleaseWait);
      }
    }
  }
  
  /**
   * Shows pause only when playing and the service holds this playlist, and play in every other
   * case, so exactly one of the two is visible when both exist.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    boolean show = playing && isCurrentPlaylistActive();
    
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
  
    if (playButton != null) {
      if (show) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    
    if (pauseButton != null) {
      if (show) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * After the delayed ad load in the superclass, the content ad is loaded again into the same
   * layout as in onCreate.
   */
  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }
}
