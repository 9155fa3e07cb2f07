/*
 * Checks how the playback service answers play, pause, next and stop commands: it sends start
 * intents and records the local broadcasts in order. ShadowMediaPlayer gives every source 1000 ms
 * of duration and no prepare delay, so preparing finishes as soon as the main looper idles, and
 * idling past 1000 ms ends a track. Each test starts with a two-track asset playlist. tearDown
 * unregisters the recorder and destroys the service, so no later test hears it.
 */
package com.ixlerel.dev14581.app648897;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefixes of the service's broadcast actions and extras; the recorder cuts B off to get the
     * bare action.
     */
    private static final String B = "com.ixlerel.dev14581.app648897.broadcast.";
    private static final String E = "com.ixlerel.dev14581.app648897.extra.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One entry per broadcast: the STATE extra for a state change, "text:" plus the text for a
     * now-playing change, and otherwise the bare action, for example [text:Tone B, TRACK_CHANGED,
     * Preparing, Playing].
     */
    private final List<String> heard = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction().substring(B.length());
            heard.add(action.equals("STATE_CHANGED") ? intent.getStringExtra(E + "STATE")
                    : action.equals("NOW_PLAYING_TEXT_CHANGED") ? "text:" + intent.getStringExtra(E + "NOW_PLAYING_TEXT") : action);
        }
    };
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"}) {
            filter.addAction(B + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
        service = Robolectric.buildService(AudioService.class).create().get();
        playlist = new Playlist(Arrays.asList(new AudioItem("Tone A", "", "tone_a.wav", AudioItem.Type.ASSET),
                new AudioItem("Tone B", "", "tone_b.wav", AudioItem.Type.ASSET)));
        playlist.id = "test/playlist";
        service.setPlaylist(playlist);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        service.onDestroy();
    }

    private void send(String action, int index) {
        // Every command carries a track index, with -1 where no track is chosen; idling afterwards
        // delivers the prepare and the broadcasts it causes before any assertion.
        service.onStartCommand(new Intent(action).putExtra(E + "TRACK_INDEX", index), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playPreparesThenPlaysAndTellsTheTitle() {
        send(service.getPlayAction(), 1);

        assertEquals(Arrays.asList("text:Tone B", "TRACK_CHANGED", "Preparing", "Playing"), heard);
        assertTrue(service.isPlaying());
        assertEquals(1000, service.getDuration());
        assertEquals("Tone B", service.getNowPlayingText());
        assertEquals(AudioService.PlaybackState.Playing, playlist.playerState);
    }

    @Test
    public void pauseThenPlayResumesTheSameTrack() {
        send(service.getPlayAction(), 0);
        send(service.getPauseAction(), -1);
        assertTrue(service.isPaused());
        heard.clear();

        send(service.getPlayAction(), 0);

        // A resume skips preparing: the paused track plays again and reports its position.
        assertEquals(Arrays.asList("Playing", "POSITION_CHANGED"), heard);
        assertTrue(service.isPlaying());
    }

    @Test
    public void nextAtTheLastTrackStopsUnlessAllTracksRepeat() {
        send(service.getPlayAction(), 1);
        send(service.getNextAction(), -1);
        assertTrue(service.isStopped());

        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), 1);
        send(service.getNextAction(), -1);
        assertTrue(service.isPlaying());
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void aFinishedTrackRepeatsInOneTrackModeAndOtherwiseTheNextPlays() {
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 0);
        heard.clear();
        // Runs just past the 1000 ms duration, so the track ends once; in ONE_TRACK mode the first
        // broadcast after that is track A's title again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("text:Tone A", heard.get(0));

        service.setRepeatMode(Playlist.RepeatMode.OFF);
        heard.clear();
        // With repeat off, the end of the track moves playback on to index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("text:Tone B", heard.get(0));
        assertEquals(1, playlist.getCurrentIndex());
    }

    @Test
    public void stopLeavesNoPositionOrDurationAndSeekingThenDoesNoHarm() {
        send(service.getPlayAction(), 0);
        send(service.getStopAction(), -1);

        assertTrue(service.isStopped());
        assertFalse(service.hasTrack());
        // -1 means no track for both position and duration, and a seek does not change it.
        assertEquals(-1, service.getCurrentPosition());
        assertEquals(-1, service.getDuration());
        service.seekTo(500);
        assertEquals(-1, service.getCurrentPosition());
    }

    @Test
    public void aCachedTrackPlaysFromItsFileAndAnotherStreams() throws Exception {
        File file = new File(app.getCacheDir(), "cached.wav");
        // An empty file for the cache entry to point at; its duration comes from the media info
        // provider set in setUp.
        new FileOutputStream(file).close();
        AudioCacheMap cache = new AudioCacheMap();
        cache.setFilePath("http://127.0.0.1:8000/cached.wav", file.getPath());
        cache.setFlag("http://127.0.0.1:8000/cached.wav", true);
        // Put in as the default cache map so the play below finds this URL cached; it is cleared
        // at the end because the maps are kept per process.
        AudioCacheService.putCache("audio_cache.dat", cache);
        Playlist remote = new Playlist(Arrays.asList(new AudioItem("Cached", "", "http://127.0.0.1:8000/cached.wav", AudioItem.Type.URL),
                new AudioItem("Live", "", "http://127.0.0.1:8000/stream", AudioItem.Type.STREAM)));
        service.setPlaylist(remote);

        send(service.getPlayAction(), 0);
        assertTrue(service.isPlaying());
        // Track 0 plays from the cached file and is not streamed.
        assertFalse(service.isStreaming());

        send(service.getPlayAction(), 1);
        assertTrue(service.isStreaming());
        AudioCacheService.putCache("audio_cache.dat", null);
    }
}
