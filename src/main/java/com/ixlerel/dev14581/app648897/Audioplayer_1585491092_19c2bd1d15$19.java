/*
 * Error path for a track-info lookup: it drops the progress dialog and tells the user, in a long
 * toast, that track info could not be fetched.
 */
package com.ixlerel.dev14581.app648897;

import android.widget.Toast;

final class Audioplayer_1585491092_19c2bd1d15$19 implements Runnable {
    final Audioplayer_1585491092_19c2bd1d15 outer;

    Audioplayer_1585491092_19c2bd1d15$19(Audioplayer_1585491092_19c2bd1d15 activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO_PROGRESS);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
