package com.cynonex.wave.ucm.ui.chat.listener;

import android.view.View;

/**
 * A callback that will be notified when an item is clicked.
 */
public interface OnItemClickListener {

    /**
     * Callback method to be invoked when an item has been clicked.
     *
     * @param view
     * @param position
     */
    void onItemClick(View view, int position);
}
