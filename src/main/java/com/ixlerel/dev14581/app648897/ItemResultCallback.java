package com.ixlerel.dev14581.app648897;

final class ItemResultCallback implements AudioSourceLoader.ResultCallback {
	
	private final Audioplayer_1585491089_3122de794e owner;
	private final AudioItem item;
	
	ItemResultCallback(Audioplayer_1585491089_3122de794e owner, AudioItem item) {
		
		super();
		
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onLoaded(TrackInfo2 trackInfo) {
		
		Audioplayer_1585491089_3122de794e.onTrackInfoLoaded(this.owner, this.item, trackInfo);
	}
	
	@Override
	public final void onStatus(String errorMessage, int statusCode) {
		
		// Only codes -3 and -1 record the message in owner.lastError. Every other status code is
		// ignored.
		switch (statusCode) {
			
			case -3:
			case -1:
				this.owner.lastError = errorMessage;
				
				break;
		}
	}
}
