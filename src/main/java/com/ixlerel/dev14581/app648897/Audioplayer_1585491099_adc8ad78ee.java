/*
 * Drives a music-player screen: a RecyclerView lists the tracks of one playlist, and a bottom
 * control bar offers play, pause, previous, next, shuffle, repeat and a seek bar. Playback runs in
 * AudioService and download state in AudioCacheService. onStart binds both services and registers
 * local broadcast receivers; onStop saves, unbinds and unregisters, which is why service calls are
 * wrapped in null or bound checks. The playlist is either built at once from resource arrays or
 * loaded and expanded by the playlist manager service, which hands its result back through a
 * static slot that is read when its PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast arrives.
 * Shuffle and repeat modes are kept in shared preferences and pushed to both the local and the
 * service playlist, while context-menu actions set ringtones after a two-stage permission flow,
 * share text, fetch track details on background tasks and manage cached downloads.
 */
package com.ixlerel.dev14581.app648897;

import android.app.Activity;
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

import com.ixlerel.dev14581.app648897.Playlist.LoadMode;
import com.ixlerel.dev14581.app648897.Playlist.RepeatMode;
import com.ixlerel.dev14581.app648897.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

// This activity provides the basic audio player screen.
public class Audioplayer_1585491099_adc8ad78ee extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    // App parents check configuration
    private static boolean enabled = true;
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it whether the parent named "material" can be reached from here.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    // Current display rotation
    private int displayRotation = -1;

    /**
     * Last text passed to setTrackTitle, kept even when the title view is not found. Several
     * branches compare it with the no_track string to decide whether the title may be overwritten
     * or cleared. It is saved under the key StatusText and restored in onCreate.
     */
    private String statusText;

    // Service and receivers objects
    private AudioService audioService;
    /**
     * Set true only in onServiceConnected and false on disconnect or in onStop. Together with
     * serviceBindRequested it keeps onStart and playTrack from binding a second time while a
     * connection already exists or is still being set up.
     */
    private boolean serviceBound;
    /**
     * Non-null means the receiver is registered with the local broadcast manager. onStart creates
     * and registers it only when this is null, and onStop unregisters it and nulls it again, so
     * repeated start/stop cycles never register it twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Stays null until cacheServiceConnection connects. The download, delete and reset actions in
     * onContextItemSelected call it directly when it is set; otherwise they either start
     * AudioCacheService with an explicit intent or do nothing.
     */
    private AudioCacheService audioCacheService;
    /**
     * Takes the return value of bindService in onStart, so it is already true while the connection
     * is pending, and it is set true again on connect. It is cleared on disconnect and in onStop
     * after unbinding.
     */
    private boolean cacheBound;
    /**
     * Registered in onStart for the two SetRingtoneService actions and unregistered in onStop,
     * following the same null-means-unregistered rule as the other receivers.
     */
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Receives the playlist manager results; it must be registered before loadPlaylist or
     * expandPlaylist results arrive, otherwise a loaded playlist is never applied to the screen.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;

    // Local broadcast manager object
    private LocalBroadcastManager broadcastManager;

    // Cache sync task
    private CacheSyncTask cacheSyncTask;

    // Track info dialog objects
    private View trackInfoView;
    /**
     * Vertical scroll offset of the description ScrollView in the track info dialog.
     * onSaveInstanceState reads it from the live view, onCreate restores it, and onPrepareDialog
     * scrolls back to it. Every fresh fill of the dialog resets it to 0.
     */
    int trackInfoScrollY;
    /**
     * This and the following track info strings feed onPrepareDialog: a null or empty value hides
     * that row, its heading and its divider. All of them are saved and restored across recreation
     * by name.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    /**
     * Multi-line stream statistics built by showTrackInfo for live streams; it is empty for files,
     * assets and failed lookups, which hides that section of the dialog.
     */
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose details are being fetched. It is set before showing
     * DIALOG_GETTING_TRACK_INFO because onPrepareDialog reads it to start the fetch. It is saved
     * as a parcelable, so after recreation onCreate sets popupFetch and the fetch can resume. The
     * show methods and cancellation clear it.
     */
    AudioItem pendingTrackItem;
    /**
     * The background task currently fetching track details. The progress dialog's cancel listener
     * and onDestroy cancel it, and showTrackInfo and showTrackMetadata clear it once a result is
     * being shown.
     */
    TrackInfoTask pendingMetadataTask;
    /**
     * Declared volatile so a value written on one thread is seen on any other. It holds the stream
     * URL whose status lookup last failed with ERROR_NO_STATUS_PAGE or ERROR_BAD_HTML. isNewHtml
     * compares against it so that URL is not queried again, and it survives recreation under the
     * key LastBad7Html.
     */
    volatile String lastFetchedHtml;

    // Flag for enabling expansion of tracks in service playlist
    private boolean playlistExpandable;

    // Flag for playing from the first track once the playlist and the service are ready
    private boolean pendingPlaylistRefresh;

    /**
     * Set just before bindService in onStart and playTrack, and cleared in onStop. onStop unbinds
     * when either this or serviceBound is set, so a bind that never connected is still released.
     */
    private boolean serviceBindRequested = false;

    // Views
    protected RecyclerView recyclerView;
    /**
     * Kept so saveScrollPosition can read the first fully visible row and restoreScrollPosition
     * can scroll back to it.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * Looked up lazily and nulled in onStop, so the first update after a restart finds the current
     * view again; refreshPlaybackUi always looks it up afresh.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Nulled in playTrack and onStop so the next setTrackTitle looks the view up again.
     * refreshPlaybackUi also treats null as a sign that the title still has to be filled from the
     * service.
     */
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    // Playlist object
    private Playlist playlist;

    // Views for refresh button in action bar
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh animation that was requested while refreshMenuItem did not exist yet, so
     * onCreateOptionsMenu can start it once the menu is built. It is saved under the key
     * StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is true for expandable
     * playlists and survives recreation under the key NeedRefreshAction.
     */
    private boolean refreshNeeded;

    private CacheState pendingCacheRequest;

    /**
     * Resolved once in onCreate; it names the app in the share text when there is nothing else to
     * share.
     */
    int appNameRes = -1;

    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1 for none. Whichever of
     * onServiceConnected and refreshPlaylistView first has both a playlist and a bound service
     * plays it, then resets it to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Pending ringtone action (1 ringtone, 2 notification sound, 3 alarm sound), or -1 when
     * nothing is pending. The same value is used as the permission request code, so
     * onRequestPermissionsResult can switch on the code it gets back.
     */
    private int permissionRequestType = -1;
    /**
     * Track index of the pending ringtone action, or -1; onActivityResult continues the flow only
     * when both this and permissionRequestType are set.
     */
    private int permissionRequestTrack = -1;

    // Broadcast receiver for service
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Turns AudioService broadcasts into screen updates. The play/pause buttons, seek bar and
         * title follow the service only while it is playing this screen's playlist.
         */
        @Override public void onReceive(Context context, Intent intent) {
            // Get the action string
            String action = intent.getAction();
            // If the current playlist isn't playing then ignore
            if (!isPlayingCurrentPlaylist()) {
                // Leaves the controls alone when the service is busy with another playlist, so
                // that playlist's events do not overwrite this screen.
                return;
            }
            // Figure out what to do based on the intent type
            if ("com.ixlerel.dev14581.app648897.broadcast.STATE_CHANGED".equals(action)) {
                // Get the player state
                String stateString = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE", 0);
                // Translate the state
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                // Update the display
                switch (state) {
                    // A new track is about to start: show its text, switch to the pause button,
                    // and reset the position to zero so the previous track's time is not left
                    // behind.
                    case Preparing:
                        if (audioService != null) {
                            // The title is taken from the service only when bound; otherwise the
                            // existing title stays.
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        // Show pause button if current playlist loaded
                        updatePlayPauseButtons(true);
                        // A paused track makes the current-time view blink, so blinking has to
                        // stop here or the time could stay invisible.
                        stopTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // On stop the bar and time go back to zero and the play button returns; the
                    // title is cleared unless it already shows the no_track text.
                    case Stopped:
                        // Reset seekbar
                        resetSeekBar();
                        // Show play button if current playlist loaded
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        // Example: while the title reads the no_track string it is kept, but any
                        // track text is replaced by an empty string.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // refreshPlaybackUi sets the bar's maximum and position and posts
                    // seekBarUpdater, which keeps the bar moving while playback lasts.
                    case Playing:
                        isStateLoggingEnabled();
                        // Refresh views
                        refreshPlaybackUi();
                        // Show pause button if current playlist loaded
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;
                    // In the paused state the play button returns and the current time starts to
                    // blink until a later state stops it.
                    case Paused:
                        // Show play button if current playlist loaded
                        updatePlayPauseButtons(false);
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                        break;
                    default:
                        break;
                }
                // Update visible rows in playlist view
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // Every row is redrawn so each one reflects the new playback state, whichever
                // state arrived.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev14581.app648897.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar the position broadcast is dropped; otherwise the bar and the
                // time text move to the reported position, which defaults to 0 when the extra is
                // absent.
                if (seekBar != null) {
                    // Get the current seek position
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev14581.app648897.extra.SEEK_POSITION",
                            0);
                    // Update the seek bar and current time
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    isSeekLoggingEnabled();
                }
            } else if ("com.ixlerel.dev14581.app648897.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                isNowPlayingLoggingEnabled();
                // Get the track status text and update the track area
                String infoText = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.NOW_PLAYING_TEXT");
                // A non-empty text becomes empty when the service is stopped and the title is not
                // the no_track string, the same rule the Stopped state applies; a null or empty
                // text becomes the no_track string instead.
                if (infoText != null && infoText.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        infoText = "";
                    }
                } else {
                    infoText = getString(R.string.no_track);
                }
                setTrackTitle(infoText);
            } else if ("com.ixlerel.dev14581.app648897.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do when the track changes
            } else if ("com.ixlerel.dev14581.app648897.broadcast.ERROR".equals(action)) {
                // Get the error message and update the track area
                String errorMessage = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.ERROR_MESSAGE");
                // A null message leaves the title unchanged; otherwise the error text is shown in
                // the title area.
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Broadcast receiver for cache service
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            isCacheLoggingEnabled();
        }
    }

    // Broadcast receiver for ringtone setup
    public class SetRingtoneReceiver extends BroadcastReceiver {
        /**
         * Registered in onStart for RINGTONE_SET and ERROR; both actions are accepted and neither
         * one changes the screen.
         */
        @Override public void onReceive(Context context, Intent intent) {
            // Get the action string
            String action = intent.getAction();
            // Figure out what to do based on the intent type
            if ("com.ixlerel.dev14581.app648897.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do once the ringtone is set
            } else if ("com.ixlerel.dev14581.app648897.SetRingtoneService.ERROR".equals(action)) {
                // Errors are not reported
            }
        }
    }

    // Broadcast receiver for playlist management
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Handles results of the playlist manager service. Loaded and expanded playlists are not
         * carried in the intent: they are read from the manager's static getLastPlaylist slot.
         */
        @Override public void onReceive(Context context, Intent intent) {
            // Get the action string
            String action = intent.getAction();
            // Figure out what to do based on the intent type
            if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491099_adc8ad78ee.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Worked out before playlist is replaced: true when the service has no playlist or
                // is holding the old local one, so the service should take over the new list.
                boolean startNewPlaylist = (audioService != null)
                        && (audioService.getPlaylist() == null || audioService
                                .getPlaylist().isSameAs(playlist));
                // Modes are read before playlist is replaced. They come from preferences, and only
                // when those cannot be opened from the old playlist or the service.
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                // The manager leaves its result in a static slot; null means there is nothing to
                // apply and this branch does nothing.
                Playlist activePlaylist = Audioplayer_1585491099_adc8ad78ee_PlaylistManager.getLastPlaylist();
                // The new list takes the current modes so the loaded copy does not bring back
                // older shuffle or repeat settings.
                if (activePlaylist != null) {
                    playlist = activePlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // syncServicePlaylist runs before the view refresh so the new list already
                    // carries the service's current index and player state when its rows are
                    // drawn.
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // A loaded playlist is written back through savePlaylist, which hands it to
                    // the manager slot and starts a SAVE request.
                    savePlaylist();
                    // Only when startNewPlaylist held does the service switch to the new list,
                    // reset its startIndex to 0, and stay on it for later play requests.
                    if (startNewPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    isStateLoggingEnabled();
                    refreshPlaybackUi();
                    isSeekLoggingEnabled();
                    // The Playing and Paused broadcasts may have arrived before this list was
                    // applied, so a track paused on this playlist starts blinking here.
                    if (audioService != null && isPlayingCurrentPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (titleBlinker != null) {
                                titleBlinker.start();
                            }
                        }
                    }
                    isCacheLoggingEnabled();
                }
            } else if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491099_adc8ad78ee.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // The manager could not load a saved playlist, so the playlist is rebuilt from the
                // resource arrays and the refresh animation starts.
                expandPlaylist();
            } else if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491099_adc8ad78ee.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same handling as a loaded playlist, but with no savePlaylist call, because
                // expandPlaylist asked the manager to save after expanding. The refresh animation
                // is stopped afterwards whether or not a playlist was available.
                boolean startNewPlaylist = (audioService != null)
                        && (audioService.getPlaylist() == null || audioService
                                .getPlaylist().isSameAs(playlist));
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist activePlaylist = Audioplayer_1585491099_adc8ad78ee_PlaylistManager.getLastPlaylist();
                if (activePlaylist != null) {
                    playlist = activePlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (startNewPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    isCacheLoggingEnabled();
                }
                // Stop refresh animation
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491099_adc8ad78ee.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // Nothing to do once the playlist is saved
            } else if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491099_adc8ad78ee.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // Get status if it's included in intent
                String statusString = intent
                        .getStringExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.STATUS");
                // valueOf throws IllegalArgumentException when the status extra names no
                // PlaylistStatus constant; an absent extra skips the switch entirely.
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    // Stop refresh animation if playlist hasn't expanded
                    // properly
                    switch (status) {
                        // Only ERROR_EXPANDING stops the refresh animation; any other error status
                        // leaves it as it is.
                        default:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds share text for one track. The title gets artist, album and year in parentheses,
     * separated by commas. A remote item also gets a space and its uri. An item with no title
     * falls back to its uri alone. The result is always wrapped by the listening_to format string,
     * including for a null item.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Example: title Intro, no artist, album Live, year 2001 gives "Intro (Live,
                // 2001)"; title Intro with only artist Band gives "Intro (Band)".
                if (hasArtist || hasAlbum || hasYear) {
                    title = title + " (";
                    if (hasArtist) {
                        title = title
                                + artist;
                        if (hasAlbum) {
                            title = title
                                    + ", " + album;
                        }
                        if (hasYear) {
                            title = title
                                    + ", " + year;
                        }
                    } else {
                        if (hasAlbum) {
                            title = title
                                    + album;
                            if (hasYear) {
                                title = title
                                        + ", " + year;
                            }
                        } else if (hasYear) {
                            title = title
                                    + year;
                        }
                    }
                    title = title + ")";
                }
                // Remote items also carry their uri so the receiver of the shared text can find
                // the stream.
                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title = title
                                + " ";
                    }
                    title = title + item.uri;
                }
                nowPlayingText = title;
            } else if (item.uri != null && item.uri.length() > 0) {
                nowPlayingText = item.uri;
            }
        }
        // getString fills the listening_to resource with the built text, so callers never receive
        // the bare title.
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Stores the request first so asynchronous results can find the action and track again. If
     * WRITE_EXTERNAL_STORAGE is missing, it either explains and asks through a dialog or asks
     * directly, using actionType as the request code. If the permission is already granted, it
     * sets the sound immediately and clears the request.
     */
    private void handleStoragePermission(int actionType, int track) {
        permissionRequestType = actionType;
        permissionRequestTrack = track;
        // checkSelfPermission returns 0, PackageManager.PERMISSION_GRANTED, only when the
        // permission is held; any other value means it still has to be requested.
        if (ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            // Android returns true here after the user has denied the permission once, so a
            // confirmation dialog explains the reason before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog,
                                                          int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The request code is permissionRequestType (1 to 3),
                                        // which onRequestPermissionsResult maps to a ringtone
                                        // type.
                                        ActivityCompat.requestPermissions(Audioplayer_1585491099_adc8ad78ee.this,
                                                new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                permissionRequestType);
                                        break;
                                    // Any button other than OK abandons the request and clears
                                    // both pending fields.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        permissionRequestType = -1;
                                        permissionRequestTrack = -1;
                                        break;
                                    case DialogInterface.BUTTON_NEUTRAL:
                                    default:
                                        permissionRequestType = -1;
                                        permissionRequestTrack = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            // Dismissing the dialog with back or outside touch also clears the
                            // pending request, so a later settings result cannot act on it.
                            @Override public void onCancel(DialogInterface dialog) {
                                permissionRequestType = -1;
                                permissionRequestTrack = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                        actionType);
            }
        } else {
            // Action types map to ringtone types: 1 to 1, 2 to 2 and 3 to 4. getRingtoneTypeName
            // rejects 3, so this translation is needed.
            switch (actionType) {
                case 1:
                    setRingtone(track, 1);
                    break;
                case 2:
                    setRingtone(track, 2);
                    break;
                case 3:
                    setRingtone(track, 4);
                    break;
            }
            // The sound was set synchronously, so nothing is pending any more.
            permissionRequestType = -1;
            permissionRequestTrack = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist no older than
     * maxAgeMillis. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
     * the second one triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // Kick off intent service to load playlist
        Intent loadIntent = new Intent("com.ixlerel.dev14581.app648897.Audioplayer_1585491099_adc8ad78ee.PlaylistManager.action.LOAD", null, this,
                Audioplayer_1585491099_adc8ad78ee_PlaylistManager.class);
        // The same file name is used by expandPlaylist, savePlaylist and the auto-load intent, so
        // load, expand and save all address one file.
        loadIntent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", "Audioplayer_1585491099_adc8ad78ee_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    // Display track information dialog
    void showTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        // Clear the pending task and item
        pendingMetadataTask = null;
        pendingTrackItem = null;
        // Show on main thread
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    // Close the progress dialog that indicates track info
                    // retrieval
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    String providerText;
                    // Populate dialog fields
                    if (streamInfo != null && streamInfo != StreamInfo.empty()) {
                        String nl = System.getProperty("line.separator");
                        // With a description the title reads the item title, two line separators,
                        // then the description; example: Radio and Jazz give Radio, a blank line,
                        // Jazz.
                        trackInfoTitle = streamInfo.getDescription().length() > 0 ? item.title
                                + nl + nl
                                + streamInfo.getDescription() : item.title;
                        // Create providedBy
                        providerText = getString(streamInfo.status != 0
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline)
                                + nl
                                + getString(R.string.metadata_current_listeners,
                                streamInfo.currentListeners, streamInfo.uniqueListeners)
                                + nl
                                + getString(R.string.metadata_peak_listeners,
                                streamInfo.peakListeners)
                                + nl
                                + getString(R.string.metadata_max_listeners,
                                streamInfo.maxListeners)
                                + nl
                                + getString(R.string.metadata_bitrate,
                                streamInfo.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        providerText = "";
                    }
                    // Streams have no tag data, so artist, album and year are blanked and only the
                    // stream statistics and the item's description are shown.
                    trackInfoShoutcast = providerText;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    // trackInfoShowing must be true before showDialog, because onPrepareDialog
                    // fills the fields only when this flag is set.
                    trackInfoShowing = true;
                    // Show dialog
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    // Display track information read from a file or asset
    private void showTrackMetadata(final AudioItem item, final TrackInfo metadata) {
        pendingMetadataTask = null;
        pendingTrackItem = null;
        // Show on main thread
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    // Null metadata falls back to the item title with blank tags; within metadata,
                    // an empty title still falls back to the item title, and null tags become
                    // empty strings so their rows are hidden.
                    if (metadata != null) {
                        String title = metadata.getTitle();
                        String artist = metadata.getArtist();
                        String album = metadata.getAlbum();
                        String year = metadata.getYear();
                        trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                        trackInfoArtist = artist != null ? artist : "";
                        trackInfoAlbum = album != null ? album : "";
                        trackInfoYear = year != null ? year : "";
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoArtist = "";
                        trackInfoAlbum = "";
                        trackInfoYear = "";
                    }
                    trackInfoShoutcast = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    trackInfoShowing = true;
                    // Show dialog
                    showDialog(DIALOG_TRACK_INFO);
                }
            });
        }
    }

    /**
     * SEQUENTIAL and any unlisted mode show the shuffle drawable tinted with activeIconColor.
     * SHUFFLE keeps whatever drawable is already set and only tints it with defaultIconColor, the
     * full icon colour from applyThemeColors.
     */
    private void updateShuffleIcon(ShuffleMode shuffleMode) {
        ImageButton shuffleType = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleType != null) {
            int theColor;
            switch (shuffleMode) {
                default:
                    shuffleType.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleType.setColorFilter(activeIconColor,
                            PorterDuff.Mode.SRC_IN);
                    break;
                // activeIconColor comes from ThemeUtils.getInactiveColor when a toolbar theme
                // exists, so sequential mode is drawn in that derived colour.
                case SEQUENTIAL:
                    shuffleType.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    theColor = activeIconColor;
                    shuffleType.setColorFilter(theColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    theColor = defaultIconColor;
                    shuffleType.setColorFilter(theColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    // Set shuffle mode
    private void setShuffleMode(ShuffleMode shuffleMode, String toastText) {
        // Applies the mode to the local playlist and, when bound, to the service playlist. It
        // reshuffles for SHUFFLE, updates the icon, stores the mode name under PLAYLIST_MODE, and
        // shows the toast only for non-empty text.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            // Re-shuffle the playlist if shuffle is on
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // The service's own list gets the mode too, because the service follows its own playlist
        // when advancing tracks.
        Playlist servicePlaylist = audioService != null ? audioService
                .getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            // Re-shuffle the playlist if shuffle is on
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                // When hasSameOrder reports that the service list already matches the freshly
                // shuffled local list, it is left alone, so the two keep the same order. Otherwise
                // it gets its own shuffle.
                if (playlist != null && servicePlaylist.hasSameOrder(playlist)) {
                    // Do nothing as playlists match
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences settings = getPrefs();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // commit writes synchronously, so an immediate getSavedShuffleMode already reads
                // the new value.
                editor.putString(PLAYLIST_MODE, shuffleMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * OFF uses the repeat drawable in activeIconColor. ONE_TRACK switches to the repeat-one
     * drawable and ALL_TRACKS to the repeat drawable, both ending in defaultIconColor, so an
     * active repeat stands out in the full icon colour.
     */
    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView repeatType = (ImageView) findViewById(R.id.indicator_repeat);
        int theColor;
        if (repeatType != null) {
            switch (repeatMode) {
                case OFF:
                    repeatType.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    theColor = activeIconColor;
                    repeatType.setColorFilter(theColor,
                            PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatType
                            .setImageDrawable(getResources()
                                    .getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    theColor = defaultIconColor;
                    repeatType.setColorFilter(theColor,
                            PorterDuff.Mode.SRC_IN);
                    break;
                // The final setColorFilter call decides the tint, so the icon ends up in
                // defaultIconColor.
                case ALL_TRACKS:
                    repeatType.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatType.setColorFilter(ThemeUtils
                            .getThemeColor(this, R.attr.colorPrimary));
                    theColor = defaultIconColor;
                    repeatType.setColorFilter(theColor,
                            PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatType.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatType.setColorFilter(activeIconColor,
                            PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Updates the service through its setter, then the local playlist, the icon and the
     * REPEAT_MODE preference, then shows the toast if text was given.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences settings = getPrefs();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The same listener serves both OK and Cancel and tells them apart by the which argument; the
     * cancel listener covers back presses and outside touches.
     */
    private void showConfirmDialog(String confirmText,
                                   DialogInterface.OnClickListener okListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(confirmText)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Shows exactly one of play and pause. Pause is shown only when asked and when the service
     * plays this playlist. Example: pause true while the service plays another screen's list still
     * shows play.
     */
    private void updatePlayPauseButtons(boolean pause) {
        // Buttons are looked up lazily in case this runs before onCreate has stored them.
        pause = pause && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (pause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (pause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true for a non-null url that differs from lastFetchedHtml and false for null.
     * Example: after a failed lookup of url U, U gives false and any other url gives true.
     */
    private boolean isNewHtml(String url) {
        boolean isNew = false;
        boolean needNew;
        if (url != null) {
            boolean isSame = url.equals(lastFetchedHtml);
            needNew = !isSame;
        } else {
            needNew = isNew;
        }
        return needNew;
    }

    /**
     * Stores the pending action, then offers to open the system screen where the user can allow
     * this app to change system settings. The result comes back in onActivityResult with
     * SYSTEM_SETTINGS_REQUEST_CODE.
     */
    private void requestWriteSettingsPermission(int actionType, int track) {
        permissionRequestType = actionType;
        permissionRequestTrack = track;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog,
                                                  int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(
                                        "android.settings.action.MANAGE_WRITE_SETTINGS");
                                // The package URI makes the settings screen open directly on this
                                // app's entry.
                                intent.setData(Uri.parse("package:com.ixlerel.dev14581.app648897"));
                                startActivityForResult(intent, SYSTEM_SETTINGS_REQUEST_CODE);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                permissionRequestType = -1;
                                permissionRequestTrack = -1;
                                break;
                            case DialogInterface.BUTTON_NEUTRAL:
                            default:
                                permissionRequestType = -1;
                                permissionRequestTrack = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialog) {
                        permissionRequestType = -1;
                        permissionRequestTrack = -1;
                    }
                });
    }

    /**
     * A single Toast is created lazily and reused, so a new message replaces the one on screen
     * instead of queuing behind it.
     */
    private Toast toast = null;

    private void showToast(CharSequence text) {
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
     * Both colours start with the same value and keep it until applyThemeColors runs in onCreate
     * and again when the toolbar swatch is ready.
     */
    private int defaultIconColor = -536870913;
    private int activeIconColor = -536870913;

    /**
     * -1 means no palette colour is known yet, so the toolbar theme's text colour is used; any
     * other value is the swatch text colour. The active colour is derived from that default, and
     * the controls are then tinted: playback icons and texts in the default colour, shuffle and
     * repeat in the active one.
     */
    private void applyThemeColors(int paletteTextColor) {

        // Default icon color on main layout
        if (paletteTextColor == -1) {
            // If no toolbar theme is set (id 0), defaultIconColor keeps its previous value.
            int toolbarTheme = ThemeUtils.getThemeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                defaultIconColor = ThemeUtils
                        .getTextColor(ThemeUtils
                                .getThemedContext(this, toolbarTheme));
            }
        } else {
            defaultIconColor = paletteTextColor;
        }

        // Active icon color on main layout
        activeIconColor = defaultIconColor;
        int toolbarTheme = ThemeUtils.getThemeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            // Without a toolbar theme, activeIconColor stays equal to defaultIconColor.
            activeIconColor = ThemeUtils.getInactiveColor(ThemeUtils
                    .getThemedContext(this, toolbarTheme), defaultIconColor);
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(defaultIconColor,
                    PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(defaultIconColor,
                    PorterDuff.Mode.SRC_IN);
        }

        TextView trackText = (TextView) findViewById(R.id.track_title);
        if (trackText != null) {
            trackText.setTextColor(defaultIconColor);
        }
        TextView currentText = (TextView) findViewById(R.id.time_current);
        if (currentText != null) {
            currentText.setTextColor(defaultIconColor);
        }

        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(defaultIconColor,
                    PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(defaultIconColor,
                    PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(activeIconColor,
                    PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(activeIconColor,
                    PorterDuff.Mode.SRC_IN);
        }

        TextView totalText = (TextView) findViewById(R.id.time_total);
        if (totalText != null) {
            totalText.setTextColor(defaultIconColor);
        }
    }

    /**
     * Checks in order: mounted external storage, a playlist, a valid index, an item that is not a
     * live stream, and telephony when the type is 1. Each failed check shows a long toast. Only
     * when all pass does SetRingtoneService get the item, the playlist folder and the type.
     */
    private void setRingtone(int track, int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                    .show();
        } else {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(track)) {
                    item = playlist.getItem(track);
                }
                if (item != null) {
                    // Show error if item is a live stream
                    if (item.type
                            .isLiveStream()) {
                        // A live stream has no file to copy, so it cannot become a ringtone.
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Require telephony if ringtone type is specified
                        if (!isPhoneAvailable()
                                && type == 1) {
                            // Only type 1, the call ringtone, needs telephony; notification and
                            // alarm sounds are allowed on devices without a phone.
                            Toast.makeText(this,
                                            R.string.unable_to_set_ringtone_on_wifi,
                                            Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            // The folder is passed along so the service can locate the track
                            // relative to the playlist's folder.
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev14581.app648897.SetRingtoneService.AUDIO_ITEM",
                                    item);
                            intent.putExtra("com.ixlerel.dev14581.app648897.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.folder);
                            intent.putExtra("com.ixlerel.dev14581.app648897.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    // Called when total time is known
    private void setTotalTime(String timeString) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeString);
        }
    }

    // Start playback of the specified track
    private void playTrack(int trackIndex) {
        // Reference to playlist adapter
        PlaylistAdapter adapter;
        // Update the current local playlist track index
        if (playlist != null) {
            // The local index moves even when the adapter has no item for it, so the list
            // highlights the choice.
            playlist.setCurrentIndex(trackIndex);
        }
        // Try to get AudioItem for track
        AudioItem item = null;
        // The item comes from the adapter, which holds whichever playlist object
        // refreshPlaylistView or onServiceConnected last gave it.
        adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(trackIndex);
        }
        // Do nothing if there is no item
        if (item == null) {
            // No item means no play request: nothing is sent and nothing is bound.
            return;
        }
        // Proceed if audio service is active
        if (audioService != null) {
            // Set playlist and track index for audio service object
            audioService.setPlaylist(playlist);
            // The service always takes this screen's playlist before the play intent is sent, so
            // TRACK_INDEX refers to this list.
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);
            // Build and execute play intent and start service
            Intent intent = new Intent(
                    audioService.getPlayAction(), null,
                    this, audioService.getClass());
            // The play request goes through startService so playback can continue after this
            // activity unbinds.
            intent.putExtra("com.ixlerel.dev14581.app648897.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clear status area
            trackTitleView = null;
            // Bind to active service
            if (!serviceBound) {
                // Binding with the play intent connects this screen if it was not bound;
                // onServiceConnected then refreshes the controls, so only the bound case refreshes
                // here.
                serviceBindRequested = true;
                bindService(intent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                // Make sure the UI gets refreshed
                refreshPlaybackUi();
            }
        }
    }

    // Called when current time is known
    private void setCurrentTime(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    // Tracks interaction listener
    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    // Listener for context menu item launch
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Each entry uses its action as group id and the track position as item id;
        // onContextItemSelected reads both back. Nothing is added for an invalid position.
        if (playlist != null && playlist.isValidIndex(position)) {
            // Get the item
            AudioItem item = playlist.getItem(position);
            // Create context menu
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Track info is offered only when the playlist returns an item; otherwise only the
                // generic header is set.
                menu.add(TRACK_INFO, position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs both the enable flag and telephony, matching the check in
            // setRingtone.
            if (ringtoneMenuEnabled && isPhoneAvailable()) {
                menu.add(SET_AS_RINGTONE, position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(SET_AS_NOTIFICATION_SND, position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(SET_AS_ALARM_SND, position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(SHARE_TRACK, position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    // Hand a newly loaded playlist to the audio service, keeping the current track
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Gives newPlaylist to the service while keeping the track it is on. If the service list
        // is the current local one, no index work is needed. If it is unrelated to newPlaylist,
        // the method returns without changes. Otherwise the index is checked against the service's
        // current item, searched by item and then by uri, and the player state is copied.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureLoaded();
                // Comparison with the current local playlist, not with newPlaylist; a match skips
                // the index search.
                if (!servicePlaylist.isEqualTo((Object) playlist)) {
                    // The service is playing some other list, so it is left untouched.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The stored index is kept only when it still points at the item the service
                    // is playing; -1 or a mismatch triggers a search.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Example: the playing track was at index 3 and sits at 5 in the
                            // reloaded list; indexOf finds 5, and if the item object differs, the
                            // uri search is tried next.
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newPlaylist's own current index as it
                    // was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list carries the service's playback state, so saveScrollPosition can
                // store it later.
                newPlaylist.playerState = audioService.getState();
            }
            // Reached when the service had no playlist or the index sync ran; startIndex is reset
            // to 0 each time the service gets a list.
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    // Cancel any pending blink
    private void stopTitleBlink() {
        // Both the timer and the time view are needed; without the view there is nothing to make
        // visible again.
        if (titleBlinker == null || currentTimeView == null) {
            return;
        }
        titleBlinker.stop();
        // The blink may have stopped on its hidden phase, so the view is forced visible.
        currentTimeView.setVisibility(View.VISIBLE);
    }

    // Reset the seek bar and current time
    private void resetSeekBar() {
        // Looked up lazily because this can run before refreshPlaybackUi has set the field.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    // Service connection for binding to service
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        // Runs after bindService succeeds. The order is: record the service, refresh the controls,
        // restore blinking, agree on one playlist with the service, play any pending track, then
        // redraw the mode icons.
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Get the service object and cast it to local type
            ServiceBinder binder = (ServiceBinder) service;
            // The binder carries a reference whose get() returns the service; the cast is valid
            // only for AudioService binders.
            audioService = (AudioService) binder.serviceRef.get();
            // Show as bound to service
            serviceBound = true;
            // Update track area
            refreshPlaybackUi();
            isSeekLoggingEnabled();
            // If service playlist and track are active in our
            // list then restart blink if paused
            if (audioService != null && isPlayingCurrentPlaylist()) {
                // A track paused on this playlist blinks again after reconnecting, because blink
                // state is not kept across binds.
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (titleBlinker != null) {
                        titleBlinker.start();
                    }
                }
            }
            // Make service use this playlist
            if (playlist != null && audioService != null) {
                // If the service already has a non-empty list matching ours, its instance is
                // adopted so both sides share the same index and order; if it has none or an empty
                // one, ours is given to it.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // A non-empty service list that is not the same as ours is left playing; this
                    // screen keeps its own list.
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startIndex = 0;
                        // Don't start playback automatically
                        audioService.setAutoPlay(false);
                        isCacheLoggingEnabled();
                        // Get the adapter for the playlist view
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView
                                .getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // The service takes this list without auto-play, so binding alone never starts
                    // playback.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    // Don't start playback automatically
                    audioService.setAutoPlay(false);
                }
                isCacheLoggingEnabled();
                // Play tracks if there is a specific track to play, or a
                // refresh request indicates that the first one should play
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingPlaylistRefresh = false;
                } else if (pendingPlaylistRefresh) {
                    playTrack(0);
                    pendingPlaylistRefresh = false;
                }
            }
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        // Only the flag changes; audioService keeps its reference until onDestroy.
        public void onServiceDisconnected(ComponentName name) {
            // Show as not bound to service
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        // Loads cache records once connected, then starts CacheSyncTask to compare them with the
        // files and current playback.
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Get the service object and cast it to local type
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder
                    .serviceRef.get();
            // Indicate bound
            cacheBound = true;
            // The current file name is set before loading this screen's cache file.
            audioCacheService.setCurrentFilename("audio_cache.dat");
            audioCacheService.loadIfNotMissing("Audioplayer_1585491099_adc8ad78ee_cache.dat");
            // The cache entries of this playlist are brought in line with the files and playback.
            cacheSyncTask = new CacheSyncTask();
            // The task reads everything through this field, so it must be set before execute;
            // doInBackground would fail on a null activity.
            cacheSyncTask.activity = Audioplayer_1585491099_adc8ad78ee.this;
            cacheSyncTask.execute();
            isCacheLoggingEnabled();
        }

        public void onServiceDisconnected(ComponentName name) {
            // Show as not bound to service
            cacheBound = false;
            // Disconnection also drops pendingCacheRequest along with the bound flag.
            pendingCacheRequest = null;
            isCacheLoggingEnabled();
        }
    };

    // Timer used for blinking the current time
    private boolean titleBlinkOn = false;
    /**
     * Each tick shows or hides the current-time view and flips titleBlinkOn. Since it starts
     * false, the first tick hides the time and the second shows it again.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override public void run() {
            // Blink the current time area when it is active and visible
            if (currentTimeView != null) {
                // Set visibility
                currentTimeView.setVisibility(titleBlinkOn
                        ? View.VISIBLE
                        : View.INVISIBLE);
                // Toggle flags
                titleBlinkOn = !titleBlinkOn;
            }
        }
    });

    // Runnable used to update the seek bar position
    private Runnable seekBarUpdater = new Runnable() {
        // Polls the service position while playing and reposts itself every 1000 ms. When the
        // service stops playing it simply is not posted again. A position of -1 is passed to the
        // bar as is, and the time reads 0:00.
        public void run() {
            // Update the seek bar and current time
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                int currentPosition = audioService.getCurrentPosition();
                // -1 is the service's no-position value, so it is not formatted as a time.
                if (currentPosition != -1) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    seekBar.setProgress(currentPosition);
                    setCurrentTime("0:00");
                }
                // Post this runnable again while playing
                if (audioService.isPlaying()) {
                    // Posting on the seek bar ties the callback to that view; no repost happens
                    // once isPlaying is false.
                    seekBar.postDelayed(this, 1000);
                }
                return;
            }
            isSeekLoggingEnabled();
        }
    };

    // Context menu group ID constants
    private static final int SET_AS_RINGTONE = 1;
    private static final int SET_AS_NOTIFICATION_SND = 2;
    private static final int SET_AS_ALARM_SND = 3;
    private static final int SHARE_TRACK = 4;
    /**
     * Group ids select the action in onContextItemSelected, so each must be distinct; 14 and 15
     * are matched there as literals and both play the track.
     */
    private static final int TRACK_INFO = 6;
    private static final int DOWNLOAD_AND_PLAY = 11;
    private static final int DOWNLOAD_TRACK = 12;
    private static final int CANCEL_DOWNLOAD = 13;
    private static final int PAUSE_TRACK = 16;
    private static final int STOP_TRACK = 17;
    private static final int RESET_TRACK_POSITION = 18;
    private static final int DELETE_DOWNLOAD = 19;

    // Dialog IDs
    protected static final int DIALOG_TRACK_INFO = 2;
    /**
     * Showing this dialog is what starts a details fetch, because onPrepareDialog launches the
     * task for pendingTrackItem.
     */
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Request codes
    private static final int SYSTEM_SETTINGS_REQUEST_CODE = 50;

    // Other control flags
    private boolean ringtoneMenuEnabled = true;
    /**
     * This flag and the two after it gate both adding the entry in onCreateItemContextMenu and
     * running the action in onContextItemSelected.
     */
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Controls whether the toolbar share item is kept and forced onto the action bar or removed.
     */
    private boolean shareActionEnabled = true;

    // Store playerType
    private PlayerType playerType = PlayerType.STREAM;

    // Preference keys
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    /**
     * Stored as the enum name; getSavedRepeatMode reads it back with valueOf.
     */
    private static final String REPEAT_MODE = "REPEAT_MODE";

    // Handler for posting runnables
    private final Handler handler = new Handler();

    // Player type passed to the audio service
    private static final int DEFAULT_PLAYER_TYPE = 0;

    // Maximum age of a saved playlist
    private static final long SAVED_PLAYLIST_LIFETIME_MS = 1000 * 60 * 60 * 24;

    /**
     * True while the track info dialog should show content. The show methods set it, the dialog's
     * OK and cancel clear it, onPrepareDialog fills fields only when it is set, and it is saved
     * under ShowingTrackInfo.
     */
    boolean trackInfoShowing;

    /**
     * Returns "audio_event": "Audio" lower-cased plus the suffix.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    // Logging switches
    private static boolean isStateLoggingEnabled() {
        return true;
    }

    private static boolean isSeekLoggingEnabled() {
        return false;
    }

    private static boolean isNowPlayingLoggingEnabled() {
        return true;
    }

    private static boolean isCacheLoggingEnabled() {
        return false;
    }

    // Return text describing the ringtone type
    private String getRingtoneTypeName(int type) {
        // Only 1, 2 and 4 are accepted and any other value throws IllegalArgumentException.
        // Example: setRingtone(track, 4) names the alarm sound, while passing the action type 3
        // would throw.
        int stringResId = 0;
        switch (type) {
            case 1:
                stringResId = R.string.ringtone;
                break;
            case 2:
                stringResId = R.string.notification_sound;
                break;
            case 4:
                stringResId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(stringResId);
    }

    // Set the status text
    private void setTrackTitle(String text) {
        // The text is recorded before the view lookup, so statusText is right even when no title
        // view exists yet.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    // Expand current playlist
    private void expandPlaylist() {
        // Build intent
        Intent intent = new Intent(
                "com.ixlerel.dev14581.app648897.Audioplayer_1585491099_adc8ad78ee.PlaylistManager.action.EXPAND", null,
                getApplicationContext(),
                Audioplayer_1585491099_adc8ad78ee_PlaylistManager.class);
        // Expand the playlist using resource arrays and then save after
        // expanding
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        // The expander is not filled from resources here: it builds a playlist shell with this id,
        // modes and owner, and places it in the manager's static slot. The manager service then
        // fills it from the resource arrays passed in the intent.
        expander.id = "Audioplayer_1585491099_adc8ad78ee/playlist_6";
        expander.loadMode = LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = this.getClass()
                .getName();
        // The slot must hold the shell before startService, because the service reads it when
        // handling EXPAND.
        Audioplayer_1585491099_adc8ad78ee_PlaylistManager.setLastPlaylist(expander.build());
        // Resource array ids for files, titles, descriptions and track types are passed instead of
        // their contents.
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1585491099_adc8ad78ee_track_files);
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1585491099_adc8ad78ee_track_titles);
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1585491099_adc8ad78ee_track_descriptions);
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1585491099_adc8ad78ee_track_types);
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", "Audioplayer_1585491099_adc8ad78ee_playlist.json");
        // The manager saves after expanding, so the PLAYLIST_EXPANDED handler does not call
        // savePlaylist.
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        // Kick off intent service
        startService(intent);
        // Start refresh animation
        startRefreshAnimation();

    }

    // Show or update the playlist
    private void refreshPlaylistView() {
        // Get the active playlist view
        if (recyclerView == null) {
            // Without the list view, nothing is bound and no pending auto-play is checked.
            return;
        }
        // The adapter is created once and later only given the new playlist, so the view keeps its
        // adapter and layout manager.
        if (recyclerView.getAdapter() == null) {
            // Create a new adapter and put it in the view
            recyclerView.setAdapter(new PlaylistAdapter(this,
                    this, this, playlist, R.layout.audio_list_row_audioplayer_1585491099_adc8ad78ee));
        } else {
            // Update the adapter with the new playlist
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView
                    .getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Scroll to stored position in listview
        restoreScrollPosition();
        // Play tracks if there is a specific track to play, or a pending
        // refresh indicates that tracks should be played from the top
        if (playlist != null && audioService != null) {
            // A requested track plays only if the service is stopped, or paused on another
            // playlist; music already playing is not interrupted. The request is cleared either
            // way.
            if (autoPlayTrack >= 0) {
                // Play track if stopped, or if paused on another playlist
                boolean isCurrent = playlist.isSameAs(audioService
                        .getPlaylist());
                // Example: the service is paused on this very playlist, so isCurrent is true and
                // the pending track does not play.
                if (audioService.isStopped()
                        || (audioService.isPaused() && !isCurrent)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                pendingPlaylistRefresh = false;
            } else if (pendingPlaylistRefresh) {
                // Play from track 0 if stopped, or if paused on another
                // playlist
                boolean isCurrent = playlist.isSameAs(audioService
                        .getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !isCurrent)) {
                    playTrack(0);
                }
                pendingPlaylistRefresh = false;
            }
        }
    }

    // Returns shared preferences instance for this activity
    private SharedPreferences getPrefs() {
        // Fixed file name, separate from the activity-private file used for the scroll position;
        // any code opening the same name shares the stored modes.
        return getSharedPreferences(
                "com.ixlerel.dev14581.app648897.AudioActivity",
                Activity.MODE_PRIVATE);
    }

    // Return repeat mode
    private RepeatMode getRepeatMode() {
        // getSavedRepeatMode returns OFF for a missing key, so the fallback to playlist, service
        // or OFF is used only when getPrefs returns null.
        RepeatMode repeatMode = getSavedRepeatMode();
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

    // Return shuffle mode
    private ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = getSavedShuffleMode();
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

    // Return saved repeat mode
    private RepeatMode getSavedRepeatMode() {
        // With no stored value the default OFF is returned, not null.
        RepeatMode repeatMode = null;
        SharedPreferences settings = getPrefs();
        if (settings != null) {
            String modeString = settings.getString(REPEAT_MODE,
                    RepeatMode.OFF.name());
            // valueOf throws IllegalArgumentException if the stored string is not a RepeatMode
            // name.
            repeatMode = RepeatMode.valueOf(modeString);
        }
        return repeatMode;
    }

    // Return saved shuffle mode
    private ShuffleMode getSavedShuffleMode() {
        ShuffleMode shuffleMode = null;
        SharedPreferences settings = getPrefs();
        if (settings != null) {
            String modeString = settings.getString(PLAYLIST_MODE,
                    ShuffleMode.SEQUENTIAL.name());
            shuffleMode = ShuffleMode.valueOf(modeString);
        }
        return shuffleMode;
    }

    // Store and restore scroll position
    private void restoreScrollPosition() {
        // getPreferences opens the activity's own private preference file, separate from the mode
        // file of getPrefs.
        SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
        if (preferences != null) {
            // Defaults to row 0 when nothing was saved.
            int listPosition = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listPosition);
            }
        }
    }

    /**
     * Stores the first fully visible row (-1 becomes 0), plus the playlist's player state name and
     * current index when a playlist exists. Nothing is written without a layout manager.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager
                    .findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState
                                .name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    // Returns true if the current playlist matches the player service playlist
    private boolean isPlayingCurrentPlaylist() {
        // True only when bound and the service's playlist is the same as this screen's playlist;
        // most control updates depend on it.
        return audioService != null
                && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Before API 23 there is no runtime check for changing system settings, so it counts as
     * allowed.
     */
    private boolean canWriteSettings() {
        return (Build.VERSION.SDK_INT >= 23) ? Settings.System.canWrite(this)
                : true;
    }

    /**
     * A missing telephony service counts as a phone being present; only PHONE_TYPE_NONE makes this
     * false.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null
                || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only the MEDIA_MOUNTED state counts; read-only or removed storage fails.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState());
    }

    // Start the refresh animation
    private void startRefreshAnimation() {
        // With a menu item the action view is expanded now. Without one, refreshInProgress records
        // the request so onCreateOptionsMenu starts it later. Example: a call from onCreate before
        // the menu exists leaves the flag true.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        }
        refreshInProgress = refreshMenuItem == null;
    }

    // Stop the refresh animation
    private void stopRefreshAnimation() {
        // The flag is always cleared, so a collapsed or never-created item will not restart later.
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshInProgress = false;
    }

    // Refresh controls and playlist view based on service status
    private void refreshPlaybackUi() {
        // Get the seek bar
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // Nothing is refreshed when the layout has no seek bar.
        if (seekBar != null) {
            // Initialize current track info if a track is active
            if (audioService != null && isPlayingCurrentPlaylist()) {
                // The bar is enabled only for this playlist's playback; otherwise the else branch
                // disables it and resets everything to zero.
                seekBar.setEnabled(true);
                // With a loaded track the bar's maximum becomes the duration, and the position and
                // total time are shown; -1 from either getter displays as 0:00.
                if (audioService.hasTrack()) {
                    // Set maximum seek bar value (i.e track length) and current
                    // value
                    seekBar.setMax(audioService.getDuration());
                    // And track area
                    if (trackTitleView == null
                            || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        // The title is refreshed from the service only when no view is cached, no
                        // text is set, or it still reads the no_track string, so error text
                        // survives.
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    // Get current track position
                    int currentPosition = audioService.getCurrentPosition();
                    String positionString = "0:00";
                    // Get text for track position
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        positionString = TimeFormatter.format(currentPosition);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime(positionString);
                    // Show the total track time
                    int totalTime = audioService.getDuration();
                    positionString = "0:00";
                    // -1 means the duration is unknown, so the total time stays at 0:00.
                    if (totalTime != -1) {
                        positionString = TimeFormatter.format(totalTime);
                    }
                    setTotalTime(positionString);
                    // Post the seek bar runnable if playing
                    if (audioService.isPlaying()) {
                        // Starts the polling loop; seekBarUpdater reposts itself every 1000 ms
                        // while playing.
                        seekBar.postDelayed(seekBarUpdater, 1000);
                    }
                } else {
                    // Otherwise clear the seek bar
                    seekBar.setProgress(0);
                }
                // A new listener replaces the old one on every refresh, so only one is active at a
                // time.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Only user drags count; updates made by this code carry fromUser false
                        // and do not seek.
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            String currentTimeText = TimeFormatter.format(progress);
                            setCurrentTime(currentTimeText);
                        }
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                // Update play/pause control visibility
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Not playing this playlist: disable the bar, zero both times, show play and
                // no_track, stop blinking and redraw all rows.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTitleBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Puts the current playlist in the manager's static slot and starts a SAVE request for the
     * shared file. The slot is set before startService because the service reads it from there.
     */
    private void savePlaylist() {
        // Build intent
        Intent intent = new Intent(
                "com.ixlerel.dev14581.app648897.Audioplayer_1585491099_adc8ad78ee.PlaylistManager.action.SAVE", null, this,
                Audioplayer_1585491099_adc8ad78ee_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME", "Audioplayer_1585491099_adc8ad78ee_playlist.json");
        // Hand the playlist to the manager
        Audioplayer_1585491099_adc8ad78ee_PlaylistManager.setLastPlaylist(playlist);
        // Start the service to save the current playlist
        startService(intent);
    }

    @Override
    public void onStart() {
        // Fetches the player type, binds the audio service if no binding exists or is pending,
        // binds the cache service, registers the three receivers once each, then shows the current
        // service state.
        super.onStart();
        // Reset player type
        playerType = PodcastPreferences.getPlayerType(this);
        // Bind to audio service if it's not already running
        if (!serviceBound && !serviceBindRequested) {
            // broadcastManager is set in onCreate, which always runs before onStart. The
            // request flag stops a second bind while the first one is still connecting.
            serviceBindRequested = true;
            // Bound with BIND_AUTO_CREATE, so the service is created if it is not running and then
            // reaches onServiceConnected.
            Intent startIntent = new Intent(
                    "com.ixlerel.dev14581.app648897.audio.action.START",
                    null, this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE", DEFAULT_PLAYER_TYPE);
            bindService(startIntent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        // bindService returns false when the service cannot be bound, leaving cacheBound false so
        // the next onStart tries again.
        if (!cacheBound) {
            cacheBound = bindService(new Intent("com.ixlerel.dev14581.app648897.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Register local receivers
        IntentFilter transFilter;
        // Only a null receiver field is created and registered, which prevents double
        // registration.
        if (audioServiceReceiver == null) {
            transFilter = new IntentFilter(
                    "com.ixlerel.dev14581.app648897.broadcast.STATE_CHANGED");
            transFilter
                    .addAction("com.ixlerel.dev14581.app648897.broadcast.NOW_PLAYING_TEXT_CHANGED");
            transFilter
                    .addAction("com.ixlerel.dev14581.app648897.broadcast.POSITION_CHANGED");
            transFilter
                    .addAction("com.ixlerel.dev14581.app648897.broadcast.TRACK_CHANGED");
            transFilter
                    .addAction("com.ixlerel.dev14581.app648897.broadcast.ERROR");
            // Broadcasts must match one of the actions; the default category is added to the
            // filter as well.
            transFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                // broadcastManager is assigned in onCreate, which runs before onStart, so it is
                // set here.
                broadcastManager.registerReceiver(
                        audioServiceReceiver, transFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            transFilter = new IntentFilter(
                    "com.ixlerel.dev14581.app648897.SetRingtoneService.RINGTONE_SET");
            transFilter.addAction("com.ixlerel.dev14581.app648897.SetRingtoneService.ERROR");
            transFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(
                        setRingtoneReceiver, transFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            transFilter = new IntentFilter(
                    "com.ixlerel.dev14581.app648897.Audioplayer_1585491099_adc8ad78ee.PlaylistManager.broadcast.PLAYLIST_LOADED");
            transFilter
                    .addAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491099_adc8ad78ee.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            transFilter
                    .addAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491099_adc8ad78ee.PlaylistManager.broadcast.PLAYLIST_SAVED");
            transFilter
                    .addAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491099_adc8ad78ee.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            transFilter.addAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491099_adc8ad78ee.PlaylistManager.broadcast.ERROR");
            transFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(
                        playlistManagerReceiver, transFilter);
            }
        }
        // Refresh display with current audio service status
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        // Order: save if needed, cancel the sync task, unbind both services, unregister the
        // receivers, drop cached views and stop the refresh animation.
        super.onStop();
        // Save the current playlist if needed
        if (playlistExpandable
                && !Audioplayer_1585491099_adc8ad78ee_PlaylistManager.isSavingOrExpanding(this)) {
            // Saved only for expandable playlists, and only when the manager is not already saving
            // or expanding, so two writes to the same file do not overlap.
            savePlaylist();
        }
        // Cancel cache sync
        if (cacheSyncTask != null) {
            // cancel(true) interrupts the task, and its loops also check isCancelled, so the sync
            // stops once the cache service is unbound.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbind the audio service
        if (serviceBound || serviceBindRequested) {
            // Unbinding while the request is still pending also cancels it, so both flags are
            // cleared together.
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }
        // Unregister receivers
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(
                    audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(
                    playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The title view and seek bar are looked up again after a restart; this also stops the
        // seek updater, which checks seekBar for null.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu resource
        MenuInflater menuInflater = getMenuInflater();
        // The menu starts with all items from the resource; the code below removes share or
        // refresh as needed.
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // Configure Share action
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // The share item is forced onto the action bar with its icon whenever sharing is
                // enabled.
                item.setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Display refresh icon if required
        if (refreshNeeded) {
            // Get the ActionBar menu item for the refresh button
            refreshMenuItem = menu.findItem(R.id.refresh);
            // If refresh animation should currently be running show it
            if (refreshInProgress) {
                // Starts an animation that was requested before this menu existed, such as an
                // expansion begun in onCreate.
                startRefreshAnimation();
            }
        } else {
            // Without a refresh action the field is cleared, so the refresh animation methods only
            // update their flag.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Call through to super after custom menu items added
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Set the checked states of the shuffle mode submenu
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        // Runs each time the menu is shown, so the radio checks match the stored modes even after
        // changes from the toolbar buttons.
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                ShuffleMode shuffleMode = getShuffleMode();
                // Any mode other than SEQUENTIAL checks the "on" entry.
                item = submenu
                        .findItem(shuffleMode == ShuffleMode.SEQUENTIAL
                                ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        // Set the checked states of the repeat mode submenu
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                // OFF and any unlisted repeat mode check the off entry.
                int repeatResId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        repeatResId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatResId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                item = submenu.findItem(repeatResId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        // Call through to super after custom menu items updated
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle menu item selection
        RepeatMode repeatMode;
        ShuffleMode shuffleMode;
        boolean handled = false;
        // Repeat choices need a playlist and only then count as handled; shuffle choices always
        // run but are not marked handled, so they also reach super.
        switch (item.getItemId()) {
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = RepeatMode.OFF;
                    setRepeatMode(repeatMode,
                            null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode,
                            null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode,
                            null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_on:
                shuffleMode = ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                break;
            case R.id.shuffle_mode_off:
                shuffleMode = ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                break;
            // Share text comes from the service's current track when it has one; otherwise from
            // the local playlist's current item; and with neither, from the app name in the
            // listening_to format.
            case R.id.share:
                String progressInfo = "";
                // The no_track text is never shared; a remote current item has a space and its uri
                // added.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0
                            && !title.equals(getString(R.string.no_track))) {
                        progressInfo = getString(R.string.listening_to,
                                title);
                    }
                    AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null && item1.isRemote()) {
                        if (progressInfo.length() > 0) {
                            progressInfo += " ";
                        }
                        progressInfo += item1.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // buildNowPlayingText already applies the listening_to format.
                    progressInfo = buildNowPlayingText(playlist.getCurrentItem());
                }
                // Empty text here means the service had a track but no usable title and no remote
                // uri.
                if (progressInfo.length() == 0) {
                    progressInfo = getString(R.string.listening_to,
                            AppIcons.getAppName(this, appNameRes));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, progressInfo);
                startActivity(intent);
                handled = true;
                break;
            // This item only shows a toast and does not move the list.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The scroll position is saved before expansion, so refreshPlaylistView returns the
            // list to the same row.
            case R.id.refresh:
                // Save current scroll position to preferences
                saveScrollPosition();
                // Refresh the playlist
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            // The service's stop action is sent only when bound; the item counts as handled either
            // way.
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
        }
        // Unhandled items and shuffle choices fall through to super.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track position set in onCreateItemContextMenu, and the group id is
        // the action; an item id of -1 goes straight to super.
        int seqId = item.getItemId();
        if (seqId != -1) {
            // The group ID identifies the action; the item ID
            // identifies the track
            int action = item.getGroupId();
            switch (action) {
                case SET_AS_RINGTONE:
                    if (ringtoneMenuEnabled) {
                        // Two-stage flow: without write-settings access, the settings screen is
                        // requested first and onActivityResult continues into
                        // handleStoragePermission; with access, storage permission is handled now.
                        if (canWriteSettings()) {
                            handleStoragePermission(
                                    1, seqId);
                        } else {
                            requestWriteSettingsPermission(
                                    1, seqId);
                        }
                    }
                    break;
                case SET_AS_NOTIFICATION_SND:
                    if (notificationMenuEnabled) {
                        if (canWriteSettings()) {
                            handleStoragePermission(
                                    2, seqId);
                        } else {
                            requestWriteSettingsPermission(
                                    2, seqId);
                        }
                    }
                    break;
                case SET_AS_ALARM_SND:
                    if (alarmMenuEnabled) {
                        if (canWriteSettings()) {
                            handleStoragePermission(
                                    3, seqId);
                        } else {
                            requestWriteSettingsPermission(
                                    3, seqId);
                        }
                    }
                    break;
                case SHARE_TRACK:
                    if (shareMenuEnabled) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(seqId);
                            if (item1 != null) {
                                String progressInfo = buildNowPlayingText(item1);
                                if (progressInfo.length() == 0) {
                                    progressInfo = getString(R.string.listening_to,
                                            AppIcons.getAppName(this, appNameRes));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, progressInfo);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case TRACK_INFO:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(seqId);
                        if (trackItem != null) {
                            // Sets the item and shows the progress dialog; onPrepareDialog then
                            // starts the matching fetch task.
                            pendingTrackItem = trackItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Wraps a play request for this track in a PendingIntent and hands it to the cache
                // service with the download, so the track plays once the file is ready. The play
                // request also carries the playlist id, the manager's action prefix and a second
                // PendingIntent that reloads this playlist.
                case DOWNLOAD_AND_PLAY: {
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(seqId);
                        if (trackItem != null
                                && trackItem.isCacheable() && !trackItem.type.isLiveStream()) {
                            // Request code for the autoplay pending intent
                            int autoPlayRequestCode = RequestCodes.next();
                            // Each PendingIntent gets its own request code from
                            // RequestCodes.next(); PendingIntent matching includes the request
                            // code, so two requests do not replace each other.
                            Playlist autoPlayPlaylist = playlist;
                            String autoPlayTitle = trackItem.title;
                            // Create an intent that plays the track once it is downloaded
                            Intent autoPlayIntent = new Intent(
                                    "com.ixlerel.dev14581.app648897.audio.action.PLAY",
                                    null, this, AudioService.class);
                            // The track position in this playlist tells the service which track to
                            // play after the download.
                            autoPlayIntent.putExtra("com.ixlerel.dev14581.app648897.extra.TRACK_INDEX", seqId);
                            autoPlayIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE", DEFAULT_PLAYER_TYPE);
                            if (autoPlayPlaylist != null) {
                                autoPlayIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYLIST_ID",
                                        autoPlayPlaylist.id);
                            }
                            // The manager prefix lets the service address this activity's playlist
                            // manager actions.
                            autoPlayIntent
                                    .putExtra("com.ixlerel.dev14581.app648897.extra.PLAYLIST_MANAGER_PREFIX",
                                            Audioplayer_1585491099_adc8ad78ee_PlaylistManager.getActionPrefix());
                            if (autoPlayTitle != null && !autoPlayTitle.isEmpty()) {
                                autoPlayIntent.putExtra("com.ixlerel.dev14581.app648897.extra.TITLE",
                                        autoPlayTitle);
                            }
                            // Put pending intent that starts loading the
                            // current playlist into the autoplay intent
                            Intent autoLoadIntent = Audioplayer_1585491099_adc8ad78ee_PlaylistManager
                                    .createLoadIntent(this,
                                            "Audioplayer_1585491099_adc8ad78ee_playlist.json");
                            // This load request lets the service rebuild the playlist from the
                            // shared JSON file before it plays.
                            autoPlayIntent
                                    .putExtra("com.ixlerel.dev14581.app648897.extra.PLAYLIST_LOAD_INTENT",
                                            PendingIntent
                                                    .getService(
                                                            this,
                                                            RequestCodes.next(),
                                                            autoLoadIntent,
                                                            0));
                            PendingIntent autoPlayPendingIntent = PendingIntent
                                    .getService(
                                            this,
                                            autoPlayRequestCode,
                                            autoPlayIntent,
                                            0);
                            if (autoPlayPendingIntent != null) {
                                // A bound cache service is called directly; otherwise a DOWNLOAD
                                // intent with AUTOPLAY true carries the same PendingIntent.
                                if (audioCacheService != null) {
                                    audioCacheService
                                            .download(trackItem.uri, false, true,
                                                    autoPlayPendingIntent);
                                } else {
                                    // The application context is used so the request does not
                                    // depend on this activity.
                                    Intent intent = new Intent(
                                            "com.ixlerel.dev14581.app648897.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI",
                                            trackItem.uri);
                                    intent.putExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY", true);
                                    intent.putExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY_INTENT",
                                            autoPlayPendingIntent);
                                    startService(intent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                // Plain download without auto-play, only for cacheable items that are not live
                // streams; it goes through the bound service when there is one, or through a
                // DOWNLOAD intent.
                case DOWNLOAD_TRACK: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(seqId);
                        if (audioItem != null
                                && audioItem.isCacheable()
                                && !audioItem.type.isLiveStream()) {
                            if (audioCacheService == null) {
                                Intent intent = new Intent(
                                        "com.ixlerel.dev14581.app648897.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI",
                                        audioItem.uri);
                                intent.putExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                // downloadDefault is the bound-service path; AUTOPLAY false in the
                                // intent path gives the same outcome.
                                audioCacheService.downloadDefault(audioItem
                                        .uri);
                            }
                        }
                    }
                    break;
                }
                case CANCEL_DOWNLOAD: {
                    // Cancelling needs the bound cache service; without it the action does
                    // nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(seqId);
                        if (audioItem != null) {
                            audioCacheService
                                    .cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                }
                // Both group ids start playback of the chosen track through playTrack.
                case 14:
                case 15:
                    // Play the selected track
                    playTrack(seqId);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Pausing is sent only when the service plays this playlist and the chosen track
                // is the current one, so a menu on another row does nothing.
                case PAUSE_TRACK:
                    if (audioService != null
                            && playlist != null
                            && (playlist
                            .isSameAs(audioService
                                    .getPlaylist())
                            && playlist.isCurrentIndex(seqId))) {
                        // Auto-play is switched off before the pause request so the service does
                        // not resume by itself.
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent pauseIntent = new Intent(
                                audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                // Stop follows the same rule as pause: this playlist and the current track only.
                case STOP_TRACK:
                    if (audioService != null
                            && playlist != null
                            && (playlist
                            .isSameAs(audioService
                                    .getPlaylist())
                            && playlist.isCurrentIndex(seqId))) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(
                                audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                // For the current track the service seeks to 0 and any bound cache service stores
                // progress 0; for other tracks only the cache service resets progress. Rows are
                // redrawn only when something changed.
                case RESET_TRACK_POSITION:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        if (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(seqId)) {
                            audioService.startIndex = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemProgress(playlist.getItemKey(seqId), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            // Needs the bound cache service; without one, nothing changes for
                            // tracks that are not current.
                            audioCacheService.setItemProgress(playlist.getItemKey(seqId), 0);
                            changed = true;
                        }
                        if (changed) {
                            // Force refresh of playlist adapter views
                            RecyclerView.Adapter adapter = recyclerView
                                    .getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file through the bound service, or through a DELETE intent
                // when the cache service is not bound.
                case DELETE_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(seqId);
                        if (audioItem != null) {
                            if (audioCacheService == null) {
                                Intent intent = new Intent(
                                        "com.ixlerel.dev14581.app648897.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI",
                                        audioItem.uri);
                                startService(intent);
                            } else {
                                audioCacheService
                                        .deleteItem(audioItem.uri);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Every handled action returns true; unknown group ids went to super above.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    // Restore activity state
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Nothing extra is restored here; onCreate already reads every saved key.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Cancels any running details fetch, drops the service reference and stops the blink timer
        // so neither keeps the activity busy after it is gone.
        if (pendingMetadataTask != null) {
            pendingMetadataTask.cancel(true);
            pendingMetadataTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        // titleBlinker is a final-style field created at construction, so it is stopped without a
        // null check.
        titleBlinker.stop();
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per id and reused until removeDialog; the track info
        // layout is kept in trackInfoView so onPrepareDialog can fill it each time.
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Grab instance of layout inflater
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflate the dialog layout
                trackInfoView = inflater.inflate(R.layout.audio_track_info,
                        null);
                // Return built dialog
                return new AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Closing the dialog clears the flag, so after recreation it is
                                // not shown again.
                                trackInfoShowing = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                trackInfoShowing = false;
                            }
                        })
                        .create();
            case DIALOG_GETTING_TRACK_INFO:
                // An indeterminate spinner stays while a task fetches details; cancelling it also
                // cancels the task.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog
                        .setMessage(
                                getString(
                                        R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling works only while a task is pending; once a result is being
                        // shown, the task field is already null.
                        if (pendingMetadataTask != null) {
                            pendingMetadataTask.cancel(true);
                            pendingMetadataTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }

    }

    /**
     * Android calls this each time showDialog runs, so track info is refilled and a fetch is
     * started on every showing of the progress dialog.
     */
    @Override protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Fields are filled only when trackInfoShowing is set and the view exists; each
                // optional row is shown when its text is non-empty and hidden otherwise.
                if (trackInfoShowing && trackInfoView != null) {
                    // Set track title field
                    TextView titleText = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (titleText != null) {
                        // A null or empty title shows the track_has_no_title string.
                        String text = trackInfoTitle != null && trackInfoTitle.length() > 0
                                ? trackInfoTitle
                                : getString(R.string.track_has_no_title);
                        titleText.setText(text);
                    }
                    // Set track artist field if track has artist information
                    View artistHeading = trackInfoView
                            .findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Artist row and its heading and divider appear together, so a blank artist
                    // leaves no empty heading.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
                    // Set track album field if track has album information
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    // Album row follows the same all-or-nothing visibility rule.
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
                    // Set track year field if track has year information
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView
                            .findViewById(R.id.year_text);
                    // Year row follows the same rule.
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
                    // Set shoutcast field if track has shoutcast information
                    View shoutcastHeading = trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    // Stream statistics row follows the same rule; file and asset tracks always
                    // hide it.
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading
                                    .setVisibility(View.VISIBLE);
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
                            shoutcastHeading
                                    .setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    // Set description field if track has description information
                    View descriptionHeading = trackInfoView
                            .findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView
                            .findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    // Only with a description is the scroll position restored, because the
                    // ScrollView holds the description.
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading
                                    .setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // Scroll to the last saved position
                            final ScrollView scrollView = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posting delays the scroll until the dialog has laid out its
                                // content; scrolling earlier could be clamped to zero.
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading
                                    .setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // The pending item is copied into a final local so the callbacks below keep the
                // right track even if the field changes.
                final AudioItem trackItem = pendingTrackItem;
                if (trackItem != null) {
                    // Live streams get stream statistics; files and assets get tag metadata.
                    if (trackItem.type
                            .isLiveStream()) {
                        // A stream whose lookup failed before skips the task and shows the dialog
                        // without statistics.
                        if (isNewHtml(trackItem.uri)) {
                            pendingTrackItem = trackItem;
                            // onStreamInfo shows the result; errors only record the URL, so the
                            // progress dialog stays until the user cancels it.
                            BadHtmlTask.TrackInfoCallback streamCallback = new BadHtmlTask.TrackInfoCallback() {
                                @Override
                                public void onStreamInfo(StreamInfo streamInfo) {
                                    showTrackInfo(trackItem, streamInfo);
                                }

                                @Override
                                public void onError(String url, int code) {
                                    // Only codes -3 and -1 mark the stream as failed, so it is
                                    // not queried again.
                                    if (code == BadHtmlTask.ERROR_NO_STATUS_PAGE || code == BadHtmlTask.ERROR_BAD_HTML) {
                                        // Recording the URL makes isNewHtml return false for it
                                        // next time.
                                        lastFetchedHtml = url;
                                    }
                                }
                            };
                            BadHtmlTask streamTask = new BadHtmlTask(streamCallback);
                            // The task is stored before execute so the cancel listener and
                            // onDestroy can stop it.
                            pendingMetadataTask = streamTask;
                            streamTask.execute(new String[] {trackItem.uri});
                        } else {
                            // Pass empty stream info because there is none
                            showTrackInfo(trackItem, StreamInfo.empty());
                        }
                    } else {
                        pendingTrackItem = trackItem;
                        // File and asset tasks share one callback that passes the tags to
                        // showTrackMetadata.
                        DialogCallback metadataCallback = new DialogCallback() {
                            @Override
                            public void onTrackInfo(TrackInfo metadata) {
                                showTrackMetadata(trackItem, metadata);
                            }
                        };
                        if (trackItem.isAsset()) {
                            AssetMetadataTask assetTask = new AssetMetadataTask(metadataCallback);
                            pendingMetadataTask = assetTask;
                            try {
                                String item = trackItem.uri;
                                // Example: folder music and uri a.mp3 give the asset path
                                // music/a.mp3; a null or empty folder uses a.mp3 as is.
                                String prefix = playlist != null ? playlist.folder : Playlist.DEFAULT_FOLDER;
                                String assetPath;
                                if (prefix == null || "".equals(prefix)) {
                                    assetPath = item;
                                } else {
                                    assetPath = prefix + "/" + item;
                                }
                                // openFd throws IOException when the asset cannot be opened as a
                                // file descriptor, which leads to the basic dialog below.
                                AssetFileDescriptor assetDescriptor = getAssets()
                                        .openFd(assetPath);
                                assetTask
                                        .execute(new AssetFileDescriptor[] {assetDescriptor});
                            } catch (IOException e) {
                                // On failure the pending task and item are cleared, and the dialog
                                // shows only the item's title and description.
                                e.printStackTrace();
                                pendingMetadataTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            // Close the progress dialog that indicates track info retrieval
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            trackInfoTitle = trackItem.title;
                                            trackInfoArtist = "";
                                            trackInfoAlbum = "";
                                            trackInfoYear = "";
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = trackItem.description;
                                            trackInfoScrollY = 0;
                                            trackInfoShowing = true;
                                            // Show dialog
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Other items are read from a file path given by the item's uri.
                            FileMetadataTask fileTask = new FileMetadataTask(
                                    metadataCallback);
                            pendingMetadataTask = fileTask;
                            fileTask.execute(new String[] {trackItem.uri});
                        }
                    }
                } else {
                    // Show dialog on UI thread with default data
                    if (handler != null) {
                        // With no pending item, such as after recreation without one, the dialog
                        // opens with every field empty.
                        handler.post(new Runnable() {
                            public void run() {
                                // Close the progress dialog that indicates track
                                // info retrieval
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                // Populate dialog fields
                                trackInfoTitle = "";
                                trackInfoArtist = "";
                                trackInfoAlbum = "";
                                trackInfoYear = "";
                                trackInfoShoutcast = "";
                                trackInfoDescription = "";
                                trackInfoScrollY = 0;
                                trackInfoShowing = true;
                                // Show dialog
                                showDialog(DIALOG_TRACK_INFO);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // The list position is saved on every pause, so refreshPlaylistView can restore it later.
        super.onPause();
        // Save scroll position
        saveScrollPosition();
        configurationChanging = false;
    }

    @Override
    protected void onRestart() {
        // Only expandable playlists refresh on restart. EXPANDED status expands again, SAVED loads
        // the file with a maximum age of 1000 * 60 * 60 * 24 = 86,400,000 ms (one day), and any
        // other status changes nothing.
        super.onRestart();
        // Refresh playlist if needed
        if (playlistExpandable) {
            // Check playlist status
            AdLoader.reset();
            PlaylistStatus pms = Audioplayer_1585491099_adc8ad78ee_PlaylistManager
                    .readStatus(this);
            // PlaylistStatus values are compared by reference, which is valid for enum constants.
            if (pms == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (pms == PlaylistStatus.SAVED) {
                // Kick off intent service to load request
                loadPlaylist(SAVED_PLAYLIST_LIFETIME_MS);
            }
        }
    }

    // Save the activity state
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the dialog fields, the pending fetch item, the failed stream URL, the refresh
        // flags, the expandable flag and the title text; onCreate reads each key back.
        super.onSaveInstanceState(outState);
        // The pending item is saved only when a fetch is under way; its presence sets popupFetch
        // on recreation.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastFetchedHtml);
        outState.putBoolean("ShowingTrackInfo", trackInfoShowing);
        // The scroll offset is read from the live dialog, so it is current only while the dialog
        // is showing.
        if (trackInfoShowing && trackInfoView != null) {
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
        // refreshInProgress is saved so the refresh animation resumes once the new menu exists.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    // Set while the configuration is changing
    private boolean configurationChanging;

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears it again.
        configurationChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the write-settings screen: if access was granted and a request is
        // pending, it continues with the storage permission step; if access was refused, the
        // request is dropped.
        if (requestCode == SYSTEM_SETTINGS_REQUEST_CODE) {
            if (canWriteSettings()) {
                if (permissionRequestType != -1
                        && permissionRequestTrack != -1) {
                    handleStoragePermission(permissionRequestType,
                            permissionRequestTrack);
                }
            } else {
                // Without write access the ringtone cannot be set, so the pending action is
                // forgotten.
                permissionRequestType = -1;
                permissionRequestTrack = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the broadcast manager must exist before onStart registers receivers, the
        // controls must be inflated before buttons are wired, and saved state must be restored
        // before choosing how to load the playlist.
        super.onCreate(savedInstanceState);

        // Initialize local broadcast manager object
        broadcastManager = LocalBroadcastManager
                .getInstance(this);

        // Set GUI items
        setToolbarTitle(R.string.Audioplayer_1585491099_adc8ad78ee_activity_title);
        // Inflate the music controls stub
        ViewStub bottomControls = (ViewStub) findViewById(R.id.music_controls);
        // The controls layout is inflated into the stub; if inflation returns null, the stub is
        // hidden.
        if (bottomControls != null) {
            bottomControls.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated view keeps the id from its own layout instead of taking one
            // from the stub.
            bottomControls.setInflatedId(View.NO_ID);
            View bottomControlsInflatedView = bottomControls.inflate();
            if (bottomControlsInflatedView == null) {
                bottomControls.setVisibility(View.GONE);
            }
        }

        // Configure play button
        if (playButton == null) {
            // Play and pause buttons are kept in fields because updatePlayPauseButtons toggles
            // them; the other buttons are only wired to onClick.
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        // Configure pause button
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        // Configure previous button
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        // Configure next button
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }

        // Configure shuffle and repeat buttons
        ImageButton shuffleType = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleType != null) {
            shuffleType.setOnClickListener(this);
        }
        ImageButton repeatType = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatType != null) {
            repeatType.setOnClickListener(this);
        }

        // Configure the recycler
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells the RecyclerView that content changes do not change its own size,
        // which saves layout passes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Get the app name resource if needed
        if (appNameRes == -1) {
            // Resolved only once, while the field still holds -1.
            appNameRes = AppIcons.getAppNameResId(this);
        }

        // Restore track info popup status if needed
        boolean popupFetch = false;
        // Restores track info dialog data, the failed stream URL, the pending fetch item, the
        // title text and the refresh flags.
        if (savedInstanceState != null) {
            trackInfoShowing = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            lastFetchedHtml = savedInstanceState
                    .getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            // A saved pending item means a fetch was under way; it also shortens the playlist age
            // used below.
            popupFetch = pendingTrackItem != null;
            trackInfoTitle = savedInstanceState
                    .getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState
                    .getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState
                    .getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState
                    .getInt("TrackInfoScrollY", 0);
            // Restore the status text if available
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is written to the view at once, before any service state is
            // known.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Restore refresh statuses
            refreshInProgress = savedInstanceState
                    .getBoolean(
                            "StartProgressWhenActionReady");
            // Restored so onCreateOptionsMenu keeps or removes the refresh item as before
            // recreation.
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean(
                            "PlaylistIsExpandable");
        }

        // Check the intent that launched the activity to determine operation
        final Intent intent = getIntent();
        if (intent != null) {
            // -1 means no track was requested; otherwise the track plays once the playlist and
            // service are both ready.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Set up playlist
        pendingPlaylistRefresh = false;
        // While the manager is loading or expanding, no new request is started; its broadcast
        // delivers the playlist instead.
        if (!Audioplayer_1585491099_adc8ad78ee_PlaylistManager
                .isLoadingOrExpanding(this)) {
            // Check whether the track resources describe an expandable playlist
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1585491099_adc8ad78ee_track_types,
                    R.array.Audioplayer_1585491099_adc8ad78ee_track_files);
            // Get the playlist from resources or local preference file
            if (playlistExpandable) {
                // Show the refresh action
                refreshNeeded = true;
                // Kick off intent service to load playlist and update UI
                long playlistLifetimeMilliseconds = 1000 * 60 * 60 * 24;
                // With a details popup pending or showing, 0 replaces 86,400,000 ms (one day) as
                // the maximum age passed to the load request.
                if (popupFetch || trackInfoShowing) {
                    playlistLifetimeMilliseconds = 0;
                }
                loadPlaylist(playlistLifetimeMilliseconds);
            } else {
                // Expand the playlist defined using XML resources
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // Non-expandable playlists are built synchronously from the resource arrays and
                // shown without the manager service.
                expander.id = "Audioplayer_1585491099_adc8ad78ee/playlist_6";
                expander = expander.fromResources(this,
                        R.array.Audioplayer_1585491099_adc8ad78ee_track_files,
                        R.array.Audioplayer_1585491099_adc8ad78ee_track_titles,
                        R.array.Audioplayer_1585491099_adc8ad78ee_track_descriptions,
                        R.array.Audioplayer_1585491099_adc8ad78ee_track_types);
                expander.loadMode = LoadMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.ownerClassName = this.getClass().getName();
                // The same id as in expandPlaylist, so isSameAs comparisons against the service's
                // list can match either source.
                playlist = expander.build();
                refreshPlaylistView();
            }
        } else {
            // Work out whether a refresh action is needed on first load
            if (savedInstanceState == null) {
                // Only on a first launch is the expandable state worked out here; after recreation
                // the restored flags stand.
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1585491099_adc8ad78ee_track_types,
                        R.array.Audioplayer_1585491099_adc8ad78ee_track_files);
            }
            // Start animation if the playlist is being expanded
            if (Audioplayer_1585491099_adc8ad78ee_PlaylistManager
                    .isExpanding(this)) {
                // The animation is only requested here; the menu item, once created, picks it up
                // through refreshInProgress.
                startRefreshAnimation();
            }
        }

        // Set volume control stream type to music.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Load ads into the content ad layout
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Ads are requested at once and again in onDelayedAdLoad.
        AdLoader.loadContentAd(this, adLayout);

        // Track the current display rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 uses the toolbar theme until a palette swatch arrives in onToolbarSwatchReady.
        applyThemeColors(-1);
    }

    @Override
    protected void onToolbarSwatchReady(int bgColor, int fgColor) {
        // A background colour of -1 leaves the control bar's background unchanged; the foreground
        // colour is always applied, and -1 there means the theme fallback.
        if (bgColor != -1) {
            toolbarColor = bgColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(fgColor);
    }

    private int toolbarColor;

    @Override protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override protected void onUserLeaveHint() {
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadContentAd(this, adLayout);
    }

    @Override protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1585491099_adc8ad78ee_activity_title);
    }

    @Override protected boolean isDetailActivity() {
        return false;
    }

    @Override protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(
                R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared static checker with the fixed key "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    @Override public void onClick(View v) {
        // Every control sends a service intent when bound; previous and next only move the local
        // index when the service is playing another list.
        if (v != null) {
            // Set the service track and start playback
            switch (v.getId()) {
                // Pause is sent whenever bound, even if the service plays another screen's list.
                case R.id.pause:
                    if (audioService != null) {
                        Intent pauseIntent = new Intent(
                                audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                // Play gives this playlist to the service and plays its current index, or 0 when
                // there is no playlist.
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                        Intent playIntent = new Intent(
                                audioService.getPlayAction(), null,
                                this, audioService.getClass());
                        int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                        playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE", DEFAULT_PLAYER_TYPE);
                        startService(playIntent);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent stopIntent = new Intent(
                                audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                case R.id.prev: {
                    // When the service plays this list it steps tracks; otherwise only the local
                    // index moves and rows are redrawn, so nothing starts playing.
                    if (isPlayingCurrentPlaylist()) {
                        Intent prevIntent = new Intent(
                                audioService.getPreviousAction(), null,
                                this, audioService.getClass());
                        startService(prevIntent);
                    } else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView
                                .getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                // Next works like previous, and the local advance is marked MANUAL.
                case R.id.next: {
                    if (isPlayingCurrentPlaylist()) {
                        Intent nextIntent = new Intent(
                                audioService.getNextAction(), null,
                                this, audioService.getClass());
                        startService(nextIntent);
                    } else if (playlist != null) {
                        playlist
                                .advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView
                                .getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case R.id.indicator_shuffle: {
                    // Get the shuffle state and toggle it
                    ShuffleMode shuffleMode = getShuffleMode();
                    // True when shuffle is off now and is about to be turned on.
                    boolean shuffleOn = shuffleMode == ShuffleMode.SEQUENTIAL;
                    if (shuffleOn) {
                        shuffleMode = ShuffleMode.SHUFFLE;
                        setShuffleMode(shuffleMode,
                                getString(R.string.audio_shuffle_is_on));
                    } else {
                        shuffleMode = ShuffleMode.SEQUENTIAL;
                        setShuffleMode(shuffleMode,
                                getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                }
                case R.id.indicator_repeat: {
                    // Get the current repeat mode and advance to next mode
                    RepeatMode repeatMode = getRepeatMode();
                    // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a toast for
                    // each step.
                    switch (repeatMode) {
                        case OFF:
                            repeatMode = RepeatMode.ONE_TRACK;
                            setRepeatMode(repeatMode,
                                    getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            repeatMode = RepeatMode.ALL_TRACKS;
                            setRepeatMode(repeatMode,
                                    getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            repeatMode = RepeatMode.OFF;
                            setRepeatMode(repeatMode,
                                    getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                    break;
                }
            }
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode,
                                                     String[] permissions,
                                                     int[] grantResults) {
        // Request codes 1 to 3 are the action types from handleStoragePermission; 3 maps to
        // ringtone type 4. A grant is result 0, PackageManager.PERMISSION_GRANTED, and a denial
        // sets nothing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == 0) {
                    setRingtone(permissionRequestTrack, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == 0) {
                    setRingtone(permissionRequestTrack, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == 0) {
                    setRingtone(permissionRequestTrack, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                break;
        }
        // The pending request is cleared after any result, including codes handled by super.
        permissionRequestType = -1;
        permissionRequestTrack = -1;
    }

    /**
     * Background check of this playlist's cache entries against the cache directory and current
     * playback. doInBackground reads the activity's fields from a worker thread and returns a
     * Boolean; onPostExecute redraws the list when anything changed.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1585491099_adc8ad78ee activity;
        /**
         * With a bound audio service, playback states are also brought into line; without one,
         * only the file-based flags are checked.
         */
        @Override protected final Object doInBackground(Object[] params) {
            // Don't sync if required data is missing
            if (activity.playlist == null || activity.audioCacheService == null) {
                if (activity.playlist != null) {
                    AudioCacheService service = activity.audioCacheService;
                }
                return false;
            }
            // Track sync
            boolean requiresUpdate = false;
            // Get cache preference objects
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean queueDownloadEnabled = CacheSettings.isQueueEnabled();
            if (activity.audioService != null) {
                // Is the current service via the current activity?
                boolean currentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                // Get current service data if playing current activity playlist
                AudioItem currentItem = currentPlaylist
                        ? activity.audioService.getCurrentItem()
                        : AudioItem.empty();
                // Validate existence, flags and states of all cached
                // items against the current playlist
                int trackCount = activity.playlist.size();
                // Each track is checked in order; a null item is skipped.
                for (int position = 0; position < trackCount; position++) {
                    // Checked before each track so cancel from onStop stops the loop quickly.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem trackItem = activity.playlist.getItem(position);
                    if (trackItem == null) {
                        // No track to check or update
                        continue;
                    }
                    // Is the item available in the cache?
                    String itemUrl = trackItem.uri;
                    // Determine if this item is the current service item
                    boolean currentItemURL = trackItem.isSameAs(currentItem);
                    // A track counts as the service's track only when the service plays this
                    // playlist and the track matches its current item; with another playlist the
                    // comparison uses AudioItem.empty().
                    boolean serviceItem = currentPlaylist && currentItemURL;
                    if (activity.audioCacheService.containsItem(itemUrl)) {
                        // Get the item from the cache container
                        CacheItem item = activity.audioCacheService.getItem(itemUrl);
                        // Should the item be flagged?
                        if (item.cached) {
                            // The cached flag stays only when caching is enabled and a non-empty
                            // file name points at an existing file. Example: the file was deleted,
                            // so the flag is cleared and the list is redrawn.
                            boolean keepFlag = cacheEnabled
                                    && (activity.audioCacheService != null
                                    && item.fileName != null
                                    && item.fileName.length() > 0
                                    && new File(
                                    activity.audioCacheService
                                            .getItemFile(item.fileName))
                                    .exists());
                            if (!keepFlag) {
                                activity.audioCacheService.setItemFlag(itemUrl, false);
                                requiresUpdate = true;
                            }
                        } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                            // Is the file still cached?
                            boolean isFileCached = cacheEnabled
                                    && (activity.audioCacheService != null
                                    && item.fileName != null
                                    && item.fileName.length() > 0
                                    && new File(
                                    activity.audioCacheService
                                            .getItemFile(item.fileName))
                                    .exists());
                            // A DOWNLOADED entry whose file exists gets its cached flag; one whose
                            // file is gone drops to NONE. Both cases mark an update.
                            if (isFileCached) {
                                activity.audioCacheService
                                        .setItemFlag(itemUrl, true);
                            } else {
                                activity.audioCacheService
                                        .setItemStatus(itemUrl, CacheItem.CacheState.NONE);
                            }
                            requiresUpdate = true;
                        }
                        // Process QUEUED state
                        CacheItem.CacheState cacheState = item.state;
                        // Queued downloads start here only when queued downloading is enabled and
                        // the track is cacheable and not a live stream.
                        if (queueDownloadEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                            if (trackItem.isCacheable()
                                    && !trackItem.type
                                    .isLiveStream()) {
                                activity.audioCacheService
                                        .downloadDefault(trackItem.uri);
                            }
                        } else if (cacheState == CacheItem.CacheState.PLAYING
                                || cacheState == CacheItem.CacheState.STREAMING) {
                            // Playback state not appropriate for current service
                            if (!currentPlaylist
                                    || !currentItemURL) {
                                // A PLAYING or STREAMING entry that is not the service's current
                                // track is stale, so it becomes STOPPED.
                                activity.audioCacheService
                                        .setItemStatus(itemUrl, CacheItem.CacheState.STOPPED);
                                requiresUpdate = true;
                            }
                        }
                    }
                    // Process current service item
                    if (serviceItem) {
                        // Set play/pause/stream state
                        if (activity.audioService.isPlaying()) {
                            // The service's track is marked STREAMING or PLAYING by how it plays,
                            // or PAUSED when paused.
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService
                                        .setItemStatus(itemUrl,
                                                CacheItem.CacheState.STREAMING);
                            } else {
                                activity.audioCacheService
                                        .setItemStatus(itemUrl,
                                                CacheItem.CacheState.PLAYING);
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService
                                    .setItemStatus(itemUrl, CacheItem.CacheState.PAUSED);
                        } else {
                            // A stopped or idle service leaves the entry unchanged and marks no
                            // update.
                            continue;
                        }
                        requiresUpdate = true;
                    }
                }
            } else {
                // Validate cached items
                int trackCount = activity.playlist.size();
                // Without a service only the cached flags and DOWNLOADED entries are checked,
                // using the same file rules as above.
                for (int position = 0; position < trackCount; position++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem trackItem = activity.playlist.getItem(position);
                    if (trackItem == null) {
                        // No track to check or update
                        continue;
                    }
                    // Is the item available in the cache?
                    String itemUrl = trackItem.uri;
                    if (activity.audioCacheService.containsItem(itemUrl)) {
                        // Get the item from the cache
                        CacheItem item = activity.audioCacheService.getItem(itemUrl);
                        // Should the item be flagged?
                        if (item.cached) {
                            boolean keepFlag = cacheEnabled
                                    && (activity.audioCacheService != null
                                    && item.fileName != null
                                    && item.fileName.length() > 0
                                    && new File(
                                    activity.audioCacheService
                                            .getItemFile(item.fileName))
                                    .exists());
                            if (!keepFlag) {
                                activity.audioCacheService
                                        .setItemFlag(itemUrl, false);
                                requiresUpdate = true;
                            }
                        } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                            // Is the file still cached?
                            boolean isFileCached = cacheEnabled
                                    && (activity.audioCacheService != null
                                    && item.fileName != null
                                    && item.fileName.length() > 0
                                    && new File(
                                    activity.audioCacheService
                                            .getItemFile(item.fileName))
                                    .exists());
                            if (isFileCached) {
                                activity.audioCacheService
                                        .setItemFlag(itemUrl, true);
                            } else {
                                activity.audioCacheService
                                        .setItemStatus(itemUrl, CacheItem.CacheState.NONE);
                            }
                            requiresUpdate = true;
                        }
                    }
                }
            }
            // True when at least one entry changed.
            return requiresUpdate;
        }
        @Override protected final void onCancelled() {
        }
        /**
         * Runs on the main thread; a cancelled task or an unchanged cache does not redraw.
         */
        @Override protected final void onPostExecute(Object result) {
            Boolean requiresUpdate = (Boolean) result;
            // Determine if view should be updated
            if (!isCancelled() && requiresUpdate.booleanValue()) {
                // The adapter is redrawn in full because any row's cache state may have changed.
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView
                            .getAdapter();
                    if (adapter != null) {
                        // Update view based on new adapter data
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
