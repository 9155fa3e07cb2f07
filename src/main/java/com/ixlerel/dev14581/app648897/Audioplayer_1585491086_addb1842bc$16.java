package com.ixlerel.dev14581.app648897;

/**
 * Callback for a stream info lookup on one item. Only error types -3 and -1 are stored in
 * streamError; other errors are dropped.
 */
final class Audioplayer_1585491086_addb1842bc$16 implements BadHtmlTask.TrackInfoCallback {
    final /* synthetic */ Audioplayer_1585491086_addb1842bc outer_Audioplayer_1585491086_addb1842bc;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1585491086_addb1842bc$16(Audioplayer_1585491086_addb1842bc this$0, AudioItem audioItem) {
        this.outer_Audioplayer_1585491086_addb1842bc = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        this.outer_Audioplayer_1585491086_addb1842bc.showTrackInfo(this.val$item, streamInfo);
    }

    @Override
    public final void onError(String error, int errorType) {
        if (errorType == -3 || errorType == -1) {
            this.outer_Audioplayer_1585491086_addb1842bc.lastBadHtml = error;
        }
    }
}
