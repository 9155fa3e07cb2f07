/*
 * Implements the parent screen's hooks for this screen: its resource ids, its storage key and file
 * names, and thin forwards to the static Audioplayer_1585491108_fbcae39cdf_PlaylistManager. The
 * manager holds the current playlist and answers the state checks, so the activity keeps no fields
 * and every answer can change between calls. Entry i of the files, titles, descriptions and types
 * arrays describes one track when they pass through Playlist.PlaylistExpander. Missing trailing
 * entries in the last three arrays become empty strings.
 */
package com.ixlerel.dev14581.app648897;

import android.content.Intent;

/**
 * A player screen on the same template as Audioplayer_1585491096_41a07b9856, with its own tracks,
 * its own playlist manager and its own track-info helpers.
 */
public class Audioplayer_1585491108_fbcae39cdf extends Audioplayer_1585491096_41a07b9856 {
	@Override
	int titleResource() {
		return R.string.Audioplayer_1585491108_fbcae39cdf_activity_title;
	}

	@Override
	int trackFiles() {
		return R.array.Audioplayer_1585491108_fbcae39cdf_track_files;
	}

	@Override
	int trackTitles() {
		return R.array.Audioplayer_1585491108_fbcae39cdf_track_titles;
	}

	@Override
	int trackDescriptions() {
		return R.array.Audioplayer_1585491108_fbcae39cdf_track_descriptions;
	}

	@Override
	int trackTypes() {
		return R.array.Audioplayer_1585491108_fbcae39cdf_track_types;
	}

	@Override
	int rowLayout() {
		return R.layout.audio_list_row_audioplayer_1585491108_fbcae39cdf;
	}

	/**
	 * The suffix playlist_8 differs from every other screen's key shown, so the screens do not
	 * read one another's stored playlist.
	 */
	@Override
	String playlistKey() {
		return "Audioplayer_1585491108_fbcae39cdf/playlist_8";
	}

	@Override
	String playlistFilename() {
		return "Audioplayer_1585491108_fbcae39cdf_playlist.json";
	}

	@Override
	String oldCacheFilename() {
		return "Audioplayer_1585491108_fbcae39cdf_cache.dat";
	}

	@Override
	Class<?> playlistManager() {
		return Audioplayer_1585491108_fbcae39cdf_PlaylistManager.class;
	}

	@Override
	String managerPrefix() {
		return Audioplayer_1585491108_fbcae39cdf_PlaylistManager.getPackagePrefix();
	}

	@Override
	Playlist managerPlaylist() {
		return Audioplayer_1585491108_fbcae39cdf_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setManagerPlaylist(Playlist playlist) {
		Audioplayer_1585491108_fbcae39cdf_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	Intent managerLoadIntent(String filename) {
		return Audioplayer_1585491108_fbcae39cdf_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	PlaylistStatus managerStatus() {
		return Audioplayer_1585491108_fbcae39cdf_PlaylistManager.getStatus(this);
	}

	/**
	 * Here both the loading check and the saving check forward to combined manager checks,
	 * isLoadingOrExpanding and isSavingOrExpanding, so what the parent sees as loading or saving
	 * is whatever those methods include.
	 */
	@Override
	boolean isManagerLoading() {
		return Audioplayer_1585491108_fbcae39cdf_PlaylistManager.isLoadingOrExpanding(this);
	}

	@Override
	boolean isManagerExpanding() {
		return Audioplayer_1585491108_fbcae39cdf_PlaylistManager.isExpanding(this);
	}

	@Override
	boolean isManagerSaving() {
		return Audioplayer_1585491108_fbcae39cdf_PlaylistManager.isSavingOrExpanding(this);
	}

	/**
	 * Each track-info hook builds a new helper for this activity, so no helper is carried over
	 * from one request to the next.
	 */
	@Override
	BadHtmlTask.TrackInfoCallback streamInfoCallback(AudioItem item) {
		return new Audioplayer_1585491108_fbcae39cdf$16(this, item);
	}

	@Override
	DialogCallback tagCallback(AudioItem item) {
		return new Audioplayer_1585491108_fbcae39cdf$17(this, item);
	}

	@Override
	Runnable assetFallback(AudioItem item) {
		return new Audioplayer_1585491108_fbcae39cdf$18(this, item);
	}

	@Override
	Runnable noTrackInfo() {
		return new Audioplayer_1585491108_fbcae39cdf$19(this);
	}
}
