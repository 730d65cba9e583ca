/*
 * Shows a non-focusable popup with an attendee's name and a list of that attendee's join and leave
 * times beside an anchor view. The constructor inflates the layout, fills the title and list
 * through initView, measures the content with no size limit to learn its height, and then shows
 * itself at once. The popup's left edge lines up with the anchor's left edge; it goes just below
 * the anchor, or just above it when the space below is too short. Creating an instance is enough
 * to display it, so callers need no separate show call.
 */
package com.cynonex.wave.ucm.ui.meeting.joinleavetime;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.ui.meeting.entity.AttendeeData;
import com.cynonex.wavesdk.R;

public class JoinLeaveTimePopupWindow extends PopupWindow {

    public JoinLeaveTimePopupWindow(View anchorView, AttendeeData data) {
        super();

        Context context = anchorView.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.join_leave_time_popup_window, null);
        setContentView(view);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background must be set for outside touches to dismiss the popup; a transparent one
        // keeps the layout's own look. Not being focusable leaves key focus with the window
        // behind.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(false);

        initView(view, data);

        // Both specs are unspecified, so the measured height is the content's natural height; it
        // is taken before showing because the window has not been laid out yet.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popHeight = view.getMeasuredHeight();
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int screenHeight = ScreenUtils.getDisplayHeight(context);
        // Example: an anchor with its top at 1500 and a height of 100 gives anchorY 1600; with a
        // 400 tall popup on a 1920 screen, 2000 > 1920, so the popup is shown at y 1100 with its
        // bottom meeting the anchor's top.
        int anchorY = location[1] + anchorView.getHeight();
        // Show above the anchor when there is no room below it
        if (anchorY + popHeight > screenHeight) {
            showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1] - popHeight);
        } else {
            showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], anchorY);
        }
    }

    private void initView(View rootView, AttendeeData mData) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        TextView titleTextView = rootView.findViewById(R.id.title_text_view);
        titleTextView.setText(mData.getTouristName());

        JoinLeaveTimeAdapter adapter = new JoinLeaveTimeAdapter();
        // The adapter gets its copy of the attendee's time list before it is attached at the end
        // of this method.
        adapter.setDataList(mData.getTimeDataList());

        Context context = rootView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        Drawable dividerDrawable = ActivityCompat.getDrawable(context, R.drawable.join_leave_time_list_divider);
        // Dividers are added only when the drawable resolves; otherwise the rows are drawn with no
        // dividers.
        if (dividerDrawable != null) {
            DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            decoration.setDrawable(dividerDrawable);
            recyclerView.addItemDecoration(decoration);
        }

        recyclerView.setAdapter(adapter);
    }
}
