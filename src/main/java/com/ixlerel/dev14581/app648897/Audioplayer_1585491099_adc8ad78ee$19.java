package com.ixlerel.dev14581.app648897;

import android.widget.Toast;

/**
 * Removes dialog 3 and tells the user that the track info could not be fetched.
 */
final class Audioplayer_1585491099_adc8ad78ee$19
    implements Runnable
{

    final Audioplayer_1585491099_adc8ad78ee this_0;

    @Override
    public final void run()
    {
        this_0.removeDialog(3);
        Toast.makeText(this_0, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1585491099_adc8ad78ee$19(Audioplayer_1585491099_adc8ad78ee activity)
    {
        this_0 = activity;
    }
}
