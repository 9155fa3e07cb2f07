/*
 * Lists the states a playlist manager can be in, from loading and expanding through saving.
 */
package com.ixlerel.dev14581.app648897;

/** Where a playlist manager stands with its playlist; persisted by name. */
public enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
