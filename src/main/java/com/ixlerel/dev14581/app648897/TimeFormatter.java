/*
 * Turns a millisecond count into clock text and treats negatives as zero, so 65000 gives 1:05 and
 * 3723000 gives 1:02:03.
 */
package com.ixlerel.dev14581.app648897;

/** Formats milliseconds as m:ss, or h:mm:ss from an hour up. */
final class TimeFormatter {
    private TimeFormatter() {
    }

    static String format(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format("%d:%02d", minutes, seconds % 60);
    }
}
