/*
 * Single-method callback that receives an integer search type when invoked.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

public interface OnSearchMoreClickListener {

    void onSearchMore(int searchType);


}
