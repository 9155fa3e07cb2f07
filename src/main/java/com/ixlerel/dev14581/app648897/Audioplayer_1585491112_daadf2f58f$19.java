package com.ixlerel.dev14581.app648897;

import android.widget.Toast;

final class Audioplayer_1585491112_daadf2f58f$19
    implements Runnable
{

    final Audioplayer_1585491112_daadf2f58f this$0;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, com.ixlerel.dev14581.app648897.R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1585491112_daadf2f58f$19(Audioplayer_1585491112_daadf2f58f audioplayer)
    {
        this$0 = audioplayer;
    }
}
