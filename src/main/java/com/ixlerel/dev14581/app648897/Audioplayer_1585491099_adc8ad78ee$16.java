package com.ixlerel.dev14581.app648897;

/**
 * Stream-info callback for one item. It forwards the info together with that item to the activity.
 */
final class Audioplayer_1585491099_adc8ad78ee$16 implements BadHtmlTask.TrackInfoCallback
{

    final Audioplayer_1585491099_adc8ad78ee this_0;
    final AudioItem val$item;

    @Override
    public final void onStreamInfo(StreamInfo streaminfo)
    {
        this_0.showTrackInfo(val$item, streaminfo);
    }

    @Override
    public final void onError(String message, int code)
    {
        // only the codes -3 and -1 keep their message
        if (code == -3 || code == -1)
            this_0.lastFetchedHtml = message;
    }

    Audioplayer_1585491099_adc8ad78ee$16(Audioplayer_1585491099_adc8ad78ee activity, AudioItem item)
    {
        this_0 = activity;
        val$item = item;
    }
}
