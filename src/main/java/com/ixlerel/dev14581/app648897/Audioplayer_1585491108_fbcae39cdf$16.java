/*
 * Callback tied to one player and one audio item from a track-info lookup. Stream info is passed
 * to the player's showTrackInfo for that item, and some errors leave their message in the player's
 * lastBadHtml.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491108_fbcae39cdf$16 implements BadHtmlTask.TrackInfoCallback {
    final Audioplayer_1585491108_fbcae39cdf owner;
    /**
     * The item whose info was requested, passed back with each stream-info result.
     */
    final AudioItem item;

    Audioplayer_1585491108_fbcae39cdf$16(final Audioplayer_1585491108_fbcae39cdf audioplayer_1585491108_fbcae39cdf, final AudioItem audioItem) {
        this.owner = audioplayer_1585491108_fbcae39cdf;
        this.item = audioItem;
    }

    @Override
    public final void onStreamInfo(final StreamInfo si) {
        this.owner.showTrackInfo(this.item, si);
    }

    @Override
    public final void onError(final String errorMsg, final int code) {
        // Only error codes -3 and -1 keep the message in lastBadHtml. Other codes are ignored.
        if (code == BadHtmlTask.ERROR_NO_STATUS_PAGE || code == BadHtmlTask.ERROR_BAD_HTML) {
            this.owner.lastBadHtml = errorMsg;
        }
    }
}
