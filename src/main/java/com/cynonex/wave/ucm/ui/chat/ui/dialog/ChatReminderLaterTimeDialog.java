/*
 * Offers preset reminder times of 30 minutes, one hour, three hours and tomorrow at 8:00, plus a
 * custom option that opens ChatReminderLaterDateDialog as a child dialog. Each preset dismisses
 * this dialog and computes an absolute time from the current clock. reminderLaterTime then passes
 * that time to the listener in seconds.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wavesdk.R;

import java.util.Calendar;
import java.util.Date;

/**
 * dialog for select time for message reminder later.
 */
public class ChatReminderLaterTimeDialog extends BaseBottomDialogFragment {

    /**
     * Offsets in milliseconds added to the current time. TOMORROW_HOUR is the hour of day on the
     * local clock used for the tomorrow option.
     */
    public static final long THIRTY_MINUTES = 30 * 60 * 1000L;
    public static final long ONE_HOUR = 60 * 60 * 1000L;
    public static final long THREE_HOURS = 3 * 60 * 60 * 1000L;
    public static final long ONE_DAY = 24 * 60 * 60 * 1000L;
    public static final int TOMORROW_HOUR = 8;
    private static final String TAG = "ChatReminderLaterTimeDialog";

    public static ChatReminderLaterTimeDialog newInstance() {
        return new ChatReminderLaterTimeDialog();
    }

    private OnReminderLaterTimeListener mOnReminderLaterTimeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_chat_reminder_later_time, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode();
        setViewClickListener(view);
    }

    private void setViewClickListener(View view) {
        View rootView = view.findViewById(R.id.rootView);
        rootView.setOnClickListener(view1 -> dismiss());

        // close
        View btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(view1 -> dismiss());

        // 30 minutes later
        TextView halfHourTv = view.findViewById(R.id.item_thirty_minutes);
        halfHourTv.setOnClickListener(view1 -> {
            // Dismissal is requested before the listener is called, and every preset follows this
            // order.
            dismiss();
            reminderLaterTime(computeReminderTime(THIRTY_MINUTES));
        });
        halfHourTv.setText(getContext().getString(R.string.chat_message_reminder_m_after, 30));

        // one hour later
        TextView oneHourTv = view.findViewById(R.id.item_one_hour);
        oneHourTv.setOnClickListener(view1 -> {
            dismiss();
            reminderLaterTime(computeReminderTime(ONE_HOUR));
        });
        oneHourTv.setText(getContext().getString(R.string.chat_message_reminder_later_hours, 1));

        // three hours later
        TextView threeHoursTv = view.findViewById(R.id.item_three_hours);
        threeHoursTv.setOnClickListener(view1 -> {
            dismiss();
            reminderLaterTime(computeReminderTime(THREE_HOURS));
        });
        threeHoursTv.setText(getContext().getString(R.string.chat_message_reminder_later_hours, 3));

        // tomorrow
        TextView tomorrowTv = view.findViewById(R.id.item_tomorrow);
        tomorrowTv.setOnClickListener(view1 -> {
            dismiss();
            reminderLaterTime(computeTomorrowTime());
        });
        // This label is fixed text and does not follow the device's 24-hour setting.
        tomorrowTv.setText(getContext().getString(R.string.chat_message_reminder_later_tomorrow, "08:00AM"));

        // custom time
        View customTimeTv = view.findViewById(R.id.item_custom);
        customTimeTv.setOnClickListener(view1 -> showCustomTimeDialog());
    }

    /**
     * For example, THIRTY_MINUTES adds 1,800,000 ms to the current time.
     */
    private long computeReminderTime(long offset) {
        return System.currentTimeMillis() + offset;
    }

    /**
     * Moves 24 hours ahead, keeps only that date and sets 08:00:00 local time; for example, 22:15
     * on one day gives 08:00 the next day. Milliseconds carry over from now because set leaves
     * them untouched.
     */
    private long computeTomorrowTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis() + ONE_DAY));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(year, month, day, TOMORROW_HOUR, 0, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        measureWindow(getContext());
    }

    /**
     * A custom result also closes this dialog and goes through the same seconds conversion as the
     * presets.
     */
    private void showCustomTimeDialog() {
        ChatReminderLaterDateDialog chatReminderLaterDateDialog = ChatReminderLaterDateDialog.newInstance();
        chatReminderLaterDateDialog.setOnCustomReminderLaterTimeListener(time -> {
            dismiss();
            reminderLaterTime(time);
        });
        // Shown with the child fragment manager, so the custom dialog is tied to this one.
        chatReminderLaterDateDialog.show(getChildFragmentManager(), TAG);
    }

    /**
     * Integer division truncates, so 1,700,000,000,999 ms becomes 1,700,000,000 s. Without a
     * listener nothing is reported.
     */
    private void reminderLaterTime(long reminderTime) {
        if (mOnReminderLaterTimeListener != null) {
            // convert to second
            mOnReminderLaterTimeListener.onReminderLaterTime(reminderTime / 1000);
        }
    }

    public void setOnReminderLaterTimeListener(OnReminderLaterTimeListener onReminderLaterTimeListener) {
        mOnReminderLaterTimeListener = onReminderLaterTimeListener;
    }

    public interface OnReminderLaterTimeListener {
        void onReminderLaterTime(long reminderTime);
    }
}
