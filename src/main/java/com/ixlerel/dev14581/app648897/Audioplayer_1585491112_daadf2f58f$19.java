/*
 * Closes the track-info progress dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.ixlerel.dev14581.app648897;

import android.widget.Toast;

final class Audioplayer_1585491112_daadf2f58f$19
    implements Runnable
{

    final Audioplayer_1585491112_daadf2f58f outer;

    @Override
    public final void run()
    {
        outer.removeDialog(Audioplayer_1585491112_daadf2f58f.PROGRESS_DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(outer, com.ixlerel.dev14581.app648897.R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1585491112_daadf2f58f$19(Audioplayer_1585491112_daadf2f58f audioplayer)
    {
        outer = audioplayer;
    }
}
