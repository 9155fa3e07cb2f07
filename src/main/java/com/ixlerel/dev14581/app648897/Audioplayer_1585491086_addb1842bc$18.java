/*
 * Shows the track info dialog for one item without lookup data. After removing the progress dialog
 * and clearing the task, it fills title and description from the item and blanks every other info
 * field, giving the same end state as the callback path with a null result.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491086_addb1842bc$18 implements Runnable {
    final Audioplayer_1585491086_addb1842bc outer;
    final AudioItem item;

    Audioplayer_1585491086_addb1842bc$18(Audioplayer_1585491086_addb1842bc outer, AudioItem audioItem) {
        this.outer = outer;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO_PROGRESS);
        this.outer.trackInfoTask = null;
        // The order differs from the callback path: the pending item is cleared here before the
        // fields are set.
        this.outer.pendingTrackInfoItem = null;
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoYear = "";
        this.outer.infoShoutcast = "";
        this.outer.infoDescription = this.item.description;
        this.outer.infoTagTitle = "";
        this.outer.infoGenre = "";
        this.outer.infoUrl = "";
        this.outer.infoScrollY = 0;
        // As in the callback path, showingTrackInfo is set before showDialog is called.
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO);
    }
}
