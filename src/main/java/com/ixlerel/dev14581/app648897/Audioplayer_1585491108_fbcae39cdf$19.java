/*
 * Closes the track-info progress dialog and shows a long toast with the unable_to_get_track_info
 * string, without opening any info dialog.
 */
package com.ixlerel.dev14581.app648897;

import android.widget.Toast;

final class Audioplayer_1585491108_fbcae39cdf$19 implements Runnable {
    final Audioplayer_1585491108_fbcae39cdf owner;

    Audioplayer_1585491108_fbcae39cdf$19(final Audioplayer_1585491108_fbcae39cdf audioplayer_1585491108_fbcae39cdf) {
        this.owner = audioplayer_1585491108_fbcae39cdf;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO_PROGRESS);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
