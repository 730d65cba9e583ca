/*
 * Drives the invite menu of a meeting call on one line. doInvite builds the options the line
 * allows, then either runs the only option directly or shows them all in a MorePop. A shared
 * callback starts link fetching, contact picking or the stranger view. The menu and the link popup
 * are kept in fields so that back presses and onDestroy can dismiss them. Line details are looked
 * up on each call, so they reflect the line's state at that moment.
 */
package com.cynonex.wave.ucm.ui.phone.model;

import android.app.Activity;
import android.view.View;

import com.cynonex.wave.ucm.bean.json.InviteLinkEntity;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.listener.IShowMeetingInviteStrangerCallback;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.invite.bean.InviteData;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;
import com.cynonex.wave.ucm.view.dialog.InviteLinkPop;
import com.cynonex.wave.ucm.view.dialog.MorePop;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.List;

public class MeetingInviteModel {

    private static final String TAG = "MeetingInviteModel";

    private Activity mContext;

    private MorePop mInvitePop;

    private InviteLinkPop mLinkInfoPop;

    private int mLineId;

    /**
     * Used only for the stranger option, and only if it implements
     * IShowMeetingInviteStrangerCallback.
     */
    private final View mRootView;

    public MeetingInviteModel(Activity act, View rootView, int lineId) {
        this.mContext = act;
        this.mLineId = lineId;
        this.mRootView = rootView;
    }

    /**
     * Returns true when a popup was dismissed; the menu is checked before the link popup, and at
     * most one popup closes per press.
     */
    public boolean onBackPressed() {
        if (mInvitePop != null && mInvitePop.isShowing()) {
            mInvitePop.dismiss();
            return true;
        } else if (mLinkInfoPop != null && mLinkInfoPop.isShowing()) {
            mLinkInfoPop.dismiss();
            return true;
        }
        return false;
    }

    public void onDestroy() {
        if (mInvitePop != null && mInvitePop.isShowing()) {
            mInvitePop.dismiss();
        }

        if (mLinkInfoPop != null && mLinkInfoPop.isShowing()) {
            mLinkInfoPop.dismiss();
        }
    }

    private LineObj getCurrentLine() {
        return LineStatusBase.instance().getLineObj(mLineId);
    }

    public void doInvite() {
        LineObj line = getCurrentLine();
        // A locked meeting gets a toast and no menu.
        if (line.isMeetingLock()) {
            Toast.makeText(mContext, R.string.tip_invite_locked, Toast.LENGTH_LONG, true).show();
            return;
        }

        List<MorePop.MoreItemEntity> datas = new ArrayList<MorePop.MoreItemEntity>();
        MorePop.MoreItemEntity inviteLink = new MorePop.MoreItemEntity(R.string.invite_link, 4, R.mipmap.icon_invite_link);
        MorePop.MoreItemEntity inviteContacts = new MorePop.MoreItemEntity(R.string.meeting_invite_contacts, 5, R.mipmap.icon_invite);
        MorePop.MoreItemEntity inviteStranger = new MorePop.MoreItemEntity(R.string.meeting_invite_stranger, 17, R.mipmap.icon_invite_stranger);
        // The link option is offered unless mConnectType is 2, and the contact and stranger
        // options only when mAccount is 0. For example, mConnectType 1 with mAccount 3 leaves just
        // the link option.
        boolean isConfLink = line.mConnectType == 2;
        if (!isConfLink)
            datas.add(inviteLink);
        if (line.mAccount == 0) {
            datas.add(inviteContacts);
            datas.add(inviteStranger);
        }

        // A single option skips the menu, so the example above goes straight to fetching the link.
        if (datas.size() == 1) {
            iMoreCallBack.onItemCallBack(datas.get(0).type);
            return;
        }

        mInvitePop = new MorePop(mContext, datas, iMoreCallBack);
        mInvitePop.setTitleView(mContext.getString(R.string.invite));
        mInvitePop.setCancelView(mContext.getString(R.string.cancel));
        mInvitePop.show();
    }

    /**
     * Item types 4, 5 and 17 match those given to the MoreItemEntity objects in doInvite; other
     * types do nothing.
     */
    private MorePop.IMoreCallBack iMoreCallBack = new MorePop.IMoreCallBack() {

        @Override
        public void onItemCallBack(int type) {
            UCMLog.d(TAG, "iMoreCallBack type  :" + type);
            switch (type) {
                case 4:
                    getMCMAccountLink();
                    break;
                case 5:
                    InviteCache.newCache().clear();
                    InviteContactActivity.start(mContext, new InviteData.Builder().mode(5).meetingLineIndex(mLineId).build());
                    break;
                case 17:
                    if (mRootView instanceof IShowMeetingInviteStrangerCallback) {
                        ((IShowMeetingInviteStrangerCallback)mRootView).showInviteStrangerView();
                    }
                    break;
            }
        }
    };

    private void getMCMAccountLink() {
        LineObj line = getCurrentLine();
        HttpManager.instance(mContext).cancelInviteUser();
        HttpManager.instance(mContext).getMCMAccountLink(line.mAccount, true, line.mCallerNumber, new HttpManager.ObjectRequestResult() {

            @Override
            public void onRequestSuccess(Object obj, int error) {
                // Only error 0 leads to the popup. Any other code is shown as a toast through
                // ErrorCode, and a failed request goes to ErrorCode.error.
                if (error == 0) {
                    InviteLinkEntity infoLink = (InviteLinkEntity)obj;
                    // A popup that is already showing is kept, so repeated requests do not stack
                    // popups; a new one is shown only while the activity is not destroyed.
                    if (mLinkInfoPop == null || !mLinkInfoPop.isShowing()) {
                        mLinkInfoPop = new InviteLinkPop(mContext, mLineId, infoLink);
                        if (mContext != null && !mContext.isDestroyed()) {
                            mLinkInfoPop.show();
                        }
                    }
                } else {
                    Toast.makeText(mContext, ErrorCode.getError(mContext, error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRequestError(String error) {
                ErrorCode.error(mContext, true);
            }
        });
    }
}
