package com.ixlerel.dev14581.app648897;

/**
 * Shows dialog 2 with only the item's title and description. The other fields are blanked so
 * values from an earlier item are not shown.
 */
final class Audioplayer_1585491086_addb1842bc$18 implements Runnable {
    final /* synthetic */ Audioplayer_1585491086_addb1842bc outer_Audioplayer_1585491086_addb1842bc;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1585491086_addb1842bc$18(Audioplayer_1585491086_addb1842bc this$0, AudioItem audioItem) {
        this.outer_Audioplayer_1585491086_addb1842bc = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.outer_Audioplayer_1585491086_addb1842bc.removeDialog(3);
        this.outer_Audioplayer_1585491086_addb1842bc.trackInfoTask = null;
        // The order differs from the callback path: access$5500 runs here before the fields are
        // set.
        this.outer_Audioplayer_1585491086_addb1842bc.pendingTrackInfoItem = null;
        this.outer_Audioplayer_1585491086_addb1842bc.infoTitle = this.val$item.title;
        this.outer_Audioplayer_1585491086_addb1842bc.infoArtist = "";
        this.outer_Audioplayer_1585491086_addb1842bc.infoAlbum = "";
        this.outer_Audioplayer_1585491086_addb1842bc.infoYear = "";
        this.outer_Audioplayer_1585491086_addb1842bc.infoShoutcast = "";
        this.outer_Audioplayer_1585491086_addb1842bc.infoDescription = this.val$item.description;
        this.outer_Audioplayer_1585491086_addb1842bc.infoScrollY = 0;
        this.outer_Audioplayer_1585491086_addb1842bc.showingTrackInfo = true;
        this.outer_Audioplayer_1585491086_addb1842bc.showDialog(2);
    }
}
