/*
 * Callbacks for selection changes and completed deletion in the list.
 */
package com.cynonex.gds.listener;

public interface IGdsListAdapterListener {
    void onSelectChanged();
    void onDeleteFinished();
}
