package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491112_daadf2f58f$16
    implements BadHtmlTask.TrackInfoCallback
{

    final Audioplayer_1585491112_daadf2f58f this$0;
    final AudioItem val$audioItem;

    Audioplayer_1585491112_daadf2f58f$16(Audioplayer_1585491112_daadf2f58f audioplayer, AudioItem audioItem)
    {
        this$0 = audioplayer;
        val$audioItem = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo)
    {
        this$0.showTrackInfo(val$audioItem, streaminfo);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only error codes -3 and -1 keep the text in lastBadHtml; any other error is dropped
        // here.
        if (i == -3 || i == -1)
            this$0.lastBadHtml = s;
    }
}
