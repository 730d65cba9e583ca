package com.cynonex.wave.ucm.ui.phone;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import androidx.core.content.ContextCompat;

import com.cynonex.audioroute.listener.AudioRouteListener;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.listener.IAVSNotifyCallBack;
import com.cynonex.wave.ucm.listener.ManageListener;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.ui.call.telecom.TelecomMuteHelper;
import com.cynonex.wave.ucm.ui.phone.model.CallingBroadcastReceiver;
import com.cynonex.wave.ucm.ui.phone.screenshare.ScreenRecordController;
import com.cynonex.wave.ucm.ui.phone.screenshare.ScreenRecorderService;
import com.cynonex.wave.ucm.view.dialog.InviteVideoDialog;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;
import com.garnelio.common.PermissionUtil;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.LineStatusBinder;
import com.garnelio.phone.event.PhoneEventHandler;
import com.garnelio.phone.manager.PhoneService;
import com.garnelio.phone.manager.StateCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The call screen. Shows one line at a time in the view that fits its state (ringing, calling,
 * ringback with early media, or the talking/meeting view), follows the line events that
 * LineStatusBinder posts to it, and runs transfers picked in TransferActivity.
 * Intent extras: "line" (line id), "state", "action_id" (telecom action), "dtmf",
 * CallingBroadcastReceiver.KEY_ACCEPT_NOTIFICATION.
 */
public class CallActivity extends BaseActivity implements UCMBaseCallView.IViewCallBack,
        AudioRouteListener.InnerListener, IAVSNotifyCallBack {
    private static final String TAG = "CallActivity";

    /**
     * Events LineStatusBinder posts besides line states (what = state, arg1 = message type,
     * arg2 = line): video invite, its answer, AVS tracks, N-way, SIP network, GDS, N-way error;
     * and the media engine's ICE state and first RTP packet (18814, 18815), which come through
     * ManageListener.
     */
    private static final int MSG_FIRST_EVENT = 18808;

    private static final int KIND_NONE = 0;
    private static final int KIND_RINGING = 1;
    private static final int KIND_CALLING = 2;
    private static final int KIND_RINGBACK = 3;
    private static final int KIND_TALKING = 4;

    private final Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        handleLineMessage(msg);
        return true;
    });

    private final CallEventListener mEventListener = new CallEventListener() {
        @Override
        public void sendMessage(Message msg) {
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            mHandler.sendMessage(copy);
        }

        @Override
        public LineObj getCurrentLine() {
            return mCurrentLine;
        }

        @Override
        public boolean isActivityFinshing() {
            return isFinishing() || isDestroyed();
        }
    };

    private FrameLayout mContainer;
    private CallBaseViewInterface mCallView;
    private int mViewKind = KIND_NONE;
    private LineObj mCurrentLine;
    private AlertDialog mLineDialog;
    /** A call ringing while another one is shown: its Accept and Reject over the call. */
    private RingingAlertDialog mRingingDialog;
    /** The other side's request to turn the call to video. */
    private InviteVideoDialog mVideoInviteDialog;

    /**
     * Attended transfer in progress: the held line and the line calling the transfer target.
     */
    private LineObj mTransferFromLine;
    private int mTransferToLineId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.call_activity);
        mContainer = findViewById(R.id.call_container);

        LineStatusBinder.instance().addEventHandler(mEventListener);
        AudioRouteListener.getInstance().register(this);
        ManageListener.instance().addAVSListener(this);
        if (!showLineFromIntent(getIntent())) {
            finish();
            return;
        }
        LineStatusBinder.instance().postMessage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showLineFromIntent(intent);
    }

    /**
     * Shows the line the intent names (or the most relevant busy line) and applies the intent's
     * one-shot requests. False when there is no call to show.
     */
    private boolean showLineFromIntent(Intent intent) {
        int lineId = intent.getIntExtra("line", -1);
        LineObj line = lineId >= 0 ? LineStatusBase.instance().getLineObj(lineId) : null;
        if (line == null || !isBusy(line)) {
            line = pickBusyLine(-1);
        }
        if (line == null) {
            UCMLog.i(TAG, "no busy line to show");
            return false;
        }
        showLine(line);

        if (intent.getBooleanExtra(CallingBroadcastReceiver.KEY_ACCEPT_NOTIFICATION, false)
                && mCallView instanceof UCMRingingView) {
            ((UCMRingingView) mCallView).acceptCallFromNotification();
        }
        int actionId = intent.getIntExtra("action_id", -1);
        if (actionId >= 0 && mCallView != null) {
            mCallView.handleTelecomApiCallback(line.getLineId(), actionId);
        }
        String dtmf = intent.getStringExtra("dtmf");
        if (!TextUtils.isEmpty(dtmf) && mCallView != null) {
            mCallView.handleDtmfFromIntent(dtmf);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StateCache.ISCALLSHOW = true;
        PhoneService.instance().handlerRemoveCallLineFromWindow();
        if (mCallView != null) {
            mCallView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StateCache.ISCALLSHOW = false;
        if (mCallView != null) {
            mCallView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LineStatusBinder.instance().removeEventHandler(mEventListener);
        AudioRouteListener.getInstance().unregister(this);
        ManageListener.instance().removeAVSListener(this);
        mHandler.removeCallbacksAndMessages(null);
        if (mLineDialog != null) {
            mLineDialog.dismiss();
        }
        if (mRingingDialog != null) {
            mRingingDialog.dismiss();
        }
        if (mVideoInviteDialog != null) {
            mVideoInviteDialog.dismiss();
        }
        StateCache.ISCALLSHOW = false;
    }

    @Override
    public void avsPermission() {
        PermissionUtil.requestAudioPermission(this, PermissionUtil.PERMISSION_AUDIO_0);
    }

    @Override
    public void avsICEStatus(int lineId, int status) {
        mHandler.obtainMessage(LineStatusBase.EVENT_ICE_STATE, status, lineId).sendToTarget();
    }

    @Override
    public void avsICERecvRtpPacket(int lineId, int firstRecvRtp) {
        mHandler.obtainMessage(LineStatusBase.EVENT_ICE_RECV_RTP_PACKET, firstRecvRtp, lineId).sendToTarget();
    }

    @Override
    public void onBackPressed() {
        if (mCallView != null && mCallView.onBackPressed()) {
            return;
        }
        // The call goes on: it stays reachable from the floating call line and the notification.
        if (LineStatusBase.instance().isAnyLineBusy()) {
            PhoneService.instance().addCallLineToWindow();
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TransferActivity.TRANSFER_REQUESTCODE) {
            if (resultCode == RESULT_OK && data != null) {
                doTransfer(data);
            }
            return;
        }
        // The screen-capture grant goes on to the service that holds the projection (its extras).
        if (requestCode == ScreenRecordController.REQUEST_CODE_PROJECTION && resultCode == RESULT_OK && data != null) {
            ContextCompat.startForegroundService(this, new Intent(this, ScreenRecorderService.class).putExtra("code", resultCode).putExtra("data", data));
        }
        if (mCallView != null) {
            mCallView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onTelecomApiCallback(int lineId, int action) {
        if (mCallView != null && mCurrentLine != null && mCurrentLine.getLineId() == lineId) {
            mCallView.handleTelecomApiCallback(lineId, action);
        }
        return false;
    }

    private void handleLineMessage(Message msg) {
        int lineId = msg.arg2;
        LineObj line = LineStatusBase.instance().getLineObj(lineId);
        if (line == null) {
            return;
        }
        if (msg.what == LineStatusBase.EVENT_VIDEO_INVITE) {
            showVideoInvite(line);
            return;
        }
        if (msg.what >= MSG_FIRST_EVENT) {
            if (mCallView != null && isCurrentLine(line)) {
                mCallView.handleMessage(msg.what, msg.arg1, line);
            }
            return;
        }
        int state = msg.what;
        if (mTransferFromLine != null && mTransferToLineId < 0 && state == LineStatusBase.STATUS_CALLING) {
            // the line the engine calls the transfer target on: the consult
            mTransferToLineId = lineId;
            line.setTransfer(true);
        }
        if (mRingingDialog != null && state != LineStatusBase.STATUS_RINGING && !isRinging(pickBusyLine(-1))) {
            mRingingDialog.dismiss(); // no call rings any more
        }
        if (lineId == mTransferToLineId && !isBusy(line)) {
            // the transfer target hung up or was cancelled: back to the held line
            endTransfer(true);
        }
        if (isCurrentLine(line)) {
            if (!isBusy(line)) {
                if (mCallView != null) {
                    mCallView.handleMessage(state, msg.arg1, line);
                }
                LineObj next = pickBusyLine(lineId);
                if (next == null) {
                    UCMLog.i(TAG, "all lines ended");
                    finish();
                } else {
                    showLine(next);
                }
            } else if (kindOf(line) != mViewKind) {
                showLine(line);
            } else if (mCallView != null) {
                mCallView.handleMessage(state, msg.arg1, line);
            }
            return;
        }
        if (mCurrentLine == null || !isBusy(mCurrentLine)) {
            if (isBusy(line)) {
                showLine(line);
            }
        } else if (lineId == mTransferToLineId && isBusy(line)) {
            showLine(line);
        } else if (state == LineStatusBase.STATUS_RINGING && mCallView != null) {
            // a new call while another one is going on: its Accept and Reject over the call
            showRinging();
        } else if (state == LineStatusBase.STATUS_CONNECTED && mCurrentLine.getState() == LineStatusBase.STATUS_ONHOLD) {
            showLine(line); // the waiting call, answered while the shown one is held
        }
    }

    private static boolean isRinging(LineObj line) {
        return line != null && line.getState() == LineStatusBase.STATUS_RINGING;
    }

    private void showRinging() {
        if (mRingingDialog == null) {
            mRingingDialog = new RingingAlertDialog(this, findViewById(R.id.call_ringing_cover), mCurrentLine,
                    dialog -> mRingingDialog = null);
            mRingingDialog.show();
        } else {
            mRingingDialog.refreshView();
        }
    }

    /** The other side asks for video on a call going on: Accept or Reject, declined by itself after 10 s. */
    private void showVideoInvite(LineObj line) {
        if (line.getState() != LineStatusBase.STATUS_CONNECTED) {
            return; // LineStatusBinder has declined it
        }
        if (mVideoInviteDialog == null) {
            mVideoInviteDialog = new InviteVideoDialog(this, line);
        }
        mVideoInviteDialog.setCurrentLine(line);
        mVideoInviteDialog.removeHandler();
        mVideoInviteDialog.show();
    }

    private boolean isCurrentLine(LineObj line) {
        return mCurrentLine != null && mCurrentLine.getLineId() == line.getLineId();
    }

    private static boolean isBusy(LineObj line) {
        int state = line.getState();
        return state != LineStatusBase.STATUS_IDLE && state != LineStatusBase.STATUS_ENDING;
    }

    /**
     * A ringing line first, then a talking one, then any other busy line; exceptLineId is skipped.
     */
    private LineObj pickBusyLine(int exceptLineId) {
        LineObj found = null;
        for (int i = 0; i < LineStatusBase.MAX_LINE_COUNT; i++) {
            LineObj line = LineStatusBase.instance().getLineObj(i);
            if (line == null || line.getLineId() == exceptLineId || !isBusy(line)) {
                continue;
            }
            if (line.getState() == LineStatusBase.STATUS_RINGING) {
                return line;
            }
            if (found == null || line.getState() == LineStatusBase.STATUS_CONNECTED) {
                found = line;
            }
        }
        return found;
    }

    private int kindOf(LineObj line) {
        if (isConsultLine(line)) {
            return KIND_CALLING; // the consult, with its Transfer and Cancel, until either is chosen
        }
        switch (line.getState()) {
            case LineStatusBase.STATUS_RINGING:
                return KIND_RINGING;
            case LineStatusBase.STATUS_DIALING:
            case LineStatusBase.STATUS_CALLING:
            case LineStatusBase.STATUS_FAILED:
                return KIND_CALLING;
            case LineStatusBase.STATUS_RINGBACK:
                return KIND_RINGBACK;
            default:
                return KIND_TALKING;
        }
    }

    private void showLine(LineObj line) {
        if (mCallView != null) {
            mCallView.onPause();
        }
        mContainer.removeAllViews();
        mCurrentLine = line;
        mViewKind = kindOf(line);
        View view;
        switch (mViewKind) {
            case KIND_RINGING:
                view = new UCMRingingView(this, line);
                break;
            case KIND_CALLING:
                view = new UCMCallingView(this, line, isConsultLine(line) ? mTransferFromLine : null);
                break;
            case KIND_RINGBACK:
                view = new EarlyMediaView(this, line, this);
                break;
            default:
                view = new MeetingView(this, line, this);
                break;
        }
        UCMLog.i(TAG, "showLine: line=" + line.getLineId() + ", state=" + line.getState() + ", kind=" + mViewKind);
        mCallView = (CallBaseViewInterface) view;
        mContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        if (!isFinishing()) {
            mCallView.onResume();
        }
    }

    /**
     * Leaves lineId (a call the user chose to ignore) for another busy line.
     */
    public void switchLine(int lineId) {
        LineObj next = pickBusyLine(lineId);
        if (next != null) {
            showLine(next);
        }
    }

    private void doTransfer(Intent data) {
        int fromLineId = data.getIntExtra(TransferActivity.TRANSFER_LINE, -1);
        LineObj fromLine = LineStatusBase.instance().getLineObj(fromLineId);
        if (fromLine == null) {
            return;
        }
        int toLineId = data.getIntExtra(TransferActivity.TRANSFER_TO_LINE, -1);
        if (toLineId >= 0) {
            PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.TRANSFER_LINE_TO_LINE, fromLineId, toLineId);
            return;
        }
        String number = data.getStringExtra(TransferActivity.TRANSFER_NUMBER);
        if (TextUtils.isEmpty(number)) {
            return;
        }
        if (data.getBooleanExtra(TransferActivity.TRANSFER_BLIND, true)) {
            PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.TRANSFER_LINE_TO_NUMBER, fromLineId, number);
            return;
        }
        // Attended: hold the line, call the target, and let the user transfer or cancel.
        if (fromLine.getState() == LineStatusBase.STATUS_CONNECTED) {
            PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.HOLD_LINE, fromLineId);
        }
        mTransferFromLine = fromLine;
        StateCache.ISTRANSFER = true;
        StateCache.sUnholdOnTransferEnd = true;
        // the consult line is taken when the engine reports it calling (handleLineMessage)
        if (!DialUtils.directDial(true, this, number, fromLine.mAccount, false, false)) {
            endTransfer(true);
        }
    }

    private boolean isConsultLine(LineObj line) {
        return line != null && mTransferFromLine != null && line.getLineId() == mTransferToLineId;
    }

    /**
     * The held line of an attended transfer, which its Transfer hands on: the consult
     * (UCMCallingView) keeps its details off the target's.
     */
    public boolean isImmTransferLine(LineObj line) {
        return line != null && mTransferFromLine != null && line.getLineId() == mTransferFromLine.getLineId();
    }

    /**
     * Attended transfer: hand the held caller to the target now.
     */
    public void immTransfer() {
        if (mTransferFromLine == null) {
            return;
        }
        if (mTransferToLineId >= 0) {
            PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.TRANSFER_LINE_TO_LINE,
                    mTransferFromLine.getLineId(), mTransferToLineId);
        }
        endTransfer(false);
    }

    /**
     * Attended transfer: drop the call to the target and resume the held caller.
     */
    public void cancelTransfer() {
        if (mTransferFromLine == null) {
            return;
        }
        if (mTransferToLineId >= 0) {
            DialUtils.endCall(mTransferToLineId);
        }
        endTransfer(true);
    }

    private void endTransfer(boolean resume) {
        LineObj from = mTransferFromLine;
        mTransferFromLine = null;
        mTransferToLineId = -1;
        StateCache.ISTRANSFER = false;
        if (resume && from != null) {
            LineStatusBinder.instance().unholdCurrentLine(from);
            if (isBusy(from)) {
                showLine(from);
            }
        }
    }

    @Override
    public void onClickLine() {
        List<LineObj> lines = new ArrayList<>();
        for (int i = 0; i < LineStatusBase.MAX_LINE_COUNT; i++) {
            LineObj line = LineStatusBase.instance().getLineObj(i);
            if (line != null && isBusy(line)) {
                lines.add(line);
            }
        }
        UCMLineAdapter adapter = new UCMLineAdapter(this);
        adapter.notifyDataSetChanged(lines, mCurrentLine);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        mLineDialog = new AlertDialog.Builder(this).setView(listView).create();
        listView.setOnItemClickListener((parent, v, position, id) -> {
            mLineDialog.dismiss();
            showLine(adapter.getItem(position));
        });
        mLineDialog.show();
    }

    @Override
    public void disconnectAudio() {
        UCMLog.i(TAG, "disconnectAudio");
    }

    @Override
    public void handleHold(boolean isHold) {
        UCMLog.i(TAG, "handleHold: " + isHold);
    }

    @Override
    public void micState(boolean isMute) {
        TelecomMuteHelper.getInstance().setMute(isMute);
    }

    @Override
    public boolean isLineViewClose() {
        return mLineDialog == null || !mLineDialog.isShowing();
    }

    /**
     * How LineStatusBinder reaches the open call screen.
     */
    public interface CallEventListener {
        void sendMessage(Message msg);

        LineObj getCurrentLine();

        boolean isActivityFinshing();
    }
}
