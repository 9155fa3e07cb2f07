/*
 * Shows the track-info dialog for an AudioItem without any fetched metadata. It closes the
 * progress dialog and marks the request finished by clearing trackInfoTask and
 * pendingTrackInfoItem. It fills only title and description from the item, leaves every other info
 * field empty and resets scrolling to the top.
 */
package com.ixlerel.dev14581.app648897;

final class TrackInfoRunnable implements Runnable {

	final Audioplayer_1585491096_41a07b9856 player;

	final AudioItem item;
	
	TrackInfoRunnable(Audioplayer_1585491096_41a07b9856 owner, AudioItem item) {
		player = owner;
		this.item = item;
	}
	
	@Override
	public final void run() {
		player.removeDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO_PROGRESS);
		player.trackInfoTask = null;
		player.pendingTrackInfoItem = null;
		player.infoTitle = item.title;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoYear = "";
		player.infoShoutcast = "";
		player.infoDescription = item.description;
		player.infoTagTitle = "";
		player.infoGenre = "";
		player.infoUrl = "";
		player.infoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO);
	}

}
