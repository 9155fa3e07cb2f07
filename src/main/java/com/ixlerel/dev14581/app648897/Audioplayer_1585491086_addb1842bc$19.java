package com.ixlerel.dev14581.app648897;

import android.widget.Toast;

final class Audioplayer_1585491086_addb1842bc$19 implements Runnable {
    final /* synthetic */ Audioplayer_1585491086_addb1842bc outer_Audioplayer_1585491086_addb1842bc;

    Audioplayer_1585491086_addb1842bc$19(Audioplayer_1585491086_addb1842bc this$0) {
        this.outer_Audioplayer_1585491086_addb1842bc = this$0;
    }

    @Override
    public final void run() {
        this.outer_Audioplayer_1585491086_addb1842bc.removeDialog(3);
        // Dialog 3 is removed before the toast is shown. A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.outer_Audioplayer_1585491086_addb1842bc, R.string.unable_to_get_track_info, 1).show();
    }
}
