/*
 * Lets the user create a new personal contact or edit an existing one, then sends it to the server
 * and closes the screen once the server confirms. newInstance puts an optional account into the
 * arguments. onViewCreated binds the views, reads that account, starts watching the window layout
 * for the soft keyboard, and registers a chat listener. save rejects duplicate names found in the
 * contact cache, sends an add or modify request, and keeps it in mRequest. The listener then acts
 * only on the response whose tid matches that request. onDestroy removes both listeners.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.contact.entity.PersonalContacts;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.ContactsBaseResponse;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.call.AbstractLazyFragment;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.TouchNestedScrollView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.cursortopedittext.CursorTopEditText;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.TextWatcherImpl;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalContactModifyFragment extends AbstractLazyFragment {

    /**
     * Tag used for the debug log in isContactExists.
     */
    public static final String TAG = "PersonalContactModifyFragment";

    /**
     * Reused by onGlobalLayoutChanged to receive the visible window frame, so no new Rect is
     * allocated on every layout pass.
     */
    Rect mOutRect = new Rect();
    /**
     * The view the global layout listener is attached to. It stays null until
     * registerSoftInputReviseLayout runs, which lets unregister skip removal when nothing was
     * added.
     */
    View mDecorView;

    // 同一个监听实例用于注册和注销
    final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = this::onGlobalLayoutChanged;

    Activity mActivity;

    CursorTopEditText mFirstNameEdt, mLastNameEdt, mPhoneNumberEdt, mFamilyNumberEdt, mEmailEdt, mCompanyEdt, mFaxEdt, mCommentEdt;

    TextView mFirstNameTv, mActionBarTitleTv, mActionBarMenuTv;

    AvatarView mAvatarView;

    /**
     * The account from the arguments. It is null for a new contact; a non-null account with a
     * contactId of 0 or less still prefills the fields but is saved as a new contact.
     */
    UCMContactAccount mAccount;

    /**
     * The latest add or modify request, replaced on each save. Its tid is compared with incoming
     * responses so replies to other requests are ignored.
     */
    IMRequestEntity mRequest;

    /**
     * True only when the account is non-null and has a positive contactId. It chooses modify or
     * add, the title, and whether the avatar uses the account.
     */
    boolean isEdit;

    /**
     * Builds the fragment for adding a contact; the arguments still hold an "account" entry, set
     * to null.
     */
    public static PersonalContactModifyFragment newInstance() {
        return newInstance(null);
    }

    public static PersonalContactModifyFragment newInstance(UCMContactAccount account) {
        PersonalContactModifyFragment fragment = new PersonalContactModifyFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("account", account);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_contact_modify, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        immersionMode(view, false);
        findArgs();
        registerSoftInputReviseLayout();
        // Registered here and removed in onDestroy; the callbacks below depend on mRequest, which
        // save sets.
        ChatManager.newInstance().registerChatMessageListener(messageListener);
    }

    /**
     * Both callbacks work the same way for their own request type: they show a success toast and
     * leave the screen, or they show the server error text and stay so the user can retry.
     */
    AbstractChatMessageListenerImpl messageListener = new AbstractChatMessageListenerImpl() {
        @Override
        public void onPersonalContactsAdd(int identifier, ContactsBaseResponse response) {
            super.onPersonalContactsAdd(identifier, response);
            // Skips the response when nothing has been saved yet or when it answers a different
            // request.
            if (mRequest == null || mRequest.tid != response.getTid()) {
                return;
            }
            if (response.getErrorCode() == 0) {
                Toast.makeText(mContext, mContext.getString(R.string.save_successfully), Toast.LENGTH_SHORT).show();
                mActivity.onBackPressed();
            } else {
                Toast.makeText(mContext, ErrorCode.getServerErrorCode(mContext, response.getErrorCode()), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPersonalContactsModify(int identifier, ContactsBaseResponse response) {
            super.onPersonalContactsModify(identifier, response);
            if (mRequest == null || mRequest.tid != response.getTid()) {
                return;
            }
            if (response.getErrorCode() == 0) {
                Toast.makeText(mContext, mContext.getString(R.string.save_successfully), Toast.LENGTH_SHORT).show();
                mActivity.onBackPressed();
            } else {
                Toast.makeText(mContext, ErrorCode.getServerErrorCode(mContext, response.getErrorCode()), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The activity's android.R.id.content view. The scroll listener looks it up if it is missing,
     * and the layout listener sets it again on each pass.
     */
    View contentView;

    private void findView(View view) {
        mFirstNameTv = view.findViewById(R.id.tv_contact_first_name);
        mFirstNameEdt = view.findViewById(R.id.edt_contact_first_name);
        mLastNameEdt = view.findViewById(R.id.edt_contact_last_name);
        mPhoneNumberEdt = view.findViewById(R.id.edt_contact_phone_number);
        mFamilyNumberEdt = view.findViewById(R.id.edt_contact_family_number);
        mEmailEdt = view.findViewById(R.id.edt_contact_email);
        mCompanyEdt = view.findViewById(R.id.edt_contact_company);
        mFaxEdt = view.findViewById(R.id.edt_contact_fax);
        mCommentEdt = view.findViewById(R.id.edt_contact_comment);
        mAvatarView = view.findViewById(R.id.avatarView);
        mActionBarTitleTv = view.findViewById(R.id.tv_actionbar_title);
        mActionBarMenuTv = view.findViewById(R.id.tv_menu);
        ImageButton cancelBtn = view.findViewById(R.id.btn_back);
        View action_bar = view.findViewById(R.id.action_bar);
        TouchNestedScrollView nestedScrollView = view.findViewById(R.id.nestedScrollView);
        action_bar.setBackgroundColor(ActivityCompat.getColor(getContext(), R.color.color_F2F4F5));
        cancelBtn.setBackground(new ColorDrawable(ActivityCompat.getColor(getContext(), R.color.color_F2F4F5)));
        cancelBtn.setImageResource(R.mipmap.ic_close);
        mActionBarMenuTv.setVisibility(View.VISIBLE);
        mActionBarMenuTv.setTextColor(ActivityCompat.getColor(getContext(), R.color.color_2286F0));
        mActionBarMenuTv.setText(getContext().getString(R.string.save));
        // Tapping Save still reaches save() when the button looks disabled, because
        // checkSaveButtonEnable always keeps it clickable.
        mActionBarMenuTv.setOnClickListener(v -> {
            save();
        });
        cancelBtn.setOnClickListener(v -> {
            goBack();
        });
        // Hides the keyboard when a touch drag moves the scroll by more than 5 pixels while the
        // keyboard is showing. For example, y=120 and oldY=112 gives a difference of 8, so the
        // keyboard is hidden; scrolls not caused by touch never hide it.
        nestedScrollView.setOnScrollChangedListener((fromTouch, x, y, oldX, oldY) -> {
            if (mActivity != null) {
                if (contentView == null) {
                    contentView = mActivity.findViewById(android.R.id.content);
                }
                boolean softShowing = Common.isSoftShowing(mActivity);
                if (Math.abs((Math.abs(y) - Math.abs(oldY))) > 5 && softShowing && fromTouch) {
                    Common.hiddenInputSoft(mActivity, contentView);
                }
            }
        });
        // The 64-character limit is set when the field gains focus, and it replaces any filters
        // the field already had.
        mFirstNameEdt.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mFirstNameEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
            }
        });
        mLastNameEdt.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mLastNameEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
            }
        });
        // Checks again after every first-name edit, because the first name is the only field that
        // decides whether Save looks enabled.
        mFirstNameEdt.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                checkSaveButtonEnable();
            }
        });
    }

    /**
     * Sets the status bar style, then pads the top of the action bar by the status bar's height so
     * its content sits below the status bar. The padding is applied only on KitKat and later, and
     * only if the action bar exists.
     */
    protected void immersionMode(View view, boolean dark) {
        StatusBarUtil.setStatusBar(getActivity(), dark);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View action_bar = view.findViewById(R.id.action_bar);
            if (action_bar != null) {
                action_bar.setPadding(0, StatusBarUtil.statusBarHeight(getActivity()), 0, 0);
            }
        }
    }

    /**
     * Must run after findView, because it writes into the views that findView binds.
     */
    private void findArgs() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAccount = bundle.getParcelable("account");
            // For example, an account with contactId 15 gives edit mode, while contactId 0 or a
            // null account gives add mode.
            isEdit = mAccount != null && mAccount.getContactId() > 0;
        }
        if (mAccount != null) {
            setupEditValue();
        }
        // A null account is passed when not editing, so a new contact gets the default avatar
        // config.
        mAvatarView.setTextAvatar(ContactHelper.avatarConfig(mContext, isEdit ? mAccount : null));
        mAvatarView.setTextSize(28);
        mActionBarTitleTv.setText(getString(isEdit ? R.string.edit : R.string.new_personal_contact_title));
        // Sets the initial Save state for the case where no text is filled in and the watcher
        // therefore never fires.
        checkSaveButtonEnable();
    }

    private void setupEditValue() {
        mFirstNameEdt.setText(mAccount.getFirstName());
        mLastNameEdt.setText(mAccount.getLastName());
        mPhoneNumberEdt.setText(mAccount.getPhoneNumber());
        mFamilyNumberEdt.setText(mAccount.getFamilyNumber());
        mEmailEdt.setText(mAccount.getEmail());
        mFaxEdt.setText(mAccount.getFax());
        mCompanyEdt.setText(mAccount.getCompany());
        mCommentEdt.setText(mAccount.getComment());
    }

    /**
     * Enables Save only when the first name is not empty. A lone space counts as text, because
     * TextUtils.isEmpty checks only the length. A disabled button is dimmed to 0.4 alpha.
     */
    private void checkSaveButtonEnable() {
        boolean enable = !TextUtils.isEmpty(getText(mFirstNameEdt));
        mActionBarMenuTv.setEnabled(enable);
        mActionBarMenuTv.setClickable(true);
        mActionBarMenuTv.setAlpha(enable ? 1.0f : 0.4f);
    }

    private int computeMaxEms(EditText s) {
        return Math.max(0, 64 - s.getText().length());
    }

    private void goBack() {
        getActivity().onBackPressed();
    }

    /**
     * The duplicate check runs first and stops the save. Otherwise one PersonalContacts is built
     * from all fields, the contactId is set only when editing, and the request is sent with the
     * current time in milliseconds. When isRequested is false, an error toast is shown straight
     * away.
     */
    private void save() {
        if (isContactExists()) {
            Toast.makeText(getContext(), getContext().getString(R.string.phone_contact_import_same_contacts_exists), Toast.LENGTH_SHORT).show();
            return;
        }
        List<PersonalContacts> list = new ArrayList<>();
        PersonalContacts contacts = new PersonalContacts();
        contacts.setFirstName(getText(mFirstNameEdt));
        contacts.setLastName(getText(mLastNameEdt));
        contacts.setPhoneNumber(getText(mPhoneNumberEdt));
        contacts.setFamilyNumber(getText(mFamilyNumberEdt));
        contacts.setEmail(getText(mEmailEdt));
        contacts.setCompany(getText(mCompanyEdt));
        contacts.setFax(getText(mFaxEdt));
        contacts.setComment(getText(mCommentEdt));
        if (isEdit) {
            contacts.setContactId(mAccount.getContactId());
        }
        list.add(contacts);
        if (isEdit) {
            mRequest = IMSDK.instance(getContext()).modifyPersonalContacts(0, System.currentTimeMillis(), list);
        } else {
            mRequest = IMSDK.instance(getContext()).addPersonalContacts(0, System.currentTimeMillis(), list);
        }
        if (!mRequest.isRequested) {
            Toast.makeText(mContext, getString(R.string.error_im_422), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Matches first and last name together, ignoring case, against the cached personal contacts;
     * the text is compared as typed, without trimming. In edit mode, if the names are unchanged
     * apart from case, it returns false without searching. So editing "Ann Lee" to "ann lee"
     * saves, but renaming it to "Bob Lee" is rejected when the cache holds "bob lee".
     */
    private boolean isContactExists() {
        String firstName = this.getText(this.mFirstNameEdt);
        String lastName = this.getText(this.mLastNameEdt);
        L.d(TAG, "isContactExist: firstName: %s, lastName: %s", firstName, lastName);
        List<UCMContactAccount> existsContacts = ContactCache.newCache().getPersonalContacts();
        if (isEdit) {
            if (!firstName.equalsIgnoreCase(mAccount.getFirstName()) || !lastName.equalsIgnoreCase(mAccount.getLastName())) {
                for (UCMContactAccount contact : existsContacts) {
                    if (firstName.equalsIgnoreCase(contact.getFirstName()) && lastName.equalsIgnoreCase(contact.getLastName())) {
                        return true;
                    }
                }
                return false;
            }
        } else {
            for (UCMContactAccount contact : existsContacts) {
                if (firstName.equalsIgnoreCase(contact.getFirstName()) && lastName.equalsIgnoreCase(contact.getLastName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns an empty string instead of null, so callers can call equalsIgnoreCase and setters
     * without null checks.
     */
    private String getText(EditText editText) {
        Editable editable = editText.getText();
        return editable == null ? "" : editable.toString();
    }

    // 软键盘弹出时，按键盘高度给内容区域设置底部内边距
    private void registerSoftInputReviseLayout() {
        // Removing the listener first keeps repeated calls from adding it twice. The single final
        // listener instance lets the removal match the one that was added.
        unregisterSoftInputReviseLayout();
        mDecorView = mActivity.getWindow().getDecorView();
        contentView = mActivity.findViewById(android.R.id.content);
        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    private void unregisterSoftInputReviseLayout() {
        if (mDecorView != null) {
            mDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    /**
     * Works out the keyboard height as the content view's height minus the bottom of the visible
     * frame, and pads the content bottom by that amount. For example, a height of 2000 and a
     * visible bottom of 1200 give padding 800; when the keyboard closes, the bottom returns to
     * 2000 and the padding goes back to 0.
     */
    private void onGlobalLayoutChanged() {
        mDecorView.getWindowVisibleDisplayFrame(mOutRect); // 获取 当前可见区域的大小 和 起始坐标
        contentView = mActivity.findViewById(android.R.id.content);
        int keyboardHeight = contentView.getHeight() - mOutRect.bottom;
        if (keyboardHeight != 0) {
            // Setting the padding only when it changes avoids starting another layout pass with
            // the same value. The call also sets the left, top and right padding to 0.
            if (contentView.getPaddingBottom() != keyboardHeight) {
                contentView.setPadding(0, 0, 0, keyboardHeight);
            }
        } else {
            if (contentView.getPaddingBottom() != 0) {
                contentView.setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the callbacks from calling into this fragment after it is destroyed.
        ChatManager.newInstance().unregisterChatMessageListener(messageListener);
        unregisterSoftInputReviseLayout();
    }
}
