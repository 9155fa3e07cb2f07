/*
 * Backs a RecyclerView with a Playlist: onBindViewHolder draws each row, bold on a highlighted
 * background when it is the playlist's current index. Each RowHolder forwards taps and long
 * presses by adapter position. For a long press, the ContextMenuListener adds its entries first,
 * then the holder appends the fixed entries. The menu's group id names the action and its item id
 * carries the row position, so one handler can act on any row. Swapping the playlist through
 * setPlaylist redraws every row, and a null playlist shows zero rows.
 */
package com.ixlerel.dev14581.app648897;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a playlist's tracks, one row each, the current one highlighted. A tap goes to the
 * ItemClickListener; a long press builds the row's context menu from the ContextMenuListener's
 * entries and the playback and cache entries below (groups 11 to 19, item id = row position).
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {
    interface ItemClickListener {
        void onItemClick(int position);
    }

    interface ContextMenuListener {
        void onCreateItemContextMenu(ContextMenu menu, int position);
    }

    static final int MENU_PLAY_AFTER_DOWNLOAD = 11;
    static final int MENU_CACHE_FILE = 12;
    static final int MENU_CANCEL_DOWNLOAD = 13;
    static final int MENU_PLAY = 14;
    static final int MENU_PLAY_NOW = 15;
    static final int MENU_PAUSE = 16;
    static final int MENU_STOP = 17;
    static final int MENU_RESTART = 18;
    static final int MENU_DELETE_CACHED_FILE = 19;

    /**
     * An opaque fill for the current row; every other row is reset to transparent, because
     * recycled views keep the colour of their last bind.
     */
    private static final int HIGHLIGHT = Color.rgb(0xBB, 0xDE, 0xFB);

    private final LayoutInflater inflater;
    private final ItemClickListener clickListener;
    private final ContextMenuListener menuListener;
    /**
     * The row layout must contain the views row_title and row_description, which RowHolder looks
     * up.
     */
    private final int rowLayout;
    private Playlist playlist;

    PlaylistAdapter(Context context, ItemClickListener clickListener, ContextMenuListener menuListener,
                    Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    /** The track at position, or null. */
    AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so both the row count and the highlighted
     * current row follow the new playlist.
     */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(inflater.inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        AudioItem item = getItem(position);
        boolean current = playlist.isCurrentIndex(position);
        holder.title.setText(item != null ? item.title : "");
        // Both the typeface and the background are set on every bind, not only for the current
        // row, so a recycled row that was current before does not stay bold.
        holder.title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        holder.description.setText(item != null ? item.description : "");
        holder.itemView.setBackgroundColor(current ? HIGHLIGHT : Color.TRANSPARENT);
    }

    final class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final TextView description;

        RowHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.row_title);
            description = (TextView) row.findViewById(R.id.row_description);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is read when the tap happens rather than stored at bind time, so
            // the position reported matches the row's place after earlier inserts or removals.
            clickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
            int position = getAdapterPosition();
            // The listener's entries come first and are added even when no item exists at the
            // position; the fixed entries are skipped in that case.
            menuListener.onCreateItemContextMenu(menu, position);
            AudioItem item = getItem(position);
            if (item == null) {
                return;
            }
            boolean current = playlist.isCurrentIndex(position);
            // A cacheable track that is the current one gets eight fixed entries: the three
            // download entries, play now, pause, stop, restart and delete download. A track that
            // is neither cacheable nor current gets only play and restart.
            if (item.isCacheable()) {
                menu.add(MENU_PLAY_AFTER_DOWNLOAD, position, 0, R.string.audio_context_menu_download_and_play);
                menu.add(MENU_CACHE_FILE, position, 0, R.string.audio_context_menu_download);
                menu.add(MENU_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
            }
            // The current track gets group MENU_PLAY_NOW and every other track gets MENU_PLAY, so
            // the handler can tell the two cases apart by group alone.
            menu.add(current ? MENU_PLAY_NOW : MENU_PLAY, position, 0,
                    current ? R.string.audio_context_menu_play_now : R.string.audio_context_menu_play);
            if (current) {
                menu.add(MENU_PAUSE, position, 0, R.string.audio_context_menu_pause);
                menu.add(MENU_STOP, position, 0, R.string.audio_context_menu_stop);
            }
            menu.add(MENU_RESTART, position, 0, R.string.audio_context_menu_restart);
            if (item.isCacheable()) {
                menu.add(MENU_DELETE_CACHED_FILE, position, 0, R.string.audio_context_menu_delete_download);
            }
        }
    }
}
