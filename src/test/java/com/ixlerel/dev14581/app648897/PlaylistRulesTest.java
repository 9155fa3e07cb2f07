/*
 * Checks Playlist navigation, shuffle and index bounds, an AudioItem's round trip through a
 * Parcel, and which context menu groups PlaylistAdapter gives each kind of row. Lists are built
 * directly from items, and menus come from a real RecyclerView laid out in a Robolectric activity.
 */
package com.ixlerel.dev14581.app648897;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcel;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.widget.FrameLayout;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {
    private static Playlist playlist(AudioItem... items) {
        Playlist playlist = new Playlist(Arrays.asList(items));
        playlist.id = "test/playlist";
        return playlist;
    }

    /**
     * Uses the uri as the title with an empty description, following the title, description, uri,
     * type order seen in anItemSurvivesAParcel.
     */
    private static AudioItem item(String uri, AudioItem.Type type) {
        return new AudioItem(uri, "", uri, type);
    }

    private static Playlist threeTracks() {
        return playlist(item("a", AudioItem.Type.ASSET), item("b", AudioItem.Type.ASSET), item("c", AudioItem.Type.ASSET));
    }

    @Test
    public void advanceAndPreviousFollowTheRepeatMode() {
        Playlist playlist = threeTracks();
        // A new list has no current track, so the first advance lands on row 0. At the last row
        // with the default repeat mode, advance returns false and stays on 2. ALL_TRACKS wraps to
        // 0, and previous wraps back to 2.
        assertTrue(playlist.advance(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        playlist.setCurrentIndex(2);

        assertFalse(playlist.advance(Playlist.AdvanceReason.MANUAL));
        assertEquals(2, playlist.getCurrentIndex());

        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        assertTrue(playlist.advance(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.previous());
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceAndKeepsTheRows() {
        Playlist playlist = threeTracks();
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        // getCurrentIndex gives row numbers, not places in the drawn order, so all of 0, 1 and 2
        // must come up while row 0 still holds a.
        playlist.shuffle();
        Set<Integer> played = new HashSet<>();
        while (playlist.advance(Playlist.AdvanceReason.MANUAL)) {
            played.add(playlist.getCurrentIndex());
        }

        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), played);
        assertEquals("a", playlist.getItem(0).uri);
        assertTrue(playlist.hasSameOrder(playlist));
    }

    @Test
    public void aListSetToShuffleOnItsFieldPlaysADrawnOrder() {
        List<AudioItem> items = new ArrayList<>();
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            items.add(item("t" + i, AudioItem.Type.ASSET));
            rows.add(i);
        }
        Playlist playlist = playlist(items.toArray(new AudioItem[0]));
        // shuffle() is never called here; setting the field alone must make advance follow a drawn
        // order. With 20 rows the chance of drawing 0 to 19 in order is 1 in 20!, about 4 in
        // 10^19, so assertNotEquals is all but certain to hold.
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        List<Integer> played = new ArrayList<>();
        while (playlist.advance(Playlist.AdvanceReason.MANUAL)) {
            played.add(playlist.getCurrentIndex());
        }

        assertEquals(new HashSet<>(rows), new HashSet<>(played));
        assertNotEquals(rows, played);
    }

    @Test
    public void indexesOutOfRangeGiveNoItem() {
        Playlist playlist = threeTracks();

        // With three items the valid indexes are 0 to 2. Out-of-range reads give null or false
        // rather than throwing, and a new list has no current item.
        assertFalse(playlist.isValidIndex(-1));
        assertFalse(playlist.isValidIndex(3));
        assertNull(playlist.getItem(3));
        assertNull(playlist.getCurrentItem());
        assertNull(playlist.getItemKey(-1));
        assertFalse(playlist.isCurrentIndex(-1));
    }

    @Test
    public void anItemSurvivesAParcel() {
        AudioItem item = new AudioItem("Song", "About it", "http://h/s.mp3", AudioItem.Type.URL);
        item.artist = "Band";
        item.year = "1999";
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The read position is reset to 0 so createFromParcel reads from the start of what was
        // written.
        parcel.setDataPosition(0);

        AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);

        assertTrue(copy.isSameAs(item));
        assertEquals("Song", copy.title);
        assertEquals("About it", copy.description);
        assertEquals("Band", copy.artist);
        assertEquals("1999", copy.year);
        assertFalse(copy.isSameAs(AudioItem.empty()));
    }

    /** Records the groups of a row's context menu. */
    private static List<Integer> menuGroups(Playlist playlist, int position) {
        // Lays out a 400 by 800 RecyclerView so the adapter binds rows as children. It then builds
        // the context menu of the row at position and checks that the adapter's menu callback ran
        // once with that position. Every entry must use the position as its item id, and the group
        // ids are returned in menu order.
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<Integer> fromScreen = new ArrayList<>();
        PlaylistAdapter adapter = new PlaylistAdapter(activity, p -> { }, (menu, p) -> fromScreen.add(p), playlist,
                R.layout.audio_list_row_audioplayer_1585491096_41a07b9856);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(400, 800));
        activity.setContentView(root);
        root.measure(400, 800);
        root.layout(0, 0, 400, 800);
        ContextMenu menu = new ContextMenuBuilder(activity);
        list.getChildAt(position).createContextMenu(menu);
        assertEquals(Arrays.asList(position), fromScreen);
        List<Integer> groups = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            assertEquals(position, menu.getItem(i).getItemId());
            groups.add(menu.getItem(i).getGroupId());
        }
        return groups;
    }

    @Test
    public void rowMenusOfferCacheEntriesOnlyForRemoteFilesAndPlaybackEntriesForTheCurrentTrack() {
        Playlist playlist = playlist(item("a", AudioItem.Type.ASSET), item("http://h/b.mp3", AudioItem.Type.URL),
                item("http://h/live", AudioItem.Type.STREAM));
        playlist.setCurrentIndex(0);

        // Only the URL row gets 11 to 13 and 19, and only the current asset row gets 15 to 17. The
        // URL and stream rows share 14, and all three rows share 18.
        assertEquals(Arrays.asList(15, 16, 17, 18), menuGroups(playlist, 0));
        assertEquals(Arrays.asList(11, 12, 13, 14, 18, 19), menuGroups(playlist, 1));
        assertEquals(Arrays.asList(14, 18), menuGroups(playlist, 2));
    }
}
