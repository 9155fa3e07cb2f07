package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491092_19c2bd1d15$17 implements TrackInfoCallback {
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
        Audioplayer_1585491092_19c2bd1d15.access$5300(this$0);
        this$0.trackName = val$currFile.name;
        if (trackinfo != null) {
            this$0.trackTitle = trackinfo.title;
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
        } else {
            this$0.trackTitle = "";
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
        }
        // The comment is always cleared.
        this$0.trackComment = "";
        this$0.trackDescription = val$currFile.description;
        Audioplayer_1585491092_19c2bd1d15.access$5100(this$0);
        this$0.trackInfoShown = true;
        Audioplayer_1585491092_19c2bd1d15.access$5500(this$0);
        this$0.showDialog(2);
    }
}
