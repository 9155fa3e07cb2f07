/*
 * Ends a track-info fetch for one AudioItem by removing the progress dialog, clearing the pending
 * task and item, copying the item's title and description and the fetched artist, album and year
 * into the outer object's trackInfo fields, and then showing the track-info dialog.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491099_adc8ad78ee$17 implements DialogCallback
{

    final Audioplayer_1585491099_adc8ad78ee outer;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(Audioplayer_1585491099_adc8ad78ee.DIALOG_GETTING_TRACK_INFO);
        outer.pendingMetadataTask = null;
        outer.trackInfoTitle = item.title;
        // A null result gives empty strings, not nulls, for artist, album and year.
        if (trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.trackInfoShowing = true;
        outer.pendingTrackItem = null;
        outer.showDialog(Audioplayer_1585491099_adc8ad78ee.DIALOG_TRACK_INFO);
    }

    Audioplayer_1585491099_adc8ad78ee$17(Audioplayer_1585491099_adc8ad78ee activity, AudioItem item)
    {
        outer = activity;
        this.item = item;
    }
}
