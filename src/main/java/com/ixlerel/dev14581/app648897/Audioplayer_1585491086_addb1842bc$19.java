/*
 * Removes the track info progress dialog and shows a long toast. Unlike the other track info
 * paths, it leaves trackInfoTask, pendingTrackInfoItem and the info fields unchanged.
 */
package com.ixlerel.dev14581.app648897;

import android.widget.Toast;

final class Audioplayer_1585491086_addb1842bc$19 implements Runnable {
    final Audioplayer_1585491086_addb1842bc outer;

    Audioplayer_1585491086_addb1842bc$19(Audioplayer_1585491086_addb1842bc outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO_PROGRESS);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
