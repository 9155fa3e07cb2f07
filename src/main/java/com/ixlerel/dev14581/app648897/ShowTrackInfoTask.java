/*
 * Shows the track-info dialog for an item with only its title and URI filled in, and clears every
 * other info field. It first removes the progress dialog and clears the owner's pending task and
 * item. Then it resets the scroll position to the top and marks track info as showing before it
 * opens the dialog.
 */
package com.ixlerel.dev14581.app648897;

final class ShowTrackInfoTask implements Runnable {
	
	private final Audioplayer_1585491089_3122de794e owner;
	private final AudioItem item;
	
	ShowTrackInfoTask(Audioplayer_1585491089_3122de794e owner, AudioItem item) {
		
		this.owner = owner;
		this.item = item;
	}
	
	 @Override
    public final void run() {

        this.owner.removeDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO_PROGRESS);

        this.owner.trackInfoTask = null;
        this.owner.pendingTrackInfoItem = null;

        this.owner.infoTitle = this.item.title;

        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoYear = "";
        this.owner.infoShoutcast = "";
        this.owner.infoTagTitle = "";
        this.owner.infoGenre = "";

        this.owner.infoDescription = "";
        this.owner.infoUrl = item.uri;

        this.owner.infoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO);
    }
}
