/*
 * Shows the track-info dialog for one item with only its title and description, blanking artist,
 * album, year and the shoutcast field and resetting the scroll to the top; it also clears the
 * please-wait dialog and pending state.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491105_9834006106$18 implements Runnable {
	final Audioplayer_1585491105_9834006106 outer;
	final AudioItem item;

	Audioplayer_1585491105_9834006106$18(Audioplayer_1585491105_9834006106 activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(Audioplayer_1585491105_9834006106.dialogPleaseWait);
		outer.infoTask = null;
		outer.pendingItem = null;
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog(Audioplayer_1585491105_9834006106.dialogTrackInfo);
	}
}
