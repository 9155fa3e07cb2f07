/*
 * Supplies every hook that Audioplayer_1585491096_41a07b9856 asks a screen for. These are the
 * resource ids for the title, the four track arrays and the row layout, the names under which this
 * screen's playlist is stored, and forwarding calls to the static methods of
 * Audioplayer_1585491086_addb1842bc_PlaylistManager. No method here keeps state, because the
 * loaded playlist and the loading, expanding and saving checks all live in that manager. When the
 * four array ids are handed to Playlist.PlaylistExpander, entry i of each array describes one
 * track. A shorter titles, descriptions or types array yields empty strings for its missing
 * entries.
 */
package com.ixlerel.dev14581.app648897;

import android.content.Intent;

/**
 * A player screen on the same template as Audioplayer_1585491096_41a07b9856, with its own tracks,
 * its own playlist manager and its own track-info helpers.
 */
public class Audioplayer_1585491086_addb1842bc extends Audioplayer_1585491096_41a07b9856 {
	@Override
	int titleResource() {
		return R.string.Audioplayer_1585491086_addb1842bc_activity_title;
	}

	@Override
	int trackFiles() {
		return R.array.Audioplayer_1585491086_addb1842bc_track_files;
	}

	@Override
	int trackTitles() {
		return R.array.Audioplayer_1585491086_addb1842bc_track_titles;
	}

	@Override
	int trackDescriptions() {
		return R.array.Audioplayer_1585491086_addb1842bc_track_descriptions;
	}

	@Override
	int trackTypes() {
		return R.array.Audioplayer_1585491086_addb1842bc_track_types;
	}

	@Override
	int rowLayout() {
		return R.layout.audio_list_row_audioplayer_1585491086_addb1842bc;
	}

	/**
	 * The key carries both this screen's name and its own suffix, so it differs from the keys of
	 * the other screens shown.
	 */
	@Override
	String playlistKey() {
		return "Audioplayer_1585491086_addb1842bc/playlist_2";
	}

	/**
	 * If another screen returned this same name, their PlaylistLoader.save calls would replace
	 * each other's file, because openFileOutput in MODE_PRIVATE overwrites any existing file.
	 */
	@Override
	String playlistFilename() {
		return "Audioplayer_1585491086_addb1842bc_playlist.json";
	}

	@Override
	String oldCacheFilename() {
		return "Audioplayer_1585491086_addb1842bc_cache.dat";
	}

	@Override
	Class<?> playlistManager() {
		return Audioplayer_1585491086_addb1842bc_PlaylistManager.class;
	}

	@Override
	String managerPrefix() {
		return Audioplayer_1585491086_addb1842bc_PlaylistManager.getActionPrefix();
	}

	@Override
	Playlist managerPlaylist() {
		return Audioplayer_1585491086_addb1842bc_PlaylistManager.getLoadedPlaylist();
	}

	@Override
	void setManagerPlaylist(Playlist playlist) {
		Audioplayer_1585491086_addb1842bc_PlaylistManager.setLoadedPlaylist(playlist);
	}

	@Override
	Intent managerLoadIntent(String filename) {
		return Audioplayer_1585491086_addb1842bc_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	PlaylistStatus managerStatus() {
		return Audioplayer_1585491086_addb1842bc_PlaylistManager.readStatus(this);
	}

	@Override
	boolean isManagerLoading() {
		return Audioplayer_1585491086_addb1842bc_PlaylistManager.isLoading(this);
	}

	@Override
	boolean isManagerExpanding() {
		return Audioplayer_1585491086_addb1842bc_PlaylistManager.isExpanding(this);
	}

	/**
	 * This reports only the manager's saving check, while expansion is reported separately through
	 * isManagerExpanding.
	 */
	@Override
	boolean isManagerSaving() {
		return Audioplayer_1585491086_addb1842bc_PlaylistManager.isSaving(this);
	}

	/**
	 * Each call builds a new object holding this activity and the given item, so no two tracks
	 * share one callback.
	 */
	@Override
	BadHtmlTask.TrackInfoCallback streamInfoCallback(AudioItem item) {
		return new Audioplayer_1585491086_addb1842bc$16(this, item);
	}

	@Override
	DialogCallback tagCallback(AudioItem item) {
		return new Audioplayer_1585491086_addb1842bc$17(this, item);
	}

	@Override
	Runnable assetFallback(AudioItem item) {
		return new Audioplayer_1585491086_addb1842bc$18(this, item);
	}

	@Override
	Runnable noTrackInfo() {
		return new Audioplayer_1585491086_addb1842bc$19(this);
	}
}
