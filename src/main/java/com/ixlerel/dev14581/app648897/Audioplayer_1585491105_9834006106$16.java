/*
 * Callback for one activity and one audio item: stream info is passed to the activity's
 * prepareTrackInfo for that item, and on error the activity records the URL in lastBadHtml.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491105_9834006106$16 implements BadHtmlTask.TrackInfoCallback {
	final Audioplayer_1585491105_9834006106 outer;
	final AudioItem item;

	Audioplayer_1585491105_9834006106$16(Audioplayer_1585491105_9834006106 activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		outer.prepareTrackInfo(item, streamInfo);
	}

	@Override
	public final void onError(String url, int code) {
		// Other error codes are dropped with no effect.
		if (code == BadHtmlTask.ERROR_NO_STATUS_PAGE || code == BadHtmlTask.ERROR_BAD_HTML) {
			outer.lastBadHtml = url;
		}
	}
}
