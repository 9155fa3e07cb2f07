/*
 * Shows the track-info dialog for one item with only its title and URI. It first closes the
 * progress dialog and clears the task and pending item, then sets every other info field empty and
 * resets the scroll to 0.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491108_fbcae39cdf$18 implements Runnable {
    final Audioplayer_1585491108_fbcae39cdf owner;
    final AudioItem item;

    Audioplayer_1585491108_fbcae39cdf$18(final Audioplayer_1585491108_fbcae39cdf audioplayer_1585491108_fbcae39cdf, final AudioItem audioItem) {
        this.owner = audioplayer_1585491108_fbcae39cdf;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO_PROGRESS);
        this.owner.trackInfoTask = null;
        this.owner.pendingTrackInfoItem = null;
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoYear = "";
        this.owner.infoShoutcast = "";
        this.owner.infoTagTitle = "";
        this.owner.infoGenre = "";
        this.owner.infoDescription = "";
        this.owner.infoUrl = this.item.uri;
        this.owner.infoScrollY = 0;
        // showingTrackInfo is set before showDialog, as in the track-info result callback.
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO);
    }
}
