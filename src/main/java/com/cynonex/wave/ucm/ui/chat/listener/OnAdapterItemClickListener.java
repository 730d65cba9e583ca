/*
 * Reports a clicked view and its position; it has one method, so a lambda fits.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import android.view.View;

public interface OnAdapterItemClickListener {

    void onAdapterItemClick(View view, int position);
}
