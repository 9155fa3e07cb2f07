/*
 * Callback for a BadHtmlTask started for one AudioItem: it hands stream info, together with that
 * item, to the outer object's showTrackInfo and keeps the error message in lastFetchedHtml.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491099_adc8ad78ee$16 implements BadHtmlTask.TrackInfoCallback
{

    final Audioplayer_1585491099_adc8ad78ee outer;
    final AudioItem item;

    @Override
    public final void onStreamInfo(StreamInfo streaminfo)
    {
        outer.showTrackInfo(item, streaminfo);
    }

    @Override
    public final void onError(String message, int code)
    {
        // only the codes -3 and -1 keep their message
        if (code == BadHtmlTask.ERROR_NO_STATUS_PAGE || code == BadHtmlTask.ERROR_BAD_HTML)
            outer.lastFetchedHtml = message;
    }

    Audioplayer_1585491099_adc8ad78ee$16(Audioplayer_1585491099_adc8ad78ee activity, AudioItem item)
    {
        outer = activity;
        this.item = item;
    }
}
