/*
 * Generic child-click callback passing the view, an item of type T and its position.
 */
package com.cynonex.wave.ucm.ui.chat.listener;

import android.view.View;

public interface OnItemChildClickListener<T> {
    
    void onChildClick(View v,T t, int position);
}
