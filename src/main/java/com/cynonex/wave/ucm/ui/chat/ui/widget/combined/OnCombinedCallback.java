/*
 * Delivers a finished avatar bitmap together with the view and factory it was drawn for.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.combined;

import android.graphics.Bitmap;
import android.view.View;

public interface OnCombinedCallback
{
    void onCombinedResult(View view, CombinedFactory combinedFactory, Bitmap bitmap);
}
