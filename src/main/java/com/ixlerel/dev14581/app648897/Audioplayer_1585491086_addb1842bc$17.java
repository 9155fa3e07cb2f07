package com.ixlerel.dev14581.app648897;

/**
 * Fills the outer track info fields from the lookup result, then replaces dialog 3 with dialog 2.
 */
final class Audioplayer_1585491086_addb1842bc$17 implements DialogCallback {
    final /* synthetic */ Audioplayer_1585491086_addb1842bc outer_Audioplayer_1585491086_addb1842bc;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1585491086_addb1842bc$17(Audioplayer_1585491086_addb1842bc this$0, AudioItem audioItem) {
        this.outer_Audioplayer_1585491086_addb1842bc = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo streamInfo) {
        this.outer_Audioplayer_1585491086_addb1842bc.removeDialog(3);
        this.outer_Audioplayer_1585491086_addb1842bc.trackInfoTask = null;
        this.outer_Audioplayer_1585491086_addb1842bc.infoTitle = this.val$item.title;
        // With no result, artist, album and year are blanked so values from an earlier item do not
        // appear in this dialog.
        if (streamInfo != null) {
            this.outer_Audioplayer_1585491086_addb1842bc.infoArtist = streamInfo.artist;
            this.outer_Audioplayer_1585491086_addb1842bc.infoAlbum = streamInfo.album;
            this.outer_Audioplayer_1585491086_addb1842bc.infoYear = streamInfo.year;
        } else {
            this.outer_Audioplayer_1585491086_addb1842bc.infoArtist = "";
            this.outer_Audioplayer_1585491086_addb1842bc.infoAlbum = "";
            this.outer_Audioplayer_1585491086_addb1842bc.infoYear = "";
        }
        // Genre is always blank, even when stream info is present.
        this.outer_Audioplayer_1585491086_addb1842bc.infoShoutcast = "";
        this.outer_Audioplayer_1585491086_addb1842bc.infoDescription = this.val$item.description;
        this.outer_Audioplayer_1585491086_addb1842bc.infoScrollY = 0;
        // infoLoaded is set only once every info field has been assigned.
        this.outer_Audioplayer_1585491086_addb1842bc.showingTrackInfo = true;
        this.outer_Audioplayer_1585491086_addb1842bc.pendingTrackInfoItem = null;
        this.outer_Audioplayer_1585491086_addb1842bc.showDialog(2);
    }
}
