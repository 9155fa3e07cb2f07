/*
 * Receives a track info result and shows it in the owner's track-info dialog, after removing the
 * progress dialog and clearing the running task. Artist, album and genre come from the result, or
 * are emptied when it is null. Title and URI come from the item, and every other info field is
 * cleared.
 */
package com.ixlerel.dev14581.app648897;

final class TrackInfoDialogCallback implements DialogCallback {
	
	private final Audioplayer_1585491089_3122de794e owner;
	private final AudioItem item;
	
	TrackInfoDialogCallback(Audioplayer_1585491089_3122de794e owner, AudioItem item) {
		
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		
		this.owner.removeDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO_PROGRESS);
		this.owner.trackInfoTask = null;
		
		this.owner.infoTitle = this.item.title;
		
		if (trackInfo != null) {
			
			this.owner.infoArtist = trackInfo.artist;
			this.owner.infoAlbum = trackInfo.album;
			this.owner.infoGenre = trackInfo.genre;
		} else {
			
			this.owner.infoArtist = "";
			this.owner.infoAlbum = "";
			this.owner.infoGenre = "";
		}
		
		this.owner.infoShoutcast = "";
		this.owner.infoYear = "";
		this.owner.infoTagTitle = "";
		this.owner.infoDescription = "";
		this.owner.infoUrl = this.item.uri;
		
		this.owner.infoScrollY = 0;
		this.owner.showingTrackInfo = true;
		
		this.owner.pendingTrackInfoItem = null;
		this.owner.showDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO);
	}
}
