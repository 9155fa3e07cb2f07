/*
 * Checks the playlist manager of every screen listed in SCREENS, found by class name and reached
 * through reflection. Each test builds the manager as an IntentService with Robolectric and hands
 * intents straight to onHandleIntent on the test thread. It then idles the main looper, so the
 * work and anything it posted are done before the status is read. Status and the current playlist
 * come from static methods picked by signature, so the checks do not depend on their names.
 */
package com.ixlerel.dev14581.app648897;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drives each screen's playlist manager with the intents a screen sends, and reads its status as a screen does. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagersTest {
    /**
     * Each entry is spliced into the manager's class name, its action prefix and its track array
     * names.
     */
    static final String[] SCREENS = {
            "1585491016_1efeb23573", "1585491083_721042c306", "1585491086_addb1842bc", "1585491089_3122de794e",
            "1585491092_19c2bd1d15", "1585491096_41a07b9856", "1585491099_adc8ad78ee", "1585491105_9834006106",
            "1585491108_fbcae39cdf", "1585491112_daadf2f58f"};
    private static final String EXTRA = "com.ixlerel.dev14581.app648897.PlaylistManager.extra.";

    private final Application app = RuntimeEnvironment.getApplication();

    private static Class<?> manager(String screen) throws ClassNotFoundException {
        return Class.forName("com.ixlerel.dev14581.app648897.Audioplayer_" + screen + "_PlaylistManager");
    }

    /**
     * Takes the first static method with this return type and single parameter type, passing over
     * names that start with access$. getDeclaredMethods has no fixed order, so each manager must
     * have just one match. The test fails when none is found.
     */
    private static Method staticMethod(Class<?> type, Class<?> returns, Class<?> parameter) {
        for (Method m : type.getDeclaredMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == returns && m.getParameterTypes().length == 1
                    && m.getParameterTypes()[0] == parameter && !m.getName().startsWith("access$")) {
                m.setAccessible(true);
                return m;
            }
        }
        throw new AssertionError("No static " + returns.getSimpleName() + "(" + parameter.getSimpleName() + ") in " + type);
    }

    private PlaylistStatus status(String screen) throws Exception {
        // The Application is passed as the ContextWrapper that the status getter takes.
        return (PlaylistStatus) staticMethod(manager(screen), PlaylistStatus.class, ContextWrapper.class).invoke(null, app);
    }

    static Playlist current(String screen) throws Exception {
        for (Method m : manager(screen).getDeclaredMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == Playlist.class && m.getParameterTypes().length == 0) {
                m.setAccessible(true);
                return (Playlist) m.invoke(null);
            }
        }
        throw new AssertionError("No playlist getter in " + screen);
    }

    /**
     * Actions are Audioplayer_ plus the screen plus .PlaylistManager.action. plus the name, and
     * the intent names the manager class explicitly.
     */
    private Intent intent(String screen, String action) throws Exception {
        return new Intent("com.ixlerel.dev14581.app648897.Audioplayer_" + screen + ".PlaylistManager.action." + action,
                null, app, manager(screen));
    }

    /**
     * Only create() runs from the service lifecycle; onStartCommand is skipped so the intent is
     * handled at once on this thread.
     */
    private IntentService run(String screen, Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        IntentService service = Robolectric.buildIntentService((Class<? extends IntentService>) manager(screen), intent).create().get();
        handle(service, intent);
        return service;
    }

    private static void handle(IntentService service, Intent intent) throws Exception {
        // getDeclaredMethod looks only at the manager class itself, so the manager must declare
        // onHandleIntent; idling afterwards delivers what it posted to the main looper.
        Method onHandleIntent = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int array(String screen, String name) {
        // getIdentifier returns 0 when a screen lacks one of these arrays.
        return app.getResources().getIdentifier("Audioplayer_" + screen + "_track_" + name, "array", app.getPackageName());
    }

    private Intent expand(String screen, String file) throws Exception {
        return intent(screen, "EXPAND").putExtra(EXTRA + "FILES_RES_ID", array(screen, "files"))
                .putExtra(EXTRA + "TITLES_RES_ID", array(screen, "titles"))
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", array(screen, "descriptions"))
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", array(screen, "types"))
                .putExtra(EXTRA + "FILENAME", file).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    /** Expands the screen's arrays through its manager, saving to file, as a screen's first start does. */
    void expandAndSave(String screen, String file) throws Exception {
        // The static playlist is first reset to an empty one carrying this screen's id, so the
        // expand does not start from what an earlier screen or test left there.
        Playlist.PlaylistExpander empty = new Playlist.PlaylistExpander(app);
        empty.id = "Audioplayer_" + screen + "/playlist";
        staticMethod(manager(screen), void.class, Playlist.class).invoke(null, empty.build());
        run(screen, expand(screen, file));
    }

    private Intent load(String screen, String file, long maxAge) throws Exception {
        return intent(screen, "LOAD").putExtra(EXTRA + "FILENAME", file).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    @Test
    public void expandPutsTheM3uTracksInPlaceSavesAndLoadsFresh() throws Exception {
        for (String screen : SCREENS) {
            String file = screen + "_playlist.json";
            expandAndSave(screen, file);

            assertEquals(screen, PlaylistStatus.SAVED, status(screen));
            assertTrue(screen, app.getFileStreamPath(file).exists());
            Playlist expanded = current(screen);
            assertEquals(screen, 5, expanded.size());
            assertEquals("Second tone", expanded.getItem(0).title);
            assertEquals("http://127.0.0.1:8000/tone_d.wav", expanded.getItem(1).uri);
            assertEquals(AudioItem.Type.STREAM, expanded.getItem(4).type);

            // A maximum age of 86400000 ms, one day, keeps a just-saved file FRESH, and the loaded
            // list must equal the expanded one.
            run(screen, load(screen, file, 86400000L));
            assertEquals(screen, PlaylistStatus.FRESH, status(screen));
            assertTrue(screen, expanded.isEqualTo(current(screen)));
        }
    }

    @Test
    public void aFileTooOldIsStaleAMissingOneIsNotFoundAndABadOneIsAnError() throws Exception {
        for (String screen : SCREENS) {
            String file = screen + "_old.json";
            expandAndSave(screen, file);
            // Sleeping 5 ms makes the file older than the 1 ms allowed next, so the load reports
            // STALE.
            Thread.sleep(5);

            run(screen, load(screen, file, 1L));
            assertEquals(screen, PlaylistStatus.STALE, status(screen));

            // A missing file is NOT_FOUND and an unreadable one is ERROR_LOADING; bad.json is
            // rewritten for every screen.
            run(screen, load(screen, "missing.json", 0L));
            assertEquals(screen, PlaylistStatus.NOT_FOUND, status(screen));

            try (FileOutputStream out = app.openFileOutput("bad.json", Context.MODE_PRIVATE)) {
                out.write("not a playlist".getBytes("UTF-8"));
            }
            run(screen, load(screen, "bad.json", 0L));
            assertEquals(screen, PlaylistStatus.ERROR_LOADING, status(screen));
        }
    }

    @Test
    public void aCancelEndsTheLoadAndALaterExpandAsCancelled() throws Exception {
        final AtomicInteger errors = new AtomicInteger();
        BroadcastReceiver counter = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.incrementAndGet();
            }
        };
        for (String screen : SCREENS) {
            String file = screen + "_playlist.json";
            expandAndSave(screen, file);
            Intent load = load(screen, file, 0L);
            @SuppressWarnings("unchecked")
            IntentService service = Robolectric.buildIntentService((Class<? extends IntentService>) manager(screen), load).create().get();

            // CANCEL goes in through onStartCommand while the load is handed straight to
            // onHandleIntent, so the cancel is in place before the load runs.
            service.onStartCommand(intent(screen, "CANCEL"), 0, 1);
            handle(service, load);

            assertEquals(screen, PlaylistStatus.CANCELLED_LOADING, status(screen));

            // The cancel holds for this service: an expand it is handed next ends cancelled, reported once.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev14581.app648897.Audioplayer_" + screen + ".PlaylistManager.broadcast.ERROR");
            // An IntentFilter matches an intent only if the filter lists every category the intent
            // carries, so DEFAULT is listed here.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            LocalBroadcastManager.getInstance(app).registerReceiver(counter, filter);
            // The counter is shared by all screens, so it is zeroed before each expand and must
            // end at exactly one ERROR.
            errors.set(0);
            handle(service, expand(screen, file));
            LocalBroadcastManager.getInstance(app).unregisterReceiver(counter);
            assertEquals(screen, PlaylistStatus.CANCELLED_EXPANDING, status(screen));
            assertEquals(screen, 1, errors.get());
        }
    }
}
