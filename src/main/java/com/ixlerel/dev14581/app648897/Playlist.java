/*
 * Holds one screen's immutable track list, together with a current index, a shuffled play order
 * drawn at construction, and the shuffle and repeat modes that move steps through.
 * PlaylistExpander builds a Playlist from resource arrays, reading M3U files from the network or
 * the assets for the playlist entries. PlaylistLoader writes it to the app's private files as JSON
 * and reads it back. The expander that is given a Context stores the application context in a
 * static field, and every later expander uses it to open asset M3U files.
 */
package com.ixlerel.dev14581.app648897;

import android.content.Context;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen's list of tracks with its current track, play order (shuffled or not) and repeat mode.
 * Built from resource arrays, expanded by a playlist manager, and saved as JSON.
 */
public class Playlist {
    public enum LoadMode { AUTOMATIC }

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum AdvanceReason { MANUAL }

    /** Asset tracks and playlist files are found under this assets folder. */
    static final String DEFAULT_FOLDER = "audio";

    /**
     * UTF-8 is used both for reading M3U files and for the saved JSON, so a file saved here reads
     * back with the same characters.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The application, which expanders built without a Context read assets through. */
    private static volatile Context appContext;

    public String id;
    public String title = "";
    public String folder = DEFAULT_FOLDER;
    public String description = "";
    public String author = "";
    public String artwork = "";
    public String category = "";
    public String ownerClassName = "";
    public LoadMode loadMode = LoadMode.AUTOMATIC;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;

    /**
     * The list is a private unmodifiable copy, so later changes to the builder's list do not reach
     * the playlist.
     */
    private final List<AudioItem> items;
    /** Item indexes in shuffled play order, drawn when built, so a list whose mode is set to SHUFFLE plays it. */
    private final List<Integer> order = new ArrayList<>();
    /**
     * -1 means no current track, and getCurrentItem then returns null.
     */
    private int currentIndex = -1;

    Playlist(List<AudioItem> items) {
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        // Each new Playlist draws its own order, so two playlists with the same tracks usually
        // shuffle differently.
        Collections.shuffle(order);
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public int size() {
        return items.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // No range check is done. An out-of-range index makes getCurrentItem return null and makes
        // move start from the first or last track.
        currentIndex = index;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public boolean isCurrentIndex(int index) {
        return isValidIndex(index) && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** Draws a new play order; the rows keep their places. */
    public void shuffle() {
        Collections.shuffle(order);
    }

    /**
     * The sequential order is rebuilt on every call, while the shuffled order is the shared list
     * that shuffle() redraws.
     */
    private List<Integer> playOrder() {
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            return order;
        }
        List<Integer> sequential = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            sequential.add(i);
        }
        return sequential;
    }

    /** Moves to the track before the current one in play order; false when there is none. */
    public boolean previous() {
        return move(-1);
    }

    /** Moves to the track after the current one in play order; false when there is none. */
    public boolean advance(AdvanceReason reason) {
        // The reason is not read, so every call moves the same way.
        return move(1);
    }

    /**
     * Take four tracks played in order. From track 3, a step of 1 gives 4, which fails unless
     * repeat is ALL_TRACKS, where (4+4)%4 wraps to track 0. From track 0, a step of -1 gives
     * (-1+4)%4, which is track 3. With no current track in the order, a forward step picks the
     * first track and a backward step the last. ONE_TRACK behaves like OFF here.
     */
    private boolean move(int step) {
        if (items.isEmpty()) {
            return false;
        }
        List<Integer> playOrder = playOrder();
        int position = playOrder.indexOf(currentIndex);
        int next = position < 0 ? (step > 0 ? 0 : playOrder.size() - 1) : position + step;
        if (next < 0 || next >= playOrder.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            next = (next + playOrder.size()) % playOrder.size();
        }
        currentIndex = playOrder.get(next);
        return true;
    }

    /** The same playlist, whatever the instance. */
    public boolean isSameAs(Playlist other) {
        // A null id never matches, not even on the same instance.
        return other != null && id != null && id.equals(other.id);
    }

    /** The same playlist holding the same tracks. */
    public boolean isEqualTo(Object other) {
        if (other == this) {
            return true;
        }
        // A playlist with a null id therefore equals only itself.
        if (!(other instanceof Playlist) || !isSameAs((Playlist) other)) {
            return false;
        }
        Playlist that = (Playlist) other;
        if (that.size() != size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            if (!AudioItem.areSame(getItem(i), that.getItem(i))) {
                return false;
            }
        }
        return true;
    }

    /** Both lists play the same tracks in the same order. */
    public boolean hasSameOrder(Playlist other) {
        if (other == this) {
            return true;
        }
        if (other == null || other.size() != size()) {
            return false;
        }
        // The ids are not compared, so two different playlists that play the same tracks in the
        // same sequence count as having the same order.
        List<Integer> mine = playOrder();
        List<Integer> theirs = other.playOrder();
        for (int i = 0; i < mine.size(); i++) {
            if (!AudioItem.areSame(getItem(mine.get(i)), other.getItem(theirs.get(i)))) {
                return false;
            }
        }
        return true;
    }

    /** Called before playlists are compared; the lists are complete once built, so there is nothing to do. */
    public static void ensureLoaded() {
    }

    /**
     * The first track that isSameAs the given item wins, and -1 means none matched.
     */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // The match is exact and the first equal uri is returned, so a track listed twice is
            // always found at its earlier index.
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** The key the cache knows the track by: its uri; null for an invalid index. */
    public String getItemKey(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    /** True when the tracks hold a playlist file, which a playlist manager has to expand. */
    public static boolean isExpandable(Context context, int trackTypesArrayId, int trackFilesArrayId) {
        // Only the types array is read, and a single M3U entry is enough to return true.
        for (String type : context.getResources().getStringArray(trackTypesArrayId)) {
            if (AudioItem.Type.parse(type) == AudioItem.Type.M3U) {
                return true;
            }
        }
        return false;
    }

    /** Builds a playlist from track arrays, expanding playlist files into their tracks when asked. */
    public static class PlaylistExpander {
        /**
         * PENDING until expand or build runs, RUNNING while expand works, and DONE afterwards,
         * even when cancelled.
         */
        private static final int PENDING = 0;
        private static final int RUNNING = 1;
        private static final int DONE = 2;

        public String id;
        public String title = "";
        public String folder = DEFAULT_FOLDER;
        public String description = "";
        public String author = "";
        public String artwork = "";
        public String category = "";
        public String ownerClassName = "";
        public LoadMode loadMode = LoadMode.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;

        private final List<AudioItem> items = new ArrayList<>();
        /**
         * Both flags are volatile so that another thread can cancel an expansion or watch its
         * state.
         */
        private volatile boolean cancelled;
        private volatile int state = PENDING;

        public PlaylistExpander(Context context) {
            appContext = context.getApplicationContext();
        }

        public PlaylistExpander(String id, String title) {
            this.id = id;
            this.title = title != null ? title : "";
        }

        /** Adds one track per array entry as it stands, with no network. */
        public PlaylistExpander fromResources(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
            String[] files = context.getResources().getStringArray(filesId);
            String[] titles = context.getResources().getStringArray(titlesId);
            String[] descriptions = context.getResources().getStringArray(descriptionsId);
            String[] types = context.getResources().getStringArray(typesId);
            // The files array sets the track count, and a shorter titles, descriptions or types
            // array gives empty strings for the missing entries.
            for (int i = 0; i < files.length; i++) {
                items.add(new AudioItem(at(titles, i), at(descriptions, i), files[i], AudioItem.Type.parse(at(types, i))));
            }
            return this;
        }

        private static String at(String[] values, int index) {
            return values != null && index < values.length ? values[index] : "";
        }

        /** Adds the tracks, putting each playlist file's tracks in its place; stops early when cancelled. */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            state = RUNNING;
            // Cancelling is checked once per array entry, and the tracks added before the cancel
            // stay in the list.
            for (int i = 0; i < files.length && !cancelled; i++) {
                AudioItem.Type type = AudioItem.Type.parse(at(types, i));
                if (type == AudioItem.Type.M3U) {
                    try {
                        items.addAll(readM3u(files[i], at(descriptions, i)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    items.add(new AudioItem(at(titles, i), at(descriptions, i), files[i], type));
                }
            }
            state = DONE;
            return this;
        }

        /** Reads an M3U file, from the network or the assets; #EXTINF gives the titles. */
        private List<AudioItem> readM3u(String location, String description) throws IOException {
            InputStream in;
            // The HTTP connection here uses 15-second connect and read timeouts, and a non-remote
            // location is opened from the assets.
            if (location.startsWith("http://") || location.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                in = connection.getInputStream();
            } else {
                Context context = appContext;
                if (context == null) {
                    throw new IOException("No context to open " + location);
                }
                in = context.getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + location : location);
            }
            List<AudioItem> tracks = new ArrayList<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, UTF8));
            try {
                String name = null;
                for (String line = reader.readLine(); line != null && !cancelled; line = reader.readLine()) {
                    line = line.trim();
                    // The text after the first comma names the next track, so "#EXTINF:123,Artist
                    // - Song" gives "Artist - Song". An #EXTINF line without a comma clears the
                    // name.
                    if (line.startsWith("#EXTINF:")) {
                        int comma = line.indexOf(',');
                        name = comma >= 0 ? line.substring(comma + 1).trim() : null;
                    } else if (line.length() > 0 && !line.startsWith("#")) {
                        boolean remote = line.startsWith("http://") || line.startsWith("https://");
                        tracks.add(new AudioItem(name != null ? name : line, description, line,
                                remote ? AudioItem.Type.URL : AudioItem.Type.ASSET));
                        // The name is cleared after each track, so a track with no preceding
                        // #EXTINF line is titled with its own location.
                        name = null;
                    }
                }
            } finally {
                reader.close();
            }
            return tracks;
        }

        public Playlist build() {
            // The constructor copies the items, so tracks added to this expander afterwards do not
            // change the built playlist.
            Playlist playlist = new Playlist(items);
            playlist.id = id;
            playlist.title = title;
            playlist.folder = folder;
            playlist.description = description;
            playlist.author = author;
            playlist.artwork = artwork;
            playlist.category = category;
            playlist.ownerClassName = ownerClassName;
            playlist.loadMode = loadMode;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            state = DONE;
            return playlist;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isPending() {
            return state == PENDING;
        }

        public boolean isRunning() {
            return state == RUNNING;
        }
    }

    /** Saves a playlist as JSON in the app's files directory, and reads it back. */
    public static class PlaylistLoader {
        public enum CancelMode { NONE, CANCELLED }

        private static final int PENDING = 0;
        private static final int RUNNING = 1;
        private static final int DONE = 2;

        /** When the file was saved, in milliseconds since the epoch. */
        public long timestamp;
        /**
         * This is volatile so that a cancel set on another thread is seen by the read loop in
         * open.
         */
        public volatile CancelMode cancelMode = CancelMode.NONE;

        /**
         * This is used only by save, and it is null for a loader made to open a file.
         */
        private final Playlist playlist;
        /**
         * json stays null until open parses a file, so readPlaylist needs a prior open that
         * neither failed nor was cancelled.
         */
        private JSONObject json;
        private boolean failed;
        private volatile int state = PENDING;

        public PlaylistLoader() {
            this(null);
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Reads the file; FileNotFoundException when it is missing. A file that is not a playlist fails the loader. */
        public void open(Context context, String filename) throws IOException {
            state = RUNNING;
            try {
                InputStream in = context.openFileInput(filename);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[8192];
                    // Cancelling is checked after every 8192-byte read.
                    for (int n = in.read(buffer); n != -1 && !isCancelled(); n = in.read(buffer)) {
                        bytes.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                if (isCancelled()) {
                    // A cancelled open returns with json unset and failed still false, so the
                    // caller has to check isCancelled itself.
                    return;
                }
                try {
                    json = new JSONObject(new String(bytes.toByteArray(), UTF8));
                    // A file without a timestamp key is also counted as failed.
                    timestamp = json.getLong("timestamp");
                } catch (JSONException e) {
                    failed = true;
                }
            } finally {
                state = DONE;
            }
        }

        /** The playlist the opened file holds. */
        public Playlist readPlaylist(Context context) throws IOException {
            try {
                JSONArray tracks = json.getJSONArray("items");
                List<AudioItem> items = new ArrayList<>();
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    // A track needs both uri and type, and a type that names no AudioItem.Type
                    // throws IllegalArgumentException. Both cases become the IOException below.
                    // Missing optional fields read back as empty strings.
                    AudioItem item = new AudioItem(track.optString("title"), track.optString("description"),
                            track.getString("uri"), AudioItem.Type.valueOf(track.getString("type")));
                    item.artist = track.optString("artist");
                    item.album = track.optString("album");
                    item.year = track.optString("year");
                    items.add(item);
                }
                // Neither the play order nor the current index is saved, so a loaded playlist has
                // no current track and draws a new shuffle.
                Playlist loaded = new Playlist(items);
                // A missing id stays null rather than becoming empty, so the loaded playlist
                // matches nothing through isSameAs.
                loaded.id = json.optString("id", null);
                loaded.title = json.optString("title");
                loaded.folder = json.optString("folder", DEFAULT_FOLDER);
                loaded.description = json.optString("description");
                loaded.author = json.optString("author");
                loaded.artwork = json.optString("artwork");
                loaded.category = json.optString("category");
                loaded.ownerClassName = json.optString("ownerClassName");
                loaded.loadMode = LoadMode.valueOf(json.optString("loadMode", LoadMode.AUTOMATIC.name()));
                loaded.shuffleMode = ShuffleMode.valueOf(json.optString("shuffleMode", ShuffleMode.SEQUENTIAL.name()));
                loaded.repeatMode = RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name()));
                return loaded;
            } catch (JSONException | IllegalArgumentException e) {
                throw new IOException("Not a playlist file", e);
            }
        }

        /** Writes the playlist, stamped with the time now. A save is not interrupted by a cancel. */
        public void save(Context context, String filename) throws IOException {
            state = RUNNING;
            try {
                JSONObject out = new JSONObject();
                out.put("timestamp", System.currentTimeMillis());
                // org.json's put with a null value removes the key, so a null id or track field is
                // left out, and readPlaylist reads it back as null for the id and as empty for the
                // others.
                out.put("id", playlist.id);
                out.put("title", playlist.title);
                out.put("folder", playlist.folder);
                out.put("description", playlist.description);
                out.put("author", playlist.author);
                out.put("artwork", playlist.artwork);
                out.put("category", playlist.category);
                out.put("ownerClassName", playlist.ownerClassName);
                out.put("loadMode", playlist.loadMode.name());
                out.put("shuffleMode", playlist.shuffleMode.name());
                out.put("repeatMode", playlist.repeatMode.name());
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.items) {
                    tracks.put(new JSONObject().put("title", item.title).put("description", item.description)
                            .put("uri", item.uri).put("type", item.type.name()).put("artist", item.artist)
                            .put("album", item.album).put("year", item.year));
                }
                out.put("items", tracks);
                // MODE_PRIVATE replaces any existing file of this name rather than appending to
                // it.
                OutputStream stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    stream.write(out.toString().getBytes(UTF8));
                } finally {
                    stream.close();
                }
            } catch (JSONException e) {
                throw new IOException("Unable to write the playlist", e);
            } finally {
                state = DONE;
            }
        }

        /**
         * This is true only when open read a file that was not valid JSON or had no timestamp.
         */
        public boolean isFailed() {
            return failed;
        }

        public boolean isCancelled() {
            return cancelMode == CancelMode.CANCELLED;
        }

        public boolean isPending() {
            return state == PENDING;
        }

        public boolean isRunning() {
            return state == RUNNING;
        }
    }
}
