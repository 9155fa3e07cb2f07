/*
 * Closes the track-info progress dialog and shows a long toast saying the track info could not be
 * obtained, leaving the player's pending task and item as they are.
 */
package com.ixlerel.dev14581.app648897;

import android.widget.Toast;

final class Audioplayer_1585491016_1efeb23573$19 implements Runnable {
    final Audioplayer_1585491016_1efeb23573 audioplayer;

    Audioplayer_1585491016_1efeb23573$19(final Audioplayer_1585491016_1efeb23573 audioplayer) {
        this.audioplayer = audioplayer;
    }

    @Override
	public final void run() {
        audioplayer.removeDialog(Audioplayer_1585491016_1efeb23573.ID_GETTING_TRACK_INFO);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
