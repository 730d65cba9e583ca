/*
 * Base for popups placed relative to an anchor view that can later be moved to follow it.
 * showPopup keeps a weak reference to the anchor and shows the popup, while updateLocation reuses
 * that anchor to move a popup that is already showing. Both go through showOrUpdate. It reads the
 * anchor's screen position, takes the popup's size, asks the subclass's calcPosition for the
 * top-left corner, and then shows or updates the window there. Subclasses may override
 * measureRootView to control the first measurement.
 */
package com.cynonex.wave.ucm.ui.meeting.pushtotalk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.cynonex.wave.ucm.common.ActivityUtils;

import java.lang.ref.WeakReference;

public abstract class BaseMeetingPopup extends PopupWindow {

    /**
     * Weak, so the popup does not keep the anchor alive; once the view is collected, getAnchor
     * returns null and updateLocation does nothing.
     */
    private WeakReference<View> mAnchorRef;

    public BaseMeetingPopup(Context context) {
        super(context);
    }

    public boolean showPopup(View anchor) {
        mAnchorRef = new WeakReference<>(anchor);
        // Returns false when the anchor or content view is missing, the subclass gives no
        // position, the context is reported destroyed, or showing throws.
        return showOrUpdate(anchor, false);
    }

    public void updateLocation() {
        if (mAnchorRef == null) {
            return;
        }

        // The result is dropped; a popup that is not showing or has lost its anchor is simply left
        // as it is.
        showOrUpdate(mAnchorRef.get(), true);
    }

    public View getAnchor() {
        return mAnchorRef == null ? null : mAnchorRef.get();
    }

    private boolean showOrUpdate(View anchor, boolean update) {
        // Updating only applies to a popup that is already visible.
        if (update && !isShowing()) {
            return false;
        }

        if (anchor == null) {
            return false;
        }

        View rootView = getContentView();
        if (rootView == null) {
            return false;
        }

        Context context = rootView.getContext();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int width, height;
        // An update uses the size from the existing layout, while a first show has no layout yet
        // and must measure.
        if (update) {
            width = rootView.getWidth();
            height = rootView.getHeight();
        } else {
            measureRootView(context, rootView, anchor, location);

            width = rootView.getMeasuredWidth();
            height = rootView.getMeasuredHeight();
        }

        int[] xyPos = calcPosition(update, context, rootView, width, height, anchor, location);
        // A subclass can return fewer than two values to cancel placement.
        if (xyPos.length < 2) {
            return false;
        }

        int x = xyPos[0];
        int y = xyPos[1];
        if (ActivityUtils.isDestroyed(context)) {
            return false;
        }

        // Any exception from showing or updating the window is swallowed and reported as false.
        try {
            if (update) {
                update(x, y, width, height);
            } else {
                showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    protected void measureRootView(Context context, View rootView,
                                   View anchor, int[] anchorLocation) {
        // The constant UNSPECIFIED equals a spec of size zero in unspecified mode, so the content
        // takes its natural size in both directions.
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * Returns the popup's top-left corner in screen coordinates, used for both showAtLocation with
     * NO_GRAVITY and update; anchorLocation holds the anchor's position on screen.
     */
    protected abstract int[] calcPosition(boolean isUpdate,
                                          Context context,
                                          View rootView,
                                          int rootWidth,
                                          int rootHeight,
                                          View anchor,
                                          int[] anchorLocation);
}
