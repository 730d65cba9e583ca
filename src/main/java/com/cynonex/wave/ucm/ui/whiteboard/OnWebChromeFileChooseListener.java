/*
 * Callbacks for file chooser requests, one taking a Uri array callback and one taking a single
 * Uri.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

import android.net.Uri;
import android.webkit.ValueCallback;

public interface OnWebChromeFileChooseListener {
    void onChooseFileAndroid5(ValueCallback<Uri[]> uploadMsg);

    void onChooseFileAndroid(ValueCallback<Uri> uploadMsg);
}
