/*
 * Builds a bottom menu of meeting actions for one conference participant, choosing which actions
 * appear from whether that participant is the local user, whether the local user is host, and the
 * line's audio, video and sharing state. The constructor reads the participant's endpoint and the
 * current line, fills a list of HostItem entries and hands it to the inner MeetingAdapter. The
 * adapter maps each item type to an icon and tags each row with that type. A row click reads the
 * tag back and runs one action: a HttpManager request, a phone event, the rename dialog, chat, or
 * a callback. It then dismisses the menu unless the action returned early. Server outcomes are
 * shown as toasts or error dialogs. Local mute and audio reconnect reach the caller through
 * IHostControlCallBack, and adding focus reaches it through OnFocusChangeCallback.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.bean.xml.Endpoint;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactResult;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatComponent;
import com.cynonex.wave.ucm.ui.chat.util.CheckOverlayWindowPermission;
import com.cynonex.wave.ucm.ui.phone.sfu2.VideoModel2;
import com.cynonex.wave.ucm.view.FixItemListView;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.PhoneAudioManager;
import com.garnelio.phone.event.PhoneEventHandler;
import com.garnelio.phone.manager.PhoneListenerManager;
import com.garnelio.phone.manager.PhoneService;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole menu is built once in the constructor, so the items reflect the participant and line
 * state at that moment and do not change while the menu is open.
 */
public class HostControlPop extends AbsBottomDialog {

    private static final String TAG = "HostControlPop";

    /**
     * Kept as a field so mCallBack can dismiss the dialog that raised it after the name passes
     * validation.
     */
    private InputDialog mRenameDialog;
    /**
     * Conference number used only by updateName; the click handlers pass the constructor's
     * conf_num directly.
     */
    private final String mConf;
    private final Context mContext;
    /**
     * Account passed to every HttpManager request; the value 1 also suppresses the chat item for
     * remote participants.
     */
    private final int mAccount;
    private final IHostControlCallBack mHostControlCallBack;
    /**
     * Key for getCurrentLine and for the phone event and audio manager calls.
     */
    private final int mLineId;
    private final User mUser;
    /**
     * Number of items in the built list, set once after building; remote participants seen by a
     * non-host without chat get 0.
     */
    private int mControlItemSize = 0;

    /**
     * Item type codes are stored in HostItem.type, set as a row tag by getView and switched on in
     * the click listener, so each value must stay distinct.
     */
    private static final int TYPE_TRANSFER = 0;//移交主持人
    private static final int TYPE_HOST_MUTED = 1;//主持人设置
    private static final int TYPE_KICK = 2;//踢人
    private static final int TYPE_RENAME = 3;//重命名
    private static final int TYPE_MUTE = 4;//静音
    private static final int TYPE_CHAT = 5;//私聊
    private static final int TYPE_CLOSE_OTHER_CAMERA = 6;//关闭他人摄像头
    private static final int TYPE_CLOSE_SELF = 7;//关闭本地摄像头
    private static final int TYPE_OPEN_OTHER_CAMERA = 8;//开启他人摄像头
    private static final int TYPE_OPEN_SELF_CAMERA = 9;//开启本地摄像头
    private static final int TYPE_VIDEO_FOCUS = 10;//视频聚焦
    private static final int TYPE_REMOVE_VIDEO_FOCUS = 11;//取消视频聚焦
    private static final int TYPE_PUT_DOWN_HANDS = 12;//讲话请求放下手
    private static final int TYPE_AUDIO_CONNECT = 13;//恢复独立音频播放

    /**
     * Optional listener, fired by changeFocusLayout only when focus is being added, before the
     * request is sent.
     */
    private OnFocusChangeCallback onFocusChangeCallback;

    /**
     * isHost selects the host-only items for remote participants and allows self-focus; confId is
     * only passed through to the server requests.
     */
    public HostControlPop(int lineId, int account, Context context, boolean isHost, final IHostControlCallBack controlCallBack, User user, String conf_num, String confId) {
        super(context);
        mContext = context;
        mAccount = account;
        mConf = conf_num;
        mLineId = lineId;
        mHostControlCallBack = controlCallBack;
        mUser = user;
        LineObj lineObj = getCurrentLine();
        HttpManager httpManager = HttpManager.instance(context);
        // Audio only when the server reports it for the line's account and the line's connect type
        // is not 0; this blocks both open-camera items.
        boolean isAudioOnly = (httpManager.isOnlyAudio(lineObj.mAccount) && getCurrentLine().mConnectType != 0);
        UCMLog.d(TAG, "vssss :" + isAudioOnly);

        // A missing endpoint is replaced by a blank Endpoint so the flags below can still be read
        // from it.
        final Endpoint endpoint = user.getEndpoint() == null ? new Endpoint() : user.getEndpoint();
        final boolean muted = endpoint.isMuted();
        String name = user.getDisplayText();
        final String channelId = endpoint.getEntity();
        // The participant is the local user when the endpoint entity matches the line's channel
        // id; this picks which branch builds the list.
        boolean isSelf = endpoint.getEntity().equals(lineObj.getChannelId());
        boolean isFocusVideo = user.isFocusVideo();
        // The participant's focus flag only counts here for the local user, letting a focused
        // local user remove their own focus without being host.
        boolean isOnFocusLayout = isSelf ? isFocusVideo : false;
        if (isSelf) {
            // For example, display text "Room A" becomes the localized "me" string followed by
            // "(Room A)".
            name = mContext.getString(R.string.me) + "(" + user.getDisplayText() + ")";
        }
        // For a user whose roles include "conference" and whose entity has a dash, the text before
        // the first dash is appended. Entity "2000-x" with display "Lobby" gives "Lobby(2000)",
        // and this replaces the self label set above.
        boolean isConfUser = user.getRoles().getEntries().contains("conference");
        if (isConfUser && !TextUtils.isEmpty(user.getEntity()) && user
                .getEntity().contains("-")) {
            name = user.getDisplayText() + "(" + user.getEntity().split("-")[0] + ")";
        }
        // The layout must be set before the findViewById calls below, which look up views inside
        // it.
        setContentView(R.layout.ucm_host_control);
        FixItemListView listView = findViewById(R.id.host_control_listview);

        TextView cancel = findViewById(R.id.host_control_bt_cancel);
        TextView nameText = findViewById(R.id.host_control_name);
        nameText.setText(name);

        cancel.setOnClickListener(v -> dismiss());

        // The adapter is attached empty and filled once the item list is complete.
        final MeetingAdapter adapter = new MeetingAdapter(context);
        listView.setAdapter(adapter);
        List<HostItem> list = new ArrayList<>();
        // Branch for a remote participant: chat for anyone allowed, plus the host actions when the
        // local user is host.
        if (!isSelf) {/* 本地账号不会触发 */
            boolean isEnableUserChat = isUserChatEnable(user);
            // Chat needs a contact account with a positive user id and an account other than 1. It
            // also needs a server version above 1.0, a participant that is not GXV, the chat
            // privilege, and not running as the Wave SDK.
            boolean isDefaultAccount = (mAccount == 1);
            UCMLog.d(TAG, "user.getExtension() ：" + user.getExtension());
            if (!isDefaultAccount && isEnableUserChat) {//没有默认会议账号
                if (httpManager.getVersion(account) > 1.0 && !Common.isUserGXV(user)) {//没有GXV
                    if (isEnableChat() && !UCMConfig.instance().isWaveSDK()) {//使用WAVE SDK时不可聊天
                        list.add(new HostItem(R.string.chat, TYPE_CHAT));
                    }
                }
            }
            // Host items are added in order: mute toggle, camera, focus, transfer, kick. A raised
            // hand then puts the put-down-hand item at index 0.
            if (isHost) {
                list.add(new HostItem(muted ? R.string.unmute : R.string.mute, TYPE_HOST_MUTED));
                String deviceType = endpoint.getType();
                // IPC devices get neither a camera item nor a transfer item.
                boolean isDeviceIpc = "ipc".equals(deviceType);
                if (!isDeviceIpc) {
                    // The endpoint's media type picks the camera item. "video" offers close.
                    // Otherwise open is offered only on connect type 1, for waveapp or gswave
                    // devices, when the line is not audio only.
                    if ("video".equals(endpoint.getMediaState().getMediaType())) {
                        list.add(new HostItem(R.string.close_other_camera, TYPE_CLOSE_OTHER_CAMERA));
                    } else if (lineObj.mConnectType == 1 && ("waveapp".equals(deviceType) || "gswave".equals(deviceType)) && !isAudioOnly) {
                        list.add(new HostItem(R.string.open_camera, TYPE_OPEN_OTHER_CAMERA));

                    }
                }
                boolean isTransferHost = endpoint.isTransferHost();
                list.add(new HostItem(isFocusVideo ? R.string.focus_video_remove : R.string.focus_video,
                        isFocusVideo ? TYPE_REMOVE_VIDEO_FOCUS : TYPE_VIDEO_FOCUS));
                // Transfer requires the endpoint's transfer flag, no "conference" or "admin" role,
                // and a non-IPC device.
                if (isTransferHost && !isConfUser && !user.getRoles().getEntries().contains("admin") && !isDeviceIpc) {
                    list.add(new HostItem(R.string.transfer_host, TYPE_TRANSFER));
                }
                list.add(new HostItem(R.string.kick_user, TYPE_KICK));

                if (user.isHandUp()) {
                    // Inserted at index 0 so the put-down-hand action is always the first row.
                    list.add(0, new HostItem(R.string.put_down_hand, TYPE_PUT_DOWN_HANDS));
                }
            }
        } else {
            // Branch for the local user: audio, own camera, optional focus, rename.
            LineObj currentLine = getCurrentLine();

            // While audio is not connected, the reconnect item takes the place of the mute toggle.
            if (!currentLine.mIsAudioConnected) {
                list.add(new HostItem(R.string.audio_connect, TYPE_AUDIO_CONNECT));
            } else {
                // && binds before ||, so the row shows Unmute when the line is muted locally, or
                // when unmuting is allowed and the server has the user muted. Example: mIsMute
                // false, allowUnmute true, user muted gives Unmute.
                boolean mute = currentLine.mIsMute || currentLine.isAllowUnmute() && user.isMuted();
                list.add(new HostItem(mute ? R.string.unmute : R.string.mute, TYPE_MUTE));
            }

            // Own-camera items need the video-in-meeting privilege; they reuse the same label
            // strings as the remote camera items.
            if (WavePrivilegeHelper.enableVideoInMeeting(currentLine.mAccount)) {
                if ("video".equals(endpoint.getMediaState().getMediaType())) {
                    list.add(new HostItem(R.string.close_other_camera, TYPE_CLOSE_SELF));
                } else if (lineObj.mConnectType == 1) {
                    if (!isAudioOnly) {
                        list.add(new HostItem(R.string.open_camera, TYPE_OPEN_SELF_CAMERA));
                    }
                }
            }
            // 主持人或被聚焦的本人可以设置/取消聚焦自己的画面
            if (isHost || isOnFocusLayout) {
                list.add(new HostItem(isFocusVideo ? R.string.focus_video_remove : R.string.focus_video,
                        isFocusVideo ? TYPE_REMOVE_VIDEO_FOCUS : TYPE_VIDEO_FOCUS));
            }
            // Rename is offered only for the local user; the new name is sent by updateName.
            list.add(new HostItem(R.string.rename, TYPE_RENAME));
            if (user.isHandUp()) {
                list.add(0, new HostItem(R.string.put_down_hand, TYPE_PUT_DOWN_HANDS));
            }
        }

        // The adapter copies the list and keeps the user for the mute icons.
        adapter.notifyDataSetChanged(list, user);
        // Counted after every addition, including the hand item inserted at the front.
        mControlItemSize = list.size();
        listView.setFixItemCount(7);
        listView.setOnItemClickListener(((parent, view, position, id) -> {
            // The tag is written by getView under R.id.member_item, so it is always present on
            // rows this adapter built.
            int type = (int) view.getTag(R.id.member_item);
            UCMLog.d(TAG, "type :" + type);
            switch (type) {
                case TYPE_TRANSFER://移交主持人
                    transferHost(channelId, conf_num, confId);
                    break;
                case TYPE_HOST_MUTED://禁言
                    // The current muted flag is passed as is; the success toast reports unmute
                    // when it was true and mute otherwise.
                    muteUserAudio(muted, channelId, conf_num, confId, user.getDisplayText());
                    break;
                case TYPE_KICK://踢人
                    showKickOutDialog(channelId, conf_num, confId, user.getDisplayText());
                    break;
                case TYPE_RENAME://重命名
                    // A new dialog is made on each click, prefilled with the display text and
                    // limited to 24 characters; confirming goes to mCallBack.
                    mRenameDialog = new InputDialog(mContext, mCallBack);
                    mRenameDialog.show(false, user.getDisplayText());
                    mRenameDialog.setMaxLength(24);
                    mRenameDialog.setTitleView(R.string.rename);
                    mRenameDialog.show();
                    break;
                case TYPE_MUTE://设为静音
                    doMeMute();
                    break;
                case TYPE_CHAT:
                    // When the permission helper returns true, the handler returns without opening
                    // chat or dismissing the menu.
                    if (!CheckOverlayWindowPermission.requestOverlayWindowPermission(mContext, 1)) {
                        UCMContactAccount chatAccount = getChatAccount(user);
                        if (chatAccount != null) {
                            ChatComponent.newInstance().toChat(mContext, chatAccount);
                        }
                        // The call line is moved to the floating window whether or not a chat
                        // account was found.
                        PhoneService.instance().addCallLineToWindow();
                    } else {
                        return;
                    }
                    break;
                case TYPE_CLOSE_OTHER_CAMERA:
                    // 事件 146：操作他人视频，0 为关闭
                    PhoneEventHandler.handleEvent(146, mLineId, 0, user.getEndpoint().getEntity());
                    UCMLog.d(TAG, "TYPE_CLOSE_OTHER_CAMERA");
                    break;
                case TYPE_OPEN_SELF_CAMERA:
                case TYPE_CLOSE_SELF:
                    // 事件 111 关闭本地摄像头，110 开启本地摄像头
                    int event = (type == TYPE_CLOSE_SELF) ? 111 : 110;
                    // While local sharing, or without camera permission, the click is ignored and
                    // the menu stays open; getView dims these rows while sharing.
                    if (getCurrentLine().isLocalSharing()) {
                        return;
                    }
                    if (!PermissionManage.instance().hasCameraPermission(mContext)) {
                        return;
                    }
                    PhoneEventHandler.handleEvent(event, mLineId);
                    break;
                case TYPE_OPEN_OTHER_CAMERA:
                    // 事件 146：操作他人视频，1 为开启
                    PhoneEventHandler.handleEvent(146, mLineId, 1, user.getEndpoint().getEntity());
                    break;
                case TYPE_VIDEO_FOCUS://视频聚焦
                case TYPE_REMOVE_VIDEO_FOCUS://取消视频聚焦
                    // The current focus flag is passed on, so the same call serves both focus and
                    // remove focus.
                    changeFocusLayout(conf_num, channelId, confId, isFocusVideo);
                    break;
                case TYPE_PUT_DOWN_HANDS:
                    // Passing false lowers the participant's raised hand.
                    VideoModel2.handUpUser(getCurrentLine(), false, user);
                    break;
                case TYPE_AUDIO_CONNECT:
                    this.mHostControlCallBack.onAudioConnect();
                    break;
                default:
                    break;
            }
            // Reached by every case that did not return early.
            dismiss();
        }));

    }

    /**
     * Looked up by line id on every call, so each caller sees the line's current state rather than
     * a copy taken at construction.
     */
    public LineObj getCurrentLine() {
        return LineStatusBase.instance().getLineObj(mLineId);
    }


    /**
     * Lets the caller tell how many actions apply, for example 0 when nothing was added.
     */
    public int getControlItemSize() {
        return mControlItemSize;
    }

    public User getUser() {
        return mUser;
    }

    /**
     * The chat privilege is checked for account 0 regardless of mAccount.
     */
    private static boolean isEnableChat() {
        return WavePrivilegeHelper.enableChat(0);
    }

    /**
     * Unmutes or toggles the local user's microphone. When unmuting is not allowed, or neither
     * local nor server mute is set, the local mute is simply toggled. Otherwise each active mute
     * is cleared on its own. A local mute goes through muteMic, and a server mute goes through a
     * muteUserAudio request whose result is ignored. Example: allowUnmute true with both set
     * clears both.
     */
    private void doMeMute() {
        LineObj lineObj = getCurrentLine();
        boolean muteCallX = lineObj.isOnMute();
        User me = lineObj.getMe();
        boolean isUserMuted = (me != null ? me.isMuted() : false);
        boolean allowUnmute = lineObj.isAllowUnmute();
        //允许解除静音且本地或服务端处于静音时，分别解除；否则直接切换本地静音
        if (!allowUnmute || (!muteCallX && !isUserMuted)) {
            muteMic(lineObj, muteCallX);
            return;
        }
        if (muteCallX)
            muteMic(lineObj, true);
        if (isUserMuted) {
            HttpManager.instance(mContext).muteUserAudio(lineObj.mAccount, true,
                    me.getEndpoint().getEntity(), lineObj.mCallerNumber, lineObj.getChannelId(), new HttpManager.ObjectRequestResult() {
                        @Override
                        public void onRequestError(String errorString) {

                        }

                        @Override
                        public void onRequestSuccess(Object resultObject, int errno) {

                        }
                    });
        }

    }

    /**
     * isMute is the current state, and the inverse is written to the line and the audio manager.
     * For example, true unmutes. The caller is notified before the new state is sent. handleCEI
     * with empty lists then refreshes the current page.
     */
    private void muteMic(LineObj line, boolean isMute) {
        line.setOnMute(!isMute);
        UCMLog.d(TAG, "setMuteCallX hostControl muteMic");
        PhoneAudioManager.instance().setMuteCallX(mLineId, !isMute);
        mHostControlCallBack.onMicMute();
        PhoneAudioManager.instance().sendCallMuteState(mLineId, line.mAccount, line.mIsMute);
        // 更新当前页面信息
        PhoneListenerManager.instance().handleCEI(mLineId, new ArrayList<>(), new ArrayList<>());
    }

    /**
     * The context is cast to Activity, so this menu must be built with an Activity context. The
     * kick request is sent only after the user confirms the dialog, whose message includes the
     * display text.
     */
    private void showKickOutDialog(final String channelId, final String conf_num, final String confId, final String conf_entity) {
        DefaultDialog mDialog = new DefaultDialog.Builder(((Activity) mContext))
                .setMessage(String.format(mContext.getString(R.string.kick_user_tip), conf_entity))
                .setPositiveClickListener((defaultDialog, view) -> kickUser(channelId, conf_num, confId)).build();

        mDialog.show();
    }

    /**
     * Renames the local user: the line's channel id is passed in both entity positions, with mConf
     * as the conference.
     */
    private void updateName(String name) {
        String entity = getCurrentLine().getChannelId();
        HttpManager.ObjectRequestResult httpCallback = new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String errorString) {
                ErrorCode.error(mContext, true);
            }

            @Override
            public void onRequestSuccess(Object resultObject, int errno) {
                // errno 0 is treated as success and stays silent; any other value shows its mapped
                // error.
                if (errno != 0) {
                    Toast.makeText(mContext, ErrorCode.getError(mContext, errno), Toast.LENGTH_LONG).show();
                }
            }
        };
        HttpManager.instance(mContext).updateName(mAccount, name, entity, mConf, entity, httpCallback);
    }

    /**
     * Removes the participant from the conference; only failures are shown.
     */
    private void kickUser(String channelId, String conf_num, String confId) {
        HttpManager.ObjectRequestResult httpCallback = new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String errorString) {
                ErrorCode.error(mContext);
            }

            @Override
            public void onRequestSuccess(Object resultObject, int errno) {
                if (errno != 0) {
                    Toast.makeText(mContext, ErrorCode.getError(mContext, errno), Toast.LENGTH_SHORT).show();
                }
            }
        };
        HttpManager.instance(mContext).kickUser(mAccount, channelId, conf_num, confId, httpCallback);
    }

    /**
     * Sends the host mute toggle for a remote participant and reports the outcome. On success a
     * toast is shown, formatted with the display text.
     */
    private void muteUserAudio(boolean isMuted, String channelId, String conf_num, String confId, final String conf_entity) {
        HttpManager.ObjectRequestResult httpCallback = new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String errorString) {
                ErrorCode.error(mContext);
            }

            @Override
            public void onRequestSuccess(Object resultObject, int errno) {
                if (errno == 0) {
                    String format;
                    if (isMuted) {
                        format = String.format(mContext.getString(R.string.unmute_user_success), conf_entity);
                    } else {
                        format = String.format(mContext.getString(R.string.mute_user_success), conf_entity, conf_entity);
                    }

                    Toast.makeText(mContext, format, Toast.LENGTH_SHORT, true).show();
                } else {
                    Toast.makeText(mContext, ErrorCode.getError(mContext, errno), Toast.LENGTH_SHORT).show();
                }
            }
        };
        HttpManager.instance(mContext).muteUserAudio(mAccount, isMuted, channelId, conf_num, confId, httpCallback);
    }

    /**
     * Names with special characters are rejected with a toast and the dialog stays open for
     * correction; valid names close it and are sent.
     */
    private final InputDialog.IInputCallBack mCallBack = new InputDialog.IInputCallBack() {
        @Override
        public void onSure(String edit) {
            if (Common.isSpecialChar(edit)) {
                Toast.makeText(mContext, R.string.link_name_error, Toast.LENGTH_LONG, true).show();
                return;
            }
            if (mRenameDialog != null && mRenameDialog.isShowing()) {
                mRenameDialog.dismiss();
            }
            updateName(edit);
        }
    };

    /**
     * Hands the host role to the participant; only failures are shown.
     */
    private void transferHost(String channelId, String conf_num, String confId) {
        HttpManager.ObjectRequestResult httpCallback = new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String errorString) {
                ErrorCode.error(mContext);
            }

            @Override
            public void onRequestSuccess(Object resultObject, int errno) {
                if (errno != 0) {
                    Toast.makeText(mContext, ErrorCode.getError(mContext, errno), Toast.LENGTH_SHORT).show();
                }
            }
        };
        HttpManager.instance(mContext).transferHost(mAccount, channelId, conf_num, confId, httpCallback);
    }

    /**
     * setStatus is the participant's current focus flag. When it is false, focus is being added,
     * so the listener is told first. The flag is then sent with the "focus" layout for the
     * participant's channel.
     */
    private void changeFocusLayout(String confNum, String channelId, String confId, boolean setStatus) {
        UCMLog.d(TAG, "onFocusChangeCallback: " + onFocusChangeCallback);
        if (!setStatus && onFocusChangeCallback != null) {
            onFocusChangeCallback.onFocusChange();
        }
        HttpManager.ObjectRequestResult httpCallback = new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String errorString) {
                ErrorCode.error(mContext);
            }

            @Override
            public void onRequestSuccess(Object resultObject, int errno) {
                if (errno == 0) {
                    UCMLog.d(TAG, "set focus layout success");
                } else {
                    Toast.makeText(mContext, ErrorCode.getError(mContext, errno), Toast.LENGTH_SHORT).show();
                }
            }
        };
        HttpManager.instance(mContext).setConfLayout(mAccount, confNum, confId, channelId, setStatus, "focus", httpCallback);
    }

    /**
     * Implemented by the caller to react to local actions: onMicMute after muteMic changes the
     * local mute, and onAudioConnect when the reconnect item is chosen.
     */
    public interface IHostControlCallBack {
        void onMicMute();

        void onAudioConnect();
    }

    /**
     * Chat is possible only when getChatAccount finds a usable contact.
     */
    public boolean isUserChatEnable(User user) {
        UCMContactAccount ucmAccount = getChatAccount(user);
        return ucmAccount != null;
    }

    /**
     * Resolves the participant to a contact for chat. Extensions starting with "conf", or equal to
     * "anonymous", are looked up by real extension through the filtered contact map. Others are
     * looked up by extension in the account map. Only accounts with a positive user id are
     * returned; otherwise null, for example a "conf" extension whose real extension is null.
     */
    public UCMContactAccount getChatAccount(User user) {

        String extension = user.getExtension();
        boolean isMultiConf = extension.startsWith("conf") || "anonymous".equals(extension);
        UCMContactAccount ucmAccount = null;
        if (isMultiConf) {
            String realExt = user.getRealExt();
            if (realExt != null) {
                ContactResult result = ContactCache.newCache().findContactByFilteredMap(realExt, 2, false);
                if (result != null) {
                    ucmAccount = result.getAccount();
                    if (ucmAccount != null) {
                        if (ucmAccount.getUserId() > 0) {
                            return ucmAccount;
                        }
                    }
                }
            }
        } else {
            ucmAccount = ContactCache.newCache().getUcmAccountMap().get(extension);
            if (ucmAccount != null) {
                if (ucmAccount.getUserId() > 0) {
                    return ucmAccount;
                }
            }
        }
        return null;
    }

    /**
     * Must be set before a focus item is clicked for the caller to hear about it; null disables
     * the notice.
     */
    public void setOnFocusChangeCallback(OnFocusChangeCallback onFocusChangeCallback) {
        this.onFocusChangeCallback = onFocusChangeCallback;
    }

    public interface OnFocusChangeCallback {
        void onFocusChange();
    }

    /**
     * One menu row: a string resource for the label and a TYPE_ code that picks the icon and the
     * action.
     */
    private static class HostItem {
        public int msgRes;
        public int type;

        public HostItem(int msgRes, int type) {
            this.msgRes = msgRes;
            this.type = type;
        }
    }

    /**
     * Adapter for the menu rows; it holds its own copy of the item list and the participant used
     * for the mute icons.
     */
    private class MeetingAdapter extends BaseAdapter {

        private final Context mContext;
        private final List<HostItem> mList = new ArrayList<>();
        private User mUser;

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private MeetingAdapter(Context context) {
            mContext = context;
        }

        /**
         * Replaces the whole list, so repeated calls never stack items, then redraws.
         */
        public void notifyDataSetChanged(List<HostItem> list, User user) {
            mUser = user;
            mList.clear();
            mList.addAll(list);
            super.notifyDataSetChanged();
        }

        /**
         * Rows are recycled through a ViewHolder kept in the default tag. The item type goes under
         * the separate R.id.member_item key so both tags live on the same view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.ucm_host_control_item, null);
                holder = new ViewHolder();
                holder.mTextView = (TextView) convertView.findViewById(R.id.host_control_item_number);
                holder.mImageView = (ImageView) convertView.findViewById(R.id.host_control_item_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HostItem hostItem = mList.get(position);
            holder.mTextView.setText(hostItem.msgRes);
            switch (hostItem.type) {
                case TYPE_TRANSFER:
                    holder.mImageView.setImageResource(R.mipmap.icon_transfer_moderarot);
                    break;
                case TYPE_HOST_MUTED:
                    holder.mImageView.setImageResource(getMuteRes(mUser, false));
                    break;
                case TYPE_KICK:
                    holder.mImageView.setImageResource(R.mipmap.icon_kick);
                    break;
                case TYPE_RENAME:
                    holder.mImageView.setImageResource(R.mipmap.icon_edit_name);
                    break;
                case TYPE_MUTE:
                    holder.mImageView.setImageResource(getMuteRes(mUser, true));
                    break;
                case TYPE_CHAT:
                    holder.mImageView.setImageResource(R.mipmap.control_chat);
                    break;
                case TYPE_CLOSE_OTHER_CAMERA:
                case TYPE_CLOSE_SELF:
                    holder.mImageView.setImageResource(R.mipmap.close_other_video);
                    break;
                case TYPE_OPEN_SELF_CAMERA:
                case TYPE_OPEN_OTHER_CAMERA:
                    holder.mImageView.setImageResource(R.mipmap.open_other_video);
                    break;
                case TYPE_VIDEO_FOCUS:
                    holder.mImageView.setImageResource(R.mipmap.ic_meeting_control_focus_video);
                    break;
                case TYPE_REMOVE_VIDEO_FOCUS:
                    holder.mImageView.setImageResource(R.mipmap.ic_meeting_control_remove_focus_video);
                    break;
                case TYPE_PUT_DOWN_HANDS:
                    holder.mImageView.setImageResource(R.mipmap.ic_meeting_control_put_down_hand);
                    break;
                case TYPE_AUDIO_CONNECT:
                    holder.mImageView.setImageResource(R.mipmap.ic_meeting_control_audio_connect);
                    break;
                default:
                    break;
            }
            // Own-camera rows are dimmed while local sharing. Every other row is reset to full
            // alpha and black text because recycled views may carry the dimmed look.
            if (hostItem.type == TYPE_OPEN_SELF_CAMERA || hostItem.type == TYPE_CLOSE_SELF) {
                boolean isLocalSharing = getCurrentLine().isLocalSharing();
                holder.mImageView.setAlpha(isLocalSharing ? 0.4f : 1f);
                holder.mTextView.setTextColor(ActivityCompat.getColor(getContext(),
                        isLocalSharing ? R.color.color_66000000 : R.color.black));
            } else {
                holder.mImageView.setAlpha(1f);
                holder.mTextView.setTextColor(ActivityCompat.getColor(getContext(), R.color.black));
            }
            convertView.setTag(R.id.member_item, hostItem.type);
            return convertView;
        }

        /**
         * For the local user the muted rule matches the one used to label the row, so the icon and
         * text agree. For a remote user the endpoint's muted flag decides. Either way a muted
         * state shows pop_icon_mic.
         */
        private int getMuteRes(User user, boolean isSelf) {
            if (isSelf) {
                LineObj currentLine = getCurrentLine();
                boolean isMuted = currentLine.mIsMute || currentLine.isAllowUnmute() && user.isMuted();
                return isMuted ? R.mipmap.pop_icon_mic : R.mipmap.pop_icon_mic_mute;
            } else {
                boolean isMuted = user.getEndpoint().isMuted();
                return isMuted ? R.mipmap.pop_icon_mic : R.mipmap.pop_icon_unmute_muted;
            }
        }

        /**
         * Caches the label and icon views of one row so getView avoids repeated lookups.
         */
        private class ViewHolder {
            public TextView mTextView;
            public ImageView mImageView;
        }
    }
}
