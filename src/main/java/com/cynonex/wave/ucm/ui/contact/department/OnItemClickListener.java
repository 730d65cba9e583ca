/*
 * Callback reporting a clicked item's position, value and expand flag.
 */
package com.cynonex.wave.ucm.ui.contact.department;

public interface OnItemClickListener<T> {
    void onItemClick(int position, T value, boolean expand);
}
