/*
 * Fills the activity's track-info fields for one item once track info arrives, clearing the
 * please-wait dialog, infoTask and pendingItem, and then shows the track-info dialog. Every field
 * is set before showDialog is called.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491105_9834006106$17 implements DialogCallback {
	final Audioplayer_1585491105_9834006106 outer;
	final AudioItem item;

	Audioplayer_1585491105_9834006106$17(Audioplayer_1585491105_9834006106 activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		outer.removeDialog(Audioplayer_1585491105_9834006106.dialogPleaseWait);
		outer.infoTask = null;
		outer.trackInfoTitle = item.title;
		// Null track info blanks artist, album and year; the title and description always come
		// from the item.
		if (trackinfo != null) {
			outer.trackInfoArtist = trackinfo.artist;
			outer.trackInfoAlbum = trackinfo.album;
			outer.trackInfoYear = trackinfo.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.pendingItem = null;
		outer.showDialog(Audioplayer_1585491105_9834006106.dialogTrackInfo);
	}
}
