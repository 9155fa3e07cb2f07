/*
 * Closes the please-wait dialog and shows the unable_to_get_track_info string as a long toast over
 * the activity.
 */
package com.ixlerel.dev14581.app648897;

import android.widget.Toast;

final class Audioplayer_1585491105_9834006106$19 implements Runnable {
	final Audioplayer_1585491105_9834006106 outer;

	Audioplayer_1585491105_9834006106$19(Audioplayer_1585491105_9834006106 activity) {
		outer = activity;
	}

	@Override
	public final void run() {
		outer.removeDialog(Audioplayer_1585491105_9834006106.dialogPleaseWait);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
