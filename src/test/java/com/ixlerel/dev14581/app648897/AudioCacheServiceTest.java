/*
 * Drives the audio cache service and its worker IntentServices under Robolectric against a local
 * HTTP server. A start command makes the service queue a worker intent, and the tests take that
 * intent from the shadow application and run the worker by hand on the test thread. Results are
 * read back from the service's cache map, from files in app storage and from local broadcasts.
 * setUp clears the per-process cache map, and tearDown destroys the service and unregisters the
 * recorder, so nothing carries over between tests. The cancellation tests send a CANCEL start
 * while a worker is still inside its job, then check that the job leaves no file and keeps the
 * stored entries.
 */
package com.ixlerel.dev14581.app648897;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Package prefix from which every action and extra name that the services read is built, as in
     * P + "extra.FROM_URI".
     */
    private static final String P = "com.ixlerel.dev14581.app648897.";
    /**
     * Body served at /cached.wav; a finished download is compared with it byte for byte.
     */
    private static final byte[] AUDIO = "RIFF-some-audio-bytes".getBytes();

    private Application app;
    private AudioCacheService service;
    /**
     * The last dotted word of each broadcast received, in the order it arrived; assertions compare
     * the whole list, so one broadcast too many or too few fails the test.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps only the text after the last dot, so P + "AudioCacheSaver.broadcast.CANCELLED"
            // is recorded as CANCELLED.
            outcomes.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The cache maps are kept per process; each test starts with none.
        AudioCacheService.putCache("audio_cache.dat", null);
        // The service is only created, not started; each test sends its own start commands through
        // onStartCommand.
        service = Robolectric.buildService(AudioCacheService.class).create().get();
        // Registers the path that the tests' port-8000 URLs fetch, answering 200 with AUDIO as
        // audio/wav.
        LocalServer.serve("/cached.wav", 200, "audio/wav", AUDIO);
    }

    @After
    public void tearDown() {
        // LocalBroadcastManager outlives a test; a destroyed service no longer hears its broadcasts.
        service.onDestroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
    }

    /** Records the outcomes that a cache worker broadcasts, as their last word (SAVED, CANCELLED, ERROR). */
    private void recordOutcomesOf(String worker) {
        IntentFilter filter = new IntentFilter();
        for (String outcome : new String[] {"SAVED", "CANCELLED", "ERROR"}) {
            filter.addAction(P + worker + ".broadcast." + outcome);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
    }

    /** An updater that gets a CANCEL, and is torn down as Android then does, when it reaches step. */
    public static class CancelledUpdater extends AudioCacheUpdater {
        /**
         * Step at which the next handled intent is cancelled, "load" or "save"; null turns the
         * cancel off. It is static because Robolectric builds the instance, and the test loop
         * resets it after each run.
         */
        static String cancelAt;

        private void cancelAt(String step) {
            if (step.equals(cancelAt)) {
                // Delivers CANCEL with start id 2 while the first job is still inside
                // onHandleIntent, then destroys the service before the file access of that step
                // goes ahead.
                onStartCommand(new Intent(P + "AudioCacheUpdater.action.CANCEL"), 0, 2);
                onDestroy();
            }
        }

        @Override
        public File getFileStreamPath(String name) {
            // A cancel set for "load" fires when the updater looks up a stream file path.
            cancelAt("load");
            return super.getFileStreamPath(name);
        }

        @Override
        public File getFilesDir() {
            // A cancel set for "save" fires when the updater asks for its files directory.
            cancelAt("save");
            return super.getFilesDir();
        }
    }

    /**
     * Checks up to 500 times, idling the main looper and sleeping 10 ms between checks (about five
     * seconds in all), then asserts, so a timeout fails the test instead of passing silently.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the next service that the app started, as Android would, if it is an IntentService. */
    private Intent runNextStarted() throws Exception {
        // Takes the oldest recorded start and removes it, so the next call sees the one after; the
        // intent must not be null, because handle reads its component.
        Intent intent = shadowOf(app).getNextStartedService();
        handle(intent);
        return intent;
    }

    private static void handle(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
        IntentService worker = Robolectric.buildIntentService(type, intent).create().get();
        // Runs onHandleIntent on the test thread, as the worker thread would, then idles the main
        // looper so that results posted back to it, such as broadcasts, arrive before the
        // assertions.
        type.getDeclaredMethod("onHandleIntent", Intent.class).invoke(worker, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void download(String url) throws Exception {
        // The service answers by starting a worker, and runNextStarted runs that worker to the
        // end.
        service.onStartCommand(new Intent(P + "AudioCache.action.DOWNLOAD").putExtra(P + "extra.FROM_URI", url), 0, 1);
        runNextStarted();
    }

    @Test
    public void downloadEndsDownloadedWithTheFileAndTheCacheMark() throws Exception {
        String url = "http://127.0.0.1:8000/cached.wav";
        download(url);

        assertEquals(CacheItem.CacheState.DOWNLOADED, service.getItem(url).state);
        assertTrue(service.isCached(url));
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(service.getItemFile(url)).toPath()));
        // Once the worker is done, the service has left the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());

        // Asked again, the file is already there: nothing is downloaded and no notification stays up.
        service.onStartCommand(new Intent(P + "AudioCache.action.DOWNLOAD").putExtra(P + "extra.FROM_URI", url), 0, 2);
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void anHtmlAnswerIsRefusedAndLeavesNoFile() throws Exception {
        // The status is 200, so only the HTML content type tells this answer apart from audio.
        LocalServer.serve("/page.wav", 200, "text/html; charset=utf-8", "<html>not audio</html>");
        String url = "http://127.0.0.1:8000/page.wav";
        download(url);

        assertEquals(CacheItem.CacheState.ERROR, service.getItem(url).state);
        assertFalse(service.isCached(url));
        assertFalse(new File(service.getItemFile(url)).exists());
    }

    @Test
    public void cancellingARunningDownloadEndsCancelledWithNoFile() throws Exception {
        final CountDownLatch halfway = new CountDownLatch(1);
        final CountDownLatch resume = new CountDownLatch(1);
        LocalServer.handle("/slow.wav", (HttpExchange exchange) -> {
            // Declares a 6 MiB body and sends the first 3 MiB, so the download can be caught
            // halfway.
            byte[] half = new byte[3 * 1024 * 1024];
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, 2L * half.length);
            OutputStream out = exchange.getResponseBody();
            out.write(half);
            out.flush();
            halfway.countDown();
            try {
                // Holds the rest of the body for at most 10 seconds while the test delivers the
                // cancel.
                resume.await(10, TimeUnit.SECONDS);
                out.write(half);
            } catch (Exception ignored) {
                // The client went away.
            }
            out.close();
        });
        final String url = "http://127.0.0.1:8000/slow.wav";
        service.onStartCommand(new Intent(P + "AudioCache.action.DOWNLOAD").putExtra(P + "extra.FROM_URI", url), 0, 1);
        final Intent request = shadowOf(app).getNextStartedService();
        // Built from the service's own request, so its TO_PATH extra names the file that the
        // download writes.
        final FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, request).create().get();
        // The download runs on its own thread, which leaves the test thread free to deliver the
        // cancel while bytes are still pending.
        Thread worker = new Thread(() -> downloader.onHandleIntent(request));
        worker.start();
        assertTrue(halfway.await(10, TimeUnit.SECONDS));

        // cancelDownload only queues a CANCEL start; the test hands it to the running downloader
        // itself, with start id 2, before the server sends the rest.
        service.cancelDownload(url);
        Intent cancel = shadowOf(app).getNextStartedService();
        downloader.onStartCommand(cancel, 0, 2);
        // Releases the server so the blocked read ends, waits up to 10 s for the worker, then
        // idles the looper so its result is delivered.
        resume.countDown();
        worker.join(10000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CacheItem.CacheState.CANCELLED, service.getItem(url).state);
        // The part of the file written before the cancel must be gone.
        assertFalse(new File(request.getStringExtra(P + "extra.TO_PATH")).exists());
    }

    @Test
    public void deleteRemovesTheFileAndTheMark() throws Exception {
        final String url = "http://127.0.0.1:8000/cached.wav";
        download(url);
        final File file = new File(service.getItemFile(url));

        // The delete finishes later, which is why the test waits below instead of asserting at
        // once.
        service.onStartCommand(new Intent(P + "AudioCache.action.DELETE").putExtra(P + "extra.FROM_URI", url), 0, 2);

        waitFor(() -> !service.isCached(url));
        assertFalse(file.exists());
    }

    @Test
    public void aMapSavedByTheSaverComesBackThroughTheLoader() throws Exception {
        AudioCacheMap map = new AudioCacheMap();
        map.setFilePath("http://x/a.wav", "/data/a.wav");
        map.setFlag("http://x/a.wav", true);
        map.setStatus("http://x/a.wav", CacheItem.CacheState.DOWNLOADED);
        // Gives the map to the saver under saved.dat, then clears that slot, so only the loader
        // can bring the entry back.
        AudioCacheService.putCache("saved.dat", map);
        handle(new Intent(app, AudioCacheSaver.class).putExtra(P + "extra.FILENAME", "saved.dat"));
        AudioCacheService.putCache("saved.dat", null);

        handle(new Intent(app, AudioCacheLoader.class).putExtra(P + "extra.FILENAME", "saved.dat"));

        CacheItem item = AudioCacheService.getCache("saved.dat").getItem("http://x/a.wav");
        assertTrue(item.cached);
        assertEquals("/data/a.wav", item.fileName);
        assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
    }

    @Test
    public void loadIfNotMissingMergesAnOldScreenFileAndDeletesIt() throws Exception {
        AudioCacheMap old = new AudioCacheMap();
        old.setFilePath("http://x/old.wav", "/data/old.wav");
        old.setFlag("http://x/old.wav", true);
        // Saved under a second file name straight to app storage, so the service learns of it only
        // through loadIfNotMissing.
        old.save(app, "Audioplayer_old_cache.dat", null);
        // Sets up the main cache file first; runNextStarted runs the loader that this queues.
        service.setCurrentFilename("audio_cache.dat");
        runNextStarted();

        // Queues the merge of the old file into the current map, which the next line runs.
        service.loadIfNotMissing("Audioplayer_old_cache.dat");
        runNextStarted();

        assertTrue(service.isCached("http://x/old.wav"));
        // The old file may be deleted only after the merge, so the test waits for it.
        waitFor(() -> !app.getFileStreamPath("Audioplayer_old_cache.dat").exists());
    }

    @Test
    public void theUpdaterRecordsADownloadInAnotherCacheFile() throws Exception {
        // SET_DOWNLOADED names its own cache file, so the update goes to other.dat and not to the
        // service's current map; a fresh map reads it back.
        handle(new Intent(P + "AudioCacheUpdater.action.SET_DOWNLOADED", null, app, AudioCacheUpdater.class)
                .putExtra(P + "extra.AUDIO_CACHE_FILENAME", "other.dat")
                .putExtra(P + "extra.KEY", "http://x/b.wav")
                .putExtra(P + "extra.PATH", "/data/b.wav"));

        AudioCacheMap map = new AudioCacheMap();
        map.load(app, "other.dat", null);
        assertTrue(map.isCached("http://x/b.wav"));
        assertEquals("/data/b.wav", map.getItemFile("http://x/b.wav"));
    }

    @Test
    public void aCancelDuringASaveEndsCancelledAndItsQueuedIntentSendsNothing() throws Exception {
        recordOutcomesOf("AudioCacheSaver");
        // Addressed to AudioCacheSaver, so handle can run it later as a job of its own, as the
        // queued CANCEL would run once the first job returns.
        final Intent cancel = new Intent(P + "AudioCacheSaver.action.CANCEL", null, app, AudioCacheSaver.class);
        AudioCacheMap map = new AudioCacheMap() {
            @Override
            void save(Context context, String filename, CacheTask task) throws IOException {
                AudioCacheSaver saver = (AudioCacheSaver) context;
                saver.onStartCommand(cancel, 0, 2);
                saver.onDestroy();
                super.save(context, filename, task);
            }
        };
        map.setFlag("http://x/a.wav", true);
        AudioCacheService.putCache("saved.dat", map);

        handle(new Intent(app, AudioCacheSaver.class).putExtra(P + "extra.FILENAME", "saved.dat"));
        // Run as a job of its own, the queued CANCEL must broadcast nothing, which leaves
        // CANCELLED as the only outcome.
        handle(cancel);

        assertEquals(Arrays.asList("CANCELLED"), outcomes);
        assertFalse(app.getFileStreamPath("saved.dat").exists());
    }

    @Test
    public void aCancelledUpdateKeepsTheStoredEntries() throws Exception {
        recordOutcomesOf("AudioCacheUpdater");
        AudioCacheMap stored = new AudioCacheMap();
        stored.setFilePath("http://x/a.wav", "/data/a.wav");
        stored.setFlag("http://x/a.wav", true);
        // other.dat holds entry a before either cancelled update runs.
        stored.save(app, "other.dat", null);
        Intent request = new Intent(P + "AudioCacheUpdater.action.SET_DOWNLOADED", null, app, CancelledUpdater.class)
                .putExtra(P + "extra.AUDIO_CACHE_FILENAME", "other.dat")
                .putExtra(P + "extra.KEY", "http://x/b.wav")
                .putExtra(P + "extra.PATH", "/data/b.wav");

        // One update is cancelled at the load step and one at the save step; each gets a fresh
        // instance because the previous one was destroyed.
        for (String step : new String[] {"load", "save"}) {
            CancelledUpdater updater = Robolectric.buildIntentService(CancelledUpdater.class, request).create().get();
            CancelledUpdater.cancelAt = step;
            updater.onHandleIntent(request);
            // Reset so that no later lookup in this test cancels anything.
            CancelledUpdater.cancelAt = null;
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Arrays.asList("CANCELLED", "CANCELLED"), outcomes);
        AudioCacheMap map = new AudioCacheMap();
        map.load(app, "other.dat", null);
        assertTrue(map.isCached("http://x/a.wav"));
        // Neither cancelled update wrote entry b, and entry a is still there.
        assertFalse(map.isCached("http://x/b.wav"));
    }
}
