package com.cynonex.wave.ucm.ui.schedule.widget.wheel.listener;

/**
 * Interface definition for a callback to be invoked when an item in this WheelView has been selected.
 */
public interface OnItemSelectedListener {
    /**
     * <p>Callback method to be invoked when an item in this view has been selected.</p>
     *
     * @param index the position in the adapter of the item that was selected
     */
    void onItemSelected(int index);
}
