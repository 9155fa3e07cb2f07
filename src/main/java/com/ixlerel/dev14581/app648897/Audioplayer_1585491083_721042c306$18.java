/*
 * Runnable that removes dialog 3 and shows dialog 2 for the captured item with only its title and
 * description. Artist, album, year and shoutcast are set to empty strings, matching $17's
 * null-trackinfo path.
 */
package com.ixlerel.dev14581.app648897;

final class Audioplayer_1585491083_721042c306$18
	implements Runnable
{
	final Audioplayer_1585491083_721042c306 outer;
	final AudioItem item;

	Audioplayer_1585491083_721042c306$18(
		Audioplayer_1585491083_721042c306 audioplayer_1585491083_721042c306,
		AudioItem audioitem)
	{
		outer = audioplayer_1585491083_721042c306;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		outer.trackInfoTask = null;
		outer.trackInfoItem = null;
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
