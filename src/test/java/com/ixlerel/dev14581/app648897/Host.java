/*
 * Lets screen tests run a launcher activity with the app's two long-running services wired in by
 * hand. The constructor creates both services and registers their binders with the shadow
 * application, so the screen's bind calls reach these instances. launch builds and sets up the
 * activity, and settle then takes turns draining the main looper and delivering each recorded
 * service start, either to the bound instances or to a new IntentService run on the test thread.
 * The row, menu and dialog helpers drive a launched screen. close must be called at the end, so
 * that neither service hears a later test's broadcasts.
 */
package com.ixlerel.dev14581.app648897;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the host's part for a screen under Robolectric: launches it as the launcher does, binds its
 * services, and runs the services it starts.
 */
final class Host {
    static final String PACKAGE = "com.ixlerel.dev14581.app648897";

    final Application app = RuntimeEnvironment.getApplication();
    final AudioService audioService;
    final AudioCacheService cacheService;
    /**
     * Every start intent that settle has delivered, in order, for tests to inspect.
     */
    final List<Intent> started = new ArrayList<>();
    /**
     * Set by launch; screen() and the row and dialog helpers need a launched screen.
     */
    ActivityController<? extends Activity> controller;

    Host() {
        // The cache maps are kept per process; each host starts with none.
        AudioCacheService.putCache("audio_cache.dat", null);
        audioService = Robolectric.buildService(AudioService.class).create().get();
        cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        // Both actions bind to the same audio service instance, so a screen that binds with either
        // one gets this instance.
        for (String action : new String[] {"audio.action.START", "audio.action.PLAY"}) {
            bind(new Intent(PACKAGE + "." + action, null, app, AudioService.class), audioService);
        }
        bind(new Intent(PACKAGE + ".AudioCache.action.START", null, app, AudioCacheService.class), cacheService);
    }

    private void bind(Intent intent, Service service) {
        // Robolectric returns this binder when bindService is called with a matching intent, so
        // the intent here must match the one the screen binds with.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    /** Launches the screen with the launcher's intent and lets it settle. */
    <T extends Activity> T launch(String screen) throws Exception {
        return launch(screen, new Intent());
    }

    /** Launches the screen with the launcher's intent, carrying the extras of extras, and lets it settle. */
    <T extends Activity> T launch(String screen, Intent extras) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, PACKAGE + "." + screen).putExtras(extras);
        // Refuses a class that is not resolvable as a launcher activity, so a wrong screen name
        // fails here with its name.
        if (app.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new IllegalArgumentException(screen + " is not a launcher screen");
        }
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(PACKAGE + "." + screen);
        // setup takes the activity through create, start, resume and visible, as a launcher start
        // would.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controller = c;
        settle();
        return c.get();
    }

    /** Runs every service start and main-thread message until none is left. */
    void settle() throws Exception {
        // At most 50 rounds, so a screen that keeps starting services cannot loop forever; it
        // returns early once a round finds no pending start.
        for (int round = 0; round < 50; round++) {
            // Idling first lets posted work queue more starts before the next start is taken.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            started.add(intent);
            deliver(intent);
        }
    }

    private void deliver(Intent intent) throws Exception {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        // Starts for the two long-running services go to the bound instances with start id 1; any
        // other IntentService gets a new instance whose onHandleIntent runs at once; starts of any
        // other type are recorded but not run.
        if (type == AudioService.class) {
            audioService.onStartCommand(intent, 0, 1);
        } else if (type == AudioCacheService.class) {
            cacheService.onStartCommand(intent, 0, 1);
        } else if (IntentService.class.isAssignableFrom(type)) {
            @SuppressWarnings("unchecked")
            Service worker = Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().get();
            Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
            // onHandleIntent is protected in IntentService, so it has to be made accessible before
            // the reflective call.
            handle.setAccessible(true);
            handle.invoke(worker, intent);
        }
    }

    /** Ends the screen and the services, so none hears a later test's broadcasts. */
    void close() {
        if (controller != null) {
            // The screen is torn down first, so settle still delivers its last requests before the
            // services are destroyed.
            controller.pause().stop().destroy();
        }
        try {
            settle();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        audioService.onDestroy();
        cacheService.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    Activity screen() {
        return controller.get();
    }

    View row(int position) {
        // The row must be laid out: findViewHolderForAdapterPosition finds only positions that
        // have a bound view holder.
        return ((RecyclerView) screen().findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses a row and picks the entry of the given group from its context menu. */
    void rowMenu(int position, int group) throws Exception {
        screen().onContextItemSelected(rowMenuItem(position, group));
        settle();
    }

    /** The entry of the given group in a row's context menu. */
    MenuItem rowMenuItem(int position, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen());
        // Fills a fresh menu the way a long press would, without the gesture, by asking the row to
        // create its context menu.
        row(position).createContextMenu(menu);
        MenuItem picked = null;
        // If several entries belong to the group, the last one is kept.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                picked = menu.getItem(i);
            }
        }
        assertNotNull("no entry of group " + group, picked);
        return picked;
    }

    /**
     * Presses the positive button of a support AlertDialog; any other dialog type fails the cast.
     */
    void close(Dialog dialog) throws Exception {
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Robolectric prepares a managed dialog only when it creates it, where Android prepares it
        // at every showDialog.
        screen().removeDialog(2);
        settle();
    }

    /** All the texts a dialog shows. */
    static String shown(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        // Only visible fields are joined, one per line, so hidden fields add nothing to the text.
        for (int id : new int[] {R.id.title_text, R.id.artist_text, R.id.album_text, R.id.year_text, R.id.shoutcast_text, R.id.description_text}) {
            TextView view = (TextView) dialog.findViewById(id);
            if (view.getVisibility() == View.VISIBLE) {
                text.append(view.getText()).append('\n');
            }
        }
        return text.toString();
    }

    /** Opens a row's track info and waits for the dialog whose title holds the given text. */
    Dialog trackInfo(int row, String title) throws Exception {
        rowMenu(row, 6);
        return trackInfoShowing(title);
    }

    /** Waits for the track info dialog whose title holds the given text. */
    Dialog trackInfoShowing(String title) throws Exception {
        // Tries up to 200 times, sleeping 20 ms and settling between tries (about four seconds),
        // because the dialog may appear only after background work ends; matching on the title
        // skips a dialog that still shows another track.
        for (int i = 0; i < 200; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing()
                    && ((TextView) dialog.findViewById(R.id.title_text)).getText().toString().contains(title)) {
                return dialog;
            }
            Thread.sleep(20);
            settle();
        }
        throw new AssertionError("No track info showing " + title);
    }
}
