/*
 * Callback that takes the int position where more search results were requested.
 */
package com.cynonex.chat.listener;

public interface OnSearchMoreClickListener {
    void onSearchMore(int pos);
}
