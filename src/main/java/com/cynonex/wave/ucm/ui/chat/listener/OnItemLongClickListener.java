/*
 * Single-method callback that receives the long-pressed view and its integer position.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import android.view.View;

public interface OnItemLongClickListener {

    void onItemLongClick(View view, int position);

}
