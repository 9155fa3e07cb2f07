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
        Audioplayer_1585491092_19c2bd1d15.access$5300(this$0);
        Audioplayer_1585491092_19c2bd1d15.access$5500(this$0);
        this$0.trackName = val$currFile.name;
        this$0.trackTitle = "";
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackComment = "";
        this$0.trackDescription = val$currFile.description;
        Audioplayer_1585491092_19c2bd1d15.access$5100(this$0);
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
    }
}
