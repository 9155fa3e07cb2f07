/*
 * Runs each job of a player screen through Host, calling host.settle() after every click, menu
 * choice or row tap so that pending work is done before the asserts. start serves the tone file
 * and a stream status page from LocalServer, gives every shadowed media source a one minute
 * length, and launches the screen named by the subclass's screen(); stop closes the host. Tests
 * that relaunch replace both host and screen. The helpers always read the current screen, so they
 * follow the newest launch. toastsWithoutTrack is the other hook a subclass may change.
 */
package com.ixlerel.dev14581.app648897;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of a player screen, each through the screen as Android starts it. Rows after the first
 * start: 0 "Second tone" and 1 "Remote tone two" from the bundled M3U, 2 "First tone" (asset),
 * 3 "Downloadable tone" (url), 4 "Live radio" (stream).
 */
@Config(qualifiers = "w360dp-h1200dp")
public abstract class PlayerScreenTest {
    static final int SECOND_TONE = 0;
    static final int FIRST_TONE = 2;
    static final int DOWNLOADABLE = 3;
    static final int LIVE = 4;
    /**
     * Arbitrary bytes served as tone_c.wav for downloads; play lengths come from the media info
     * provider set in start, not from these bytes.
     */
    private static final byte[] AUDIO = "RIFF-tone-bytes".getBytes();

    Host host;
    Activity screen;

    /**
     * Name of the screen under test; it also prefixes the saved playlist file, so the first start
     * writes screen() plus _playlist.json.
     */
    abstract String screen();

    @Before
    public void start() throws Exception {
        // Every source reports 60000 ms with no preparation delay, which is why a played track
        // shows 1:00 and a seek to 30000 lands mid track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The downloadable row points at this address, as the share text checked below shows.
        LocalServer.serve("/tone_c.wav", 200, "audio/wav", AUDIO);
        // Stream status page; the track info test expects its fields to give the title Night Song
        // and the bitrate 128.
        LocalServer.serve("/7.html", 200, "text/html", "<html><body>3,1,8,50,2,128,Night Song</body></html>");
        host = new Host();
        screen = host.launch(screen());
    }

    @After
    public void stop() {
        host.close();
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Counts only rows the RecyclerView has laid out as children. The tall w360dp-h1200dp
     * configuration lets all five rows fit; a shorter screen would make rows() and its size checks
     * come up short.
     */
    List<String> rows() {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.row_title)).getText().toString());
        }
        return titles;
    }

    void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        host.settle();
    }


    void tapRow(int position) throws Exception {
        host.row(position).performClick();
        host.settle();
    }

    /**
     * clickMenuItem returns false when the menu has no such item, so a missing entry fails here
     * instead of doing nothing.
     */
    void menu(int id) throws Exception {
        assertTrue(shadowOf(screen).clickMenuItem(id));
        host.settle();
    }


    List<String> startedActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : host.started) {
            // The greedy pattern strips everything through the last dot, so an action ending in
            // .EXPAND becomes EXPAND. An intent with no action gives its component's short class
            // name, such as .SetRingtoneService with its leading dot.
            actions.add(intent.getAction() != null ? intent.getAction().replaceAll(".*\\.", "") : intent.getComponent().getShortClassName());
        }
        return actions;
    }

    @Test
    public void theFirstStartExpandsAndSavesALaterStartLoadsAndRefreshExpandsAgain() throws Exception {
        assertEquals("[Second tone, Remote tone two, First tone, Downloadable tone, Live radio]", rows().toString());
        assertEquals("LOAD", startedActions().get(0));
        assertTrue(startedActions().contains("EXPAND"));
        assertTrue(screen.getFileStreamPath(screen() + "_playlist.json").exists());
        // The host is closed before the second launch so that launch finds the saved file and
        // loads it without expanding; refresh then forces an EXPAND.
        host.close();

        host = new Host();
        screen = host.launch(screen());
        assertEquals("LOAD", startedActions().get(0));
        assertFalse(startedActions().contains("EXPAND"));
        assertEquals(5, rows().size());

        menu(R.id.refresh);
        assertTrue(startedActions().contains("EXPAND"));
    }

    @Test
    public void aTrackAskedForAtLaunchPlaysOnceTheSavedListIsLoaded() throws Exception {
        // The default launch from start is closed so a new launch can carry the AutoPlayTrack
        // extra. Its list file was already saved by that first start, so this launch plays from a
        // loaded list rather than an expanded one.
        host.close();
        host = new Host();
        screen = host.launch(screen(), new Intent().putExtra("AutoPlayTrack", FIRST_TONE));

        assertTrue(host.audioService.isPlaying());
        assertEquals("First tone", text(R.id.track_title));
    }

    @Test
    public void turningWhileAnAssetsTrackInfoIsReadShowsItOnceTheListIsBack() throws Exception {
        // Row menu item 6 on the asset row opens the track info that the last assertion reads; the
        // screen is recreated while that read is under way.
        screen.onContextItemSelected(host.rowMenuItem(FIRST_TONE, 6));
        host.controller.recreate();
        screen = host.screen();
        // Android shows the waiting dialog again as the screen restores; Robolectric leaves that to the host.
        screen.showDialog(3);

        assertEquals("A 440 Hz tone", ((TextView) host.trackInfoShowing("First tone").findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void tappingARowPlaysIt() throws Exception {
        tapRow(FIRST_TONE);

        assertTrue(host.audioService.isPlaying());
        assertEquals("First tone", text(R.id.track_title));
        assertEquals("1:00", text(R.id.time_total));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void theControlsPlayPauseSeekStepAndStop() throws Exception {
        tapRow(SECOND_TONE);
        ((SeekBar) screen.findViewById(R.id.seekbar)).setProgress(30000);
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // setProgress reports the change with fromUser false, so the listener is also called
        // directly with fromUser true, as a drag by the user would; the service must then sit at
        // 30000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        host.settle();
        assertEquals(30000, host.audioService.getCurrentPosition());

        click(R.id.pause);
        assertTrue(host.audioService.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        View time = screen.findViewById(R.id.time_current);
        int before = time.getVisibility();
        // Idling one BlinkTimer interval while paused must flip the time view's visibility; after
        // play it must be visible again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkTimer.INTERVAL_MS));
        assertFalse("the time blinks while paused", before == time.getVisibility());

        click(R.id.play);
        assertTrue(host.audioService.isPlaying());
        assertEquals(View.VISIBLE, time.getVisibility());
        click(R.id.next);
        assertEquals("Remote tone two", text(R.id.track_title));
        click(R.id.prev);
        assertEquals("Second tone", text(R.id.track_title));

        menu(R.id.stop);
        assertTrue(host.audioService.isStopped());
        assertEquals("0:00", text(R.id.time_current));

        // Once the screen is gone, a paused track no longer blinks its time.
        tapRow(SECOND_TONE);
        click(R.id.pause);
        // After this close, the old time view is watched over two intervals and must not change. A
        // new Host is made so stop() has a host to close.
        host.close();
        host = new Host();
        before = time.getVisibility();
        for (int tick = 0; tick < 2; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkTimer.INTERVAL_MS));
            assertEquals(before, time.getVisibility());
        }
    }

    @Test
    public void shuffleAndRepeatAreSetFromTheIndicatorsAndTheMenuAndKept() throws Exception {
        // One click on the shuffle indicator turns shuffle on, and one click on repeat gives
        // repeat current; the menu then sets repeat all. Both must survive a relaunch.
        click(R.id.indicator_shuffle);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat);
        assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        menu(R.id.repeat_mode_all);

        host.close();
        host = new Host();
        screen = host.launch(screen());
        tapRow(FIRST_TONE);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, host.audioService.getRepeatMode());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, host.audioService.getShuffleMode());
    }




    @Test
    public void trackInfoShowsAnAssetsTagsAStreamsStatusAndAFilesTags() throws Exception {
        // Artist metadata is keyed by this URL with empty headers; the downloadable row's track
        // info must then show Server Band.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("http://127.0.0.1:8000/tone_c.wav",
                new java.util.HashMap<String, String>()), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Server Band");

        Dialog file = host.trackInfo(DOWNLOADABLE, "Downloadable tone");
        assertTrue(Host.shown(file).contains("Server Band"));
        host.close(file);

        // The title passed here differs by case: Night Song comes from the status page here, and
        // the row title Live radio is used when the page answers 404 in the next test.
        Dialog stream = host.trackInfo(LIVE, "Night Song");
        assertTrue(((TextView) stream.findViewById(R.id.shoutcast_text)).getText().toString()
                .contains(screen.getString(R.string.metadata_bitrate, 128)));
        host.close(stream);

        Dialog asset = host.trackInfo(FIRST_TONE, "First tone");
        assertEquals("A 440 Hz tone", ((TextView) asset.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void aStreamWithoutAStatusPageIsNotAskedAgain() throws Exception {
        final java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        // Overrides the /7.html handler for this test only; because the server is shared, the next
        // @Before serves the normal page again. Two track info opens must ask the page just once.
        LocalServer.handle("/7.html", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });

        host.close(host.trackInfo(LIVE, "Live radio"));
        host.close(host.trackInfo(LIVE, "Live radio"));

        assertEquals(1, asked.get());
    }

    /** Whether the screen says so in a toast when there is no track to get info for. */
    boolean toastsWithoutTrack() {
        // Subclasses whose screen shows no toast override this to false, and
        // trackInfoWithoutATrackEndsTheWait then checks only that dialog 3 is gone.
        return true;
    }

    @Test
    public void trackInfoWithoutATrackEndsTheWait() throws Exception {
        // Dialog 3 is the waiting dialog; shown while no track is playing, it must be dismissed
        // once pending work runs.
        screen.showDialog(3);
        host.settle();

        assertEquals(null, shadowOf(screen).getDialogById(3));
        if (toastsWithoutTrack()) {
            assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aTrackBecomesTheNotificationSoundOnceBothPermissionsAreGiven() throws Exception {
        // With WRITE_SETTINGS set to errored, row menu item 2 asks first, and the positive button
        // must open the system's write settings screen.
        AppOpsManager ops = (AppOpsManager) screen.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), screen.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        host.rowMenu(FIRST_TONE, 2);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), screen.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // Once the setting is allowed and storage is mounted, the screen requests
        // WRITE_EXTERNAL_STORAGE. Robolectric does not deliver the answer, so the grant is
        // recorded on the application and onRequestPermissionsResult is called by hand.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host.rowMenu(FIRST_TONE, 2);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        host.settle();

        // The ringtone request is an intent without an action, found by its short class name. The
        // 2 given to rowMenu comes back as its type, and the asset row's uri tone_a.wav comes back
        // as its item.
        Intent sent = host.started.get(startedActions().indexOf(".SetRingtoneService"));
        assertEquals(2, sent.getIntExtra("com.ixlerel.dev14581.app648897.SetRingtoneService.RINGTONE_TYPE", 0));
        assertEquals("tone_a.wav", ((AudioItem) sent.getParcelableExtra("com.ixlerel.dev14581.app648897.SetRingtoneService.AUDIO_ITEM")).uri);
    }

    @Test
    public void shareSendsWhatIsPlaying() throws Exception {
        tapRow(DOWNLOADABLE);
        menu(R.id.share);

        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Downloadable tone http://127.0.0.1:8000/tone_c.wav", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theRowMenuDownloadsPlaysAfterDownloadDeletesAndResetsProgress() throws Exception {
        String key = "http://127.0.0.1:8000/tone_c.wav";
        // Each row menu entry runs through the host and is checked on the shared cache service;
        // progress 1234 is planted so the restart entry can be seen resetting it to 0.
        host.rowMenu(DOWNLOADABLE, PlaylistAdapter.MENU_CACHE_FILE);
        assertTrue(host.cacheService.isCached(key));

        host.cacheService.setItemProgress(key, 1234);
        host.rowMenu(DOWNLOADABLE, PlaylistAdapter.MENU_RESTART);
        assertEquals(0, host.cacheService.getItem(key).progress);

        host.rowMenu(DOWNLOADABLE, PlaylistAdapter.MENU_DELETE_CACHED_FILE);
        // Deletion is polled with waitFor rather than asserted at once.
        AudioCacheServiceTest.waitFor(() -> !host.cacheService.isCached(key));

        // Play after download must leave the file cached and play it from there, not as a stream.
        host.rowMenu(DOWNLOADABLE, PlaylistAdapter.MENU_PLAY_AFTER_DOWNLOAD);
        assertTrue(host.cacheService.isCached(key));
        assertTrue(host.audioService.isPlaying());
        assertFalse(host.audioService.isStreaming());
        assertEquals("Downloadable tone", host.audioService.getNowPlayingText());
    }

    @Test
    public void aQueuedDownloadCanBeCancelled() throws Exception {
        String key = "http://127.0.0.1:8000/tone_c.wav";
        // A download is queued first so the cancel entry has one to cancel; the cancel must go to
        // FileDownloader with the same URL.
        host.cacheService.downloadDefault(key);
        host.rowMenu(DOWNLOADABLE, PlaylistAdapter.MENU_CANCEL_DOWNLOAD);

        Intent cancel = host.started.get(startedActions().indexOf("CANCEL"));
        assertEquals(FileDownloader.class.getName(), cancel.getComponent().getClassName());
        assertEquals(key, cancel.getStringExtra("com.ixlerel.dev14581.app648897.extra.FROM_URI"));
    }

    @Test
    public void theMenuStopsPlaybackAndHasNoCurrentTrackToGoTo() throws Exception {
        tapRow(FIRST_TONE);
        menu(R.id.stop);
        assertTrue(host.audioService.isStopped());

        // With playback stopped there is no current track to go to, so a toast says so; the title
        // check compares only whether each text is empty.
        menu(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.Audioplayer_1585491096_41a07b9856_activity_title).length() > 0,
                ((AppCompatActivity) screen).getSupportActionBar().getTitle().length() > 0);
    }
}
