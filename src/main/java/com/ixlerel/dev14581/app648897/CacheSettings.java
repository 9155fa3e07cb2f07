/*
 * Fixed answers that make every cache feature on. Callers need no null or settings checks.
 */
package com.ixlerel.dev14581.app648897;

/** The app's fixed cache settings: downloads, keeping cached files and re-queueing queued items are all on. */
final class CacheSettings {
    private CacheSettings() {
    }

    /**
     * This always returns true, so any branch a caller takes when downloads are off is never
     * reached.
     */
    static boolean isDownloadAllowed() {
        return true;
    }

    static boolean isCacheEnabled() {
        return true;
    }

    static boolean isQueueEnabled() {
        return true;
    }
}
