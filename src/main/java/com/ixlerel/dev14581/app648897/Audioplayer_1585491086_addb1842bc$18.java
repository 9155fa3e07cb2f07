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
        Audioplayer_1585491086_addb1842bc.access$5300(this.outer_Audioplayer_1585491086_addb1842bc);
        // The order differs from the callback path: access$5500 runs here before the fields are
        // set.
        Audioplayer_1585491086_addb1842bc.access$5500(this.outer_Audioplayer_1585491086_addb1842bc);
        this.outer_Audioplayer_1585491086_addb1842bc.infoTitle = this.val$item.title;
        this.outer_Audioplayer_1585491086_addb1842bc.infoArtist = "";
        this.outer_Audioplayer_1585491086_addb1842bc.infoAlbum = "";
        this.outer_Audioplayer_1585491086_addb1842bc.infoYear = "";
        this.outer_Audioplayer_1585491086_addb1842bc.infoGenre = "";
        this.outer_Audioplayer_1585491086_addb1842bc.infoDescription = this.val$item.description;
        Audioplayer_1585491086_addb1842bc.access$5100(this.outer_Audioplayer_1585491086_addb1842bc);
        this.outer_Audioplayer_1585491086_addb1842bc.infoLoaded = true;
        this.outer_Audioplayer_1585491086_addb1842bc.showDialog(2);
    }
}
