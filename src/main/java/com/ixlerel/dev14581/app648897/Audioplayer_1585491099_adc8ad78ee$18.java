package com.ixlerel.dev14581.app648897;

/**
 * Shows the same track-info dialog without any track info. Only the item's title and description
 * are kept, and the other fields are blanked.
 */
final class Audioplayer_1585491099_adc8ad78ee$18
    implements Runnable
{

    final Audioplayer_1585491099_adc8ad78ee this_0;
    final AudioItem val$item;

    @Override
    public final void run()
    {
        this_0.removeDialog(3);
        this_0.pendingMetadataTask = null;
        this_0.pendingTrackItem = null;
        this_0.trackInfoTitle = val$item.title;
        this_0.trackInfoArtist = "";
        this_0.trackInfoAlbum = "";
        this_0.trackInfoYear = "";
        this_0.trackInfoShoutcast = "";
        this_0.trackInfoDescription = val$item.description;
        this_0.trackInfoScrollY = 0;
        this_0.trackInfoShowing = true;
        this_0.showDialog(2);
    }

    Audioplayer_1585491099_adc8ad78ee$18(Audioplayer_1585491099_adc8ad78ee activity, AudioItem item)
    {
        this_0 = activity;
        val$item = item;
    }
}
