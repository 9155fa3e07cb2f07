/*
 * Opens the track-info dialog for one audio item without looked-up data. After closing the
 * progress dialog and clearing the pending task and item, it takes title and description from the
 * item and sets artist, album, year and shoutcast to empty strings.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491016_1efeb23573$18 implements Runnable {
    final Audioplayer_1585491016_1efeb23573 audioplayer;
    final AudioItem audioItem;

    Audioplayer_1585491016_1efeb23573$18(final Audioplayer_1585491016_1efeb23573 audioplayer, final AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
	public final void run() {
        audioplayer.removeDialog(Audioplayer_1585491016_1efeb23573.ID_GETTING_TRACK_INFO);
        audioplayer.pendingTask = null;
        // Here the pending item is cleared before the fields are assigned, not after them as in
        // $17.
        audioplayer.pendingItem = null;
        audioplayer.trackInfoTitle = audioItem.title;
        audioplayer.trackInfoArtist = "";
        audioplayer.trackInfoAlbum = "";
        audioplayer.trackInfoYear = "";
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = audioItem.description;
        // Resetting the scroll position makes the dialog open at the top.
        audioplayer.trackInfoScrollY = 0;
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(Audioplayer_1585491016_1efeb23573.ID_TRACK_INFO);
    }
}
