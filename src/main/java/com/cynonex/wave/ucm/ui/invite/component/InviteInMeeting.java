/*
 * Sends the current invite selection to a live meeting over HTTP and reports the result on the
 * screen that started it. invite() collects the selected accounts and contacts from
 * InviteComponent, drops numbers already in the meeting and posts them as one comma-joined list.
 * inviteRemoteRoom() posts the first selected remote room instead. Both show a loading dialog and
 * send the callback to onFailed or onInviteSuccess, which dismiss it; success also clears
 * InviteCache and can close the activity.
 */
package com.cynonex.wave.ucm.ui.invite.component;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.DialerNumberUtils;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.model.view.IInviteView;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.schedule.entity.RemoteMeeting;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;
import com.garnelio.phone.bean.LineObj;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 进入会议的邀请.
 */
public class InviteInMeeting implements IInviteView {
    public static final String TAG = "InviteInMeeting";

    /**
     * Held weakly so a request still in flight does not keep a closed screen alive. Read it
     * through getActivity, which returns null once the activity is gone.
     */
    WeakReference<Activity> reference;
    UCMLoading mUcmLoading;
    /**
     * Defaults to true, so a successful invite closes the activity unless a caller turns this off.
     */
    private boolean mFinishActivity = true;

    public InviteInMeeting(Activity activity) {
        reference = new WeakReference<>(activity);
        mUcmLoading = new UCMLoading(activity);
    }

    public void setFinishActivity(boolean finishActivity) {
        mFinishActivity = finishActivity;
    }

    /**
     * 邀请接口
     */
    public void invite() {
        // Runs before getInMeetingAccounts is read, because the duplicate filter below relies on
        // that list.
        InviteComponent.newInstance().initInMeeting(InviteComponent.newInstance().getLineId());
        List<UCMContactAccount> accounts = new ArrayList<>(InviteComponent.newInstance().getSelectedAccounts());
        List<UCMContactInfo> mContacts = new ArrayList<>(InviteComponent.newInstance().getSelectedContacts());
        List<String> participantIds = new ArrayList<>(InviteComponent.newInstance().getInMeetingAccounts());
        LineObj currentLineObj = InviteComponent.newInstance().getCurrentLineObj();
        // Without a line object, the request goes out with cookie 0 and an empty conference id and
        // room number.
        int cookie = currentLineObj == null ? 0 : currentLineObj.mAccount;
        String confId = currentLineObj == null ? "" : currentLineObj.getChannelId();
        String confRoomNumber = currentLineObj == null ? "" : currentLineObj.mCallerNumber;

        L.d(TAG, "invite: accounts = " + accounts.size() + ", contacts = " + mContacts.size() + ", participantIds = " + participantIds.size());
        // Remote rooms and emails are not sent here. With no accounts and no contacts, nothing is
        // sent and no dialog appears.
        if (accounts.size() == 0 && mContacts.size() == 0) {
            // 未选择任何人
            L.w(TAG, "has no select any account !!!");
            return;
        }

        StringBuilder numberBuilder = new StringBuilder();

        for (int i = 0; i < accounts.size(); i++) {
            // The normalized number is the one both compared with the meeting list and sent.
            String num = DialerNumberUtils.replaceSpecialCharacters(ContactHelper.getNumByType(accounts.get(i)));
            // 判断会议中有该好友
            boolean containsNum = participantIds.contains(num);
            if (!containsNum) {
                numberBuilder.append(num).append(",");
            }
        }

        for (int i = 0; i < mContacts.size(); i++) {
            String num = DialerNumberUtils.replaceSpecialCharacters(mContacts.get(i).getPhoneNumber());
            // 判断会议中有该好友
            boolean containsNum = participantIds.contains(num);
            // Contacts with an empty number are skipped, and any spaces left are removed before
            // appending.
            if (!containsNum && !TextUtils.isEmpty(num)) {
                numberBuilder.append(num.replace(" ", "")).append(",");
            }
        }

        String nums = numberBuilder.toString();
        if (nums.length() > 0) {
            // Drops the trailing comma, so "101,102," becomes "101,102"; an empty builder stays
            // empty.
            nums = nums.substring(0, nums.length() - 1);
        }

        // When the line's connect type is 2, this flag also goes to the request, and "@0" is added
        // once after the whole list, e.g. "101,102@0".
        boolean isVpkVideoOr720 = currentLineObj != null && currentLineObj.mConnectType == 2;
        Log.i(TAG, "invite: " + isVpkVideoOr720);
        if (isVpkVideoOr720) {
            nums = nums + "@0";
        }

        Log.i(TAG, "invite: " + nums);
        onPrepare(true);
        Activity activity = getActivity();
        if (activity == null) {
            L.w(TAG, "the activity is destroyed");
            return;
        }
        HttpManager.instance(activity).inviteUser(cookie, isVpkVideoOr720, confId, confRoomNumber, nums, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String msg) {
                // Transport errors are reported with code -10000.
                onFailed(-10000, msg);
            }

            @Override
            public void onRequestSuccess(Object object, int errorCode) {
                if (errorCode == 0) {
                    onInviteSuccess();
                } else {
                    Activity activity = getActivity();
                    if (activity == null) {
                        L.w(TAG, "the activity is destroyed");
                        // Without an activity the code can't be turned into text, so the raw
                        // response text is passed instead.
                        onFailed(errorCode, object.toString());
                        return;
                    }

                    String error = ErrorCode.getError(activity, errorCode);
                    onFailed(errorCode, error);
                }
            }
        });
    }

    public void inviteRemoteRoom() {
        List<RemoteMeeting> inviteRemoteRooms = InviteComponent.newInstance().getSelectedMeetings();
        if (inviteRemoteRooms.size() == 0) {
            // 未选择远程会议室
            UCMLog.i(TAG, "has not remote meeting room !!!");
            return;
        }

        LineObj currentLineObj = InviteComponent.newInstance().getCurrentLineObj();
        String confRoomNumber = currentLineObj == null ? "" : currentLineObj.mCallerNumber;
        // Only the first selected room is invited. Its id and password are joined with "@" into
        // the remote-room value.
        RemoteMeeting meeting = inviteRemoteRooms.get(0);
        Map<String, String> map = new HashMap<>();
        map.put("action", "inviteroom");
        map.put("conf-room", confRoomNumber);
        map.put("remote-room", meeting.getMeetingId() + "@" + meeting.getMeetingPwd());

        Log.i(TAG, "inviteRemoteRoom: conf-room = " + confRoomNumber + ", remote-room = " + meeting.getMeetingId());
        onPrepare(true);
        Activity activity = getActivity();
        if (activity == null) {
            L.w(TAG, "the activity is destroyed");
            return;
        }
        // Sent with cookie 0 whatever the current line is.
        HttpManager.instance(activity).inviteRemoteMeeting(0, map, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String msg) {
                onFailed(-10000, msg);
            }

            @Override
            public void onRequestSuccess(Object object, int errorCode) {
                if (errorCode == 0) {
                    onInviteSuccess();
                } else {
                    Activity activity = getActivity();
                    if (activity == null) {
                        L.w(TAG, "the activity is destroyed");
                        onFailed(errorCode, object.toString());
                        return;
                    }

                    String error = ErrorCode.getError(activity, errorCode);
                    onFailed(errorCode, error);
                }
            }
        });
    }

    public Activity getActivity() {
        return reference != null ? reference.get() : null;
    }


    // Invite View
    @Override
    public void onPrepare(boolean isPrepared) {
        // 显示updating dialog
        if (null != mUcmLoading) {
            if (!mUcmLoading.isShowing()) {
                mUcmLoading.show();
            }
        }
    }

    @Override
    public void onFailed(int code, String error) {
        // dismiss updating dialog
        if (null != mUcmLoading) {
            mUcmLoading.dismiss();
        }

        Activity activity = getActivity();
        if (activity != null) {
            // The toast text is looked up from the code, so the error string passed in is not what
            // the user sees.
            Toast.makeText(activity, ErrorCode.getError(activity, code), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onInviteSuccess() {
        // Clears the shared invite cache so the next invite starts with no selection.
        InviteCache.newCache().clear();
        // dismiss updating dialog
        if (null != mUcmLoading) {
            mUcmLoading.dismiss();
        }

        Activity activity = getActivity();
        if (activity != null) {
            Utils.showToast(activity, R.string.invite_sent_toast);
            if (mFinishActivity) {
                activity.finish();
            }
        }
    }
}
