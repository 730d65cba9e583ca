/*
 * Drives the in-call screen for a video or audio meeting, and for a 1v1 call when the line's
 * connect type is 0. It inflates the meeting layout, wires the bottom-sheet buttons, the video
 * pager, the hold and ICE panels, and shows chat bubbles over the video. Most reads go through
 * getCurrentLine, which fetches the LineObj that LineStatusBase holds for the line id, while
 * mCurrentLine is replaced on each handleMessage call. Phone events arrive through mICEListener
 * and handleMessage, and IM events through the meeting message listener and ChatBubbleManger. Many
 * of these funnel into the main-thread mHandler, whose MSG_UPDATE_CEI pass refreshes camera,
 * member, record, sharing and mute views in one go. onAttachedToWindow registers chat, lifecycle
 * and orientation listeners, and onDetachedFromWindow undoes them, drops every pending handler
 * message and dismisses open popups.
 */
package com.cynonex.wave.ucm.ui.phone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.im.sdk.IMListenerManage;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.callback.IMMeetingMessageListener;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.PhoneApplication;
import com.cynonex.wave.ucm.bean.xml.ConferenceInfo;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.CPULimitRunnable;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.enums.ShareTypeEnum;
import com.cynonex.wave.ucm.listener.ICallBottomButtonChangedListener;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatConfActivity;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.phone.callbottomsheet.CallBottomSheetLayout;
import com.cynonex.wave.ucm.ui.phone.p2pbuttonlayout.P2PButtonLayout;
import com.cynonex.wave.ucm.ui.phone.chatbuble.ChatBubbleAdapter;
import com.cynonex.wave.ucm.ui.phone.chatbuble.ChatBubbleData;
import com.cynonex.wave.ucm.ui.phone.chatbuble.ChatBubbleLayoutManager;
import com.cynonex.wave.ucm.ui.phone.chatbuble.ChatBubbleManger;
import com.cynonex.wave.ucm.ui.phone.chatbuble.ChatBubbleMsg;
import com.cynonex.wave.ucm.ui.phone.model.AVSDebug;
import com.cynonex.wave.ucm.ui.phone.model.MeetingInviteModel;
import com.cynonex.wave.ucm.ui.phone.sfu.PointLayout;
import com.cynonex.wave.ucm.ui.phone.sfu.UIViewPager;
import com.cynonex.wave.ucm.ui.phone.sfu.VideoModel;
import com.cynonex.wave.ucm.ui.view.MeetingCountdownView;
import com.cynonex.wave.ucm.ui.whiteboard.Whiteboard;
import com.cynonex.wave.ucm.view.CallNetView;
import com.cynonex.wave.ucm.view.MeetingActionBar;
import com.cynonex.wave.ucm.view.dialog.DTMFPop;
import com.cynonex.wave.ucm.view.dialog.LeaveDialog;
import com.cynonex.wave.ucm.view.dialog.ShareSetDialog;
import com.cynonex.wave.ucm.view.dialog.callnetworkstatus.CallNetworkStatusDialog;
import com.cynonex.wave.ucm.view.dialog.SoundPop;
import com.garnelio.common.Log;
import com.garnelio.common.PadUtils;
import com.garnelio.common.Utils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.bean.UCMTalkEntity;
import com.garnelio.phone.event.PhoneAudioManager;
import com.garnelio.phone.event.PhoneEventHandler;
import com.garnelio.phone.impl.PhoneListenerImpl;
import com.garnelio.phone.manager.PhoneListenerManager;
import com.garnelio.phone.manager.PhoneService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 会议视图&语音会议视图
 */
public class MeetingView extends UCMBaseCallView implements CallBaseViewInterface, ChatBubbleManger.InnerListener {

    private static final String TAG = "MeetingView";
    /**
     * Delay in milliseconds before MSG_HIDDEN_CONTROL hides the controls. The same value is
     * re-armed after every interaction that should keep the controls up only for a while, such as
     * collapsing the sheet or closing a dialog.
     */
    public static final int CHAT_MSG_SHOW_DURATION = 5000;
    /**
     * What codes handled in mHandler.dispatchMessage. MSG_NETWORK re-sends itself every second
     * once the constructor sends it, so it keeps running until onDetachedFromWindow clears the
     * handler queue.
     */
    private static final int MSG_NETWORK = 1;
    private static final int MSG_UPDATE_CEI = 2;
    private static final int MSG_UPDATE_HOLD = 3;
    private static final int MSG_HIDDEN_CONTROL = 4;
    private static final int MSG_REMOVE_MSG = 5;
    private static final int MSG_TIME_OUT_RECORD = 6;
    private static final int MSG_OTHER_RTP_ERROR = 7;
    private static final int MSG_ENABLE_CAMERA = 8;

    /**
     * Held as an Activity rather than a plain Context because the view calls
     * startActivityForResult, setRequestedOrientation, isDestroyed and onBackPressed on it.
     */
    private Activity mContext;

    /**
     * Holds the control row and the expandable list of rows. Its BottomSheetBehavior state decides
     * whether auto-hide may run: an expanded sheet blocks it.
     */
    private final CallBottomSheetLayout mBottomSheetLayout;
    private View mCpuTipView;
    private TextView cpuTipTv;
    private RelativeLayout layoutCallFlip;
    /**
     * Runnable posted on mCpuTipView by updateCPUTip with a 60 s delay; kept so a restart or
     * detach can remove the pending post.
     */
    private CPULimitRunnable mCpuLimitRunnable;
    private MeetingCountdownView mMeetingCountdownView;

    private LinearLayout mActionLayout;

    /**
     * Host callback used for the mic state, hold changes and isLineViewClose, which gates back
     * handling and the window mode on rotation.
     */
    private UCMBaseCallView.IViewCallBack mViewCallBack;

    /**
     * End button shown alone while the line waits in the waiting room, in place of the full
     * control row.
     */
    private final View mWaitingBtEnd;

    private LinearLayout mHoldLayout;
    /**
     * Created lazily by the first updateHold call and then kept in mHoldLayout for the life of
     * this view.
     */
    private HoldView mHoldViews;
    private LinearLayout mMemberLayout;

    private LeaveDialog mLeaveDialog;

    private DTMFPop mDtmfPopupWindow;

    private MemberView mMemberView;

    private PopupWindow mInviteMemberPopup;

    private DefaultDialog mEndDialog;
    private DefaultDialog mExitDialog;

    /**
     * Snapshot of the line given at construction and replaced on each handleMessage call. Code
     * that needs the latest state calls getCurrentLine, which looks the line up again by its id.
     */
    private LineObj mCurrentLine;

    /**
     * Record state seen when the last toggle request was sent; updateRecord compares the next
     * reported state against it.
     */
    private boolean mCurrentRecord;
    /**
     * False while a record toggle request is in flight. It turns true again when the state
     * changes, the request fails, or MSG_TIME_OUT_RECORD fires 10 s later.
     */
    private boolean mCanRecord = true;

    private MeetingInviteModel mMeetingInviteModel;

    private UIViewPager mViewPage;
    private PointLayout mPointLayout;

    private TextView mSharingTv;
    private View mEndShareBtn;

    private View mPickParent;

    private View mMaxWidthSpace;

    private View mRecordTipView;
    private Animation mRecordTipAnimation;
    private View mRecordTipViewEnlarge;
    private Animation mRecordTipEnlargeAnimation;
    private VideoModel mVideoModel;

    private View mWaitRoomView;

    /**
     * Flags remembered so setWaitingLayoutVisibility can restore each button's visibility after
     * the waiting state ends.
     */
    private boolean mShowNoSound;
    private boolean mHasUnread;
    private boolean mHideControlView;
    private boolean mIsMeetingTimeOK;
    /**
     * True for connect type 2. It removes the camera button and is passed to MemberView and to the
     * meeting-time request.
     */
    private boolean mIsAudio = true;
    /**
     * Set when the account is audio-only on the server and the call is not a 1v1 call; it also
     * hides the camera button.
     */
    private boolean isA_series;
    private boolean mShowCamera;
    /**
     * Turned off in the constructor when the server version is below 2.0, and then the chat button
     * stays hidden in every later visibility update.
     */
    private boolean mShowChat = true;
    /**
     * True while VideoModel shows a video enlarged; it decides which of the two record tips is
     * visible.
     */
    private boolean isVideoEnlarge;

    private final ICallBottomButtonChangedListener mBottomButtonChangedListener;

    /**
     * Static, so it persists across MeetingView instances in the same process. Once set, no later
     * instance shows the invite popup until setShowedInvitePopup(false) is called.
     */
    private static boolean mIsShowedInvitePopup;

    /**
     * True while the chat activity for this meeting's session is in front. It stops bubble updates
     * and conversation refreshes that the chat screen already covers.
     */
    private boolean mChatActivityResumed;

    private Application.ActivityLifecycleCallbacks mLifecycleCallbacks;

    /**
     * The order matters: layout views are looked up before any update method touches them, and
     * mHandler and mICEListener are field initializers that already exist when the body runs. The
     * first MSG_UPDATE_CEI and MSG_NETWORK messages are only queued here. They run on the main
     * looper after construction ends.
     */
    public MeetingView(final Activity context, LineObj currentLine, UCMBaseCallView.IViewCallBack iViewCallBack) {
        super(context);
        mContext = context;
        mViewCallBack = iViewCallBack;
        mCurrentLine = currentLine;

        // The hosting activity doubles as the bottom-button listener when it implements the
        // interface. Otherwise every notification is skipped through the null checks below.
        if (mContext instanceof ICallBottomButtonChangedListener) {
            mBottomButtonChangedListener = (ICallBottomButtonChangedListener) mContext;
        } else {
            mBottomButtonChangedListener = null;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.meeting, this, true);
        setSpace();

        setSpace(this.findViewById(R.id.ice_connecting_space_layout));
        mBottomSheetLayout = findViewById(R.id.bottom_sheet_layout);
        mCpuTipView = findViewById(R.id.meeting_high_cpu);
        cpuTipTv = findViewById(R.id.tv_no_network);
        layoutCallFlip = findViewById(R.id.layout_call_flip);
        mMeetingCountdownView = findViewById(R.id.meeting_countdown);
        // Must follow the three lookups just above, because updateCPUTip writes to mCpuTipView,
        // cpuTipTv and layoutCallFlip.
        updateCPUTip();
        mViewPage = findViewById(R.id.meeting_viewpager);
        View noVideo = findViewById(R.id.remote_no_video);
        mPointLayout = findViewById(R.id.meeting_layout_pot);
        ImageView pickupView = findViewById(R.id.pick_up);

        mSharingTv = findViewById(R.id.tv_sb_sharing);
        mEndShareBtn = findViewById(R.id.meeting_bt_stop_share);
        mEndShareBtn.setOnClickListener(v -> showEndShareScreenDialog(mContext, mCurrentLine.mLineId));

        mPickParent = findViewById(R.id.meeting_pick_parent);


        // Created detached. updateICEConnectingView later adds it either to the ICE overlay or to
        // mCallNetLayout, depending on whether ICE has connected.
        mCallNetView = new CallNetView(mContext);
        mCallNetLayout = findViewById(R.id.meeting_call_net);

        mMaxWidthSpace = findViewById(R.id.max_width_space);

        // The pager click only logs. Taps that toggle the controls come from noVideo and from
        // VideoModel's onClick callback, both routed to doViewpagerClick.
        mViewPage.setOnClickListener(v -> {
            UCMLog.d(TAG, "mViewPage.setOnClickListener");
        });
        noVideo.setOnClickListener(v -> {
            doViewpagerClick();
        });

        // The record row has three outcomes: while a toggle is pending it only toasts the waiting
        // text that matches the current record status; when recording it asks before stopping;
        // otherwise it starts recording.
        mBottomSheetLayout.getRecordRowButton().setOnClickListener(v -> {
            if (!mCanRecord) {
                Toast.makeText(mContext, mCurrentLine.mRecordStatus ? R.string.dialog_menu_list_talking_rec_close_waitting : R.string.dialog_menu_list_talking_rec_open_waitting,
                        Toast.LENGTH_LONG, true).show();
            } else if (getCurrentLine().isRecord()) {
                showEndRecord();
            } else {
                doRecord();
            }
        });

        mRecordTipView = findViewById(R.id.record_tip_layout);
        mRecordTipView.setOnClickListener(v -> doRecordTipClick());
        ImageView iv = mRecordTipView.findViewById(R.id.record_iv);
        // Each tip gets its own Animation instance so both can run independently;
        // onDetachedFromWindow cancels both.
        mRecordTipAnimation = getRecordAnimation();
        iv.setAnimation(mRecordTipAnimation);

        mRecordTipViewEnlarge = findViewById(R.id.record_tip_pick_layout);
        mRecordTipViewEnlarge.setOnClickListener(v -> doRecordTipClick());
        iv = mRecordTipViewEnlarge.findViewById(R.id.record_iv);
        mRecordTipEnlargeAnimation = getRecordAnimation();
        iv.setAnimation(mRecordTipEnlargeAnimation);

        mVideoModel = new VideoModel(mContext, mViewPage, noVideo, mPointLayout, mSharingTv, new VideoModel.IOneClickCallback() {
            @Override
            public void onClick() {
                doViewpagerClick();
            }

            @Override
            public void showPickupView(boolean show) {
                // When a video is enlarged, the enlarged record tip replaces the normal one. The
                // tips are only touched while the action bar is visible or recording is on, so a
                // hidden bar with no recording leaves them as they are.
                isVideoEnlarge = show;
                pickupView.setVisibility(show ? VISIBLE : GONE);
                boolean isBarVisible = mActionLayout.getVisibility() == VISIBLE;
                boolean isRecord = getCurrentLine().isRecord();
                UCMLog.d(TAG, "showPickupView isVideoEnlarge: " + isVideoEnlarge + ", isBarVisible: " + isBarVisible + ", isRecord: " + isRecord);
                if (isBarVisible || isRecord) {
                    mRecordTipView.setVisibility(!show && isRecord ? VISIBLE : GONE);
                    mRecordTipViewEnlarge.setVisibility(show && isRecord ? VISIBLE : GONE);
                }
            }

            @Override
            public void onWhiteboardEvent(int which, int action) {
                UCMLog.d(TAG, "onWhiteboardEvent+++++++++++" + action);
                // Whiteboard events are ignored while the member list covers the screen, because
                // canShowControlView is false then.
                if (!canShowControlView()) {
                    return;
                }
                // Action 0 resets the share type to default and redraws the share surface. Actions
                // 1 and 2 hide or show the controls and enter or leave whiteboard edit mode.
                // Action 3 only collapses an open bottom sheet. Any other value is ignored.
                if (action == 0) {
                    getCurrentLine().mShareType = ShareTypeEnum.TYPE_DEFAULT;
                    updateSlidesSurface();

                } else if (action == 1) {
                    hiddenControl(true);
                    changeWhiteboardMode(true);
                } else if (action == 2) {
                    hiddenControl(false);
                    changeWhiteboardMode(false);
                } else if (action == 3) {
                    // A missing behavior is reported as state 0 and then skipped by the null
                    // check, so action 3 never touches a null behavior.
                    int state = mBottomSheetLayout.getBehavior() == null ? 0 : mBottomSheetLayout.getBehavior().getState();
                    L.d_debug(TAG, "state: %d", state);
                    if (mBottomSheetLayout.getBehavior() != null && state != BottomSheetBehavior.STATE_COLLAPSED) {
                        mBottomSheetLayout.getBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }
            }
        });
        pickupView.setOnClickListener(v -> mVideoModel.pickupClick());
        mWaitRoomView = findViewById(R.id.meeting_wait_room);

        mIsAudio = getCurrentLine().mConnectType == 2;
        // An audio-only account hides the camera for meetings, but a 1v1 call (connect type 0)
        // keeps it unless mIsAudio hides it.
        if (HttpManager.instance(mContext).isOnlyAudio(mCurrentLine.mAccount) && getCurrentLine().mConnectType != 0) {
            isA_series = true;
        }
        // Runs before mActionBar is assigned. noVideoVisibleControl therefore only sets the
        // requested orientation here and returns before touching control visibility.
        updateSlidesSurface();
        mVideoModel.updateAVSInfo(getCurrentLine(), mIsLand);

        mMemberLayout = findViewById(R.id.meeting_layout_member);

        // The same MeetingActionBar instance is moved between the ICE overlay and the normal
        // action layout, so it is created once here rather than inflated.
        mActionBar = new MeetingActionBar(context);
        mActionLayout = findViewById(R.id.meeting_actionbar);
        mICEActionLayout = findViewById(R.id.ice_layout_bar);
        mICEConnectingTv = findViewById(R.id.ice_tv_connecting);
        mICEConnectingView = findViewById(R.id.ice_connecting);
        TextView endTextView = findViewById(R.id.ice_bt_end);
        endTextView.setText(mCurrentLine.mConnectType == 0 ? R.string.hand_up : R.string.leave);
        endTextView.setOnClickListener(v -> showExitDialog());

        // Opening network details cancels auto-hide. The dialog itself is created lazily by the
        // first MSG_NETWORK message, and its dismiss callback re-arms the timer.
        mActionBar.setNetworkListener(view -> {
            mHandler.removeMessages(MSG_HIDDEN_CONTROL);
            mCallNetworkStatusDialog.show();
        });
        // The flag tells onBackPressed that this back came from the action bar, so it skips
        // collapsing an expanded sheet and goes straight to the exit checks.
        mActionBar.setBackListener(R.mipmap.icon_back_white, v -> {
            mActionBarBackClicked = true;
            mContext.onBackPressed();
        });
        mActionBar.setMeetingLock(getCurrentLine().isMeetingLock());
        mBottomSheetLayout.getMemberButton().setOnClickListener(v -> doMemberClick());

        mBottomSheetLayout.getKeypadRowButton().setOnClickListener(v -> {
            doDTMF();
        });

        mBottomSheetLayout.getShareRowButton().setOnClickListener(v -> {
            doPopupShareWindow();
        });
        // Each share option acts first and then dismisses the dialog. The whiteboard and doc
        // options can be hidden later by updateSupportWhiteboard.
        mDialog = new ShareSetDialog(context);
        mDialog.getShareScreen().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShareScreen(mContext, getCurrentLine());
                mDialog.dismiss();
            }
        });
        mDialog.getWhiteBoard().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShareWhiteboard();
                mDialog.dismiss();
            }
        });
        mDialog.getShareDoc().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShareDoc();
                mDialog.dismiss();
            }
        });

        mWaitingBtEnd = findViewById(R.id.waiting_bt_end);
        // Chat needs server version 2.0 or later. For example, a server reporting 1.8 hides the
        // chat button, badge and label here, and setWaitingLayoutVisibility keeps them hidden.
        double version = HttpManager.instance(mContext).getVersion(mCurrentLine.mAccount);
        if (version < 2.0) {
            UCMLog.i(TAG, "MeetingView: mShowChat = false");
            mShowChat = false;
            mBottomSheetLayout.getChatButton().setVisibility(GONE);
            mBottomSheetLayout.getChatUnreadTextView().setVisibility(GONE);
            mBottomSheetLayout.getChatTextView().setVisibility(GONE);
        }
        // The camera is offered only for a video line that is not audio-only; the label follows
        // the button's visibility.
        mShowCamera = !mIsAudio && !isA_series;
        UCMLog.i(TAG, "MeetingView: mShowCamera=" + mShowCamera);
        mBottomSheetLayout.getVideoButton().setVisibility(mShowCamera ? VISIBLE : GONE);
        mBottomSheetLayout.getVideoTextView().setVisibility(mBottomSheetLayout.getVideoButton().getVisibility());
        mHoldLayout = findViewById(R.id.meeting_layout_hold);

        mActionBar.setRightListener(view -> doHeadsetClick());

        updateSpeakerView();


        // Reassigns the parameter to the fresh LineObj, so the checks below see current state
        // rather than the object passed in.
        currentLine = getCurrentLine();
        // Places the action bar and net view inside the ICE overlay while ICE has not connected,
        // and in the normal layout once it has.
        updateICEConnectingView(!currentLine.mIsICEConnected);
        updateShareScreenBtn(currentLine);
        updateMeetingSubject(currentLine);

        mBottomSheetLayout.getHideAudioAttendRowSwitch().setChecked(currentLine.mIsHideAudioAttend);
        mBottomSheetLayout.getSpeakerLayoutRowSwitch().setChecked(currentLine.mIsSpeakerLayout);

        // On each page change VideoModel switches streams, and the action bar is forced back when
        // a shared whiteboard or doc page comes into view in portrait.
        mViewPage.setOnPageChangeListener(new UIViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mVideoModel.onPageSelected(getCurrentLine(), position);
                fixedActionBarVisible();
            }

            @Override
            public void onPageScroll(int position, float positionOffset) {

            }
        });

        mBottomSheetLayout.getVideoButton().setOnClickListener(view -> doCamera());

        mBottomSheetLayout.getAudioButton().setOnClickListener(view -> doMute());

        mBottomSheetLayout.getEndButton().setOnClickListener(view -> doExit());
        mWaitingBtEnd.setOnClickListener(v -> doExit());
        mBottomSheetLayout.getChatButton().setOnClickListener(view -> doChat());
        // A 1v1 call gets the point-to-point panel: hold, transfer and the keypad.
        P2PButtonLayout p2pButtons = findViewById(R.id.p2p_button_layout);
        p2pButtons.setVisibility(mCurrentLine.mConnectType == 0 ? VISIBLE : GONE);
        p2pButtons.getHoldButton().setOnClickListener(v -> doHold());
        p2pButtons.getTransferButton().setOnClickListener(v -> doTransfer());
        p2pButtons.getKeyboardButton().setOnClickListener(v -> doDTMF());
        // Syncs the record tips and row with the current state. A host joining while recording is
        // on also gets the recording toast.
        updateRecord(getCurrentLine().isRecord());
        // Registered here rather than in onAttachedToWindow; onDetachedFromWindow removes it.
        PhoneListenerManager.instance().addPhoneListener(mICEListener);
        mMeetingCountdownView.updateCountdown(getCurrentLine().getCountDown());
        mMeetingCountdownView.updateMeetingExtend(mCurrentLine.mLineId);
        mBottomSheetLayout.getAudioButton().setImageResource(getMuteResource(getCurrentLine().getMe()));
        // Queues the first full refresh, which runs on the main looper after the constructor has
        // finished building the view.
        mHandler.sendEmptyMessage(MSG_UPDATE_CEI);
        UCMLog.d(TAG, "onCreate over!");

        //when create if held, update it
        if (mCurrentLine.mIsHeld || mCurrentLine.getState() == LineStatusBase.STATUS_ONHOLD) {
            updateHold(mCurrentLine.mIsHeld);
            if (mHoldLayout.getVisibility() != View.VISIBLE) {
                updateControlViewVisibility(View.INVISIBLE);
                mHoldLayout.setVisibility(VISIBLE);
            }
        }

        // Account 0 is the user-chat count: assistant unread messages are subtracted and the rest
        // goes to the action bar. Account 1 is the meeting chat: the badge text is capped, so 120
        // unread shows as "99+" and 0 hides the badge.
        mMeetingMessageListener = new IMMeetingMessageListener() {
            @Override
            public void pushUnReadCount(int accountId, long unReadCount) {
                if (accountId == 0) {
                    long assistantUnread = ChatManager.newInstance().getAssistantUnread();
                    unReadCount = unReadCount - assistantUnread;
                    mActionBar.setMemberCount(unReadCount);

                } else if (accountId == 1) {
                    if (mBottomSheetLayout != null && mBottomSheetLayout.getChatUnreadTextView() != null) {
                        String unreadCount = unReadCount > 99 ? "99+" : String.valueOf(unReadCount);
                        mBottomSheetLayout.getChatUnreadTextView().setText(unreadCount);
                        updateHasUnread(unReadCount > 0);
                    }
                }
            }
        };

        IMListenerManage.instance().addMeetingMessageListener(mMeetingMessageListener);
        // Seeds the meeting-chat badge right away, rather than waiting for the first push from the
        // IM SDK.
        mMeetingMessageListener.pushUnReadCount(1, IMSDK.instance(mContext).getMeetingUnreadCount());

        // Seeds the action-bar count the same way, from the summed non-DND unread of account 0.
        countIMUserUnreadCount();
        // Starts the once-per-second network status loop that also creates
        // mCallNetworkStatusDialog.
        mHandler.sendEmptyMessage(MSG_NETWORK);
        mActionBar.setNetWorkOption(R.mipmap.icon_network_4);


        // Taps on the action bar feed AVSDebug's continuous-click counter; the constructor does
        // nothing else with it.
        AVSDebug avsDebug = new AVSDebug(mContext);
        mActionBar.setOnClickListener(view -> {
            avsDebug.continuousClick();
        });
        updateShowNoSound(getCurrentLine().mIsNoSound);

        // When ICE is already up, the net view is drawn once with init set; later updates pass
        // false from handleMessage.
        if (mCurrentLine.mIsICEConnected) {
            dealNetDisplay(true);
        }

        mChatBubbleRecyclerView = findViewById(R.id.chat_bubble_recycler_view);
        // No item animator, so bubbles appear and vanish at once as the adapter adds and deletes
        // them.
        mChatBubbleRecyclerView.setItemAnimator(null);
        mChatBubbleRecyclerView.setLayoutManager(new ChatBubbleLayoutManager(mContext));
        mChatBubbleAdapter = new ChatBubbleAdapter();
        mChatBubbleRecyclerView.setAdapter(mChatBubbleAdapter);

        // The bubble on/off choice is kept in ChatBubbleManger, so every MeetingView starts from
        // the last choice; the row toggles it and applies it at once.
        boolean showBubble = ChatBubbleManger.isShowBubble();
        mBottomSheetLayout.getChatBubbleRowSwitch().setChecked(showBubble);
        mChatBubbleRecyclerView.setVisibility(showBubble ? VISIBLE : GONE);

        mBottomSheetLayout.getChatBubbleRowButton().setOnClickListener(v -> {
            ChatBubbleManger.inverseShowBubble();
            boolean showBubble1 = ChatBubbleManger.isShowBubble();
            mBottomSheetLayout.getChatBubbleRowSwitch().setChecked(showBubble1);
            mChatBubbleRecyclerView.setVisibility(showBubble1 ? VISIBLE : GONE);
        });

        // Toggles the line's hide-audio-attendees flag and its switch together. The flag lives on
        // the shared LineObj, so it survives this view.
        mBottomSheetLayout.getHideAudioAttendRowButton().setOnClickListener(v -> {
            LineObj lineObj = getCurrentLine();
            mBottomSheetLayout.getHideAudioAttendRowSwitch().setChecked(!lineObj.mIsHideAudioAttend);
            getCurrentLine().mIsHideAudioAttend = !lineObj.mIsHideAudioAttend;
        });

        mBottomSheetLayout.getSpeakerLayoutRowButton().setOnClickListener(v -> {
            LineObj lineObj = getCurrentLine();
            mBottomSheetLayout.getSpeakerLayoutRowSwitch().setChecked(!lineObj.mIsSpeakerLayout);
            lineObj.mIsSpeakerLayout = !lineObj.mIsSpeakerLayout;
        });
        // Expanding or dragging cancels auto-hide. Collapsing re-arms it only when no keypad popup
        // is open and the line has video or a presenter stream. The listener is told 2 on expand
        // and 3 on collapse; other states notify nothing.
        mBottomSheetLayout.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                UCMLog.d(TAG, "onStateChanged :" + newState);
                if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_DRAGGING) {
                    mHandler.removeMessages(MSG_HIDDEN_CONTROL);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    boolean hasDtmfWindow = (mDtmfPopupWindow != null && mDtmfPopupWindow.isShowing());
                    if (!hasDtmfWindow && getCurrentLine().hasVideoOrPresenterStream()) {
                        mHandler.sendEmptyMessageDelayed(MSG_HIDDEN_CONTROL, CHAT_MSG_SHOW_DURATION);
                    }
                }

                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    if (mBottomButtonChangedListener != null) {
                        mBottomButtonChangedListener.onBottomButtonStateChanged(2);
                    }
                } else {
                    if (mBottomButtonChangedListener != null) {
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            mBottomButtonChangedListener.onBottomButtonStateChanged(3);
                        }
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }

        });
        // The arrow works only once the line is past the waiting state: either CEI has succeeded
        // but the meeting time is not yet loaded, or the line does not need to wait. This is the
        // same test that MSG_UPDATE_CEI uses to show the member button.
        mBottomSheetLayout.getArrowImageView().setOnClickListener(view -> {
            LineObj lineObj = getCurrentLine();
            if ((!mIsMeetingTimeOK && lineObj.isCEISuccess()) || !lineObj.needWait) {
                if(mBottomSheetLayout.getBehavior().getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    mHandler.removeMessages(MSG_HIDDEN_CONTROL);
                    mBottomSheetLayout.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    mBottomSheetLayout.getBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        // Starts auto-hide only when the line already carries video or a presenter stream.
        delayHiddenControl();
        updateSupportWhiteboard(getCurrentLine().mIsSupportWhiteboard);
    }

    @Override
    public void updateSpeakerView() {
        int headsetIcon = getHeadsetIcon();
        mActionBar.setRightOption(headsetIcon);
        if (mHoldViews != null) mHoldViews.setHeadsetRes(headsetIcon);
    }

    @Override
    protected void updateSurfaceRotation(int angle) {
        if (mVideoModel != null) {
            mVideoModel.updateCameraSurfaceRotation(angle);
        }
    }

    @Override
    protected void onNetworkChanged() {
        super.onNetworkChanged();
        UCMLog.d(TAG, "onNetworkChanged");
        if (mCallNetView != null) mCallNetView.updateNetwork(mCurrentLine.getLineId());
    }

    /**
     * update the surface of the shared content
     */
    private void updateSlidesSurface() {
        if (mVideoModel == null) return;
        LineObj lineObj = getCurrentLine();

        String slidesVideoTrackId;
        if (lineObj.mAVSTrackInfo == null) slidesVideoTrackId = "";
        else slidesVideoTrackId = lineObj.mAVSTrackInfo.getSlidesVideoTrackID();
        UCMLog.d(TAG, "updateSlidesSurface slidesVideoTrackId:" + slidesVideoTrackId);
        boolean slidesOnlineState = lineObj.isSharing();

        int type = 100;
        if (lineObj.isSharing()) {
            if (lineObj.mShareType == ShareTypeEnum.TYPE_SCREEN) {
                type = lineObj.isRemoteSharing() ? 1 : 101;
                slidesVideoTrackId = lineObj.isRemoteSharing() ? slidesVideoTrackId : "temp_slide_trace_id_" + type;
            } else if (lineObj.mShareType == ShareTypeEnum.TYPE_DOC) {
                type = 103;
                slidesVideoTrackId = "temp_slide_trace_id_" + type;
            } else if (lineObj.mShareType == ShareTypeEnum.TYPE_WHITEBOARD) {
                type = 102;
                slidesVideoTrackId = "temp_slide_trace_id_" + type;
            } else if (lineObj.mShareType == ShareTypeEnum.TYPE_DOC_PRE) {
                type = 104;
                slidesVideoTrackId = "temp_slide_trace_id_" + type;
            } else if (lineObj.mShareType == ShareTypeEnum.TYPE_WHITEBOARD_PRE) {
                type = 105;
                slidesVideoTrackId = "temp_slide_trace_id_" + type;
            }
        }
        mVideoModel.updateSlide(lineObj, type, slidesOnlineState, slidesVideoTrackId);
        // Re-applies orientation and control visibility, since a share starting or ending can
        // change whether the line has a presenter stream.
        noVideoVisibleControl(lineObj);
    }

    /**
     * 更新会议名称
     */
    private void updateMeetingSubject(LineObj currentLine) {
        String subject = currentLine.mSubject;
        String callerName = currentLine.getCallerName();
        String callerNumber = currentLine.getCallerNumber();

        UCMLog.d(TAG, "subject: " + subject + "\ncallerName: " + callerName + "\ncallerNumber: " + callerNumber);
        mActionBar.setTitle(currentLine.getName());
    }


    /**
     * Only the host can stop recording from the tip; a tap by anyone else does nothing.
     */
    private void doRecordTipClick() {
        LineObj currentLine = getCurrentLine();
        if (currentLine.isMeHost()) {
            showEndRecord();
        }
    }

    /**
     * While something other than the camera is being shared locally, the tap is ignored. Otherwise
     * the button shows loading and event 111 is sent when the camera is sharing, or 110 when it is
     * not.
     */
    private void doCamera() {
        LineObj lineObj = getCurrentLine();
        boolean isCameraSharing = lineObj.isCameraSharing();
        if (lineObj.isLocalSharing() && !isCameraSharing) return;
        setCameraLoading(true);
        PhoneEventHandler.handleEvent(isCameraSharing ? 111 : 110, mCurrentLine.getLineId());
    }

    /**
     * The loading state is cleared after 15 s at the latest through MSG_ENABLE_CAMERA. It can be
     * cleared earlier by handleMessage with arg1 251 or by toast actions 10001, 10005 and 10006.
     */
    private void setCameraLoading(boolean value) {
        if (value) {
            mHandler.sendEmptyMessageDelayed(MSG_ENABLE_CAMERA, 15 * 1000);
        } else {
            mHandler.removeMessages(MSG_ENABLE_CAMERA);
        }
        mBottomSheetLayout.updateCameraStatus(value, getCurrentLine());
    }

    /**
     * change whiteboard mode
     *
     * @param isEditable true edit mode  false normal mode and record button show
     */
    private void changeWhiteboardMode(boolean isEditable) {
        boolean isRecord = getCurrentLine().isRecord();
        boolean isShareWhiteboard = getCurrentLine().isShareWhiteboard() || getCurrentLine().isShareDoc();

        L.d_debug(TAG, "change Stop Share button isEditable is %b, isRecord is %b, isShareWhiteboard: %b", isEditable, isRecord, isShareWhiteboard);
        mEndShareBtn.setVisibility(isShareWhiteboard && !isEditable ? VISIBLE : GONE);
        mRecordTipView.setVisibility(isRecord && !isEditable ? VISIBLE : GONE);
        mChatBubbleRecyclerView.setVisibility(isEditable ? INVISIBLE : VISIBLE);

    }

    /**
     * A full storage or CPU state refuses to share at once. A host facing a remote share gets the
     * end-share dialog instead. Otherwise, when sharing is enabled, the sheet collapses and the
     * pre-whiteboard type is drawn as type 105.
     */
    private void doShareWhiteboard() {
        if (Common.isStorageCPUFull(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        LineObj lineObj = getCurrentLine();
        if (lineObj.isRemoteSharing() && lineObj.isMeHost()) {
            showEndShareScreenDialog(mContext, mCurrentLine.mLineId);
        } else if (lineObj.isEnableShare()) {
            mBottomSheetLayout.getBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            lineObj.mShareType = ShareTypeEnum.TYPE_WHITEBOARD_PRE;
            updateSlidesSurface();
        }
    }

    /**
     * Mirrors doShareWhiteboard, but marks the line with the pre-doc type, drawn as type 104.
     */
    private void doShareDoc() {
        if (Common.isStorageCPUFull(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        LineObj lineObj = getCurrentLine();
        if (lineObj.isRemoteSharing() && lineObj.isMeHost()) {
            showEndShareScreenDialog(mContext, mCurrentLine.mLineId);
        } else if (lineObj.isEnableShare()) {
            lineObj.mShareType = ShareTypeEnum.TYPE_DOC_PRE;
            mBottomSheetLayout.getBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            updateSlidesSurface();
        }
    }

    /**
     * 是否显示邀请建议弹框
     */
    private void postShowInviteMemberPopup() {
        if (mIsShowedInvitePopup) return;
        if (SharePreferenceUtil.getTipMeetingInviteMemberTime(mContext) >= 5) {
            setShowedInvitePopup(true);
            return;
        }
        mHandler.post(this::showInviteMemberPopup);
    }

    /**
     * Returns true to skip the tip: on five shows reached, no line, a locked meeting, no
     * conference info, or when this user lacks both the "admin" and "invite" roles.
     */
    private boolean doNotShowInviteMemberPopup() {
        if (SharePreferenceUtil.getTipMeetingInviteMemberTime(mContext) >= 5) return true;
        LineObj lineObj = getCurrentLine();
        if (lineObj == null) return true;
        if (lineObj.isMeetingLock()) return true;
        ConferenceInfo confInfo = getCurrentLine().getConferenceInfo();
        if (confInfo == null) return true;
        // Works on a copy of the user list.
        List<User> userList = new ArrayList<>(confInfo.getUsers());
        User me = null;
        for (User user : userList) {
            // This user is the conference user whose endpoint entity equals the line's channel id;
            // with no match the tip is skipped.
            if (user.getEndpoint().getEntity().equals(lineObj.getChannelId())) {
                me = user;
                break;
            }
        }
        if (me == null) return true;
        //判断是否有主持人权限
        return !me.getRoles().getEntries().contains("admin") && !me.getRoles().getEntries().contains("invite");
    }

    /**
     * The static flag is set before the role check, so a user who may not invite is not checked
     * again. The preference counter only grows when the tip is actually shown.
     */
    private void showInviteMemberPopup() {
        if (mInviteMemberPopup != null && mInviteMemberPopup.isShowing()) return;
        if (mIsShowedInvitePopup) return;
        setShowedInvitePopup(true);
        if (doNotShowInviteMemberPopup()) return;

        int time = SharePreferenceUtil.getTipMeetingInviteMemberTime(mContext);
        SharePreferenceUtil.setTipMeetingInviteMemberTime(mContext, time + 1);

        final View anchorView = mBottomSheetLayout.getMemberButton();

        final View contentView = LayoutInflater.from(mContext).inflate(R.layout.meeting_invite_member_popupwindow, null);
        mInviteMemberPopup = new PopupWindow(mContext);
        mInviteMemberPopup.setContentView(contentView);
        mInviteMemberPopup.setWidth(ConstraintLayout.LayoutParams.WRAP_CONTENT);
        mInviteMemberPopup.setHeight(ConstraintLayout.LayoutParams.WRAP_CONTENT);
        mInviteMemberPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mInviteMemberPopup.setOutsideTouchable(true);
        mInviteMemberPopup.setFocusable(false);

        contentView.setOnClickListener(v -> mInviteMemberPopup.dismiss());

        // Measuring with 0, 0 (unspecified) gives the content's own size before it is shown. That
        // size centres the popup over the member button and places it margin_26 above it. For
        // example, an anchor at x 100 with width 60 and content width 200 gives x = 100 + ((60 -
        // 200) >> 1) = 30.
        contentView.measure(0, 0);
        int[] anchorViewLocation = new int[2];
        anchorView.getLocationOnScreen(anchorViewLocation);
        int contentWidth = contentView.getMeasuredWidth();
        int contentHeight = contentView.getMeasuredHeight();
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_26);
        int x = anchorViewLocation[0] + ((anchorView.getWidth() - contentWidth) >> 1);
        int y = anchorViewLocation[1] - margin - contentHeight;

        mInviteMemberPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Only a visible popup is moved, and the move is posted so it reads the anchor position after
     * the rotation has been laid out.
     */
    private void postUpdateInviteMemberPopupPos() {
        if (mInviteMemberPopup == null || !mInviteMemberPopup.isShowing()) return;
        mHandler.post(this::updateInviteMemberPopupPos);
    }

    /**
     * Same placement as showInviteMemberPopup, but it uses the content's laid-out width and
     * height, since the popup is already showing.
     */
    private void updateInviteMemberPopupPos() {
        if (mInviteMemberPopup == null || !mInviteMemberPopup.isShowing()) return;

        final View anchorView = mBottomSheetLayout.getMemberButton();
        final View contentView = mInviteMemberPopup.getContentView();

        int[] anchorViewLocation = new int[2];
        anchorView.getLocationOnScreen(anchorViewLocation);
        int contentWidth = contentView.getWidth();
        int contentHeight = contentView.getHeight();
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_26);
        int x = anchorViewLocation[0] + ((anchorView.getWidth() - contentWidth) >> 1);
        int y = anchorViewLocation[1] - margin - contentHeight;
        mInviteMemberPopup.update(x, y, contentWidth, contentHeight);
    }

    /**
     * Clears the reference only when the popup was showing, so a popup that was never shown or was
     * already dismissed keeps its last instance.
     */
    private void dismissInviteMemberPopup() {
        if (mInviteMemberPopup != null && mInviteMemberPopup.isShowing()) {
            mInviteMemberPopup.dismiss();
            mInviteMemberPopup = null;
        }
    }

    /**
     * Static, so callers outside any instance can reset or mark the once-per-process invite tip.
     */
    public static void setShowedInvitePopup(boolean isShowed) {
        MeetingView.mIsShowedInvitePopup = isShowed;
    }

    /**
     * update ICE connecting view
     *
     * @param show true on
     */
    private void updateICEConnectingView(boolean show) {
        if (mICEConnectingView != null) {
            mActionLayout.removeAllViews();
            mICEActionLayout.removeAllViews();
            mCallNetLayout.removeAllViews();
            if (show) {
                mICEActionLayout.addView(mActionBar);
                mICEActionLayout.addView(mCallNetView);
            } else {
                mActionLayout.addView(mActionBar);
                mCallNetLayout.addView(mCallNetView);
            }
            mICEConnectingView.setVisibility(show ? VISIBLE : GONE);
            updateICETextView();
        }
    }

    /**
     * update ICE connecting text
     */
    private void updateICETextView() {
        mHandler.removeMessages(MSG_OTHER_RTP_ERROR);
        LineObj lineObj = getCurrentLine();
        if (!lineObj.mIsICEConnected && lineObj.mICEConnectTime > 0) {
            long time = 15000L - (SystemClock.elapsedRealtime() - lineObj.mICEConnectTime);
            mHandler.sendEmptyMessageDelayed(MSG_OTHER_RTP_ERROR, time > 0 ? time : 0);
        }
    }

    /**
     * Controls may show only while the member list is not visible.
     */
    private boolean canShowControlView() {
        return mMemberLayout.getVisibility() != VISIBLE;
    }

    /**
     * Hides or shows the whiteboard and doc options together; before mDialog exists the call is
     * ignored.
     */
    public void updateSupportWhiteboard(boolean value) {
        if (mDialog == null) return;
        mDialog.getWhiteBoard().setVisibility(value ? VISIBLE : GONE);
        mDialog.getShareDoc().setVisibility(value ? VISIBLE : GONE);
    }

    /**
     * Confirming sends the same toggle request as the record row.
     */
    private void showContinueRecordDialog() {
        new DefaultDialog.Builder(mContext)
                .setMessage(mContext.getString(R.string.continue_record))
                .setSubMessage(mContext.getString(R.string.continue_record_tip))
                .setPositiveButtonText(mContext.getString(R.string.opened), (dialog, which) -> doRecord())
                .build()
                .show();
    }

    private void updateControlViewVisibility(int visibility) {
        updateControlViewVisibility(visibility, true);
    }

    /**
     * mHideControlView records a hide only when canHide is true. setWaitingLayoutVisibility passes
     * false, so a waiting-room hide is not taken for a user hide and the controls come back when
     * waiting ends. The listener gets 1 on hide and 3 on show.
     */
    private void updateControlViewVisibility(int visibility, boolean canHide) {
        UCMLog.d(TAG, "log traces updateControlViewVisibility: " + visibility);
        mHideControlView = visibility != View.VISIBLE && canHide;
        mBottomSheetLayout.getControlLayout().setVisibility(visibility);
        // A 1v1 call's panel (hold, transfer, keypad) is one of the controls: the hold panel takes its place.
        if (getCurrentLine().mConnectType == 0) findViewById(R.id.p2p_button_layout).setVisibility(visibility);
        if (visibility != VISIBLE) {
            mBottomSheetLayout.getBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            if (mBottomButtonChangedListener != null) {
                mBottomButtonChangedListener.onBottomButtonStateChanged(1);
            }
        } else {
            if (mBottomButtonChangedListener != null) {
                mBottomButtonChangedListener.onBottomButtonStateChanged(3);
            }
        }

        boolean isShareWhiteboardOrDoc = getCurrentLine().isShareWhiteboardOrDoc();
        boolean isEditable = Whiteboard.newInstance().isEditable();
        // Whiteboard edit mode wins: while a whiteboard or doc is shared and editable, the control
        // row stays INVISIBLE whatever visibility was requested.
        if (isShareWhiteboardOrDoc && isEditable) {
            mBottomSheetLayout.getControlLayout().setVisibility(INVISIBLE);
        }
    }

    @Override
    public void updateMuteBtnView() {
        if (mBottomSheetLayout != null && mBottomSheetLayout.getAudioButton() != null) {
            mBottomSheetLayout.getAudioButton().setImageResource(getMuteResource(getCurrentLine().getMe()));
        }
        updateLocalMic();
    }

    private void updateLocalMic() {
        if (mVideoModel != null) {
            mVideoModel.updateLocalMicStatus();
        }
    }

    @Override
    public void updateNoAudioView(int lineId, boolean isNoAudio) {
        LineObj lineObj = mCurrentLine;
        if (lineObj == null || lineId != lineObj.mLineId) return;
        updateShowNoSound(isNoAudio);
    }

    @Override
    public boolean isMemberViewShow() {
        return mMemberLayout.getVisibility() == VISIBLE;
    }

    /**
     * The no-sound marker copies the audio button's visibility, so it never shows while the audio
     * button is hidden.
     */
    public void updateShowNoSound(boolean value) {
        UCMLog.i(TAG, "updateShowNoSound: " + value + "mMuteBtn: " + mBottomSheetLayout.getAudioButton().getVisibility());
        mShowNoSound = value;
        mBottomSheetLayout.getNoSoundView().setVisibility(mShowNoSound ? mBottomSheetLayout.getAudioButton().getVisibility() : GONE);
    }

    /**
     * A first tap collapses an expanded sheet and stops. A line with no video or presenter stream
     * keeps its controls. Otherwise the tap toggles them, and showing them re-arms auto-hide.
     */
    private void doViewpagerClick() {
        UCMLog.d(TAG, "doViewpagerClick>>>>>>>>>>>>");
        if ((mBottomSheetLayout.getControlLayout().getVisibility() == VISIBLE && mBottomSheetLayout.getBehavior().getState() != BottomSheetBehavior.STATE_COLLAPSED)) {
            mBottomSheetLayout.getBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            UCMLog.d(TAG, "log traces setState STATE_COLLAPSED ");
            return;
        }
        if (!getCurrentLine().hasVideoOrPresenterStream()) {
            UCMLog.d(TAG, "log traces hasVideoOrPresenterStream ");
            return;
        }
        boolean isHiddenBar = mBottomSheetLayout.getControlLayout().getVisibility() == VISIBLE;
        mHandler.removeMessages(MSG_HIDDEN_CONTROL);
        UCMLog.d(TAG, "log traces isHiddenBar: " + isHiddenBar);
        hiddenControl(isHiddenBar);
        if (!isHiddenBar) {
            mHandler.sendEmptyMessageDelayed(MSG_HIDDEN_CONTROL, CHAT_MSG_SHOW_DURATION);
        }
    }

    /**
     * When hiding, the record tip is forced on while recording and the bubbles drop to the size_8
     * bottom margin. When showing, the bubbles move up to size_100 to clear the controls. Hiding
     * also closes the invite tip and may keep the action bar for a shared whiteboard page.
     */
    private void hiddenControl(boolean value) {
        UCMLog.d(TAG, "log traces hiddenControl: " + value);
        updateControlViewVisibility(value ? View.GONE : View.VISIBLE);
        mActionLayout.setVisibility(value ? GONE : VISIBLE);
        mPointLayout.setVisibility(value ? GONE : VISIBLE);
        mPickParent.setVisibility(value ? GONE : VISIBLE);

        MarginLayoutParams layoutParams = (MarginLayoutParams) mChatBubbleRecyclerView.getLayoutParams();
        if (value) {
            if (getCurrentLine().isRecord()) {
                mRecordTipView.setVisibility(VISIBLE);
            }
            layoutParams.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.size_8);
        } else {
            if (isVideoEnlarge) {
                mRecordTipView.setVisibility(GONE);
            }
            layoutParams.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.size_100);
        }
        mChatBubbleRecyclerView.setLayoutParams(layoutParams);

        if (value) {
            dismissInviteMemberPopup();
            fixedActionBarVisible();
        }
        fixedRecordButtonVisible();
    }

    /**
     * On the first page of an editable shared whiteboard or doc, the record tip is hidden even
     * after hiddenControl has just shown it.
     */
    private void fixedRecordButtonVisible() {
        LineObj lineObj = getCurrentLine();
        boolean whiteboardOrDoc = lineObj.isShareWhiteboardOrDoc();
        boolean isFirst = mViewPage.getCurrentItem() == 0;
        boolean isEditable = Whiteboard.newInstance().isEditable();
        L.d_debug(TAG, "whiteboardOrDoc: %b, isFirst: %b, isEditable: %b", whiteboardOrDoc, isFirst, isEditable);
        if (whiteboardOrDoc && isFirst && isEditable) { //share whiteboard
            mRecordTipView.setVisibility(GONE);
        }
    }

    /**
     * Keeps the action bar visible in portrait on page 0 while a whiteboard or doc is shared, even
     * after hiddenControl(true) has hidden it.
     */
    private void fixedActionBarVisible() {
        int item = mViewPage.getCurrentItem();
        Configuration configuration = getContext().getResources().getConfiguration();
        boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;

        LineObj lineObj = getCurrentLine();
        boolean isShareWhiteboard = lineObj != null && lineObj.isShareWhiteboardOrDoc();
        L.d_debug(TAG, "index: %d, isPortrait: %b, isShareWhiteboard: %b", item, isPortrait, isShareWhiteboard);
        if (isShareWhiteboard && isPortrait && item == 0) {
            mActionLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Orientation is set first, even when the later checks return early. Without video, auto-hide
     * is cancelled and the controls are forced back unless the action bar is already up or the
     * member list is open. With video, a hide is queued only when no dialog, popup, member list or
     * expanded sheet is open.
     */
    private void noVideoVisibleControl(LineObj lineObj) {
        setRequestedOrientation();
        if (mActionBar == null) return;
        if (lineObj == null) return;
        boolean hasVideoOrPresenterStream = lineObj.hasVideoOrPresenterStream();
        if (!hasVideoOrPresenterStream) {
            mHandler.removeMessages(MSG_HIDDEN_CONTROL);
            if (mActionLayout.getVisibility() != VISIBLE && !(mMemberLayout != null && mMemberLayout.getVisibility() == VISIBLE)) {
                hiddenControl(false);
            }
        }
        if (hasVideoOrPresenterStream && canDelayHiddenControl()) {
            mHandler.sendEmptyMessageDelayed(MSG_HIDDEN_CONTROL, CHAT_MSG_SHOW_DURATION);
        }
    }

    /**
     * The badge copies the chat button's visibility, so it stays hidden while chat is hidden or
     * waiting.
     */
    public void updateHasUnread(boolean value) {
        UCMLog.i(TAG, "updateHasUnread: " + value + ", mChatBtn: " + mBottomSheetLayout.getChatButton().getVisibility());
        mHasUnread = value;
        mBottomSheetLayout.getChatUnreadTextView().setVisibility(mHasUnread ? mBottomSheetLayout.getChatButton().getVisibility() : GONE);
    }

    /**
     * Sums the account-0 unread counts, skipping entries whose DND value is not 0. For example,
     * entries of 3 (DND 0) and 5 (DND 1) push 3, from which pushUnReadCount then subtracts
     * assistant unread. A null map pushes 0.
     */
    private void countIMUserUnreadCount() {
        Map<Long, UnreadStatus.UnreadList> unReadMap = IMSDK.instance(mContext).getUnReadMap(0);
        long result = 0;
        if (unReadMap != null) {
            Iterator<Map.Entry<Long, UnreadStatus.UnreadList>> it = unReadMap.entrySet().iterator();
            while (it.hasNext()) {
                UnreadStatus.UnreadList unreadList = it.next().getValue();
                if (unreadList.getDND() == 0) { //not dnd
                    result += unreadList.getUnreadCount();
                }
            }
        }

        mMeetingMessageListener.pushUnReadCount(0, result);
    }

    /**
     * Built once with hold, end and new-call actions plus the headset button; later calls only
     * update its held state and orientation.
     */
    private void updateHold(boolean value) {
        if (mHoldViews == null) {
            mHoldViews = new HoldView(mContext, mCurrentLine.getLineId(),
                    v -> doHold(), v -> doExit(), v -> doNewCall());
            mHoldViews.setHeadsetClick(v -> doHeadsetClick());
            mHoldViews.setHeadsetRes(getHeadsetIcon());
            mHoldLayout.addView(mHoldViews);
        }
        mHoldViews.updateHold(value, mIsLand);
    }

    /**
     * Auto-hide is cancelled while the sound popup is open and re-armed when it closes. A user
     * route change is marked on the line.
     */
    private void doHeadsetClick() {
        mHandler.removeMessages(MSG_HIDDEN_CONTROL);
        onClickSound(mCurrentLine.getLineId(), new SoundPop.InnerListener() {
            @Override
            public void onUserChangedAudioRoute() {
                mCurrentLine.mUserChangedAudioRoute = true;
            }

            @Override
            public void onDismiss() {
                delayHiddenControl();
            }
        });
    }

    /**
     * A host alone in the meeting gets the end dialog, a host with others gets the leave dialog,
     * and anyone else gets the exit dialog. Nothing shows once the activity is destroyed.
     */
    private void doExit() {
        mHandler.removeMessages(MSG_HIDDEN_CONTROL);
        if (mContext != null && !mContext.isDestroyed()) {
            if (getCurrentLine().isMeHost()) {
                if (getCurrentLine().getMemberCount() == 1) {
                    showEndDialog();
                } else {
                    showLeaveDialog();
                }
            } else {
                showExitDialog();
            }
        }
    }

    /**
     * When conference info exists, the second-to-last character of the conference config string
     * decides: '0' hides the record row whatever show says. Any other character, or no conference
     * info, follows show, which the caller sets from host status.
     */
    private void updateRecordLayout(boolean show) {
        if (mBottomSheetLayout != null && mBottomSheetLayout.getRecordRowButton() != null) {
            LineObj currentLine = getCurrentLine();
            if (currentLine.getConferenceInfo() != null) {
                String conferenceConfigBin = currentLine.getConferenceInfo().getConferenceConfig().getConferenceConfigBin();
                char c = conferenceConfigBin.charAt(conferenceConfigBin.length() - 2);
                if ('0' == c) {
                    mBottomSheetLayout.getRecordRowButton().setVisibility(GONE);
                } else {
                    mBottomSheetLayout.getRecordRowButton().setVisibility(show ? VISIBLE : GONE);
                }
            } else {
                mBottomSheetLayout.getRecordRowButton().setVisibility(show ? VISIBLE : GONE);
            }
        }
    }

    /**
     * The share row reads "end share" only for a host while someone else shares a screen,
     * whiteboard or doc. Its colour and icon follow whether any share kind is enabled, and the
     * camera button's enabled state follows local sharing.
     */
    private void updateShareScreenBtn(LineObj currentLine) {
        boolean isRemoteShareScreenVisible = currentLine.isMeHost() && currentLine.isRemoteShareScreen();
        boolean shareScreenEnable = currentLine.isEnableShareScreen();
        boolean isRemoteShareWhiteboardVisible = currentLine.isMeHost() && currentLine.isRemoteShareWhiteboard();
        boolean shareWhiteboardEnable = currentLine.isEnableShareWhiteboard();
        boolean isRemoteShareDocVisible = currentLine.isMeHost() && currentLine.isRemoteShareDoc();
        boolean shareDocEnable = currentLine.isEnableShareDoc();
        boolean enable = shareScreenEnable || shareWhiteboardEnable || shareDocEnable;

        mBottomSheetLayout.getShareRowTextView().setText((isRemoteShareScreenVisible || isRemoteShareWhiteboardVisible || isRemoteShareDocVisible) ? R.string.end_share_screen : R.string.share_set);
        mBottomSheetLayout.getShareRowTextView().setTextColor(getShareTextColor(enable));//true white ，false color727275
        mBottomSheetLayout.getShareRowImageView().setImageResource(enable ? (isRemoteShareScreenVisible || isRemoteShareWhiteboardVisible || isRemoteShareDocVisible ? R.mipmap.menu_list_share_stop : R.mipmap.menu_list_share) : R.mipmap.menu_list_share_disable);
        mBottomSheetLayout.updateCameraBtnEnable(currentLine.isLocalSharing());
    }


    /**
     * White when sharing is enabled, otherwise the grey colour resource.
     */
    private int getShareTextColor(boolean enable) {
        return ActivityCompat.getColor(mContext, enable ? R.color.white : R.color.color_727275);
    }

    /**
     * update bt_stop_share and tv visibility
     */
    private void updateSbSharing(LineObj currentLine) {
        if (mEndShareBtn == null) return;
        boolean isLocalSharing = currentLine.isLocalSharing();
        boolean isSharingWhiteboard = currentLine.isShareDoc() || currentLine.isShareWhiteboard();

        L.d_debug(TAG, "isLocalSharing: %b, isSharingWhiteboard: %b", isLocalSharing, isSharingWhiteboard);
        if (isSharingWhiteboard) {
            mEndShareBtn.setVisibility(Whiteboard.newInstance().isEditable() ? GONE : VISIBLE);
        } else {
            mEndShareBtn.setVisibility(isLocalSharing ? VISIBLE : GONE);
        }

        if (currentLine.isLocalSharing()) {
            mSharingTv.setVisibility(GONE);
        } else if (currentLine.isRemoteSharing()) {
            String presenter = currentLine.getPresenter();
            UCMLog.d(TAG, "presenter1 :" + presenter);
            String sharing = String.format(mContext.getString(R.string.sb_sharing_screen), presenter);
            mSharingTv.setText(sharing);
        }

    }

    /**
     * update meeting record status
     *
     * @param record
     */
    private void updateRecord(boolean record) {
        if (mCurrentRecord != record) {
            mCanRecord = true;
            mHandler.removeMessages(MSG_TIME_OUT_RECORD);
        }

        LineObj lineObj = getCurrentLine();
        if (record && lineObj.isMeHost()) {
            if (lineObj.getConferenceInfo() != null) {
                String type = lineObj.getConferenceInfo().getConferenceState().getRecordState().getType();
                if ("focus".equals(type)) {
                    Toast.makeText(mContext, R.string.record_focus_hint, Toast.LENGTH_LONG, true).show();
                } else if ("audio".equals(type)) {
                    Toast.makeText(mContext, R.string.record_audio_hint, Toast.LENGTH_LONG, true).show();
                } else {
                    Toast.makeText(mContext, R.string.recording_on, Toast.LENGTH_LONG, true).show();
                }
            } else {
                Toast.makeText(mContext, R.string.recording_on, Toast.LENGTH_LONG, true).show();
            }
        }
        if (mRecordTipView != null) {
            boolean isBarVisible = mActionLayout.getVisibility() == VISIBLE;
            mRecordTipView.setVisibility(!isVideoEnlarge && isBarVisible && record ? VISIBLE : GONE);
            mRecordTipViewEnlarge.setVisibility(!isBarVisible && record ? VISIBLE : GONE);
            UCMLog.d(TAG, "updateRecord isVideoEnlarge: " + isVideoEnlarge + ", isRecord: " + record + ", mActionBar visible: " + isBarVisible);
            mBottomSheetLayout.updateMeetingRecordStatus(record, getCurrentLine());
        }
    }

    /**
     * Needs a stored UCM cookie and UCMDialCommon's approval. It then puts the current call into
     * the call window when the phone service is ready, and leaves to the home screen.
     */
    private void doNewCall() {

        if (TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(mContext))) {
            Toast.makeText(mContext, R.string.in_conference, Toast.LENGTH_LONG, true).show();
            return;
        }

        if (!UCMDialCommon.canDialOut(null, mContext, null)) {
            return;
        }

        if (PhoneService.isReady()) {
            Log.i("MeetingView onBackPressed in conferenceview");
            PhoneService.instance().addCallLineToWindow();
        }
        onHome(mContext);
    }

    /**
     * Click chat group button
     */
    private void doChat() {
        UCMLog.d(TAG, "doChat");
        IMSession session = IMSDK.instance(mContext).getMeetingSession();
        if (session == null || session.getSessionId() < 0) {
            UCMLog.w(TAG, "the require parameter is not null");
            Utils.showToast(getContext(), R.string.meeting_initialization);
            return;
        }
        long sessionId = session.getSessionId();
        String subject = mContext.getString(R.string.chat_conference_title);
        ChatConfActivity.toChatGroup(mContext, 1, sessionId,
                session.getLastMsgSeq(), subject, getCurrentLine().mAccount);
    }

    /**
     * Picks the transfer target in TransferActivity; CallActivity runs the transfer from its result.
     */
    private void doTransfer() {
        Intent intent = new Intent(mContext, TransferActivity.class);
        intent.putExtra(TransferActivity.TRANSFER_LINE, mCurrentLine.getLineId());
        mContext.startActivityForResult(intent, TransferActivity.TRANSFER_REQUESTCODE);
    }

    /**
     * Refused while the phone reports a call in use; otherwise the hold event is sent and the
     * result arrives later through handleHold.
     */
    private void doHold() {
        if (PhoneAudioManager.instance().phoneIsInUse()) {
            Toast.makeText(mContext, R.string.system_call_inuse, Toast.LENGTH_LONG, true).show();
            return;
        }

        UCMLog.d(TAG, "doHold aa:");

        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.HOLD_LINE, mCurrentLine.getLineId());
    }

    /**
     * A new keypad popup is built on each press. Its callback re-arms auto-hide, and the sheet is
     * collapsed so the keypad is not covered.
     */
    private void doDTMF() {
        mHandler.removeMessages(MSG_HIDDEN_CONTROL);
        mDtmfPopupWindow = new DTMFPop(mContext, dialog -> delayHiddenControl(), mIsLand);
        mDtmfPopupWindow.show();
        if (mBottomSheetLayout != null && mBottomSheetLayout.getBehavior() != null) {
            mBottomSheetLayout.getBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Four icons: muted or open when the user is unknown or not muted by the host; when the host
     * has muted the endpoint, a combined icon if also locally muted, else the host-mute icon.
     */
    private int getMuteResource(User me) {
        boolean isMute = getCurrentLine().isOnMute();
        if (me == null) {
            return isMute ? R.mipmap.mic_mute : R.mipmap.mic;
        }

        boolean isHostMute = me.getEndpoint().isMuted(); //主持人禁音
        if (isHostMute) { //主持人禁音了
            return isMute ? R.mipmap.mic_mute_2 : R.mipmap.mic_hostmute;
        }

        return isMute ? R.mipmap.mic_mute : R.mipmap.mic;
    }

    /**
     * With no conference info and no audio host, it only toasts. An audio-identity host gets the
     * invite flow. Otherwise the member list takes over the screen: controls and net view hide,
     * the orientation is locked to portrait on phones, and the MemberView is built once and then
     * refreshed.
     */
    private void doMemberClick() {
        LineObj lineObj = getCurrentLine();
        if (lineObj.getConferenceInfo() == null &&
                (lineObj.mAudioIdentityHost == null || !lineObj.mAudioIdentityHost)) {
            Utils.showToast(getContext(), R.string.meeting_initialization);
            return;
        }

        if (lineObj.mAudioIdentityHost != null && lineObj.mAudioIdentityHost) {
            if (mMeetingInviteModel == null) {
                mMeetingInviteModel = new MeetingInviteModel(mContext, mActionBar, mCurrentLine.mLineId);
            }
            mMeetingInviteModel.doInvite();
            return;
        }

        if (lineObj.getConferenceInfo() != null) {
            mBottomSheetLayout.getControlLayout().setVisibility(View.GONE);
            mHideControlView = true;
            Common.setStatusBar(mContext, false);

            mMemberLayout.setVisibility(VISIBLE);
            mCallNetLayout.setVisibility(GONE);
            removeOrientationEventListener();
            if (mBottomButtonChangedListener != null) {
                mBottomButtonChangedListener.onMemberViewShowChanged(true);
            }
            if (mMemberView == null) {
                mMemberView = new MemberView(mCurrentLine.getLineId(), mCurrentLine.mAccount, mContext, mIsAudio, mCurrentLine.mCallerNumber, new MemberView.IMemberViewCallBack() {
                    @Override
                    public void onBack() {
                        onBackPressed();
                    }

                    @Override
                    public void onMicMute() {
                        mBottomSheetLayout.getAudioButton().setImageResource(getMuteResource(getCurrentLine().getMe()));

                        updateLocalMic();
                    }

                    @Override
                    public void onAudioConnect() {
                        doHeadsetClick();
                    }
                });
                mMemberLayout.addView(mMemberView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            } else {
                mMemberView.notifyUserChange();
            }
        }
    }


    /**
     * The meeting time is fetched only once CEI has succeeded and is not yet loaded. Before that,
     * and after success, only the waiting room and control visibility follow needWait. A failed or
     * non-zero response leaves mIsMeetingTimeOK false, so the next MSG_UPDATE_CEI tries again.
     */
    private void getMcmTime() {
        LineObj lineObj = getCurrentLine();
        // A 1v1 call has no meeting time: it counts from the line's connect time.
        if (lineObj.mConnectType == 0) mActionBar.setP2PTime(lineObj.getConnectingTimestamp());
        if ((mIsMeetingTimeOK || !lineObj.isCEISuccess())) { //update wait text
            mWaitRoomView.setVisibility(lineObj.needWait ? VISIBLE : GONE);
            setWaitingLayoutVisibility(lineObj.needWait ? GONE : VISIBLE);
            return;
        }

        mWaitRoomView.setVisibility(GONE);
        setWaitingLayoutVisibility(VISIBLE);
        HttpManager.instance(mContext).getMcmTime(mCurrentLine.mAccount, lineObj.mCallerNumber, !mIsAudio, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String msg) {
                ErrorCode.error(mContext, true);
            }

            @Override
            public void onRequestSuccess(Object obj, int status) {
                if (status == 0) {
                    mIsMeetingTimeOK = true;
                    Map<String, String> object = (Map<String, String>) obj;
                    long meetTime = Common.getMeetingTime(object.get("start_time"), object.get("cur_time"));
                    mActionBar.setTime(meetTime);
                } else {
                    Toast.makeText(mContext, ErrorCode.getError(mContext, status), Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    /**
     * GONE shows only the waiting end button and hides the controls without marking them
     * user-hidden. VISIBLE restores the controls unless the user hid them, and re-applies each
     * button from the remembered flags.
     */
    private void setWaitingLayoutVisibility(int visibility) {
        UCMLog.i(TAG, "setWaitingLayoutVisibility: " + visibility + ", mShowNoSound: " + mShowNoSound + ", mShowCamera: " + mShowCamera + ", mShowChat: " + mShowChat + ", mHasUnread: " + mHasUnread);
        if (visibility == GONE) {
            updateControlViewVisibility(View.GONE, false);
            mWaitingBtEnd.setVisibility(VISIBLE);
        } else {
            if (!mHideControlView) {
                updateControlViewVisibility(View.VISIBLE);
            }
            mWaitingBtEnd.setVisibility(GONE);

            mBottomSheetLayout.getAudioButton().setVisibility(visibility);
            mBottomSheetLayout.getAudioTextView().setVisibility(visibility);

            mBottomSheetLayout.getNoSoundView().setVisibility(mShowNoSound ? visibility : GONE);
            mBottomSheetLayout.getVideoButton().setVisibility(mShowCamera ? visibility : GONE);
            mBottomSheetLayout.getVideoTextView().setVisibility(mBottomSheetLayout.getVideoButton().getVisibility());
            if (mShowChat) {
                mBottomSheetLayout.getChatButton().setVisibility(visibility);
                mBottomSheetLayout.getChatUnreadTextView().setVisibility(mHasUnread ? visibility : GONE);
                mBottomSheetLayout.getChatTextView().setVisibility(visibility);
            } else {
                mBottomSheetLayout.getChatButton().setVisibility(GONE);
                mBottomSheetLayout.getChatUnreadTextView().setVisibility(GONE);
                mBottomSheetLayout.getChatTextView().setVisibility(GONE);
            }

        }
    }


    /**
     * Restarts the timer instead of adding a second one, and only when there is video or a
     * presenter stream to reveal.
     */
    @Override
    protected void delayHiddenControl() {
        if (getCurrentLine().hasVideoOrPresenterStream()) {
            mHandler.removeMessages(MSG_HIDDEN_CONTROL);
            mHandler.sendEmptyMessageDelayed(MSG_HIDDEN_CONTROL, CHAT_MSG_SHOW_DURATION);
        }
    }

    /**
     * @return latest line object
     */
    @Override
    protected LineObj getLineObj() {
        return mCurrentLine;
    }

    /**
     * Looks the line up again on each call, so callers always see the latest state that
     * LineStatusBase holds for this line id.
     */
    private LineObj getCurrentLine() {
        return LineStatusBase.instance().getLineObj(mCurrentLine.getLineId());
    }

    /**
     * Flips the local mute flag on the shared LineObj, applies it in PhoneAudioManager, reports it
     * to the host and redraws the icons. The server request goes last with a null callback, so its
     * result is not waited for.
     */
    private void doMute() {
        LineObj lineObj = getCurrentLine();
        String channelId = lineObj.getChannelId();
        boolean isOnMute = lineObj.isOnMute();

        LineObj lineObj1 = LineStatusBase.instance().getLineObj(mCurrentLine.mLineId);
        lineObj1.setOnMute(!isOnMute);

        PhoneAudioManager.instance().setMuteCallX(lineObj.getLineId(), !isOnMute);

        mViewCallBack.micState(!isOnMute);
        mBottomSheetLayout.getAudioButton().setImageResource(getMuteResource(getCurrentLine().getMe()));

        updateLocalMic();

        HttpManager.instance(mContext).muteUserAudio(lineObj.mAccount, isOnMute, channelId, lineObj.mCallerNumber, channelId, null);
    }


    /**
     * Confirming calls doRecord, which toggles recording off.
     */
    private void showEndRecord() {
        new DefaultDialog.Builder(mContext)
                .setSubMessage(mContext.getString(R.string.meeting_record_dialog_text))
                .setMessage(mContext.getString(R.string.stop_auto_record))
                .setPositiveButtonTextColor(ActivityCompat.getColor(mContext, R.color.color_FF311C))
                .setPositiveButtonText(mContext.getString(R.string.stop_auto_record), (dialog, which) -> doRecord())
                .build()
                .show();
    }

    /**
     * Locks the record row until the state changes, the request fails or 10 s pass. Only a start
     * shows the waiting toast, and a non-zero status toasts its error text.
     */
    private void doRecord() {
        LineObj lineObj = getCurrentLine();
        String channelId = lineObj.getChannelId();
        mCanRecord = false;
        mCurrentRecord = lineObj.mRecordStatus;
        if (!mCurrentRecord) {
            Toast.makeText(mContext, R.string.dialog_menu_list_talking_rec_open_waitting, Toast.LENGTH_LONG, true).show();
        }
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT_RECORD, 10 * 1000);
        HttpManager.instance(mContext).ToggleAutoRecord(lineObj.mAccount, channelId, lineObj.mCallerNumber, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String msg) {
                ErrorCode.error(mContext, true);
                mCanRecord = true;
            }

            @Override
            public void onRequestSuccess(Object obj, int status) {
                if (status != 0) {
                    Toast.makeText(mContext, ErrorCode.getError(mContext, status), Toast.LENGTH_SHORT, true).show();
                }
            }
        });
    }

    /**
     * Skips missing or empty user lists, so the last count stays. For example, 150 users shows
     * "99+".
     */
    private void updateUserCount(LineObj currentLine) {
        ConferenceInfo info = currentLine.getConferenceInfo();
        if (info == null) return;
        List<User> users = info.getUsers();
        if (users == null) {
            return;
        }
        int count = users.size();
        if (count <= 0) {
            return;
        }
        UCMLog.d(TAG, "updateUserCount result:" + (count > 99 ? "99+" : String.valueOf(count)));
        mBottomSheetLayout.getMemberCountTextView().setText(count > 99 ? "99+" : String.valueOf(count));
    }

    /**
     * Sets the camera icon from camera sharing and passes the line's AVS info to VideoModel with
     * the current orientation.
     */
    private void updateCamera(LineObj currentLine) {
        boolean isCameraSharing = currentLine.isCameraSharing();
        mBottomSheetLayout.getVideoButton().setImageResource(isCameraSharing ? R.mipmap.camrea : R.mipmap.camera_close);
        mVideoModel.updateAVSInfo(currentLine, mIsLand);

    }

    /**
     * Hosts and 1v1 calls get the hang-up label; other participants get "leave".
     */
    private void updateEndText(LineObj currentLine) {
        mBottomSheetLayout.getEndTextView().setText(currentLine.isMeHost() || currentLine.mConnectType == 0 ? R.string.hand_up : R.string.leave);
    }

    /**
     * Any resId of 0 or below hides the member button, its count and its label together; a
     * positive id shows them with that image.
     */
    private void updateMemberButtonImg(int resId) {
        if (resId <= 0) {
            UCMLog.i(TAG, "updateMemberButtonImg: hide memberButton");
            mBottomSheetLayout.getMemberButton().setVisibility(GONE);
            mBottomSheetLayout.getMemberCountTextView().setVisibility(GONE);
            mBottomSheetLayout.getMemberTextView().setVisibility(GONE);
        } else {
            UCMLog.i(TAG, "updateMemberButtonImg: show memberButton");
            mBottomSheetLayout.getMemberButton().setImageResource(resId);
            mBottomSheetLayout.getMemberButton().setVisibility(VISIBLE);
            mBottomSheetLayout.getMemberCountTextView().setVisibility(VISIBLE);
            mBottomSheetLayout.getMemberTextView().setVisibility(VISIBLE);
        }
    }

    /**
     * Runs on the main looper, so every branch may touch views. super.dispatchMessage runs first,
     * which also executes posted Runnables. Those carry what 0 and fall into the default branch.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_HIDDEN_CONTROL:
                    hiddenControl(true);
                    break;
                case MSG_NETWORK:
                    // Created on the first pass and reused. Each pass refreshes its network state
                    // and re-sends itself one second later.
                    if (mCallNetworkStatusDialog == null) {
                        mCallNetworkStatusDialog = new CallNetworkStatusDialog(
                                mContext, dialog -> delayHiddenControl(),
                                mIsLand, mCurrentLine.getLineId());
                    }
                    mCallNetworkStatusDialog.updateNetworkState();
                    mHandler.sendEmptyMessageDelayed(MSG_NETWORK, 1000);
                    break;
                // Refreshes every CEI-driven view in one pass. updateSlidesSurface and
                // updateShareScreenBtn run last, after member and mute state are current.
                case MSG_UPDATE_CEI:
                    LineObj lineObj = getCurrentLine();
                    updateCamera(lineObj);
                    updateEndText(lineObj);

                    updateRecordLayout(lineObj.isMeHost());
                    getMcmTime();
                    if (mActionBar != null) updateMeetingSubject(lineObj);
                    updateUserCount(lineObj);
                    noVideoVisibleControl(lineObj);
                    updateSbSharing(lineObj);
                    if (mActionBar != null) {
                        mActionBar.setMeetingLock(lineObj.isMeetingLock());
                    }
                    // Past the waiting state, a missing conference info gives an audio host the
                    // add-member image plus the invite tip, and others the list image. Present
                    // conference info gives the list image plus the tip. Otherwise the button is
                    // hidden.
                    if ((!mIsMeetingTimeOK && lineObj.isCEISuccess()) || !lineObj.needWait) {
                        if (lineObj.getConferenceInfo() == null) {
                            if (lineObj.mAudioIdentityHost != null && lineObj.mAudioIdentityHost) {
                                updateMemberButtonImg(R.mipmap.meeting_member_add);
                                postShowInviteMemberPopup();
                            } else {
                                updateMemberButtonImg(R.mipmap.meeting_member_list);
                            }
                        } else {
                            updateMemberButtonImg(R.mipmap.meeting_member_list);
                            postShowInviteMemberPopup();
                        }
                    } else {
                        updateMemberButtonImg(0);
                    }
                    if (lineObj.isMeetingLock()) {
                        dismissInviteMemberPopup();
                    }

                    if (mMemberView != null && mMemberLayout.getVisibility() == View.VISIBLE) {
                        mMemberView.notifyUserChange();
                    }
                    mBottomSheetLayout.getAudioButton().setImageResource(getMuteResource(lineObj.getMe()));

                    updateSlidesSurface();
                    updateShareScreenBtn(lineObj);
                    break;
                // msg.obj carries the autoboxed held flag from obtainMessage. The hold panel also
                // shows when the snapshot line is in the on-hold state, even if the flag is false.
                case MSG_UPDATE_HOLD:
                    boolean isHeld = (boolean) msg.obj;
                    boolean state = mCurrentLine.mState == LineStatusBase.STATUS_ONHOLD;

                    if (isHeld || state) {
                        updateHold(isHeld);
                        if (mHoldLayout.getVisibility() != View.VISIBLE) {
                            updateControlViewVisibility(View.INVISIBLE);
                            mHoldLayout.setVisibility(VISIBLE);
                        }
                    } else {
                        if (mHoldLayout.getVisibility() == View.VISIBLE) {
                            mHoldLayout.setVisibility(GONE);
                            hiddenControl(false);
                        }
                    }
                    break;
                // The key is the message sequence stored by setupMsgAnimation; the list scrolls
                // only when a bubble was really removed.
                case MSG_REMOVE_MSG:
                    long key = (long) msg.obj;
                    boolean ok = mChatBubbleAdapter.deleteMsg(key);
                    if (ok) {
                        scrollToEnd();
                    }
                    break;
                // Unlocks the record row when no state change arrived within 10 s of the toggle
                // request.
                case MSG_TIME_OUT_RECORD:
                    mCanRecord = true;
                    break;
                // Fired by updateICETextView 15 s after the ICE attempt began, replacing the
                // connecting text.
                case MSG_OTHER_RTP_ERROR:
                    if (mICEConnectingTv != null) {
                        mICEConnectingTv.setText(R.string.other_part_network_error);
                    }
                    break;
                case MSG_ENABLE_CAMERA:
                    setCameraLoading(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Built lazily by the first MSG_NETWORK message; its dismiss callback re-arms auto-hide.
     */
    private CallNetworkStatusDialog mCallNetworkStatusDialog;

    /**
     * This view shows the call network as a CallNetView (the base class keeps a CallNetworkView).
     */
    private CallNetView mCallNetView;

    /**
     * Set by the action-bar back button and cleared by the next onBackPressed that reaches the
     * sheet check.
     */
    private boolean mActionBarBackClicked;

    /**
     * The leave dialog is built once and reused. Its leave action hangs up the room, its other
     * action ends the line, and its dismiss re-arms auto-hide.
     */
    private void showLeaveDialog() {
        if (mLeaveDialog == null)
            mLeaveDialog = new LeaveDialog(mContext, view -> onClickLeave(), view -> exitMeeting(), dialog -> delayHiddenControl());
        mLeaveDialog.show();
    }

    /**
     * An audio-identity host hangs up using the line's channel id, while others use their own
     * endpoint entity. With no own user or endpoint the line simply ends. The line ends only on
     * status 0, and the dialog is dismissed as soon as the request is sent.
     */
    private void onClickLeave() {
        UCMLog.d(TAG, "mLeaveListener !");
        LineObj lineObj = getCurrentLine();
        String channelId;
        if (lineObj.mAudioIdentityHost != null && lineObj.mAudioIdentityHost) {
            channelId = lineObj.getChannelId();
        } else {
            User me = lineObj.getMe();
            if (me == null || me.getEndpoint() == null) {
                UCMLog.d(TAG, "mLeaveListener me is null or me.getEndpoint null :" + me);
                onFinish();
                return;
            }
            channelId = me.getEndpoint().getEntity();
        }
        HttpManager.instance(mContext).hangupRoom(lineObj.mAccount, lineObj.mCallerNumber, channelId, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String msg) {
                ErrorCode.error(mContext, true);
            }

            @Override
            public void onRequestSuccess(Object obj, int status) {
                if (status == 0) {
                    onFinish();
                } else {
                    Toast.makeText(mContext, ErrorCode.getError(mContext, status), Toast.LENGTH_SHORT, true).show();
                }
            }
        });
        if (mLeaveDialog != null && mLeaveDialog.isShowing()) {
            mLeaveDialog.dismiss();
        }
    }

    /**
     * A new dialog is built on each call; confirming ends the line and dismissing re-arms
     * auto-hide.
     */
    private void showExitDialog() {
        // A 1v1 call is ended in the words of a call.
        boolean isCall = getCurrentLine().mConnectType == 0;
        mExitDialog = new DefaultDialog.Builder(mContext)
                .setMessage(mContext.getString(isCall ? R.string.end_call_title : R.string.exit_dialog_title))
                .setPositiveButtonText(mContext.getString(isCall ? R.string.hang_up_call : R.string.exit_meeting), (dialog, which) -> exitMeeting())
                .setOnDismissListener(this::delayHiddenControl)
                .setPositiveButtonTextColor(ActivityCompat.getColor(mContext, R.color.color_FF311C))
                .build();
        mExitDialog.show();
    }

    /**
     * Used when the host is the only member. Confirming goes through onClickLeave, so the room is
     * hung up before the line ends.
     */
    private void showEndDialog() {
        mEndDialog = new DefaultDialog.Builder(mContext)
                .setMessage(mContext.getString(R.string.end_meeting_title))
                .setPositiveButtonText(mContext.getString(R.string.end_meeting), (dialog, which) -> onClickLeave())
                .setPositiveButtonTextColor(ActivityCompat.getColor(mContext, R.color.color_FF311C))
                .setOnDismissListener(this::delayHiddenControl)
                .build();
        mEndDialog.show();
    }

    /**
     * Ends the line without a server hang-up.
     */
    private void exitMeeting() {
        onFinish();
    }

    @Override
    public void handleMessage(int what, int arg1, LineObj lineObj) {
        mCurrentLine = lineObj;
        if (what == LineStatusBase.STATUS_ONHOLD) {
            UCMLog.d(TAG, "held");
            mHandler.obtainMessage(MSG_UPDATE_HOLD, lineObj.mIsHeld).sendToTarget();
        } else if (what == LineStatusBase.STATUS_CONNECTED) {
            updateSpeakerView();
            UCMLog.d(TAG, "unheld");
            if (mHoldLayout.getVisibility() == View.VISIBLE) {
                if (lineObj.mIsHeld) {
                    updateHold(true);
                } else {
                    mHoldLayout.setVisibility(GONE);
                    updateControlViewVisibility(View.VISIBLE);
                }
            }
            if (arg1 == 251) {
                setCameraLoading(false);
            }
        } else if (what == LineStatusBase.EVENT_AVS_TRACE_INFO) {
            mVideoModel.updateAVSInfo(getCurrentLine(), mIsLand);
            updateSlidesSurface();
        } else if (what == LineStatusBase.EVENT_SIP_NET_STATUS) {
            if (getCurrentLine().mIsICEConnected) {
                dealNetDisplay(false);
            }
        } else if (what == LineStatusBase.EVENT_ICE_STATE) {
            // An ICE state with arg1 1 restarts the 15 s no-RTP timer.
            if (arg1 == 1) {
                updateICETextView();
            }
            dealNetDisplay(false);
        } else if (what == LineStatusBase.EVENT_ICE_RECV_RTP_PACKET) {
            if (mICEConnectingView != null && mICEConnectingView.getVisibility() == View.VISIBLE) {
                updateICEConnectingView(false);
            }
            // Only an RTP event with arg1 0 refreshes the net view; the overlay removal above does
            // not depend on arg1.
            if (arg1 == 0) {
                dealNetDisplay(false);
            }
        }
    }

    /**
     * Shared by the ICE overlay and the normal action layout; updateICEConnectingView moves it
     * between them.
     */
    private MeetingActionBar mActionBar;

    /**
     * Phone-side events for this view. Most refresh UI directly or queue MSG_UPDATE_CEI, while
     * hold changes go through MSG_UPDATE_HOLD so the hold panel is updated on the handler.
     */
    private PhoneListenerImpl mICEListener = new PhoneListenerImpl() {
        @Override
        public void handlePresent(int lineId, int remoteNotAdd, int code, String presenter) {
            // Code 3 only toasts a share failure, and code 5 triggers no refresh. Code 4 closes
            // the end-share dialog and toasts whether this user or the host stopped the share.
            // Code 1 closes the share dialog, and code 0 toasts that sharing stopped. Every code
            // but 3 and 5 then queues a full refresh.
            LineObj lineObj = getCurrentLine();
            updateShareScreenBtn(lineObj);
            if (code == 3) {
                Toast.makeText(mContext, R.string.share_fail, Toast.LENGTH_LONG, true).show();
            } else if (code != 5) {
                if (code == 4) {
                    disMissEndShareDialog();
                    int res = UCMConfig.getAccount(getCurrentLine().mAccount).equals(presenter) ? R.string.sharing_stoped : R.string.host_end_share_screen_tip;
                    Toast.makeText(mContext, res, Toast.LENGTH_LONG, true).show();
                } else if (code == 1) {
                    disMissShareDialog();
                } else if (code == 0) {
                    disMissEndShareDialog();
                    Toast.makeText(mContext, R.string.sharing_stoped, Toast.LENGTH_LONG, true).show();
                }
                mHandler.sendEmptyMessage(MSG_UPDATE_CEI);
            }

            // When a share ends (code 0 or 4) with a non-zero remoteNotAdd, portrait shows the
            // controls again unless the member list is open, and whiteboard edit mode is left.
            if ((code == 0 || code == 4) && remoteNotAdd != 0) {
                if (canShowControlView() && !mIsLand) {
                    mHandler.removeMessages(MSG_HIDDEN_CONTROL);
                    UCMLog.d(TAG, "hiddenControl+++++++++++++++++++++++++++++++");
                    hiddenControl(false);
                }
                changeWhiteboardMode(false);
            }
        }

        @Override
        public void handleHold(int lineId, boolean isHeld) {
            // Events for other lines are dropped. The hold panel updates on the handler and the
            // host callback is told at once.
            if (lineId == mCurrentLine.mLineId) {
                mHandler.obtainMessage(MSG_UPDATE_HOLD, isHeld).sendToTarget();
                mViewCallBack.handleHold(isHeld);
            }
        }

        @Override
        public void handlerRecord(boolean result, String recordAccount) {
            // The record account is ignored; any report updates this view's record state.
            updateRecord(result);
        }

        @Override
        public void handlerSupportWhiteboard(boolean result) {
            updateSupportWhiteboard(result);
        }

        @Override
        public void handleCEI(int lineId, List<User> exitUserList, List<User> joinUserList) {
            // Only the first leaver and the first joiner of each event are toasted; the full
            // refresh runs either way.
            mHandler.sendEmptyMessage(MSG_UPDATE_CEI);
            if (exitUserList.size() > 0) {
                Toast.makeText(mContext, String.format(mContext.getString(R.string.sb_leave_room), exitUserList.get(0).getDisplayText()),
                        Toast.LENGTH_LONG, true).show();
            }
            if (joinUserList.size() > 0) {
                Toast.makeText(mContext, String.format(mContext.getString(R.string.sb_join_room), joinUserList.get(0).getDisplayText()),
                        Toast.LENGTH_LONG, true).show();
            }
        }

        @Override
        public void handleToast(int lineId, int action, final String[] params) {
            // Actions 10001, 10005 and 10006 clear the camera loading along with their toast.
            // 10003 and 10004 insert params[0] into the message. Other actions are ignored.
            switch (action) {
                case 10001:
                    setCameraLoading(false);
                    Toast.makeText(mContext, R.string.max_video, Toast.LENGTH_SHORT, true).show();
                    break;

                case 10002:
                    Toast.makeText(mContext, R.string.me_tobe_host, Toast.LENGTH_SHORT, true).show();
                    break;

                case 10003:
                    Toast.makeText(mContext, String.format(mContext.getString(R.string.me_tobe_trans_host), params[0]),
                            Toast.LENGTH_SHORT, true).show();
                    break;

                case 10004:
                    Toast.makeText(mContext, String.format(mContext.getString(R.string.somebody_tobe_host), params[0]),
                            Toast.LENGTH_SHORT, true).show();
                    break;

                case 10005:
                    setCameraLoading(false);
                    Toast.makeText(mContext, R.string.video_code_no_support, Toast.LENGTH_SHORT, true).show();
                    break;

                case 10006:
                    setCameraLoading(false);
                    String cameraCpuFull = mContext.getString(R.string.meeting_cpu_full_camera);
                    Toast.makeText(mContext, cameraCpuFull, Toast.LENGTH_SHORT, true).show();
                    break;
                case 10007:
                    String shareScreenCpuFull = mContext.getString(R.string.meeting_cpu_full_demo);
                    Toast.makeText(mContext, shareScreenCpuFull, Toast.LENGTH_SHORT, true).show();
                    break;

            }
        }

        @Override
        public void handleTalk(List<UCMTalkEntity.MsgEntity.ConfEntity> confUserList) {
            UCMLog.d(TAG, "handleTalk");
            if (mMemberView != null) {
                mMemberView.notifyTalkUser(confUserList);
            }
        }

        @Override
        public void handleMeetingEnd(int lineId, int countdown) {
            // Passes the countdown straight to the countdown view.
            mMeetingCountdownView.updateCountdown(countdown);
        }

        @Override
        public void handleContinueRecord() {
            showContinueRecordDialog();
        }

        @Override
        public void handleMeetingExtend(int minutes) {
            mMeetingCountdownView.updateMeetingExtend(minutes);
        }

        @Override
        public void handleRecordError(int lineId, int recordErrorCause) {
            //会议录制错误事件
            if (recordErrorCause == 10000) {
                if (getCurrentLine().isMeHost()) {
                    Toast.makeText(mContext, R.string.record_error_break, Toast.LENGTH_LONG).show();
                }
                updateRecord(false);
            }
        }
    };

    @Override
    public CallBaseViewInterface.ViewType getViewType() {
        return CallBaseViewInterface.ViewType.VIDEO_VIEW;
    }

    @Override
    public boolean onBackPressed() {
        if (!mViewCallBack.isLineViewClose()) {
            return false;
        }

        if (mMeetingInviteModel != null && mMeetingInviteModel.onBackPressed()) {
            return true;
        }

        if (mDtmfPopupWindow != null && mDtmfPopupWindow.isShowing()) {
            mDtmfPopupWindow.dismiss();
            return true;
        }

        if (mLeaveDialog != null && mLeaveDialog.isShowing()) {
            mLeaveDialog.dismiss();
            return true;
        }

        if (mMemberView != null && mMemberLayout.getVisibility() == VISIBLE) {
            // MemberView may consume back itself; otherwise closing it restores the net view,
            // status bar, controls, auto-hide and orientation handling that doMemberClick turned
            // off.
            if (mMemberView.onBackPressed()) return true;
            mMemberLayout.setVisibility(GONE);
            if (mBottomButtonChangedListener != null) {
                mBottomButtonChangedListener.onMemberViewShowChanged(false);
            }
            mCallNetLayout.setVisibility(VISIBLE);
            Common.setStatusBar(mContext, true);
            final int what = MSG_HIDDEN_CONTROL;
            mHandler.removeMessages(what);
            hiddenControl(false);
            if (canDelayHiddenControl()) delayHiddenControl();
            addOrientationEventListener();
            return true;
        }

        // A back from the action bar skips collapsing the sheet.
        if (mActionBarBackClicked) {
            mActionBarBackClicked = false;
        } else {
            if (mBottomSheetLayout.getBehavior().getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                mBottomSheetLayout.getBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
                return true;
            }
        }

        if (TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(mContext))) {
            if (mContext != null && !mContext.isDestroyed()) {
                if (getCurrentLine().isMeHost()) {
                    if (getCurrentLine().getMemberCount() == 1) {
                        showEndDialog();
                    } else {
                        showLeaveDialog();
                    }
                } else {
                    showExitDialog();
                }
            }
            return true;
        }

        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        addOrientationEventListener();
        registerChatMessage();
        registerChatActivityLifecycleListener();
        showHistoryMessage();
        ChatBubbleManger.setListener(this);
        ChatManager.newInstance().updateChatAccount(1);
        super.onAttachedToWindow();
    }

    /**
     * Selects chat account 1 and, when a valid meeting session exists, refreshes that
     * conversation.
     */
    private void updateConversation() {
        ChatManager.newInstance().updateChatAccount(1);
        IMSession session = IMSDK.instance(mContext).getMeetingSession();
        if (session == null || session.getSessionId() < 0) {
            return;
        }
        ChatManager.newInstance().updateConversation(1, session.getSessionId());
    }

    /**
     * Registered once on the application so the chat screen for this meeting can pause bubble
     * handling while in front. A second call while registered does nothing.
     */
    private void registerChatActivityLifecycleListener() {
        if (mLifecycleCallbacks != null) return;
        mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof ChatConfActivity) {
                    ChatConfActivity confActivity = (ChatConfActivity) activity;
                    if (checkIsNotAssociatedChat(confActivity)) return;
                    mChatActivityResumed = true;
                    mChatBubbleAdapter.clearAll();
                    ChatBubbleManger.onChatActivityResumed();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity instanceof ChatConfActivity) {
                    ChatConfActivity confActivity = (ChatConfActivity) activity;
                    if (checkIsNotAssociatedChat(confActivity)) return;
                    mChatActivityResumed = false;
                    ChatBubbleManger.onChatActivityPaused();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
        PhoneApplication.getContext().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    /**
     * True when the chat screen is not this meeting's chat: no valid session, a chat account other
     * than 1, or a different conversation id.
     */
    private boolean checkIsNotAssociatedChat(ChatConfActivity confActivity) {
        int resultAccount = confActivity.getChatAccount();
        long resultConversationId = confActivity.getConversationId();
        IMSession session = IMSDK.instance(mContext).getMeetingSession();
        if (session == null || session.getSessionId() < 0
                || resultAccount != 1
                || resultConversationId != session.getSessionId()) {
            return true;
        }
        return false;
    }

    /**
     * Clears the reference so a later attach can register again.
     */
    private void unregisterChatActivityLifecycleListener() {
        if (mLifecycleCallbacks == null) return;
        PhoneApplication.getContext().unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
        mLifecycleCallbacks = null;
    }

    private void addOrientationEventListener() {
        setRequestedOrientation();
        enableOrientationEventListener();
    }

    /**
     * Pads keep their orientation. On phones, a line with video or a presenter stream follows the
     * full sensor, and otherwise stays portrait.
     */
    private void setRequestedOrientation() {
        if (PadUtils.isPad()) return;
        LineObj lineObj = getCurrentLine();
        boolean hasVideoOrPresenterStream = lineObj != null && lineObj.hasVideoOrPresenterStream();
        mContext.setRequestedOrientation(hasVideoOrPresenterStream ? ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR :
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Phones go back to portrait before the base class's orientation listener is turned off.
     */
    private void removeOrientationEventListener() {
        if (PadUtils.isNotPad()) {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        disableOrientationEventListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        Common.setStatusBar(mContext, true);
        ChatBubbleManger.setListener(null);
        if (mChatBubbleAdapter != null) mChatBubbleAdapter.clearAll();
        unregisterChatActivityLifecycleListener();
        removeOrientationEventListener();
        unregisterChatMessage();
        mHandler.removeCallbacksAndMessages(null);
        if (mCallNetworkStatusDialog != null && mCallNetworkStatusDialog.isShowing()) {
            mCallNetworkStatusDialog.dismiss();
        }
        if (mDtmfPopupWindow != null && mDtmfPopupWindow.isShowing()) {
            mDtmfPopupWindow.dismiss();
        }
        if (mLeaveDialog != null && mLeaveDialog.isShowing()) {
            mLeaveDialog.dismiss();
        }
        if (mMemberView != null) {
            mMemberView.disMissDialog();
        }
        if (mMeetingInviteModel != null) {
            mMeetingInviteModel.onDestroy();
        }
        if (mShareScreenDialog != null && mShareScreenDialog.getShowsDialog()) {
            mShareScreenDialog.dismiss();
        }
        if (mEndShareScreenDialog != null && mEndShareScreenDialog.getShowsDialog()) {
            mEndShareScreenDialog.dismiss();
        }
        dismissInviteMemberPopup();

        if (mCpuTipView != null && mCpuLimitRunnable != null) {
            L.i(TAG, "remove cpu limit runnable");
            mCpuTipView.removeCallbacks(mCpuLimitRunnable);
            mCpuLimitRunnable = null;
        }

        IMListenerManage.instance().removeMeetingMessageListener(mMeetingMessageListener);
        if (mVideoModel != null) {
            mVideoModel.onDestroy();
        }

        ChatManager.newInstance().updateChatAccount(0);

        if (mRecordTipAnimation != null) {
            mRecordTipAnimation.cancel();
        }

        if (mRecordTipEnlargeAnimation != null) {
            mRecordTipEnlargeAnimation.cancel();
        }
        PhoneListenerManager.instance().removePhoneListener(mICEListener);
        super.onDetachedFromWindow();
    }

    @Override
    public void onResume() {
        mVideoModel.onResumeCamera();
        scrollToEnd();
        mHandler.removeMessages(MSG_HIDDEN_CONTROL);
        if (canDelayHiddenControl()) delayHiddenControl();
    }

    @Override
    protected boolean canDelayHiddenControl() {
        if (mSoundPop != null && mSoundPop.isShowing()) return false;
        if (mEndDialog != null && mEndDialog.getShowsDialog()) return false;
        if (mExitDialog != null && mExitDialog.getShowsDialog()) return false;
        if (mShareScreenDialog != null && mShareScreenDialog.getShowsDialog()) return false;
        if (mEndShareScreenDialog != null && mEndShareScreenDialog.getShowsDialog()) return false;
        if (mDtmfPopupWindow != null && mDtmfPopupWindow.isShowing()) return false;
        if (mLeaveDialog != null && mLeaveDialog.isShowing()) return false;
        if (mCallNetworkStatusDialog != null && mCallNetworkStatusDialog.isShowing()) return false;
        if (mMemberLayout != null && mMemberLayout.getVisibility() == VISIBLE) return false;
        if (mBottomSheetLayout != null && mBottomSheetLayout.getBehavior() != null && mBottomSheetLayout.getBehavior().getState() == BottomSheetBehavior.STATE_EXPANDED)
            return false;
        return true;
    }

    @Override
    public void onPause() {
        mVideoModel.onPauseCamera();
        dismissInviteMemberPopup();
    }

    /**
     * Ends this line through the phone event handler; the hang-up path and every exit dialog end
     * here.
     */
    public void onFinish() {
        UCMLog.d(TAG, "endCallAndLaunch +++ END_LINE");
        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.END_LINE, mCurrentLine.getLineId());
    }

    /**
     * Shows the CPU tip while storage or CPU is full, with camera-specific text when the camera is
     * on, and always hides layoutCallFlip. Any earlier runnable is removed, and a new one is
     * posted for 60 s when still full.
     */
    public void updateCPUTip() {
        boolean isCPUFull = Common.isStorageCPUFull(mContext);
        boolean isCameraSharing = getCurrentLine().isCameraSharing();

        L.i(TAG, "updateCPUTip cpuFull:%b, cameraSharing: %b", isCPUFull, isCameraSharing);
        mCpuTipView.setVisibility(isCPUFull ? VISIBLE : GONE);

        cpuTipTv.setVisibility(isCPUFull ? VISIBLE : GONE);

        cpuTipTv.setText(mContext.getString(isCameraSharing ? R.string.tip_cpu_too_high_close_camera : R.string.tip_cpu_too_high));


        layoutCallFlip.setVisibility(GONE);

        if (mCpuLimitRunnable != null) {
            mCpuTipView.removeCallbacks(mCpuLimitRunnable);
            mCpuLimitRunnable = null;
            L.i(TAG, "restart remove cpu limit runnable");
        }

        if (isCPUFull) {
            mCpuLimitRunnable = new CPULimitRunnable(mCpuTipView);
            mCpuTipView.postDelayed(mCpuLimitRunnable, 60 * 1000);
            L.i(TAG, "start cpu limit runnable");
        }

    }

    @Override
    public void changeOrientation(boolean isLand) {
        UCMLog.d(TAG, "angle :" + ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation());

        findViewById(R.id.space_layout).setVisibility(isLand ? GONE : VISIBLE);
        findViewById(R.id.ice_connecting_space_layout).setVisibility(isLand ? GONE : VISIBLE);

        if (mViewCallBack.isLineViewClose()) {
            Common.setWindow(mContext, isLand);
        } else {
            Common.setWindow(mContext, true);
        }
        // Compared before mIsLand is overwritten, so the invite tip moves only on a real rotation.
        if (mIsLand != isLand) {
            postUpdateInviteMemberPopupPos();
        }
        mIsLand = isLand;
        if (mHoldViews != null) mHoldViews.updateHoldSpace(isLand);
        if (mVideoModel != null) {
            mVideoModel.changeOrientation(isLand);
        }
        setMaxWidthSpaceMargin(isLand);
        updateActionBarTopGap(mActionBar);

        if (mDtmfPopupWindow != null && mDtmfPopupWindow.isShowing()) {
            mDtmfPopupWindow.updateOrientation(isLand);
        }

        if (mCallNetworkStatusDialog != null && mCallNetworkStatusDialog.isShowing()) {
            mCallNetworkStatusDialog.updateOrientation(mIsLand);
        }
        updateSoundView();

        // Back in portrait on the first page of a shared whiteboard or doc, the controls come
        // back.
        if (mViewPage.getCurrentItem() == 0
                && getCurrentLine().isShareWhiteboardOrDoc()
                && !isLand) {
            hiddenControl(false);
        }
        if (mBottomButtonChangedListener != null) {
            mBottomButtonChangedListener.onBottomButtonChangeOrientation();
        }
    }

    /**
     * update margin
     *
     * @param isLand true land mode
     */
    private void setMaxWidthSpaceMargin(boolean isLand) {
        ViewGroup.LayoutParams layoutParams = mBottomSheetLayout.getControlLayout().getLayoutParams();
        int maxWidth = mContext.getResources().getDimensionPixelSize(R.dimen.size_375);
        int maxWidthSpace = mContext.getResources().getDimensionPixelSize(R.dimen.size_322);
        int margin = 0;
        if (isLand) { // 横屏
            layoutParams.width = maxWidth;
        } else {  //竖屏
            int screenWidth = ScreenUtils.getScreenWidth(mContext);
            if (screenWidth > maxWidth) { //超过最大宽度
                if (PadUtils.isPad()) {
                    layoutParams.width = maxWidth;
                } else {
                    layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                    float result = ((float)screenWidth / maxWidth);
                    maxWidthSpace = Math.round(maxWidthSpace * result);
                }
            } else {
                layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                if (screenWidth <= mContext.getResources().getDimensionPixelSize(R.dimen.size_322)) {//小于
                    margin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_8);
                }
            }
        }


        ConstraintLayout.LayoutParams spaceLayoutParams = (ConstraintLayout.LayoutParams) mMaxWidthSpace.getLayoutParams();
        spaceLayoutParams.setMarginStart(margin);
        spaceLayoutParams.setMarginEnd(margin);
        spaceLayoutParams.matchConstraintMaxWidth = maxWidthSpace;
        mMaxWidthSpace.setLayoutParams(spaceLayoutParams);

        mBottomSheetLayout.getControlLayout().setLayoutParams(layoutParams);
    }

    @Override
    protected BottomSheetBehavior<?> getBehavior() {
        return mBottomSheetLayout.getBehavior();
    }

    /**
     * Built in the constructor; updateSupportWhiteboard may hide two of its options.
     */
    private ShareSetDialog mDialog;

    /**
     * The sheet collapses first. A host facing a remote screen, whiteboard or doc share goes
     * straight to that share's handler, which offers to end it. Otherwise the share chooser opens
     * only when at least one share kind is enabled.
     */
    public void doPopupShareWindow() {
        mBottomSheetLayout.getBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
        LineObj lineObj = getCurrentLine();
        if (lineObj.isMeHost() && lineObj.isRemoteShareScreen()
        ) {
            doShareScreen(mContext, getCurrentLine());
        } else if ( lineObj.isMeHost() && lineObj.isRemoteShareWhiteboard()
        ) {
            doShareWhiteboard();
        } else if ( lineObj.isMeHost() && lineObj.isRemoteShareDoc()
        ) {
            doShareDoc();
        } else if ( lineObj.isEnableShareDoc() || lineObj.isEnableShareScreen() || lineObj.isEnableShareWhiteboard()) {
            //enable to share
            if (mDialog != null) {
                mDialog.show();
            }

        }
    }

    private ChatBubbleAdapter mChatBubbleAdapter;

    private void scrollToEnd() {
        // Scrolls to the last adapter position so the newest bubble is in view.
        mChatBubbleRecyclerView.scrollToPosition(mChatBubbleAdapter.getItemCount() - 1);
    }

    /**
     * Every message of type 4 that reaches here is consumed, but only one that ChatActivity
     * recognises as a deletion removes a bubble. Edits (type 4, subtype 8) are caught by
     * onEditMessageReceived first.
     */
    private boolean onDeleteMessageReceived(HistoryMsg.MessageItem messageItem) {
        if (messageItem.getMsgType() == 4) {
            if (ChatActivity.isDeletedMsg(messageItem)) {
                boolean ok = mChatBubbleAdapter.deleteMsg(messageItem);
                if (ok) {
                    scrollToEnd();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Edits are applied to the matching bubble in the adapter; the list scrolls only when a bubble
     * changed.
     */
    private boolean onEditMessageReceived(HistoryMsg.MessageItem messageItem) {
        if (messageItem.getMsgType() == 4 && messageItem.getMsgSubType() == 8) {
            boolean ok = mChatBubbleAdapter.editMsg(mContext, mCurrentLine, messageItem);
            if (ok) {
                scrollToEnd();
            }
            return true;
        }
        return false;
    }

    /**
     * A bubble lives 5 s from its receive time, not from now. For example, one received 2 s ago is
     * added and removed 3 s later, and one older than 5 s is not added at all.
     */
    private void setupMsgAnimation(ChatBubbleMsg chatBubbleMsg) {
        HistoryMsg.MessageItem messageItem = chatBubbleMsg.getMessage();
        long time = chatBubbleMsg.getReceiveTime();
        long duration = 5 * 1000;
        long currentTime = System.currentTimeMillis();

        if ((time + duration) - currentTime <= 0) return;
        ChatBubbleData chatBubbleData = ChatBubbleData.create(mContext, getCurrentLine(), messageItem);
        mChatBubbleAdapter.addNewData(chatBubbleData);

        Message msg = mHandler.obtainMessage(MSG_REMOVE_MSG);
        msg.obj = messageItem.getMsgSeq();
        mHandler.sendMessageDelayed(msg, (time + duration) - currentTime);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mVideoModel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Draws the net view from the line's ICE status and RTP flag. init is true only for the
     * constructor's first draw.
     */
    private void dealNetDisplay(boolean init) {
        if (mCallNetView != null) {
            LineObj lineObj = getCurrentLine();
            mCallNetView.updateCallStatus(mCurrentLine.mAccount, lineObj.mIceStatus, lineObj.mRecvRTP, init);
        }
    }

    private RecyclerView mChatBubbleRecyclerView;


    /**
     * Replays bubbles that ChatBubbleManger still holds: edits and deletions apply to earlier
     * bubbles, types 1, 2 and 3 are shown if still within their 5 s, and other types are skipped.
     */
    private void showHistoryMessage() {
        List<ChatBubbleMsg> chatBubbleMsgs = ChatBubbleManger.getMsgList();
        for (ChatBubbleMsg chatBubbleMsg : chatBubbleMsgs) {
            HistoryMsg.MessageItem messageItem = chatBubbleMsg.getMessage();
            if(onEditMessageReceived(messageItem)) continue;
            if(onDeleteMessageReceived(messageItem)) continue;
            if (messageItem.getMsgType() == 2
                    || messageItem.getMsgType() == 3
                    || messageItem.getMsgType() == 1) {
                setupMsgAnimation(chatBubbleMsg);
            }
        }
        scrollToEnd();
    }

    @Override
    public void onReceiveMsg(ChatBubbleMsg chatBubbleMsg) {
        HistoryMsg.MessageItem messageItem = chatBubbleMsg.getMessage();
        if(onEditMessageReceived(messageItem)) return;
        if(onDeleteMessageReceived(messageItem)) return;
        if (messageItem.getMsgType() == 2
                || messageItem.getMsgType() == 3
                || messageItem.getMsgType() == 1) {
            setupMsgAnimation(chatBubbleMsg);
        } else {
            return;
        }
        scrollToEnd();
    }

    @Override
    public void onMsgClear() {
        if (mChatBubbleAdapter != null) {
            mChatBubbleAdapter.clearAll();
        }
    }

    /**
     * Created in the constructor, added to IMListenerManage there and removed in
     * onDetachedFromWindow.
     */
    private IMMeetingMessageListener mMeetingMessageListener;

    /**
     * Refreshes the CPU tip on any UCM event. A new conference session refreshes the meeting
     * conversation unless this meeting's chat screen is in front.
     */
    AbstractChatMessageListenerImpl mChatMessageListenerImpl = new AbstractChatMessageListenerImpl() {
        @Override
        public void onUCMEvent(int action, int eventCode) {
            super.onUCMEvent(action, eventCode);
            updateCPUTip();
        }

        @Override
        public void onGetConfSession(IMSession session) {
            super.onGetConfSession(session);
            UCMLog.i(TAG, "MeetingView.onGetConfSession: ", session == null);
            if(session == null) return;
            if(mChatActivityResumed) return;
            updateConversation();
        }
    };

    /**
     * Called from onAttachedToWindow; paired with unregisterChatMessage on detach.
     */
    public void registerChatMessage() {
        ChatManager.newInstance().registerChatMessageListener(mChatMessageListenerImpl);
    }


    public void unregisterChatMessage() {
        ChatManager.newInstance().unregisterChatMessageListener(mChatMessageListenerImpl);
    }
}
