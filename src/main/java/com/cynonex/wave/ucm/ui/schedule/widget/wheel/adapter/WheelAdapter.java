package com.cynonex.wave.ucm.ui.schedule.widget.wheel.adapter;

import androidx.annotation.Nullable;

/**
 * Supplies the items of a wheel.
 */
public interface WheelAdapter<T> {


    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item or null
     */
    @Nullable
    T getItem(int index);

    /**
     * Takes the item, and calculates for the item index.
     *
     * @param item the item
     * @return the item index
     */
    int indexOf(T item);
}
