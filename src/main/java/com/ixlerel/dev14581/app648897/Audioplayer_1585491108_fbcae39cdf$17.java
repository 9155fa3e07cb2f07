package com.ixlerel.dev14581.app648897;

/**
 * Fills the owner's track-info fields for one item, then shows dialog 2.
 */
final class Audioplayer_1585491108_fbcae39cdf$17 implements DialogCallback {
    final Audioplayer_1585491108_fbcae39cdf owner;
    final AudioItem val$item;

    Audioplayer_1585491108_fbcae39cdf$17(final Audioplayer_1585491108_fbcae39cdf audioplayer_1585491108_fbcae39cdf, final AudioItem audioItem) {
        this.owner = audioplayer_1585491108_fbcae39cdf;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo ti) {
        this.owner.removeDialog(3);
        Audioplayer_1585491108_fbcae39cdf.access$5300(this.owner);
        this.owner.infoTitle = this.val$item.title;
        if (ti != null) {
            this.owner.infoArtist = ti.artist;
            this.owner.infoAlbum = ti.album;
            this.owner.infoGenre = ti.genre;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        this.owner.infoComment = "";
        this.owner.infoUrl = this.val$item.url;
        Audioplayer_1585491108_fbcae39cdf.access$5100(this.owner);
        // Set before showDialog(2), which the owner shows with these fields already filled in.
        this.owner.showTrackInfo = true;
        Audioplayer_1585491108_fbcae39cdf.access$5500(this.owner);
        this.owner.showDialog(2);
    }
}
