/*
 * Hands out increasing request codes from one shared atomic counter.
 */
package com.ixlerel.dev14581.app648897;

import java.util.concurrent.atomic.AtomicInteger;

/** Request codes unique in the process, so PendingIntents that differ only in extras are not reused. */
final class RequestCodes {
    private static final AtomicInteger LAST = new AtomicInteger();

    private RequestCodes() {
    }

    static int next() {
        // The counter starts at zero, so the first code is 1; the atomic increment keeps two
        // threads from getting the same code.
        return LAST.incrementAndGet();
    }
}
