/*
 * Row hooks the drag callback calls on drag selection and clear.
 */
package com.cynonex.wave.ucm.ui.vpk.helper;

public interface ItemTouchHelperViewHolder {

    void onItemDragStart();

    void onItemDragEnd();
}
