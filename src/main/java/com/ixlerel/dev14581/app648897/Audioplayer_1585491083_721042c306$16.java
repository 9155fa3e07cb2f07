/*
 * Track-info callback for the captured item: stream info is passed to outer's dialog, and an error
 * records the URL only for the no-status-page and bad-HTML codes.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491083_721042c306$16
	implements BadHtmlTask.TrackInfoCallback
{
	final Audioplayer_1585491083_721042c306 outer;
	final AudioItem item;

	Audioplayer_1585491083_721042c306$16(
		Audioplayer_1585491083_721042c306 audioplayer_1585491083_721042c306,
		AudioItem audioitem)
	{
		outer = audioplayer_1585491083_721042c306;
		item = audioitem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streaminfo)
	{
		outer.showTrackInfoDialog(item, streaminfo);
	}

	@Override
	public final void onError(String url, int code)
	{
		if (code == BadHtmlTask.ERROR_NO_STATUS_PAGE || code == BadHtmlTask.ERROR_BAD_HTML)
		{
			// Any other error code leaves lastBadHtml unchanged.
			outer.lastBadHtml = url;
			return;
		}
		else
		{
			return;
		}
	}
}
