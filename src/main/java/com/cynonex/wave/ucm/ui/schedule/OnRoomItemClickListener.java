/*
 * Callback receiving the list position of a clicked room item.
 */
package com.cynonex.wave.ucm.ui.schedule;

public interface OnRoomItemClickListener {
    void onRoomItemClick(int position);
}
