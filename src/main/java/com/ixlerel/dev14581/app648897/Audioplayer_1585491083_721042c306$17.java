/*
 * Dialog callback that removes dialog 3, fills outer's track-info fields from the returned
 * TrackInfo and the captured item, clears the task and item references, and shows dialog 2.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491083_721042c306$17
	implements DialogCallback
{
	final Audioplayer_1585491083_721042c306 outer;
	final AudioItem item;

	Audioplayer_1585491083_721042c306$17(
		Audioplayer_1585491083_721042c306 audioplayer_1585491083_721042c306,
		AudioItem audioitem)
	{
		outer = audioplayer_1585491083_721042c306;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		outer.removeDialog(3);
		outer.trackInfoTask = null;
		outer.trackInfoTitle = item.title;
		// A null trackinfo blanks artist, album and year, so values from an earlier item never
		// remain.
		if (trackinfo != null)
		{
			outer.trackInfoArtist = trackinfo.artist;
			outer.trackInfoAlbum = trackinfo.album;
			outer.trackInfoYear = trackinfo.year;
		}
		else
		{
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.trackInfoItem = null;
		outer.showDialog(2);
	}
}
