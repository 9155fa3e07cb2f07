/*
 * Runs when track information could not be fetched: closes the progress dialog of the given
 * Audioplayer_1585491096_41a07b9856 and shows a long toast saying so.
 */
package com.ixlerel.dev14581.app648897;

import android.widget.Toast;

final class TrackErrorRunnable implements Runnable {

	final Audioplayer_1585491096_41a07b9856 player;

	TrackErrorRunnable(Audioplayer_1585491096_41a07b9856 owner) {
		player = owner;
	}

	@Override
	public final void run() {
		player.removeDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO_PROGRESS);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
