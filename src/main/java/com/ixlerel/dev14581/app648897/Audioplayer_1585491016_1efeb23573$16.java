/*
 * Receives the result of a track-info lookup for one audio item and passes stream info, with that
 * item, to the player's showTrackInfo.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491016_1efeb23573$16 implements BadHtmlTask.TrackInfoCallback {
    final Audioplayer_1585491016_1efeb23573 audioplayer;
    final AudioItem audioItem;

    Audioplayer_1585491016_1efeb23573$16(final Audioplayer_1585491016_1efeb23573 audioplayer, final AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
	public final void onStreamInfo(StreamInfo info) {
        audioplayer.showTrackInfo(audioItem, info);
    }

    @Override
	public final void onError(String result, int code) {
        // Only these two error codes store the result text; any other code leaves lastBadHtml
        // unchanged.
        if (code == BadHtmlTask.ERROR_NO_STATUS_PAGE || code == BadHtmlTask.ERROR_BAD_HTML)
            audioplayer.lastBadHtml = result;
    }
}
