/*
 * Provides an overlay where the user types a number on a DTMF keypad and invites it into the
 * meeting on the line set by setLineId. init inflates the layout and wires the keypad, the invite
 * and delete controls, and a text watcher that tracks whether the field is empty. onShow sets
 * FLAG_ALT_FOCUSABLE_IM on the host window so the soft keyboard does not take the field, and
 * onHide puts that flag back and clears the input, so the two are called in pairs. doInviteNumber
 * normalises and validates the text, wraps it in an unknown-type account and passes it to
 * InviteInMeeting.
 */
package com.cynonex.wave.ucm.ui.phone;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.DialerNumberUtils;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.invite.component.InviteCache;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.component.InviteInMeeting;
import com.cynonex.wave.ucm.ui.schedule.TextWatcherImpl;
import com.cynonex.wave.ucm.view.AddressText;
import com.cynonex.wave.ucm.view.DtmfNumpad;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;

public class MeetingInviteStrangerView extends LinearLayout {

    public static final String TAG = "MeetingInviteStrangerView";

    private AddressText mAddressView;

    /**
     * Line handed to InviteComponent.initInMeeting; it stays 0 until setLineId is called.
     */
    private int mLineId;

    private DtmfNumpad mNumPad;


    /**
     * Window flags captured by onShow. -1 means none are saved: onShow has not run since the
     * last onHide.
     */
    private int mCacheFlags = -1;

    public MeetingInviteStrangerView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public MeetingInviteStrangerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public MeetingInviteStrangerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public MeetingInviteStrangerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Shared by all four constructors. Being clickable and focusable makes the overlay consume
     * touches instead of passing them to views behind it.
     */
    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        inflate(context, R.layout.meeting_invite_stranger, this);

        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
        setFocusable(true);
        setBackgroundColor(ContextCompat.getColor(context, R.color.color_99000000));

        View top_view = findViewById(R.id.top_view);
        mAddressView = (AddressText) findViewById(R.id.address_view);
        // A tap on the top area dismisses through the activity's back handling; if the context is
        // not an Activity nothing happens.
        top_view.setOnClickListener(v -> {
            if (context instanceof Activity) {
                ((Activity)context).onBackPressed();
            }
        });

        TextView invite_button = findViewById(R.id.invite_button);
        invite_button.setOnClickListener(v -> doInviteNumber());


        View delete_layout = findViewById(R.id.delete_layout);
        delete_layout.setOnClickListener(v -> doDelete(false));
        // A long press deletes everything before the cursor. Returning true consumes it, so the
        // single-delete click does not also fire.
        delete_layout.setOnLongClickListener(v -> {
            doDelete(true);
            return true;
        });

        mNumPad = (DtmfNumpad) findViewById(R.id.numpad);
        mNumPad.setPlayTone(SharePreferenceUtil.isDialTone(context));
        mNumPad.setAddressWidget(mAddressView);

        mAddressView.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The invite button stays clickable while the field is empty; only its icon
                // changes, and doInviteNumber then shows a toast.
                boolean isEmpty = s.toString().isEmpty();
                delete_layout.setVisibility(isEmpty ? View.GONE :View.VISIBLE);
                invite_button.setCompoundDrawablesRelativeWithIntrinsicBounds(0, isEmpty ? R.mipmap.invite_stanger_disabled : R.mipmap.invite_stanger_enabled, 0, 0);
            }
        });

    }

    protected void onShow() {
        Context context = getContext();
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            if (window != null) {
                // The whole flag set is saved, but onHide uses only the FLAG_ALT_FOCUSABLE_IM bit
                // of it.
                mCacheFlags = window.getAttributes().flags;
                window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        }
        mAddressView.requestFocus();
    }

    protected void onHide() {
        Context context = getContext();
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            // The -1 check makes onHide without a prior onShow leave the window alone. Resetting
            // to -1 makes a repeated onHide skip the flag step. If the bit was clear before
            // onShow, masking yields 0 and setFlags clears it again.
            if (window != null && mCacheFlags != -1) {
                // Restores FLAG_ALT_FOCUSABLE_IM to the state saved by onShow; other flags are
                // left untouched.
                window.setFlags(mCacheFlags & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                mCacheFlags = -1;
            }
        }

        clearInputNum();
    }

    private void doInviteNumber() {
        Context context = getContext();
        String number = mAddressView.getEditableText().toString();
        if (TextUtils.isEmpty(number)) {
            Utils.showToast(context, R.string.please_input_num);
            return;
        }
        // Special characters are replaced before validation, so notAllowedCall judges the
        // normalised number.
        number = DialerNumberUtils.replaceSpecialCharacters(number);

        if (DialerNumberUtils.notAllowedCall(number)) {
            Utils.showToast(getContext(), R.string.number_format_error);
            return;
        }

        InviteCache.newCache().clear();

        InviteComponent inviteComponent = InviteComponent.newInstance();
        inviteComponent.initInMeeting(mLineId);

        UCMContactAccount contactAccount = new UCMContactAccount();
        contactAccount.setAccount_type("account_unknown");
        contactAccount.setExtension(number);

        // The field is cleared before the duplicate check, so it is emptied even when the invite
        // is refused.
        clearInputNum();

        // A number already in the meeting gets a toast and returns without inviting.
        if (inviteComponent.inMeeting(contactAccount)) {
            Utils.showToast(context, R.string.the_number_have_been_meeting);
            return;
        } else {
            inviteComponent.getInMeetingAccounts().clear();
            inviteComponent.getSelectedAccounts().add(contactAccount);
            if (context instanceof Activity) {
                InviteInMeeting item = new InviteInMeeting((Activity) context);
                item.setFinishActivity(false);
                item.invite();
            }
        }

        // Resets the component's state once the invite has been handed off.
        inviteComponent.clear();
    }

    public void clearInputNum() {
        mAddressView.getEditableText().clear();
    }

    public void setLineId(int lineId) {
        mLineId = lineId;
    }


    /**
     * Deletes the selection if there is one; otherwise deletes backwards from the cursor. For
     * example, with "12345" and the cursor at 3, a single delete removes range 2..3, leaving
     * "1245", and delete_all removes 0..3, leaving "45".
     */
    private void doDelete(boolean delete_all) {
        UCMLog.d(TAG, "doDelete +++++");
        Editable text = mAddressView.getText();
        if (text.length() > 0) {
            int begin = mAddressView.getSelectionStart();
            int end = mAddressView.getSelectionEnd();

            if ((end > begin) && (begin != -1)) {
                // delete the selected text
                mAddressView.getEditableText().delete(begin, end);
            } else {

                // No cursor position (-1) is treated as a cursor at the end of the text.
                if (begin == -1) {
                    begin = mAddressView.getEditableText().length();
                }
                // A cursor at position 0 has nothing before it, so nothing is deleted.
                if (begin > 0) {
                    int pos = delete_all ? 0 : begin - 1;
                    mAddressView.getEditableText().delete(pos, begin);
                }
            }
        }
    }
}
