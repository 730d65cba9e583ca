/*
 * Callback that receives a RectF when a matrix change is reported.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {

    void onMatrixChanged(RectF rect);
}
