package com.welritro.cms.front.touch;

/** Receives the rows moved by drag and dismissed by swipe. */
public interface ItemMoveListener {
    /**
     * The result is what ItemTouchCallback.onMove returns; true tells the helper the move took
     * place.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
