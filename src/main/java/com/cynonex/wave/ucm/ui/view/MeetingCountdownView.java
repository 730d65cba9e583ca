/*
 * Shows how much time a meeting on one call line has left and whether its time can be extended.
 * updateCountdown switches between a minutes banner that hides itself after three seconds and a
 * seconds line that counts down each second. updateMeetingExtend and updateNetwork show an
 * extension prompt, read from the line's conference timeout, that refreshes every minute. All
 * timing runs through one main-looper Handler with three message codes. onDetachedFromWindow
 * clears that Handler and marks the view destroyed so request callbacks stop touching the UI.
 */
package com.cynonex.wave.ucm.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.wave.ucm.bean.xml.CallStateEntity;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wavesdk.R;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

public class MeetingCountdownView extends LinearLayout {

    private static final String TAG = "MeetingCountdownView";
    private final static int MSG_MEETING_EXTEND_TIME_LEFT = 2;

    private View mSecondLayout;
    private TextView mMinView;
    private TextView mSecondView;
    private ImageButton mCloseBtn;
    private TextView mExtendBtn;
    private View mExtendLayout;
    private TextView mExtendTimeTv;
    /**
     * Set by updateMeetingExtend and read by doExtend, so the extend button acts on the line last
     * passed to updateMeetingExtend.
     */
    private int mLineId;
    /**
     * Checked by request callbacks, which can arrive after the view has been detached.
     */
    private boolean mIsDestroy = false;

    public MeetingCountdownView(Context context) {
        this(context, null);
    }

    public MeetingCountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeetingCountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.meeting_countdown, this, true);
        mMinView = findViewById(R.id.meeting_countdown_tv_min);
        mSecondLayout = findViewById(R.id.meeting_countdown_layout_second);
        mSecondView = findViewById(R.id.meeting_countdown_tv_second);
        mCloseBtn = findViewById(R.id.meeting_countdown_btn_close);
        // Hides only the countdown text; the extension prompt stays as it is.
        mCloseBtn.setOnClickListener(view -> {
            mSecondLayout.setVisibility(GONE);
            mMinView.setVisibility(GONE);
        });
        mExtendBtn = findViewById(R.id.meeting_countdown_btn_extend);
        mExtendBtn.setOnClickListener(view -> doExtend());
        mExtendLayout = findViewById(R.id.meeting_countdown_layout_extend);
        mExtendTimeTv = findViewById(R.id.meeting_countdown_tv_extend_time);
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // super.dispatchMessage runs first; the switch below then acts on msg.what.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_MIN:
                    if (mMinView.getVisibility() == VISIBLE) {
                        mMinView.setVisibility(GONE);
                    }
                    break;
                case MSG_SECOND:
                    // Each tick decrements and redraws; setSecondStr schedules the next tick, so
                    // the chain stops once the count drops below 1.
                    mCountDown--;
                    setSecondStr(mCountDown);
                    break;
                case MSG_MEETING_EXTEND_TIME_LEFT:
                    // Each minute lowers the count by one and shows at least 1; the unclamped
                    // value is passed on, so the prompt keeps refreshing every 60 s until its
                    // messages are removed.
                    int min = msg.arg1 - 1;
                    boolean user = (boolean) msg.obj;
                    mExtendTimeTv.setText(String.format(getContext().getString(user ? R.string.meeting_user_extend : R.string.meeting_conf_extend), min < 1 ? 1 : min));
                    mExtendLayout.setVisibility(VISIBLE);
                    sendMeetingExtendMsg(min, user, 60000);
                    break;
            }
        }
    };
    private int mCountDown;

    private void doExtend() {
        LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
        CallStateEntity.ConfTimeout confTimeout = lineObj.mConfTimeout;
        if (null == confTimeout) {
            return;
        }
        // Only a pending timeout is sent; any other status does nothing.
        if ("pending".equals(confTimeout.getStatus())) {
            HttpManager.instance(getContext()).setConfExtendTime(lineObj.mAccount, confTimeout.getConf(), lineObj.getChannelId(), confTimeout.getType(),
                    true, new HttpManager.ObjectRequestResult() {
                        // A failed request shows the generic error; a success with a non-zero code
                        // shows that code's message.
                        @Override
                        public void onRequestError(String errorCode) {
                            if (!mIsDestroy) {
                                ErrorCode.error(getContext());
                            }
                        }

                        @Override
                        public void onRequestSuccess(Object result, int errorCode) {
                            if (!mIsDestroy) {
                                if (errorCode != 0) {
                                    Toast.makeText(getContext(), ErrorCode.getError(getContext(), errorCode), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
        }
    }

    public void updateNetwork(int lineId) {
        boolean isConnected = NetWorkStatusHelper.isNetAvailable(getContext());
        if (isConnected) {
            updateMeetingExtend(lineId);
        } else {
            // Offline hides the whole view, not only the extension prompt.
            setVisibility(GONE);
        }
    }

    public void updateMeetingExtend(int lineId) {
        UCMLog.d(TAG, "updateMeetingExtend !");
        // Removing the pending refresh first keeps a single minute chain running when this is
        // called repeatedly.
        mHandler.removeMessages(MSG_MEETING_EXTEND_TIME_LEFT);
        mLineId = lineId;
        boolean isConnected = NetWorkStatusHelper.isNetAvailable(getContext());
        LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
        CallStateEntity.ConfTimeout confTimeout = lineObj.mConfTimeout;
        // Being offline, having no timeout, or a confirmed or rejected status hides the prompt and
        // stops its refresh.
        if (!isConnected || null == confTimeout || "confirmed".equals(confTimeout.getStatus()) || "rejected".equals(confTimeout.getStatus())) {
            cancelMeetingExtendShow();
            return;
        }
        int meetingExtendTime = lineObj.getMeetingExtendTime();
        boolean user = "user".equals(confTimeout.getType());
        // Seconds round up to whole minutes, and the first refresh comes at the next whole minute:
        // 125 s shows 3 and refreshes after 5 s, while 120 s shows 2 and refreshes after 60 s.
        int min = meetingExtendTime / 60;
        int timeAfter = meetingExtendTime % 60;
        if (timeAfter % 60 > 0) {
            min += 1;
        }
        UCMLog.d(TAG, "updateMeetingExtend seconds:" + meetingExtendTime + ", min :" + min + ",timeAfter :" + timeAfter);
        mExtendTimeTv.setText(String.format(getContext().getString(user ? R.string.meeting_user_extend : R.string.meeting_conf_extend), min));
        mExtendLayout.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        sendMeetingExtendMsg(min, user, timeAfter == 0 ? 1000 * 60 : (1000 * timeAfter));
    }

    private void sendMeetingExtendMsg(int min, boolean user, long timeAfter) {
        UCMLog.d(TAG, "sendMeetingExtendMsg : min :" + min + ",timeAfter :" + timeAfter);
        Message message = mHandler.obtainMessage();
        message.what = MSG_MEETING_EXTEND_TIME_LEFT;
        message.arg1 = min;
        message.obj = user;
        // A zero delay is replaced by 60 ms.
        mHandler.sendMessageDelayed(message, timeAfter == 0 ? 60 : timeAfter);
    }

    private void cancelMeetingExtendShow() {
        UCMLog.d(TAG, "cancelMeetingExtendShow !");
        mHandler.removeMessages(MSG_MEETING_EXTEND_TIME_LEFT);
        mExtendLayout.setVisibility(GONE);
    }

    private static final int MSG_MIN = 0;
    private static final int MSG_SECOND = 1;

    public void updateCountdown(int seconds) {
        // Zero is ignored and leaves whatever is currently shown.
        if (seconds == 0) {
            return;
        }
        // Above 60 s the minutes banner shows for 3 s; if it is already visible the call returns,
        // so repeated updates add no extra hide messages.
        if (seconds > 60) {
            if (mMinView.getVisibility() == VISIBLE) {
                return;
            }
            mMinView.setText(getMinStr(seconds));
            mMinView.setVisibility(VISIBLE);
            mSecondLayout.setVisibility(GONE);
            mHandler.sendEmptyMessageDelayed(MSG_MIN, 3000);
        } else {
            mMinView.setVisibility(GONE);
            mSecondLayout.setVisibility(VISIBLE);
            // Clearing the pending tick makes a new value restart the countdown instead of running
            // a second chain beside it.
            mHandler.removeMessages(MSG_SECOND);
            setSecondStr(seconds);
        }
    }

    private void setSecondStr(int seconds) {
        mCountDown = seconds;
        // Below 1 nothing is redrawn or scheduled, which ends the tick chain.
        if (mCountDown < 1) {
            return;
        }
        String time = seconds + getContext().getString(R.string.history_call_seconds);
        String countDownStr = String.format(getContext().getString(R.string.meeting_end), time);
        // The red span covers the first place the time text appears in the formatted string.
        int colorIndex = countDownStr.indexOf(time);
        SpannableString countDownSp = new SpannableString(countDownStr);
        countDownSp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), colorIndex, colorIndex + time.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSecondView.setText(countDownSp);
        mHandler.sendEmptyMessageDelayed(MSG_SECOND, 1000);
    }

    public String getMinStr(int seconds) {
        int min = seconds / 60;
        // Minutes are rounded down and never shown below 1: 150 s gives 2, 59 s gives 1.
        min = Math.max(min, 1);
        return getContext().getString(R.string.meeting_end_scheduled, min);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsDestroy = true;
        // Removing all messages stops the minute, second and extension chains.
        mHandler.removeCallbacksAndMessages(null);
    }
}
