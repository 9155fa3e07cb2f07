/*
 * Receives track info for one AudioItem and fills the outer player's track-info fields from it
 * before showing the track-info dialog.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491112_daadf2f58f$17
    implements DialogCallback
{

    final Audioplayer_1585491112_daadf2f58f outer;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // The progress dialog is removed and trackInfoTask cleared first, so no lookup is still
        // shown as running while the result dialog opens.
        outer.removeDialog(Audioplayer_1585491112_daadf2f58f.PROGRESS_DIALOG_GETTING_TRACK_INFO);
        outer.trackInfoTask = null;
        outer.trackInfoTitle = item.title;
        if (trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else
        {
            // With no track info, artist, album and year become empty strings, and title and
            // description come from the item.
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.trackInfoItem = null;
        outer.showDialog(Audioplayer_1585491112_daadf2f58f.DIALOG_TRACK_INFO);
    }

    Audioplayer_1585491112_daadf2f58f$17(Audioplayer_1585491112_daadf2f58f audioplayer, AudioItem audioItem)
    {
        outer = audioplayer;
        item = audioItem;
    }
}
