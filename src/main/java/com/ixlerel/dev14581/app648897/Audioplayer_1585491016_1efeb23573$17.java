/*
 * Handles a finished track-info request for one audio item. It closes the progress dialog, clears
 * the pending task and item, fills the player's track-info fields from the item and the result,
 * and opens the track-info dialog.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491016_1efeb23573$17 implements DialogCallback {
    final Audioplayer_1585491016_1efeb23573 audioplayer;
    final AudioItem audioItem;

    Audioplayer_1585491016_1efeb23573$17(final Audioplayer_1585491016_1efeb23573 audioplayer, final AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
	public final void onTrackInfo(TrackInfo trackInfo) {
        audioplayer.removeDialog(Audioplayer_1585491016_1efeb23573.ID_GETTING_TRACK_INFO);
        audioplayer.pendingTask = null;
        audioplayer.trackInfoTitle = audioItem.title;
        // A null result still opens the dialog, with artist, album and year set to empty strings.
        if (trackInfo != null) {
            audioplayer.trackInfoArtist = trackInfo.artist;
            audioplayer.trackInfoAlbum = trackInfo.album;
            audioplayer.trackInfoYear = trackInfo.year;
        } else {
            audioplayer.trackInfoArtist = "";
            audioplayer.trackInfoAlbum = "";
            audioplayer.trackInfoYear = "";
        }
        // The shoutcast text is cleared and the scroll position reset to the top, so the dialog
        // opens fresh for this item.
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = audioItem.description;
        audioplayer.trackInfoScrollY = 0;
        audioplayer.showingTrackInfo = true;
        audioplayer.pendingItem = null;
        audioplayer.showDialog(Audioplayer_1585491016_1efeb23573.ID_TRACK_INFO);
    }
}
