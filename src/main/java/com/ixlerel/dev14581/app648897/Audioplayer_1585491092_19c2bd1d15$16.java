/*
 * Adapts a track-info lookup for one audio item: stream info is handed, with that item, to the
 * activity's showTrackInfo, while errors only update a field.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491092_19c2bd1d15$16 implements BadHtmlTask.TrackInfoCallback {
    final Audioplayer_1585491092_19c2bd1d15 outer;
    final AudioItem item;

    Audioplayer_1585491092_19c2bd1d15$16(Audioplayer_1585491092_19c2bd1d15 activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        outer.showTrackInfo(item, streamInfo);
    }

    /**
     * Any other code leaves lastBadHtml at its earlier value.
     */
    @Override
    public final void onError(String message, int code) {
        // only these error codes keep their message
        if (code == BadHtmlTask.ERROR_NO_STATUS_PAGE || code == BadHtmlTask.ERROR_BAD_HTML) outer.lastBadHtml = message;
    }
}
