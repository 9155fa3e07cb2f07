/*
 * Ends a failed track-info fetch by removing the progress dialog and showing a long toast, using
 * the outer object as the Context and leaving the trackInfo fields untouched.
 */
package com.ixlerel.dev14581.app648897;

import android.widget.Toast;

final class Audioplayer_1585491099_adc8ad78ee$19
    implements Runnable
{

    final Audioplayer_1585491099_adc8ad78ee outer;

    @Override
    public final void run()
    {
        outer.removeDialog(Audioplayer_1585491099_adc8ad78ee.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1585491099_adc8ad78ee$19(Audioplayer_1585491099_adc8ad78ee activity)
    {
        outer = activity;
    }
}
