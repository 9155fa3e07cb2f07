/*
 * Launches each of four screen names through Host and checks that it uses its own resources,
 * playlist manager and helper classes. The @Before step fakes every media source as 60,000 ms long
 * and serves a stream status page. It also registers tags for one downloadable URL, which the
 * track-info dialogs read. Each loop iteration opens a fresh Host and closes and nulls it. That
 * way, @After only closes a host that was left open because an assertion failed partway through a
 * loop.
 */
package com.ixlerel.dev14581.app648897;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import java.util.HashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The four screens built on 1096's template: each opens with its own data and uses its own helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class TemplateScreensTest {
    /**
     * Each name is used as a prefix, as in "<name>_activity_title", "<name>_PlaylistManager" and
     * "<name>_playlist.json".
     */
    private static final String[] SCREENS = {
            "Audioplayer_1585491086_addb1842bc", "Audioplayer_1585491089_3122de794e",
            "Audioplayer_1585491092_19c2bd1d15", "Audioplayer_1585491108_fbcae39cdf"};

    private Host host;

    @Before
    public void serve() throws Exception {
        // MediaInfo(60000, 0) gives a 60,000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Following the comma order that TrackInfoTasksTest checks, this line means 3 current,
        // status 1, 8 peak, 50 max, 2 unique, bitrate 128 and the title "Night Song". The 128 is
        // the bitrate the stream dialog is expected to show.
        LocalServer.serve("/7.html", 200, "text/html", "<html><body>3,1,8,50,2,128,Night Song</body></html>");
        // Metadata is keyed by this exact DataSource, so the tags apply only when a screen passes
        // this URL with empty headers to the retriever.
        DataSource tone = DataSource.toDataSource("http://127.0.0.1:8000/tone_c.wav", new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Server Band");
        ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tag Title");
        ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_GENRE, "Rock");
    }

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void eachOpensWithItsOwnTracksThroughItsOwnPlaylistManager() throws Exception {
        for (String screen : SCREENS) {
            host = new Host();
            Activity activity = host.launch(screen);

            // If the resource were missing, getIdentifier would give 0 and getString would throw
            // Resources.NotFoundException.
            int title = activity.getResources().getIdentifier(screen + "_activity_title", "string", activity.getPackageName());
            assertEquals(activity.getString(title), ((AppCompatActivity) activity).getSupportActionBar().getTitle());
            assertEquals(5, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
            // This is the first intent the screen started, as recorded by Host, and it must target
            // this screen's own PlaylistManager class.
            Intent load = host.started.get(0);
            assertEquals(Host.PACKAGE + "." + screen + "_PlaylistManager", load.getComponent().getClassName());
            // getFileStreamPath resolves inside the app's files folder, so the playlist must be
            // written by the time launch returns.
            assertTrue(activity.getFileStreamPath(screen + "_playlist.json").exists());
            host.close();
            host = null;
        }
    }

    @Test
    public void eachShowsStreamStatusAndTagsThroughItsOwnHelpers() throws Exception {
        for (String screen : SCREENS) {
            host = new Host();
            host.launch(screen);

            Dialog stream = host.trackInfo(PlayerScreenTest.LIVE, "Night Song");
            assertTrue(screen, Host.shown(stream).contains(host.screen().getString(R.string.metadata_bitrate, 128)));
            // The stream dialog is closed before the next dialog is opened on the same host.
            host.close(stream);
            assertTrue(screen, Host.shown(host.trackInfo(PlayerScreenTest.DOWNLOADABLE, "Downloadable tone")).contains("Server Band"));
            host.close();
            host = null;
        }
    }

    @Test
    public void aGenreOrTitleTagShowsUnderItsOwnHeadingAndNotAsTheYear() throws Exception {
        // Each row holds a screen, the id of the view that should show the tag, and the expected
        // text.
        Object[][] cases = {{SCREENS[1], R.id.genre_text, "Rock"}, {SCREENS[2], R.id.tag_title_text, "Tag Title"}};
        for (Object[] tag : cases) {
            host = new Host();
            host.launch((String) tag[0]);

            Dialog file = host.trackInfo(PlayerScreenTest.DOWNLOADABLE, "Downloadable tone");
            TextView shown = (TextView) file.findViewById((Integer) tag[1]);
            assertEquals((String) tag[0], View.VISIBLE, shown.getVisibility());
            assertEquals(tag[2], shown.getText().toString());
            // The seeded year 1999 still leaves the year heading gone on these two screens.
            assertEquals((String) tag[0], View.GONE, file.findViewById(R.id.year_heading).getVisibility());
            host.close();
            host = null;
        }
    }
}
