/*
 * Receives a cache entry's key and its new state each time the state changes.
 */
package com.ixlerel.dev14581.app648897;

/** Hears every status change of a cache entry. */
interface CacheListener {
    void onStatusChanged(String key, CacheItem.CacheState status);
}
