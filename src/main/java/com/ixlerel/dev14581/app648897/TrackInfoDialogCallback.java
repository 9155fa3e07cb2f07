package com.ixlerel.dev14581.app648897;

final class TrackInfoDialogCallback implements TrackInfoCallback {
	
	private final Audioplayer_1585491089_3122de794e owner;
	private final AudioItem item;
	
	TrackInfoDialogCallback(Audioplayer_1585491089_3122de794e owner, AudioItem item) {
		
		super();
		
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		
		// Dialog 3 is closed and the pending request is cancelled before any field is filled.
		this.owner.removeDialog(3);
		Audioplayer_1585491089_3122de794e.cancelTrackInfoRequest(this.owner);
		
		this.owner.trackTitle = this.item.title;
		
		if (trackInfo != null) {
			
			this.owner.trackArtist = trackInfo.artist;
			this.owner.trackAlbum = trackInfo.album;
			this.owner.trackGenre = trackInfo.genre;
		} else {
			
			this.owner.trackArtist = "";
			this.owner.trackAlbum = "";
			this.owner.trackGenre = "";
		}
		
		this.owner.trackComment = "";
		this.owner.trackLocation = this.item.location;
		
		Audioplayer_1585491089_3122de794e.updateTrackInfoViews(this.owner);
		// Set after the views are updated and before dialog 2 opens.
		this.owner.trackInfoReady = true;
		
		Audioplayer_1585491089_3122de794e.track(this.owner);
		this.owner.showDialog(2);
	}
}
