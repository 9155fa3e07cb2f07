/*
 * Receives the tags a metadata read produced, or null when the source could not be read.
 */
package com.ixlerel.dev14581.app648897;

/** Receives the tags a metadata task read, or null when the source could not be read. */
interface DialogCallback {
    void onTrackInfo(TrackInfo info);
}
