/*
 * Shows the do-not-disturb time screen with start and end fields; each opens a 24-hour time picker
 * and shows the chosen time as text. The view is inflated once in onCreate and returned from
 * onCreateView, and picked times are only written to the two labels.
 */
package com.cynonex.wave.ucm.ui.me;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.ui.UCMBaseFragment;
import com.cynonex.wave.ucm.view.UCMActionBar;

public class DisturbTimeFragment extends UCMBaseFragment {

    private static final String TAG = "DisturbTimeFragment";
    private Context mContext;
    private View mView;
    private UCMActionBar mActionBar;

    private TextView mStarPickerTime;
    private TextView mEndPickerTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Null parent, because the view is built before any container exists; onCreateView hands
        // it back later.
        mView = LayoutInflater.from(mContext).inflate(R.layout.ucm_disturb_time, null);
        setSpace(mView);
        mActionBar = mView.findViewById(R.id.disturb_action_bar);
        mStarPickerTime = mView.findViewById(R.id.star_disturb_time);
        mEndPickerTime = mView.findViewById(R.id.end_disturb_time);

        mActionBar.setTitle(R.string.disturb_time);
        mActionBar.setBrightTheme();
        mActionBar.setDividerVisible(true);
        // The back arrow passes the press to the activity's own back handling.
        mActionBar.setLeftOption(R.mipmap.icon_back_black, view -> {
            getActivity().onBackPressed();
        });

        // The picker always opens at 00:00, not at the time shown. The minute is zero-padded, so
        // 9:05 reads "9:05".
        mStarPickerTime.setOnClickListener(v -> {
            // The last constructor argument, true, selects 24-hour mode, so hourOfDay runs from 0
            // to 23.
            TimePickerDialog timePickerDialog = new TimePickerDialog(mContext,
                    AlertDialog.THEME_HOLO_LIGHT,
                    (timePicker, hourOfDay, minute) -> {
                        // The hour is not padded, so 7:30 reads "7:30" and 14:05 reads "14:05".
                        final String starTime = hourOfDay + ":" + (minute < 10 ? "0" + minute : String.valueOf(minute));
                        mStarPickerTime.setText(starTime);
                    }, 0, 0, true);

            timePickerDialog.show();
        });

        // Mirrors the start picker; the two times are never compared, so an end earlier than the
        // start is accepted.
        mEndPickerTime.setOnClickListener(v -> {
            TimePickerDialog timePickerDialog = new TimePickerDialog(mContext,
                    AlertDialog.THEME_HOLO_LIGHT,
                    (timePicker, hourOfDay, minute) -> {
                        final String endTime = hourOfDay + ":" + (minute < 10 ? "0" + minute : String.valueOf(minute));
                        mEndPickerTime.setText(endTime);
                    }, 0, 0, true);

            timePickerDialog.show();
        });
    }


}
