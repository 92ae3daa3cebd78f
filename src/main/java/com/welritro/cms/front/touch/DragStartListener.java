package com.welritro.cms.front.touch;

import android.support.v7.widget.RecyclerView;

/** Starts dragging a row, e.g. when its handle is touched. */
public interface DragStartListener {
    /**
     * Long press does not start a drag in ItemTouchCallback, so a row begins its drag through
     * this.
     */
    void startItemDrag(RecyclerView.ViewHolder holder);
}
