/*
 * Checks three small helpers on their own: the clock text from TimeFormatter, the repeating
 * BlinkTimer tick on the main looper, and the column count that ColumnGridLayoutManager picks from
 * its list's width.
 */
package com.ixlerel.dev14581.app648897;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseHelpersTest {
    @Test
    public void timesShowMinutesAndSecondsAndHoursFromAnHourUp() {
        assertEquals("0:00", TimeFormatter.format(0));
        // A negative input is treated as zero, so no minus sign is printed.
        assertEquals("0:00", TimeFormatter.format(-1));
        assertEquals("1:05", TimeFormatter.format(65000));
        // 3599999 ms is 3599 whole seconds, one second short of an hour, so no hour field appears.
        assertEquals("59:59", TimeFormatter.format(3599999));
        assertEquals("1:02:03", TimeFormatter.format(3723000));
    }

    @Test
    public void theBlinkTicksWhileStartedOnceEvenIfStartedTwiceAndStopsOnStop() {
        final AtomicInteger ticks = new AtomicInteger();
        BlinkTimer timer = new BlinkTimer(ticks::incrementAndGet);
        timer.start();
        // A second start must not add a second tick loop: four intervals still give exactly four
        // ticks.
        timer.start();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4 * BlinkTimer.INTERVAL_MS));
        assertEquals(4, ticks.get());

        timer.stop();
        // After stop, no tick arrives however long the looper runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4 * BlinkTimer.INTERVAL_MS));
        assertEquals(4, ticks.get());
    }

    @Test
    public void theGridColumnCountFollowsTheListWidth() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        RecyclerView wide = new RecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
        wide.setLayoutManager(manager);

        // At twice the screen width, a manager built with 2 gives 4 columns, so the count grows
        // with the width.
        root.addView(wide, new FrameLayout.LayoutParams(2 * screenWidth, 100));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, manager.getSpanCount());

        // Attached again to a list of the screen's width, it goes back to the count that fits.
        root.removeView(wide);
        // Detached from the first list before reuse, because a layout manager can serve only one
        // RecyclerView at a time.
        wide.setLayoutManager(null);
        RecyclerView narrow = new RecyclerView(activity);
        narrow.setLayoutManager(manager);
        root.addView(narrow, new FrameLayout.LayoutParams(screenWidth, 100));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, manager.getSpanCount());
    }
}
