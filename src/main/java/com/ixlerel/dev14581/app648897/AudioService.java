/*
 * Runs one MediaPlayer at a time for the playlist a bound screen hands over. Commands arrive
 * through onStartCommand. Each new track goes through prepare, which releases the old player,
 * announces the track, picks a source and prepares asynchronously; onPrepared then starts
 * playback. onCompletion either repeats the track or moves on through next. Every state change is
 * mirrored into the playlist and broadcast locally. A PLAY for a playlist the service does not
 * hold is parked until that playlist's manager reports it loaded.
 */
package com.ixlerel.dev14581.app648897;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import java.io.File;
import java.io.IOException;

/**
 * Plays a screen's playlist with MediaPlayer. Screens bind it, hand it their playlist and send
 * PLAY, PAUSE, STOP, PREVIOUS and NEXT with startService; it tells them its state, now-playing
 * text, position, track changes and errors as local broadcasts. Repeat and shuffle decide what
 * follows a finished track. A track the download cache holds plays from its file.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    private static final String ACTION = "com.ixlerel.dev14581.app648897.audio.action.";
    private static final String BROADCAST = "com.ixlerel.dev14581.app648897.broadcast.";
    private static final String EXTRA = "com.ixlerel.dev14581.app648897.extra.";
    private static final String CACHE_FILENAME = "audio_cache.dat";

    /** The playlist a manager loaded while a play request waited for it; read on the main thread. */
    private static volatile Playlist loadedPlaylist;

    /** The track to start at; screens reset it on every hand-over. */
    public int startIndex;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocalBroadcastManager broadcastManager;
    private MediaPlayer player;
    /**
     * True only between onPrepared and the next release; position, duration and seeking all depend
     * on it.
     */
    private boolean prepared;
    /**
     * Set only when the source is the network URI, and reset for cached files and assets.
     */
    private boolean streaming;
    /**
     * Used up by the first setPlaylist call that starts playback, then cleared.
     */
    private boolean autoPlay;
    private PlaybackState state = PlaybackState.Stopped;
    private Playlist playlist;
    private Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
    private AudioItem currentItem;
    /**
     * -1 until a track is prepared; kept after a stop, so a PLAY without an index goes back to the
     * same track.
     */
    private int currentTrack = -1;
    private String nowPlayingText;
    /**
     * Both fields exist only while a PLAY waits for its playlist; forgetPendingPlay unregisters
     * and clears the receiver.
     */
    private int pendingIndex;
    private BroadcastReceiver pendingReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind instead of onBind when clients bind again
        // after all have unbound.
        return true;
    }

    @Override
    public void onDestroy() {
        // The pending receiver is unregistered first, so no PLAYLIST_LOADED broadcast reaches a
        // destroyed service.
        forgetPendingPlay();
        release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
            String playlistId = intent.getStringExtra(EXTRA + "PLAYLIST_ID");
            // A PLAY naming a playlist other than the one held, or arriving with none held, waits
            // for it; without PLAYLIST_ID it plays from the current playlist, and the default
            // index -1 lets play pick the track.
            if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
                waitForPlaylist(playlistId, index, intent);
            } else {
                play(index);
            }
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getPreviousAction().equals(action)) {
            // Syncs the playlist cursor to the playing track first; unlike NEXT, it leaves
            // playback as it is when there is no previous track.
            if (playlist != null && selectCurrent() && playlist.previous()) {
                prepare(playlist.getCurrentIndex());
            }
        } else if (getNextAction().equals(action)) {
            next();
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service to
        // redeliver a command.
        return START_NOT_STICKY;
    }

    /** Plays the track after the current one in play order; stops when there is none. */
    private void next() {
        // Also reached from onCompletion, so playback stops whenever advance finds no next track.
        if (playlist != null && selectCurrent() && playlist.advance(Playlist.AdvanceReason.MANUAL)) {
            prepare(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    /** Points the playlist at the track that plays, if any; false without a playlist to move in. */
    private boolean selectCurrent() {
        // With currentTrack -1, the playlist keeps its own cursor.
        if (playlist.isValidIndex(currentTrack)) {
            playlist.setCurrentIndex(currentTrack);
        }
        return playlist.size() > 0;
    }

    /**
     * A download-then-play request for a playlist the service does not hold: the playlist is
     * reloaded through its manager, and the track plays once the manager says it is loaded.
     */
    private void waitForPlaylist(final String playlistId, int index, Intent intent) {
        // Only one request waits at a time; a newer PLAY replaces the older one.
        forgetPendingPlay();
        pendingIndex = index;
        String prefix = intent.getStringExtra(EXTRA + "PLAYLIST_MANAGER_PREFIX");
        if (prefix != null) {
            pendingReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent loaded) {
                    Playlist p = loadedPlaylist;
                    // Both the static loadedPlaylist and the broadcast's PLAYLIST_ID must name the
                    // awaited playlist; other broadcasts are ignored and the receiver stays
                    // registered.
                    if (p != null && playlistId.equals(p.id)
                            && playlistId.equals(loaded.getStringExtra("com.ixlerel.dev14581.app648897.PlaylistManager.extra.PLAYLIST_ID"))) {
                        // The index is read before forgetPendingPlay, which tears down the pending
                        // state.
                        int index = pendingIndex;
                        forgetPendingPlay();
                        setPlaylist(p);
                        play(index);
                    }
                }
            };
            IntentFilter filter = new IntentFilter(prefix + "broadcast.PLAYLIST_LOADED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastManager.registerReceiver(pendingReceiver, filter);
        }
        // Sent after the receiver is registered; without a manager prefix no receiver listens, so
        // the load still runs but this request starts nothing.
        PendingIntent load = intent.getParcelableExtra(EXTRA + "PLAYLIST_LOAD_INTENT");
        if (load != null) {
            try {
                load.send();
            } catch (PendingIntent.CanceledException e) {
                // A cancelled PendingIntent means no load will come, so the wait is dropped.
                forgetPendingPlay();
            }
        }
    }

    private void forgetPendingPlay() {
        loadedPlaylist = null;
        if (pendingReceiver != null) {
            broadcastManager.unregisterReceiver(pendingReceiver);
            pendingReceiver = null;
        }
    }

    /** Called by the playlist managers on their worker thread once a playlist is loaded. */
    static void onPlaylistLoaded(Playlist playlist) {
        // Must run before the manager's PLAYLIST_LOADED broadcast, because the receiver reads this
        // field when the broadcast arrives and ignores the broadcast if it does not match.
        loadedPlaylist = playlist;
    }

    /**
     * Called by the playlist managers on their worker thread with the expanded playlist; the
     * screen hands it over itself.
     */
    static void onPlaylistExpanded(Playlist playlist) {
    }

    private void play(int index) {
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        if (!playlist.isValidIndex(index)) {
            // For an invalid index, the order is: the playing track, then the playlist cursor,
            // then 0; index -1 with currentTrack 3 of 5 plays track 3.
            index = playlist.isValidIndex(currentTrack) ? currentTrack : Math.max(playlist.getCurrentIndex(), 0);
        }
        // Resuming the paused track continues the same player instead of preparing it again.
        if (state == PlaybackState.Paused && index == currentTrack && player != null) {
            player.start();
            setState(PlaybackState.Playing);
            broadcastPosition();
        } else {
            prepare(index);
        }
    }

    private void prepare(int index) {
        // Releasing first keeps at most one player; callbacks from the old one are then ignored by
        // the mp != player checks.
        release();
        AudioItem item = playlist.getItem(index);
        currentTrack = index;
        playlist.setCurrentIndex(index);
        currentItem = item;
        nowPlayingText = item.title;
        broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", nowPlayingText));
        broadcast(new Intent(BROADCAST + "TRACK_CHANGED").putExtra(EXTRA + "TRACK_INDEX", index));
        // Listeners learn the new text and track index before the Preparing state.
        setState(PlaybackState.Preparing);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            // Tries sources in order: a cached copy, then an asset, else the URI itself over the
            // network.
            String cached = cachedFile(item);
            streaming = false;
            if (cached != null) {
                player.setDataSource(cached);
            } else if (item.isAsset()) {
                String folder = playlist.folder;
                // Asset paths are relative to the playlist folder: folder music with uri a.mp3
                // opens music/a.mp3.
                AssetFileDescriptor afd = getAssets().openFd(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // MediaPlayer allows the caller to close the descriptor as soon as
                    // setDataSource returns.
                    afd.close();
                }
            } else {
                player.setDataSource(item.uri);
                streaming = true;
            }
            // Preparation completes in onPrepared, or in onError if it fails.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Uses the URI as the message when the exception carries none.
            fail(e.getMessage() != null ? e.getMessage() : item.uri);
        }
    }

    /** The cached file of a track the download cache holds, else null. */
    private static String cachedFile(AudioItem item) {
        AudioCacheMap cache = AudioCacheService.getCache(CACHE_FILENAME);
        // When no cache is held under this name, or the track is not a cacheable URL, the track
        // plays from its own source.
        if (cache != null && item.isCacheable() && cache.isCached(item.uri)) {
            String path = cache.getItemFile(item.uri);
            // The file must still exist, so a stale cached flag falls back to the network.
            if (new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    private void fail(String message) {
        release();
        setState(PlaybackState.Stopped);
        broadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
    }

    private void pause() {
        // Only a playing track pauses; a pause while preparing or stopped does nothing.
        if (state == PlaybackState.Playing && player != null) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        release();
        setState(PlaybackState.Stopped);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void setState(PlaybackState newState) {
        state = newState;
        // Mirrored so the playlist's playerState always matches the service's state.
        if (playlist != null) {
            playlist.playerState = newState;
        }
        // Every state broadcast carries the ordinal of PlayerType.STREAM as PLAYER_TYPE.
        broadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name())
                .putExtra(EXTRA + "PLAYER_TYPE", PlayerType.STREAM.ordinal()));
    }

    private void broadcastPosition() {
        // A position of -1 (nothing loaded) is sent as 0.
        broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", Math.max(getCurrentPosition(), 0)));
    }

    private void broadcast(Intent intent) {
        // Receivers' filters must include CATEGORY_DEFAULT to match, because every category of an
        // intent must appear in the filter.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores a player that a later prepare or release has replaced.
        if (mp != player) {
            return;
        }
        prepared = true;
        mp.start();
        setState(PlaybackState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        // ONE_TRACK prepares the same track again; other modes go through next, which stops when
        // advance finds no following track.
        if (getRepeatMode() == Playlist.RepeatMode.ONE_TRACK) {
            prepare(currentTrack);
        } else {
            next();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(currentItem != null ? currentItem.title : String.valueOf(what));
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** Takes the playlist to play from; what plays now goes on. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        if (playlist != null) {
            playlist.playerState = state;
            // Starts startIndex only if nothing plays and the list has tracks; an empty list
            // leaves autoPlay set for the next hand-over.
            if (autoPlay && state == PlaybackState.Stopped && playlist.size() > 0) {
                autoPlay = false;
                play(startIndex);
            }
        }
    }

    /** Whether the next playlist handed over starts playing by itself. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    public String getNextAction() {
        return ACTION + "NEXT";
    }

    public PlaybackState getState() {
        return state;
    }

    /** Milliseconds played, -1 when nothing is loaded. */
    public int getCurrentPosition() {
        return prepared && player != null ? player.getCurrentPosition() : -1;
    }

    /** Milliseconds in the track, -1 when unknown. */
    public int getDuration() {
        return prepared && player != null ? player.getDuration() : -1;
    }

    public String getNowPlayingText() {
        // Falls back to the no_track string until the first track is prepared.
        return nowPlayingText != null ? nowPlayingText : getString(R.string.no_track);
    }

    public boolean hasTrack() {
        // False while preparing, because prepared turns true only in onPrepared.
        return prepared && (state == PlaybackState.Playing || state == PlaybackState.Paused);
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    /** The track plays from the network, not from an asset or the cache. */
    public boolean isStreaming() {
        // The state check makes this false after a stop, even though the flag itself is not reset.
        return streaming && state != PlaybackState.Stopped;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** Seeks within the loaded track; does nothing before it is prepared. */
    public void seekTo(int millis) {
        if (prepared && player != null) {
            player.seekTo(millis);
            broadcastPosition();
        }
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        repeatMode = mode;
        // Stored both here and on the playlist; getRepeatMode prefers the playlist's value
        // whenever one is held.
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : repeatMode;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        // Without a playlist the mode is always SEQUENTIAL.
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }
}
