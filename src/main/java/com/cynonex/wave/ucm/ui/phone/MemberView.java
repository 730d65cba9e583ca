/*
 * Shows a conference's participant list and host controls for one call line. The constructor wires
 * the buttons, row clicks and tabs, then calls notifyUserChange. notifyUserChange reads the line's
 * ConferenceInfo, sorts the users into display groups and hands them to MemberAdapter. It also
 * toggles the control, host, add and mute widgets and records mOriginator, which muteConfAudio
 * sends. The first time the local user is seen as admin, it fetches absentees to fill the invitees
 * tab. Popup fields stay set after showing, so onBackPressed and disMissDialog can close them
 * later.
 */
package com.cynonex.wave.ucm.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.wave.ucm.bean.json.ConferenceAbsenteesEntity;
import com.cynonex.wave.ucm.bean.xml.ConferenceInfo;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.listener.IShowMeetingInviteStrangerCallback;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.phone.model.MeetingInviteModel;
import com.cynonex.wave.ucm.view.InviteTabView;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.HostControlPop;
import com.cynonex.wave.ucm.view.dialog.InputDialog;
import com.cynonex.wave.ucm.view.dialog.MeetingMemberMoreDialog;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.bean.UCMTalkEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MemberView extends LinearLayout implements IShowMeetingInviteStrangerCallback {
    private static final String TAG = "MemberView";
    private final List<String> mTalkingList = new ArrayList<>();
    private final String mConf;
    private final IMemberViewCallBack mMemberViewCallBack;
    private final Activity mContext;
    /**
     * 全员静音按钮
     */
    private final TextView mMuteBtn;
    private final UCMActionBar mActionBar;
    private final InviteTabView mTabView;
    //    邀请人列表
    private final LinearLayout mLayoutInvitees;
    //    成员列表
    private final View mLayoutMember;
    //    会议控制
    private final View mControlLayout;
    //    主持人
    private final View mHostLayout;
    private final TextView mHostMeetingBtn;
    private final ViewGroup mRootView;
    private final MemberAdapter mAdapter;
    private final int mLineId;
    private final int mAccount;
    private final boolean mIsAudio;
    private MeetingMemberMoreDialog mMeetingMemberMoreDialog;
    private MeetingInviteModel mMeetingInviteModel;
    private InputDialog mHostDialog;
    private HostControlPop mHostPop;
    private MeetingInviteStrangerView mInviteStrangerView;
    private MeetingInviteesView mMeetingInviteesView;
    /**
     * Remembers that admin rights were already seen, so the absentee request runs once per change
     * into admin rather than on every refresh.
     */
    private boolean mIsMeHost = false;
    /**
     * Set on detach so that a late absentee response does not change the layout.
     */
    private boolean isOnDestroy = false;
    /**
     * Endpoint entity of the local user, taken from the last notifyUserChange that found them; it
     * stays null until then and is sent with each mute request.
     */
    private String mOriginator;

    /**
     * All views and the adapter are assigned before the final notifyUserChange, because that
     * refresh writes to the action bar, tab view, adapter and buttons.
     */
    public MemberView(int line, int account, Activity context, boolean isAudio, String conf, IMemberViewCallBack el) {
        super(context);
        mContext = context;
        mMemberViewCallBack = el;
        mAccount = account;
        mLineId = line;
        mConf = conf;
        mIsAudio = isAudio;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ucm_member, this, true);
        mRootView = findViewById(R.id.root_layout);
        View spaceView = findViewById(R.id.member_space_layout);
        // Pads the top by the status bar height so the content starts below it.
        spaceView.setPadding(0, Common.getStatusHeight(context), 0, 0);
        Common.setupStatusBarChangedListener(spaceView);
        ListView listView = findViewById(R.id.member_list);
        TextView moreBtn = findViewById(R.id.member_bt_more);
        mMuteBtn = findViewById(R.id.member_bt_mute);
        mTabView = findViewById(R.id.member_layout_tab);
        mTabView.setOnTabClickListener(this::doClickTab);
        mLayoutMember = findViewById(R.id.tab_member);
        mLayoutInvitees = findViewById(R.id.tab_invitees);
        mControlLayout = findViewById(R.id.member_layout_meeting_control);
        mHostLayout = findViewById(R.id.member_layout_host);
        mHostMeetingBtn = findViewById(R.id.member_bt_host_meeting);
        mMuteBtn.setOnClickListener(v -> {
            // The current muted flag is passed as-is, and the request's result decides the toast;
            // the click does nothing while the line has no conference info.
            ConferenceInfo conferenceInfo = getCurrentLine().getConferenceInfo();
            if (conferenceInfo != null) {
                muteConfAudio(conferenceInfo.getConferenceState().isMuted(), mConf);
            }
        });
        moreBtn.setOnClickListener(v -> {
            mMeetingMemberMoreDialog = new MeetingMemberMoreDialog(mLineId, mContext);
            mMeetingMemberMoreDialog.show();
        });
        // The first attempt sends an empty password; hostMeeting opens the code dialog if the
        // server replies -119.
        mHostMeetingBtn.setOnClickListener(v -> hostMeeting("", mConf));
        mActionBar = findViewById(R.id.member_action_bar);
        mActionBar.setBrightTheme();
        mActionBar.setDividerVisible(true);
        mActionBar.setLeftOption(R.mipmap.icon_back_black, v -> mMemberViewCallBack.onBack());
//        参会人添加
        mActionBar.setRightOption(R.mipmap.top_add, v -> {
            // The model is created lazily and kept, so that onBackPressed and disMissDialog can
            // reach it later.
            if (mMeetingInviteModel == null) {
                mMeetingInviteModel = new MeetingInviteModel(mContext, this, mLineId);
            }
            mMeetingInviteModel.doInvite();
        });
        mAdapter = new MemberAdapter(context, line);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            User user = (User) mAdapter.getItem(position);
            User me = getCurrentLine().getMe();
            if (me == null || user == null) {
                UCMLog.d(TAG, "setOnItemClickListener is me or user null !");
                return;
            }
//                不是主持人不能与外部联系人聊天
            if (!user.getEndpoint().getEntity().equals(getCurrentLine().getChannelId())
                    && !mAdapter.isMeHost()
                    && !ContactCache.newCache().getUcmAccountMap().containsKey(user.getExtension())) {
                Toast.makeText(mContext, R.string.the_member_cannot_chat_privately, Toast.LENGTH_LONG).show();
            } else if (mAdapter.isMeHost() || !Common.isUserGXV(user)) {
//                主持人允许无限制会话
                showControlOptions(user, me);
            } else {
                Toast.makeText(mContext, R.string.the_member_cannot_chat_privately, Toast.LENGTH_LONG).show();
            }
        });
        notifyUserChange();
    }

    private LineObj getCurrentLine() {
        return LineStatusBase.instance().getLineObj(mLineId);
    }

    private void showControlOptions(User mUser, User me) {
        // The popup is always stored in mHostPop, even when it has no items and is not shown,
        // which is why the other code checks isShowing before dismissing it.
        mHostPop = new HostControlPop(mLineId, mAccount, mContext, mAdapter.isMeHost(),
                new HostControlImpl(), mUser, mConf, me.getEndpoint().getEntity());
        if (mHostPop.getControlItemSize() > 0) {
            mHostPop.show();
        }
    }

    /**
     * 点击 tab
     *
     * @param isLeft 是否为左侧的成员 tab
     */
    private void doClickTab(boolean isLeft) {
        // A new invitees view is built each time the right tab is chosen and dropped when going
        // back left; notifyUserChange refreshes it only while it exists.
        if (!isLeft) {
            mMeetingInviteesView = new MeetingInviteesView(mContext, mAccount, mLineId, mConf);
            mLayoutInvitees.addView(mMeetingInviteesView);
        } else {
            mLayoutInvitees.removeAllViews();
            mMeetingInviteesView = null;
        }
        mLayoutMember.setVisibility(isLeft ? VISIBLE : GONE);
        mLayoutInvitees.setVisibility(isLeft ? GONE : VISIBLE);
    }

    /**
     * 申请成为主持人
     */
    public void hostMeeting(String password, String conf) {
        LineObj line = getCurrentLine();
        // The result is handled by status code. 0 means success, -119 opens the numeric code
        // dialog, -9 names the current host, and any other code shows its ErrorCode text.
        HttpManager.instance(mContext).hostMeeting(mAccount, mIsAudio, password, line.getChannelId(), conf,
                new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String e) {
                        ErrorCode.error(mContext, true);
                    }

                    @Override
                    public void onRequestSuccess(Object result, int status) {
                        if (status == 0) {
                            // After becoming host, the user is told the server is recording
                            // automatically when the line reports both auto-record and record.
                            if (getCurrentLine().isAutoRecord() && getCurrentLine().isRecord()) {
                                Toast.makeText(mContext, R.string.server_enable_auto_record, Toast.LENGTH_SHORT, true).show();
                            }
                        } else if (status == -119) {
                            // The dialog is bound to the Activity, so it is not built once that
                            // Activity is destroyed.
                            if (mContext == null || mContext.isDestroyed()) {
                                return;
                            }
                            // The dialog is created once and reused. Its input is numeric and
                            // carries the host-code hint.
                            if (mHostDialog == null) {
                                mHostDialog = new InputDialog(mContext, mInputCallBack).setTitleView(R.string.hint_host);
                                mHostDialog.setEditType(InputType.TYPE_CLASS_NUMBER);
                                ((TextView) mHostDialog.findViewById(R.id.dialog_input_ed)).setHint(R.string.host_code);
                            }
                            // On a retry with a non-empty code, the dialog reopens with the code
                            // that was rejected. The isShowing checks avoid showing it twice.
                            if (TextUtils.isEmpty(password)) {
                                if (!mHostDialog.isShowing()) {
                                    mHostDialog.show(false, "");
                                }
                            } else {
                                if (!mHostDialog.isShowing()) {
                                    mHostDialog.show(true, password);
                                }
                            }
                        } else if (status == -9) {
                            String name = getCurrentLine().getHostName();
                            Toast.makeText(mContext, String.format(mContext.getString(R.string.new_host), name),
                                    Toast.LENGTH_LONG, true).show();
                        } else {
                            Toast.makeText(mContext, ErrorCode.getError(mContext, status), Toast.LENGTH_LONG, true).show();
                        }
                    }
                });
    }

    /**
     * Confirming closes the dialog and repeats hostMeeting with the typed code. Another -119 reply
     * opens the dialog again, so the user can keep retrying.
     */
    private final InputDialog.IInputCallBack mInputCallBack = new InputDialog.IInputCallBack() {
        @Override
        public void onSure(String text) {
            if (mHostDialog != null && mHostDialog.isShowing()) {
                mHostDialog.dismiss();
            }
            hostMeeting(text, mConf);
        }
    };

    /**
     * 全员静音/解除全员静音
     *
     * @param isMute 是否已经是全员静音
     */
    public void muteConfAudio(boolean isMute, String conf) {
        // The request carries mOriginator from the last refresh. It is null if notifyUserChange
        // never found the local user.
        HttpManager.instance(mContext).muteConfAudio(mAccount, isMute, conf, mOriginator, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String e) {
                ErrorCode.error(mContext, true);
            }

            @Override
            public void onRequestSuccess(Object result, int status) {
                if (status == 0) {
                    // The boolean result picks the toast: true shows unmute success, false shows
                    // mute success.
                    boolean isMute = (boolean) result;
                    Toast.makeText(mContext, isMute ? R.string.unmute_meeting_success : R.string.mute_meeting_success,
                            Toast.LENGTH_SHORT, true).show();
                } else {
                    Toast.makeText(mContext, ErrorCode.getError(mContext, status), Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    /**
     * 强制关闭弹窗
     */
    public void disMissDialog() {
        // Closes every popup this view may have opened. The invite model gets onDestroy but stays
        // referenced, so later invites reuse it.
        if (mHostDialog != null && mHostDialog.isShowing()) {
            mHostDialog.dismiss();
        }
        if (mHostPop != null && mHostPop.isShowing()) {
            mHostPop.dismiss();
        }
        if (mMeetingInviteModel != null) {
            mMeetingInviteModel.onDestroy();
        }
        if (mMeetingMemberMoreDialog != null && mMeetingMemberMoreDialog.isShowing()) {
            mMeetingMemberMoreDialog.dismiss();
        }
    }

    public void notifyUserChange() {
        ConferenceInfo conferenceInfo = getCurrentLine().getConferenceInfo();
        // With no conference info the widgets keep their previous state.
        if (conferenceInfo == null) {
            return;
        }
        // Copied so that the removals below leave the conference's own user list untouched.
        List<User> list = new ArrayList<>(conferenceInfo.getUsers());
        // Sorting by display text first keeps each group below in alphabetical order.
        list.sort(Comparator.comparing(User::getDisplayText));
        mActionBar.setTitle(mContext.getString(R.string.participants_list) + "(" + list.size() + ")");
        mTabView.setLeftTitle(mContext.getString(R.string.participants) + "(" + list.size() + ")");
        LineObj line = getCurrentLine();
        List<User> adminList = new ArrayList<>();
        List<User> videoList = new ArrayList<>();
        List<User> handUpList = new ArrayList<>();
//        我自己
        User me = null;
        //        共享
        User sharing = null;
        boolean isHandUp = false;
        // Each removal is followed by i-- so the element that shifts into slot i is not skipped.
        // For example, [A raised, B self, C] removes A, then B at index 0 again, and leaves C for
        // the tail.
        int i = 0;
        for (; i < list.size(); i++) {
            User user = list.get(i);
            User temp;
            // Raised hands are checked before self, so a local user with a raised hand goes into
            // handUpList, and isHandUp stops them being added a second time.
            if (user.isHandUp()) {
//                举手
                temp = list.remove(i);
                handUpList.add(temp);
                i--;
                if (user.getEndpoint().getEntity().equals(line.getChannelId())) {
//                    如果是自己，已在举手列表中，后面不再单独添加
                    me = user;
                    isHandUp = true;
                }
            } else {
//                自己
                if (user.getEndpoint().getEntity().equals(line.getChannelId())) {
                    me = list.remove(i);
                    i--;
                }
//                共享
                else if (user.getEndpoint().isSharingStatus()) {
                    sharing = list.remove(i);
                    i--;
                }
//                主持人
                else if (user.getRoles().getEntries().contains("admin")) {
                    temp = list.remove(i);
                    adminList.add(temp);
                    i--;
                }
//                 视频
                else if ("video".equals(user.getEndpoint().getMediaState().getMediaType())) {
                    temp = list.remove(i);
                    videoList.add(temp);
                    i--;
                }
            }
        }
//       举手人排序
        handUpList.sort((o1, o2) -> (int) (o1.getEndpoint().getHandUpTime() - o2.getEndpoint().getHandUpTime()));
        // The prepends below build the final order: raised hands, self, admins, the sharer, video
        // users, then everyone left in alphabetical order.
        if (sharing != null) {
            videoList.add(0, sharing);
        }
        videoList.addAll(0, adminList);
        if (me != null) {
            mOriginator = me.getEndpoint().getEntity();
            if (!isHandUp) {
                videoList.add(0, me);
            }
        }
        videoList.addAll(0, handUpList);
        videoList.addAll(list);
        UCMLog.d(TAG, "ME ：" + me);
        boolean isMeAdmin = me != null && me.getRoles().getEntries().contains("admin");
        // The absentee fetch runs only on the change from non-admin to admin.
        if (!mIsMeHost && isMeAdmin) {
            mIsMeHost = true;
//            请求未入会人员列表
            listMultimediaConferenceAbsentees();
        }
        // Losing admin hides the invitees tab bar and returns to the member tab.
        if (!isMeAdmin) {
            mIsMeHost = false;
            setInviteLayout(false, 0);
            // Back to the member tab, so the hidden tab bar leaves the member list shown.
            mTabView.resetView();
        }
        if (mMeetingInviteesView != null) {
            mMeetingInviteesView.updateRefresh(true);
        }
        // The adapter gets the admin flag, the ordered list and the number of raised-hand rows at
        // its head.
        mAdapter.notifyDataSetChanged(isMeAdmin, videoList, handUpList.size());
//        语音会议始终显示控制；视频会议中自己不是主持人而已有主持人时不显示控制
        if (mIsAudio) {
            mControlLayout.setVisibility(VISIBLE);
        } else {
            // The local user is not admin here, so any admin found in the list is someone else,
            // and the controls are hidden.
            boolean hasExceptMeHost = !isMeAdmin && hasHost(videoList);
            UCMLog.d(TAG, "hasExceptMeHost :" + hasExceptMeHost);
            mControlLayout.setVisibility(hasExceptMeHost ? GONE : VISIBLE);
        }
//        非主持人，显示成为主持人
        mHostMeetingBtn.setVisibility(isMeAdmin ? GONE : VISIBLE);
        mHostLayout.setVisibility(isMeAdmin ? VISIBLE : GONE);
//        主持人或有邀请权限者可以添加用户
        boolean isMeCanOperator = me != null && (me.getRoles().getEntries().contains("admin")
                || me.getRoles().getEntries().contains("invite"));
        if (isMeCanOperator) {
            //            语音会议仅在账号 0 时显示添加
            if (mIsAudio) {
                boolean isFirstAccount = mAccount == 0;
                mActionBar.setRightVisible(isFirstAccount);
            } else {
                mActionBar.setRightVisible(true);
            }
        } else {
            mActionBar.setRightVisible(false);
        }
        // The mute button's text and selected state follow the conference-wide muted flag.
        boolean isMute = conferenceInfo.getConferenceState().isMuted();
        mMuteBtn.setText(isMute ? R.string.all_unmute : R.string.all_mute);
        mMuteBtn.setSelected(isMute);
//        弹窗数据刷新
        if (mMeetingMemberMoreDialog != null && mMeetingMemberMoreDialog.isShowing()) {
            mMeetingMemberMoreDialog.updateStatus();
        }
    }

    private void listMultimediaConferenceAbsentees() {
        // On error mIsMeHost is reset, so the next refresh that still shows admin sends the
        // request again.
        HttpManager.instance(mContext).listMultimediaConferenceAbsentees(mAccount, mConf, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String e) {
                mIsMeHost = false;
            }

            @Override
            public void onRequestSuccess(Object result, int status) {
                if (isOnDestroy) {
                    return;
                }
                if (status == 0) {
                    ConferenceAbsenteesEntity entity = (ConferenceAbsenteesEntity) result;
//                    过滤主持人及自己的ID
                    List<ConferenceAbsenteesEntity.SignedList> signedList = entity.getSigned_list();
                    // The server's host list plus this account's own id form the ids to leave out
                    // of the absentee count.
                    List<String> hostList = new ArrayList<>(entity.getHostList());
                    hostList.add(UCMConfig.getAccount(mAccount));
                    for (String id : hostList) {
                        // An entry is removed when its email or its extension matches an excluded
                        // id, with i-- after each removal. For example, 5 signed entries, one of
                        // them this account's, give a tab count of 4.
                        for (int i = 0; i < signedList.size(); i++) {
                            ConferenceAbsenteesEntity.SignedList s = signedList.get(i);
                            String emailId = s.getEmail();
                            if (!TextUtils.isEmpty(emailId) && emailId.equals(id)) {
                                signedList.remove(i--);
                                continue;
                            }
                            String memberId = s.getMember_extension();
                            if (!TextUtils.isEmpty(memberId) && memberId.equals(id)) {
                                signedList.remove(i--);
                            }
                        }
                    }
                    int size = signedList.size();
                    // The tab appears only when someone is left and the user is still host; with
                    // zero left it stays hidden.
                    if (size > 0 && mIsMeHost) {
                        setInviteLayout(true, size);
                    }
                }
            }
        });
    }

    /**
     * 显示邀请列表
     */
    @Override
    public void showInviteStrangerView() {
        // Reached through the callback this view hands to MeetingInviteModel. The overlay is built
        // on first use and only shown again afterwards.
        addInviteStrangerView();
    }

    /**
     * Does nothing when the overlay is missing or already visible, so onShow runs only on an
     * actual change from hidden to shown.
     */
    private void showInviteStrangeView() {
        if (mInviteStrangerView == null) {
            return;
        }
        if (mInviteStrangerView.getVisibility() == VISIBLE) {
            return;
        }
        mInviteStrangerView.setVisibility(VISIBLE);
        mInviteStrangerView.onShow();
    }

    /**
     * Returns true only when it actually hid the overlay, so that onBackPressed consumes the back
     * press.
     */
    private boolean hideInviteStrangeView() {
        if (mInviteStrangerView == null) {
            return false;
        }
        if (mInviteStrangerView.getVisibility() == GONE) {
            return false;
        }
        mInviteStrangerView.setVisibility(GONE);
        mInviteStrangerView.onHide();
        return true;
    }

    private void addInviteStrangerView() {
        if (mInviteStrangerView != null) {
            showInviteStrangeView();
            return;
        }
        // The overlay fills the root layout and covers the member list until it is hidden or
        // removed.
        mInviteStrangerView = new MeetingInviteStrangerView(getContext());
        mInviteStrangerView.setLineId(mLineId);
        RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mRootView.addView(mInviteStrangerView, rel);
        mInviteStrangerView.onShow();
    }

    private void removeInviteStrangerView() {
        if (mInviteStrangerView == null) {
            return;
        }
        // onHide runs before removal so the overlay can finish its hidden state before being
        // dropped.
        mInviteStrangerView.onHide();
        mRootView.removeView(mInviteStrangerView);
        mInviteStrangerView = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Set before the overlay is removed, so that any absentee response arriving later is
        // ignored.
        isOnDestroy = true;
        UCMLog.d(TAG, "onDetachedFromWindow");
        removeInviteStrangerView();
    }

    private void setInviteLayout(boolean show, int size) {
//        显示邀请列表
        mTabView.setVisibility(show ? VISIBLE : GONE);
//        设置邀请列表个数
        mTabView.setRightTitle(mContext.getString(R.string.schedule_meeting_invitees) + "(" + size + ")");
//        tab 显示时不显示全局横线
        mActionBar.setDividerVisible(!show);
    }

    /**
     * 说话列表提示
     */
    public void notifyTalkUser(List<UCMTalkEntity.MsgEntity.ConfEntity> list) {
        // A null or empty list clears every speaker mark.
        mTalkingList.clear();
        if (list != null && !list.isEmpty()) {
            UCMTalkEntity.MsgEntity.ConfEntity entity = list.get(0);
            for (String user : entity.getUser()) {
                String id = user + "@" + entity.getId() + ".invalid";
                mTalkingList.add(id);
            }
        }
        mAdapter.notifyDataSetChanged(mTalkingList);
    }


    /**
     * Reports whether any user in the list holds the admin role; a null list counts as having
     * none.
     */
    private boolean hasHost(List<User> videoList) {
        if (videoList != null) {
            for (User user : videoList) {
                if (user.getRoles().getEntries().contains("admin")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Closes one layer per back press, in this order: the invite overlay, the control popup, the
     * more dialog, then the invite model. It returns false when nothing took the press.
     */
    public boolean onBackPressed() {
        if (hideInviteStrangeView()) {
            return true;
        }
        if (mHostPop != null && mHostPop.isShowing()) {
            mHostPop.dismiss();
            return true;
        }
        if (mMeetingMemberMoreDialog != null && mMeetingMemberMoreDialog.isShowing()) {
            mMeetingMemberMoreDialog.dismiss();
            return true;
        }
        return mMeetingInviteModel != null && mMeetingInviteModel.onBackPressed();
    }


    /**
     * Lets the hosting screen handle back navigation and learn about mic and audio changes made
     * from the control popup.
     */
    public interface IMemberViewCallBack {
        void onBack();

        void onMicMute();

        void onAudioConnect();
    }

    private class HostControlImpl implements HostControlPop.IHostControlCallBack {

        /**
         * The mic change does not reach the list through conference updates on its own, so the
         * list is refreshed here.
         */
        @Override
        public void onMicMute() {
//                麦克风状态改变，需要手动刷新列表
            if (mMemberViewCallBack != null) {
                mMemberViewCallBack.onMicMute();
            }
            notifyUserChange();
        }

        @Override
        public void onAudioConnect() {
            if (mMemberViewCallBack != null) {
                mMemberViewCallBack.onAudioConnect();
            }
        }
    }
}
