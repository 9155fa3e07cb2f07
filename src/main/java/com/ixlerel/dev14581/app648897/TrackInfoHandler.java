package com.ixlerel.dev14581.app648897;

final class TrackInfoHandler implements DialogCallback {

	/**
	 * These dialog IDs must match those used by the player and the other track-info classes.
	 */
	private static final int IDD_TRACKINFO = 2;

	private static final int IDD_PROGRESS = 3;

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
	public final void onTrackInfo(TrackInfo ti) {
		player.removeDialog(IDD_PROGRESS);
		player.trackInfoTask = null;
		player.infoTitle = item.title;
		if (ti != null)
		{
			player.infoArtist = ti.artist;
			player.infoAlbum = ti.album;
			player.infoYear = ti.year;
		}
		else
		{
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoYear = "";
		}
		player.infoShoutcast = "";
		player.infoDescription = item.description;
		player.infoScrollY = 0;
		// Set before showDialog so the flag is already true when the dialog is built.
		player.showingTrackInfo = true;
		player.pendingTrackInfoItem = null;
		player.showDialog(IDD_TRACKINFO);
	}

}
