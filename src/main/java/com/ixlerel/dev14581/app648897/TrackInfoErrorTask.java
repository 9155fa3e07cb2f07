/*
 * Ends a failed track-info request by removing the progress dialog and showing a long toast with
 * the unable-to-get-track-info message, using the owner as the toast's context.
 */
package com.ixlerel.dev14581.app648897;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	
	private final Audioplayer_1585491089_3122de794e owner;

	TrackInfoErrorTask(Audioplayer_1585491089_3122de794e owner) {
		
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		
		this.owner.removeDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO_PROGRESS);
		
		Toast.makeText(
				this.owner,
	            R.string.unable_to_get_track_info,
	            Toast.LENGTH_LONG).show();
	}
}
