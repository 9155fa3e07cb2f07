/*
 * Keeps a cancel flag that one thread sets and another thread polls.
 */
package com.ixlerel.dev14581.app648897;

/** A cache task whose cancel flag is written on one thread and polled on another. */
class CancellableCacheTask implements CacheTask {
    /**
     * volatile makes a cancel from one thread visible to a worker polling on another thread
     * without a lock.
     */
    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
