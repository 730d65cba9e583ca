/*
 * Bottom-sheet dialog menu with three call actions: audio recording, screen sharing and an n-way
 * conference. Both constructors call init, which inflates the layout and caches each row's
 * container, icon and label. Callers get those views through the getters to attach their own click
 * handling. updateRecord switches the record row between its start and stop look and runs an
 * elapsed-time chronometer while recording.
 */
package com.cynonex.wave.ucm.ui.phone.p2pbuttonlayout;

import android.content.Context;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.wave.ucm.view.dialog.AbsBottomDialog;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.bean.LineObj;

public class P2PMorePop extends AbsBottomDialog {
    private View mRecordRow;
    private ImageView mRecordImage;
    private TextView mRecordTv;
    private Chronometer mRecordChronometer;

    private View mShareScreenRow;
    private ImageView mShareScreenImage;
    private TextView mShareScreenTv;

    private View mNwayConferenceRow;
    private ImageView mNwayConferenceImage;
    private TextView mNwayConferenceTv;

    /**
     * Read by init to decide whether the share-screen row is shown; the themed constructor leaves
     * it false, so that row stays visible.
     */
    private boolean isA_series = false;

    public P2PMorePop(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public P2PMorePop(Context context, boolean isA_series) {
        super(context);
        // Must be assigned before init, because init reads it when setting the share-screen row's
        // visibility.
        this.isA_series = isA_series;
        init();
    }

    public void init() {
        setContentView(R.layout.p2p_more_pop);
        setCanceledOnTouchOutside(true);

        // The cancel button only closes the dialog; it triggers no action of its own.
        findViewById(R.id.more_bt_cancel).setOnClickListener(view -> dismiss());

        mRecordRow = findViewById(R.id.record_row);
        mRecordImage = findViewById(R.id.record_row_icon);
        mRecordTv = findViewById(R.id.record_row_name);
        mRecordChronometer = findViewById(R.id.record_row_Chronometer);

        mShareScreenRow = findViewById(R.id.share_screen_row);
        mShareScreenRow.setVisibility(isA_series ? View.GONE : View.VISIBLE);
        mShareScreenImage = findViewById(R.id.share_screen_row_icon);
        mShareScreenTv = findViewById(R.id.share_screen_row_name);

        mNwayConferenceRow = findViewById(R.id.nway_conference_row);
        mNwayConferenceImage = findViewById(R.id.nway_conference_row_icon);
        mNwayConferenceTv = findViewById(R.id.nway_conference_row_name);
    }

    /**
     * mLineObj is read only when isStartRecord is true, so it must be non-null in that case.
     */
    public void updateRecord(boolean isStartRecord, LineObj mLineObj) {
        mRecordImage.setImageResource(isStartRecord ? R.mipmap.more_menu_list_stop_record
                : R.mipmap.more_menu_list_record);
        mRecordTv.setText(getContext().getString(isStartRecord ? R.string.stop_audio_record
                : R.string.audio_record));
        if (isStartRecord) {
            // The base comes from the line's stored record time, so reopening the menu shows the
            // full recording duration rather than restarting from zero.
            mRecordChronometer.setBase(mLineObj.getRecordBaseTime());
            mRecordChronometer.start();
        }
        // When not recording, the chronometer row is hidden.
        mRecordChronometer.setVisibility(isStartRecord ? View.VISIBLE : View.GONE);
    }

    public View getRecordRow() {
        return mRecordRow;
    }

    public ImageView getRecordImage() {
        return mRecordImage;
    }

    public TextView getRecordTv() {
        return mRecordTv;
    }

    public Chronometer getRecordChronometer() {
        return mRecordChronometer;
    }

    public View getShareScreenRow() {
        return mShareScreenRow;
    }

    public ImageView getShareScreenImage() {
        return mShareScreenImage;
    }

    public TextView getShareScreenTv() {
        return mShareScreenTv;
    }

    public View getNwayConferenceRow() {
        return mNwayConferenceRow;
    }

    public ImageView getNwayConferenceImage() {
        return mNwayConferenceImage;
    }

    public TextView getNwayConferenceTv() {
        return mNwayConferenceTv;
    }
}
