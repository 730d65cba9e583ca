/*
 * Shows an incoming video prompt for one call line and answers it as accepted or rejected,
 * rejecting on its own after a ten-second countdown. A main-looper Handler drives the countdown:
 * removeHandler starts it, each TIME_TASK tick redraws the remaining seconds, and TIME_OUT rejects
 * the invite through cancelPop. Each way of closing (accept, reject, back-cancel, timeout) first
 * clears both pending messages and then dismisses, and the dismiss listener clears them again. The
 * answer depends on mConnectType: type 0 sends event 112 with 1 or 0, and any other type goes
 * through sendVideoACPT with event 142 and a reason string.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.PhoneEventHandler;
import com.garnelio.phone.manager.PhoneListenerManager;

public class InviteVideoDialog extends Dialog {
    private static final String TAG = "InviteVideoDialog";

    // Auto-reject when the countdown expires
    private final static int TIME_OUT = 0;
    // One-second countdown tick
    private final static int TIME_TASK = 1;
    /**
     * The line being answered. It is replaced by setCurrentLine, and every accept or reject reads
     * mLineId and mConnectType from it.
     */
    private LineObj mCurrentLine;
    private final TextView mTitleView;
    private final TextView mLeftTimeView;
    private final Button mAcceptBtn;

    private final Context mContext;

    /**
     * Seconds left, as shown in mLeftTimeView. removeHandler resets it to 10, and each TIME_TASK
     * tick lowers it by one.
     */
    private int mLeftTime = 10;

    /**
     * Runs on the main looper, so handleMessage can touch the views and isShowing directly.
     */
    private final Handler mHander = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT:
                    // A timeout that arrives after the dialog has closed sends no second
                    // rejection.
                    if (isShowing())
                        cancelPop(true);
                    break;
                case TIME_TASK:
                    mLeftTime--;
                    setAutoView(mLeftTimeView, mLeftTime);
                    // Each tick schedules the next one, so the countdown keeps going until a
                    // removeMessages(TIME_TASK) call stops it.
                    mHander.sendEmptyMessageDelayed(TIME_TASK, 1000);
                    break;
            }
        }
    };

    /**
     * Guards both buttons. An action goes ahead only when the network is available and the line's
     * mIsRestartICESuccess flag is set. Otherwise it shows a toast and returns false, and the
     * dialog stays open.
     */
    private boolean canClickButton() {
        if (!NetWorkStatusHelper.isNetAvailable(getContext())) {
            UCMLog.d(TAG, "No isRestartICESuccess!");
            Toast.makeText(getContext(), R.string.tip_network_error,
                    Toast.LENGTH_LONG, true).show();
            return false;
        }

        if (!mCurrentLine.mIsRestartICESuccess) {
            UCMLog.d(TAG, "No isRestartICESuccess!");
            Toast.makeText(getContext(), R.string.operated_fail,
                    Toast.LENGTH_LONG, true).show();
            return false;
        }
        return true;
    }

    /**
     * Stops the countdown before answering, so a TIME_OUT already queued cannot also reject the
     * invite after it was accepted.
     */
    private void doAccept() {
        if (!canClickButton()) return;
        mHander.removeMessages(TIME_OUT);
        mHander.removeMessages(TIME_TASK);
        if (mCurrentLine.mConnectType == 0)
            PhoneEventHandler.handleEvent(112, mCurrentLine.mLineId, 1);
        else
            sendVideoACPT(mCurrentLine.mLineId, true, 0);
        InviteVideoDialog.this.dismiss();
    }

    public InviteVideoDialog(Context context, LineObj lineObj) {
        super(context, R.style.DialogTheme);
        mCurrentLine = lineObj;
        mContext = context;
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.invite_video_dialog);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mTitleView = (TextView) findViewById(R.id.invite_video_title);
        mLeftTimeView = (TextView) findViewById(R.id.invite_left_time);
        mAcceptBtn = findViewById(R.id.invite_video_bt_accept);
        // If the camera permission is already held, hasCameraPermission returns true and the
        // invite is accepted at once. Otherwise the lambda runs later with the granted
        // permissions, and it accepts only when some were granted and the dialog is still showing.
        mAcceptBtn.setOnClickListener(v -> {
            if (PermissionManage.instance().hasCameraPermission(context, permissions -> {
                if (!permissions.isEmpty() && InviteVideoDialog.this.isShowing())
                    doAccept();
            }))
                doAccept();
        });
        findViewById(R.id.invite_video_bt_reject).setOnClickListener(v -> {
            if (!canClickButton()) return;
            mHander.removeMessages(TIME_OUT);
            mHander.removeMessages(TIME_TASK);
            reject(mCurrentLine);
            InviteVideoDialog.this.dismiss();
        });
        // Back-press cancellation counts as a member rejection: cancelPop(false) sends reason 102
        // rather than the timeout reason 101.
        setOnCancelListener(p1 -> cancelPop(false));
        // Clears both messages on every dismissal, including one made by a caller, so no tick or
        // timeout runs once the dialog is gone.
        setOnDismissListener(p1 -> {
            mHander.removeMessages(TIME_OUT);
            mHander.removeMessages(TIME_TASK);
        });
    }

    /**
     * Static so a line can be rejected without a dialog. Type 0 sends event 112 with 0, and any
     * other type sends a video reply with reason 102.
     */
    public static void reject(LineObj lineObj) {
        if (lineObj.mConnectType == 0)
            PhoneEventHandler.handleEvent(112, lineObj.mLineId, 0);
        else
            sendVideoACPT(lineObj.mLineId, false, 102);
    }

    /**
     * A failReason of 0 sends an empty reason string, which is what accept uses. In both the
     * accept and reject cases it then calls handleOpenCamera(lineId, false).
     */
    public static void sendVideoACPT(int lineId, boolean is_accept, int failReason) {
        PhoneEventHandler.handleEvent(142, lineId, is_accept, (failReason == 0) ? ""
                : getRejectVideo(failReason));
        PhoneListenerManager.instance().handleOpenCamera(lineId, false);
    }

    /**
     * Builds "code:text". For example, 101 gives "101:Timeout", and an unlisted code such as 103
     * gives "103:".
     */
    private static String getRejectVideo(int rejectReason) {
        String rejectReasonStr;
        switch (rejectReason) {
            case 100:
                rejectReasonStr = "No Camerea";
                break;
            case 101:
                rejectReasonStr = "Timeout";
                break;
            case 102:
                rejectReasonStr = "Member Reject";
                break;
            default:
                rejectReasonStr = "";
                break;
        }
        return rejectReason + ":" + rejectReasonStr;
    }

    /**
     * isTimeout picks the reason code for non-zero connect types: true gives 101 and false gives
     * 102.
     */
    public void cancelPop(boolean isTimeout) {
        mHander.removeMessages(TIME_OUT);
        mHander.removeMessages(TIME_TASK);
        if (mCurrentLine.mConnectType == 0)
            PhoneEventHandler.handleEvent(112, mCurrentLine.mLineId, 0);
        else
            sendVideoACPT(mCurrentLine.mLineId, false,
                    isTimeout ? 101 : 102);
        InviteVideoDialog.this.dismiss();
    }

    /**
     * The constructor does not call this, so the title and accept-button text are set only here.
     * Type 0 shows the caller's name and the accept label; other types show the camera-open
     * request and "allow".
     */
    public void setCurrentLine(LineObj lineObj) {
        mCurrentLine = lineObj;
        boolean isHostInvite = mCurrentLine.mConnectType == 0;
        mAcceptBtn.setText(isHostInvite ? R.string.video_accept : R.string.allow);
        if (isHostInvite) {
            mTitleView.setText(String.format(mContext.getString(R.string.invite_content), mCurrentLine.getCallerName()));
        } else {
            mTitleView.setText(R.string.host_invite_open_camera);
        }
    }

    public int getCurrentLineId(){
        return mCurrentLine.mLineId;
    }

    /**
     * Despite its name, this starts or restarts the countdown. It shows 10, cancels any pending
     * messages, then schedules the timeout at 10 s and the first tick at 1 s.
     */
    public void removeHandler() {
        mLeftTime = 10;
        setAutoView(mLeftTimeView, mLeftTime);
        mHander.removeMessages(TIME_OUT);
        mHander.removeMessages(TIME_TASK);
        mHander.sendEmptyMessageDelayed(TIME_OUT, 10 * 1000);
        mHander.sendEmptyMessageDelayed(TIME_TASK, 1000);
    }

    /**
     * The span starts where "%s" sits in the raw template, so the template must contain "%s" with
     * no other specifier before it. For a template "Reject in %s s" and time 10, start is 10 and
     * the span colours characters 10–12, which hold "10".
     */
    private void setAutoView(TextView textView, int time) {
        String temp = mContext.getString(R.string.auto_reject);
        int start = temp.indexOf("%s");
        String timeText = String.valueOf(time);
        String text = String.format(temp, timeText);
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#3890FF")), start, start +
                timeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(style);
    }

}
