/*
 * Callback that reports a clicked view together with its int position.
 */
package com.cynonex.chat.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
