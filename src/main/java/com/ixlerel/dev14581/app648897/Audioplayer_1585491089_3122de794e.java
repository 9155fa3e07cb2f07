/*
 * Maps the parent screen's abstract hooks onto this screen's string and array resources, its row
 * layout, and the file names under which its playlist and old cache are kept. The playlist hooks
 * forward to static methods of Audioplayer_1585491089_3122de794e_PlaylistManager, so the current
 * playlist lives in that class and survives as long as the class does, not just as long as this
 * activity. The four track array ids are read in parallel by Playlist.PlaylistExpander, so their
 * entries must line up one track per index.
 */
package com.ixlerel.dev14581.app648897;

import android.content.Intent;

/**
 * A player screen on the same template as Audioplayer_1585491096_41a07b9856, with its own tracks,
 * its own playlist manager and its own track-info helpers.
 */
public class Audioplayer_1585491089_3122de794e extends Audioplayer_1585491096_41a07b9856 {
	@Override
	int titleResource() {
		return R.string.Audioplayer_1585491089_3122de794e_activity_title;
	}

	@Override
	int trackFiles() {
		return R.array.Audioplayer_1585491089_3122de794e_track_files;
	}

	@Override
	int trackTitles() {
		return R.array.Audioplayer_1585491089_3122de794e_track_titles;
	}

	@Override
	int trackDescriptions() {
		return R.array.Audioplayer_1585491089_3122de794e_track_descriptions;
	}

	@Override
	int trackTypes() {
		return R.array.Audioplayer_1585491089_3122de794e_track_types;
	}

	@Override
	int rowLayout() {
		return R.layout.audio_list_row_audioplayer_1585491089_3122de794e;
	}

	/**
	 * The key's suffix, playlist_3, is not used by any other screen shown, which keeps this
	 * screen's stored playlist apart from theirs.
	 */
	@Override
	String playlistKey() {
		return "Audioplayer_1585491089_3122de794e/playlist_3";
	}

	@Override
	String playlistFilename() {
		return "Audioplayer_1585491089_3122de794e_playlist.json";
	}

	@Override
	String oldCacheFilename() {
		return "Audioplayer_1585491089_3122de794e_cache.dat";
	}

	@Override
	Class<?> playlistManager() {
		return Audioplayer_1585491089_3122de794e_PlaylistManager.class;
	}

	/**
	 * This manager's prefix comes from getPrefsName, whereas the other screens ask their managers
	 * through other methods.
	 */
	@Override
	String managerPrefix() {
		return Audioplayer_1585491089_3122de794e_PlaylistManager.getPrefsName();
	}

	@Override
	Playlist managerPlaylist() {
		return Audioplayer_1585491089_3122de794e_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setManagerPlaylist(Playlist playlist) {
		Audioplayer_1585491089_3122de794e_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	Intent managerLoadIntent(String filename) {
		return Audioplayer_1585491089_3122de794e_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	PlaylistStatus managerStatus() {
		return Audioplayer_1585491089_3122de794e_PlaylistManager.readStatus(this);
	}

	@Override
	boolean isManagerLoading() {
		return Audioplayer_1585491089_3122de794e_PlaylistManager.isLoading(this);
	}

	@Override
	boolean isManagerExpanding() {
		return Audioplayer_1585491089_3122de794e_PlaylistManager.isExpanding(this);
	}

	/**
	 * This forwards to isSavingOrExpanding, so whatever that check counts is reported to the
	 * parent as saving.
	 */
	@Override
	boolean isManagerSaving() {
		return Audioplayer_1585491089_3122de794e_PlaylistManager.isSavingOrExpanding(this);
	}

	/**
	 * The four track-info hooks each return a new helper that holds this activity, and the item
	 * where one is given, on every call.
	 */
	@Override
	BadHtmlTask.TrackInfoCallback streamInfoCallback(AudioItem item) {
		return new ItemResultCallback(this, item);
	}

	@Override
	DialogCallback tagCallback(AudioItem item) {
		return new TrackInfoDialogCallback(this, item);
	}

	@Override
	Runnable assetFallback(AudioItem item) {
		return new ShowTrackInfoTask(this, item);
	}

	@Override
	Runnable noTrackInfo() {
		return new TrackInfoErrorTask(this);
	}
}
