/*
 * The activity creates one adapter and hands it each new Playlist through setPlaylist. It receives
 * row clicks and context-menu requests through the two listener interfaces, which it implements
 * itself. Rows are recycled: onCreateViewHolder inflates the layout and caches its three text
 * views once, and onBindViewHolder refills them for each position. The positions passed to the
 * listeners are read with getAdapterPosition when the event happens, not when the row was bound.
 */
package com.ixlerel.dev259507.app716202;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Rows of a screen's playlist, one per item, in the screen's row layout (row_title,
 * row_description, row_state). The current row is activated and shows the play state the
 * playlist holds; the screen redraws the rows when that state or the current index changes.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

    /**
     * Receives the row position, which can be RecyclerView.NO_POSITION (-1) while a change is
     * pending; the activity ignores negative positions.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface ContextMenuListener {
        void onCreateItemContextMenu(ContextMenu menu, int position);
    }

    private final Context context;
    private final ItemClickListener clickListener;
    private final ContextMenuListener contextMenuListener;
    private final int rowLayoutId;
    /**
     * Not final: setPlaylist swaps it, and while it is null the adapter reports no rows.
     */
    private Playlist playlist;

    public PlaylistAdapter(Context context, ItemClickListener clickListener,
            ContextMenuListener contextMenuListener, Playlist playlist, int rowLayoutId) {
        this.context = context;
        this.clickListener = clickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /** The item at position, or null when there is no playlist or no such item. */
    public AudioItem getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public int getItemCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params without adding
        // it; RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(rowLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // No null check is needed here: with a null playlist getItemCount is 0, so RecyclerView
        // has no row to bind.
        AudioItem item = playlist.getItem(position);
        // A missing or empty title falls back to the item's uri.
        holder.title.setText(item.title != null && item.title.length() > 0 ? item.title : item.uri);
        holder.description.setText(item.description);
        boolean current = playlist.isCurrentIndex(position);
        holder.itemView.setActivated(current);
        // Only the current row shows a state, and Stopped shows nothing; a paused current row, for
        // example, reads "Paused" from name().
        holder.state.setText(current && playlist.playerState != null
                && playlist.playerState != AudioService.PlaybackState.Stopped
                ? playlist.playerState.name() : "");
    }

    class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {

        final TextView title;
        final TextView description;
        final TextView state;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.row_title);
            description = (TextView) itemView.findViewById(R.id.row_description);
            state = (TextView) itemView.findViewById(R.id.row_state);
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            contextMenuListener.onCreateItemContextMenu(menu, getAdapterPosition());
        }
    }
}
