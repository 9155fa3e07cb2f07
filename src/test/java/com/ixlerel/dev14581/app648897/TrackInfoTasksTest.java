/*
 * Runs the background tasks that look up stream status and file tags, each of which reports to a
 * recording callback. The tests poll with waitFor until a result lands because the tasks finish
 * off the test thread. The status page is served at /7.html while the URL looked up ends in
 * /stream, so BadHtmlTask reads that page from the stream's server. A failed lookup calls onError
 * and also delivers the shared StreamInfo.empty().
 */
package com.ixlerel.dev14581.app648897;

import static com.ixlerel.dev14581.app648897.AudioCacheServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {
    /** Records what a stream lookup reports. */
    static class StreamResult implements BadHtmlTask.TrackInfoCallback {
        /**
         * Every delivered StreamInfo is kept in order, but only the last error is kept in the two
         * fields.
         */
        final List<StreamInfo> infos = new ArrayList<>();
        String errorUrl;
        int errorCode;

        @Override
        public void onStreamInfo(StreamInfo info) {
            infos.add(info);
        }

        @Override
        public void onError(String url, int code) {
            errorUrl = url;
            errorCode = code;
        }
    }

    private static StreamResult lookUp(String url) throws Exception {
        final StreamResult result = new StreamResult();
        new BadHtmlTask(result).execute(url);
        // A failed lookup also adds the empty info, so this wait ends on both success and failure.
        waitFor(() -> !result.infos.isEmpty());
        return result;
    }

    @Test
    public void aStatusLineGivesTheSevenValuesWithTheRestOfTheLineAsTitle() throws Exception {
        // Worked example: the six numbers 12, 1, 40, 100, 9 and 128 fill current, status, peak,
        // max, unique and bitrate in that order. Everything after the sixth comma, including its
        // own comma, becomes the description.
        LocalServer.serve("/7.html", 200, "text/html", "<html><body>12,1,40,100,9,128,Artist - Song, live</body></html>");

        StreamResult result = lookUp("http://127.0.0.1:8000/stream");

        StreamInfo info = result.infos.get(0);
        assertEquals(12, info.currentListeners);
        assertEquals(1, info.status);
        assertEquals(40, info.peakListeners);
        assertEquals(100, info.maxListeners);
        assertEquals(9, info.uniqueListeners);
        assertEquals(128, info.bitrate);
        assertEquals("Artist - Song, live", info.getDescription());
        assertNull(result.errorUrl);
    }

    @Test
    public void failuresReportTheUrlWithTheirCodeThenEmpty() throws Exception {
        // A page without a status line gives code -1, and the 404 below gives -3.
        LocalServer.serve("/7.html", 200, "text/html", "<html><body>Welcome</body></html>");
        StreamResult page = lookUp("http://127.0.0.1:8000/stream");
        assertEquals("http://127.0.0.1:8000/stream", page.errorUrl);
        assertEquals(-1, page.errorCode);
        // assertSame requires the single shared empty instance rather than a new empty object.
        assertSame(StreamInfo.empty(), page.infos.get(0));

        LocalServer.serve("/7.html", 404, "text/html", "missing");
        StreamResult missing = lookUp("http://127.0.0.1:8000/stream");
        assertEquals(-3, missing.errorCode);
        assertSame(StreamInfo.empty(), missing.infos.get(0));
    }

    /** Records what a tag lookup reports. */
    static class TagResult implements DialogCallback {
        final List<TrackInfo> infos = new ArrayList<>();

        @Override
        public void onTrackInfo(TrackInfo info) {
            infos.add(info);
        }
    }

    @Test
    public void assetAndFileTagsAreReadAndAnUnreadableSourceGivesNull() throws Exception {
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("audio/tone_a.wav");
        // The key must match the descriptor, offset and length that AssetMetadataTask hands the
        // retriever from this same afd.
        DataSource asset = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone A");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Generator");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("/music/b.mp3"), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        // Setting a data source for this path throws, and the task then delivers null.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/music/bad.mp3"), new IllegalArgumentException("bad"));
        final TagResult result = new TagResult();

        new AssetMetadataTask(result).execute(afd);
        // Waiting after each task keeps the infos in the same order as the tasks.
        waitFor(() -> result.infos.size() == 1);
        new FileMetadataTask(result).execute("file:///music/b.mp3");
        waitFor(() -> result.infos.size() == 2);
        new FileMetadataTask(result).execute("/music/bad.mp3");
        waitFor(() -> result.infos.size() == 3);

        assertEquals("Tone A", result.infos.get(0).title);
        assertEquals("Generator", result.infos.get(0).artist);
        assertEquals("Tones", result.infos.get(1).album);
        // A tag with no value comes out as an empty string, not null.
        assertEquals("", result.infos.get(1).year);
        assertNull(result.infos.get(2));
    }

    @Test
    public void aCancelledTaskDeliversNothing() throws Exception {
        TagResult result = new TagResult();
        FileMetadataTask task = new FileMetadataTask(result);
        task.execute("/music/b.mp3");
        // The task is cancelled straight after it starts. The second task's result is awaited so
        // that, under AsyncTask's default serial executor, the first task has finished before the
        // check below.
        task.cancel(true);
        final TagResult later = new TagResult();
        new FileMetadataTask(later).execute("/music/c.mp3");
        waitFor(() -> later.infos.size() == 1);

        assertEquals(0, result.infos.size());
    }
}
