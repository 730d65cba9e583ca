/*
 * Shows one contact's detail screen (name, avatar, presence, work status, local time, and rows of
 * numbers and addresses with call, chat, copy and navigation actions) for one of three inputs: a
 * phone-book contact, a conference room, or an account contact. setup reads the fragment arguments
 * and picks one builder. addPhoneNumbers, addConferenceDetailItem or addItem then clears layout_2
 * and refills it through the itemView helpers, which wire each row's click listeners. The
 * anonymous chatMessageListener is registered in setup and removed in onDestroy. It matches server
 * pushes to mContactAccount by user id, or to this fragment's pending request by transaction id,
 * and then patches the header or rebuilds the rows. Favourite, delete and end-to-end chat requests
 * show or report through ucmLoading and toasts in their result callbacks.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.contact.entity.ContactsTimeZone;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.ContactsBaseResponse;
import com.cynonex.im.sdk.entity.E2eeGetBundleEntity;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.entity.IMTimeoutEntity;
import com.cynonex.im.sdk.entity.ModifyAvatarEntity;
import com.cynonex.im.sdk.entity.UserConfigEntity;
import com.cynonex.wave.ucm.account.Account;
import com.cynonex.wave.ucm.account.AccountManager;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.OnEnterpriseContactFavoriteListener;
import com.cynonex.wave.ucm.contact.OnPhoneNumberChangedListener;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.model.CallModel;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatImageViewerActivity;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatComponent;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.entity.ContactNumber;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UCMContactDetailFragment extends UCMBaseFragment implements OnPhoneNumberChangedListener, OnEnterpriseContactFavoriteListener, ContactChatMenu.OnChatMenuClickListener {

    private static final String TAG = "ContactDetail";
    /**
     * The account being shown. Later pushes replace it in place (onPersonalContactsList,
     * onModifyContacts), so handlers read it fresh and most of them check it for null first.
     */
    private UCMContactAccount mContactAccount;
    /**
     * Set only on the phone-book path. phoneContactNumbers needs it to rebuild the number rows.
     */
    private UCMContactInfo mPhoneContact;
    /**
     * Kept so isShowing can block a second confirmation dialog and onDestroyView can dismiss the
     * one on screen.
     */
    private DefaultDialog mDeleteDialog;
    /**
     * Last delete request sent. Its tid identifies the matching onPersonalContactsDelete result.
     */
    private IMRequestEntity mDeleteRequest;
    /**
     * Last end-to-end bundle request sent. Its tid is matched in onE2eeUserBundle and onTimeout to
     * clear ucmLoading.
     */
    private IMRequestEntity mE2eeRequest;

    /**
     * Receives ChatManager pushes and request results between setup and onDestroy. Each override
     * calls super first, then acts only when the event concerns this contact or one of this
     * fragment's own requests.
     */
    AbstractChatMessageListenerImpl chatMessageListener = new AbstractChatMessageListenerImpl() {

        // Presence pushes carry a batch of users. When an entry's user id matches the shown
        // contact, the status views are redrawn from the cached account; the entry itself is not
        // copied in. A batch holding the same user twice redraws twice.
        @Override
        public void onUpdateAccountStatus(int accID, List<ExtensionStatusList.ContactStatusList> entity) {
            super.onUpdateAccountStatus(accID, entity);
            L.i(TAG, " ------------------------ " + entity.toString());
            if (null != mContactAccount) {
                for (ExtensionStatusList.ContactStatusList contactStatusList : entity) {
                    if (contactStatusList.getU() == mContactAccount.getUser_id()) {
                        updateWorkStatus(mContactAccount);
                    }
                }
            }
        }

        // Work-status push for one user. ws and wb are written into mContactAccount before
        // updateWorkStatus, because that method reads them from the field.
        @Override
        public void onUpdateWorkStatus(int accID, UserConfigEntity entity) {
            super.onUpdateWorkStatus(accID, entity);
            L.i(TAG, "entity； %s", entity.toString());
            if (null != mContactAccount && entity.getU() == mContactAccount.getUser_id()) {
                mContactAccount.setWs(entity.getWs());
                mContactAccount.setWb(entity.getWb());
                updateWorkStatus(mContactAccount);
            }
        }

        // The event carries no details, so the status icon is recomputed from the current account.
        @Override
        public void onAccountStatusChanged() {
            super.onAccountStatusChanged();
            if (mContactAccount != null) {
                ivStatus.setImageResource(ContactHelper.statusRes(mContext, mContactAccount));
            }
        }

        // Runs when the contact list changes. If this contact is no longer among all cached
        // accounts, is an IM contact (user id above zero), and ChatHelper.isFP7 holds, a
        // no-permission toast is shown and the screen is left. In every other case the screen
        // stays open.
        @Override
        public void onAccountsChanged() {
            super.onAccountsChanged();
            Activity activity = getActivity();
            if (mContactAccount != null && activity != null) {
                boolean isFP7 = ChatHelper.isFP7(activity);
                boolean isImAccount = mContactAccount.getUser_id() > 0;
                L.d(TAG, "isFP7: %b, isImAccount: %b", isFP7, isImAccount);
                if (!ContactCache.newCache().getAllAccounts().contains(mContactAccount)) {
                    if (isFP7 && isImAccount) {
                        Toast.makeText(activity, getString(R.string.chat_no_permission_contacts), Toast.LENGTH_SHORT).show();
                        if (activity instanceof HomeActivity) {
                            // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every
                            // entry of the activity's back stack, which returns HomeActivity to
                            // its root. Other hosts just go back one step.
                            activity.getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } else {
                            activity.onBackPressed();
                        }
                    }
                }
            }
        }

        // Avatar push. The icon value and timestamp are copied so that avatarConfig builds the new
        // avatar, and the avatar click check (icon equal to 1) sees the new value.
        @Override
        public void onUpdateAvatar(int accID, ModifyAvatarEntity entity) {
            super.onUpdateAvatar(accID, entity);
            if (null != mContactAccount && entity.getUserID() == mContactAccount.getUser_id()) {
                mContactAccount.setIcon(entity.getIcon());
                mContactAccount.setIconTimestamp(entity.getIconTimestamp());
                avatarView.setTextAvatar(ContactHelper.avatarConfig(mContext, mContactAccount));
            }
        }

        // For a personal contact, the list result only acts as a trigger. The fresh copy is looked
        // up by contact id in the personal-contact cache. If the id is absent, the field becomes
        // null, the rows stay as drawn, and later handlers skip on their null checks.
        @Override
        public void onPersonalContactsList(int accID, int errCode, List<UCMContactAccount> dataList) {
            super.onPersonalContactsList(accID, errCode, dataList);
            if (null != mContactAccount && ContactHelper.isPersonal(mContactAccount)) {
                long contactId = mContactAccount.getContactId();
                mContactAccount = ContactCache.newCache().getPersonalContactsMap().get(contactId);
                if (mContactAccount != null) {
                    addItem(layout_2, mContactAccount);
                }
            }
        }

        // Only the result whose tid equals the delete sent from the confirmation dialog is
        // handled. errorCode 0 leaves the screen; any other code is turned into a server error
        // message toast.
        @Override
        public void onPersonalContactsDelete(int accID, ContactsBaseResponse entity) {
            super.onPersonalContactsDelete(accID, entity);
            if (mDeleteRequest != null && mDeleteRequest.tid == entity.getTid()) {
                if (entity.getErrorCode() == 0) {
                    if (getActivity() != null)
                        getActivity().onBackPressed();
                } else {
                    Toast.makeText(
                            mContext,
                            ErrorCode.getServerErrorCode(mContext, entity.getErrorCode()),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        // The timezone query answer and timezone pushes both go through updateContactLocalTime,
        // which rebuilds the rows when the list contains this contact.
        @Override
        public void onContactsTimezoneList(int accID, int errCode, List<ContactsTimeZone> dataList) {
            super.onContactsTimezoneList(accID, errCode, dataList);
            updateContactLocalTime(dataList);
        }

        @Override
        public void onUpdateContactsTimezone(int accID, int errCode, List<ContactsTimeZone> dataList) {
            super.onUpdateContactsTimezone(accID, errCode, dataList);
            updateContactLocalTime(dataList);
        }

        // Result of getUserE2eeBundle. ChatHelper.compare checks the pending request against the
        // result's tid, so bundles requested elsewhere are ignored. Success with a non-empty
        // bundle opens the chat through toChat with its third argument true. Success with an empty
        // bundle only dismisses the loading view.
        @Override
        public void onE2eeUserBundle(int accID, E2eeGetBundleEntity entity) {
            super.onE2eeUserBundle(accID, entity);
            int retCode = entity.getErrorCode();
            L.d(TAG, "onE2eeUserBundle retCode: %d", retCode);
            if (ChatHelper.compare(mE2eeRequest, entity.getTid())) {
                ucmLoading.dismiss();
                if (retCode == 0) {
                    if (!TextUtils.isEmpty(entity.getBundle())) {
                        ChatComponent.newInstance().toChat(mContext, mContactAccount, true);
                    }
                } else {
                    Toast.makeText(mContext, ErrorCode.getServerErrorCode(mContext, retCode), Toast.LENGTH_SHORT).show();
                }
            }
        }

        // The timeout map is keyed by transaction id. Only the pending bundle request's entry
        // matters here, and the loading view is simply dismissed without any message.
        @Override
        public void onTimeout(int accountId, Map<Long, IMTimeoutEntity> entity) {
            super.onTimeout(accountId, entity);
            if (mE2eeRequest != null && entity.containsKey(mE2eeRequest.tid)) {
                ucmLoading.dismiss();
            }
        }

        // Modified-contact pushes are matched by user id. The first match replaces mContactAccount
        // and the rows are rebuilt, and break stops the loop after it.
        @Override
        public void onModifyContacts(int accID, ArrayList<UCMContactAccount> dataList) {
            super.onModifyContacts(accID, dataList);
            L.d(TAG, "onModifyContacts: ");
            if (getActivity() != null && mContactAccount != null) {
                for (UCMContactAccount contact : dataList) {
                    if (mContactAccount.getUser_id() == contact.getUser_id()) {
                        mContactAccount = contact;
                        addItem(layout_2, mContactAccount);
                        break;
                    }
                }
            }
        }
    };
    /**
     * Whether the shown account is the signed-in user. Set in setup and read by updateFavoriteUI
     * to hide the favourite button.
     */
    private boolean isMe = false;
    private boolean isLdap = false;
    /**
     * Read from the "isConference" argument, which neither newInstance overload puts, so through
     * those factories it stays false. When true, setup builds the room row and the favourite
     * methods do nothing.
     */
    private boolean isConference;
    /**
     * Local favourite flag. setup seeds it from the account, and onFavoriteSuccess flips it and
     * writes it back into the account.
     */
    private boolean isFavorite;
    private LinearLayout layout_2;
    private AvatarView avatarView;
    private AppCompatTextView tvContactName;
    private TextView tvTitle;
    private NestedScrollView nestedScrollView;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ImageButton btnFavorite;
    private AvatarStatusView ivStatus;
    private TextView offlineTimeTv;
    private Context mContext;
    /**
     * size_250 minus size_48 in pixels. Used as the divisor for the title fade in setupToolBar.
     */
    private float deltaDistance;
    private float minDistance;
    private boolean isLivechatVisitor;
    private CallModel callModel;
    /**
     * Holds only the latest copy popup, so onDestroyView can dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * Created in setup. Cancelling it, for example during a favourite or bundle request, leaves
     * the whole screen through onBackPressed.
     */
    private UCMLoading ucmLoading;
    private TextView workStatusTv;
    private Button mDeleteBtn;
    private View mDeleteLayout;
    private View mLocalTimeLayout;
    private TextView mLocalTimeTv;

    public UCMContactDetailFragment() {
    }

    /**
     * Shortcut for a contact that is not a livechat visitor.
     */
    public static UCMContactDetailFragment newInstance(UCMContactAccount contact, UCMContactInfo localContact) {
        return newInstance(contact, localContact, false);
    }

    /**
     * Packs the arguments that setup reads back. "isPhoneContact" is put only together with a
     * non-null localContact, so setup's phone-book branch is reached only when one was given.
     */
    public static UCMContactDetailFragment newInstance(UCMContactAccount contact, UCMContactInfo localContact, boolean livechatVisitor) {
        Bundle args = new Bundle();
        UCMContactDetailFragment fragment = new UCMContactDetailFragment();
        args.putParcelable("contact", contact);
        args.putBoolean("livechatVisitor", livechatVisitor);
        if (localContact != null) {
            args.putBoolean("isPhoneContact", true);
            args.putParcelable("localContact", localContact);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The activity is kept as mContext. The inflaters, helpers and toasts below use it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View contactDetailView = inflater.inflate(R.layout.fragment_contact_detail_scroll, container, false);
        setSpace(contactDetailView);
        return contactDetailView;
    }

    /**
     * findView must run before setup, because setup's builders write into the views that findView
     * looks up.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        setup();
    }

    /**
     * Looks up the views into fields and wires the header actions. For personal contacts the
     * favourite button acts as an edit button, opening PersonalContactModifyActivity instead of
     * toggling a favourite.
     */
    private void findView(View view) {
        layout_2 = view.findViewById(R.id.layout_container);
        avatarView = view.findViewById(R.id.tv_logo);
        tvContactName = view.findViewById(R.id.tv_name);
        tvTitle = view.findViewById(R.id.tv_title);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        toolbar = view.findViewById(R.id.toolbar);
        appBarLayout = view.findViewById(R.id.appBarLayout);
        btnFavorite = view.findViewById(R.id.btn_favorite);
        ivStatus = view.findViewById(R.id.iv_status);
        offlineTimeTv = view.findViewById(R.id.tv_offline_time);
        workStatusTv = view.findViewById(R.id.tv_work_status);
        mLocalTimeTv = view.findViewById(R.id.tv_local_time);
        mLocalTimeLayout = view.findViewById(R.id.layout_local_time);
        mDeleteBtn = view.findViewById(R.id.btn_delete);
        mDeleteLayout = view.findViewById(R.id.delete_layout);
        btnFavorite.setOnClickListener(v -> {
            if (ContactHelper.isPersonal(mContactAccount)) {
                PersonalContactModifyActivity.start(mContext, mContactAccount);
            } else {
                doFavorite();
            }
        });
        avatarView.setTextSize(28);
        avatarView.setOnClickListener(v -> {
            // The full-size avatar viewer opens only when the account's icon value is 1. Any other
            // value makes the click do nothing.
            if (mContactAccount != null && mContactAccount.getIcon() == 1) {
                ChatImageViewerActivity.showAvatar(mContext, mContactAccount);
            }
        });
        setupToolBar();
    }

    /**
     * Fades the small toolbar title as the header collapses. The gap between the scroll view top
     * and size_48 is divided by deltaDistance. With a fraction of 0.1 the title alpha is 1 - 0.1 /
     * 0.2 = 0.5; at 0.2 and above it is 0. Once the app bar reports its full scroll range, the
     * title becomes fully opaque.
     */
    private void setupToolBar() {
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
        minDistance = getResources().getDimensionPixelSize(R.dimen.size_48);
        deltaDistance = getResources().getDimensionPixelSize(R.dimen.size_250) - minDistance;
        // Captured once, when the listener is installed. The fallback branch compares against it
        // when the computed alpha is zero or below.
        float startDistance = nestedScrollView.getTop() - minDistance;
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBar, i) -> {
            float currentDistance = nestedScrollView.getTop() - minDistance;
            float distancePercent = currentDistance / deltaDistance;
            int alpha = (int) (distancePercent * 255);
            if (alpha > 0) {
                if (distancePercent < 0.2f) {
                    tvTitle.setAlpha(1 - distancePercent / 0.20f);
                    tvTitle.setVisibility(View.VISIBLE);
                } else {
                    tvTitle.setAlpha(0);
                }
                // The offset reaches the total scroll range only when the bar is fully collapsed,
                // and that case overrides the fade.
                if (Math.abs(i) >= appBar.getTotalScrollRange()) {
                    tvTitle.setAlpha(1);
                }
            } else if (currentDistance > startDistance) {
                // Zero or negative alpha beyond the starting gap shows the title fully.
                tvTitle.setAlpha(1);
            }
        });
    }

    /**
     * Registers the two listeners that onDestroy removes, then picks a builder from the arguments:
     * phone-book contact, conference room, or account contact. A missing required object leaves
     * the screen.
     */
    private void setup() {
        callModel = new CallModel(getActivity());
        ContactComponent.newInstance().registerEnterpriseContactFavoriteListener(this);
        ChatManager.newInstance().registerChatMessageListener(chatMessageListener);
        ucmLoading = new UCMLoading(getActivity(), dialog -> {
            if (getActivity() != null)
                getActivity().onBackPressed();
        });
        Bundle bundle = getArguments();
        if (null != bundle) {
            mContactAccount = bundle.getParcelable("contact");
            isConference = bundle.getBoolean("isConference", false);
            isLivechatVisitor = bundle.getBoolean("livechatVisitor", false);
            if (bundle.getBoolean("isPhoneContact", false)) {
                UCMContactInfo phoneContact = bundle.getParcelable("localContact");
                if (phoneContact != null) {
                    mPhoneContact = phoneContact;
                    setupContactDetail(phoneContact);
                } else {
                    // A phone-book flag without its contact cannot be shown, so the screen is
                    // closed.
                    getActivity().onBackPressed();
                }
            } else {
                // The return is needed because the rest of this branch dereferences
                // mContactAccount.
                if (mContactAccount == null) {
                    getActivity().onBackPressed();
                    return;
                }
                L.i(TAG, "initBundle: " + mContactAccount.toString());
                isMe = ContactHelper.isMe(mContext, mContactAccount);
                isLdap = ContactHelper.isLdap(mContactAccount);
                // Conference rooms get a single dialling row and skip favourites and timezone.
                if (isConference) {
                    addConferenceDetailItem(layout_2, mContactAccount);
                } else {
                    isFavorite = mContactAccount.isFavorite();
                    addItem(layout_2, mContactAccount);
                    // Requests the contact's timezone after the first build. The answer later
                    // rebuilds the rows through updateContactLocalTime.
                    updateContactTimezone(mContactAccount);
                    updateFavoriteUI();
                }
            }
        }
    }

    /**
     * Builds the header and rows for a phone-book contact. The number stands in for a missing
     * name, presence and work status are hidden, and the number list is copied before being handed
     * on.
     */
    private void setupContactDetail(UCMContactInfo contactInfo) {
        String name = ContactHelper.contactsName(contactInfo);
        String number = contactInfo.getPhoneNumber();
        contactInfo.getContactId();
        if (TextUtils.isEmpty(name)) name = number;
        avatarView.setVisibility(View.VISIBLE);
        avatarView.setTextAvatar(ContactHelper.avatarConfig(mContext, contactInfo));
        offlineTimeTv.setVisibility(View.GONE);
        workStatusTv.setVisibility(View.GONE);
        tvTitle.setText(name);
        tvContactName.setText(name);
        List<ContactNumber> numberList = new ArrayList<>(contactInfo.getContactNumbers());
        Log.i(TAG, "setupContactDetail: " + numberList.size());
        addPhoneNumbers(contactInfo, numberList);
    }

    /**
     * Clears the container, adds one row per number with its label and two buttons, then an
     * optional company row. An empty list leaves only the company row, or nothing at all.
     */
    private void addPhoneNumbers(UCMContactInfo contactInfo, List<ContactNumber> numberList) {
        layout_2.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < numberList.size(); i++) {
            String phoneNumber = numberList.get(i).getNumber();
            View view = inflater.inflate(R.layout.item_contact_details, null, false);
            TextView tvMobile = view.findViewById(R.id.tv_contact_mobile);
            TextView tvName = view.findViewById(R.id.tv_contact_name);
            TextView tvBusy = view.findViewById(R.id.tv_contact_busy);
            ImageButton btnCallAudio = view.findViewById(R.id.btn_call_audio);
            ImageButton btnCallVideo = view.findViewById(R.id.btn_call_video);
            btnCallVideo.setImageResource(R.mipmap.ic_contact_details_btn_edit_before_call);
            btnCallAudio.setImageResource(R.mipmap.ic_contact_details_btn_audio_call);
            // The video slot shows the edit-before-call icon, and its listener passes true first,
            // which makes OnMobileClickListener use callDial. The audio slot passes isMobilePhone
            // true, so doCall gets video false.
            btnCallVideo.setOnClickListener(new OnMobileClickListener(true, phoneNumber, true));
            btnCallAudio.setOnClickListener(new OnMobileClickListener(false, phoneNumber, true));
            // number
            tvName.setText(phoneNumber);
            // label
            tvMobile.setText(getNumberLabel(numberList.get(i).getLabel()));
            tvBusy.setVisibility(View.GONE);
            btnCallAudio.setVisibility(View.VISIBLE);
            btnCallVideo.setVisibility(View.VISIBLE);
            layout_2.addView(view);
            // A long press on the row offers to copy the raw number.
            OnLongClickCopyListener lClick = new OnLongClickCopyListener(phoneNumber);
            view.setOnLongClickListener(lClick);
            Log.i(TAG, "addPhoneNumbers: ");
        }

        // The company row uses ITEM_COMPANY, which itemView gives no buttons, only the copy long
        // press.
        String company = contactInfo.getCompany();
        if (!TextUtils.isEmpty(company)) {
            itemView(layout_2, company, mContext.getString(R.string.contact_detail_company), Id.ITEM_COMPANY);
        }
    }

    /**
     * Rows without a label fall back to the mobile string. A non-empty label is shown as given.
     */
    private CharSequence getNumberLabel(CharSequence label) {
        return TextUtils.isEmpty(label)
                ? mContext.getString(R.string.contact_detail_mobile)
                : label;
    }

    /**
     * Builds the single row for a conference room, picking the avatar and buttons by account type.
     * "conference_room" shows only audio, and "videoconf_room" shows audio and video. Any other
     * type keeps the layout's default button visibility and a normal avatar. Both buttons dial the
     * extension through OnViewClickListener with isConference true.
     */
    private void addConferenceDetailItem(LinearLayout ll_container, UCMContactAccount contacts) {
        if (null == contacts) {
            return;
        }
        ll_container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_contact_details, null, false);
        TextView tvMobile = view.findViewById(R.id.tv_contact_mobile);
        TextView tvName = view.findViewById(R.id.tv_contact_name);
        TextView tvBusy = view.findViewById(R.id.tv_contact_busy);
        ImageButton btnCallAudio = view.findViewById(R.id.btn_call_audio);
        ImageButton btnCallVideo = view.findViewById(R.id.btn_call_video);
        btnCallVideo.setOnClickListener(new OnViewClickListener(true, true, contacts.getExtension()));
        btnCallAudio.setOnClickListener(new OnViewClickListener(true, false, contacts.getExtension()));
        String accountType = contacts.getAccount_type();
        String status = ContactHelper.getStatus(contacts);
        Log.i(TAG, "account type: " + accountType + ", status: " + status);
        boolean isAudio = "conference_room".equals(accountType);
        boolean isVideo = "videoconf_room".equals(accountType);
        String name = ContactHelper.fullName(mContext, contacts);
        if (TextUtils.isEmpty(name)) {
            name = contacts.getExtension();
        }

        if (isAudio || isVideo) {
            avatarView.setTextAvatar(null);
            avatarView.setBackgroundResource(isVideo
                    ? R.mipmap.ic_contacts_details_meeting_video
                    : R.mipmap.ic_contacts_details_meeting_audio);
        } else {
            avatarView.setTextAvatar(ContactHelper.avatarConfig(mContext, contacts));
        }
        tvContactName.setText(name);
        tvTitle.setText(name);
        tvName.setText(contacts.getExtension());
        tvMobile.setText(getString(R.string.contact_detail_meeting_number));
        if (isAudio) {
            btnCallAudio.setVisibility(View.VISIBLE);
            btnCallVideo.setVisibility(View.GONE);
        }
        if (isVideo) {
            btnCallAudio.setVisibility(View.VISIBLE);
            btnCallVideo.setVisibility(View.VISIBLE);
        }
        // Status "2" turns the header icon to busy; anything else shows online. The busy text in
        // the row is filled in but kept hidden.
        boolean isBusy = "2".equals(status);
        tvBusy.setText(mContext.getString(R.string.account_status_busy).toLowerCase());
        tvBusy.setVisibility(View.GONE);
        ivStatus.setVisibility(View.VISIBLE);
        ivStatus.setImageResource(isBusy
                ? R.mipmap.ic_status_busy
                : R.mipmap.ic_status_online
        );
        OnLongClickCopyListener lClick = new OnLongClickCopyListener(contacts.getExtension());
        view.setOnLongClickListener(lClick);
        ll_container.addView(view);
    }

    /**
     * Rebuilds the header and all rows for an account contact. Personal contacts get the delete
     * button and addPersonalContactDetail's rows. All others get work status, local time, then
     * optional rows in a fixed order: extension, phone, family, fax, email, department, job and
     * the E2EE entry. Several listener callbacks call it again, which is why it clears the
     * container first.
     */
    private void addItem(LinearLayout ll_container, UCMContactAccount contacts) {
        if (null == contacts) {
            return;
        }
        ll_container.removeAllViews();
        //name
        String name = ContactHelper.fullName(mContext, contacts);
        L.i(TAG, "addItem: status = " + ContactHelper.getStatus(contacts));
        tvContactName.setVisibility(View.VISIBLE);
        // The type label drawable sits under the name for every contact except personal ones.
        // Passing null removes a drawable left by an earlier build.
        tvContactName.setCompoundDrawables(null, null, null, ContactHelper.isPersonal(contacts) ? null : ContactHelper.labelDrawable(mContext, contacts));
        if (TextUtils.isEmpty(name)) {
            name = contacts.getExtension();
        }
        tvContactName.setText(name);
        tvTitle.setText(name);
        boolean isExternal = ContactHelper.isExternal(contacts);
        boolean isPersonal = ContactHelper.isPersonal(contacts);
        // The presence icon is hidden for LDAP, external, personal and livechat contacts. isLdap
        // here is the field set in setup, not recomputed from contacts.
        ivStatus.setVisibility((isLdap || isExternal || isPersonal || isLivechatVisitor) ? View.GONE : View.VISIBLE);
        if (isLivechatVisitor) {
            AvatarView.Config config = new AvatarView.Config();
            // Livechat visitors get a fixed avatar built from this three-item array instead of the
            // account's avatar config.
            config.setAvatarArray(new Object[]{R.mipmap.ic_chat_live_chat, -1, ""});
            avatarView.setTextAvatar(config);
        } else {
            avatarView.setTextAvatar(ContactHelper.avatarConfig(mContext, contacts));
        }
        if (isPersonal) {
            mDeleteLayout.setVisibility(View.VISIBLE);
            mDeleteBtn.setVisibility(View.VISIBLE);
            mDeleteBtn.setOnClickListener(v -> deleteConfirm());
            addPersonalContactDetail(contacts, ll_container);
        } else {
            updateWorkStatus(contacts);

            // Local time shows only when the contact has a timezone that differs from the local
            // one. The text reads "<label> <time>", with the time coloured black during the
            // contact's rest period.
            if (ContactHelper.hasTimezone(contacts) && !ContactHelper.isLocalTimezone(contacts)) {
                String contactLocalTime = ContactHelper.contactDetailLocalTime(mContext, contacts);
                mLocalTimeLayout.setVisibility(View.VISIBLE);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                SpannableString spannableString = new SpannableString(contactLocalTime);
                if (ChatHelper.isRestPeriod(contacts)) {
                    ForegroundColorSpan color = new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.black));
                    spannableString.setSpan(color, 0, contactLocalTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ssb.append(getString(R.string.contact_detail_local_time)).append(" ").append(spannableString);
                mLocalTimeTv.setText(ssb);
                L.d(TAG, "local time visible");
            } else {
                mLocalTimeLayout.setVisibility(View.GONE);
                L.d(TAG, "local time gone");
            }
            //extension
            if (!TextUtils.isEmpty(contacts.getExtension())) {
                // External contacts label their extension as a phone number. The shown value comes
                // from getDisplayExtension for this device id.
                String extLabel = getString(isExternal ? R.string.contact_detail_phone_number : R.string.contact_detail_extension);
                itemView(ll_container, contacts.getDisplayExtension(IMContactCache.instance().getLocalDeviceId()), extLabel, Id.ITEM_EXTENSION);
            }
            //phone
            boolean isExternalPhone = !TextUtils.isEmpty(contacts.getPhone_number()) && !isExternal;
            // The phone row prefers phone_number for non-external contacts and falls back to the
            // mobile number for LDAP contacts. For example, an LDAP contact with an empty
            // phone_number but a mobile number shows the mobile number.
            boolean isLdapLdap = !TextUtils.isEmpty(contacts.getMobileNumber()) && ContactHelper.isLdap(contacts);
            if (isExternalPhone || isLdapLdap) {
                String phoneLabel = getString(R.string.contact_detail_phone_number);
                itemView(ll_container, isExternalPhone ? contacts.getPhone_number() :
                        contacts.getMobileNumber(), phoneLabel, Id.ITEM_PHONE_NUMBER);
            }
            //family number
            if (!TextUtils.isEmpty(contacts.getFamilyNumber()) || !TextUtils.isEmpty(contacts.getHomeNumber())) {
                // The family number wins over the home number when both are set; either one alone
                // fills the same row.
                itemView(ll_container, !TextUtils.isEmpty(contacts.getFamilyNumber()) ? contacts.getFamilyNumber() : contacts.getHomeNumber(), getString(R.string.edit_personal_family_number), Id.ITEM_FAMILY_NUMBER);
            }
            //fax
            if (!TextUtils.isEmpty(contacts.getFax())) {
                String faxLabel = getString(R.string.edit_personal_fax);
                itemView(ll_container, contacts.getFax(), faxLabel, Id.ITEM_FAX);
            }
            //email
            if (!TextUtils.isEmpty(contacts.getEmail())) {
                String emailLabel = getString(R.string.contact_detail_email);
                itemView(ll_container, contacts.getEmail(), emailLabel, Id.ITEM_EMAIL);
            }
            // deptId
            if (isLivechatVisitor) {
                // Department has three cases. Livechat visitors get no row, and LDAP contacts get
                // their plain department text. Others get the names from getDepartmentNames joined
                // by " - ", so ["Sales", "East"] becomes "Sales - East".
                L.w(TAG, "addItem: livechat visitor no department");
            } else if (ContactHelper.isLdap(contacts)) {
                if (!TextUtils.isEmpty(contacts.getDepartment())) {
                    itemView(ll_container, contacts.getDepartment(),
                            getString(R.string.contact_detail_department), Id.ITEM_DEPARTMENT);
                }
            } else {
                ArrayList<String> departmentNames = ContactHelper.getDepartmentNames(contacts.getDeptId());
                L.d(TAG, "deptId: %d", contacts.getDeptId());
                StringBuilder department = new StringBuilder();
                for (int i = 0; i < departmentNames.size(); i++) {
                    if (i > 0) {
                        department.append(" - ");
                    }
                    department.append(departmentNames.get(i));
                }
                String departmentLabel = getString(R.string.contact_detail_department);
                if (departmentNames.size() > 0) {
                    itemView(ll_container, department.toString(), departmentLabel, Id.ITEM_DEPARTMENT);
                } else if (!ContactHelper.isLdap(contacts) && !ContactHelper.isPersonal(contacts)) {
                    // With no department names, the row shows the invite text instead, still wired
                    // to the department click in itemView.
                    itemView(ll_container, getString(R.string.invite_enterprise_contacts), departmentLabel, Id.ITEM_DEPARTMENT);
                }
            }
            //title
            if (!TextUtils.isEmpty(contacts.getJob())) {
                itemView(ll_container, contacts.getJob(), getString(R.string.contact_detail_job), Id.ITEM_JOB);
            }

            //update chat E2ee message
            boolean isFP10 = HttpManager.instance(mContext).getVersion(0) >= 2.0;
            // The E2EE entry needs all of the following: HttpManager.getVersion(0) of at least
            // 2.0, and the chat privilege. The contact must be a non-LDAP, non-external Wave
            // account that is not the user and not a livechat visitor. ChatHelper.enableE2ee and
            // the E2EE chat privilege must also hold.
            boolean isWaveAccount = ContactHelper.isEnableWave(mContactAccount);
            boolean enableE2ee = isFP10 && isEnableChat() && !isLdap && !ContactHelper.isExternal(mContactAccount)
                    && isWaveAccount && ChatHelper.enableE2ee(mContext, 0)
                    && !ContactHelper.isMe(mContactAccount) && !isLivechatVisitor
                    && WavePrivilegeHelper.enableE2eeChat(0);
            L.d(TAG, "addItem enableE2ee: %b", enableE2ee);
            if (enableE2ee) {
                itemView(ll_container, mContext.getString(R.string.chat_e2ee_entrance), "", Id.ITEM_E2EE);
            }
        }
    }

    /**
     * Asks the IM SDK for one user's timezone, but only for contacts with a user id above zero
     * when ChatHelper.isFP10 holds. The answer arrives later in onContactsTimezoneList.
     */
    private void updateContactTimezone(UCMContactAccount contact) {
        if (contact != null && contact.getUserId() > 0 && ChatHelper.isFP10(mContext)) {
            ArrayList<String> ids = new ArrayList<>();
            ids.add(String.valueOf(contact.getUserId()));
            IMSDK.instance(mContext).getContactsTimezone(0, System.currentTimeMillis(), ids);
            L.d(TAG, "get contact timezone by userId %d", contact.getUserId());
        }
    }

    /**
     * Sends the bundle request and keeps it in mE2eeRequest. The loading view is shown only if the
     * SDK reports the request as sent, so an unsent request leaves no spinner waiting for a
     * result.
     */
    private void getUserE2eeBundle() {
        if (mContactAccount != null) {
            mE2eeRequest = IMSDK.instance(mContext).e2eeGetBundle(0, mContactAccount.getUserId(), System.currentTimeMillis());
            if (mE2eeRequest.isRequested) {
                ucmLoading.show();
            }
            L.d(TAG, "get chat user e2ee bundle");
        } else {
            L.w(TAG, "getUserE2eeBundle: contact is null");
        }
    }

    /**
     * Rebuilds the rows once if any entry's user id matches the contact. dataList is used only for
     * this match; addItem's ContactHelper calls compute the shown time.
     */
    private void updateContactLocalTime(List<ContactsTimeZone> dataList) {
        if (mContactAccount != null && dataList != null) {
            for (ContactsTimeZone entity : dataList) {
                if (entity.getUserId() == mContactAccount.getUserId()) {
                    addItem(layout_2, mContactAccount);
                    break;
                }
            }
        }
    }

    /**
     * Shows the delete confirmation for a personal contact, one at a time. The positive button
     * deletes the single contact id through the IM SDK. An unsent request shows the error_im_422
     * text at once; a sent one is resolved in onPersonalContactsDelete.
     */
    private void deleteConfirm() {
        if (isShowing()) {
            L.d(TAG, "deleteConfirm: dialog is showing");
            return;
        }
        mDeleteDialog = new DefaultDialog.Builder(getActivity())
                .setMessage(mContext.getString(R.string.delete))
                .setSubMessage(mContext.getString(R.string.delete_personal_contact_confirm_tips))
                .setAutoCancelable(true)
                .setPositiveButtonTextColor(ActivityCompat.getColor(mContext, R.color.color_F01F00))
                .setPositiveButtonText(mContext.getString(R.string.delete), (dialog, which) -> {
                    if (mContactAccount != null) {
                        ArrayList<Long> list = new ArrayList<>();
                        list.add(mContactAccount.getContactId());
                        mDeleteRequest = IMSDK.instance(mContext).deletePersonalContacts(0, System.currentTimeMillis(), list);
                        if (!mDeleteRequest.isRequested) {
                            Toast.makeText(mContext, getString(R.string.error_im_422), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButtonText(mContext.getString(R.string.cancel), (dialog, which) -> {
                })
                .build();
        mDeleteDialog.show();
    }

    /**
     * True only while the stored dialog's inner Dialog exists and is on screen. A dismissed or
     * never-built dialog allows a new one.
     */
    private boolean isShowing() {
        if (mDeleteDialog != null) {
            Dialog dialog = mDeleteDialog.getDialog();
            return dialog != null && dialog.isShowing();
        }
        return false;
    }

    /**
     * Personal rows in order. The phone number and email rows are added even when empty; family
     * number, fax, company and comment appear only when set. Only the phone and family rows get
     * buttons, through the third itemView argument.
     */
    private void addPersonalContactDetail(UCMContactAccount contacts, LinearLayout ll_container) {
        // phone
        ll_container.addView(itemView(mContext.getString(R.string.edit_personal_number), contacts.getPhoneNumber(), true));
        // family number
        if (!TextUtils.isEmpty(contacts.getFamilyNumber())) {
            ll_container.addView(itemView(mContext.getString(R.string.edit_personal_family_number), contacts.getFamilyNumber(), true));
        }
        // fax
        if (!TextUtils.isEmpty(contacts.getFax())) {
            ll_container.addView(itemView(mContext.getString(R.string.edit_personal_fax), contacts.getFax(), false));
        }
        // email
        ll_container.addView(itemView(mContext.getString(R.string.contact_detail_email), contacts.getEmail(), false));
        // company
        if (!TextUtils.isEmpty(contacts.getCompany())) {
            ll_container.addView(itemView(mContext.getString(R.string.edit_personal_company), contacts.getCompany(), false));
        }
        // comment
        if (!TextUtils.isEmpty(contacts.getComment())) {
            ll_container.addView(itemView(mContext.getString(R.string.edit_personal_comment), contacts.getComment(), false));
        }
    }

    /**
     * Builds one personal-contact row and returns it unattached for the caller to add. With
     * visible false, the buttons keep the layout's visibility and get no click listeners.
     */
    private View itemView(String label, String num, boolean visible) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_contact_details, null, false);
        TextView tvMobile = view.findViewById(R.id.tv_contact_mobile);
        TextView tvName = view.findViewById(R.id.tv_contact_name);
        ImageButton btnCallAudio = view.findViewById(R.id.btn_call_audio);
        ImageButton btnCallVideo = view.findViewById(R.id.btn_call_video);
        ImageButton btnChat = view.findViewById(R.id.btn_call_chat);
        btnChat.setImageResource(R.mipmap.ic_contact_details_btn_edit_before_call);

        if (visible) {
            btnChat.setVisibility(View.VISIBLE);
            btnCallAudio.setVisibility(View.VISIBLE);
            // The video button appears only with the video-call privilege.
            if (WavePrivilegeHelper.enableVideoCall(0)) {
                btnCallVideo.setVisibility(View.VISIBLE);
            } else {
                btnCallVideo.setVisibility(View.GONE);
            }
            // An empty number disables all three buttons and swaps in their disabled icons. The
            // listeners below are still attached, but a disabled view does not deliver clicks.
            if (TextUtils.isEmpty(num)) {
                btnCallAudio.setClickable(false);
                btnCallAudio.setEnabled(false);
                btnCallVideo.setClickable(false);
                btnCallVideo.setEnabled(false);
                btnChat.setClickable(false);
                btnChat.setEnabled(false);
                btnChat.setImageResource(R.mipmap.ic_contact_details_btn_edit_before_call_disable);
                btnCallAudio.setImageResource(R.mipmap.ic_contact_details_btn_audio_call_disable);
                btnCallVideo.setImageResource(R.mipmap.ic_contact_details_btn_video_call_disable);
            }
            // The three buttons differ. The chat slot (edit-before-call icon) goes to callDial,
            // and the audio button calls doCall with video false. The video button passes
            // isMobilePhone false, which OnMobileClickListener turns into a video call.
            btnChat.setOnClickListener(new OnMobileClickListener(true, num, true));
            btnCallAudio.setOnClickListener(new OnMobileClickListener(false, num, true));
            btnCallVideo.setOnClickListener(new OnMobileClickListener(false, num, false));
        }
        // number
        OnLongClickCopyListener lClick = new OnLongClickCopyListener(num);
        view.setOnLongClickListener(lClick);
        tvName.setText(num);
        // label
        tvMobile.setText(label);
        return view;
    }

    /**
     * Refreshes the presence icon, offline time and work-status line. The offline-time line shows
     * only for away contacts that are neither LDAP nor the user. The work-status line shows for
     * non-LDAP Wave accounts whose ws is not "0". For livechat visitors, the offline-time line is
     * reused to show the visitor's source and forced visible.
     */
    private void updateWorkStatus(UCMContactAccount contactAccount) {
        boolean isMe = ContactHelper.isMe(mContactAccount);
        boolean busy = "0".equals(mContactAccount.getWs());
        // Status "4" (away) is the only value that shows the offline-time line.
        boolean notAway = !"4".equals(ContactHelper.getStatus(contactAccount));
        ivStatus.setImageResource(ContactHelper.statusRes(mContext, contactAccount));
        offlineTimeTv.setVisibility((!isLdap && !isMe && !notAway) ? View.VISIBLE : View.GONE);
        offlineTimeTv.setText(offlineTime(ContactHelper.offlineTime(mContactAccount)));
        workStatusTv.setVisibility((!isLdap && ContactHelper.isEnableWave(mContactAccount) && !busy) ? View.VISIBLE : View.GONE);
        workStatusTv.setText(ContactHelper.getWorkStatus(mContext, mContactAccount));
        if (isLivechatVisitor) {
            offlineTimeTv.setText(String.format(getString(R.string.chat_message_live_chat_receiver_from), contactAccount.getLivechatName()));
            offlineTimeTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns a last-seen time in epoch seconds into a relative label by subtracting it from the
     * current seconds. Under 60 s gives just now, under 3600 s gives whole minutes (150 s gives
     * 2), under 86400 s gives whole hours (7200 s gives 2), and anything else gives a fixed days
     * text with no count. A last-seen value in the future also falls under just now. A formatting
     * failure is logged and returns an empty string.
     */
    private String offlineTime(long lastSeen) {
        L.i(TAG, "offlineTime: %d", lastSeen);
        try {
            long l = System.currentTimeMillis() / 1000 - lastSeen;
            if (l < 60) {
                return mContext.getString(R.string.left_go_just);
            } else if (l < 3600) {
                int i = (int) l / 60;
                return String.format(mContext.getString(R.string.left_go_miuntes), i + "");
            } else if (l < 86400) {
                int i = (int) l / 60 / 60;
                return String.format(mContext.getString(R.string.left_go_hours), i + "");
            } else {
                return mContext.getString(R.string.left_go_days);
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "offlineTime: %s", e.toString());
        }
        return "";
    }

    private boolean isMeOnline() {
        int defAccountID = AccountManager.instance().getDefaultAccountID(mContext, -1);
        Account account = AccountManager.instance().getAccountByAccountID(defAccountID);
        return account != null && account.getAccountWritten() && account.getActive() && account.getRegistered();
    }

    /**
     * Builds and appends one account-contact row, with the Id deciding the buttons. ITEM_FAX,
     * ITEM_EMAIL, ITEM_JOB and ITEM_COMPANY get only the label, value and copy long press. It
     * reads mContactAccount directly, so it must be called after that field is set.
     */
    private void itemView(LinearLayout ll_container, String num, String label, @Id int id) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_contact_details, null, false);
        TextView tvMobile = view.findViewById(R.id.tv_contact_mobile);
        TextView tvName = view.findViewById(R.id.tv_contact_name);
        ImageButton btnCallAudio = view.findViewById(R.id.btn_call_audio);
        ImageButton btnCallVideo = view.findViewById(R.id.btn_call_video);
        ImageButton btnChat = view.findViewById(R.id.btn_call_chat);
        ImageButton btnNext = view.findViewById(R.id.btn_next);
        // Only department rows may wrap over several lines; all other rows stay on one line.
        tvName.setSingleLine(id != Id.ITEM_DEPARTMENT);
        // label
        tvMobile.setText(label);
        tvName.setText(getItemName(num, id));
        // Extension row. Chat appears only for an IM, non-external Wave account with the chat
        // privilege and HttpManager.getVersion(0) of at least 2.0. The call buttons dial
        // getDialExtension, not the displayed getDisplayExtension text.
        if (id == Id.ITEM_EXTENSION) {
            boolean isFp10 = HttpManager.instance(mContext).getVersion(0) >= 2.0;
            boolean isWaveAccount = ContactHelper.isEnableWave(mContactAccount);
            boolean isImAccount = mContactAccount.getUserId() > 0 && !ContactHelper.isExternal(mContactAccount);
            boolean isChatEnable = isFp10 && isWaveAccount && isEnableChat() && isImAccount;
            btnChat.setVisibility(isChatEnable ? View.VISIBLE : View.GONE);
            btnCallAudio.setVisibility(View.VISIBLE);
            btnCallVideo.setVisibility(View.VISIBLE);
            // For external and livechat contacts, the second button opens the dialer under the
            // edit-before-call icon, and OnViewClickListener makes the same split when clicked.
            // Otherwise it is a video button, hidden without the video privilege.
            if (ContactHelper.isExternal(mContactAccount) || ChatHelper.isLivechatVisitor(mContactAccount)) {
                btnCallVideo.setImageResource(R.mipmap.ic_contact_details_btn_edit_before_call);
            } else {
                btnCallVideo.setImageResource(R.mipmap.ic_contact_details_btn_video_call);
                if (!WavePrivilegeHelper.enableVideoCall(0)) {
                    btnCallVideo.setVisibility(View.GONE);
                }
            }
            // The user's own extension row has no call buttons.
            if (ContactHelper.isMe(mContactAccount)) {
                btnCallAudio.setVisibility(View.GONE);
                btnCallVideo.setVisibility(View.GONE);
            }
            btnChat.setOnClickListener((v) -> {
                if (mContactAccount != null) {
                    ChatComponent.newInstance().toChat(mContext, mContactAccount);
                }
            });
            btnCallAudio.setOnClickListener(
                    new OnViewClickListener(false, false, mContactAccount.getDialExtension(IMContactCache.instance().getLocalDeviceId())));
            btnCallVideo.setOnClickListener(
                    new OnViewClickListener(false, true, mContactAccount.getDialExtension(IMContactCache.instance().getLocalDeviceId())));
        }
        // Phone and family rows. Audio places a call, while the second button passes isVideo true
        // to OnMobileClickListener and so goes to callDial.
        if (id == Id.ITEM_PHONE_NUMBER || id == Id.ITEM_FAMILY_NUMBER) {
            // show call btn
            btnCallAudio.setVisibility(View.VISIBLE);
            btnCallVideo.setVisibility(View.VISIBLE);
            btnCallVideo.setImageResource(R.mipmap.ic_contact_details_btn_edit_before_call);
            btnCallAudio.setOnClickListener(new OnMobileClickListener(false, num, true));
            btnCallVideo.setOnClickListener(new OnMobileClickListener(true, num, true));
        }
        // The department row opens the department browser for the contact's dept id, from both the
        // arrow and the whole row. LDAP rows hide the arrow, and their clicks do nothing.
        if (id == Id.ITEM_DEPARTMENT) {
            boolean isLdap = ContactHelper.isLdap(mContactAccount);
            btnNext.setVisibility(isLdap ? View.GONE : View.VISIBLE);
            btnNext.setOnClickListener(v -> {
                if (!isLdap) {
                    ContactController.next(getActivity(), ContactCache.newCache().getDepartment(mContactAccount.getDeptId()));
                }
            });
            view.setOnClickListener(v -> {
                if (!isLdap) {
                    ContactController.next(getActivity(), ContactCache.newCache().getDepartment(mContactAccount.getDeptId()));
                }
            });
        }
        // The E2EE row is a blue text link with its label and arrow hidden. A click on the row
        // sends the bundle request.
        if (id == Id.ITEM_E2EE) {
            tvName.setTextColor(ActivityCompat.getColor(mContext, R.color.color_2286F0));
            tvMobile.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
            view.setOnClickListener(v -> getUserE2eeBundle());
            btnNext.setOnClickListener(v -> getUserE2eeBundle());
        }
        // Every row except E2EE copies its value on a long press.
        if (id != Id.ITEM_E2EE) {
            OnLongClickCopyListener lClick = new OnLongClickCopyListener(num);
            view.setOnLongClickListener(lClick);
        }
        ll_container.addView(view);
    }

    private CharSequence getItemName(String num, @Id int id) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(num);
        if (id == Id.ITEM_EXTENSION && ContactHelper.isMe(mContactAccount)) {
            String server = SharePreferenceUtil.getUCMServer(mContext);
            UCMLog.d(TAG, "server " + server);
            // Only the https scheme is stripped; any other prefix stays in the text.
            if (server.startsWith("https://")) {
                server = server.replaceFirst("https://", "");
            }
            SpannableString spServer = new SpannableString(" (" + server + ")");
            ForegroundColorSpan foregroundColor = new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_7C828A));
            spServer.setSpan(foregroundColor, 0, spServer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(14, true);
            spServer.setSpan(absoluteSizeSpan, 0, spServer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ssb.append(spServer);
        }
        return ssb;
    }

    /**
     * Row kinds passed to itemView and getItemName. Each value selects which buttons and clicks a
     * row gets.
     */
    public @interface Id {

        int ITEM_EXTENSION = 0;
        int ITEM_PHONE_NUMBER = 1;
        int ITEM_FAMILY_NUMBER = 2;
        int ITEM_FAX = 3;
        int ITEM_EMAIL = 4;
        int ITEM_DEPARTMENT = 5;
        int ITEM_JOB = 6;
        int ITEM_E2EE = 7;
        int ITEM_COMPANY = 8;
    }

    /**
     * Chat privilege for account index 0, the same index the other privilege checks here use.
     */
    private static boolean isEnableChat() {
        return WavePrivilegeHelper.enableChat(0);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The popup and dialog are dismissed together with the view, so neither is left showing over
     * views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (mDeleteDialog != null)
            mDeleteDialog.dismiss();
    }

    /**
     * Removes the two listeners that setup registered. After this, no pushes or favourite
     * callbacks reach the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ContactComponent.newInstance().unregisterEnterpriseContactFavoriteListener(this);
        ChatManager.newInstance().unregisterChatMessageListener(chatMessageListener);
    }

    /**
     * Favourite-listener failure. Clears the loading view and shows the given message text.
     */
    @Override
    public void onFailed(int code, String error) {
        if (ucmLoading != null) {
            ucmLoading.dismiss();
        }
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toggles the enterprise favourite of the account. Adding is refused with a toast when 20 or
     * more favourites are cached; removing is allowed at any count. This fragment is registered
     * for ContactComponent's favourite callbacks (onPrepare, onFavoriteSuccess, onFailed).
     */
    private void doFavorite() {
        if (mContactAccount != null && !isConference) {
            List<UCMContactAccount> enterpriseContact = new ArrayList<>();
            enterpriseContact.add(mContactAccount);
            // For example, with 20 favourites cached, a non-favourite contact cannot be added, but
            // a favourite one can still be removed.
            boolean isOver20 = ContactCache.newCache().getFavoriteAccounts().size() >= 20;
            if (!mContactAccount.isFavorite() && isOver20) {
                Toast.makeText(mContext, mContext.getString(R.string.favorite_max_limit), Toast.LENGTH_SHORT).show();
                return;
            }
            ContactComponent.newInstance().updateFavoriteEnterpriseContact(mContext, enterpriseContact, !mContactAccount.isFavorite());
        }
    }

    /**
     * Personal contacts show an edit icon in the favourite slot. All others show their favourite
     * state, except that the user, LDAP and livechat contacts get INVISIBLE, which keeps the
     * button's space in the header.
     */
    public void updateFavoriteUI() {
        if (mContactAccount != null && !isConference) {
            boolean isFavorite = mContactAccount.isFavorite();
            boolean isLdap = ContactHelper.isLdap(mContactAccount);
            boolean isPersonal = ContactHelper.isPersonal(mContactAccount);
            if (isPersonal) {
                btnFavorite.setVisibility(View.VISIBLE);
                btnFavorite.setImageResource(R.mipmap.ic_contact_detail_edit_top);
                return;
            }
            btnFavorite.setImageResource(isFavorite ? R.mipmap.ic_favourite_yes : R.mipmap.ic_favourite_no);
            btnFavorite.setVisibility((isMe || isLdap || isLivechatVisitor) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Phone-book number updates. An empty list is ignored, so the shown rows are not cleared, and
     * nothing happens outside the phone-book path.
     */
    @Override
    public void phoneContactNumbers(List<ContactNumber> dataList) {
        Log.i(TAG, "onContactNumbers: " + dataList.size());
        if (dataList.size() > 0 && mPhoneContact != null) {
            addPhoneNumbers(mPhoneContact, dataList);
        }
    }

    @Override
    public void onPrepare() {
        if (ucmLoading != null) {
            ucmLoading.show();
        }
    }

    /**
     * Flips the local isFavorite instead of reading a server value, then stores it in the account
     * as 1 or 0. For example, starting from false, favor becomes 1 and the button switches to the
     * favourite icon.
     */
    @Override
    public void onFavoriteSuccess(int accID) {
        L.i(TAG, " *********************************  ");
        if (ucmLoading != null) {
            ucmLoading.dismiss();
        }
        if (null != mContactAccount) {
            int favor = !isFavorite ? 1 : 0;
            isFavorite = favor != 0;
            mContactAccount.setFavor(favor);
            updateFavoriteUI();
            Log.i(TAG, "onChangedSuccess: " + favor);
        }
    }

    /**
     * Menu id 0 opens the ordinary chat; every other id starts the E2EE bundle request.
     */
    @Override
    public void onChatMenuClick(View view, int id) {
        if (id == 0) {
            ChatComponent.newInstance().toChat(mContext, mContactAccount);
        } else {
            getUserE2eeBundle();
        }
    }

    /**
     * Shows a copy bubble above the long-pressed row and greys the row until the bubble closes.
     * Tapping the bubble dismisses it, puts the text on the system clipboard and shows a toast.
     * Each call replaces popupWindow, so only the newest bubble is tracked.
     */
    private void showCopyWindow(View v, String text) {
        // measure(0, 0) passes UNSPECIFIED specs, which gives the row's wrap-content height for
        // the offset below.
        v.measure(0, 0);
        int height = v.getMeasuredHeight();
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.contact_copy_popupwindow, null);
        popupWindow = new PopupWindow(mContext);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int y = location[1] - height / 2 - mContext.getResources().getDimensionPixelSize(R.dimen.size_10);
        // Centres the popup horizontally on the row using the popup content's measured width.
        // The y is half a measured height plus a 10dp margin above the row's screen top.
        popupView.measure(0, 0);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - popupView.getMeasuredWidth() / 2, y);
        popupView.setOnClickListener(view -> {
            popupWindow.dismiss();
            ClipboardManager clipboardManager = (ClipboardManager) this.mContext.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(text);
            Toast.makeText(mContext, mContext.getString(R.string.chat_copy_successfully), Toast.LENGTH_SHORT).show();
            Log.i(TAG, "onClick: clipboardManager " + text);
        });
        // The dismiss listener sets the row back to white, whatever colour it had before.
        v.setBackgroundResource(R.color.color_EBEBEB);
        popupWindow.setOnDismissListener(() -> v.setBackgroundResource(R.color.white));
    }

    /**
     * Click handler for extension and conference buttons. Conference rooms call with doCall's
     * third argument false, and account contacts call with it true. The exception is the video
     * button of external or livechat contacts, which goes to callDial.
     */
    private class OnViewClickListener implements View.OnClickListener {

        private boolean isConference;
        private boolean isVideo;
        private String callNumber;

        public OnViewClickListener(boolean isConference, boolean isVideo, String callNumber) {
            this.isConference = isConference;
            this.isVideo = isVideo;
            this.callNumber = callNumber;
        }

        @Override
        public void onClick(View v) {
            Log.i(TAG, "onClick: isVideo " + isVideo);
            if (isConference) {
                callModel.doCall(callNumber, 0, false, isVideo);
            } else {
                // the second button of external and livechat contacts opens the dialer instead of a video call
                if (!ContactHelper.isExternal(mContactAccount) && !ChatHelper.isLivechatVisitor(mContactAccount) || !isVideo) {
                    // The condition reads as (not external and not livechat) or not video, so an
                    // audio click always reaches doCall. For example, an external contact's audio
                    // button calls, while its video button opens callDial.
                    callModel.doCall(callNumber, 0, true, isVideo);
                } else {
                    callModel.callDial(callNumber, 0);
                }
            }
        }
    }

    /**
     * Click handler for plain numbers. The first flag chooses callDial over a call. For a call,
     * the video argument is the inverse of isMobilePhone, so (false, n, false) places a video call
     * to n.
     */
    private class OnMobileClickListener implements View.OnClickListener {

        private boolean isVideo;
        private String callNumber;
        private boolean isMobilePhone;

        public OnMobileClickListener(boolean isVideo, String callNumber, boolean isMobilePhone) {
            this.isVideo = isVideo;
            this.callNumber = callNumber;
            this.isMobilePhone = isMobilePhone;
        }

        @Override
        public void onClick(View v) {
            Log.i(TAG, "remove spaces for number : " + callNumber);
            if (isVideo) {
                callModel.callDial(callNumber, 0);
            } else {
                callModel.doCall(
                        callNumber,
                        0,
                        true,
                        !isMobilePhone);
            }
        }
    }

    /**
     * Shared long-press handler that opens the copy bubble for its fixed text.
     */
    private class OnLongClickCopyListener implements View.OnLongClickListener {

        private String text;

        public OnLongClickCopyListener(String text) {
            this.text = text;
        }

        @Override
        public boolean onLongClick(View view) {
            showCopyWindow(view, text);
            // Returning true consumes the long press, so no click fires when the finger lifts.
            return true;
        }
    }
}
