/*
 * Takes a track info lookup result for one item and shows it. It removes the progress dialog,
 * clears the running task and the pending item, fills the outer's info fields, then opens
 * DIALOG_TRACK_INFO.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491086_addb1842bc$17 implements DialogCallback {
    final Audioplayer_1585491086_addb1842bc outer;
    final AudioItem item;

    Audioplayer_1585491086_addb1842bc$17(Audioplayer_1585491086_addb1842bc outer, AudioItem audioItem) {
        this.outer = outer;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo streamInfo) {
        this.outer.removeDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO_PROGRESS);
        this.outer.trackInfoTask = null;
        this.outer.infoTitle = this.item.title;
        // A null result blanks artist, album and year instead of keeping values from an earlier
        // lookup.
        if (streamInfo != null) {
            this.outer.infoArtist = streamInfo.artist;
            this.outer.infoAlbum = streamInfo.album;
            this.outer.infoYear = streamInfo.year;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoYear = "";
        }
        // The stream status is always blank, even when stream info is present.
        this.outer.infoShoutcast = "";
        // Title and description always come from the item, not from the lookup result.
        this.outer.infoDescription = this.item.description;
        this.outer.infoTagTitle = "";
        this.outer.infoGenre = "";
        this.outer.infoUrl = "";
        this.outer.infoScrollY = 0;
        this.outer.showingTrackInfo = true;
        this.outer.pendingTrackInfoItem = null;
        this.outer.showDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO);
    }
}
