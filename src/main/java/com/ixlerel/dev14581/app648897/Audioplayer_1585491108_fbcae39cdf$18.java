package com.ixlerel.dev14581.app648897;

/**
 * Fallback used when no track info is available. It shows the same dialog as the callback, with
 * only title and URL filled in and every other field blank.
 */
final class Audioplayer_1585491108_fbcae39cdf$18 implements Runnable {
    final Audioplayer_1585491108_fbcae39cdf owner;
    final AudioItem val$item;

    Audioplayer_1585491108_fbcae39cdf$18(final Audioplayer_1585491108_fbcae39cdf audioplayer_1585491108_fbcae39cdf, final AudioItem audioItem) {
        this.owner = audioplayer_1585491108_fbcae39cdf;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1585491108_fbcae39cdf.access$5300(this.owner);
        Audioplayer_1585491108_fbcae39cdf.access$5500(this.owner);
        this.owner.infoTitle = this.val$item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoUrl = this.val$item.url;
        Audioplayer_1585491108_fbcae39cdf.access$5100(this.owner);
        this.owner.showTrackInfo = true;
        this.owner.showDialog(2);
    }
}
