package com.cynonex.wave.ucm.ui.chat.ui.widget.scaleimageview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Lifecycle: call init first, then call decodeRegion only while isReady returns true, and call
 * recycle once after the last region. Region coordinates are in the EXIF-oriented image.
 */
public interface ImageRegionDecoder {

    /**
     * Initialise the decoder. When possible this should return the size of the image.
     *
     * @param context Application context
     * @param uri     URI of the source image.
     * @return Dimensions of the image.
     * @throws Exception if initialisation fails.
     */
    Point init(Context context, Uri uri) throws Exception;

    /**
     * Decode a region of the image with the given sample size. The region is specified in coordinates
     * of the image after applying the rotation specified by EXIF orientation.
     *
     * @param sRect        Source rectangle in oriented coordinates.
     * @param sampleSize   Sample size for subsampling if required.
     * @param exifOrientation EXIF rotation of the source image in degrees.
     * @param wantWidth    Desired output width, or a non-positive value to keep the decoded size.
     * @param wantHeight   Desired output height, or a non-positive value to keep the decoded size.
     * @return The decoded region as a bitmap.
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize, int exifOrientation, int wantWidth, int wantHeight);

    /**
     * Status check. Should return true if {@link #init(Context, Uri)} has been called and the class
     * is ready to decode regions.
     *
     * @return true if ready.
     */
    boolean isReady();

    /**
     * Called after the final region has been decoded. The decoder should recycle
     * resources and clean up.
     */
    void recycle();
}
