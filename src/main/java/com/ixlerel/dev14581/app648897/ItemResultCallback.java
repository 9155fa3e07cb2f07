package com.ixlerel.dev14581.app648897;

final class ItemResultCallback implements BadHtmlTask.TrackInfoCallback {
	
	private final Audioplayer_1585491089_3122de794e owner;
	private final AudioItem item;
	
	ItemResultCallback(Audioplayer_1585491089_3122de794e owner, AudioItem item) {
		
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onStreamInfo(StreamInfo trackInfo) {
		
		this.owner.showTrackInfo(this.item, trackInfo);
	}
	
	@Override
	public final void onError(String errorMessage, int statusCode) {
		
		// Only a missing status page and bad HTML record the message in owner.lastBadHtml. Every
		// other status code is ignored.
		switch (statusCode) {
			
			case BadHtmlTask.ERROR_NO_STATUS_PAGE:
			case BadHtmlTask.ERROR_BAD_HTML:
				this.owner.lastBadHtml = errorMessage;
				
				break;
		}
	}
}
