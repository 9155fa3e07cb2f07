package com.ixlerel.dev14581.app648897;

import android.widget.Toast;

final class Audioplayer_1585491092_19c2bd1d15$19 implements Runnable {
    final Audioplayer_1585491092_19c2bd1d15 this$0;

    Audioplayer_1585491092_19c2bd1d15$19(Audioplayer_1585491092_19c2bd1d15 activity) {
        this$0 = activity;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // A duration value of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
