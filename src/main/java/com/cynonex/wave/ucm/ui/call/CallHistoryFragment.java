/*
 * Shows the detail page for one call-history entry, passed as a CallsData parcelable under the
 * "data" argument. Once the views are bound and a contact-status listener is registered, setupView
 * sorts the number into shared flags (extension, PBX, personal phone, external, device contact).
 * It then fills either the point-to-point layout or the meeting layout. Those flags later decide
 * the avatar style, which buttons show, and whether onClick dials through callDial or doCall.
 * While the view lives, presence updates from ChatManager refresh the avatar status. onDestroyView
 * dismisses the copy popup, shows the host's tab bar again and unregisters the listener.
 */
package com.cynonex.wave.ucm.ui.call;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.ui.widget.AvatarStatusView;
import com.cynonex.chat.ui.widget.AvatarView;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactChangedImpl;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.db.ContactsDao;
import com.cynonex.wave.ucm.model.CallModel;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.call.calls.CallsData;
import com.cynonex.wave.ucm.ui.call.calls.CdrModel;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;
import com.garnelio.common.ThreadManager;
import com.garnelio.common.Utils;

import java.util.List;
import java.util.Map;

public class CallHistoryFragment extends UCMBaseFragment implements View.OnClickListener {

    private static final String TAG = "CallHistory";

    private ImageView ivAvatar;
    private AvatarStatusView ivStatus;
    private TextView tvName;
    private ImageButton btnVideo;
    private ImageButton btnAudio;
    private ImageButton btnChat;
    private TextView tvExtensionNumber;
    /**
     * 分机，手机号，外线电话
     */
    private TextView tvExtension;
    private TextView tvMeetingTime;
    private ImageView imageType;
    private TextView tvMeetingDuration;
    private TextView tvActionTitle;
    private NestedScrollView nestedScrollView;
    private AvatarView avatarView;

    /**
     * Set from the CDR model id. Any value above zero makes resetParameters skip classification,
     * so the flags keep their previous values.
     */
    private long conferenceId;
    private String callNumber;
    private String extension;
    private String contactName;
    private boolean isMobile, isPBX;
    /**
     * Row id of a device contact, used by the contacts query and the round-bitmap loader.
     * setupView sets it to -1 before classification.
     */
    private long contactId;
    /**
     * minDistance and deltaDistance are pixel sizes from dimension resources. They turn the scroll
     * view's top position into a fade progress for the toolbar title.
     */
    private int minDistance;
    private int deltaDistance;
    /**
     * Holds only the most recent copy popup; onDestroyView dismisses it if it is still showing.
     */
    private PopupWindow popupWindow;
    private View mContactDetailsButton;
    private View callLayout;
    private CallModel callModel;
    private boolean isPersonalPhone, isExternal;
    /**
     * Business account for the number. It is first looked up in the account map by callNumber and
     * may be replaced by the extension scan in updateAccountStatus. It stays null for numbers with
     * no account, and then toChat does nothing.
     */
    private UCMContactAccount mAccount;
    private boolean p2pCall;

    /**
     * Refreshes only when an account is already known and the activity is alive. Each status entry
     * whose user id matches triggers an update, so duplicate entries refresh more than once.
     */
    private final ContactChangedImpl mContactChangedImpl = new ContactChangedImpl() {
        @Override
        public void onUpdateAccountStatus(int deviceId, List<ExtensionStatusList.ContactStatusList> accountStatusList) {
            super.onUpdateAccountStatus(deviceId, accountStatusList);
            if (mAccount == null)
                return;
            if (getActivity() == null || getActivity().isDestroyed())
                return;
            for (ExtensionStatusList.ContactStatusList account : accountStatusList) {
                if (account.getU() == mAccount.getUser_id()) {
                    updateAccountStatus(ContactHelper.fullName(getActivity(), mAccount));
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_history_scroll, container, false);
        setSpace(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before setupView writes into them.
        initView(view);
        registerMessageListener();
        setupView();
    }

    private void initView(View view) {
        avatarView = view.findViewById(R.id.tv_logo);
        tvName = view.findViewById(R.id.tv_name);
        tvExtensionNumber = view.findViewById(R.id.tv_contact_name);
        tvExtension = view.findViewById(R.id.tv_contact_mobile);
        ivAvatar = view.findViewById(R.id.iv_avatar);
        ivStatus = view.findViewById(R.id.iv_status);
        imageType = view.findViewById(R.id.ivCallType);
        tvMeetingTime = view.findViewById(R.id.tvMeetingTime);
        tvMeetingDuration = view.findViewById(R.id.tvMeetingDuration);
        btnVideo = view.findViewById(R.id.btn_call_video);
        btnAudio = view.findViewById(R.id.btn_call_audio);
        btnChat = view.findViewById(R.id.btn_call_chat);
        tvActionTitle = view.findViewById(R.id.tv_title);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        mContactDetailsButton = view.findViewById(R.id.contact_details_button);
        btnVideo.setVisibility(View.VISIBLE);
        btnAudio.setVisibility(View.VISIBLE);
        callLayout = view.findViewById(R.id.call_layout);
        avatarView.setTextSize(28f);
        initToolBar(view);
        initListener();
    }

    private void initToolBar(View view) {
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        // The fade range runs from size_48 to size_250, and deltaDistance is their difference.
        minDistance = getResources().getDimensionPixelSize(R.dimen.size_48);
        int maxDistance = getResources().getDimensionPixelSize(R.dimen.size_250);
        deltaDistance = maxDistance - minDistance;
        final AppBarLayout appBarLayout = view.findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> {
            // Worked case, taking minDistance as 48 and deltaDistance as 202 pixels: a scroll-view
            // top of 68 gives distance 20, progress about 0.099 and alpha about 25. The title then
            // shows at alpha 1 - 0.099/0.2, about 0.5. At progress 0.2 or more the title is
            // hidden. At or below minDistance, alpha is not positive and the title is left as it
            // was.
            float distance = nestedScrollView.getTop() - minDistance;
            float progress = distance / deltaDistance;
            int alpha = (int) (progress * 255);
            if (alpha > 0) {
                if (progress < 0.2f) {
                    tvActionTitle.setAlpha(1 - progress / 0.2f);
                    tvActionTitle.setVisibility(View.VISIBLE);
                } else {
                    tvActionTitle.setAlpha(0f);
                }
            }
            // Once the app bar is fully collapsed, the title is forced fully opaque, whatever the
            // fade step set.
            if (Math.abs(verticalOffset) >= layout.getTotalScrollRange()) {
                tvActionTitle.setAlpha(1f);
                tvActionTitle.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initListener() {
        btnAudio.setOnClickListener(this);
        btnVideo.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        mContactDetailsButton.setOnClickListener(this);
        callLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on the number row offers to copy callNumber. Returning true
                // consumes the event so no click follows.
                showCopyWindow(v, callNumber);
                return true;
            }
        });
    }

    private void setupView() {
        // Without arguments or the "data" parcelable, nothing is filled in and callModel is never
        // created.
        Bundle args = getArguments();
        if (args == null)
            return;
        CallsData callsData = args.getParcelable("data");
        if (callsData == null)
            return;
        callModel = new CallModel(getActivity());
        conferenceId = callsData.getModel().getId();
        p2pCall = callsData.getModel().isP2PCall();

        // extension and callNumber start as the same number; extension is the value
        // resetParameters classifies.
        extension = callNumber = callsData.getNumber();
        contactName = callsData.getName();
        // Reset just before classification, so isMobile comes out false on this path.
        contactId = -1;
        resetParameters();

        if (p2pCall) {
            // Numbers that are not business extensions show the edit-before-call icon on the video
            // button instead of a video icon.
            btnVideo.setImageResource(isMobile || isPBX ||
                    isPersonalPhone || isExternal ?
                    R.mipmap.ic_contact_details_btn_edit_before_call :
                    R.mipmap.ic_contact_details_btn_video_call);
            setupP2PView(callsData);
        } else {
            setupMeetingView(callsData);
        }
    }

    private void resetParameters() {
        if (conferenceId > 0)
            return;
        isMobile = contactId >= 0;
        // Every flag is cleared before being derived again, so no result from an earlier
        // classification carries over.
        isPBX = isExternal = isPersonalPhone = false;
        if (!isMobile) {
            Map<String, UCMContactAccount> personalContacts = ContactCache.newCache().getUcmAccountPhoneNumbers();
            Map<String, UCMContactAccount> businessContacts = ContactCache.newCache().getUcmAccountMap();
            // PBX is recognised only by the literal string "PBX".
            isPBX = "PBX".equals(extension);
            // With an empty business map, no number is classified, so every number is treated as a
            // plain extension. A number in the personal-phone map is personal, and one in neither
            // map is external.
            if (businessContacts.size() > 0 && !isPBX) {
                isPersonalPhone = personalContacts.containsKey(extension);
                isExternal = !businessContacts.containsKey(extension) && !isPersonalPhone;
            }
        }

        UCMLog.i(TAG, "isMobile: " + isMobile + " isPBX: " + isPBX + " isPersonalPhone: " + isPersonalPhone + " isExternal: " + isExternal);
    }

    private void setupP2PView(CallsData callsData) {
        btnAudio.setImageResource(R.mipmap.ic_contact_details_btn_audio_call);
        // The lookup is keyed by the dialled number. A null result keeps the CDR name as the
        // title.
        mAccount = ContactCache.newCache().getUcmAccountMap().get(callNumber);
        String title = callsData.getName();
        if (mAccount != null) {
            title = ContactHelper.fullName(getActivity(), mAccount);
        }
        Log.i(TAG, "setupP2PView: " + title);
        ivAvatar.setVisibility(isExternal ? View.VISIBLE : View.GONE);
        avatarView.setVisibility(isExternal ? View.GONE : View.VISIBLE);
        // Falls back to the raw number when neither the account nor the CDR gives a name.
        tvName.setText(isMobile ? contactName : (TextUtils.isEmpty(title) ? callNumber : title));
        tvActionTitle.setText(isMobile ? contactName : (TextUtils.isEmpty(title) ? callNumber : title));
        tvExtensionNumber.setText(callNumber);
        // The label is chosen in the order mobile, personal phone, external, then extension. PBX
        // and ordinary extensions share the same label.
        String ext = isMobile ?
                getString(R.string.contact_detail_mobile) :
                isPersonalPhone ? getString(R.string.contact_detail_phone_number)
                        : isExternal ? getString(R.string.invite_external_contacts)
                        : isPBX ? getString(R.string.contact_detail_extension_new)
                        : getString(R.string.contact_detail_extension_new);


        tvExtension.setText(ext);
        updateAccountStatus(title);
        // Chat needs server version 2.0 or later, and even then shows only for business
        // extensions.
        double version = HttpManager.instance(getActivity()).getVersion(0);
        boolean ucmNewVersion = version >= 2.0;
        L.i(TAG, "version: %f, isSupport: %b", version, ucmNewVersion);
        if (ucmNewVersion) {
            btnChat.setVisibility(isMobile || isExternal || isPersonalPhone || isPBX ? View.GONE : View.VISIBLE);
        } else {
            btnChat.setVisibility(View.GONE);
        }

        imageType.setImageDrawable(getCallDrawable(callsData));
        tvMeetingTime.setText(CallHistoryAdapter.formatCallDate(getActivity(), callsData.getDate()));
        final CdrModel cdrModel = callsData.getModel();
        // Unanswered P2P calls show a reason instead of a duration: not connected if this side
        // dialled out, rejected if busy, otherwise no answer.
        if (cdrModel.isP2pMissCall()) {
            if (cdrModel.isMeCallOut()) {
                tvMeetingDuration.setText(R.string.not_connected);
            } else if (cdrModel.isBusy()) {
                tvMeetingDuration.setText(R.string.reject);
            } else {
                tvMeetingDuration.setText(R.string.no_answered);
            }
        } else {
            tvMeetingDuration.setText(TimeUtils.formatLongDuration(getActivity(), callsData.getDuration()));
        }
        mContactDetailsButton.setVisibility(View.VISIBLE);
    }

    private void updateAccountStatus(String title) {
        L.i(TAG, "update account status");
        ivStatus.setVisibility(View.GONE);
        if (isExternal) {
            ivAvatar.setImageResource(R.mipmap.ic_contacts_details_phone);
        } else if (isMobile) {
            updatePhoneAvatar(title);
        } else {
            // Scans all accounts for one whose dial extension on the local device equals
            // callNumber, and stores the first match in mAccount. With no match, mAccount keeps
            // the value found earlier, which may be null.
            for (int i = 0; i < ContactCache.newCache().getAllAccounts().size(); i++) {
                UCMContactAccount account = ContactCache.newCache().getAllAccounts().get(i);
                if (account.getDialExtension(IMContactCache.instance().getLocalDeviceId()).equals(callNumber)) {
                    mAccount = account;
                    break;
                }
            }
            avatarView.setTextAvatar(ContactHelper.avatarConfig(getActivity(), mAccount));
            // LDAP accounts get an account-type suffix on the name and no presence icon. Other
            // accounts show the status icon for their presence.
            if (ContactHelper.isLdap(mAccount)) {
                tvName.setText(isMobile ? contactName :
                        title + String.format(getActivity().getString(R.string.account_type),
                                getActivity().getString(R.string.account_type_ldap)));
                tvActionTitle.setText(isMobile ? contactName :
                        title + String.format(getActivity().getString(R.string.account_type),
                                getActivity().getString(R.string.account_type_ldap)));
            } else {
                ivStatus.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(ContactHelper.statusRes(getActivity(), mAccount));
            }
        }
    }

    private void updatePhoneAvatar(String title) {
        // The contacts query runs on a worker thread, and showPhoneAvatar posts the result back to
        // the UI thread.
        ThreadManager.execute(() -> {
            // Selects the contact's Data rows with the phone MIME type. Only the first row's
            // PHOTO_URI is used, and with no rows no avatar is set.
            Cursor cursor = getActivity().getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID + "=? AND (" + ContactsContract.Data.MIMETYPE + " =? )",
                    new String[]{contactId + "",
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                    "");
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    String photoUri = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.PHOTO_URI));
                    showPhoneAvatar(photoUri, title);
                }
                // Closed whether or not a row was found.
                cursor.close();
            }
        });
    }

    private void showPhoneAvatar(String photoUri, String title) {
        getActivity().runOnUiThread(() -> {
            // With no photo, it falls back to a text avatar built from the title. A photo is
            // loaded as a round bitmap, with the phone icon as the fallback resource.
            if (TextUtils.isEmpty(photoUri)) {
                Object[] avatar = ContactHelper.avatarImageRes(getActivity(), title);
                avatarView.setTextAvatar(new AvatarView.Config(avatar, ""));
            } else {
                Bitmap bitmap = ContactsDao.getRoundBitmp(getActivity(), photoUri, contactId, R.mipmap.ic_contacts_details_phone);
                ivAvatar.setImageBitmap(bitmap);
            }
        });
    }

    private void setupMeetingView(CallsData callsData) {
        // Meeting entries reuse the audio button as a meeting-call button and hide both the video
        // and contact-detail buttons.
        btnAudio.setImageResource(R.mipmap.ic_contact_details_btn_meeting_call);
        Log.i(TAG, "setupMeetingView: " + callsData.getName());
        String meetingName = getActivity().getString(R.string.video_meeting);
        callNumber = callsData.getNumber();
        imageType.setImageDrawable(getCallDrawable(callsData));
        ivAvatar.setImageResource(R.mipmap.ic_contacts_details_meeting_video);
        ivAvatar.setVisibility(View.VISIBLE);
        boolean emptyName = TextUtils.isEmpty(callsData.getName());
        tvName.setText(emptyName ? meetingName : callsData.getName());
        tvActionTitle.setText(emptyName ? meetingName : callsData.getName());
        tvExtensionNumber.setText(callNumber);
        tvExtension.setText(getString(R.string.contact_detail_meeting_number));
        btnVideo.setVisibility(View.GONE);
        tvMeetingTime.setText(CallHistoryAdapter.formatCallDate(getActivity(), callsData.getDate()));
        final CdrModel cdrModel = callsData.getModel();
        // Meetings use isNoAnswer rather than the P2P miss check to choose between a reason and a
        // duration.
        if (cdrModel.isNoAnswer()) {
            if (cdrModel.isMeCallOut()) {
                tvMeetingDuration.setText(R.string.not_connected);
            } else if (cdrModel.isBusy()) {
                tvMeetingDuration.setText(R.string.reject);
            } else {
                tvMeetingDuration.setText(R.string.no_answered);
            }
        } else {
            tvMeetingDuration.setText(TimeUtils.formatLongDuration(getActivity(), callsData.getDuration()));
        }
        avatarView.setVisibility(View.GONE);
        mContactDetailsButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_call_video) {
            // PBX entries cannot be called back from here; a toast is shown and no call is placed.
            if (isPBX) {
                Utils.showToast(getActivity(), getString(R.string.call_history_detail_not_rule));
                return;
            }
            if (!TextUtils.isEmpty(callNumber))
                if (isMobile || isPersonalPhone || isExternal) {
                    callModel.callDial(callNumber, 0);
                } else {
                    callModel.doCall(callNumber, 0, p2pCall, true);
                }
        } else if (id == R.id.btn_call_audio) {
            if (isPBX) {
                Utils.showToast(getActivity(), getString(R.string.call_history_detail_not_rule));
                return;
            }
            if (!TextUtils.isEmpty(callNumber))
                callModel.doCall(callNumber, 0, p2pCall, false);
        } else if (id == R.id.btn_call_chat) {
            toChat();
        } else if (id == R.id.contact_details_button) {
            // Passes mAccount as found during setup, which may be null for numbers without an
            // account. The P2P setup shows this button and the meeting setup hides it.
            ContactDetailActivity.startContactDetail(getActivity(), mAccount);
        }
    }

    private void toChat() {
        // Chat needs a business account and a P2P entry; otherwise the tap does nothing.
        if (mAccount == null || !p2pCall)
            return;
        ChatManager.newInstance().toChat(getActivity(), mAccount);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The host must be a HomeActivity for this cast. Its tab bar is made visible again on
        // leaving.
        if (getActivity() != null)
            ((HomeActivity) getActivity()).setTableBarVisibility(true);
        unregisterMessageListener();
    }

    private Drawable getCallDrawable(CallsData data) {
        // The icon resource comes from CallsData. A null drawable falls back to the audio incoming
        // icon, and bounds are set to the intrinsic size.
        Drawable icon = ActivityCompat.getDrawable(getActivity(), data.getIcon());
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        return null == icon ? ActivityCompat.getDrawable(getActivity(), R.mipmap.icon_callin) : icon;
    }

    private void showCopyWindow(View v, String number) {
        // measure(0, 0) passes UNSPECIFIED specs, which gives the row's natural height.
        v.measure(0, 0);
        int viewHeigh = v.getMeasuredHeight();
        final View layout = LayoutInflater.from(getActivity()).inflate(R.layout.contact_copy_popupwindow, null);
        popupWindow = new PopupWindow(getActivity());
        popupWindow.setContentView(layout);
        //设置弹出窗体的宽和高
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable is set so that touches outside the popup can dismiss
        // it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        //设置弹出窗体外部可触摸
        popupWindow.setOutsideTouchable(true);
        //弹出窗体不获取焦点
        popupWindow.setFocusable(false);
        //获取需要在其上方显示的控件的位置信息

        int[] location = new int[2];
        // Position is computed from the row's screen coordinates. popupWindow.getWidth() returns
        // the WRAP_CONTENT value -2 set above, so x is the row's centre plus 2. For example, a row
        // at x 100 with width 400 gives x = 302.
        v.getLocationOnScreen(location);
        // 在控件上方显示
        int x = location[0] + v.getWidth() / 2 - popupWindow.getWidth();
        // The popup sits above the row's top by half its height plus the size_10 margin. For
        // example, a top of 500, height 80 and a 10-pixel margin give y = 450.
        int y = location[1] - viewHeigh / 2 - getActivity().getResources().getDimensionPixelSize(R.dimen.size_10);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
        // Tapping the popup dismisses it and copies the captured number to the clipboard.
        layout.setOnClickListener(v1 -> {
            popupWindow.dismiss();
            ClipboardManager clipboardManager = ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE));
            clipboardManager.setText(number);
            Log.i(TAG, "onClick: clipboardManager " + number);
        });
        // The row is highlighted while the popup shows and set back to white when it is dismissed,
        // whether by tap or by an outside touch.
        v.setBackgroundResource(R.color.color_EBEBEB);
        popupWindow.setOnDismissListener(() -> v.setBackgroundResource(R.color.white));
    }

    /**
     * True only when the business map is non-empty and lacks extension; an empty map returns
     * false.
     */
    private boolean isExternal() {
        Map<String, UCMContactAccount> ucmContactAccountMap = ContactCache.newCache().getUcmAccountMap();
        return ucmContactAccountMap.size() > 0 && !ucmContactAccountMap.containsKey(extension);
    }

    private void registerMessageListener() {
        // Must be paired with unregisterMessageListener in onDestroyView, since the listener
        // refers back to this fragment and its views.
        ChatManager.newInstance().registerChatMessageListener(mContactChangedImpl);
        L.i(TAG, "register chat message listener");
    }

    private void unregisterMessageListener() {
        ChatManager.newInstance().unregisterChatMessageListener(mContactChangedImpl);
        L.i(TAG, "unregister chat message listener");
    }
}
