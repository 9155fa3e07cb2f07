package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491112_daadf2f58f$18
    implements Runnable
{

    final Audioplayer_1585491112_daadf2f58f this$0;
    final AudioItem val$audioItem;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.trackInfoTask = null;
        this$0.trackInfoItem = null;
        this$0.trackInfoTitle = val$audioItem.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$audioItem.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    Audioplayer_1585491112_daadf2f58f$18(Audioplayer_1585491112_daadf2f58f audioplayer, AudioItem audioItem)
    {
        this$0 = audioplayer;
        val$audioItem = audioItem;
    }
}
