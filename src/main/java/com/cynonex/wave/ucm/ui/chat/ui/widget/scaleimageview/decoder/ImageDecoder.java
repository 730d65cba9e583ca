/*
 * Decodes a whole bitmap from a Uri within a Context, letting any exception propagate to the
 * caller.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.scaleimageview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageDecoder {

    Bitmap decode(Context context, Uri uri) throws Exception;
}
