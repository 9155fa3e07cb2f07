/*
 * Repeats a task on the main looper every 500 ms until stopped. The first run comes one interval
 * after start, not at once.
 */
package com.ixlerel.dev14581.app648897;

import android.os.Handler;
import android.os.Looper;

/** Runs a task every half second on the main thread while started; start() and stop() may repeat. */
final class BlinkTimer {
    static final int INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private boolean running;

    BlinkTimer(final Runnable task) {
        tick = new Runnable() {
            @Override
            public void run() {
                task.run();
                // The tick reposts itself after the task returns, so the period is measured from
                // the end of one run to the start of the next.
                handler.postDelayed(this, INTERVAL_MS);
            }
        };
    }

    void start() {
        // The flag stops a second start from posting a second chain of ticks.
        if (!running) {
            running = true;
            handler.postDelayed(tick, INTERVAL_MS);
        }
    }

    void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
