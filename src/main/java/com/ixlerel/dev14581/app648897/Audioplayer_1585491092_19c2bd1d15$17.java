package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491092_19c2bd1d15$17 implements DialogCallback {
    final Audioplayer_1585491092_19c2bd1d15 this$0;
    final AudioItem val$currFile;

    Audioplayer_1585491092_19c2bd1d15$17(Audioplayer_1585491092_19c2bd1d15 activity, AudioItem audioitem) {
        this$0 = activity;
        val$currFile = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown; trackInfoShown is set before
        // showDialog(2).
        this$0.removeDialog(3);
        this$0.trackInfoTask = null;
        this$0.infoTitle = val$currFile.title;
        if (trackinfo != null) {
            this$0.infoYear = trackinfo.title;
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
        } else {
            this$0.infoYear = "";
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
        }
        // The comment is always cleared.
        this$0.infoShoutcast = "";
        this$0.infoDescription = val$currFile.description;
        this$0.infoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.pendingTrackInfoItem = null;
        this$0.showDialog(2);
    }
}
