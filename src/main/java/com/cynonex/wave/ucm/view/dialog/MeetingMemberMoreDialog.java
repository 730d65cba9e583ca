/*
 * Bottom sheet of host controls for one meeting line: lock room, allow members to unmute, and a
 * leave-tone row. It keeps only the line id and looks up the current LineObj from LineStatusBase
 * on each action, so it always works on fresh state. Lock and unmute taps each send an HTTP
 * request and close the sheet at once. Errors come back as toasts, but only while the Activity is
 * still alive.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Switch;

import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

public class MeetingMemberMoreDialog extends AbsBottomDialog {
    private static final String TAG = "MeetingMemberMoreDialog";
    /**
     * Only the id is kept. getCurrentLine looks up the LineObj again each time, so state changes
     * made after the dialog was built are picked up.
     */
    private int mLineId;
    private Switch mLockRoomSwitch;
    private Switch mAllowUserUnmuteSwitch;
    private Switch mLeaveMeetingToneSwitch;
    private Context mContext;

    public LineObj getCurrentLine() {
        return LineStatusBase.instance().getLineObj(mLineId);
    }

    public MeetingMemberMoreDialog(int id, Context context) {
        super(context);
        mContext = context;
        mLineId = id;
        LineObj currentLineObj = getCurrentLine();
        setContentView(R.layout.meeting_member_more);
        View lockRoomItem = findViewById(R.id.row_lock_room);
        lockRoomItem.setOnClickListener(view -> doLockRoomItem());
        View leaveMeetingToneItem = findViewById(R.id.row_leave_meeting_tone);
        leaveMeetingToneItem.setOnClickListener(view -> doLeaveMeetingToneItem());
        View allowUnmuteLayout = findViewById(R.id.row_allow_user_unmute);
        // The unmute row is hidden for lines that do not support it, and doAllowConfsetUnmuteItem
        // checks support again before sending.
        allowUnmuteLayout.setVisibility(currentLineObj.isSupportSetConfUnmute() ? View.VISIBLE : View.GONE);
        allowUnmuteLayout.setOnClickListener(view -> doAllowConfsetUnmuteItem());

        mLockRoomSwitch = findViewById(R.id.switch_lock_room);
        mAllowUserUnmuteSwitch = findViewById(R.id.switch_allow_user_unmute);
        mLeaveMeetingToneSwitch = findViewById(R.id.switch_leave_meeting_tone);

        updateStatus();
    }

    /**
     * Syncs the lock and unmute switches with the line's state. It has to be called again after
     * the server changes that state, because the request callbacks do not update the switches.
     */
    public void updateStatus() {
        final LineObj currentLineObj = getCurrentLine();
        mLockRoomSwitch.setChecked(currentLineObj.isRoomLock());
        mAllowUserUnmuteSwitch.setChecked(currentLineObj.isAllowUnmute());
    }

    private void doAllowConfsetUnmuteItem() {
        LineObj currentLineObj = getCurrentLine();
        if (!currentLineObj.isSupportSetConfUnmute()) {
            return;
        }
        // Sends the line's current isAllowUnmute value. How that value is applied is left to
        // setConfSetUserPermission.
        HttpManager.instance(mContext).setConfSetUserPermission(currentLineObj.mAccount, currentLineObj.mCallerNumber,
                currentLineObj.getChannelId(), currentLineObj.isAllowUnmute(), new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String errMsg) {
                        // mContext is cast to Activity, so the dialog must be built with an
                        // Activity context or this throws ClassCastException.
                        if (mContext != null && !((Activity)mContext).isDestroyed()) {
                            ErrorCode.error(mContext, true);
                        }
                    }

                    @Override
                    public void onRequestSuccess(Object object, int errCode) {
                        // An errCode of 0 means success and shows nothing; any other code is shown
                        // as its text from ErrorCode.
                        if (errCode != 0 && mContext != null && !((Activity)mContext).isDestroyed()) {
                            String error = ErrorCode.getError(mContext, errCode);
                            Toast.makeText(mContext, error, Toast.LENGTH_SHORT, true).show();
                        }
                    }
                });
        // Closes before the reply arrives, which is why the callbacks only toast and never touch
        // the switches.
        dismiss();
    }

    /**
     * Only logs, and no switch state changes here.
     */
    public void doLeaveMeetingToneItem() {
        UCMLog.d(TAG, "doLeaveMeetingToneItem");
    }

    public void doLockRoomItem() {
        // Skips the request when Utils.isFastDoubleClick(1000) returns true.
        if (Utils.isFastDoubleClick(1000)) {
            return;
        }
        final LineObj currentLineObj = getCurrentLine();
        HttpManager.instance(mContext).lockRoom(currentLineObj.mAccount,
                currentLineObj.isRoomLock(), currentLineObj.mCallerNumber, currentLineObj.getChannelId(), new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String msg) {
                        if (mContext != null && !((Activity)mContext).isDestroyed()) {
                            ErrorCode.error(mContext, true);
                        }
                    }

                    @Override
                    public void onRequestSuccess(Object object, int errCode) {
                        if (errCode != 0 && mContext != null && !((Activity)mContext).isDestroyed()) {
                            String error = ErrorCode.getError(mContext, errCode);
                            Toast.makeText(mContext, error, Toast.LENGTH_SHORT, true).show();
                        }
                    }
                });
        dismiss();
    }
}
