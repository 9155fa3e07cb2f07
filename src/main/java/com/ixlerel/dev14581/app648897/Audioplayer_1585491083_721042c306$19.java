/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be fetched,
 * using the outer activity as the context.
 */
package com.ixlerel.dev14581.app648897;

import android.widget.Toast;

final class Audioplayer_1585491083_721042c306$19
	implements Runnable
{
	final Audioplayer_1585491083_721042c306 outer;

	Audioplayer_1585491083_721042c306$19(
		Audioplayer_1585491083_721042c306 audioplayer_1585491083_721042c306)
	{
		outer = audioplayer_1585491083_721042c306;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
