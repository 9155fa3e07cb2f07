/*
 * Fallback that opens the track-info dialog with no tag data: only the item's title and
 * description are filled, and every other info field is blanked.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491092_19c2bd1d15$18 implements Runnable {
    final Audioplayer_1585491092_19c2bd1d15 outer;
    final AudioItem item;

    Audioplayer_1585491092_19c2bd1d15$18(Audioplayer_1585491092_19c2bd1d15 activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO_PROGRESS);
        // Clearing the task and the pending item before the dialog is shown marks the lookup as
        // finished.
        outer.trackInfoTask = null;
        outer.pendingTrackInfoItem = null;
        outer.infoTitle = item.title;
        outer.infoTagTitle = "";
        outer.infoYear = "";
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoShoutcast = "";
        outer.infoGenre = "";
        outer.infoUrl = "";
        outer.infoDescription = item.description;
        // Each dialog starts scrolled to the top.
        outer.infoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO);
    }
}
