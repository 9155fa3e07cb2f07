package com.ixlerel.dev14581.app648897;

/**
 * Opens the info dialog at once with only the title and location known. It does not wait for track
 * info.
 */
final class ShowTrackInfoTask implements Runnable {
	
	private final Audioplayer_1585491089_3122de794e owner;
	private final AudioItem item;
	
	ShowTrackInfoTask(Audioplayer_1585491089_3122de794e owner, AudioItem item) {
		
		super();
		
		this.owner = owner;
		this.item = item;
	}
	
	 @Override
    public final void run() {

        this.owner.removeDialog(3);

        Audioplayer_1585491089_3122de794e.cancelTrackInfoRequest(this.owner);
        Audioplayer_1585491089_3122de794e.track(this.owner);

        this.owner.trackTitle = this.item.title;

        // Blanked so nothing from the previous track remains in the dialog.
        this.owner.trackArtist = "";
        this.owner.trackAlbum = "";
        this.owner.trackGenre = "";
        this.owner.trackComment = "";

        this.owner.trackLocation = item.location;

        Audioplayer_1585491089_3122de794e.updateTrackInfoViews(this.owner);
        this.owner.trackInfoReady = true;
        this.owner.showDialog(2);
    }
}
