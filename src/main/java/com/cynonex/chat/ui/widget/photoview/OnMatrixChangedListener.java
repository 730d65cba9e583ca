/*
 * Callback that receives a RectF when a matrix change is reported to it.
 */
package com.cynonex.chat.ui.widget.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rectF);
}
