/*
 * One callback taking the view holder whose drag should begin.
 */
package com.cynonex.wave.ucm.ui.vpk.helper;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
