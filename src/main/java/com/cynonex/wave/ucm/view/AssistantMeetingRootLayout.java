/*
 * Keeps a static set of every instance that is attached to a window. An activity calls
 * onConfigurationChangedFromActivity when its configuration changes, and each attached layout
 * re-shows its popup if that popup is showing. Attaching adds a layout to the set and detaching
 * removes it, so only views that are on screen are touched.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cynonex.wave.ucm.view.dialog.AssistantMeetingPop;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Root view of the meeting reminder popup. While it is on screen, a configuration change of the
 * activity (rotation, size) puts the popup back in place over its anchor.
 */
public class AssistantMeetingRootLayout extends FrameLayout {

    /**
     * Static so the activity can reach every attached layout without holding one;
     * CopyOnWriteArraySet lets layouts attach or detach while the loop below iterates.
     */
    private static final Set<AssistantMeetingRootLayout> ATTACHED = new CopyOnWriteArraySet<>();

    private AssistantMeetingPop mPop;

    public AssistantMeetingRootLayout(Context context) {
        super(context);
    }

    public AssistantMeetingRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AssistantMeetingRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPop(AssistantMeetingPop pop) {
        mPop = pop;
    }

    /**
     * Layouts with no popup, or whose popup is not showing, are passed over; the others call
     * showPopupWindow(true) to be placed again.
     */
    public static void onConfigurationChangedFromActivity() {
        for (AssistantMeetingRootLayout layout : ATTACHED) {
            AssistantMeetingPop pop = layout.mPop;
            if (pop != null && pop.isShowing()) {
                pop.showPopupWindow(true);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ATTACHED.add(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super so the layout is out of the set before it leaves the window.
        ATTACHED.remove(this);
        super.onDetachedFromWindow();
    }
}
