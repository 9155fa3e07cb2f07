package com.ixlerel.dev14581.app648897;

/** Marker for what holds or tracks the download cache's state. */
interface CacheState {
}
