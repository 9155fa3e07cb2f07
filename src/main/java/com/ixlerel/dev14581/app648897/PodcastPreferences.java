/*
 * Reads the player type from the app's private "PodcastPreferences" store and falls back to STREAM
 * whenever no valid choice is found.
 */
package com.ixlerel.dev14581.app648897;

import android.content.Context;

/** The player settings kept in the app's preferences. */
final class PodcastPreferences {
    private PodcastPreferences() {
    }

    static PlayerType getPlayerType(Context context) {
        String name = context.getSharedPreferences("PodcastPreferences", Context.MODE_PRIVATE)
                .getString("PLAYER_TYPE", PlayerType.STREAM.name());
        // Both a missing key, through the default, and a stored name that no constant matches,
        // through the caught exception, end at STREAM.
        try {
            return PlayerType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return PlayerType.STREAM;
        }
    }
}
