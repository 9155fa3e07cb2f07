/*
 * Shows the track-info dialog for one AudioItem using only its title and description, with empty
 * artist, album, year and Shoutcast fields and the scroll reset to the top.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491112_daadf2f58f$18
    implements Runnable
{

    final Audioplayer_1585491112_daadf2f58f outer;
    final AudioItem item;

    @Override
    public final void run()
    {
        outer.removeDialog(Audioplayer_1585491112_daadf2f58f.PROGRESS_DIALOG_GETTING_TRACK_INFO);
        outer.trackInfoTask = null;
        outer.trackInfoItem = null;
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(Audioplayer_1585491112_daadf2f58f.DIALOG_TRACK_INFO);
    }

    Audioplayer_1585491112_daadf2f58f$18(Audioplayer_1585491112_daadf2f58f audioplayer, AudioItem audioItem)
    {
        outer = audioplayer;
        item = audioItem;
    }
}
