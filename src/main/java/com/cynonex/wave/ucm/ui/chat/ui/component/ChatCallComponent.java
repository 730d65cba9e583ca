/*
 * Handles calls started from a chat screen. For a one-to-one chat it opens a bottom sheet that can
 * make an audio or video call, copy the text, add a contact or open the dialer. For a group
 * session it finds the conference bound to the session, then either opens member selection to
 * start a meeting or offers to join the existing one. The lookup uses the getBindConf IM request
 * when both isFP10 checks pass; otherwise it sends the getImConfInfo HTTP request, which
 * HttpCallback handles. Starting or joining stores a CallParameter in mParameter, asks the user to
 * hang up if any line exists, and then endCallAndLaunch dials, joins by link, or creates the
 * meeting and binds it to the session.
 */
package com.cynonex.wave.ucm.ui.chat.ui.component;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.BindConf;
import com.cynonex.im.sdk.entity.LockConfSession;
import com.cynonex.wave.ucm.common.DialerNumberUtils;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.listener.JoinMeetingByLinkImpl;
import com.cynonex.wave.ucm.model.CallModel;
import com.cynonex.wave.ucm.model.JoinMeetingByLinkCallBack;
import com.cynonex.wave.ucm.model.JoinMeetingController;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatJoinGroupMeetingDialog;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatGroupConferenceThemeEditFragment;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.PersonalContactModifyActivity;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.bean.InviteData;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;
import com.cynonex.wave.ucm.ui.schedule.entity.EmailEntity;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleMeetingModel;
import com.cynonex.wave.ucm.ui.schedule.util.ScheduleHelper;
import com.cynonex.wave.ucm.view.dialog.BottomAlertDialog;
import com.cynonex.wave.ucm.view.dialog.BottomDialog;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.manager.PhoneService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the cancel listener so that a cancel of the loading dialog marks the pending HTTP
 * result as unwanted.
 */
public class ChatCallComponent implements DialogInterface.OnCancelListener {

    public static final String TAG = "ChatCallComponent";
    /**
     * Built with this component as its cancel listener, so cancelling it runs onCancel and sets
     * isCanceled.
     */
    private final UCMLoading mLoading;
    /**
     * The activity that all dialogs, requests and dials use; destroy sets it to null, and toast,
     * getConfTheme and isIdleLine check for that.
     */
    private Activity mContext;
    /**
     * Replaced on every showNumberCall; the button lambdas read the field when clicked, so they
     * dismiss whichever dialog is current at that moment.
     */
    private BottomDialog mDialog;
    /**
     * Action strings are sent as the "action" request parameter and are also stored in
     * HttpCallback to choose how the response is handled.
     */
    public static final String ACTION_GET_IM_CONF_INFO = "getImConfInfo";
    public static final String ACTION_CREATE_MEETING = "addMeetNowForGeneral";

    /**
     * Reset to false only when showLoading actually shows the dialog, set to true by onCancel, and
     * read by HttpCallback to drop results the user cancelled.
     */
    private boolean isCanceled;
    /**
     * Holds the last parameter built by a start or join callback; lockMeetingSession and
     * createGroupMeeting read it from here instead of taking it as an argument.
     */
    private CallParameter mParameter;

    public ChatCallComponent(Activity activity) {
        L.d(TAG, "ChatCallComponent constructor " + activity);

        L.d(TAG, "ChatCallComponent constructor " + this);
        mContext = activity;
        mLoading = new UCMLoading(activity, this);
    }

    /**
     * Type 2 takes the group session path; any other type looks up chatId in the IM account cache
     * and shows the call sheet. If no account is found, nothing is shown.
     */
    public void doCall(int type, long session, long chatId) {
        if (2 == type) {
            if (ChatHelper.isFP10(mContext) && HttpManager.instance(mContext).isUCMFp10()) {
                L.d(TAG, "Step1: query bound conference for the session");
                getBoundGroupConference(mContext, session);
            } else {
                queryChatGroupMeetingInfo(session);
            }
        } else {
            ContactCache cache = ContactCache.newCache();
            UCMContactAccount contactAccount = cache.getImAccounts().get(chatId);
            if (contactAccount != null) {
                // The dial extension is chosen for the local device id, and it is passed as the
                // number with isContact false, so audio and video calls dial it.
                String dialExtension = contactAccount.getDialExtension(IMContactCache.instance().getLocalDeviceId());
                String fullName = ContactHelper.fullName(mContext, contactAccount);
                showNumberCall(fullName, dialExtension, false);
            }
        }
    }

    /**
     * Sends getBindConf for account 0 with loading and toasts turned on. A failed request or a
     * null result ends here with only the toasts the builder configures.
     */
    private void getBoundGroupConference(Context context, long session) {
        new IMRequest.Builder<BindConf>()
                .with(context)
                .account(0)
                .response(BindConf.class)
                .showErrorToast(true)
                .showFailedToast(true)
                .showLoading(true)
                .handleSocketDisconnected(true)
                .action("getBindConf")
                .onRequestCallback(() -> IMSDK.instance(mContext).getBindConf(0, session, true))
                .onResponseCallback((success, response) -> {
                    if (success) {
                        BindConf bindConf = response.getResult();
                        if (bindConf != null) {
                            handleGroupConference(session, bindConf);
                        }
                    }
                })
                .build().send();
    }

    /**
     * An empty conf id means no meeting is bound, so member selection opens in mode 2; otherwise a
     * join dialog is offered.
     */
    private void handleGroupConference(long session, BindConf bindConf) {
        String confId = bindConf.getConfId();
        if (TextUtils.isEmpty(confId)) {
            // Clears earlier invite selections and the cache before the picker opens;
            // createGroupMeeting later copies its members from the same InviteComponent.
            InviteComponent.newInstance().clear();
            InviteCache.newCache().clear();

            InviteData data = new InviteData.Builder()
                    .mode(2)
                    .sessionId(session)
                    .build();
            InviteContactActivity.start(mContext, data);
            L.d(TAG, "the chat group don't exist meeting, will start meeting and select group member");
        } else {
            if (ChatHelper.isFP10(mContext)) {
                String publicURL = bindConf.getPublicURL();
                String innerURL = bindConf.getInnerURL();
                // The link join in endCallAndLaunch needs at least one of these URLs, so when both
                // are empty, the mapped text for code 525 is shown instead of a join dialog.
                if (TextUtils.isEmpty(publicURL) && TextUtils.isEmpty(innerURL)) {
                    L.w(TAG, "the session conference is creating, the public link and inner link don't generate");
                    toast(525);
                } else {
                    showJoinMeeting(session, bindConf);
                }
            } else {
                // Without isFP10 only the number is known, so the parameter gets no conf and
                // endCallAndLaunch dials the number directly.
                showJoinMeeting(confId, session);
            }
            L.d(TAG, "the chat group has exist meeting, will join meeting");
        }
    }

    /**
     * Prefills the theme editor with the default theme. The callback builds a create (non-direct)
     * parameter; when lines exist, the launch happens later from the hang-up confirmation button
     * instead of here.
     */
    public void startMeeting(long session) {
        String confName = getConfTheme();
        ChatGroupConferenceThemeEditFragment fragment = ChatGroupConferenceThemeEditFragment.newInstance(confName);
        fragment.show(mContext.getFragmentManager(), TAG);
        fragment.setOnConferenceThemeCallback(s -> {
            mParameter = new CallParameter();
            mParameter.directCall = false;
            mParameter.confTheme = s;
            mParameter.sessionId = session;

            if (isIdleLine(mParameter)) {
                endCallAndLaunch(mParameter);
            }
        });
    }

    /**
     * Returns an empty string after destroy; otherwise it formats the instant meeting string
     * resource with the user's own full name.
     */
    private String getConfTheme() {
        String content = "";
        if (mContext != null) {
            String fullName = ContactHelper.fullName(mContext, ContactCache.newCache().getMeAccount());
            content = String.format(mContext.getString(R.string.instant_meeting_by), fullName);
        }

        return content;
    }

    /**
     * Uses account 0.
     */
    public synchronized void showNumberCall(String fullName, String number, boolean isContact) {
        showNumberCall(0, fullName, number, isContact);
    }

    /**
     * Inflates a new sheet and BottomDialog on every call. The account argument only decides
     * whether adding a personal contact is allowed; every dial below uses account 0.
     */
    public synchronized void showNumberCall(int account, String fullName, String number, boolean isContact) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_chat_call, null, false);

        TextView tv_number = view.findViewById(R.id.tv_number);
        View layout_copy = view.findViewById(R.id.layout_copy);
        TextView btn_new_contact = view.findViewById(R.id.btn_new_contact);
        View btn_new_contact_line = view.findViewById(R.id.btn_new_contact_line);

        TextView btn_dtmf = view.findViewById(R.id.btn_dtmf);
        View btn_dtmf_line = view.findViewById(R.id.btn_dtmf_line);

        tv_number.setText(fullName);
        // With isContact false, only the audio and video buttons (subject to the video check)
        // remain, besides the text.
        layout_copy.setVisibility(isContact ? View.VISIBLE : View.GONE);
        btn_new_contact.setVisibility(isContact ? View.VISIBLE : View.GONE);
        btn_new_contact_line.setVisibility(isContact ? View.VISIBLE : View.GONE);
        btn_dtmf.setVisibility(isContact ? View.VISIBLE : View.GONE);
        btn_dtmf_line.setVisibility(isContact ? View.VISIBLE : View.GONE);

        // A tap on the sheet's root view, outside the buttons, closes it.
        view.setOnClickListener(v -> mDialog.dismiss());

        boolean enablePersonal = IMSDK.instance(mContext).enablePersonal(account);
        L.d(TAG, "showNumberCall isEnablePersonal: %b", enablePersonal);
        // Personal contacts turned off hides the new-contact button even when isContact is true.
        if (!enablePersonal) {
            btn_new_contact.setVisibility(View.GONE);
            btn_new_contact_line.setVisibility(View.GONE);
        }

        View btnVideo = view.findViewById(R.id.btn_call_video);
        View videoLine = view.findViewById(R.id.audio_video_divider);

        // Video is offered only when the video privilege for account 0 is enabled.
        if (WavePrivilegeHelper.enableVideoCall(0)) {
            btnVideo.setVisibility(View.VISIBLE);
            videoLine.setVisibility(View.VISIBLE);
        } else {
            btnVideo.setVisibility(View.GONE);
            videoLine.setVisibility(View.GONE);
        }

        btnVideo.setOnClickListener(v -> {
            // With isContact true, the fullName text itself is dialed (the same text that is
            // shown, copied and passed to the dialer); otherwise the number argument is dialed.
            callNumber(0, isContact ? fullName : number, true);
            mDialog.dismiss();
        });

        View btnAudio = view.findViewById(R.id.btn_call_audio);
        btnAudio.setOnClickListener(v -> {
            callNumber(0, isContact ? fullName : number, false);
            mDialog.dismiss();
        });

        View btnCopy = view.findViewById(R.id.btn_copy);
        btnCopy.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) mContext.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text/plain", fullName);
            clipboard.setPrimaryClip(clip);
            mDialog.dismiss();

            Toast.makeText(mContext, R.string.chat_copy_successfully, Toast.LENGTH_SHORT).show();
        });

        btn_new_contact.setOnClickListener(v -> {
            mDialog.dismiss();
            // The sheet closes either way, but the contact editor opens only when IM info for
            // account 0 exists.
            if (IMSDK.instance(mContext).getInfo(0) != null) {
                PersonalContactModifyActivity.start(mContext, fullName, true);
            }
        });

        btn_dtmf.setOnClickListener(v -> {
            mDialog.dismiss();
            // When any line is busy, it is first added to the call window, and then the dialer
            // opens with the text.
            if (LineStatusBase.instance().isAnyLineBusy()) {
                PhoneService.instance().addCallLineToWindow();
            }

            CallModel callModel = new CallModel(mContext);
            callModel.callDial(fullName, 0);
        });

        mDialog = new BottomDialog(mContext);
        mDialog.setContentView(view);
        L.i(TAG, " show callDialog");
        // The dialog was just created, so this check normally passes and shows it.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * doCallConf passes the resolved call info to the callback, which stores it globally before
     * the canDialOut check. Connect type 0 keeps the requested video flag; any other type turns
     * video off when isOnlyAudio(0) is true. For example, video true, type 1 and audio-only give
     * directDial with video false.
     */
    private void callNumber(int account, String number, boolean video) {
        UCMDialCommon.doCallConf(0, mContext, number, false, more -> {
            UCMConfig.instance().setCallInfo(more);
            boolean useAppLine = more.mConnectType == 0;
            String dialNumber = more.mCallNumber;

            // The check uses the original number, while dialNumber from the resolved info is what
            // is actually dialed.
            if (!UCMDialCommon.canDialOut(0, mContext, number)) {
                return;
            }

            if (useAppLine) {
                DialUtils.directDial(true, mContext, dialNumber, account, video, true);
            } else {
                if (HttpManager.instance(mContext).isOnlyAudio(0)) {
                    DialUtils.directDial(true, mContext, dialNumber, account, false, true);
                } else {
                    DialUtils.directDial(true, mContext, dialNumber, account, video, true);
                }
            }
        });
    }

    /**
     * Shows the conference number with a join button. Its parameter has no conf and no theme, so
     * directCall records a null subject.
     */
    private void showJoinMeeting(String conferenceNumber, long session) {
        DefaultDialog.Builder builder = new DefaultDialog.Builder(mContext)
                .setMessage(conferenceNumber)
                .setSubMessage(mContext.getString(R.string.chat_group_launch_conference_join))
                .setPositiveButtonText(mContext.getString(R.string.chat_join),
                        (view, id) -> {
                            mParameter = new CallParameter();
                            mParameter.directCall = true;
                            mParameter.confNum = conferenceNumber;
                            mParameter.sessionId = session;
                            if (isIdleLine(mParameter)) {
                                endCallAndLaunch(mParameter);
                            }
                        });
        DefaultDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Keeps the bindConf in the parameter so that endCallAndLaunch can compare device ids and fall
     * back to a link join.
     */
    private void showJoinMeeting(long session, BindConf bindConf) {
        ChatJoinGroupMeetingDialog joinDialog = new ChatJoinGroupMeetingDialog();
        joinDialog.setOnJoinGroupMeetingListener(v -> {
            mParameter = new CallParameter();
            mParameter.directCall = true;
            mParameter.confNum = bindConf.getConfId();
            mParameter.sessionId = session;
            mParameter.conf = bindConf;

            if (isIdleLine(mParameter)) {
                endCallAndLaunch(mParameter);
            }
        });
        joinDialog.show(mContext.getFragmentManager(), TAG);
    }

    /**
     * Returns true only when there are no lines at all. Otherwise it returns false, and the
     * confirmation button calls endCallAndLaunch itself, so callers launch only on true. After
     * destroy, it returns false and shows nothing, so no launch happens.
     */
    private boolean isIdleLine(CallParameter parameter) {
        LineStatusBase lineStatusBase = LineStatusBase.instance();
        if (lineStatusBase.getAllLine().isEmpty()) {
            return true;
        }

        if (mContext == null) {
            return false;
        }

        BottomAlertDialog dialog = new BottomAlertDialog(mContext);
        dialog.setSureRes(R.string.create, true);
        dialog.setTitles(R.string.call_hangup_other);
        dialog.setSureListener(v -> {
            dialog.dismiss();

            endCallAndLaunch(parameter);
        });
        dialog.show();
        return false;
    }

    /**
     * Loading stays up until HttpCallback dismisses it on error, on cancel or after handling the
     * getImConfInfo response.
     */
    private void queryChatGroupMeetingInfo(long session) {
        showLoading();

        Map<String, String> params = new HashMap<>();
        params.put("action", ACTION_GET_IM_CONF_INFO);
        params.put("chat_group_id", session + "");

        HttpManager manager = HttpManager.instance(mContext);
        manager.queryBindConf(0, params, new HttpCallback(this, ACTION_GET_IM_CONF_INFO, session));

        L.d(TAG, "request action: %s\nparameter: %s", ACTION_GET_IM_CONF_INFO, GsonUtil.toJson(params));
    }

    /**
     * First ends every line whose connect type is not 0 (lines with type 0 are left as they are),
     * then joins or creates according to the parameter.
     */
    private void endCallAndLaunch(CallParameter parameter) {
        LineStatusBase statusBase = LineStatusBase.instance();
        for (LineObj lineObj : statusBase.getAllLine()) {
            if (lineObj.mConnectType != 0) {
                UCMLog.d(TAG, "endCallAndLaunch +++ END_LINE");
                DialUtils.endCall(lineObj.getLineId());
            }
        }

        L.d(TAG, "direct call: %b", parameter.directCall);
        if (parameter.directCall) {
            if (parameter.conf != null) {
                int localDeviceId = (int) IMContactCache.instance().getLocalDeviceId();
                int confDeviceId = parameter.conf.getDeviceId();

                // Example: local 5 and conf 5 gives true; local 5 and conf 7 gives false, so the
                // link is used; local 0 gives true whatever the conf id; a negative local id never
                // counts as local.
                boolean isLocalDomain = (localDeviceId == confDeviceId && localDeviceId > 0) || localDeviceId == 0;
                L.d(TAG, "localDeviceId: %d, confDeviceId: %d, is local domain: %b", localDeviceId, confDeviceId, isLocalDomain);
                if (isLocalDomain) {
                    directCall(parameter);
                } else {
                    String publicURL = parameter.conf.getPublicURL();
                    // The public link is preferred, and the inner link is used when it is empty;
                    // if both are empty, only an error is logged.
                    if (TextUtils.isEmpty(publicURL)) {
                        L.d(TAG, "the join meeting public link address is empty");
                        publicURL = parameter.conf.getInnerURL();
                    }

                    if (!TextUtils.isEmpty(publicURL)) {
                        JoinMeetingByLinkCallBack callBack = new JoinMeetingByLinkCallBack();
                        JoinMeetingController controller = new JoinMeetingController(mContext, new JoinMeetingByLinkImpl(callBack));

                        ContactCache cache = ContactCache.newCache();
                        UCMContactAccount meAccount = cache.getMeAccount();
                        String first_name = meAccount.getFirstName();
                        String last_name = meAccount.getLastName();
                        // The display name sent with the link join comes from the user's own
                        // account first and last name.
                        String displayName = ContactHelper.fullName(first_name, last_name);

                        controller.joinMeeting(publicURL, displayName, "", true);
                        L.d(TAG, "join meeting by meeting link address");
                    } else {
                        L.e(TAG, "the join meeting link address is empty !!! ");
                    }
                }
            } else {
                directCall(parameter);
            }
        } else {
            // With isFP10 the session is locked first and the meeting is created only if the lock
            // succeeds; otherwise it is created at once.
            if (ChatHelper.isFP10(mContext)) {
                lockMeetingSession();
            } else {
                createGroupMeeting();
            }
        }
    }

    /**
     * Locks mParameter.sessionId with the current time in milliseconds. If mParameter is null, no
     * request is sent.
     */
    private void lockMeetingSession() {
        L.d(TAG, " Step2: lock conference session");
        if (mParameter != null) {
            new IMRequest.Builder<LockConfSession>()
                    .with(mContext)
                    .action("lockConfSession")
                    .account(0)
                    .response(LockConfSession.class)
                    .showErrorToast(true)
                    .showFailedToast(true)
                    .failedMsg(mContext.getString(R.string.error_im_422))
                    .onRequestCallback(() -> IMSDK.instance(mContext).lockConfSession(0, System.currentTimeMillis(), mParameter.sessionId))
                    .onResponseCallback((success, response) -> {
                        L.d(TAG, "lockMeetingSession: %b", success);
                        if (success) {
                            createGroupMeeting();
                        }
                    }).build().send();
        }
    }

    /**
     * Binds the newly created number and reservation id to the session. There is no response
     * callback, so the outcome shows only as the configured toasts.
     */
    private void boundGroupConference(long session, String newConfNum, String reservationId) {
        L.d(TAG, "boundGroupConference: ");
        new IMRequest.Builder<BaseResponse>()
                .with(mContext)
                .account(0)
                .action("bindConfSession")
                .response(BaseResponse.class)
                .showLoading(false)
                .showFailedToast(true)
                .showErrorToast(true)
                .onRequestCallback(() -> IMSDK.instance(mContext)
                        .bindConfSession(0, session, newConfNum, reservationId))
                .build().send();
    }

    /**
     * Builds a JSON array with one member object for each selected account, contact and email,
     * then starts the meeting with the theme and session from mParameter.
     */
    private void createGroupMeeting() {
        if (mParameter == null) {
            L.e(TAG, "launch meeting parameter is null !!! ");
            return;
        }
        L.d(TAG, "Step3: create conference for the session");
        try {
            // The selections are copied into local lists before the component and cache are
            // cleared below; the loops read only these lists.
            ArrayList<UCMContactInfo> contacts = new ArrayList<>(InviteComponent.newInstance().getSelectedContacts());
            ArrayList<UCMContactAccount> accounts = new ArrayList<>(InviteComponent.newInstance().getSelectedAccounts());
            ArrayList<EmailEntity> emails = new ArrayList<>(InviteComponent.newInstance().getSelectedEmails());

            InviteComponent.newInstance().clear();
            InviteCache.newCache().clear();

            JSONArray array = new JSONArray();

            // process accounts
            for (UCMContactAccount contactAccount : accounts) {
                // The user's own account is left out of the member list.
                if (ContactHelper.isMe(contactAccount)) {
                    continue;
                }
                JSONObject accountObject = new JSONObject();
                // Account entries use the account number with special characters replaced, and the
                // location type comes from ScheduleMeetingModel.
                accountObject.put("member_extension", DialerNumberUtils.replaceSpecialCharacters(ContactHelper.getAccountNumber(contactAccount)));
                accountObject.put("email", ScheduleHelper.checkEmail(contactAccount.getEmail()));
                accountObject.put("first_name", contactAccount.getFirst_name());
                accountObject.put("last_name", contactAccount.getLast_name());
                accountObject.put("location", ScheduleMeetingModel.getLocationType(contactAccount));
                accountObject.put("is_admin", "no");
                array.put(accountObject);
            }

            // process contacts
            for (UCMContactInfo contactInfo : contacts) {
                L.i(TAG, "contact: %s", contactInfo.toString());
                JSONObject contactObject = new JSONObject();
                // Contact entries use the phone number and the fixed location "special".
                contactObject.put("member_extension", DialerNumberUtils.replaceSpecialCharacters(contactInfo.getPhoneNumber()));
                contactObject.put("email", ScheduleHelper.checkEmail(contactInfo.getEmail()));
                contactObject.put("first_name", contactInfo.getFirstName());
                contactObject.put("last_name", contactInfo.getLastName());
                contactObject.put("location", "special");
                contactObject.put("is_admin", "no");
                array.put(contactObject);
            }

            // process emails
            for (EmailEntity emailEntity : emails) {
                L.i(TAG, "entity: %s", emailEntity.toString());
                JSONObject emailObject = new JSONObject();
                // Email-only entries have an empty extension and empty names.
                emailObject.put("member_extension", "");
                emailObject.put("email", emailEntity.getEmail());
                emailObject.put("first_name", "");
                emailObject.put("last_name", "");
                emailObject.put("location", "special");
                emailObject.put("is_admin", "no");
                array.put(emailObject);
            }

            // The members are sent as the string form of the array.
            startChatGroupMeeting(mParameter.sessionId, array.toString(), mParameter.confTheme);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores call info with connect type 1, host true and the theme as subject, then places a call
     * to confNum through CallModel.
     */
    private void directCall(CallParameter parameter) {
        UCMConfig.CallInfo callInfo = new UCMConfig.CallInfo();
        callInfo.mConnectType = 1;
        callInfo.mCallNumber = parameter.confNum;
        callInfo.mSubject = parameter.confTheme;
        callInfo.isHost = true;

        UCMConfig.instance().setCallInfo(callInfo);

        CallModel model = new CallModel(mContext);
        model.doCall(parameter.confNum, 0, false, false, true);
    }

    /**
     * Returns before showing loading if canDialOut with no number fails. The reservation id is the
     * current time in milliseconds as a string, and the subject is the theme from the editor.
     */
    private void startChatGroupMeeting(long chatGroupID, String members, String confName) {
        if (!UCMDialCommon.canDialOut(0, mContext, null)) {
            return;
        }

        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("chat_group_id", String.valueOf(chatGroupID));
        params.put("reservation_id", String.valueOf(System.currentTimeMillis()));
        params.put("action", ACTION_CREATE_MEETING);
        params.put("members", members);
        params.put("is_sfu", "yes");
        params.put("strong_related", "yes");
        params.put("subject", confName);

        HttpManager httpManager = HttpManager.instance(mContext);
        // The short constructor gives the callback an empty confTheme; the session id is carried
        // so the bind step can use it.
        HttpCallback callback = new HttpCallback(this, ACTION_CREATE_MEETING, chatGroupID);
        httpManager.createChatMeeting(0, params, callback);

        L.d(TAG, "request action: %s,\nparameter: %s", ACTION_CREATE_MEETING, GsonUtil.toJson(params));
    }

    /**
     * Maps a server error code to text and shows it; it does nothing after destroy.
     */
    private void toast(int errorCode) {
        if (mContext != null) {
            String errorMsg = ErrorCode.getServerErrorCode(mContext, errorCode);
            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * isCanceled is reset only when the dialog was not already showing, so a cancel during an
     * earlier request remains in effect while that dialog stays up.
     */
    private void showLoading() {
        if (!mLoading.isShowing()) {
            mLoading.show();
            isCanceled = false;
        }
    }

    private void dismissLoading() {
        if (mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        isCanceled = true;
    }

    /**
     * After destroy, mContext is null. Code paths that do not check it may still run with it.
     */
    public void destroy() {
        // Dismisses loading while the activity is still set, then drops the activity reference.
        L.d(TAG, "ChatCallComponent destroy");
        dismissLoading();
        mContext = null;
    }

    /**
     * Keeps only a weak reference to the component, so a response that arrives after the component
     * is gone does nothing. It handles the response according to the stored action string.
     */
    private static class HttpCallback implements HttpManager.ObjectRequestResult {

        WeakReference<ChatCallComponent> reference;
        String action;
        String confTheme;
        long sessionId;
        String confNum;

        public HttpCallback(ChatCallComponent callback, String action, long sessionId) {
            this(callback, action, sessionId, "");
        }

        public HttpCallback(ChatCallComponent callback, String action, long sessionId, String confTheme) {
            this.reference = new WeakReference<>(callback);
            this.action = action;
            this.sessionId = sessionId;
            this.confTheme = confTheme;
        }

        /**
         * On a transport error it only dismisses loading, and only if the component is still
         * reachable.
         */
        @Override
        public void onRequestError(String error) {
            L.e(TAG, "http request error %s", error);

            if (reference != null) {
                ChatCallComponent component = reference.get();
                if (component != null) {
                    component.dismissLoading();
                }
            }
        }

        @Override
        public void onRequestSuccess(Object object, int errorCode) {
            L.d(TAG, "action: %s, retCode: %d", action, errorCode);
            if (reference != null) {
                ChatCallComponent component = reference.get();
                if (component != null) {
                    L.d(TAG, "the http request has canceled is %b", component.isCanceled);
                    // A cancelled request discards its response: loading closes and no dialog,
                    // picker or dial follows.
                    if (component.isCanceled) {
                        component.dismissLoading();
                        return;
                    }

                    // A getImConfInfo response with code 0: an empty nway_conf_num opens the
                    // picker, and any other value shows the join dialog. With a null response
                    // object, loading just closes.
                    if (ACTION_GET_IM_CONF_INFO.equals(action) && errorCode == 0) {
                        JSONObject jsonObject = (JSONObject) object;
                        JSONObject response = jsonObject.optJSONObject("response");
                        if (response != null) {
                            String confNum = response.optString("nway_conf_num");
                            String confType = response.optString("conf_type");
                            L.d_debug(TAG, "conf_num: %s, conf_type: %s", confNum, confType);

                            if (TextUtils.isEmpty(confNum)) {
                                InviteComponent.newInstance().clear();
                                InviteCache.newCache().clear();

                                InviteData data = new InviteData.Builder()
                                        .mode(2)
                                        .sessionId(sessionId)
                                        .build();
                                InviteContactActivity.start(component.mContext, data);
                                L.d(TAG, "the chat group don't exist meeting, will start meeting and select group member");
                            } else {
                                component.showJoinMeeting(confNum, sessionId);
                                L.d(TAG, "the chat group has exist meeting, will join meeting");
                            }
                        }

                        component.dismissLoading();
                    } else if (ACTION_CREATE_MEETING.equals(action) && (errorCode == 0 || errorCode == -131)) {
                        component.dismissLoading();

                        JSONObject jsonObject = (JSONObject) object;
                        JSONObject response = jsonObject.optJSONObject("response");
                        if (response != null) {
                            String newConfNum = response.optString("new_conf_num");
                            String reservationId = response.optString("reservation_id");

                            // Dials the new number as audio on account 0 after storing the
                            // resolved call info, in the same way callNumber does.
                            UCMDialCommon.doCallConf(0, component.mContext, newConfNum, true, more -> {
                                UCMConfig.instance().setCallInfo(more);
                                DialUtils.directDial(false, component.mContext, newConfNum, 0, false, true);
                            });

                            if (errorCode == -131) {
                                L.d(TAG, "the chat group has exist meeting, will call meeting");
                                return;
                            }

                            L.d(TAG, "Step4: binding the session conference ");
                            // Keeps the new number in this callback's confNum field before
                            // binding.
                            confNum = newConfNum;
                            component.boundGroupConference(sessionId, newConfNum, reservationId);
                        }
                    } else {
                        component.dismissLoading();
                        Activity context = component.mContext;
                        if (context != null) {
                            Toast.makeText(context, ErrorCode.getError(context, errorCode), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * A directCall of true means join confNum (with conf when it came from getBindConf); false
     * means create a meeting with confTheme. sessionId is set on both paths.
     */
    private static class CallParameter {
        String confNum;
        String confTheme;
        long sessionId;
        boolean directCall;
        BindConf conf;
    }
}
