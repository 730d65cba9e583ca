/*
 * Implements the instant-meeting screen, where the user picks a video or audio conference room,
 * picks host or member, enters a code if one is needed, and joins by dialing the room. On create,
 * the room list is loaded through HttpManager and the first room is selected. Its status is then
 * fetched, and that status decides which role and password controls appear. Joining checks for
 * active phone lines, authenticates through the video or audio account call, and hands off to
 * doCall for dialing. The selected state of the video/audio and host/member views acts as the mode
 * flags, together with the cached list and status entities and one shared loading dialog.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.bean.json.ListConfStatusEntity;
import com.cynonex.wave.ucm.bean.json.ListMultimediaConfStatusEntity;
import com.cynonex.wave.ucm.bean.json.McmAccountAuthAddrEntity;
import com.cynonex.wave.ucm.bean.json.MultimediaConfStatusEntity;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UCMBaseFragment;
import com.cynonex.wave.ucm.view.AppSwitch;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.BottomAlertDialog;
import com.cynonex.wave.ucm.view.dialog.MeetingNumPop;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.garnelio.common.Utils;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.event.PhoneEventHandler;
import com.garnelio.common.DialUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Works as its own click listener for the video/audio tabs, the host/member tabs, the room row and
 * the join button; onCreate must run first because every view and the loader are created there.
 */
public class InstantFragment extends UCMBaseFragment implements View.OnClickListener {
    private static final String TAG = "InstantFragment";
    private Context mContext;
    private UCMActionBar mActionBar;
    private View mView;
    private View mRoomView, mIdentityView, mAllIdentityView, mMeetingTypeLayout;
    private EditText mPassword;
    private View mPasswordView;
    private ImageView mHostImage, mMemberImage, mVideoImage, mAudioImage, mHostBox, mMemberBox, mVideoBox,
            mAudioBox, mRoomStatus;
    private TextView mHostTextView, mMemberTextView, mVideoTextView, mAudioTextView, mRoomTextView, mPasswordTextView,
            mMeetingType;
    private View mVideoBgView, mAudioBgView, mHostBgView, mMemberBgView;
    private Button mInstantBtn;
    /**
     * Read from the "type" argument: 0 shows a fixed audio label, 1 a fixed video label, and any
     * other value shows the meeting-type chooser instead.
     */
    private int mType = 0;
    private UCMLoading mLoading;
    /**
     * Cancelling the loading dialog cancels the pending HttpManager request, so a dismissed loader
     * does not leave a request running in the background.
     */
    private DialogInterface.OnCancelListener mLoadingCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            HttpManager.instance(mContext).cancel();
        }
    };
    /**
     * Called by the room picker popup with the chosen room; it re-fetches that room's status
     * through the video or audio path, which resets the role and password controls for the new
     * room.
     */
    private MeetingNumPop.MeetingNumCallBack mMeetingCallBack = new MeetingNumPop.MeetingNumCallBack() {
        @Override
        public void callBack(boolean isVideo, MeetingNumPop.MeetingType type) {
            if (isVideo) {
                getMultimediaConfStatus(type.number, type.isBusy);
            } else {
                getAudioConfStatus(type.number, type.isBusy);
            }
        }
    };
    private MeetingNumPop mMeetingNumPop;
    private AppSwitch mSwitch;
    private RelativeLayout mAccountActiveLayout;
    /**
     * Last room lists from the server; onClick uses them to fill the room picker, and a null list
     * means the picker does not open.
     */
    private ListMultimediaConfStatusEntity mVideoConf;
    private ListConfStatusEntity mAudioConf;
    /**
     * Status of the currently shown room, written by both status fetches; getConfAccountAuth
     * returns early while it is null, and the member tab uses its pincode flag.
     */
    private MultimediaConfStatusEntity mMultimediaConfStatusEntity;

    /**
     * Returns the view already inflated in onCreate, so every call gives back the same view
     * instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mView;
    }

    /**
     * Builds the whole view tree here rather than in onCreateView, which is why onCreateView only
     * returns mView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mView = LayoutInflater.from(mContext).inflate(R.layout.ucm_instance_meeting, null);
        setSpace(mView);
        Bundle bundle = getArguments();
        // Precondition: arguments must be set, since getInt is called on the bundle without a null
        // check.
        mType = bundle.getInt("type");
        mMeetingTypeLayout = mView.findViewById(R.id.instant_meeting_layout_meeting_type);
        mMeetingType = mView.findViewById(R.id.instant_meeting_meeting_type);
        // Example: type 1 shows the "video" label and hides the chooser, while type 2 hides the
        // label and shows the chooser.
        if (mType == 0 || mType == 1) {
            mMeetingType.setText(mType == 0 ? R.string.audio : R.string.video);
            mMeetingType.setVisibility(View.VISIBLE);
            mMeetingTypeLayout.setVisibility(View.GONE);
        } else {
            mMeetingType.setVisibility(View.GONE);
            mMeetingTypeLayout.setVisibility(View.VISIBLE);
        }
        mActionBar = mView.findViewById(R.id.me_info_action_bar);
        mLoading = new UCMLoading(mContext, mLoadingCancelListener);
        mPasswordView = mView.findViewById(R.id.instant_layout_password);
        mPassword = mView.findViewById(R.id.instant_ed_password);
        mPasswordTextView = mView.findViewById(R.id.instance_tv_password);
        mIdentityView = mView.findViewById(R.id.instant_view_identity);
        mAllIdentityView = mView.findViewById(R.id.instant_meeting_middle);
        mInstantBtn = mView.findViewById(R.id.instant_bt_join);
        mActionBar = mView.findViewById(R.id.instant_meeting_action_bar);
        mActionBar.setLeftOption(R.mipmap.icon_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mActionBar.setTitle(R.string.instant_meeting);
        mVideoBgView = mView.findViewById(R.id.instant_layout_video);
        mAudioBgView = mView.findViewById(R.id.instant_layout_audio);
        mHostBgView = mView.findViewById(R.id.instant_layout_host);
        mMemberBgView = mView.findViewById(R.id.instant_layout_member);
        mHostImage = mView.findViewById(R.id.instant_iv_host);
        mMemberImage = mView.findViewById(R.id.instant_iv_member);
        mVideoImage = mView.findViewById(R.id.instant_iv_video);
        mAudioImage = mView.findViewById(R.id.instant_iv_audio);
        mHostBox = mView.findViewById(R.id.instant_host_box);
        mMemberBox = mView.findViewById(R.id.instant_member_box);
        mVideoBox = mView.findViewById(R.id.instant_video_box);
        mAudioBox = mView.findViewById(R.id.instant_audio_box);
        mHostTextView = mView.findViewById(R.id.instant_tv_host);
        mMemberTextView = mView.findViewById(R.id.instant_tv_member);
        mVideoTextView = mView.findViewById(R.id.instant_tv_video);
        mAudioTextView = mView.findViewById(R.id.instant_tv_audio);
        mRoomView = mView.findViewById(R.id.instant_meeting_layout_room);
        mRoomTextView = mView.findViewById(R.id.instant_tv_room);
        mRoomStatus = mView.findViewById(R.id.instance_room_state);
        mSwitch = mView.findViewById(R.id.camera_switch);
        // The camera switch starts from the saved preference; getMcmAccountAuth writes it back
        // only after a successful video authentication.
        mSwitch.setChecked(SharePreferenceUtil.iSVideoSwitch(mContext));
        mAccountActiveLayout = mView.findViewById(R.id.instance_meeting_layout_camera);
        // Tapping anywhere on the camera row flips the switch, so the row acts as one large
        // toggle.
        mAccountActiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwitch.setChecked(!mSwitch.isChecked());
            }
        });
        mVideoBgView.setOnClickListener(this);
        mAudioBgView.setOnClickListener(this);
        mHostBgView.setOnClickListener(this);
        mMemberBgView.setOnClickListener(this);
        mInstantBtn.setOnClickListener(this);
        mRoomView.setOnClickListener(this);
        // Types 1 and 2 try video conferences first and fall back to audio ones
        if (mType == 1 || mType == 2) {
            listMultimediaConfStatus(true);
        } else {
            listConfStatus();
        }
    }

    /**
     * Precondition: the host activity must be a HomeActivity, because the context is cast to it to
     * show the tab bar again when this screen's view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((HomeActivity) mContext).setTableBarVisibility(true);
    }

    /**
     * Closes the loader if a request is still pending when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    /**
     * Loads the audio conference rooms, switches the screen to audio mode and fetches the first
     * room's status. It is also the fallback when the video list comes back empty on first load.
     */
    private void listConfStatus() {
        if (!mLoading.isShowing()) {
            mLoading.show();
        }
        HttpManager.instance(mContext).listConfStatus(0, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestSuccess(Object object, int error_code) {
                dismissLoading();
                // On a server error code the screen stays in its previous mode and the cached
                // audio list is left as it was.
                if (error_code != 0) {
                    Toast.makeText(mContext, ErrorCode.getError(mContext, error_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                mAudioConf = (ListConfStatusEntity) object;
                List<ListConfStatusEntity.Conference> audioConferences = mAudioConf.getConference();
                // Audio mode is selected only when at least one room exists, so an empty list
                // leaves both tabs unselected on first load and blocks joining.
                if (audioConferences != null && audioConferences.size() > 0) {
                    selectVideo(false);
                    ListConfStatusEntity.Conference audioConference = audioConferences.get(0);
                    // A room with an attend count above zero is shown as busy through the room
                    // status icon.
                    getAudioConfStatus(audioConference.getExtension(), audioConference.getAttend_count() > 0);
                } else {
                    Toast.makeText(mContext, R.string.conf_no_type, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestError(String error) {
                dismissLoading();
                ErrorCode.error(mContext, true);
            }
        });
    }

    /**
     * isFirst is true only on the initial load from onCreate. In that case an empty video list
     * falls through to the audio list instead of showing the "no conference" message.
     */
    private void listMultimediaConfStatus(boolean isFirst) {
        mLoading.show();
        HttpManager.instance(mContext).listMultimediaConfStatus(0, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestSuccess(Object object, int error_code) {
                // Any nonzero error code closes the loader and reports the server error.
                if (error_code == 0) {
                    mVideoConf = (ListMultimediaConfStatusEntity) object;
                    List<ListMultimediaConfStatusEntity.MultimediaConf> videoConferences =
                            mVideoConf.getMultimedia_conf();
                    // Selecting video mode also shows the camera row; the loader stays up while
                    // the first room's status is fetched.
                    if (videoConferences != null && videoConferences.size() > 0) {
                        selectVideo(true);
                        ListMultimediaConfStatusEntity.MultimediaConf number = videoConferences.get(0);
                        getMultimediaConfStatus(number.getConf_number(), number.getAttend_count() > 0);
                    } else if (isFirst) {
                        listConfStatus();
                    } else {
                        dismissLoading();
                        Toast.makeText(mContext, R.string.conf_no_type, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dismissLoading();
                    Toast.makeText(mContext, ErrorCode.getError(mContext, error_code), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestError(String error) {
                dismissLoading();
                ErrorCode.error(mContext);
            }
        });
    }

    /**
     * Null-checked because onDestroy may call it, and it only dismisses when the loader is
     * actually showing.
     */
    private void dismissLoading() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    /**
     * Fetches one video room's status and shows the role area with "member" selected. The password
     * row is visible only when the room reports pincode "yes".
     */
    private void getMultimediaConfStatus(String number, boolean isBusy) {
        if (!mLoading.isShowing()) {
            mLoading.show();
        }
        HttpManager.instance(mContext).getMultimediaConfStatus(0, number, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestSuccess(Object object, int error_code) {
                dismissLoading();
                // The room number, busy state and empty password are applied before the error code
                // is checked, so they update even when the status request fails.
                mAllIdentityView.setVisibility(View.VISIBLE);
                mIdentityView.setVisibility(View.VISIBLE);
                mRoomTextView.setText(number);
                mRoomStatus.setSelected(isBusy);
                mPassword.setText("");
                if (error_code == 0) {
                    MultimediaConfStatusEntity entity = (MultimediaConfStatusEntity) object;
                    mMultimediaConfStatusEntity = entity;
                    // A failed status leaves mMultimediaConfStatusEntity pointing at the previous
                    // room's status.
                    boolean pincode = "yes".equals(entity.getPincode());
                    selectHost(false);
                    mPasswordView.setVisibility(pincode ? View.VISIBLE : View.GONE);
                } else {
                    Toast.makeText(mContext, ErrorCode.getError(mContext, error_code), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestError(String error) {
                dismissLoading();
                ErrorCode.error(mContext);
            }
        });
    }

    /**
     * Stores the call details in UCMConfig before dialing, so whatever handles the call can read
     * the subject and the host flag.
     */
    private void doCall(boolean isVideo, String subject, String extension, boolean isAdmin, boolean isVideoSwitch) {
        // Call type 1 marks a video conference and 2 an audio one.
        int callType = isVideo ? 1 : 2;
        UCMConfig.instance().setCallInfo(new UCMConfig.CallInfo(subject, callType, extension, isAdmin, false));
        DialUtils.directDial(false, mContext, extension, 0, isVideoSwitch, false);
    }

    /**
     * Audio counterpart of getMultimediaConfStatus; the response is parsed into the same
     * MultimediaConfStatusEntity type. It decides from the pincode and admin_pincode flags whether
     * to show the role chooser and the password row.
     */
    private void getAudioConfStatus(String number, boolean isBusy) {
        HttpManager.instance(mContext).getAudioConfStatus(0, number, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestSuccess(Object object, int error_code) {
                dismissLoading();
                mRoomTextView.setText(number);
                mRoomStatus.setSelected(isBusy);
                mPassword.setText("");
                if (error_code == 0) {
                    MultimediaConfStatusEntity entity = (MultimediaConfStatusEntity) object;
                    mMultimediaConfStatusEntity = entity;
                    // No member code and no host code: the whole identity area is hidden and the
                    // user joins without a code.
                    if ("no".equals(entity.getPincode()) && "no".equals(entity.getAdmin_pincode())) {
                        mAllIdentityView.setVisibility(View.GONE);
                    } else if ("yes".equals(entity.getPincode()) && "no".equals(entity.getAdmin_pincode())) {
                        mIdentityView.setVisibility(View.GONE);
                        mAllIdentityView.setVisibility(View.VISIBLE);
                        selectHost(false);
                        mPasswordView.setVisibility(View.VISIBLE);
                    } else if ("yes".equals(entity.getPincode()) && "yes".equals(entity.getAdmin_pincode())) {
                        selectHost(false);
                        mAllIdentityView.setVisibility(View.VISIBLE);
                        mIdentityView.setVisibility(View.VISIBLE);
                        mPasswordView.setVisibility(View.VISIBLE);
                    } else {
                        mAllIdentityView.setVisibility(View.VISIBLE);
                        mIdentityView.setVisibility(View.VISIBLE);
                        mPasswordView.setVisibility(View.GONE);
                        selectHost(false);
                    }
                } else {
                    Toast.makeText(mContext, ErrorCode.getError(mContext, error_code), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestError(String error) {
                dismissLoading();
                ErrorCode.error(mContext);
            }
        });
    }

    /**
     * Sets every visual piece of the video/audio tabs from one flag. instantMeeting and onClick
     * later read mVideoBgView and mAudioBgView's selected state as the current mode.
     */
    private void selectVideo(boolean isVideo) {
        mAccountActiveLayout.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        mVideoBgView.setSelected(isVideo);
        mAudioBgView.setSelected(!isVideo);
        mVideoBox.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        mAudioBox.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        mVideoImage.setSelected(isVideo);
        mAudioImage.setSelected(!isVideo);
        mVideoTextView.setSelected(isVideo);
        mAudioTextView.setSelected(!isVideo);
    }

    /**
     * Sets the host/member tabs from one flag and relabels the field as host code or password.
     * mHostBgView's selected state is what the authentication methods send as the role.
     */
    private void selectHost(boolean isHost) {
        mHostBgView.setSelected(isHost);
        mMemberBgView.setSelected(!isHost);
        mHostBox.setVisibility(isHost ? View.VISIBLE : View.GONE);
        mMemberBox.setVisibility(isHost ? View.GONE : View.VISIBLE);
        mHostImage.setSelected(isHost);
        mMemberImage.setSelected(!isHost);
        mHostTextView.setSelected(isHost);
        mMemberTextView.setSelected(!isHost);
        mPasswordTextView.setText(isHost ? R.string.host_code : R.string.password);
        // Clears the field so a code typed for one role is not sent for the other.
        mPassword.setText("");
    }

    /**
     * Authenticates for a video room, using the room text, the host tab state and the password if
     * its row is visible. It dials only when the server answers with error code 0 and the room is
     * not locked to this user.
     */
    private void getMcmAccountAuth() {
        String conf = mRoomTextView.getText().toString();
        boolean isShowPassword = mPasswordView.getVisibility() == View.VISIBLE;
        String password = mPassword.getText().toString();
        // An empty password is rejected locally only when the row is visible; a hidden row sends
        // an empty string.
        if (isShowPassword && TextUtils.isEmpty(password)) {
            Toast.makeText(mContext, R.string.password_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        String host = isShowPassword ? password : "";
        // Example: host selected sends role 1, member sends 0.
        boolean admin = mHostBgView.isSelected();
        HttpManager.instance(mContext).getMcmAccountAuth(0, conf, host, UCMConfig.instance().getAccount(0),
                "", admin ? 1 : 0, new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestSuccess(Object object, int error_code) {
                        if (error_code == 0) {
                            // The camera choice is saved only on success and is passed to the
                            // dialer as the video switch flag.
                            boolean videoSwitch = mSwitch.isChecked();
                            SharePreferenceUtil.setVideoSwitch(mContext, videoSwitch);
                            McmAccountAuthAddrEntity entity = (McmAccountAuthAddrEntity) object;
                            // This message is shown in addition to the call, not instead of it.
                            if ("host exists".equals(entity.getDescription())) {
                                Toast.makeText(mContext, R.string.moderator_as_participant, Toast.LENGTH_SHORT).show();
                            }
                            // A locked room blocks only users whose returned role is not "admin";
                            // admins still dial in.
                            if ("yes".equals(entity.getIs_locked()) && !"admin".equals(entity.getRole())) {
                                Toast.makeText(mContext, R.string.conf_lock, Toast.LENGTH_LONG).show();
                            } else {
                                doCall(true, entity.getSubject(), conf, "admin".equals(entity.getRole()), videoSwitch);
                            }
                        } else if (error_code == -9 || error_code == -52) {
                            Toast.makeText(mContext, R.string.password_error, Toast.LENGTH_SHORT).show();
                            UCMLog.d(TAG, "getMcmAccountAuth password error!");
                        } else {
                            Toast.makeText(mContext, ErrorCode.getError(mContext, error_code), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onRequestError(String error) {
                        ErrorCode.error(mContext);
                    }
                });
    }

    /**
     * Authenticates for an audio room. Whether a password is needed depends on the cached status
     * flags and the selected role, not on the password row's visibility.
     */
    private void getConfAccountAuth() {
        String conf = mRoomTextView.getText().toString();
        MultimediaConfStatusEntity entity = mMultimediaConfStatusEntity;
        // Nothing happens if no room status has loaded yet.
        if (entity == null) {
            return;
        }
        boolean pincode = "yes".equals(entity.getPincode());
        boolean admin_pincode = "yes".equals(entity.getAdmin_pincode());
        int role;
        String password = mPassword.getText().toString();
        // With a host code, host selection sends role 1 and always needs a password. A member
        // needs one only if the room also has a member code.
        if (admin_pincode) {
            role = mHostBgView.isSelected() ? 1 : 0;
            if (mHostBgView.isSelected() || pincode) {
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(mContext, R.string.password_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // Example: admin_pincode "yes", pincode "no" and member selected sends role 0 with
                // an empty password, whatever was typed.
                password = "";
            }
        } else {
            // Without a host code the role is always member, even if the host tab was selected.
            role = 0;
            if (pincode) {
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(mContext, R.string.password_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                password = "";
            }
        }
        mLoading.show();
        // Copied into a variable that is never reassigned, because role is set in branches and so
        // cannot be captured by the anonymous callback below.
        int requestedRole = role;
        HttpManager.instance(mContext).getConfAccountAuth(0, conf, password, UCMConfig.instance().getAccount(0),
                "", role, new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestSuccess(Object object, int error_code) {
                        dismissLoading();
                        if (error_code == 0) {
                            McmAccountAuthAddrEntity entity = (McmAccountAuthAddrEntity) object;
                            if ("host exists".equals(entity.getDescription())) {
                                Toast.makeText(mContext, R.string.moderator_as_participant, Toast.LENGTH_SHORT).show();
                            }
                            // The lock check uses the role that was requested, not one returned by
                            // the server as in the video path.
                            if ("yes".equals(entity.getIs_locked()) && requestedRole == 0) {
                                Toast.makeText(mContext, R.string.conf_lock, Toast.LENGTH_LONG).show();
                            } else {
                                // The audio path always passes false as the video switch flag.
                                doCall(false, entity.getSubject(), conf, requestedRole == 1, false);
                            }
                        } else if (error_code == -9 || error_code == -52) {
                            Toast.makeText(mContext, R.string.password_error, Toast.LENGTH_SHORT).show();
                            UCMLog.d(TAG, "getMcmAccountAuth password error!");
                        } else {
                            Toast.makeText(mContext, ErrorCode.getError(mContext, error_code), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onRequestError(String error) {
                        dismissLoading();
                        ErrorCode.error(mContext);
                    }
                });
    }

    /**
     * Returns true when no phone line is in use. Otherwise it shows a confirmation dialog and
     * returns false, and the dialog's confirm button starts the meeting itself.
     */
    private boolean isIdleLine() {
        if (LineStatusBase.instance().getAllLine().isEmpty()) {
            return true;
        }
        final BottomAlertDialog dialog = new BottomAlertDialog(mContext);
        dialog.setSureRes(R.string.create, true);
        dialog.setTitles(R.string.call_hangup_other);
        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lines are read again at confirm time, because they may have ended while the
                // dialog was open.
                List<LineObj> lineObjs = LineStatusBase.instance().getAllLine();
                if (lineObjs.isEmpty()) {
                    instantMeeting();
                    dialog.dismiss();
                    return;
                }
                // Sends an END_LINE event for every active line before starting the meeting.
                for (LineObj obj : lineObjs) {
                    PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.END_LINE, obj.getLineId());
                }
                instantMeeting();
                dialog.dismiss();
            }
        });
        dialog.show();
        return false;
    }

    /**
     * Shared join path for the join button and the hang-up dialog; it picks video or audio
     * authentication from the selected tab.
     */
    private void instantMeeting() {
        // Repeated taps that Utils.isFastDoubleClick reports within the given interval are
        // ignored, so one join does not send two auth requests.
        if (Utils.isFastDoubleClick(1000)) {
            return;
        }
        String number = mRoomTextView.getText().toString();
        // UCMDialCommon.canDialOut can veto dialing the room number before any request is sent.
        if (!UCMDialCommon.canDialOut(0, mContext, number)) {
            return;
        }
        // With neither tab selected (no rooms loaded) joining does nothing.
        boolean isVideo = mVideoBgView.isSelected();
        if (!isVideo && !mAudioBgView.isSelected()) {
            return;
        }
        if (isVideo) {
            getMcmAccountAuth();
        } else {
            getConfAccountAuth();
        }
    }

    /**
     * Dispatches on view id. Tapping a tab that is already selected returns early, so the room
     * list is not reloaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.instant_layout_video:
                if (mVideoBgView.isSelected()) {
                    return;
                }
                listMultimediaConfStatus(false);
                break;
            case R.id.instant_layout_audio:
                if (mAudioBgView.isSelected()) {
                    return;
                }
                listConfStatus();
                break;
            // Choosing host always shows the password row, since a host must enter the host code.
            case R.id.instant_layout_host:
                selectHost(true);
                mPasswordView.setVisibility(View.VISIBLE);
                break;
            case R.id.instant_layout_member:
                selectHost(false);
                // Choosing member restores the row from the cached status; before any status
                // loads, the row keeps whatever visibility it had.
                if (mMultimediaConfStatusEntity != null) {
                    mPasswordView.setVisibility("yes".equals(mMultimediaConfStatusEntity.getPincode()) ? View.VISIBLE : View.GONE);
                }
                break;
            case R.id.instant_bt_join:
                // If other lines are active, isIdleLine shows its dialog and the meeting starts
                // only from that dialog.
                if (isIdleLine()) {
                    instantMeeting();
                }
                break;
            case R.id.instant_meeting_layout_room:
                // The room picker lists every room of the current mode and is anchored to the
                // bottom of the window through the action bar view. Choosing a room returns
                // through mMeetingCallBack.
                boolean isVideo = mVideoBgView.isSelected();
                if (!isVideo && !mAudioBgView.isSelected()) {
                    return;
                }
                List<MeetingNumPop.MeetingType> types = new ArrayList<>();
                if (isVideo) {
                    if (mVideoConf != null) {
                        List<ListMultimediaConfStatusEntity.MultimediaConf> videoConferences =
                                mVideoConf.getMultimedia_conf();
                        // An empty or missing room list opens no picker.
                        if (videoConferences == null || videoConferences.size() <= 0) {
                            return;
                        }
                        for (ListMultimediaConfStatusEntity.MultimediaConf conference : videoConferences) {
                            MeetingNumPop.MeetingType type = new MeetingNumPop.MeetingType();
                            type.number = conference.getConf_number();
                            type.isBusy = conference.getAttend_count() > 0;
                            types.add(type);
                        }
                        // The true/false argument tells the popup and its callback which mode the
                        // rooms belong to.
                        mMeetingNumPop = new MeetingNumPop(mContext, true, types, mMeetingCallBack);
                        mMeetingNumPop.showAtLocation(mActionBar, Gravity.BOTTOM, 0, 0);
                    }
                } else if (mAudioBgView.isSelected()) {
                    if (mAudioConf != null) {
                        List<ListConfStatusEntity.Conference> audioConferences = mAudioConf.getConference();
                        if (audioConferences == null || audioConferences.size() <= 0) {
                            return;
                        }
                        for (ListConfStatusEntity.Conference conference : audioConferences) {
                            MeetingNumPop.MeetingType type = new MeetingNumPop.MeetingType();
                            type.number = conference.getExtension();
                            type.isBusy = conference.getAttend_count() > 0;
                            types.add(type);
                        }
                        mMeetingNumPop = new MeetingNumPop(mContext, false, types, mMeetingCallBack);
                        mMeetingNumPop.showAtLocation(mActionBar, Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
        }
    }

    /**
     * Lets the host activity close an open room picker on back; it returns true only when it
     * dismissed one.
     */
    public boolean onBackPressed() {
        if (mMeetingNumPop != null && mMeetingNumPop.isShowing()) {
            mMeetingNumPop.dismiss();
            return true;
        }
        return false;
    }
}
