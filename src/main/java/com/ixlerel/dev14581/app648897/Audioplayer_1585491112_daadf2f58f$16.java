/*
 * Reports the result of a track-info lookup for one AudioItem to the outer player.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491112_daadf2f58f$16
    implements BadHtmlTask.TrackInfoCallback
{

    final Audioplayer_1585491112_daadf2f58f outer;
    final AudioItem item;

    Audioplayer_1585491112_daadf2f58f$16(Audioplayer_1585491112_daadf2f58f audioplayer, AudioItem audioItem)
    {
        outer = audioplayer;
        item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo)
    {
        outer.showTrackInfo(item, streaminfo);
    }

    @Override
    public final void onError(String url, int code)
    {
        // Only these two error codes record the URL in lastBadHtml; other errors are ignored.
        if (code == BadHtmlTask.ERROR_NO_STATUS_PAGE || code == BadHtmlTask.ERROR_BAD_HTML)
            outer.lastBadHtml = url;
    }
}
