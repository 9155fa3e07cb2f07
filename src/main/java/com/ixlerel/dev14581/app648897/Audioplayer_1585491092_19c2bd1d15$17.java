/*
 * Runs when track info for the captured item arrives: it ends the pending request, fills the
 * activity's info fields from the item and the tag data, then opens the track-info dialog.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491092_19c2bd1d15$17 implements DialogCallback {
    final Audioplayer_1585491092_19c2bd1d15 outer;
    final AudioItem item;

    Audioplayer_1585491092_19c2bd1d15$17(Audioplayer_1585491092_19c2bd1d15 activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // The progress dialog is removed before the info dialog is shown; showingTrackInfo is set
        // before it is shown.
        outer.removeDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO_PROGRESS);
        outer.trackInfoTask = null;
        outer.infoTitle = item.title;
        // A null result still opens the dialog, with the three tag fields set to empty strings.
        if (trackinfo != null) {
            outer.infoTagTitle = trackinfo.title;
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
        } else {
            outer.infoTagTitle = "";
            outer.infoArtist = "";
            outer.infoAlbum = "";
        }
        // These fields are reset for every item, so values from a previously shown item never
        // linger in the dialog.
        outer.infoYear = "";
        outer.infoShoutcast = "";
        outer.infoGenre = "";
        outer.infoUrl = "";
        outer.infoDescription = item.description;
        outer.infoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.pendingTrackInfoItem = null;
        outer.showDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO);
    }
}
