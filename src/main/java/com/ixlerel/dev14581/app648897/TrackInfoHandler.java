/*
 * Receives track info for one AudioItem, closes the progress dialog and fills the player's info
 * fields before showing the track-info dialog. Title and description come from the item; artist,
 * album and year come from trackInfo, or become empty strings when it is null. The remaining
 * stream fields are cleared, scrolling is reset to the top, and clearing trackInfoTask and
 * pendingTrackInfoItem marks the request as finished.
 */
package com.ixlerel.dev14581.app648897;

final class TrackInfoHandler implements DialogCallback {

	final Audioplayer_1585491096_41a07b9856 player;
	
	final AudioItem item;
	
	TrackInfoHandler(Audioplayer_1585491096_41a07b9856 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	/**
	 * @see com.ixlerel.dev14581.app648897.DialogCallback#onTrackInfo(com.ixlerel.dev14581.app648897.TrackInfo)
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		player.removeDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO_PROGRESS);
		player.trackInfoTask = null;
		player.infoTitle = item.title;
		if (trackInfo != null)
		{
			player.infoArtist = trackInfo.artist;
			player.infoAlbum = trackInfo.album;
			player.infoYear = trackInfo.year;
		}
		else
		{
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoYear = "";
		}
		player.infoShoutcast = "";
		player.infoDescription = item.description;
		player.infoTagTitle = "";
		player.infoGenre = "";
		player.infoUrl = "";
		player.infoScrollY = 0;
		player.showingTrackInfo = true;
		player.pendingTrackInfoItem = null;
		player.showDialog(Audioplayer_1585491096_41a07b9856.DIALOG_TRACK_INFO);
	}

}
