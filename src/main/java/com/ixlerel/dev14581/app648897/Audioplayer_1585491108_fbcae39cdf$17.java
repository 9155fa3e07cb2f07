/*
 * Handles a track-info result for one item: it closes the progress dialog, drops the task
 * reference, fills the player's info fields and opens the track-info dialog.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491108_fbcae39cdf$17 implements DialogCallback {
    final Audioplayer_1585491108_fbcae39cdf owner;
    final AudioItem item;

    Audioplayer_1585491108_fbcae39cdf$17(final Audioplayer_1585491108_fbcae39cdf audioplayer_1585491108_fbcae39cdf, final AudioItem audioItem) {
        this.owner = audioplayer_1585491108_fbcae39cdf;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo ti) {
        this.owner.removeDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO_PROGRESS);
        this.owner.trackInfoTask = null;
        this.owner.infoTitle = this.item.title;
        // A null result blanks artist, album and genre rather than leaving values from an earlier
        // track.
        if (ti != null) {
            this.owner.infoArtist = ti.artist;
            this.owner.infoAlbum = ti.album;
            this.owner.infoGenre = ti.genre;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        // Fields that TrackInfo does not provide are always reset, and the scroll goes back to 0
        // so the dialog opens at the top.
        this.owner.infoShoutcast = "";
        this.owner.infoYear = "";
        this.owner.infoTagTitle = "";
        this.owner.infoDescription = "";
        this.owner.infoUrl = this.item.uri;
        this.owner.infoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.pendingTrackInfoItem = null;
        this.owner.showDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO);
    }
}
