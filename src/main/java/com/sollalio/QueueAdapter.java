/*
 * Keeps its own copy of the queue's tracks and binds each one to a row with title, artist, menu
 * button and drag handle. Row taps go straight to the AudioPlayer singleton, while menu taps go
 * through the PlaybackActions, which find the track in the menu view's tag. When the drag helper
 * reports moves or swipes, the rows are changed first and the same positions are then passed to
 * the moveListener.
 */
package com.sollalio;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritro.cms.front.touch.DragStartListener;
import com.welritro.cms.front.touch.ItemMoveListener;

import dm.audiostreamer.AudioPlayer;
import dm.audiostreamer.MediaMetaData;
import dm.audiostreamer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the play queue: a tap plays the track, the handle drags it, the menu button sends
 * menuAction for the track's Item to the PlaybackActions. Moves and swipes are applied to the
 * rows and handed on to the ItemMoveListener (the player).
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.Holder> implements ItemMoveListener {
    private final FragmentActivity activity;
    /**
     * Filled by setItems, so moves and removals here change only this list and never the list
     * handed to the constructor.
     */
    private final ArrayList<MediaMetaData> items = new ArrayList<MediaMetaData>();
    private final int menuAction;
    private final DragStartListener dragListener;
    private final ItemMoveListener moveListener;
    private final PlaybackActions actions;

    public QueueAdapter(FragmentActivity activity, RecyclerView recyclerView, ArrayList<MediaMetaData> items,
                        int menuAction, FragmentActivity host, boolean showHandle, Object header, boolean reorderable,
                        DragStartListener dragListener, Object footer, String source, ItemMoveListener moveListener,
                        PlaybackActions actions) {
        this.activity = activity;
        this.menuAction = menuAction;
        this.dragListener = dragListener;
        this.moveListener = moveListener;
        this.actions = actions;
        setItems(items);
    }

    /**
     * A null list leaves the queue empty. The rows are not redrawn here.
     */
    public void setItems(List items) {
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_queue_song, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final MediaMetaData track = items.get(position);
        holder.title.setText(track.getTitle());
        holder.artist.setText(track.getArtist());
        // The tag is the object PlaybackActions reads back from the clicked view.
        holder.menu.setTag(track.getTag());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayer.getInstance(activity).play(track);
            }
        });
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actions != null)
                    actions.performAction(v, menuAction, null);
            }
        });
        holder.handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The drag starts as soon as the finger touches the handle, with no long press
                // needed.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dragListener != null)
                    dragListener.startItemDrag(holder);
                // Returning false leaves the touch unconsumed, so later events still reach the
                // view.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Remove-then-insert shifts the rows in between: moving 0 to 2 in [A,B,C,D] gives
        // [B,C,A,D].
        items.add(toPosition, items.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        // The player gets the same positions after the local list has already changed; its answer
        // becomes this method's result.
        return moveListener.onItemMove(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // The row goes first, then the player is told the same position.
        items.remove(position);
        notifyItemRemoved(position);
        moveListener.onItemDismiss(position);
    }

    /**
     * Looks up the four row views once for each inflated row.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, artist;
        final View menu, handle;

        Holder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.queue_song_title);
            artist = (TextView) view.findViewById(R.id.queue_song_artist);
            menu = view.findViewById(R.id.queue_song_menu);
            handle = view.findViewById(R.id.queue_song_handle);
        }
    }
}
