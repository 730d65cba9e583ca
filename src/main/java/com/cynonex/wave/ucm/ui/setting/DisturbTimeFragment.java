/*
 * Screen for choosing the start and end of a do-not-disturb period. onCreate builds the view and
 * wires the two time fields so that each tap opens a 24-hour TimePickerDialog. The picked time is
 * written back into the tapped field as hour, colon and two-digit minute. The times exist only as
 * text in the two TextViews.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;

public class DisturbTimeFragment extends UCMBaseFragment {
    private Context mContext;
    private View mView;
    private UCMActionBar mActionBar;
    private TextView mStarPickerTime;
    private TextView mEndPickerTime;
    private static final String TAG = "DisturbTimeFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the view built in onCreate; no inflation happens here.
        return mView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mView = LayoutInflater.from(mContext).inflate(R.layout.ucm_disturb_time, null);
        setSpace(mView);
        mActionBar = mView.findViewById(R.id.disturb_action_bar);
        mStarPickerTime = mView.findViewById(R.id.star_disturb_time);
        mEndPickerTime = mView.findViewById(R.id.end_disturb_time);


        mActionBar.setTitle(R.string.disturb_time);
        mActionBar.setBrightTheme();
        mActionBar.setDividerVisible(true);
        mActionBar.setLeftOption(R.mipmap.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mStarPickerTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at hour 0 and minute 0 in 24-hour mode (the final true), whatever time the
                // field currently shows.
                new TimePickerDialog(
                        mContext,
                        TimePickerDialog.THEME_HOLO_LIGHT,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // The minute is zero-padded, so 9:05 appears as "9:05".
                                String time = hourOfDay + ":" + (minute < 10 ? "0" + minute : String.valueOf(minute));
                                // Hours are not padded, so 0 hours and 7 minutes shows as 0:07,
                                // while 14 and 30 shows as 14:30.
                                mStarPickerTime.setText(time );

                            }
                        },
                        0,
                        0,
                        true).show();
            }
        });
        mEndPickerTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same picker setup as the start field, but the picked time goes into the end
                // field.
                new TimePickerDialog(
                        mContext,
                        TimePickerDialog.THEME_HOLO_LIGHT,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Same formatting as the start field; for example, 23 and 0
                                // becomes "23:00".
                                String time = hourOfDay + ":" + (minute < 10 ? "0" + minute : String.valueOf(minute));
                                mEndPickerTime.setText(time );
                            }
                        },
                        0,
                        0,
                        true).show();
            }
        });
    }


}
