/*
 * A cache save or load that another thread may cancel. The worker polls isCancelled() while it
 * runs.
 */
package com.ixlerel.dev14581.app648897;

/** A cache save or load that another thread may cancel; the worker polls isCancelled(). */
interface CacheTask {
    void cancel();

    boolean isCancelled();
}
