/*
 * Shows the details of one meeting and runs the actions a user can take on it: join, edit, delete,
 * end, share, view invitees and attendees, and open the meeting's chat. The meeting can be an
 * audio booking, a video reservation or an office meeting room reservation, and it can be live or
 * from history. The startup order is fixed. onAttach registers the chat and meeting listeners,
 * onViewCreated reads the flags from MeetingComponent's intent, initRes binds the views, and
 * requestDetail loads the detail through HttpManager. mObjectRequestResult stores the loaded
 * entity in mVideoDetailEntity or mAudioDetailEntity and calls setData, which fills every view and
 * decides which buttons the current account sees from the meeting status, creator and host. Later
 * action methods read the same entity fields and the flags isVideoConf, isOfficeMeeting and
 * isHistory. A MessageBus "updateMeetingDetail" event reloads the detail, and the listeners are
 * removed again in onDestroyView and onDestroy.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMListenerManage;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.callback.IMeetingListener;
import com.cynonex.im.sdk.entity.ConfChangeEntity;
import com.cynonex.im.sdk.entity.ConfInfoEntity;
import com.cynonex.im.sdk.entity.ConfSessionEntity;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.call.calls.RecordingFileModel;
import com.cynonex.wave.ucm.ui.call.record.RecordingFileData;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatSendComponentFP11;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.meeting.dialog.DeleteMeetingDialog;
import com.cynonex.wave.ucm.ui.meeting.entity.Attendee;
import com.cynonex.wave.ucm.ui.meeting.entity.AttendeeData;
import com.cynonex.wave.ucm.ui.meeting.entity.Attending;
import com.cynonex.wave.ucm.ui.meeting.entity.AudioBookIdEntity;
import com.cynonex.wave.ucm.ui.meeting.entity.AudioMeetingDetailEntity;
import com.cynonex.wave.ucm.ui.meeting.entity.MembersEntity;
import com.cynonex.wave.ucm.ui.meeting.entity.VideoMeetingDetailEntity;
import com.cynonex.wave.ucm.ui.meeting.entity.VideoReservationIdEntity;
import com.cynonex.wave.ucm.ui.schedule.IntentExtra;
import com.cynonex.wave.ucm.ui.schedule.ScheduleMeetingActivity;
import com.cynonex.wave.ucm.ui.schedule.entity.MeetingRoomType;
import com.cynonex.wave.ucm.ui.schedule.util.TimeUtil;
import com.cynonex.wave.ucm.view.dialog.MorePop;
import com.cynonex.wave.ucm.view.dialog.ShareMeetingDetailPop;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * One detail page whose mode comes from intent flags rather than from subclasses, so nearly every
 * method branches on isOfficeMeeting, isVideoConf, isHistory or isImm.
 */
public class MeetingDetailFragment extends UCMBaseFragment {

    private static final String TAG = "MeetingDetailFragment";
    /**
     * Chooses the video branch over the audio branch throughout. It starts from the intent and is
     * forced to true when an office meeting loads, because office details arrive as a
     * VideoMeetingDetailEntity.
     */
    private boolean isVideoConf;
    private View mView;
    /**
     * Server id of the meeting. It is used for the detail request and for deleteMeeting and
     * deleteSingleMeeting. It stays null when the intent is missing.
     */
    private String mId;
    private boolean isOfficeMeeting;
    private TextView mSubjectView, mStartDateView, mStartTimeView, mEndDateView, mEndTimeView, mZoneView, mDurationView;
    private TextView mCycleView, mRemarkView, mRoomView, mHostCodeView, mHostView, mInviteCountView, mPasswordView, mInvitePermissionView, mCallMemberView;
    private TextView mWaitHostView, mRemarkExpandView;
    private Button mJoinBtn, mEditBtn, mDeleteBtn, mEndBtn;
    private Activity mContext;
    private ImageView mConfTypeImage;
    private UCMLoading mLoading;
    private View mControlView, mAdminView, mJoinLayout, mPermissionLayout, mWaitHostLayout, mInviteLayout, mHostLayout, mHostCodeLayout, mAllPermissionLayout, mCycleLayout;
    private View mAdminPermissionLayout;
    /**
     * True when the page shows a past meeting. In that mode the join button becomes reschedule,
     * attendees come from the merged mHistoryList, and detail and delete requests pass the history
     * flag.
     */
    private boolean isHistory;
    private View mAllDetailLayout;
    private InviteView mAllInviteLayout;
    private View mLoadingView;
    private View mMeetingDesLayout, mPwdLayout;
    private TextView mStatusView;
    /**
     * Copy of the conference status saved by setData. isAboutToBegin reads it to decide what the
     * end button does.
     */
    private String mStatus;
    private View mQRLayout;
    private ShareMeetingDetailPop mDetailPop;
    private String mMeetingTheme = "";
    /**
     * True when the current account is the creator. It is also forced to true for history meetings
     * that have no id. It gates the edit, delete, reschedule and recording controls.
     */
    boolean mIsMeCreate;
    /**
     * Result of isMeHost from the last setData. shareDetail uses it to pick the host name, and
     * showShareButton and the control visibility use it too.
     */
    private boolean mIsMeHost;
    /**
     * Marks an immediate meeting. requestDetail then calls getWaveConferences, and setData shows
     * no end time while the meeting is not history.
     */
    private boolean isImm;
    /**
     * Set only in initRes, when HttpManager reports isOnlyAudio for account 0. It only forces the
     * audio type icon and never changes the data branch.
     */
    private boolean isA_series;
    /**
     * Recomputed on every live setData as creator-or-host and not "inuse", then passed to the
     * invite list adapter. History meetings keep the previous value.
     */
    private boolean canEditMembers = false;
    /**
     * mObjectRequestResult fills exactly one of these two per successful load, chosen by the
     * flags. Getters that check both let the later check win, and most action methods return early
     * or read nothing while both are null.
     */
    private AudioMeetingDetailEntity mAudioDetailEntity;
    private VideoMeetingDetailEntity mVideoDetailEntity;
    private View mEmailLayout, mEmailRemainLayout, mJoinBtnLayout;
    private TextView mEmailTv;
    private View mAttendeeLayout;
    private View mAttendeeLine;
    private TextView mAttendeeCountTv;
    private View mAllowUnmuteLayout;
    private TextView mAllowUnmuteTv, mEmailRemainTv;
    private View mHostEmailLayout;
    /**
     * Attendee rows for history meetings, with repeated joins merged per tourist name or
     * extension. setHistoryAttendeeView rebuilds it and doAttend passes it to the attendee page.
     */
    private final ArrayList<AttendeeData> mHistoryList = new ArrayList<>();
    View mMeetingOffice;
    TextView mMeetingCapacityTv, mMeetingLocationTv, mMeetingLocationKeyTv, mMeetingFacilityTv, mMeetingFacilityKeyTv;
    /**
     * Whether the meeting's chat holds any message. onConferenceInfo sets it,
     * forwardMeetingChatHistory reads it, and createSession passes it on.
     */
    boolean hasChatHistory = false;

    private DefaultDialog mDeleteDialog, mEndDialog;
    private MorePop mDeleteCyclePop, mEditCyclePop, mEditMeetingPop;
    /**
     * Stored in a field so the positive click of the delete dialog built last knows whether to
     * delete one occurrence or the whole meeting.
     */
    private boolean mIsDeleteSingle = false;

    /**
     * Reads the page flags from the intent held by MeetingComponent, not from the activity's own
     * intent. When that intent is null every flag stays false and mId stays null, so the later
     * request goes out without an id.
     */
    private void getIntentData() {
        Intent intent = MeetingComponent.instance().getIntent();
        if (intent == null) {
            UCMLog.d(TAG, " the intent is null !!!");
        } else {
            isVideoConf = intent.getBooleanExtra("isVideoConf", false);
            mId = intent.getStringExtra("id");
            isHistory = intent.getBooleanExtra("isHistory", false);
            isImm = intent.getBooleanExtra("isImm", false);
            isOfficeMeeting = intent.getBooleanExtra("isOffice", false);
        }


    }

    /**
     * Ends a running meeting after the user confirms in the dialog from showEndDialog. It does
     * nothing until a detail is loaded. Office meetings go to endOfficeMeeting. Other meetings
     * hang up the room by conference number through hangupRoom for account 0, and on result code 0
     * a toast shows and the page closes.
     */
    private void endMeeting() {
        if (mVideoDetailEntity == null && mAudioDetailEntity == null) {
            UCMLog.d(TAG, "shareDetail null");
            return;
        }

        // The spinner is shown before the office branch, so the office request also shows it and
        // its callbacks dismiss it.
        showLoading();

        //如果是office meeting
        if (isOfficeMeeting) {
            endOfficeMeeting();
            return;
        }

        AudioBookIdEntity bookid = null;
        VideoReservationIdEntity entity = null;

        if (isVideoConf) {
            entity = getVideoDetailEntity();
        } else {
            bookid = mAudioDetailEntity.getBookid();
        }

        // The room number comes from the video reservation's conf_number or the audio booking's
        // confno. Only one of entity and bookid is filled, matching isVideoConf.
        String confNumber = isVideoConf ? entity.getConf_number() : bookid.getConfno();

        // Both callbacks return at once when the activity is gone, so no dialog or toast touches a
        // destroyed window.
        HttpManager.instance(mContext).hangupRoom(0, confNumber, "", new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String error) {
                if (mContext == null || mContext.isDestroyed())
                    return;

                ErrorCode.error(mContext);
                dismissLoading();
            }

            @Override
            public void onRequestSuccess(Object object, int resultCode) {
                if (mContext == null || mContext.isDestroyed())
                    return;

                dismissLoading();
                if (resultCode == 0) {
                    Toast.makeText(mContext, R.string.conf_has_end, Toast.LENGTH_LONG).show();
                    // getActivity can be null here when the fragment was detached while mContext
                    // still points to a live activity.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                } else {
                    ErrorCode.getError(mContext, resultCode);
                }
            }
        });
    }

    /**
     * Ends an office reservation by the reservation id of the conference sub-entity.
     * getVideoDetailEntity returns that sub-entity for office meetings. endMeeting is reached only
     * from the dialog built in showEndDialog, so mEndDialog is set when this runs. The result
     * handling matches endMeeting.
     */
    private void endOfficeMeeting() {
        mEndDialog.dismiss();

        String reservationId = getVideoDetailEntity().getReservation_id();
        HttpManager.instance(mContext).endOfficeMeeting(reservationId, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String error) {
                if (mContext == null || mContext.isDestroyed())
                    return;

                ErrorCode.error(mContext);
                dismissLoading();
            }

            @Override
            public void onRequestSuccess(Object object, int resultCode) {
                if (mContext == null || mContext.isDestroyed())
                    return;

                dismissLoading();
                if (resultCode == 0) {
                    Toast.makeText(mContext, R.string.conf_has_end, Toast.LENGTH_LONG).show();
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                } else {
                    ErrorCode.getError(mContext, resultCode);
                }
            }
        });
    }

    /**
     * Leaves the invitee list if it is showing, restores the detail layout and tells a
     * MeetingDetailTabFragment parent so it can update its bar. Otherwise it passes the back press
     * to the activity.
     */
    public void backToDetail() {
        if (mAllInviteLayout.getVisibility() == View.VISIBLE) {
            mAllInviteLayout.setVisibility(View.GONE);
            mAllDetailLayout.setVisibility(View.VISIBLE);
            if (getParentFragment() instanceof MeetingDetailTabFragment) {
                ((MeetingDetailTabFragment) getParentFragment()).onInviteLayoutShowHide(false);
            }
        } else {
            getActivity().onBackPressed();
        }
    }

    /**
     * Creates the loading dialog on first use and skips show when it is already visible, so
     * repeated calls never stack dialogs.
     */
    private void showLoading() {
        if (mLoading == null) {
            mLoading = new UCMLoading(mContext);
        }
        if (!mLoading.isShowing()) {
            mLoading.show();
        }
    }

    /**
     * Expects showLoading to have run before, because mLoading is only created there. It skips the
     * dismiss once the activity is destroyed.
     */
    private void dismissLoading() {
        if (mContext != null && !mContext.isDestroyed() && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    /**
     * Listener registration is split: the chat listener is removed in onDestroy and the meeting
     * listener in onDestroyView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
        ChatManager.newInstance().registerChatMessageListener(messageListener);
        IMListenerManage.instance().addMeetingListener(mMeetingListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in mView because initRes, setData and isMeHost look up views
        // through it.
        mView = inflater.inflate(R.layout.meeting_detail, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Intent data is read before initRes, so the icon choice there sees the real isVideoConf;
        // requestDetail then needs the flags set.
        getIntentData();
        initRes();
        requestDetail();
    }

    /**
     * Binds every view and click handler and registers this fragment on the MessageBus, which
     * onDestroyView undoes. On a first creation both entities are still null, so the data block
     * below does nothing and setData runs later from mObjectRequestResult. If the view is rebuilt
     * while an entity is still loaded, the page is refilled at once and isVideoConf follows the
     * loaded entity.
     */
    private void initRes() {
        //register bus.
        MessageBus.getDefault().register(this);
        mAllDetailLayout = mView.findViewById(R.id.meeting_detail_layout);
        mAllInviteLayout = mView.findViewById(R.id.layout_invite);
        mLoadingView = mView.findViewById(R.id.meeting_detail_layout_loading);

        mConfTypeImage = mView.findViewById(R.id.meeting_detail_iv_type);

        if (HttpManager.instance(mContext).isOnlyAudio(0)) {
            isA_series = true;
        }

        // Example: an audio-only server with a video reservation still shows the audio icon, while
        // the data shown stays that of the video reservation.
        mConfTypeImage.setImageResource(isA_series || !isVideoConf ? R.mipmap.meeting_type_audio : R.mipmap.meeting_type_video);

        mSubjectView = mView.findViewById(R.id.meeting_detail_tv_subject);
        mStartDateView = mView.findViewById(R.id.meeting_detail_tv_start_date);
        mStartTimeView = mView.findViewById(R.id.meeting_detail_tv_start_time);
        mEndDateView = mView.findViewById(R.id.meeting_detail_tv_end_date);
        mEndTimeView = mView.findViewById(R.id.meeting_detail_tv_end_time);
        mStatusView = mView.findViewById(R.id.meeting_detail_tv_status);
        mZoneView = mView.findViewById(R.id.meeting_detail_tv_zone);
        mDurationView = mView.findViewById(R.id.meeting_detail_tv_duration);
        mCycleView = mView.findViewById(R.id.meeting_detail_tv_repeat);
        mRemarkView = mView.findViewById(R.id.meeting_detail_tv_remark);
        mRemarkExpandView = mView.findViewById(R.id.remark_expand);
        mRoomView = mView.findViewById(R.id.meeting_detail_tv_room);
        mHostCodeView = mView.findViewById(R.id.meeting_detail_tv_host_code);
        mPasswordView = mView.findViewById(R.id.meeting_detail_tv_password);
        mHostView = mView.findViewById(R.id.meeting_detail_tv_host);
        mInviteCountView = mView.findViewById(R.id.meeting_detail_tv_invite_count);
        mAdminPermissionLayout = mView.findViewById(R.id.layout_admin_permission);
        mPermissionLayout = mView.findViewById(R.id.meeting_detail_layout_permission);
        mWaitHostLayout = mView.findViewById(R.id.meeting_detail_layout_wait_host);
        mHostCodeLayout = mView.findViewById(R.id.meeting_detail_layout_wait_hostCode);
        mMeetingDesLayout = mView.findViewById(R.id.meeting_detail_layout_desc);
        mPwdLayout = mView.findViewById(R.id.meeting_detail_layout_pwd);
        mAllPermissionLayout = mView.findViewById(R.id.meeting_detail_layout_all_permission);
        mCycleLayout = mView.findViewById(R.id.meeting_detail_layout_repeat);
        mInvitePermissionView = mView.findViewById(R.id.meeting_detail_tv_invite_permission);
        mCallMemberView = mView.findViewById(R.id.meeting_detail_tv_call_reserved_status);
        mWaitHostView = mView.findViewById(R.id.meeting_detail_tv_wait_host);
        mHostLayout = mView.findViewById(R.id.meeting_detail_layout_host);
        mJoinBtn = mView.findViewById(R.id.meeting_detail_bt_join);
        mJoinBtnLayout = mView.findViewById(R.id.meeting_detail_join_button_layout);
        mDeleteBtn = mView.findViewById(R.id.meeting_detail_bt_delete);
        mEditBtn = mView.findViewById(R.id.meeting_detail_bt_edit);
        mEndBtn = mView.findViewById(R.id.meeting_detail_bt_end);
        mJoinLayout = mView.findViewById(R.id.meeting_detail_layout_join);
        mControlView = mView.findViewById(R.id.meeting_detail_bottom);
        mAdminView = mView.findViewById(R.id.meeting_detail_layout_admin);
        mInviteLayout = mView.findViewById(R.id.meeting_detail_layout_invitees);
        mQRLayout = mView.findViewById(R.id.meeting_detail_layout_qr);
        mHostEmailLayout = mView.findViewById(R.id.meeting_detail_layout_host_email);
        mEmailLayout = mView.findViewById(R.id.meeting_detail_layout_email);
        mEmailTv = mView.findViewById(R.id.meeting_detail_tv_email);
        mEmailRemainLayout = mView.findViewById(R.id.meeting_detail_layout_email_remain);
        mEmailRemainTv = mView.findViewById(R.id.meeting_detail_tv_email_remain);
        mAttendeeLayout = mView.findViewById(R.id.meeting_detail_layout_attendee);
        mAttendeeLine = mView.findViewById(R.id.meeting_detail_layout_attendee_line);
        mAttendeeCountTv = mView.findViewById(R.id.meeting_detail_tv_attendee_count);
        mAllowUnmuteLayout = mView.findViewById(R.id.meeting_detail_layout_allow_unmute);
        mAllowUnmuteTv = mView.findViewById(R.id.meeting_detail_tv_allow_unmute);
        mMeetingOffice = mView.findViewById(R.id.meeting_office_layout);
        mMeetingCapacityTv = mView.findViewById(R.id.tv_meeting_capacity);
        mMeetingLocationTv = mView.findViewById(R.id.tv_meeting_location);
        mMeetingLocationKeyTv = mView.findViewById(R.id.tv_meeting_location_key);
        mMeetingFacilityTv = mView.findViewById(R.id.tv_meeting_facility);
        mMeetingFacilityKeyTv = mView.findViewById(R.id.tv_meeting_facility_key);

        // Tapping the invitee row only swaps layouts in place; doInviteDetail loads nothing.
        mInviteLayout.setOnClickListener(v -> doInviteDetail());
        mDeleteBtn.setOnClickListener(v -> doDelete());
        // The same button means reschedule for history meetings, where setData relabels it, and
        // join for live ones.
        mJoinBtn.setOnClickListener(v -> {
            if (isHistory) {
                //重新编辑
                editMeeting(false);
            } else {
                joinMeeting();
            }
        });
        mEditBtn.setOnClickListener(v -> doEditBtn());

        //判断是网络会议还是即时会议
        if (mVideoDetailEntity != null) {
            this.isVideoConf = true;
            setData();
        } else if (mAudioDetailEntity != null) {
            this.isVideoConf = false;
            setData();
        }
        mRemarkExpandView.setOnClickListener(v -> doExpand());
        mRemarkView.setOnClickListener(v -> doExpand());
        mQRLayout.setOnClickListener(v -> shareDetail());
        mAttendeeLayout.setOnClickListener(v -> doAttend());
        // Once the status is about_to_begin, setData relabels this button as "more". A tap then
        // opens the edit and cancel menu instead of the end confirmation.
        mEndBtn.setOnClickListener(v -> {
            if (isAboutToBegin()) {
                showEditAboutToBeginMeetDialog();
            } else {
                showEndDialog();
            }
        });
    }

    /**
     * Compares the status saved by setData. It is false before the first load because mStatus is
     * still null.
     */
    private boolean isAboutToBegin() {
        return "about_to_begin".equals(mStatus);
    }

    /**
     * Opens the edit flow. For office or video meetings the recurrence comes from
     * getVideoDetailEntity().getCycle(), and for audio from the booking's recurringevent, read
     * without a null check, so a detail must already be loaded. Example: "DAILY" opens the
     * single-or-series menu, "none" goes straight to editOfficeMeeting or editMeeting for the
     * whole meeting.
     */
    private void doEditBtn() {
        //是否是周期会议
        String cycle = isOfficeMeeting || isVideoConf ? getVideoDetailEntity().getCycle() : mAudioDetailEntity.getBookid().getRecurringevent();
        // Any recurrence other than empty, "no", "none" or "COMMON" counts as a cycle meeting and
        // gets the single-or-series choice first. The same rule is repeated in doDelete.
        boolean isCycle = !TextUtils.isEmpty(cycle) && !"no".equals(cycle) && !"none".equals(cycle) && !"COMMON".equals(cycle);
        if (isCycle) {
            showEditCycleDialog();
        } else if (isOfficeMeeting) {
            editOfficeMeeting(false);
        } else {
            editMeeting(false);
        }
    }

    /**
     * Opens ScheduleMeetingActivity to edit an office reservation, with request code 101. It first
     * sets the loaded entity's room type to OFFLINE_MEETING_ROOM, which changes the entity this
     * page holds. isSingle chooses between one occurrence and the series.
     */
    private void editOfficeMeeting(boolean isSingle) {
        VideoReservationIdEntity videoDetailEntity = getVideoDetailEntity();
        videoDetailEntity.setMeeting_room_type(MeetingRoomType.OFFLINE_MEETING_ROOM);
        ScheduleMeetingActivity.startScheduleMeeting(mContext,
                IntentExtra.Factory.newBuilder().requestCode(101)
                        .videoMeetingDetail(videoDetailEntity)
                        .isHistoryReSchedule(isHistory)
                        .isEditable(true)
                        .isEditSingle(isSingle).build());
    }


    /**
     * Lifts the three-line limit that setExpandView set and hides the expand control. Nothing
     * collapses the text again until setExpandView runs once more.
     */
    private void doExpand() {
        mRemarkExpandView.setVisibility(View.GONE);
        mRemarkView.setMaxLines(Integer.MAX_VALUE);
    }

    /**
     * Starts deletion along one of three routes. Recurring meetings open the single-or-series
     * menu. On isUCMFp11 servers a reason dialog calls the delete request directly, with no second
     * confirmation. Other servers get the confirmation dialog with an empty reason. The reason
     * dialog is shown only when the host activity is a MeetingDetailActivity.
     */
    private void doDelete() {
        //是否是周期会议
        String cycle = isOfficeMeeting || isVideoConf ? getVideoDetailEntity().getCycle() : mAudioDetailEntity.getBookid().getRecurringevent();
        // Same recurrence rule as doEditBtn, where it is explained.
        boolean isCycle = !TextUtils.isEmpty(cycle) && !"no".equals(cycle) && !"none".equals(cycle) && !"COMMON".equals(cycle);
        if (isCycle) {
            showDeleteCycleDialog();
        } else if(HttpManager.instance(mContext).isUCMFp11()){
            DeleteMeetingDialog deleteMeetingDialog = DeleteMeetingDialog.newInstance();
            deleteMeetingDialog.setListener((reason) -> {
                deleteMeetingDialog.dismiss();
                if (isOfficeMeeting) {
                    cancelOfficeMeeting(reason);
                } else {
                    deleteMeeting(reason);
                }
            });
            if (mContext instanceof MeetingDetailActivity)
                ((MeetingDetailActivity) mContext).showFragment(deleteMeetingDialog);
        } else{
            showDeleteDialog(false, "");
        }
    }


    /**
     * Swaps the detail layout for the invitee list, whose adapter setData already filled. It tells
     * the tab parent, and backToDetail reverses both steps.
     */
    private void doInviteDetail() {
        if (mAudioDetailEntity == null && mVideoDetailEntity == null) {
            UCMLog.d(TAG, "doInviteDetail is null !");
            return;
        }
        mAllInviteLayout.setVisibility(View.VISIBLE);
        mAllDetailLayout.setVisibility(View.GONE);
        if (getParentFragment() instanceof MeetingDetailTabFragment) {
            ((MeetingDetailTabFragment) getParentFragment()).onInviteLayoutShowHide(true);
        }
    }

    /**
     * Returns a copy of the invited members with the first member whose is_admin is "yes" removed,
     * so counts leave out the host. Example: members A(yes), B, C give B, C. The loop stops after
     * that one removal, which also ends iteration before the changed list is read again. A null
     * member list gives an empty result.
     */
    private ArrayList<MembersEntity> getMembers() {
        ArrayList<MembersEntity> entities = null;
        if (isVideoConf) {
            entities = getVideoDetailEntity().getMembers();
        } else {
            entities = mAudioDetailEntity.getBookid().getMembers();
        }
        if (entities == null) {
            entities = new ArrayList<>();
        }
        // Removal happens on a new list, so the entity's own member list keeps the host.
        ArrayList<MembersEntity> membersEntities = new ArrayList<>(entities);
        for (MembersEntity entity : membersEntities) {
            if ("yes".equals(entity.getIs_admin())) {
                membersEntities.remove(entity);
                break;
            }
        }
        return membersEntities;
    }

    /**
     * Office details keep the reservation under getConference, and other video details under
     * getReservation_id. Callers must have a loaded mVideoDetailEntity.
     */
    private VideoReservationIdEntity getVideoDetailEntity() {
        return isOfficeMeeting ? mVideoDetailEntity.getConference() : mVideoDetailEntity.getReservation_id();
    }

    /**
     * Opens the attendee page through the host MeetingDetailActivity, which the cast requires.
     * History meetings pass the merged mHistoryList and live meetings the raw attending list. The
     * data travels as a Bundle stored in MeetingComponent before switchFragment(1) runs.
     */
    private void doAttend() {
        if (mAudioDetailEntity == null && mVideoDetailEntity == null) {
            UCMLog.d(TAG, "doInviteDetail is null !");
            return;
        }

        ArrayList<Attending> attendees = null;
        ArrayList<AttendeeData> attendeeDataList = null;
        if (isHistory) {
            attendeeDataList = mHistoryList;
        } else {
            attendees = isVideoConf ? getVideoDetailEntity().getAttending() : mAudioDetailEntity.getBookid().getAttending();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isHistory", isHistory);
        bundle.putBoolean("isVideoConf", isVideoConf);
        bundle.putBoolean("isImm", isImm);

        bundle.putParcelableArrayList("attendList", isHistory ? attendeeDataList : attendees);
        MeetingComponent.instance().setBundle(bundle);
        ((MeetingDetailActivity) mContext).switchFragment(1);
    }

    /**
     * Opens ScheduleMeetingActivity for an audio or video meeting with request code 101, confType
     * 0 or 1 and the history flag so a past meeting is rescheduled. Only one entity is loaded at a
     * time, so only one of the two blocks starts the activity.
     */
    private void editMeeting(boolean isSingle) {
        if (mAudioDetailEntity != null) {
            ScheduleMeetingActivity.startScheduleMeeting(getActivity(),
                    IntentExtra.Factory.newBuilder().requestCode(101)
                            .confType(0)
                            .isEditSingle(isSingle)
                            .isEditable(true)
                            .isHistoryReSchedule(isHistory)
                            .audioMeetingDetail(mAudioDetailEntity.getBookid())
                            .build());
        }
        if (mVideoDetailEntity != null) {
            VideoReservationIdEntity videoReservationIdEntity = getVideoDetailEntity();
            // The room type is written into the entity before the hand-off, so the schedule screen
            // receives it with the rest of the detail.
            videoReservationIdEntity.setMeeting_room_type(getMeetingRoomType(videoReservationIdEntity));
            ScheduleMeetingActivity.startScheduleMeeting(getActivity(),
                    IntentExtra.Factory.newBuilder().requestCode(101)
                            .confType(1)
                            .isEditable(true)
                            .isHistoryReSchedule(isHistory)
                            .videoMeetingDetail(videoReservationIdEntity)
                            .isEditSingle(isSingle)
                            .build());
        }
    }

    /**
     * Example: an office meeting gives 2, an is_random_conf of "No" gives 1 because the compare
     * ignores case, and "yes" or null gives 0.
     */
    private int getMeetingRoomType(VideoReservationIdEntity entity) {
        if (isOfficeMeeting) {
            return 2;

        }

        return "no".equalsIgnoreCase(entity.getIs_random_conf()) ? 1 : 0;
    }

    //会议聊天相关逻辑
    ChatSendComponentFP11 sendComponent;

    /**
     * Creates the conference chat session. On FP11, a meeting that has not begun
     * first asks the server for an already bound session.
     */
    public void createConfSession() {
        // The getConfSession answer comes back through messageListener.onConfSession. That
        // callback calls createSession only when no session is already bound to the meeting.
        if (HttpManager.instance(mContext).isUCMFp11()) {
            if (enableBindSession()) {
                IMSDK.instance(mContext).getConfSession(0, getReservationId(), System.currentTimeMillis());
            } else {
                createSession();
            }
        } else {
            createSession();
        }
    }

    /**
     * Binding to an existing session is only tried while the status is "not_begin". The same value
     * is passed to createConfSession later.
     */
    private boolean enableBindSession() {
        String status = getConferenceStatus();
        UCMLog.d(TAG, "status: " + status);
        return "not_begin".equals(status);
    }

    /**
     * Creates the meeting chat with the feature id as uuid, the meeting subject as theme, and the
     * internal members found by getAllConferenceMembers. The reservation id is sent only to
     * isUCMFp11 servers and is empty otherwise.
     */
    private void createSession() {
        String reservationId = "";
        if (HttpManager.instance(mContext).isUCMFp11()) {
            reservationId = getReservationId();
        }
        String theme = getConferenceTheme();
        ArrayList<UCMContactAccount> extensionList = getAllConferenceMembers();
        getSendComponent().createConfSession(getActivity(), getUuid(), reservationId,
                theme, extensionList, hasChatHistory, enableBindSession());
    }

    /**
     * Gives the audio booking's confname or the video subject. If both entities were set the video
     * subject wins; with neither the result is "".
     */
    private String getConferenceTheme() {
        String theme = "";
        if (mAudioDetailEntity != null) {
            theme = mAudioDetailEntity.getBookid().getConfname();
        }
        if (mVideoDetailEntity != null) {
            theme = getVideoDetailEntity().getSubject();
        }
        return theme;
    }

    /**
     * Gathers chat participants from invited members and from attendees. Lookups go through
     * ContactHelper.findIMAccount, accounts marked external are dropped, and list equality keeps
     * each account once. Members must be "local" or "remote" and have a positive user id.
     * Attendees are found by related extension with no user id check.
     */
    private ArrayList<UCMContactAccount> getAllConferenceMembers() {
        ArrayList<UCMContactAccount> ucmContactAccounts = new ArrayList<>();
        ArrayList<MembersEntity> membersEntities = new ArrayList<>();
        ArrayList<Attendee> attendees = new ArrayList<>();
        if (mAudioDetailEntity != null) {
            membersEntities = mAudioDetailEntity.getBookid().getMembers();
            attendees = mAudioDetailEntity.getBookid().getAttendee();
        }
        if (mVideoDetailEntity != null) {
            membersEntities = getVideoDetailEntity().getMembers();
            attendees = getVideoDetailEntity().getAttendee();
        }
        if (membersEntities == null) {
            membersEntities = new ArrayList<>();
        }
        for (MembersEntity entity : membersEntities) {
            UCMContactAccount ucmAccount = null;
            if ("local".equals(entity.getLocation())) {
                ucmAccount = ContactHelper.findIMAccount(entity.getMember_extension());
            } else if ("remote".equals(entity.getLocation())) {
                ucmAccount = ContactHelper.findIMAccount(entity.getMember_extension());
            }
            if (ucmAccount != null && ucmAccount.getUser_id() > 0 && !ContactHelper.isExternal(ucmAccount)) {
                if (!ucmContactAccounts.contains(ucmAccount)) {
                    ucmContactAccounts.add(ucmAccount);
                }
            }
        }

        for (Attendee attendee : attendees) {
            UCMContactAccount ucmAccount = ContactHelper.findIMAccount(attendee.getRelated_exten());
            if (ucmAccount != null && !ContactHelper.isExternal(ucmAccount)) {
                if (!ucmContactAccounts.contains(ucmAccount)) {
                    ucmContactAccounts.add(ucmAccount);
                }
            }
        }

        return ucmContactAccounts;
    }

    /**
     * Forwarding needs the message count that onConferenceInfo reported. Until that answer arrives
     * hasChatHistory is false and only the toast shows.
     */
    public void forwardMeetingChatHistory() {
        if (hasChatHistory) {
            getSendComponent().forwardConfChatHistory(getActivity(), getUuid());
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.meeting_no_chat_history), Toast.LENGTH_SHORT).show();
        }
    }

    private ChatSendComponentFP11 getSendComponent() {
        if (null == sendComponent) {
            sendComponent = new ChatSendComponentFP11(getActivity());
        }
        return sendComponent;
    }

    /**
     * The chat uuid is the meeting's feature id. It stays "" before loading, which showMoreButton
     * treats as "no chat".
     */
    private String getUuid() {
        String uuid = "";
        if (mAudioDetailEntity != null) {
            uuid = mAudioDetailEntity.getBookid().getFeature_id();
        }
        if (mVideoDetailEntity != null) {
            uuid = getVideoDetailEntity().getFeature_id();
        }
        L.d(TAG, "uuid: %s", uuid);
        return uuid;
    }


    /**
     * Builds the share popup data from the loaded detail, and does nothing before loading. Start
     * and end are turned from "yyyy-MM-dd HH:mm" strings into display text. The host name follows
     * the rules below, and video meetings add links, QR data and office room fields. The popup is
     * kept in mDetailPop so onBackPressed can close it.
     */
    public void shareDetail() {
        if (mVideoDetailEntity == null && mAudioDetailEntity == null) {
            UCMLog.d(TAG, "shareDetail null");
            return;
        }
        AudioBookIdEntity bookid = null;
        VideoReservationIdEntity entity = null;

        if (isVideoConf) {
            entity = getVideoDetailEntity();
        } else {
            bookid = mAudioDetailEntity.getBookid();
        }

        ShareMeetingDetailPop.ShareDetailEntity detailEntity = new ShareMeetingDetailPop.ShareDetailEntity();
        detailEntity.subject = isVideoConf ? entity.getSubject() : bookid.getConfname();
        detailEntity.room = isVideoConf ? entity.getConf_number() : bookid.getConfno();
        detailEntity.password = isVideoConf ? entity.getPincode() : bookid.getPincode();
        String hostFirstName = isVideoConf ? entity.getHost_first_name() : bookid.getHost_first_name();
        String hostLastName = isVideoConf ? entity.getHost_last_name() : bookid.getHost_last_name();
        String hostName = Common.getFullName(Common.isChinese(), hostFirstName, hostLastName);
        UCMLog.d(TAG, "fullName :" + hostName + "//" + mIsMeHost);
        // The host display text set by isMeHost is the default host extension for the share card.
        detailEntity.hostExtension = mHostView.getText().toString().trim();
        // When the name fields are empty but the current account hosts, the name is cut from
        // between the parentheses of the host text. Example: "Me(1001)" gives "1001". If no
        // parentheses are present, substring throws.
        if (TextUtils.isEmpty(hostName) && mIsMeHost) {
            String hostText = mHostView.getText().toString().trim();
            hostName = hostText.substring(hostText.indexOf('(') + 1, hostText.indexOf(')'));
        } else {
            // Audio bookings never count as random conferences.
            boolean isRandom = isVideoConf ? "yes".equals(entity.getIs_random_conf()) : false;
            List<Attending> attends = isVideoConf ? getVideoDetailEntity().getAttending() : mAudioDetailEntity.getBookid().getAttending();
            // For random video conferences the host is the first attending entry with is_admin 1.
            if (isRandom && attends != null && attends.size() > 0) {
                for (Attending attend : attends) {
                    if (attend.getIs_admin() == 1) {
                        String me = UCMConfig.getAccount(0);
                        String memberNumber = attend.getMember_number();
                        UCMLog.d(TAG, "memberNumber : " + memberNumber + " , account :" + me);
                        String memberName = attend.getMember_name();
                        // Example: the current account gets the localized "me" label followed by
                        // "(name)", and any other host gets "name(number)".
                        detailEntity.hostExtension = me.equals(memberNumber) ? getString(R.string.me) + "(" + memberName + ")" : memberName + "(" + memberNumber + ")";
                        hostName = memberName;
                        break;
                    }
                }
            }
        }
        detailEntity.host = hostName;

        detailEntity.startTime = isVideoConf ? entity.getUtc_start_time() : bookid.getUtc_start_time();
        detailEntity.endTime = isVideoConf ? entity.getUtc_end_time() : bookid.getUtc_end_time();
        detailEntity.timeZone = TimeUtil.defaultTimeZone();
        detailEntity.description = isVideoConf ? entity.getDescription() : bookid.getDescription();
        detailEntity.state = isVideoConf ? entity.getConf_reservation_status() : bookid.getConf_reservation_status();
        String timezone = detailEntity.timeZone;

        {
            // An end time that is empty becomes -1 here and then "", so the share card leaves it
            // blank.
            long stme = TimeUtil.toTimeMillis(detailEntity.startTime, "yyyy-MM-dd HH:mm");
            detailEntity.startTime = TimeUtils.formatDateAndTime(mContext, stme, true);
            long etme = TextUtils.isEmpty(detailEntity.endTime) ? -1 : TimeUtil.toTimeMillis(detailEntity.endTime, "yyyy-MM-dd HH:mm");
            detailEntity.endTime = etme < 0 ? "" : TimeUtils.formatTime(mContext, etme);

            String expiredTime = isVideoConf ? entity.getExpiration_time_utc() : bookid.getExpiration_time_utc();
            long expiredTimeMillis = -1;
            UCMLog.d(TAG, "entity expiredTime :" + expiredTime);
            if (!TextUtils.isEmpty(expiredTime)) {
                expiredTimeMillis = TimeUtil.toTimeMillis(expiredTime, "yyyy-MM-dd HH:mm");
            }
            // The expiry falls back to the already formatted end time when no expiration time is
            // given or it does not parse to zero or more.
            if (expiredTimeMillis >= 0) {
                detailEntity.expiredTime = TimeUtils.formatDateAndTime(mContext, expiredTimeMillis, true);
            } else if (!TextUtils.isEmpty(detailEntity.endTime)) {
                detailEntity.expiredTime = detailEntity.endTime;
            }
        }
        // Links, QR data and room fields come only from video details. The office fields are
        // copied even for non-office video meetings and may be empty there.
        if (isVideoConf) {
            detailEntity.lanLink = mVideoDetailEntity.getLan_link();
            detailEntity.lan1Link = mVideoDetailEntity.getLan1_link();
            detailEntity.lan2Link = mVideoDetailEntity.getLan2_link();
            detailEntity.publicLink = mVideoDetailEntity.getPublic_link();
            detailEntity.qrBase = mVideoDetailEntity.getQr_base();
            detailEntity.qrFull = mVideoDetailEntity.getQr_full();
            detailEntity.isOfficeMeeting = isOfficeMeeting;
            detailEntity.address = MeetingRoomModel.getLocation(getVideoDetailEntity().getBuilding_name(), getVideoDetailEntity().getBuilding_floor());
            detailEntity.conf_name = getVideoDetailEntity().getConf_name();
            detailEntity.facilities = MeetingRoomModel.getFacility(mContext, getVideoDetailEntity().getFacilities());
            detailEntity.member_capacity = getVideoDetailEntity().getMember_capacity();
        }
//        使用pop
        mDetailPop = new ShareMeetingDetailPop(mContext, detailEntity);
        mDetailPop.show();
    }

    /**
     * The dialog is kept in mEndDialog so endOfficeMeeting can dismiss it. The button itself only
     * calls endMeeting.
     */
    private void showEndDialog() {
        mEndDialog = new DefaultDialog.Builder(mContext)
                .setMessage(getString(R.string.end_meeting_title))
                .setPositiveButtonText(getString(R.string.end_meeting), (dialog, which) -> endMeeting())
                .setPositiveButtonTextColor(ActivityCompat.getColor(getActivity(), R.color.color_FF311C))
                .build();

        mEndDialog.show();
    }

    /**
     * Confirms deletion. The lambda reads mIsDeleteSingle from the field but captures reason from
     * this call. On confirm it goes to one of four requests: single or whole, office or regular.
     */
    private void showDeleteDialog(boolean isSingle, String reason) {
        mIsDeleteSingle = isSingle;
        mDeleteDialog = new DefaultDialog.Builder(mContext)
                .setMessage(getString(R.string.delete_meeting_title))
                .setPositiveClickListener((dialog, which) -> {
                    if (mIsDeleteSingle) {
                        if (isOfficeMeeting) {
                            cancelSingleOfficeMeeting(reason);
                        } else {
                            deleteSingleMeeting(reason);
                        }
                    } else {
                        if (isOfficeMeeting) {
                            cancelOfficeMeeting(reason);
                        } else {
                            deleteMeeting(reason);
                        }
                    }
                })
                .setPositiveButtonTextColor(ActivityCompat.getColor(getActivity(), R.color.color_FF311C))
                .build();
        mDeleteDialog.show();
    }

    /**
     * History office meetings are deleted by their log_index turned into a string. Live ones are
     * deleted by reservation id. The result is handled by mDeleteRequestResult.
     */
    private void cancelOfficeMeeting(String reason) {
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
        }

        showLoading();
        String reservationId = isHistory ? String.valueOf(getVideoDetailEntity().getLog_index()) : getVideoDetailEntity().getReservation_id();
        HttpManager.instance(mContext).deleteOfficeMeeting(
                reservationId, reason, isHistory, mDeleteRequestResult);
    }

    /**
     * Cancels one occurrence of a recurring office reservation by reservation id.
     */
    private void cancelSingleOfficeMeeting(String reason) {
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
        }

        showLoading();
        String reservationId = getVideoDetailEntity().getReservation_id();
        HttpManager.instance(mContext).deleteOnceOfficeMeeting(
                reservationId, reason, mDeleteRequestResult);
    }

    /**
     * Offers single deletion (type 8) and series deletion (type 7) for mDeleteCallBack. The text
     * field is shown only on isUCMFp11 servers, and its content becomes the reason passed to
     * showDeleteDialog.
     */
    private void showDeleteCycleDialog() {

        List<MorePop.MoreItemEntity> moreEntity = new ArrayList<>();
        MorePop.MoreItemEntity deleteSingle = new MorePop.MoreItemEntity(R.string.delete_single_meeting, 8, R.mipmap.icon_delete_single);
        MorePop.MoreItemEntity deleteCycle = new MorePop.MoreItemEntity(R.string.delete_cycle_meeting, 7, R.mipmap.icon_delete_cycle);
        moreEntity.add(deleteSingle);
        moreEntity.add(deleteCycle);
        mDeleteCyclePop = new MorePop(mContext, moreEntity, mDeleteCallBack);
        mDeleteCyclePop.setTitleView(mContext.getString(R.string.cancel_meeting));
        mDeleteCyclePop.setCancelView(mContext.getString(R.string.close));
        mDeleteCyclePop.showEditText(HttpManager.instance(mContext).isUCMFp11());
        mDeleteCyclePop.show();
    }

    /**
     * Offers single edit (type 12) and series edit (type 11). mEditCallBack turns these into
     * isSingle true and false.
     */
    private void showEditCycleDialog() {

        List<MorePop.MoreItemEntity> moreEntity = new ArrayList<>();
        MorePop.MoreItemEntity editSingle = new MorePop.MoreItemEntity(R.string.edit_single_meeting, 12, R.mipmap.icon_edit_single);
        MorePop.MoreItemEntity editCycle = new MorePop.MoreItemEntity(R.string.edit_cycle_meeting, 11, R.mipmap.icon_edit_cycle);
        moreEntity.add(editSingle);
        moreEntity.add(editCycle);
        mEditCyclePop = new MorePop(mContext, moreEntity, mEditCallBack);
        mEditCyclePop.setTitleView(mContext.getString(R.string.edit_meeting));
        mEditCyclePop.setCancelView(mContext.getString(R.string.close));
        mEditCyclePop.show();
    }

    /**
     * Menu behind the "more" end button for meetings about to begin. Type 15 runs doEditBtn and
     * type 16 runs doDelete, so a recurring meeting then opens a second menu.
     */
    private void showEditAboutToBeginMeetDialog() {
        List<MorePop.MoreItemEntity> moreEntity = new ArrayList<>();
        MorePop.MoreItemEntity editSingle = new MorePop.MoreItemEntity(R.string.edit_meeting, 15, R.mipmap.icon_edit_single);
        MorePop.MoreItemEntity editCycle = new MorePop.MoreItemEntity(R.string.cancel_meeting, 16, R.mipmap.icon_delete_single);
        moreEntity.add(editSingle);
        moreEntity.add(editCycle);
        mEditMeetingPop = new MorePop(mContext, moreEntity, mEditCallBack);
        mEditMeetingPop.setTitleView(mContext.getString(R.string.more));
        mEditMeetingPop.setCancelView(mContext.getString(R.string.close));
        mEditMeetingPop.show();
    }

    /**
     * Deletes the whole meeting by mId. Like the other delete requests it shares
     * mDeleteRequestResult.
     */
    private void deleteMeeting(String reason) {
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
        }

        showLoading();
        HttpManager.instance(mContext).deleteMeeting(0, isVideoConf, mId, reason, mDeleteRequestResult);
    }

    /**
     * Deletes one occurrence. The conference number is taken from the loaded detail next to mId.
     */
    private void deleteSingleMeeting(String reason) {
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
        }

        String confno = isVideoConf ? getVideoDetailEntity().getConf_number() : mAudioDetailEntity.getBookid().getConfno();
        showLoading();
        HttpManager.instance(mContext).deleteNextMeeting(0, isVideoConf, mId, confno, reason, mDeleteRequestResult);
    }

    /**
     * Handles the menu from showDeleteCycleDialog. The popup's text is read at tap time, so the
     * typed reason goes to the confirmation dialog.
     */
    private MorePop.IMoreCallBack mDeleteCallBack = new MorePop.IMoreCallBack() {
        @Override
        public void onItemCallBack(int type) {
            UCMLog.d(TAG, "iMoreCallBack type  :" + type);
            switch (type) {
                case 7:
                    showDeleteDialog(false, mDeleteCyclePop.getEditTextContent());
                    break;
                case 8:
                    showDeleteDialog(true, mDeleteCyclePop.getEditTextContent());
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Shared by the recurring edit menu and the about-to-begin menu. Each has its own type
     * numbers, so one switch serves both.
     */
    private MorePop.IMoreCallBack mEditCallBack = new MorePop.IMoreCallBack() {
        @Override
        public void onItemCallBack(int type) {
            UCMLog.d(TAG, "iMoreCallBack type  :" + type);
            switch (type) {
                case 11:
                    if (isOfficeMeeting) {
                        editOfficeMeeting(false);
                    } else {
                        editMeeting(false);
                    }
                    break;
                case 12:
                    if (isOfficeMeeting) {
                        editOfficeMeeting(true);
                    } else {
                        editMeeting(true);
                    }
                    break;
                case 16:
                    doDelete();
                    break;
                case 15:
                    doEditBtn();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Closes the topmost overlay in a fixed order: the three menus, then the share popup, then the
     * invitee list. Returns true when it consumed the press and false when nothing was open.
     */
    public boolean onBackPressed() {

        if (mEditMeetingPop != null && mEditMeetingPop.isShowing()) {
            mEditMeetingPop.dismiss();
            return true;
        }

        if (mEditCyclePop != null && mEditCyclePop.isShowing()) {
            mEditCyclePop.dismiss();
            return true;
        }

        if (mDeleteCyclePop != null && mDeleteCyclePop.isShowing()) {
            mDeleteCyclePop.dismiss();
            return true;
        }

        if (mDetailPop != null && mDetailPop.isShowing()) {
            mDetailPop.dismiss();
            return true;
        }

        if (mAllInviteLayout.getVisibility() == View.VISIBLE) {
            backToDetail();
            return true;
        }
        return false;
    }

    /**
     * Fills every view from the loaded detail and decides the visibility of controls. Nothing
     * happens once the activity is gone. The order matters: isMeHost runs before the control and
     * share sections that read mIsMeHost, and mStatus is saved before any end button tap can read
     * it.
     */
    private void setData() {

        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }

        // Permission rows exist only for video meetings and wait-host rows only for audio ones.
        // Both are checked again further down, where office meetings hide permissions.
        mPermissionLayout.setVisibility(isVideoConf ? View.VISIBLE : View.GONE);
        mWaitHostLayout.setVisibility(isVideoConf ? View.GONE : View.VISIBLE);
        AudioBookIdEntity bookid = null;
        VideoReservationIdEntity entity = null;

        if (isVideoConf) {
            entity = getVideoDetailEntity();
        } else {
            bookid = mAudioDetailEntity.getBookid();
        }

        if (isVideoConf) {
            mEmailRemainTv.setText(getEmailRemindTime(entity));
        }

        mSubjectView.setText(isVideoConf ? entity.getSubject() : bookid.getConfname());

        // meetingTime falls back to the current time for an empty string. A value below zero
        // therefore comes only from TimeUtil.toTimeMillis, and it means "no end" below.
        long startTime = meetingTime(entity, bookid, true);
        long endTime = meetingTime(entity, bookid, false);
        UCMLog.d(TAG, "aaaaaaaaaaaaaaaaaa : " + endTime);

        mStartDateView.setText(TimeUtils.formatDate(mContext, startTime));
        String startText = TimeUtils.formatTime(mContext, startTime);
        mStartTimeView.setText(startText);
        // Only live immediate meetings hide their end. A history immediate meeting shows its
        // recorded end.
        boolean isImmed = isImm && !isHistory;
        if (!isImmed && endTime >= 0) {
            mEndDateView.setText(TimeUtils.formatDate(mContext, endTime));

            String endText = TimeUtils.formatTime(mContext, endTime);
            mEndTimeView.setText(endText);
        } else {
            mEndDateView.setText("");
            mEndTimeView.setText("--:--");
        }

        //会议状态
        String status = getConferenceStatus();
        this.mStatus = status;
        //是否是 即将开始
        boolean isToStart = "about_to_begin".equals(status);
        //是否是 进行中
        boolean inProgress = "inuse".equals(status) || isToStart;
        //是否是 未开始
        boolean notBegin = "not_begin".equals(status);

        mAttendeeLayout.setVisibility(notBegin ? View.GONE : View.VISIBLE);

        // The in-progress badge needs a real end time. Example: an "inuse" meeting with an end
        // shows in_process, an "about_to_begin" one shows status_will_to_start, and any other
        // status hides the badge.
        if (isImmed || endTime < 0) {
            mStatusView.setVisibility(View.GONE);
        } else {
            mStatusView.setVisibility(inProgress ? View.VISIBLE : View.GONE);
            if (inProgress) {
                mStatusView.setText("inuse".equals(status) ? R.string.in_process : R.string.status_will_to_start);
            }
        }

        mZoneView.setText(TimeZone.getDefault().getID());

        String[] meetingCycles = mContext.getResources().getStringArray(R.array.conference_cycles);
        String cycle = isVideoConf ? entity.getCycle() : bookid.getRecurringevent();
        UCMLog.d(TAG, "cycle :" + cycle);
        // Maps the recurrence to text from R.array.conference_cycles. Values meaning "no repeat"
        // also hide the row, "DAILY" may show a custom interval, "MONTHLY" uses entry 3, and every
        // other value is treated as weekly with the weekday of the start time. Example: "WEEKLY"
        // with interval 2 on a Monday start gives the custom weekly text for 2 followed by
        // Monday's name.
        switch (cycle) {
            case "":
            case "no":
            case "none":
            case "COMMON":
                mCycleView.setText(meetingCycles[0]);
                mCycleLayout.setVisibility(View.GONE);
                break;
            case "DAILY":
                // For audio bookings entity is null, so getCycleDaily returns the plain daily
                // entry.
                mCycleView.setText(getCycleDaily(meetingCycles[1], entity));
                break;
            case "MONTHLY":
                mCycleView.setText(meetingCycles[3]);
                break;
            default:
                String weekly = Common.dateToWeek(mContext, startTime);
                mCycleView.setText(getCycleWeekly(weekly, entity));
                break;
        }

        String remark = isVideoConf ? entity.getDescription() : bookid.getDescription();
        String password = isVideoConf ? entity.getPincode() : bookid.getPincode();
        mRemarkView.setText(remark);
        // The 32 dp passed here is the horizontal space removed from the screen width when
        // measuring the remark lines.
        setExpandView(mRemarkView, remark, 32);

        mPasswordView.setText(password);

        mMeetingDesLayout.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);

        mPwdLayout.setVisibility(TextUtils.isEmpty(password) ? View.GONE : View.VISIBLE);
        // Office meetings show the room's conf_name instead of a dialable number. joinMeeting
        // dials whatever this view holds.
        mRoomView.setText(isVideoConf ? (isOfficeMeeting ? entity.getConf_name() : entity.getConf_number()) : bookid.getConfno());
        mHostCodeView.setText(isVideoConf ? entity.getAdmin_pincode() : bookid.getAdmin_pincode());

        //        创建者
        String creator = isVideoConf ? entity.getCreator() : bookid.getCreator();
        // Creator means the configured account for index 0 equals the creator field exactly.
        mIsMeCreate = UCMConfig.getAccount(0).equals(creator);
        if (isHistory && TextUtils.isEmpty(mId)) {
            mIsMeCreate = true;
        }

        // The invitee count leaves out the host because getMembers drops the first admin member.
        String hosts = getMembers().size() + "";

        mIsMeHost = isMeHost(entity, bookid);
        mInviteCountView.setText(hosts);

        if (isVideoConf) {
            mInvitePermissionView.setText("yes".equals(entity.getInvite_by_noadmin()) ? R.string.opened : R.string.closed);
            mCallMemberView.setText("yes".equals(entity.getCall_member()) ? R.string.opened : R.string.closed);
        } else {
            mWaitHostView.setText("yes".equals(bookid.getWait_admin()) ? R.string.opened : R.string.closed);
        }


        if (HttpManager.instance(mContext).isUCMFp9()) {
            mAllowUnmuteLayout.setVisibility(View.VISIBLE);
        } else {
            mAllowUnmuteLayout.setVisibility(View.GONE);
        }

        if (HttpManager.instance(mContext).isUCMFp9()) {
            boolean isOpen = isVideoConf ? (entity != null && "yes".equals(entity.getAllow_user_unmute())) :
                    (bookid != null && "yes".equals(bookid.getAllow_user_unmute()));
            mAllowUnmuteTv.setText(isOpen ? R.string.opened : R.string.closed);
        }

        //---------------------meeting office -------------------------------
        mMeetingOffice.setVisibility(isOfficeMeeting ? View.VISIBLE : View.GONE);
        if (isOfficeMeeting) {
            CharSequence location = MeetingRoomModel.getLocation(getVideoDetailEntity().getBuilding_name(), getVideoDetailEntity().getBuilding_floor());
            CharSequence facility = MeetingRoomModel.getFacility(mContext, getVideoDetailEntity().getFacilities());

            mMeetingCapacityTv.setText(getVideoDetailEntity().getMember_capacity());

            mMeetingLocationTv.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
            mMeetingLocationKeyTv.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
            mMeetingLocationTv.setText(location);
            mMeetingFacilityTv.setVisibility(TextUtils.isEmpty(facility) ? View.GONE : View.VISIBLE);
            mMeetingFacilityKeyTv.setVisibility(TextUtils.isEmpty(facility) ? View.GONE : View.VISIBLE);
            mMeetingFacilityTv.setText(facility);
        }

        // On isUCMFp11 servers the creator always sees the create-chat button; on older servers
        // only for history meetings. The button is enabled only while the meeting is "not_begin".
        if (getParentFragment() instanceof MeetingDetailTabFragment) {
            boolean isCreateButtonVisible;
            if (HttpManager.instance(mContext).isUCMFp11()) {
                isCreateButtonVisible = mIsMeCreate;
            } else {
                isCreateButtonVisible = mIsMeCreate && isHistory;
            }
            UCMLog.d(TAG, "create chat button visible: " + isCreateButtonVisible);

            UCMLog.d(TAG, "conference status: " + status);
            boolean isCreateEnabled = "not_begin".equals(status);
            ((MeetingDetailTabFragment) getParentFragment())
                    .setActionBarCreateButtonVisible(isCreateButtonVisible, isCreateEnabled);
        }

        // History creators get the reschedule button and a getConfInfo request for the feature id.
        // Its answer arrives in messageListener.onConferenceInfo and enables forwarding of chat
        // history.
        if (isHistory) {
            if (mIsMeCreate) {
                mControlView.setVisibility(View.VISIBLE);
                mAdminView.setVisibility(View.GONE);
                mJoinBtn.setText(R.string.reschedule);
                mView.findViewById(R.id.join_space).setVisibility(View.VISIBLE);
                mJoinLayout.setVisibility(View.VISIBLE);

                //获取会议相关信息
                String uuid = getUuid();
                if (!TextUtils.isEmpty(uuid)) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(uuid);
                    IMSDK.instance(mContext).getConfInfo(0, list);
                }

            } else {
                mControlView.setVisibility(View.GONE);
            }

            List<Attendee> attendees = isVideoConf ? entity.getAttendee() : bookid.getAttendee();
            setHistoryAttendeeView(attendees);
        } else {


            // Live meetings in progress show join. Office meetings hide the join button and show
            // the control bar only to host or creator.
            if (inProgress) {
                mControlView.setVisibility(View.VISIBLE);
                mAdminView.setVisibility(View.GONE);

                mJoinLayout.setVisibility(View.VISIBLE);
                if ("about_to_begin".equals(status)) {
                    mEndBtn.setText(mContext.getString(R.string.more));
                    mEndBtn.setTextColor(ActivityCompat.getColor(mContext, R.color.color_2286F0));
                    mEndBtn.setBackgroundResource(R.drawable.chat_button_blue_border_background);
                }

                mJoinBtn.setVisibility(View.VISIBLE);
                mJoinBtn.setText(R.string.assistant_join_btn);
                if (isOfficeMeeting) {
                    mJoinBtnLayout.setVisibility(View.GONE);
                    mControlView.setVisibility(mIsMeHost || mIsMeCreate ? View.VISIBLE : View.GONE);
                }


                // Example: an "inuse" meeting shows end to host or creator. An "about_to_begin"
                // meeting shows the "more" button only to the creator. Everyone else gets the
                // spacer instead.
                if (!"about_to_begin".equals(status) && (mIsMeHost || mIsMeCreate)
                        || "about_to_begin".equals(status) && mIsMeCreate) {
                    mEndBtn.setVisibility(View.VISIBLE);
                } else {
                    mView.findViewById(R.id.join_space).setVisibility(View.VISIBLE);
                    mEndBtn.setVisibility(View.GONE);
                }

                List<Attending> attending = isVideoConf ? entity.getAttending() : bookid.getAttending();
                setAttendeeView(attending == null ? 0 : attending.size());

                // Before an office meeting starts, the creator gets edit and delete instead of
                // end.
                if (isOfficeMeeting && "about_to_begin".equals(status)) {
                    //会议未开始前可以编辑会议
                    mEndBtn.setVisibility(View.GONE);
                    mAdminView.setVisibility(mIsMeCreate ? View.VISIBLE : View.GONE);

                    //判断是否有权限进行编辑后的会议
                    mDeleteBtn.setVisibility(mIsMeCreate ? View.VISIBLE : View.GONE);
                    mEditBtn.setVisibility(mIsMeCreate ? View.VISIBLE : View.GONE);
                }
            } else if (mIsMeCreate || mIsMeHost) {
                mControlView.setVisibility(mIsMeCreate ? View.VISIBLE : View.GONE);
                mAdminView.setVisibility(mIsMeCreate ? View.VISIBLE : View.GONE);

                mJoinLayout.setVisibility(View.GONE);
            } else {
                mControlView.setVisibility(View.GONE);
            }
            // Invitees stay editable for creator or host until the meeting is "inuse". Example: a
            // host on an "about_to_begin" meeting can still edit them.
            canEditMembers = (mIsMeCreate || mIsMeHost) && !"inuse".equals(status);
        }


        // Duration uses the raw time strings, not the current-time fallback of meetingTime, so an
        // empty time reaches getMeetingDuration as an empty string.
        String duration = Common.getMeetingDuration(mContext, getMeetingTime(entity, bookid, true), getMeetingTime(entity, bookid, false));

        // Three chip states: "-" for a finished meeting with no end, in_process for live immediate
        // meetings or ones with no end, otherwise the computed duration.
        if ("finish".equals(status) && endTime < 0) {
            mDurationView.setText("-");
            mDurationView.setTextColor(ContextCompat.getColor(mContext, R.color.tab_un_select));
            mDurationView.setBackgroundResource(R.drawable.meeting_detail_duration_bg);
        } else {

            if (isImmed || endTime < 0) {

                mDurationView.setText(R.string.in_process);
                mDurationView.setTextColor(ContextCompat.getColor(mContext, R.color.color_FA6800));
                mDurationView.setBackgroundResource(R.drawable.meeting_detail_duration_on_going_bg);
            } else {
                mDurationView.setText(duration);
                mDurationView.setTextColor(ContextCompat.getColor(mContext, R.color.tab_un_select));
                mDurationView.setBackgroundResource(R.drawable.meeting_detail_duration_bg);
            }
        }


        UCMLog.d(TAG, "time : " + duration);
        // Runs after isMeHost has set mIsMeHost, which the share visibility needs.
        showShareButton(entity, bookid);
        //初始化邮箱提醒时间------
        if (entity != null) {
            // The email reminder row shows only for video meetings whose is_schedule is not "no".
            mEmailRemainLayout.setVisibility(isShowEmailRemind(entity) ? View.VISIBLE : View.GONE);
        } else {
            mEmailRemainLayout.setVisibility(View.GONE);
        }

        mPermissionLayout.setVisibility(isVideoConf ? View.VISIBLE : View.GONE);

        if (isOfficeMeeting) {
            mPermissionLayout.setVisibility(View.GONE);
            mAllowUnmuteLayout.setVisibility(View.GONE);
        }

        // The invitee list receives both entity fields and the edit flag. Audio meetings pass a
        // null video entity and the reverse.
        mAllInviteLayout.setMemberAdapter(
                isVideoConf,
                isHistory,
                canEditMembers,
                isOfficeMeeting,
                mVideoDetailEntity, mAudioDetailEntity);
        // Recording files are offered only to the creator. setupRecordingFileList adds a privilege
        // check of its own.
        if (mIsMeCreate) {
            setupRecordingFileList();
        }
    }

    /**
     * 获取提醒时间的显示文字
     */
    private String getEmailRemindTime(VideoReservationIdEntity entity) {

        String remindTime = "";
        if (entity != null) {
            remindTime = entity.getEmail_remind_time();
            if (TextUtils.isEmpty(remindTime)) {
                remindTime = "0";
            }
            if (HttpManager.instance(mContext).isUCMFp14()) {
                String enableRemain = entity.getEnable_remind();
                if ("yes".equals(enableRemain)) {
                    remindTime = remindTime + mContext.getString(R.string.minute);
                } else {
                    remindTime = mContext.getString(R.string.close);
                }
            } else {
                remindTime = remindTime + mContext.getString(R.string.minute);
            }
        }
        L.d_debug(TAG, "getEmailRemindTime: %s", remindTime);
        return remindTime;
    }

    /**
     * Used only with the current video reservation. Any is_schedule other than "no", null
     * included, shows the row.
     */
    private boolean isShowEmailRemind(VideoReservationIdEntity entity) {
        if (isVideoConf && entity != null) {
            return !"no".equals(entity.getIs_schedule());
        } else {
            return false;
        }
    }

    /**
     * Example: cycle_interval 3 gives the custom daily text filled with "3". An interval of 1 or
     * less, or a null entity, returns the given plain text.
     */
    private String getCycleDaily(String dailyWeek, VideoReservationIdEntity bookid) {
        if (bookid != null) {
            int interval = bookid.getCycle_interval();
            if (interval > 1) {
                return String.format(getString(R.string.conference_cycles_custom_daily), interval + "");
            }
        }
        return dailyWeek;
    }

    /**
     * Example: interval 2 gives the custom weekly text for "2", a space and the weekday name.
     * Interval 1 or less uses conference_cycles_2. A null entity, which is always the case for
     * audio bookings from setData, gives an empty string.
     */
    public String getCycleWeekly(String weekly, VideoReservationIdEntity bookid) {
        if (bookid != null) {
            int interval = bookid.getCycle_interval();
            if (interval > 1) {
                return String.format(getString(R.string.conference_cycles_custom_weekly), interval + "") + " " + weekly;
            } else {
                return getString(R.string.conference_cycles_2) + " " + weekly;
            }
        } else {
            return "";
        }

    }

    //会议状态
    private String getConferenceStatus() {
        String status = "";
        if (mVideoDetailEntity != null) {
            status = getVideoDetailEntity().getConf_reservation_status();
        }
        if (mAudioDetailEntity != null) {
            status = mAudioDetailEntity.getBookid().getConf_reservation_status();
        }
        return status;
    }

    /**
     * Video meetings use the reservation id and audio meetings the booking's bookid.
     */
    private String getReservationId() {
        return isVideoConf ? getVideoDetailEntity().getReservation_id() : mAudioDetailEntity.getBookid().getBookid();
    }

    /**
     * Turns a start or end string into millis. An empty string becomes the current time, so start
     * and end always get a value.
     */
    private long meetingTime(VideoReservationIdEntity videoBook, AudioBookIdEntity audioBook, boolean isStart) {
        long currentTime = System.currentTimeMillis();

        String time = getMeetingTime(videoBook, audioBook, isStart);
        return !TextUtils.isEmpty(time) ? TimeUtil.toTimeMillis(time) : currentTime;
    }

    /**
     * Prefers the real start or end over the scheduled UTC one. Example: an empty real_end_time
     * gives utc_end_time. When the entity for the current mode is null the result is "".
     */
    private String getMeetingTime(VideoReservationIdEntity videoBook, AudioBookIdEntity audioBook, boolean isStart) {

        if (isVideoConf) {
            if (videoBook != null) {
                return isStart ? TextUtils.isEmpty(videoBook.getReal_start_time()) ?
                        videoBook.getUtc_start_time() : videoBook.getReal_start_time() : (TextUtils.isEmpty(videoBook.getReal_end_time()) ?
                        videoBook.getUtc_end_time() : videoBook.getReal_end_time());
            }
        } else {
            if (audioBook != null) {
                return isStart ? TextUtils.isEmpty(audioBook.getReal_start_time()) ?
                        audioBook.getUtc_start_time() : audioBook.getReal_start_time() : (TextUtils.isEmpty(audioBook.getReal_end_time()) ?
                        audioBook.getUtc_end_time() : audioBook.getReal_end_time());
            }
        }

        return "";
    }


    /**
     * 设置相关录音录像文件列表
     */
    private void setupRecordingFileList() {
        if (!WavePrivilegeHelper.enableShowRecordingFiles(0))
            return;
        List<RecordingFileModel> recordfiles = null;
        List<RecordingFileModel> videofiles = null;
        if (isVideoConf) {
            VideoReservationIdEntity videoReservationIdEntity = getVideoDetailEntity();
            if (videoReservationIdEntity != null) {
                recordfiles = videoReservationIdEntity.getRecordfiles();
                videofiles = videoReservationIdEntity.getVideofiles();
            }
        } else {
            AudioBookIdEntity audioBookIdEntity = mAudioDetailEntity.getBookid();
            if (audioBookIdEntity != null) {
                recordfiles = audioBookIdEntity.getRecordfiles();
            }
        }

        boolean isRecordFileEmpty = (recordfiles == null || recordfiles.isEmpty());
        boolean isVideoFileEmpty = (videofiles == null || videofiles.isEmpty());
        if (!isRecordFileEmpty || !isVideoFileEmpty) {
            List<RecordingFileData> files = new ArrayList<>();
            if (!isRecordFileEmpty) {
                for (RecordingFileModel model : recordfiles) {
                    // The third argument marks the file as video: false for audio recordings and
                    // true in the video loop below.
                    RecordingFileData data = RecordingFileData.create(mContext, false, false, model);
                    files.add(data);
                }
            }

            if (!isVideoFileEmpty) {
                for (RecordingFileModel model : videofiles) {
                    RecordingFileData data = RecordingFileData.create(mContext, false, true, model);
                    files.add(data);
                }
            }
            files.sort(Comparator.comparingLong(RecordingFileData::getCreateDateTime));
            if (getParentFragment() instanceof MeetingDetailTabFragment) {
                ((MeetingDetailTabFragment) getParentFragment()).setRecordingFileList(files);
            }
        }
    }

    /**
     * Turns the end button into the "more" button, but only when the meeting has a feature id and
     * chat is enabled for account 0.
     */
    private void showMoreButton() {
        if (TextUtils.isEmpty(getUuid())) {
            L.d(TAG, "the history conference not contain featureId, so don't support create session");
            return;
        }
        if (!WavePrivilegeHelper.enableChat(0)) {
            L.d(TAG, "chat is disabled, so don't support create session");
            return;
        }

        mEndBtn.setVisibility(View.VISIBLE);
        mEndBtn.setText(mContext.getString(R.string.more));
        mEndBtn.setTextColor(ActivityCompat.getColor(mContext, R.color.color_2286F0));
        mEndBtn.setBackgroundResource(R.drawable.chat_button_blue_border_background);
    }

    /**
     * Merges history attendance into one row per person and keeps first-seen order. Tourists are
     * keyed by tourist name and users by extension, and a repeat join updates the times of the
     * first row. Example: extension 1001 joining twice yields one row with both visits. Entries
     * with no name or extension always get a row of their own.
     */
    private void setHistoryAttendeeView(List<Attendee> attendees) {
        mHistoryList.clear();
        Map<String, AttendeeData> touristMap = new HashMap<>();
        Map<String, AttendeeData> userMap = new HashMap<>();
        for (Attendee attendee : attendees) {
            AttendeeData attendeeData = AttendeeData.create(mContext, attendee, isImm);
            if (attendeeData.isTourist()) {
                if (TextUtils.isEmpty(attendeeData.getTouristName())) {
                    mHistoryList.add(attendeeData);
                } else {
                    AttendeeData touristData = touristMap.get(attendeeData.getTouristName());
                    if (touristData == null) {
                        mHistoryList.add(attendeeData);
                        touristMap.put(attendeeData.getTouristName(), attendeeData);
                    } else {
                        touristData.updateJoinAndLeaveTime(mContext, attendee, isImm);
                    }
                }
            } else {
                if (TextUtils.isEmpty(attendeeData.getExtension())) {
                    mHistoryList.add(attendeeData);
                } else {
                    AttendeeData userData = userMap.get(attendeeData.getExtension());
                    if (userData == null) {
                        mHistoryList.add(attendeeData);
                        userMap.put(attendeeData.getExtension(), attendeeData);
                    } else {
                        userData.updateJoinAndLeaveTime(mContext, attendee, isImm);
                    }
                }
            }
        }
        setAttendeeView(mHistoryList.size());
    }

    /**
     * Office meetings hide the attendee row. The invitee row shows only when members other than
     * the host exist, and the divider only when both rows have entries.
     */
    private void setAttendeeView(int size) {
        mAttendeeLayout.setVisibility(isOfficeMeeting ? View.GONE : View.VISIBLE);
        mAttendeeCountTv.setText(String.valueOf(size));
        mInviteLayout.setVisibility(getMembers().size() > 0 ? View.VISIBLE : View.GONE);
        mAttendeeLine.setVisibility(getMembers().size() > 0 && size > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Measures the text at screen width minus the padding, converted from dp, and collapses to
     * three lines with an expand control when longer. Example: a five-line remark shows three
     * lines. Shorter text is set again, but the expand control is not hidden here, so it keeps its
     * earlier visibility.
     */
    private void setExpandView(TextView textView, String content, int horizontalPadding) {
        TextPaint paint = textView.getPaint();
        int textWidth = getResources().getDisplayMetrics().widthPixels - Common.dip2px(mContext, horizontalPadding);
        StaticLayout layout = new StaticLayout(content, paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
        int lines = layout.getLineCount();
        if (lines > 3) {
            mRemarkExpandView.setVisibility(View.VISIBLE);
            mRemarkView.setMaxLines(3);
        } else {
            textView.setText(content);
        }
    }

    /**
     * Decides the share button on the parent and the admin permission row. Example: a live video
     * meeting with invite_by_noadmin "yes" shows share to every invitee. The permission row shows
     * to creator or host. History and audio meetings never show share.
     */
    private void showShareButton(VideoReservationIdEntity entity, AudioBookIdEntity audioBook) {
        boolean isCreator = false;
        boolean hasPermission = false;

        // An audio booking overrides the video result.
        String account = UCMConfig.getAccount(0);
        if (entity != null) {
            String creator = entity.getCreator();
            isCreator = account.equals(creator);
            hasPermission = "yes".equals(entity.getInvite_by_noadmin());
            UCMLog.d(TAG, "hasPermission ++++++++++++++++++" + hasPermission);
        }

        if (audioBook != null) {
            isCreator = account.equals(audioBook.getCreator());
        }

        UCMLog.i("ssssssssssssssssss :" + isHistory + "//" + isVideoConf);
        boolean isVisible = !isHistory && isVideoConf;
        isVisible = isVisible && (mIsMeHost || isCreator || hasPermission);
        isCreator = isCreator || mIsMeHost;
        mAdminPermissionLayout.setVisibility(isCreator ? View.VISIBLE : View.GONE);
        Fragment fragment = getParentFragment();
        if (fragment instanceof MeetingDetailTabFragment) {
            ((MeetingDetailTabFragment) fragment).setRightVisible(isVisible);
        }
    }

    /**
     * Works out who hosts, fills the host, host code and email rows, and returns whether the
     * current account is the host. Sources are tried in order: the explicit host field, then the
     * first member with is_admin "yes", then for history meetings the first attendee with role
     * "ADMIN" or is_admin 1.
     */
    private boolean isMeHost(VideoReservationIdEntity entity, AudioBookIdEntity audioBook) {
        String adminPincode = isVideoConf ? entity.getAdmin_pincode() : audioBook.getAdmin_pincode();

        // The host code row needs a non-empty admin pincode, and the current account must be host
        // or creator.
        boolean hasAdminPincode = !TextUtils.isEmpty(adminPincode);

        String me = UCMConfig.getAccount(0);
        String creator = isVideoConf ? entity.getCreator() : audioBook.getCreator();

        UCMLog.d(TAG, "creator_______________" + creator);
        boolean isCreator = me.equals(creator);
        UCMLog.d(TAG, "s isVideoConf :" + isVideoConf);
        List<MembersEntity> membersEntities = isVideoConf ? entity.getMembers() : audioBook.getMembers();
        String adminExtension = isVideoConf ? entity.getHost() : audioBook.getHost();

        boolean isMeAdmin = false;
        boolean isAdmin = false;
        String adminName = "";
        if (!TextUtils.isEmpty(adminExtension)) {
            isMeAdmin = me.equals(adminExtension);
            String hostFirstName = isVideoConf ? entity.getHost_first_name() : audioBook.getHost_first_name();
            String hostLastName = isVideoConf ? entity.getHost_last_name() : audioBook.getHost_last_name();
            adminName = Common.getFullName(Common.isChinese(), hostFirstName, hostLastName);
            if (TextUtils.isEmpty(adminName)) {
                adminName = adminExtension;
            }
            isAdmin = true;
        }
        String email = "";
        if (membersEntities != null) {
            UCMLog.d(TAG, "s membersEntities :" + membersEntities.size());
            for (MembersEntity membersEntity : membersEntities) {
                UCMLog.d(TAG, " sss :" + membersEntity.getMember_extension() + "//" + membersEntity.getIs_admin());
                // Only the first admin member sets the host when no host field exists. The email
                // is overwritten for every admin member, so the last one wins.
                if ("yes".equals(membersEntity.getIs_admin())) {
                    if (!isAdmin) {
                        isMeAdmin = me.equals(membersEntity.getMember_extension());
                        adminExtension = membersEntity.getMember_extension();
                        String hostFirstName = membersEntity.getFirst_name();
                        String hostLastName = membersEntity.getLast_name();
                        adminName = Common.getFullName(Common.isChinese(), hostFirstName, hostLastName);
                        if (TextUtils.isEmpty(adminName)) {
                            adminName = membersEntity.getMember_name();
                        }
                        isAdmin = true;
                    }
                    // For office meetings the admin member's name replaces the one taken from the
                    // host field.
                    if (isOfficeMeeting) {
                        String hostFirstName = membersEntity.getFirst_name();
                        String hostLastName = membersEntity.getLast_name();
                        adminName = Common.getFullName(Common.isChinese(), hostFirstName, hostLastName);
                        if (TextUtils.isEmpty(adminName)) {
                            adminName = membersEntity.getMember_name();
                        }
                    }
                    email = membersEntity.getEmail();
                }
            }
        }

        //如果是历史会议，没有上面的adminExtension
        if (isHistory && !isAdmin) {
            List<Attendee> attendees = isVideoConf ? entity.getAttendee() : audioBook.getAttendee();
            for (Attendee attendee : attendees) {
                if ("ADMIN".equals(attendee.getRole()) || attendee.getIs_admin() == 1) {
                    isMeAdmin = me.equals(attendee.getExtension());
                    adminExtension = attendee.getExtension();
                    String hostFirstName = attendee.getFirst_name();
                    String hostLastName = attendee.getLast_name();
                    adminName = Common.getFullName(Common.isChinese(), hostFirstName, hostLastName);
                    if (TextUtils.isEmpty(adminName)) {
                        adminName = attendee.getName();
                    }
                    email = attendee.getEmail();
                    isAdmin = true;
                    break;
                }
            }
        }

        // Example: the host shows as the localized "me" label followed by "(name)", or
        // "(extension)" when no name is known. Other hosts show as "name(extension)", using the
        // contact cache when no name came with the detail, or as the plain extension.
        if (isMeAdmin) {
            mHostView.setText(mContext.getString(R.string.me) + "(" + (!TextUtils.isEmpty(adminName) ? adminName : adminExtension) + ")");
        } else if (TextUtils.isEmpty(adminExtension)) {
            mHostView.setText(R.string.none);
        } else {
            String fullName = adminName;
            if (TextUtils.isEmpty(fullName)) {
                UCMContactAccount account = ContactCache.newCache().getUcmAccountMap().get(adminExtension);
                if (account != null) {
                    fullName = ContactHelper.fullName(mContext, account);
                }
            }

            mHostView.setText(!TextUtils.isEmpty(fullName) ? fullName + "(" + adminExtension + ")" : adminExtension);
        }
        mHostCodeLayout.setVisibility(isMeAdmin || isCreator ? (hasAdminPincode ? View.VISIBLE : View.GONE) : View.GONE);
        boolean isEmpty = TextUtils.isEmpty(email);

        UCMLog.d(TAG, "isNoMail :" + isEmpty + "//" + isAdmin);
        // The divider above the email needs both a host and an email. The spacer is hidden only
        // for audio meetings without a host.
        mView.findViewById(R.id.meeting_detail_line_1).setVisibility((isAdmin && !isEmpty) ? View.VISIBLE : View.GONE);
        mEmailLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        mEmailTv.setText(isEmpty ? "" : email);
        mView.findViewById(R.id.meeting_detail_space_1).setVisibility((!isAdmin && !isVideoConf) ? View.GONE : View.VISIBLE);
        UCMLog.d(TAG, "mmmmmmmmmmmmmm :" + isMeAdmin);
        return isMeAdmin;
    }

    /**
     * Dials the text in the room view, the same number setData placed there. It stops when
     * canDialOut refuses for account 0 and passes the reservation id and pin for automatic entry.
     */
    private void joinMeeting() {
        String number = mRoomView.getText().toString();

        if (!UCMDialCommon.canDialOut(0, mContext, number))
            return;

        String reservationId = getReservationId();
        String pin = isVideoConf ? getVideoDetailEntity().getPincode() : mAudioDetailEntity.getBookid().getPincode();

        doCallConference(number, reservationId, 0, false, pin);
    }

    /**
     * Calls doCallConf and dials the number returned in the callback, not the one passed in. It
     * checks that number with canDialOut again and stores the call info before dialing.
     */
    private void doCallConference(String number, String reservationId, int accountId, boolean isVideo,
                                  String pin) {
        UCMDialCommon.doCallConf(accountId, mContext, number, reservationId, true, pin, new UCMDialCommon.DialCallBack() {
            @Override
            public void onSuccess(UCMConfig.CallInfo info) {
                if (!UCMDialCommon.canDialOut(0, mContext, info.mCallNumber))
                    return;
                UCMConfig.instance().setCallInfo(info);
                DialUtils.directDial(false, mContext, info.mCallNumber, accountId, isVideo, true);
            }
        });
    }

    /**
     * Hides the detail layout behind the loading view, then picks the request. Immediate meetings
     * take priority over office, video and audio. Every request reports to mObjectRequestResult.
     * It runs at startup and on each "updateMeetingDetail" event.
     */
    public void requestDetail() {
        mAllDetailLayout.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        if (mAllInviteLayout != null) {
            mAllInviteLayout.showLoading();
        }
        if (isImm) {
            HttpManager.instance(mContext).getWaveConferences(0, isHistory, mId, mObjectRequestResult);
            return;
        }
        if (isOfficeMeeting) {
            HttpManager.instance(mContext).getOfficeMeetingDetail(mId, isHistory, mObjectRequestResult);
        } else if (isVideoConf) {
            HttpManager.instance(mContext).getVideoMeetingDetail(0, isHistory, mId, mObjectRequestResult);
        } else {
            HttpManager.instance(mContext).getAudioMeetingDetail(0, isHistory, mId, mObjectRequestResult);
        }
    }

    /**
     * Shared by all four delete requests. Result codes -204 and -143 show the code_204_cancel
     * text, and other codes show the ErrorCode text. Success closes the page.
     */
    private HttpManager.ObjectRequestResult mDeleteRequestResult = new HttpManager.ObjectRequestResult() {
        @Override
        public void onRequestError(String error) {
            ErrorCode.error(mContext);
            dismissLoading();
        }

        @Override
        public void onRequestSuccess(Object object, int resultCode) {
            if (mContext == null || mContext.isDestroyed())
                return;

            dismissLoading();
            if (resultCode == 0) {
                Toast.makeText(mContext, R.string.delete_meeting_success, Toast.LENGTH_LONG).show();
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            } else {
                String error;
                if (resultCode == -204 || resultCode == -143) {
                    error = mContext.getResources().getString(R.string.code_204_cancel);
                } else {
                    error = ErrorCode.getError(mContext, resultCode);
                }
                Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * Stores the loaded detail with a cast chosen by the flags, then calls setData. A non-zero
     * code only shows a toast, leaving the loading view over the hidden detail.
     */
    private HttpManager.ObjectRequestResult mObjectRequestResult = new HttpManager.ObjectRequestResult() {
        @Override
        public void onRequestError(String error) {
            ErrorCode.error(mContext);
            mLoadingView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestSuccess(Object object, int resultCode) {
            if (resultCode == 0) {
                if (isOfficeMeeting) {
                    // Office details are video-shaped, so isVideoConf must be true before setData
                    // picks its branch.
                    isVideoConf = true;
                    mVideoDetailEntity = (VideoMeetingDetailEntity) object;
                } else if (isVideoConf) {
                    mVideoDetailEntity = (VideoMeetingDetailEntity) object;
                } else {
                    mAudioDetailEntity = (AudioMeetingDetailEntity) object;
                }

                setData();
                mLoadingView.setVisibility(View.GONE);
                mAllDetailLayout.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(mContext, ErrorCode.getError(mContext, resultCode), Toast.LENGTH_LONG).show();
            }

        }
    };

    AbstractChatMessageListenerImpl messageListener = new AbstractChatMessageListenerImpl() {
        @Override
        public void onConferenceInfo(int accountId, ConfInfoEntity confInfo) {
            super.onConferenceInfo(accountId, confInfo);

            List<ConfInfoEntity.ConfBean> confList = confInfo.getConfList();
            if (confList.size() > 0) {
                // Only the first conference in the answer is read. Any message count above zero
                // counts as chat history.
                hasChatHistory = confList.get(0).getMsgCount() > 0;
                if (isHistory && mIsMeCreate && getParentFragment() instanceof MeetingDetailTabFragment) {
                    ((MeetingDetailTabFragment) getParentFragment()).setActionbarForwardButtonEnabled(hasChatHistory);
                }
            }
        }

        @Override
        public void onConfSession(int accountId, ConfSessionEntity confSession) {
            super.onConfSession(accountId, confSession);
            // Error code 0 with a positive fromSessionId means a chat session is already bound, so
            // its name is shown instead of creating a new one.
            if (confSession.getErrorCode() == 0) {
                if (confSession.getFromSessionId() > 0) {
                    String errorMessage = String.format(mContext.getString(R.string.meeting_conf_session_exist), confSession.getFromSessionName());
                    Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
                } else {

                    createSession();
                }
            } else {
                String error = ErrorCode.getServerErrorCode(mContext, confSession.getErrorCode());
                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
            }
        }


    };

    private IMeetingListener mMeetingListener = new IMeetingListener() {
        @Override
        public void onMeetingListReload(String result) {

        }

        // When a pushed change reports the conference named like the displayed room as "idle", the
        // hosting activity is closed.
        @Override
        public void onConfChange(List<ConfChangeEntity.ConfBody> conferences) {
            if (conferences != null && conferences.size() > 0 && mRoomView != null) {
                for (ConfChangeEntity.ConfBody conferenceEntity : conferences) {

                    if (conferenceEntity.getName().equals(mRoomView.getText().toString()) && conferenceEntity.getStatus().equals("idle")) {
                        UCMLog.d(TAG, "meeting idle");
                        getActivity().finish();
                    }
                }
            }
        }
    };

    /**
     * The chat listener registered in onAttach is removed here, and the send component is
     * released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sendComponent != null) {
            sendComponent.onDestroy();
        }

        ChatManager.newInstance().unregisterChatMessageListener(messageListener);
    }

    /**
     * Unregistering here stops room and bus events from reaching views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IMListenerManage.instance().removeMeetingListener(mMeetingListener);
        MessageBus.getDefault().unregister(this);
    }

    /**
     * A bus message with action "updateMeetingDetail" reloads the detail while this view is
     * registered, which is from initRes until onDestroyView.
     */
    @Subscribe(action = "updateMeetingDetail")
    public void onUpdateMeetingDetail() {
        L.d(TAG, "onUpdateMeetingDetail: ");
        requestDetail();
    }
}
