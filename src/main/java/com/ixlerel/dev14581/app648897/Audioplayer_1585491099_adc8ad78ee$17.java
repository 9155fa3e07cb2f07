package com.ixlerel.dev14581.app648897;

/**
 * Fills the activity's track-info fields for the captured item and shows dialog 2 after removing
 * dialog 3.
 */
final class Audioplayer_1585491099_adc8ad78ee$17 implements DialogCallback
{

    final Audioplayer_1585491099_adc8ad78ee this_0;
    final AudioItem val$item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this_0.removeDialog(3);
        this_0.pendingMetadataTask = null;
        this_0.trackInfoTitle = val$item.title;
        // Null track info blanks artist, album and year, so values from a previously shown track
        // do not remain.
        if (trackinfo != null)
        {
            this_0.trackInfoArtist = trackinfo.artist;
            this_0.trackInfoAlbum = trackinfo.album;
            this_0.trackInfoYear = trackinfo.year;
        } else
        {
            this_0.trackInfoArtist = "";
            this_0.trackInfoAlbum = "";
            this_0.trackInfoYear = "";
        }
        // Shoutcast is always cleared. The description comes from the item, not from the track
        // info.
        this_0.trackInfoShoutcast = "";
        this_0.trackInfoDescription = val$item.description;
        this_0.trackInfoScrollY = 0;
        this_0.trackInfoShowing = true;
        this_0.pendingTrackItem = null;
        this_0.showDialog(2);
    }

    Audioplayer_1585491099_adc8ad78ee$17(Audioplayer_1585491099_adc8ad78ee activity, AudioItem item)
    {
        this_0 = activity;
        val$item = item;
    }
}
