/*
 * Passes a BadHtmlTask result for one AudioItem on to the player. On success the stream info is
 * shown for that item through showTrackInfo. On failure only a missing status page or bad HTML
 * stores the returned html in lastBadHtml; any other error status is ignored, and nothing is
 * shown.
 */
package com.ixlerel.dev14581.app648897;

final class TrackLoadCallback implements BadHtmlTask.TrackInfoCallback {
	
	final Audioplayer_1585491096_41a07b9856 player;
	
	final AudioItem item;
	
	TrackLoadCallback(Audioplayer_1585491096_41a07b9856 player,
						AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	/**
	 * @see com.ixlerel.dev14581.app648897.BadHtmlTask.TrackInfoCallback#onStreamInfo(com.ixlerel.dev14581.app648897.StreamInfo)
	 */
	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		player.showTrackInfo(item, streamInfo);
	}

	/**
	 * @see com.ixlerel.dev14581.app648897.BadHtmlTask.TrackInfoCallback#onError(java.lang.String, int)
	 */
	@Override
	public final void onError(String html, int status) {
		if (status == BadHtmlTask.ERROR_NO_STATUS_PAGE || status == BadHtmlTask.ERROR_BAD_HTML)
		{
			player.lastBadHtml = html;
		}	
	}

}
