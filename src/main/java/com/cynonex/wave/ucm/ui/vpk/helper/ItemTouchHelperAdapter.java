/*
 * Callbacks a list adapter provides so a drag helper can move rows and report drags.
 */
package com.cynonex.wave.ucm.ui.vpk.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    default void onItemDragStart(int position) {

    }

    default void onItemDragEnd(int fromPosition, int toPosition) {

    }

}
