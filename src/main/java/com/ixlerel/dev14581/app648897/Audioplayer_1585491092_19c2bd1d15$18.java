package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491092_19c2bd1d15$18 implements Runnable {
    final Audioplayer_1585491092_19c2bd1d15 this$0;
    final AudioItem val$currFile;

    Audioplayer_1585491092_19c2bd1d15$18(Audioplayer_1585491092_19c2bd1d15 activity, AudioItem audioitem) {
        this$0 = activity;
        val$currFile = audioitem;
    }

    @Override
    public final void run() {
        // Fallback with no track details: title, artist, album and comment are blanked, while name
        // and description come from the item.
        this$0.removeDialog(3);
        this$0.trackInfoTask = null;
        this$0.pendingTrackInfoItem = null;
        this$0.infoTitle = val$currFile.title;
        this$0.infoYear = "";
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoShoutcast = "";
        this$0.infoDescription = val$currFile.description;
        this$0.infoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
