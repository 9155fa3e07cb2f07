/*
 * Shows the track-info dialog for one AudioItem using only its title and description, with artist,
 * album, year and the Shoutcast field left blank, after removing the progress dialog and clearing
 * the pending task and item.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491099_adc8ad78ee$18
    implements Runnable
{

    final Audioplayer_1585491099_adc8ad78ee outer;
    final AudioItem item;

    @Override
    public final void run()
    {
        outer.removeDialog(Audioplayer_1585491099_adc8ad78ee.DIALOG_GETTING_TRACK_INFO);
        outer.pendingMetadataTask = null;
        outer.pendingTrackItem = null;
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        // The scroll reset and the showing flag match what the fetched-info callback sets.
        outer.trackInfoScrollY = 0;
        outer.trackInfoShowing = true;
        outer.showDialog(Audioplayer_1585491099_adc8ad78ee.DIALOG_TRACK_INFO);
    }

    Audioplayer_1585491099_adc8ad78ee$18(Audioplayer_1585491099_adc8ad78ee activity, AudioItem item)
    {
        outer = activity;
        this.item = item;
    }
}
