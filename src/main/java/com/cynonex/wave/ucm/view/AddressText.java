/*
 * Edit field whose text is an address, with a display name and picture URI stored beside it only
 * for callers to read back.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

public class AddressText extends AutoAdjustSizeEditText implements AddressAware {

    public final static int MAX_LENGTH = 32;
    public static final String TAG = AddressText.class.getSimpleName();
    private Uri mPictureUri;
    private String mDisplayedName;

    public void setPictureUri(Uri uri) {
        mPictureUri = uri;
    }

    public Uri getPictureUri() {
        return mPictureUri;
    }

    public AddressText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearDisplayedName() {
        mDisplayedName = null;
    }

    public String getDisplayedName() {
        return mDisplayedName;
    }

    /**
     * Sets the text and display name together; the name is kept as given and is not derived from
     * the address.
     */
    public void setContactAddress(String address, String displayedName) {
        setText(address);
        mDisplayedName = displayedName;
    }

    public void setDisplayedName(String name) {
        mDisplayedName = name;
    }

    /**
     * The body is empty, so passing a widget here has no effect on this field.
     */
    @Override
    public void setAddressWidget(AddressText tv) {

    }

}
