package com.ixlerel.dev14581.app648897;

/**
 * Callback for a stream info lookup on one item. Only a missing status page and bad HTML are stored
 * in lastBadHtml; other errors are dropped.
 */
final class Audioplayer_1585491086_addb1842bc$16 implements BadHtmlTask.TrackInfoCallback {
    final Audioplayer_1585491086_addb1842bc outer;
    final AudioItem item;

    Audioplayer_1585491086_addb1842bc$16(Audioplayer_1585491086_addb1842bc outer, AudioItem audioItem) {
        this.outer = outer;
        this.item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        this.outer.showTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onError(String error, int errorType) {
        if (errorType == BadHtmlTask.ERROR_NO_STATUS_PAGE || errorType == BadHtmlTask.ERROR_BAD_HTML) {
            this.outer.lastBadHtml = error;
        }
    }
}
