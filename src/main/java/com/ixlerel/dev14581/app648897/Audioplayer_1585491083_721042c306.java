/*
 * Runs a screen that plays a playlist of audio tracks. It binds to AudioService for playback and
 * to AudioCacheService for downloads, and it asks the playlist manager service to load, expand or
 * save the playlist; replies arrive as local broadcasts. onStart binds both services and registers
 * three receivers, and onStop saves, cancels the cache sync, unbinds and unregisters them, so
 * every service or broadcast handler assumes a started activity. The playlist field, audioService
 * and cacheService are shared by nearly every method, and many check first that the service holds
 * this same playlist. Shuffle and repeat modes are kept in SharedPreferences. Ringtone setting
 * runs through a write-settings step, then a storage-permission step, with permissionRequestCode
 * and pendingTrackIndex carrying the pending request between callbacks.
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
 * Serves as the click listener for the control buttons and as the row click and row context-menu
 * listener passed to the PlaylistAdapter, so all three kinds of input arrive in this class.
 */
public class Audioplayer_1585491083_721042c306 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean defaultEnabled = true;
    /**
     * Static, so one checker is shared by every instance; isParentReachable asks it with the
     * "material" key.
     */
    private static AndromoActivity.ParentChecker parentResolver = new AndromoActivity.ParentChecker();
    /**
     * Set only when onToolbarSwatchReady receives a palette colour other than -1, and then used as
     * the background of the music controls bar.
     */
    private int toolbarColor;
    /**
     * Mirrors the text last given to setTrackTitleText, even when the view was not found. Other
     * methods compare it with the no_track string to decide whether a title may be overwritten or
     * cleared, and it is saved across recreation.
     */
    private String statusText;
    /**
     * Null until playerConnection connects, and set back to null in onDestroy; nearly every use
     * checks for null first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set from the return value of bindService in onStart, which means a bind was requested, and
     * set again on connection; onStop unbinds only while it is true.
     */
    private boolean cacheServiceBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Started once the cache service connects and cancelled in onStop, so it never outlives the
     * binding it reads from.
     */
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * The trackInfo fields hold exactly what dialog 2 shows. They are written in
     * onSaveInstanceState and read back in onCreate, so the dialog can be rebuilt with the same
     * text after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being looked up; non-null means the progress dialog 3 is pending, and
     * it is saved as a parcelable so the lookup restarts after recreation.
     */
    AudioItem trackInfoItem;
    /**
     * The running metadata or stream task, kept so the progress dialog's cancel and onDestroy can
     * stop it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose lookup returned no info; a later request for the same uri
     * skips the lookup and shows empty stream info at once.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources need expanding by the playlist manager. In that case the
     * playlist arrives by broadcast, is saved in onStop and is reloaded in onRestart, instead of
     * being built directly from resources.
     */
    private boolean playlistExpandable;
    /**
     * When true, the first track is played once both the service and the playlist are ready;
     * cleared after its one use.
     */
    private boolean autoPlayFirst;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a request to show the refresh spinner made before the options menu existed;
     * onCreateOptionsMenu replays it.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the refresh item stays in the options menu; it is set together with
     * playlistExpandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog should be visible; saved so recreation can show it again,
     * and cleared by the dialog's OK and cancel.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheState cacheStatus;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 means the app name resource has not been looked up yet; onCreate fills it from AppIcons.
     */
    int appNameRes = -1;
    /**
     * The pending ringtone request: code 1, 2 or 3 for ringtone, notification or alarm sound; -1
     * means no request is pending. It stays set across the permission dialogs and the settings
     * screen.
     */
    private int permissionRequestCode = -1;
    /**
     * Playlist index of the track waiting for the permission flow to finish, or -1.
     */
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast is reused, so quick repeated taps replace its text instead of queuing several
     * toasts.
     */
    private Toast toast = null;
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * serviceBound becomes true on connection and serviceBinding as soon as bindService is called.
     * onStop unbinds when either is set, so a bind that has not yet connected is also released.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Feature switches that decide which context menu entries and actions are offered.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Phase of the blink: each tick of blinkTimer shows the time label when true and hides it when
     * false, then flips the phase.
     */
    private boolean timeVisible = false;
    /**
     * Created while the activity is constructed, so it posts to the main thread; dialog work from
     * task callbacks is routed through it.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1. It is consumed once, by
     * onServiceConnected or refreshPlaylistView, whichever finds both service and playlist
     * present.
     */
    private int autoPlayIndex = -1;
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder binder) {
            // The binder is cast to ServiceBinder and its reference is read, which can yield null;
            // the null checks below cover that.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            updatePlayerUi();
            // A paused track shows its time label blinking, so the blink restarts whenever the
            // screen reconnects to a paused player.
            if (audioService != null && isCurrentPlaylistPlaying()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startTimeBlink();
            }

            // Only runs once both sides exist; before the playlist is built or loaded, the
            // playlist broadcast handler does this reconciliation instead.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // If the service already holds an equal, non-empty playlist, the activity
                    // switches to the service's instance, so both share one object and one current
                    // index. A different non-empty playlist in the service is left alone and keeps
                    // playing.
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // An empty or missing service playlist is replaced by this one. startIndex is
                    // reset and autoplay turned off, as at every hand-over in this class.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                }

                // A pending autoplay request can only run now, since playTrackAt needs the
                // service. An explicit index takes precedence over autoPlayFirst, and both are
                // cleared so the request fires once.
                if (autoPlayIndex >= 0) {
                    playTrackAt(autoPlayIndex);
                    autoPlayIndex = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrackAt(0);
                    autoPlayFirst = false;
                }
            }

            // The mode getters fall back to the service's modes when preferences are unavailable,
            // so the indicators are redrawn now that the service is present.
            updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; audioService keeps its last value.
            serviceBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;
            // Points the cache service at its working file, then loads this screen's own cache
            // file if it exists.
            cacheService.setCurrentFilename("audio_cache.dat");
            cacheService.loadIfNotMissing("Audioplayer_1585491083_721042c306_cache.dat");
            // The cache entries of this playlist are brought in line with the files and playback.
            cacheSyncTask = new CacheSyncTask();
            // The task reads the playlist and both services through this reference, so the
            // reference must be set before execute.
            cacheSyncTask.activity = Audioplayer_1585491083_721042c306.this;
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            cacheServiceBound = false;
            // With the cache service gone, the cached status no longer applies, so it is dropped.
            cacheStatus = null;
        }
    };
    /**
     * Each tick toggles the current-time label between visible and invisible, which makes the
     * position flash while playback is paused; stopTimeBlink ends it and leaves the label visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (timeVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                timeVisible = !timeVisible;
            }
        }
    });
    /**
     * Polls the player position. It reposts itself every 1000 ms only while the service reports
     * playing, so pausing or stopping ends the loop after one more tick.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null && seekBar != null) {
                int currentPos = audioService.getCurrentPosition();
                // -1 means the player has no position yet, so the label falls back to 0:00.
                if (currentPos != -1) {
                    seekBar.setProgress(currentPos);
                    setCurrentTimeText(TimeFormatter.format(currentPos));
                } else {
                    seekBar.setProgress(currentPos);
                    setCurrentTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Builds the share text for one item. The title is followed by whichever of artist, album and
     * year are present, in parentheses and comma-separated. For example, title Song, artist A, no
     * album and year 1999 give "Song (A, 1999)". A remote item also gets a space and its uri
     * appended. An item with no title uses its uri alone, and a null item gives an empty part. The
     * result is always passed through the listening_to format string.
     */
    private String buildNowPlayingText(final AudioItem item) {
        String tt = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                boolean artistIsPresent = item.artist != null && item.artist.length() > 0;
                boolean albumIsPresent = item.album != null && item.album.length() > 0;
                boolean yearIsPresent = item.year != null && item.year.length() > 0;
                // The parentheses are added only when at least one of the three fields is
                // non-empty, so a bare title stays unchanged.
                if (artistIsPresent || albumIsPresent || yearIsPresent) {
                    String text = title + " (";
                    if (artistIsPresent) {
                        text = text + item.artist;
                        if (albumIsPresent) {
                            text = text + ", " + item.album;
                        }

                        if (yearIsPresent) {
                            text = text + ", " + item.year;
                        }
                    } else if (albumIsPresent) {
                        text = text + item.album;
                        if (yearIsPresent) {
                            text = text + ", " + item.year;
                        }
                    } else if (yearIsPresent) {
                        text = text + item.year;
                    }

                    title = text + ")";
                }

                if (item.isRemote()) {
                    tt = (title.length() > 0 ? title + " " : title) + item.uri;
                } else {
                    tt = title;
                }
            } else if (item.uri != null && item.uri.length() > 0) {
                tt = item.uri;
            }
        }

        return getString(R.string.listening_to, tt);
    }

    /**
     * The code and index are stored first, because the dialog buttons and
     * onRequestPermissionsResult read them back later. When permission is already granted, the
     * ringtone is set at once and the pending fields are cleared here.
     */
    private void requestStoragePermissionThenSet(final int requestCode, final int index) {
        this.permissionRequestCode = requestCode;
        this.pendingTrackIndex = index;
        if (ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            // The rationale dialog is shown only when the system says a reason should be given,
            // usually after an earlier denial. OK continues to the system prompt with the stored
            // code, and Cancel or dismissing the dialog clears the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE: {
                                permissionRequestCode = -1;
                                pendingTrackIndex = -1;
                                return;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(
                                        Audioplayer_1585491083_721042c306.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        permissionRequestCode);
                                return;
                            }
                            default: {
                                permissionRequestCode = -1;
                                pendingTrackIndex = -1;
                                return;
                            }
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        permissionRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };
                this.showPermissionDialog(message, clickListener, cancelListener);
                return;
            }

            // No rationale is needed, so the system prompt is shown directly; the pending fields
            // stay set until onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return;
        }

        // Request codes map to ringtone types: 1 to 1, 2 to 2 and 3 to 4. These are the values of
        // RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM, and
        // getRingtoneTypeName accepts only these.
        switch (requestCode) {
            case 1: {
                this.setAsRingtoneOrSound(index, 1);
                break;
            }
            case 2: {
                this.setAsRingtoneOrSound(index, 2);
                break;
            }
            case 3: {
                this.setAsRingtoneOrSound(index, 4);
                break;
            }
            default:
                break;
        }

        this.permissionRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Asks the playlist manager service to load this screen's saved playlist file if it is no
     * older than maxAge milliseconds. The answer comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver.
     */
    private void loadSavedPlaylist(final long maxAge) {
        Intent intent = new Intent(
                "com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1585491083_721042c306_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME",
                "Audioplayer_1585491083_721042c306_playlist.json");
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * Ends a stream info lookup by clearing the task and item, then does the dialog work on the
     * handler. Callers may be task callbacks, while showDialog and removeDialog belong on the
     * activity's thread.
     */
    void showTrackInfoDialog(final AudioItem item, final StreamInfo stream) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog is removed rather than dismissed, so the next
                    // showDialog(3) builds a fresh one with a fresh cancel listener.
                    removeDialog(3);
                    fillTrackInfo(item, stream);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    differsFromLastHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields from a stream lookup. Stream info that is non-null and not the
     * StreamInfo.empty() instance (compared by reference) adds its description under the title
     * after a blank line, plus status, listener, peak, maximum and bitrate lines. Otherwise only
     * the title is used.
     */
    private void fillTrackInfo(final AudioItem item, final StreamInfo stream) {
        String streamText;
        if (stream != null && stream != StreamInfo.empty()) {
            String nl = System.getProperty("line.separator");
            trackInfoTitle = stream.getDescription().length() > 0
                    ? item.title + nl + nl + stream.getDescription() : item.title;
            streamText = new StringBuilder()
                    .append(getString(stream.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(nl)
                    .append(getString(R.string.metadata_current_listeners,
                            stream.currentListeners, stream.uniqueListeners)).append(nl)
                    .append(getString(R.string.metadata_peak_listeners, stream.peakListeners)).append(nl)
                    .append(getString(R.string.metadata_max_listeners, stream.maxListeners)).append(nl)
                    .append(getString(R.string.metadata_bitrate, stream.bitrate)).toString();
        } else {
            trackInfoTitle = item.title;
            streamText = "";
        }

        trackInfoShoutcast = streamText;
        // Artist, album and year are blanked because stream info has none, and onPrepareDialog
        // hides sections whose text is empty.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * SEQUENTIAL and any other mode show the plain shuffle icon in the inactive colour. SHUFFLE
     * keeps the current icon and tints it with the active colour.
     */
    private void updateShuffleIndicator(final Playlist.ShuffleMode mode) {
        ImageButton indicator = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL: {
                    indicator.setImageDrawable(this.getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SHUFFLE: {
                    indicator.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    indicator.setImageDrawable(this.getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * The activity's playlist is shuffled first. The service's playlist gets the same mode, but is
     * reshuffled only when its order differs from the activity's or the activity has none. When
     * both hold the same object, the check sees the same order and the object is not shuffled a
     * second time.
     */
    private void setShuffleMode(final Playlist.ShuffleMode mode, final String toastText) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist audioServicePlaylist = null;
        if (this.audioService != null) {
            audioServicePlaylist = this.audioService.getPlaylist();
        }

        if (audioServicePlaylist != null) {
            audioServicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE
                    && (this.playlist != null ? !audioServicePlaylist.hasSameOrder(this.playlist) : true)) {
                audioServicePlaylist.shuffle();
            }
        }

        this.updateShuffleIndicator(mode);
        // The mode is stored with commit, which writes synchronously, so getShuffleMode reads it
        // back at once.
        SharedPreferences sp = getAppPreferences();
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }

        // Menu paths pass null and get no toast; the indicator button passes a message.
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * OFF shows the plain repeat icon in the inactive colour, ONE_TRACK shows the repeat-one icon
     * in the active colour, and ALL_TRACKS shows the plain icon in the active colour.
     */
    private void updateRepeatIndicator(final Playlist.RepeatMode mode) {
        ImageView indicator = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF: {
                    indicator.setImageDrawable(this.getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    indicator.setImageDrawable(this.getResources()
                            .getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    indicator.setImageDrawable(this.getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.getThemeColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    indicator.setImageDrawable(this.getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * The service is updated as well as the playlist, because the service may be playing another
     * playlist object, and the saved preference then becomes the value getRepeatMode returns.
     */
    private void setRepeatMode(final Playlist.RepeatMode mode, final String toastText) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }

        this.updateRepeatIndicator(mode);
        SharedPreferences sp = getAppPreferences();
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Both buttons share one click listener that tells them apart by the which argument, and the
     * cancel listener covers back-button or outside-touch dismissal.
     */
    private void showPermissionDialog(final String message,
                                      final DialogInterface.OnClickListener onClickListener,
                                      final DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the caller says playing and
     * the service holds this activity's playlist, so playback of another list leaves the play
     * button here. The views are looked up lazily and cached.
     */
    private void updatePlayPauseButtons(final boolean playing) {
        boolean reallyPlaying = playing && isCurrentPlaylistPlaying();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (reallyPlaying) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (reallyPlaying) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False without a bound cache service or with an empty path; otherwise the cache service turns
     * the stored file name into a path, which is checked on disk.
     */
    private boolean isCachedFilePresent(final String path) {
        return this.cacheService != null && path != null && path.length() > 0
                && new File(this.cacheService.getItemFile(path)).exists();
    }

    /**
     * True for a non-null url that is not the last stream whose lookup failed; a null url gives
     * false.
     */
    private boolean differsFromLastHtml(final String url) {
        return url != null && !url.equals(this.lastBadHtml);
    }

    /**
     * Used when the app may not write system settings. OK opens the system screen for that
     * permission for this package with request code 50, and onActivityResult continues the flow.
     * Cancel or dismissal clears the pending request.
     */
    private void requestWriteSettingsThenSet(final int requestCode, final int index) {
        this.permissionRequestCode = requestCode;
        this.pendingTrackIndex = index;

        final String message = this.getString(R.string.write_settings_permission_request);
        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE: {
                        permissionRequestCode = -1;
                        pendingTrackIndex = -1;
                        return;
                    }
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev14581.app648897"));
                        startActivityForResult(intent, 50);
                        return;
                    }
                    default: {
                        permissionRequestCode = -1;
                        pendingTrackIndex = -1;
                        return;
                    }
                }
            }
        };
        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialog) {
                permissionRequestCode = -1;
                pendingTrackIndex = -1;
            }
        };
        this.showPermissionDialog(message, clickListener, cancelListener);
    }

    // Hands the given playlist to the service, keeping the service's current track selected.
    private void restoreFromPlaylist(final Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Called before the playlist comparisons below.
                Playlist.ensureLoaded();
                // When the service already holds a playlist equal to the activity's, no index
                // matching is needed and only the state is copied.
                if (!servicePlaylist.isEqualTo((Object) this.playlist)) {
                    // A service playing some other playlist is left alone, and the method returns
                    // without handing anything over.
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }

                    // The service's current index is kept only if it still points at the item
                    // being played. Otherwise the item is searched in the new list, first as an
                    // item and then by uri. For example, if the playing track moved from index 4
                    // to 7 after a reload, indexOf gives 7.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index),
                            this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // -1 or any other invalid index leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // Copies the playback state so the playlist saved later records whether it was
                // playing or paused.
                newPlaylist.playerState = this.audioService.getState();
            }

            this.audioService.setPlaylist(newPlaylist);
            this.audioService.startIndex = 0;
        }
    }

    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            // Created once with empty text; later calls only replace the text and show it again.
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    /**
     * An argument of -1 takes the active colour from the text colour of the toolbar theme; if
     * there is no such theme, the previous activeColor stays. The inactive colour is derived from
     * the active one through the toolbar theme, or equals it without one. Transport controls and
     * time labels get the active colour, while shuffle and repeat start inactive until
     * updateModeIndicators tints the enabled ones.
     */
    private void applyColorTheme(int colorTheme) {
        if (colorTheme == -1) {
            int toolbarTheme = ThemeUtils.getThemeResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                colorTheme = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
                this.activeColor = colorTheme;
            }
        } else {
            this.activeColor = colorTheme;
        }

        this.inactiveColor = this.activeColor;
        int toolbarTheme = ThemeUtils.getThemeResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.inactiveColor = ThemeUtils.getInactiveColor(
                    ThemeUtils.getThemedContext(this, toolbarTheme), this.activeColor);
        }

        ImageView item = (ImageView) this.findViewById(R.id.play);
        if (item != null) {
            item.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        item = (ImageView) this.findViewById(R.id.pause);
        if (item != null) {
            item.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView tv = (TextView) this.findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(this.activeColor);
        }

        TextView ti = (TextView) this.findViewById(R.id.time_current);
        if (ti != null) {
            ti.setTextColor(this.activeColor);
        }

        item = (ImageView) this.findViewById(R.id.prev);
        if (item != null) {
            item.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        item = (ImageView) this.findViewById(R.id.next);
        if (item != null) {
            item.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }

        item = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (item != null) {
            item.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        item = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (item != null) {
            item.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        TextView tt = (TextView) this.findViewById(R.id.time_total);
        if (tt != null) {
            tt.setTextColor(this.activeColor);
        }
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the index
     * gives an item, that the item is not a live stream, and that a phone is present when the type
     * is ringtone. Each failure shows a long toast. On success SetRingtoneService receives the
     * item, the playlist folder and the type; its result comes back as a local broadcast.
     */
    private void setAsRingtoneOrSound(final int trackIndex, final int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    this.getString(R.string.unable_to_set_no_external_storage,
                            this.getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        } else if (this.playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            AudioItem item = null;
            if (this.playlist.isValidIndex(trackIndex)) {
                item = this.playlist.getItem(trackIndex);
            }

            if (item == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else if (item.type.isLiveStream()) {
                Toast.makeText(this,
                        this.getString(R.string.unable_to_set_live_stream,
                                this.getRingtoneTypeName(ringtoneType)),
                        Toast.LENGTH_LONG).show();
            } else if (!this.hasPhoneService() && ringtoneType == 1) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.ixlerel.dev14581.app648897.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.ixlerel.dev14581.app648897.SetRingtoneService.AUDIO_FOLDER",
                        this.playlist.folder);
                intent.putExtra("com.ixlerel.dev14581.app648897.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                this.startService(intent);
            }
        }
    }

    private void setTotalTimeText(final String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }

        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    /**
     * Marks the index as current on the activity's playlist, hands that playlist to the service
     * and starts the play action with the track index. The item is taken from the adapter, so a
     * missing adapter or an index with no item does nothing. Needs recyclerView, which onCreate
     * sets.
     */
    private void playTrackAt(final int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }

        AudioItem item = null;
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(index);
        }

        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startIndex = 0;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this,
                    this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev14581.app648897.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Dropping the cached view makes updatePlayerUi see a null view, find it again and
            // refresh the title from the service.
            this.trackTitleView = null;
            // Without a connection, the same play intent is used to bind, and the UI refresh then
            // happens in onServiceConnected.
            if (!this.serviceBound) {
                this.serviceBinding = true;
                this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }

            this.updatePlayerUi();
        }
    }

    private void setCurrentTimeText(final String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Returns "audio_event"; callers here compute it without using the result.
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Any type other than 1, 2 or 4 throws IllegalArgumentException, so callers pass only the
     * mapped ringtone types.
     */
    private String getRingtoneTypeName(final int type) {
        switch (type) {
            case 1: {
                return this.getString(R.string.ringtone);
            }
            case 2: {
                return this.getString(R.string.notification_sound);
            }
            case 4: {
                return this.getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
            }
        }
    }

    /**
     * statusText is recorded even when the view cannot be found, so comparisons against no_track
     * and the saved state still see the latest text.
     */
    private void setTrackTitleText(final String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Registers an empty playlist description (id, automatic loading, current modes and owner
     * class) as the playlist manager's current playlist, then asks the service to expand the track
     * resource arrays into it and save the result to this screen's file. The refresh spinner runs
     * until PLAYLIST_EXPANDED, or an ERROR with ERROR_EXPANDING status, hides it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Audioplayer_1585491083_721042c306_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.id = "Audioplayer_1585491083_721042c306/playlist_1";
        playlistExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
        playlistExpander.shuffleMode = this.getShuffleMode();
        playlistExpander.repeatMode = this.getRepeatMode();
        playlistExpander.ownerClassName = this.getClass().getName();
        Audioplayer_1585491083_721042c306_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1585491083_721042c306_track_files);
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1585491083_721042c306_track_titles);
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1585491083_721042c306_track_descriptions);
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1585491083_721042c306_track_types);
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME",
                "Audioplayer_1585491083_721042c306_playlist.json");
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.showRefreshIndicator();
    }

    /**
     * The first call creates the adapter with this activity as click and context-menu listener;
     * later calls swap the playlist into the existing adapter. The list then scrolls back to the
     * saved row.
     */
    private void refreshPlaylistView() {
        if (this.recyclerView == null) {
            return;
        }

        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist,
                    R.layout.audio_list_row_audioplayer_1585491083_721042c306));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }

        this.restoreListScroll();

        if (this.playlist != null && this.audioService != null) {
            // An explicit index takes precedence over autoPlayFirst. Either one plays only when
            // the service is stopped, or paused on a different playlist, so running playback is
            // not cut off. For example, AutoPlayTrack 2 with the service paused on this same list
            // plays nothing and only clears the request.
            if (this.autoPlayIndex >= 0) {
                boolean sameList = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameList)) {
                    this.playTrackAt(this.autoPlayIndex);
                }

                this.autoPlayIndex = -1;
            } else {
                // Nothing is pending, so autoPlayFirst is left as it is.
                if (!this.autoPlayFirst) {
                    return;
                }

                boolean sameList = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameList)) {
                    this.playTrackAt(0);
                }
            }

            this.autoPlayFirst = false;
        }
    }

    /**
     * Named preference file holding PLAYLIST_MODE and REPEAT_MODE; the list scroll position lives
     * instead in the activity's own getPreferences file.
     */
    private SharedPreferences getAppPreferences() {
        return this.getSharedPreferences("com.ixlerel.dev14581.app648897.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * The saved value wins. Because the loader defaults to OFF, the playlist and service fallbacks
     * are reached only when no preferences object is returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode rmode = this.loadSavedRepeatMode();
        if (rmode == null) {
            if (this.playlist != null) {
                rmode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                rmode = this.audioService.getRepeatMode();
            } else {
                rmode = Playlist.RepeatMode.OFF;
            }
        }

        return rmode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode smode = this.loadSavedShuffleMode();
        if (smode == null) {
            if (this.playlist != null) {
                smode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                smode = this.audioService.getShuffleMode();
            } else {
                smode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return smode;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored text is not a constant name of the
     * enum.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences pref = this.getAppPreferences();
        return pref != null
                ? Playlist.RepeatMode.valueOf(pref.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }

    /**
     * Same rules as the repeat loader, with SEQUENTIAL as the default when nothing is stored.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        SharedPreferences pref = this.getAppPreferences();
        return pref != null
                ? Playlist.ShuffleMode.valueOf(pref.getString("PLAYLIST_MODE",
                Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
    }

    /**
     * Reads the row saved by saveListScroll, defaulting to 0, and scrolls the list there.
     */
    private void restoreListScroll() {
        SharedPreferences sp = this.getPreferences(MODE_PRIVATE);
        if (sp != null) {
            int idx = sp.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(idx);
            }
        }
    }

    /**
     * Stores the first fully visible row. That position is -1 when no row fits entirely, for
     * example one tall row, and is stored as 0. The playlist's player state and current track are
     * saved alongside it.
     */
    private void saveListScroll() {
        if (this.layoutManager != null) {
            int currentIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (currentIndex == -1) {
                currentIndex = 0;
            }

            SharedPreferences sp = this.getPreferences(MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor ed = sp.edit();
                if (ed != null) {
                    ed.putInt("listIndex", currentIndex);
                    if (this.playlist != null) {
                        ed.putString("playerState", this.playlist.playerState.name());
                        ed.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }

                    ed.commit();
                }
            }
        }
    }

    /**
     * Looks up the seek bar if it is not cached, then zeroes it and the time label.
     */
    private void resetProgressUi() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTimeText("0:00");
    }

    /**
     * Tests only that the service holds the same playlist as the activity, not whether it is
     * playing; callers pair it with state checks where needed.
     */
    private boolean isCurrentPlaylistPlaying() {
        return this.audioService != null && this.playlist != null
                && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Below API 23 writing system settings is granted at install, so only newer systems need the
     * settings screen.
     */
    private boolean canWriteSystemSettings() {
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    private boolean hasPhoneService() {
        // A device with no TelephonyManager counts as having a phone. Otherwise 0 is
        // TelephonyManager.PHONE_TYPE_NONE, meaning no phone radio.
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    private void startTimeBlink() {
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }

    private static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh item's action view when the menu exists. Otherwise the request is
     * remembered, so onCreateOptionsMenu can start the spinner once the item is created.
     */
    private void showRefreshIndicator() {
        boolean pending;
        if (this.refreshMenuItem != null) {
            MenuItemCompat.expandActionView(this.refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }

        this.startProgressWhenReady = pending;
    }

    /**
     * Also clears the remembered request, so a menu created later does not start a spinner for
     * work that has already finished.
     */
    private void hideRefreshIndicator() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }

        this.startProgressWhenReady = false;
    }

    private void updatePlayerUi() {
        // The seek bar is looked up on every call, because onStop drops the cached reference.
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            // Full controls are shown only when the service holds this activity's playlist; in
            // every other case the method falls through to the reset branch.
            if (this.audioService != null && this.isCurrentPlaylistPlaying()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is refreshed from the service only when no view is cached, no text
                    // was set, or the no_track placeholder is showing, so text already set by a
                    // broadcast is kept.
                    if (this.trackTitleView == null || this.statusText == null
                            || this.statusText.equals(this.getString(R.string.no_track))) {
                        this.setTrackTitleText(this.audioService.getNowPlayingText());
                    }

                    int progress = this.audioService.getCurrentPosition();
                    String time;
                    if (progress != -1) {
                        this.seekBar.setProgress(progress);
                        time = TimeFormatter.format(progress);
                    } else {
                        this.seekBar.setProgress(0);
                        time = "0:00";
                    }

                    this.setCurrentTimeText(time);
                    int duration = this.audioService.getDuration();
                    this.setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    // Starts the one-second position loop; progressUpdater keeps itself going
                    // while playback continues.
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(final SeekBar bar, final int progress,
                                                        final boolean fromUser) {
                        // The fromUser check ignores programmatic updates from the poller and from
                        // broadcasts, which would otherwise send seeks back to the player. A drag
                        // still moves the label even when the service has switched to another
                        // playlist.
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }

                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(final SeekBar bar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(final SeekBar bar) {
                    }
                });
                this.updatePlayPauseButtons(this.audioService.isPlaying());
                return;
            }

            // Reset state: disabled bar, play button, zero times, no_track title, no blinking, and
            // rows redrawn against the new state.
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            this.updatePlayPauseButtons(false);
            this.setCurrentTimeText("0:00");
            this.setTotalTimeText("0:00");
            this.setTrackTitleText(this.getString(R.string.no_track));
            this.stopTimeBlink();
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void savePlaylistState() {
        Intent intent = new Intent(
                "com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1585491083_721042c306_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.FILENAME",
                "Audioplayer_1585491083_721042c306_playlist.json");
        Audioplayer_1585491083_721042c306_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    private void updateModeIndicators() {
        this.updateShuffleIndicator(this.getShuffleMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }

    private void stopTimeBlink() {
        if (this.blinkTimer != null && this.currentTimeView != null) {
            this.blinkTimer.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onItemClick(final int index) {
        // Negative positions are ignored; any other index goes straight to playTrackAt.
        if (index < 0) {
            return;
        }

        this.playTrackAt(index);
        getAnalyticsEventName();
        this.getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(final ContextMenu menu, final int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtone is offered only on devices with a phone, matching the check
            // setAsRingtoneOrSound makes.
            if (this.ringtoneEnabled && this.hasPhoneService()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audioplayer_1585491083_721042c306_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker with the "material" key.
        return parentResolver.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 50 is the request code used when opening the write-settings screen. If writing is now
        // allowed and a request is pending, the flow continues to the storage permission step;
        // otherwise the pending request is dropped. Every result still goes to super.
        if (requestCode == 50) {
            if (this.canWriteSystemSettings()) {
                if (this.permissionRequestCode != -1 && this.pendingTrackIndex != -1) {
                    this.requestStoragePermissionThenSet(this.permissionRequestCode, this.pendingTrackIndex);
                }
            } else {
                this.permissionRequestCode = -1;
                this.pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        if (view == null) {
            return;
        }

        int id = view.getId();
        // Hands this playlist to the service and starts the play action at the playlist's current
        // index. The index is 0 without a playlist, and getCurrentIndex may itself return -1.
        if (id == R.id.play) {
            if (this.audioService == null) {
                return;
            }

            this.audioService.setPlaylist(this.playlist);
            this.audioService.startIndex = 0;
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this,
                    this.audioService.getClass());
            int trackIdx = 0;
            if (this.playlist != null) {
                trackIdx = this.playlist.getCurrentIndex();
            }

            intent.putExtra("com.ixlerel.dev14581.app648897.extra.TRACK_INDEX", trackIdx);
            intent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE", 0);
            this.startService(intent);
            getAnalyticsEventName();
            this.getActivityTitleForAnalytics();
        } else if (id == R.id.pause) {
            if (this.audioService == null) {
                return;
            }

            this.startService(new Intent(this.audioService.getPauseAction(), null, this,
                    this.audioService.getClass()));
        } else if (id == R.id.stop) {
            if (this.audioService == null) {
                return;
            }

            this.startService(new Intent(this.audioService.getStopAction(), null, this,
                    this.audioService.getClass()));
        } else if (id == R.id.prev) {
            // While the service holds this playlist, previous and next go to the service.
            // Otherwise only the selection inside the local playlist moves and the rows are
            // redrawn; nothing plays.
            if (this.isCurrentPlaylistPlaying()) {
                this.startService(new Intent(this.audioService.getPreviousAction(), null, this,
                        this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.previous();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (this.isCurrentPlaylistPlaying()) {
                this.startService(new Intent(this.audioService.getNextAction(), null, this,
                        this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
            if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                        this.getString(R.string.audio_shuffle_is_on));
            } else {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                        this.getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode rmode = this.getRepeatMode();
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast each time.
            switch (rmode) {
                case OFF: {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            this.getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            this.getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    this.setRepeatMode(Playlist.RepeatMode.OFF,
                            this.getString(R.string.repeat_is_off));
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        int menuId = menuItem.getItemId();
        // Items without an id are passed to the base class unhandled.
        if (menuId == -1) {
            return super.onContextItemSelected(menuItem);
        }

        int groupId = menuItem.getGroupId();
        // Stores the item and shows the progress dialog; onPrepareDialog for dialog 3 starts the
        // actual lookup.
        if (groupId == 6) { // TRACK INFO
            if (this.playlist != null) {
                AudioItem item = this.playlist.getItem(menuId);
                if (item != null) {
                    this.trackInfoItem = item;
                    this.showDialog(3);
                }
            }

            return true;
        }

        switch (groupId) {
            case 1: { // RINGTONE
                if (this.ringtoneEnabled) {
                    // Each sound type needs two grants in turn: first the right to write system
                    // settings, then storage access. When the first is missing, the settings
                    // request goes first and onActivityResult resumes with the storage step.
                    if (this.canWriteSystemSettings()) {
                        this.requestStoragePermissionThenSet(1, menuId);
                    } else {
                        this.requestWriteSettingsThenSet(1, menuId);
                    }
                }
                break;
            }
            case 2: { // NOTIFICATION
                if (this.notificationEnabled) {
                    if (this.canWriteSystemSettings()) {
                        this.requestStoragePermissionThenSet(2, menuId);
                    } else {
                        this.requestWriteSettingsThenSet(2, menuId);
                    }
                }
                break;
            }
            case 3: { // ALARM
                if (this.alarmEnabled) {
                    if (this.canWriteSystemSettings()) {
                        this.requestStoragePermissionThenSet(3, menuId);
                    } else {
                        this.requestWriteSettingsThenSet(3, menuId);
                    }
                }
                break;
            }
            case 4: { // SHARE
                if (this.shareEnabled) {
                    Intent intent1 = null;
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(menuId);
                        if (item != null) {
                            // The share text comes from the row's item, with the app name as a
                            // fallback when the text is empty.
                            String tt = this.buildNowPlayingText(item);
                            String body = tt.length() == 0
                                    ? this.getString(R.string.listening_to,
                                    AppIcons.getAppName(this, this.appNameRes))
                                    : tt;
                            intent1 = new Intent("android.intent.action.SEND");
                            intent1.setType("text/plain");
                            intent1.putExtra("android.intent.extra.TEXT", body);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent1 != null) {
                        this.startActivity(intent1);
                    }
                }
                break;
            }
            case 11: { // CACHE AND PLAY
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(menuId);
                    // Live streams and items that cannot be cached are skipped silently.
                    if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
                        // Builds the play intent the cache service fires after the download,
                        // carrying the track index, playlist id, playlist manager prefix, title
                        // and a PendingIntent that reloads the saved playlist. Each PendingIntent
                        // gets its own request code from RequestCodes.next().
                        int reqCode = RequestCodes.next();
                        Playlist currentPlaylist = this.playlist;
                        String title = item.title;
                        Intent intent = new Intent("com.ixlerel.dev14581.app648897.audio.action.PLAY",
                                null, this, AudioService.class);
                        intent.putExtra("com.ixlerel.dev14581.app648897.extra.TRACK_INDEX", menuId);
                        intent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            intent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYLIST_ID",
                                    currentPlaylist.id);
                        }

                        intent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1585491083_721042c306_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            intent.putExtra("com.ixlerel.dev14581.app648897.extra.TITLE", title);
                        }

                        Intent loadIntent = Audioplayer_1585491083_721042c306_PlaylistManager.createLoadIntent(
                                this, "Audioplayer_1585491083_721042c306_playlist.json");
                        intent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent playIntent = PendingIntent.getService(this, reqCode, intent, 0);
                        if (playIntent != null) {
                            // A bound cache service takes the request directly. Otherwise a
                            // DOWNLOAD intent with autoplay set and the play PendingIntent starts
                            // the cache service.
                            if (this.cacheService != null) {
                                this.cacheService.download(item.uri, false, true, playIntent);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.ixlerel.dev14581.app648897.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI",
                                        item.uri);
                                downloadIntent.putExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY_INTENT",
                                        playIntent);
                                this.startService(downloadIntent);
                            }

                            getAnalyticsEventName();
                            this.getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 12: { // CACHE
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(menuId);
                    if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
                        // Plain download without autoplay, through the bound service if there is
                        // one or a DOWNLOAD intent if not.
                        if (this.cacheService == null) {
                            Intent intent = new Intent(
                                    "com.ixlerel.dev14581.app648897.AudioCache.action.DOWNLOAD",
                                    null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", item.uri);
                            intent.putExtra("com.ixlerel.dev14581.app648897.extra.AUTOPLAY", false);
                            this.startService(intent);
                        } else {
                            this.cacheService.downloadDefault(item.uri);
                        }
                    }
                }
                break;
            }
            case 13: {
                // Cancelling needs the bound cache service; without it the choice does nothing.
                if (this.playlist != null && this.cacheService != null) {
                    AudioItem item = this.playlist.getItem(menuId);
                    if (item != null) {
                        this.cacheService.cancelDownload(item.uri);
                    }
                }
                break;
            }
            case 14:
            case 15: { // PLAY
                this.playTrackAt(menuId);
                getAnalyticsEventName();
                this.getActivityTitleForAnalytics();
                break;
            }
            case 16: { // PAUSE
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service is holding.
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSameAs(this.audioService.getPlaylist())
                        && this.playlist.isCurrentIndex(menuId)) {
                    this.audioService.startIndex = 0;
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this,
                            this.audioService.getClass()));
                }
                break;
            }
            case 17: { // STOP
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSameAs(this.audioService.getPlaylist())
                        && this.playlist.isCurrentIndex(menuId)) {
                    this.audioService.startIndex = 0;
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getStopAction(), null, this,
                            this.audioService.getClass()));
                }
                break;
            }
            case 18: { // RESET PROGRESS
                if (this.audioService != null && this.playlist != null) {
                    boolean handled = false;
                    // For the row that is playing, the player seeks to 0 and the cached progress
                    // is cleared. For any other row only the cached progress is cleared, which
                    // needs the cache service. Rows are redrawn only if one of these ran.
                    if (this.playlist.isSameAs(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(menuId)) {
                        this.audioService.startIndex = 0;
                        this.audioService.setAutoPlay(false);
                        this.audioService.seekTo(0);
                        if (this.cacheService != null) {
                            this.cacheService.setItemProgress(this.playlist.getItemKey(menuId), 0);
                        }

                        handled = true;
                    } else if (this.cacheService != null) {
                        this.cacheService.setItemProgress(this.playlist.getItemKey(menuId), 0);
                        handled = true;
                    }

                    if (handled) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: { // REMOVE FILE
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(menuId);
                    if (item != null) {
                        // Deletes the cached file, through the bound service if there is one or a
                        // DELETE intent if not.
                        if (this.cacheService == null) {
                            Intent intent = new Intent(
                                    "com.ixlerel.dev14581.app648897.AudioCache.action.DELETE",
                                    null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI", item.uri);
                            this.startService(intent);
                        } else {
                            this.cacheService.deleteItem(item.uri);
                        }
                    }
                }
                break;
            }
            default:
                // Group ids not handled here are passed to the base class.
                return super.onContextItemSelected(menuItem);
        }

        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audioplayer_1585491083_721042c306_activity_title);

        // The controls layout is inflated into the stub. NO_ID keeps the inflated root's own id,
        // and the stub is hidden if inflation returns nothing.
        ViewStub musicControlsStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            if (musicControlsStub.inflate() == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton indicator = (ImageButton) this.findViewById(R.id.prev);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        indicator = (ImageButton) this.findViewById(R.id.next);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        indicator = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        indicator = (ImageButton) this.findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        // recyclerView is assumed to exist in the layout; playTrackAt, updatePlayerUi and the
        // receivers use it without a null check.
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);

        if (this.appNameRes == -1) {
            this.appNameRes = AppIcons.getAppNameResId(this);
        }

        boolean pendingTrackInfo;
        if (savedInstanceState != null) {
            // Restores the dialog and refresh state. A saved trackInfoItem means a lookup was in
            // progress, which counts as pending track info for the load age chosen below.
            pendingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = pendingTrackInfo;
            // The key must match the one written in onSaveInstanceState.
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                pendingTrackInfo = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitleText(this.statusText);
            }

            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            pendingTrackInfo = false;
        }

        Intent intent = this.getIntent();
        if (intent != null) {
            // -1 when the launching intent carries no AutoPlayTrack extra.
            this.autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        this.autoPlayFirst = false;
        // If the playlist manager is already loading for this screen, for example after a
        // rotation, the activity waits for its broadcast instead of starting another load.
        if (!Audioplayer_1585491083_721042c306_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1585491083_721042c306_track_types,
                    R.array.Audioplayer_1585491083_721042c306_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // 86400000 ms is 24 hours, the normal maximum age of the saved playlist. With the
                // track info dialog showing or pending, 0 is passed instead.
                this.loadSavedPlaylist(!this.showingTrackInfo && !pendingTrackInfo ? 86400000L : 0L);
            } else {
                // A playlist that needs no expanding is built directly from the resource arrays
                // with the saved modes, and shown at once.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.id = "Audioplayer_1585491083_721042c306/playlist_1";
                Playlist.PlaylistExpander loadedExpander = playlistExpander.fromResources(this,
                        R.array.Audioplayer_1585491083_721042c306_track_files,
                        R.array.Audioplayer_1585491083_721042c306_track_titles,
                        R.array.Audioplayer_1585491083_721042c306_track_descriptions,
                        R.array.Audioplayer_1585491083_721042c306_track_types);
                loadedExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
                loadedExpander.shuffleMode = this.getShuffleMode();
                loadedExpander.repeatMode = this.getRepeatMode();
                loadedExpander.ownerClassName = this.getClass().getName();
                this.playlist = loadedExpander.build();
                this.refreshPlaylistView();
            }
        } else {
            // After recreation the flags come from the saved state; a fresh start during a load
            // works them out from resources again.
            if (savedInstanceState == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1585491083_721042c306_track_types,
                        R.array.Audioplayer_1585491083_721042c306_track_files);
            }

            if (Audioplayer_1585491083_721042c306_PlaylistManager.isExpanding(this)) {
                this.showRefreshIndicator();
            }
        }

        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys change media volume on this
        // screen.
        this.setVolumeControlStream(3);
        AdLoader.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        Display disp = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (disp != null) {
            this.displayRotation = disp.getRotation();
        }

        // -1 starts with theme colours; onToolbarSwatchReady applies the palette colour later.
        this.applyColorTheme(-1);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialogInterface, final int which) {
                                // Clearing the flag keeps the dialog from being shown again after
                                // recreation, since the flag is saved.
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(final DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case 3: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(this.getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        // Cancelling stops the lookup task and forgets the item, and removing the
                        // dialog makes the next showDialog(3) build a new one. Without a task, the
                        // dialog stays managed.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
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

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater mi = this.getMenuInflater();
        mi.inflate(R.menu.audio_list_options_menu, menu);
        // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so share stays in the toolbar instead of the
        // overflow menu.
        if (this.shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(2);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item exists only for expandable playlists; a spinner request made before the
        // menu existed is started now.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showRefreshIndicator();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(mi, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // The task is cancelled so its callback does not touch the destroyed activity. Unbinding
        // already happened in onStop, so only the reference is dropped here.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.trackInfoItem = null;
        this.audioService = null;
        this.blinkTimer.stop();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved first, because the expanded list is rebuilt and
                // refreshPlaylistView scrolls back to the saved row.
                this.saveListScroll();
                this.expandPlaylist();
                getAnalyticsEventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.share: {
                String playingText = "";
                // Prefers the service's now-playing text, skipping the no_track placeholder, and
                // appends the uri of a remote current item. Without a track in the service it
                // falls back to the playlist's current item, and finally to the app name.
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String title = this.audioService.getNowPlayingText();
                    if (title != null && title.length() > 0
                            && !title.equals(this.getString(R.string.no_track))) {
                        playingText = getString(R.string.listening_to, title);
                    }

                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (playingText.length() > 0) {
                            playingText = playingText + " ";
                        }

                        playingText = playingText + currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    playingText = buildNowPlayingText(this.playlist.getCurrentItem());
                }

                String body = playingText.length() == 0
                        ? getString(R.string.listening_to, AppIcons.getAppName(this, this.appNameRes))
                        : playingText;
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", body);
                this.startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                // Returns false, so the base class also receives these shuffle menu events.
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this,
                            this.audioService.getClass()));
                }

                handled = true;
                break;
            }
            default:
                handled = false;
                break;
        }

        // Unhandled items, and those marked false, go to the base class.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause means the list position survives whether the activity is stopped,
        // destroyed or recreated.
        this.saveListScroll();
        this.retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each section of the track info view (artist, album, year, stream and description) is
        // shown, with its heading and divider, only when its text is non-empty. An empty title
        // shows the track_has_no_title text.
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0
                            ? this.trackInfoTitle
                            : this.getString(R.string.track_has_no_title));
                }

                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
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

                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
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

                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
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

                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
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

                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The saved scroll offset is applied through post, after the text is laid
                        // out, since scrolling earlier would be limited by the old content height.
                        final ScrollView scrollView =
                                (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem item = this.trackInfoItem;
            if (item != null) {
                // Live streams use a stream lookup. Assets are read through an asset file
                // descriptor, and other items are read from their uri.
                if (item.type.isLiveStream()) {
                    // A uri whose last lookup failed skips the lookup and shows the dialog with
                    // empty stream info.
                    if (this.differsFromLastHtml(item.uri)) {
                        this.trackInfoItem = item;
                        BadHtmlTask streamTask = new BadHtmlTask(new BadHtmlTask.TrackInfoCallback() {
                            @Override
                            public void onError(String url, int code) {
                                // The empty answer that follows records the failure below.
                            }

                            @Override
                            public void onStreamInfo(final StreamInfo info) {
                                if (info == null || info == StreamInfo.empty()) {
                                    // A null or empty answer records the uri, so the next request
                                    // for the same stream goes straight to the empty dialog.
                                    lastBadHtml = item.uri;
                                }

                                showTrackInfoDialog(item, info);
                            }
                        });
                        this.trackInfoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                        return;
                    }

                    this.showTrackInfoDialog(item, StreamInfo.empty());
                    return;
                }

                this.trackInfoItem = item;
                DialogCallback metadataListener = new DialogCallback() {
                    @Override
                    public void onTrackInfo(final TrackInfo info) {
                        // Tags that could not be read (null) leave the tag fields empty.
                        final String title = info != null ? info.title : "";
                        final String album = info != null ? info.album : "";
                        final String artist = info != null ? info.artist : "";
                        final String year = info != null ? info.year : "";
                        trackInfoTask = null;
                        trackInfoItem = null;
                        removeDialog(3);
                        // A non-empty tag title replaces the playlist title; album, artist and
                        // year come only from the tags.
                        trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                        trackInfoAlbum = album;
                        trackInfoArtist = artist;
                        trackInfoYear = year;
                        trackInfoShoutcast = "";
                        trackInfoDescription = item.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(2);
                    }
                };
                if (item.isAsset()) {
                    AssetMetadataTask assetMgr = new AssetMetadataTask(metadataListener);
                    this.trackInfoTask = assetMgr;
                    try {
                        String assetUri = item.uri;
                        // The asset path joins folder and uri: folder audio and uri a.mp3 give
                        // audio/a.mp3, while a null or empty folder leaves a.mp3.
                        String audioFolder = this.playlist != null ? this.playlist.folder : Playlist.DEFAULT_FOLDER;
                        String path = audioFolder != null && !"".equals(audioFolder)
                                ? audioFolder + "/" + assetUri : assetUri;
                        assetMgr.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException exc) {
                        exc.printStackTrace();
                        this.trackInfoTask = null;
                        this.trackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(3);
                                    fillTrackInfo(item, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }

                FileMetadataTask fileMgr = new FileMetadataTask(metadataListener);
                this.trackInfoTask = fileMgr;
                fileMgr.execute(new String[]{item.uri});
                return;
            }

            // Without an item there is nothing to look up, so the progress dialog is removed; this
            // is posted because the dialog is still being prepared at this point.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Checks the radio items of the shuffle and repeat submenus to match the saved modes each
        // time the menu opens.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode rm = this.getRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (rm) {
                    case ONE_TRACK: {
                        checkedId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        checkedId = R.id.repeat_mode_all;
                        break;
                    }
                    default:
                        break;
                }

                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        // Request codes 1, 2 and 3 become ringtone types 1, 2 and 4, and act only when the first
        // result is granted (0). The pending request is cleared afterwards in every case,
        // including codes passed to the base class.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setAsRingtoneOrSound(this.pendingTrackIndex, 1);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setAsRingtoneOrSound(this.pendingTrackIndex, 2);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setAsRingtoneOrSound(this.pendingTrackIndex, 4);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        this.permissionRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on restart. If the manager reports EXPANDED the
        // playlist is expanded again; if it reports SAVED, the saved file is loaded with the
        // 24-hour age limit.
        if (this.playlistExpandable) {
            AdLoader.reset();
            PlaylistStatus status = Audioplayer_1585491083_721042c306_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
                return;
            }

            if (status == PlaylistStatus.SAVED) {
                this.loadSavedPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set here and cleared in onPause.
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The lookup item is saved only while a lookup is pending, so onCreate can show the
        // progress dialog again.
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is taken from the live view only while the dialog is shown; otherwise
        // the key is not written and onCreate restores 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                this.trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type is read from preferences on every start.
        this.playerType = PodcastPreferences.getPlayerType(this);
        // Binds with the START action unless a bind is already connected or in progress;
        // serviceBinding stays true until onStop.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent startIntent = new Intent("com.ixlerel.dev14581.app648897.audio.action.START", null,
                    this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE", 0);
            this.bindService(startIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheServiceBound) {
            // The flag records whether the bind request was accepted, before the connection
            // arrives, so onStop can unbind even if it never connects.
            this.cacheServiceBound = this.bindService(new Intent("com.ixlerel.dev14581.app648897.AudioCache.action.START", null, this,
                    AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only if not already present. onStop unregisters it and sets
        // the field to null, so each start registers a fresh one.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev14581.app648897.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev14581.app648897.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev14581.app648897.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev14581.app648897.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev14581.app648897.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev14581.app648897.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev14581.app648897.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
            }
        }

        // Right after binding the service has usually not connected yet, so this shows the reset
        // state; onServiceConnected refreshes it again.
        this.updatePlayerUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving it.
        if (this.playlistExpandable && !Audioplayer_1585491083_721042c306_PlaylistManager.isSaving(this)) {
            this.savePlaylistState();
        }

        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        // Unbinds even a bind still in progress, then clears both flags so onStart binds again.
        if (this.serviceBound || this.serviceBinding) {
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.cacheServiceBound) {
            this.unbindService(this.cacheConnection);
            this.cacheServiceBound = false;
        }

        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // The cached views are dropped so the next start looks them up again; the refresh spinner
        // is stopped because its broadcast receiver is now gone.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshIndicator();
    }

    @Override
    protected void onToolbarSwatchReady(final int vibrantColor, final int paletteItemTextColor) {
        // -1 means the palette gave no vibrant colour, and the controls background is then left
        // alone.
        if (vibrantColor != -1) {
            this.toolbarColor = vibrantColor;
            LinearLayout controlsLayout = (LinearLayout) this.findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(this.toolbarColor);
            }
        }

        this.applyColorTheme(paletteItemTextColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR actions from SetRingtoneService.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev14581.app648897.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev14581.app648897.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Handles replies from the playlist manager service: a loaded or expanded playlist
         * replaces the activity's playlist, a missing saved playlist triggers an expansion, and an
         * expansion error stops the spinner.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            boolean adoptPlaylist = true;
            if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Because && binds tighter than ||, this reads: no service, or a service holding
                // some other non-null playlist. For example, a service paused on another screen's
                // playlist keeps it, while a service holding none or this same list adopts the
                // loaded one.
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist)) {
                    adoptPlaylist = false;
                }

                // The current saved modes are read before the playlist is replaced, then applied
                // to the loaded playlist, so preferences win over what was stored in the file.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loaded = Audioplayer_1585491083_721042c306_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    restoreFromPlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIndicators();
                    // Writes the loaded playlist back through the manager, with the modes and
                    // current index it has now.
                    savePlaylistState();
                    if (adoptPlaylist) {
                        // adoptPlaylist is true only when audioService is non-null, so this call
                        // is safe.
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    updatePlayerUi();
                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
                return;
            }

            if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
                return;
            }

            if ("com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSameAs(playlist)) {
                    adoptPlaylist = false;
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loaded = Audioplayer_1585491083_721042c306_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Same steps as a load, without saving here, because expandPlaylist already
                    // asked the manager to save after expanding.
                    restoreFromPlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIndicators();
                    if (adoptPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                hideRefreshIndicator();
                return;
            }

            // True only for the ERROR action; PLAYLIST_SAVED needs no handling.
            if (!"com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.ixlerel.dev14581.app648897.Audioplayer_1585491083_721042c306.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String ds = intent.getStringExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.STATUS");
                if (ds != null) {
                    // valueOf throws if the status text is not a PlaylistStatus name.
                    PlaylistStatus status = PlaylistStatus.valueOf(ds);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshIndicator();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Updates the controls from AudioService broadcasts. Everything is ignored unless the
         * service holds this activity's playlist, so another screen's playback does not change
         * this one.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.ixlerel.dev14581.app648897.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev14581.app648897.extra.PLAYER_TYPE", 0);
                // valueOf throws NullPointerException when the broadcast has no state, and
                // IllegalArgumentException when the name is unknown.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitleText(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");
                        break;
                    }
                    // On stop the title is blanked unless it already shows no_track.
                    case Stopped: {
                        resetProgressUi();
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitleText("");
                        }
                        break;
                    }
                    case Playing: {
                        // A full refresh also restarts the position polling loop and the seek
                        // listener.
                        updatePlayerUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;
                    }
                    case Paused: {
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        break;
                    }
                    default:
                        break;
                }

                // Rows are redrawn after every state change, so each row shows the new playback
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            if ("com.ixlerel.dev14581.app648897.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev14581.app648897.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
                return;
            }

            if ("com.ixlerel.dev14581.app648897.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String tt = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.NOW_PLAYING_TEXT");
                if (tt != null && tt.length() != 0) {
                    // While the player is stopped and a real title is showing, new text blanks the
                    // title instead of replacing it; empty or missing text shows no_track.
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        tt = "";
                    }
                } else {
                    tt = getString(R.string.no_track);
                }

                setTrackTitleText(tt);
                return;
            }

            // Reduces to the ERROR action; the error message, when present, replaces the title.
            if (!"com.ixlerel.dev14581.app648897.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev14581.app648897.broadcast.ERROR".equals(action)) {
                String mstr = intent.getStringExtra("com.ixlerel.dev14581.app648897.extra.ERROR_MESSAGE");
                if (mstr != null) {
                    setTrackTitleText(mstr);
                }
            }
        }
    }

    // Reconciles the cache service's per-item state with the files on disk and the current playback.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set before execute; doInBackground reads the activity's playlist and services through
         * it, from the task's background thread.
         */
        Audioplayer_1585491083_721042c306 activity;

        @Override
        protected final Object doInBackground(final Object[] params) {
            boolean resultChanged = false;
            // Does nothing without both a playlist and a bound cache service, and then returns
            // false.
            if (this.activity.playlist != null && this.activity.cacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean queueEnabled = CacheSettings.isQueueEnabled();
                if (this.activity.audioService != null) {
                    boolean samePlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    AudioItem currentItem = samePlaylist
                            ? this.activity.audioService.getCurrentItem()
                            : AudioItem.empty();
                    int playlistCount = this.activity.playlist.size();
                    for (int index = 0; index < playlistCount && !this.isCancelled(); index++) {
                        AudioItem item = this.activity.playlist.getItem(index);
                        if (item == null) {
                            continue;
                        }

                        String uri = item.uri;
                        boolean sameItem = item.isSameAs(currentItem);
                        if (this.activity.cacheService.containsItem(uri)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(uri);
                            // A cached flag whose file is gone, or whose caching is disabled, is
                            // cleared. A DOWNLOADED entry whose flag is not set gets the flag when
                            // its file exists, and otherwise goes back to NONE.
                            if (cacheItem.cached) {
                                if (!(cacheEnabled && this.activity.isCachedFilePresent(cacheItem.fileName))) {
                                    this.activity.cacheService.setItemFlag(uri, false);
                                    resultChanged = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cacheEnabled && this.activity.isCachedFilePresent(cacheItem.fileName)) {
                                    this.activity.cacheService.setItemFlag(uri, true);
                                } else {
                                    this.activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                }

                                resultChanged = true;
                            }

                            CacheItem.CacheState cacheState = cacheItem.state;
                            // Queued downloads are restarted when queuing is enabled. An entry
                            // marked PLAYING or STREAMING that is not the item the service plays
                            // is set to STOPPED.
                            if (queueEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                if (item.isCacheable() && !item.type.isLiveStream()) {
                                    this.activity.cacheService.downloadDefault(item.uri);
                                }
                            } else if ((cacheState == CacheItem.CacheState.PLAYING
                                    || cacheState == CacheItem.CacheState.STREAMING)
                                    && (!samePlaylist || !sameItem)) {
                                this.activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                resultChanged = true;
                            }
                        }

                        // The playing item's entry follows the player: STREAMING or PLAYING while
                        // playing, PAUSED while paused. Any other player state leaves the entry as
                        // it is.
                        if (samePlaylist && sameItem) {
                            CacheItem.CacheState newState;
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    newState = CacheItem.CacheState.STREAMING;
                                } else {
                                    newState = CacheItem.CacheState.PLAYING;
                                }
                            } else {
                                if (!this.activity.audioService.isPaused()) {
                                    continue;
                                }

                                newState = CacheItem.CacheState.PAUSED;
                            }

                            this.activity.cacheService.setItemStatus(uri, newState);
                            resultChanged = true;
                        }
                    }
                } else {
                    // Without the audio service only the file checks run, since there is no
                    // playback to compare against.
                    int playlistCount = this.activity.playlist.size();
                    for (int index = 0; index < playlistCount && !this.isCancelled(); index++) {
                        AudioItem item = this.activity.playlist.getItem(index);
                        if (item == null) {
                            continue;
                        }

                        String uri = item.uri;
                        if (this.activity.cacheService.containsItem(uri)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(uri);
                            if (cacheItem.cached) {
                                if (cacheEnabled && this.activity.isCachedFilePresent(cacheItem.fileName)) {
                                    continue;
                                }

                                this.activity.cacheService.setItemFlag(uri, false);
                            } else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }

                                if (cacheEnabled && this.activity.isCachedFilePresent(cacheItem.fileName)) {
                                    this.activity.cacheService.setItemFlag(uri, true);
                                } else {
                                    this.activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                }
                            }

                            resultChanged = true;
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                AudioCacheService cacheService = this.activity.cacheService;
            }

            return resultChanged;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(final Object result) {
            Boolean resultChanged = (Boolean) result;
            // Rows are redrawn only when at least one entry changed and the task was not
            // cancelled.
            if (!this.isCancelled() && resultChanged && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
