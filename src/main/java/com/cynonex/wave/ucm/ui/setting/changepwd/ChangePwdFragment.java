/*
 * Runs a change-password screen with three fields: the current password, a new password and its
 * repeat. initRes gives each field a focus listener that swaps its frame drawable and error text.
 * It also adds one shared text watcher that enables the confirm button only when all three fields
 * are non-empty, and live-checks the new password's length while that field has focus. submit
 * clears focus, re-runs the checks in the order old password, new-password rules, repeat match,
 * and stops at the first failure. Only when all pass does it send modifyPassword, and on result
 * code 0 a logout request.
 */
package com.cynonex.wave.ucm.ui.setting.changepwd;

import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.util.Log;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.EditTextUtils;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.PasswordUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.pwdenc.UcmPwdUtils;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.ui.widget.TouchNestedScrollView;
import com.cynonex.wave.ucm.ui.schedule.TextWatcherImpl;
import com.cynonex.wave.ucm.ui.setting.gds.ui.fragment.AbstractGdsFragment;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;

/**
 * 功能：点击 "变更密码", 变更密码
 */
public class ChangePwdFragment extends AbstractGdsFragment {
    private static final String TAG = "ChangePwdFragment";

    private EditText mOldPwd;
    private TextView mOldPwdErrorTextView;

    private EditText mNewPwd;
    private TextView mNewPwdErrorTextView;

    private EditText mNewPwdRepeat;
    private TextView mNewPwdRepeatErrorTextView;

    private View mConfirmButton;
    private View mOldPwdLayout;
    private View mNewPwdLayout;
    private View mNewPwdRepeatLayout;

    /**
     * One mutated cursor drawable kept for mNewPwd so the length checks can recolor it in place:
     * blue within the limit, red past 30 characters. It stays null if the resource could not be
     * loaded, and every recolor checks for that.
     */
    private GradientDrawable mNewPwdCursorDrawable;

    @Override
    public int getLayoutResId() {
        return R.layout.change_pwd_layout;
    }

    @Override
    public void initRes() {
        super.initRes();
        setSpace(mRootView);

        // Also registers the soft-input layout hook that onDestroy unregisters.
        initScrollView();

        UCMActionBar actionBar = (UCMActionBar) findViewById(R.id.setting_action_bar);
        actionBar.setTitle(R.string.change_password);
        actionBar.setTitleTextSizePx(mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_text_size_18));
        actionBar.setBrightTheme();
        actionBar.setDividerVisible(true);
        actionBar.setLeftOption(R.mipmap.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // 原始密码
        mOldPwd = findViewById(R.id.old_password);
        mOldPwdLayout = findViewById(R.id.old_pwd_layout);
        mOldPwdErrorTextView = findViewById(R.id.old_pwd_error_text_view);
        mOldPwdErrorTextView.setVisibility(View.GONE);
        // On focus the error is hidden and the focused frame shown. On blur an empty field shows
        // no error, and a value that differs from the locally stored password from
        // UcmPwdUtils.getPwd shows the error frame. A matching value keeps the normal frame set at
        // the top of the listener.
        mOldPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Reset first so each branch below only has to override the frame when it differs
                // from normal.
                mOldPwdLayout.setBackgroundResource(R.drawable.chang_pwd_edit_shape);
                if (hasFocus) {
                    mOldPwdErrorTextView.setVisibility(View.GONE);
                    mOldPwdLayout.setBackgroundResource(R.drawable.chang_pwd_edit_focus_shape);
                } else {
                    String oldPwd = mOldPwd.getText().toString();
                    if (TextUtils.isEmpty(oldPwd)) {
                        mOldPwdErrorTextView.setVisibility(View.GONE);
                        return;
                    }
                    if (!TextUtils.equals(oldPwd, UcmPwdUtils.getPwd(mContext))) {
                        mOldPwdErrorTextView.setVisibility(View.VISIBLE);
                        mOldPwdLayout.setBackgroundResource(R.drawable.chang_pwd_edit_error_shape);
                    }
                }
            }
        });

        // 初始化允许输入的密码字符
        ChangePwdKeyListener.initAcceptChars();

        // 三个输入框都不为空时才可提交
        TextWatcherImpl watcher = new TextWatcherImpl() {
            // Shared by all three fields, so any edit re-evaluates the button. It reads mNewPwd,
            // mNewPwdRepeat and mConfirmButton, which are assigned further down in initRes, so
            // those assignments must stay in place before any text can be entered.
            @Override
            public void afterTextChanged(Editable editable) {
                String oldPwd = mOldPwd.getEditableText().toString();
                String newPwd = mNewPwd.getEditableText().toString();
                String newPwdRepeat = mNewPwdRepeat.getEditableText().toString();
                boolean enableSubmit = !(TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)
                        || TextUtils.isEmpty(newPwdRepeat));
                mConfirmButton.setEnabled(enableSubmit);

                // Only the new-password field gets live feedback; edits in the other two fields
                // leave its tip unchanged.
                if (mNewPwd.hasFocus()) {
                    checkNewPwdWhenHasFocus(newPwd);
                }
            }
        };

        mOldPwd.addTextChangedListener(watcher);

        mNewPwd = findViewById(R.id.new_password);
        mNewPwd.addTextChangedListener(watcher);
        mNewPwdErrorTextView = findViewById(R.id.new_pwd_error_text_view);
        mNewPwdLayout = findViewById(R.id.new_pwd_layout);
        mNewPwdErrorTextView.setVisibility(View.GONE);
        initNewPwdCursor();
        mNewPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mNewPwdLayout.setBackgroundResource(R.drawable.chang_pwd_edit_shape);
                if (hasFocus) {
                    checkNewPwdWhenHasFocus(mNewPwd.getText().toString());
                } else {
                    // An empty value short-circuits the ||, so checkNewPwdLegal is skipped and no
                    // error is shown. Otherwise checkNewPwdLegal shows its own message when it
                    // fails, and only a passing value hides the tip. The repeat field is rechecked
                    // because it must match the new value.
                    if (TextUtils.isEmpty(mNewPwd.getText().toString()) || checkNewPwdLegal()) {
                        mNewPwdErrorTextView.setVisibility(View.GONE);
                    }
                    checkPwdSame();
                }
            }
        });

        // 重复新密码
        mNewPwdRepeat = findViewById(R.id.new_password_repeat);
        mNewPwdRepeatLayout = findViewById(R.id.new_pwd_repeat_layout);
        mNewPwdRepeat.addTextChangedListener(watcher);
        mNewPwdRepeatErrorTextView = findViewById(R.id.new_pwd_repeat_error_text_view);
        mNewPwdRepeatErrorTextView.setVisibility(View.GONE);
        mNewPwdRepeat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mNewPwdRepeatLayout.setBackgroundResource(R.drawable.chang_pwd_edit_shape);
                if (hasFocus) {
                    mNewPwdRepeatErrorTextView.setVisibility(View.GONE);
                    mNewPwdRepeatLayout.setBackgroundResource(R.drawable.chang_pwd_edit_focus_shape);
                } else {
                    checkPwdSame();
                }
            }
        });

        mConfirmButton = findViewById(R.id.confirm_button);
        mConfirmButton.setOnClickListener(view -> submit());
    }

    private void initScrollView() {
        TouchNestedScrollView scrollView = findViewById(R.id.scroll_view);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting a finger anywhere on the scroll view hides the keyboard; returning false
                // leaves the event unconsumed so the scroll view still scrolls.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Common.hideSoft(mContext);
                }
                return false;
            }
        });

        registerSoftInputReviseLayout();
    }

    /**
     * Compares the two new-password fields exactly; two empty fields count as equal and clear the
     * repeat error.
     */
    private void checkPwdSame() {
        if (!TextUtils.equals(mNewPwd.getText().toString(), mNewPwdRepeat.getText().toString())) {
            mNewPwdRepeatErrorTextView.setVisibility(View.VISIBLE);
            mNewPwdRepeatLayout.setBackgroundResource(R.drawable.chang_pwd_edit_error_shape);
        } else {
            mNewPwdRepeatErrorTextView.setVisibility(View.GONE);
            mNewPwdRepeatLayout.setBackgroundResource(R.drawable.chang_pwd_edit_shape);
        }
    }

    private void initNewPwdCursor() {
        mNewPwdCursorDrawable = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.chang_pwd_edit_cursor_normal_shape);
        if (mNewPwdCursorDrawable == null) {
            return;
        }
        // mutate gives this field its own drawable state, so setColor here and in the length
        // checks does not recolor other views that load the same resource.
        mNewPwdCursorDrawable = (GradientDrawable) mNewPwdCursorDrawable.mutate();
        mNewPwdCursorDrawable.setColor(ContextCompat.getColor(mContext, R.color.color_2286F0));
        EditTextUtils.setCursorDrawable(mNewPwd, mNewPwdCursorDrawable);
    }

    /**
     * Live check while typing enforces only the 30-character maximum. For example, 31 characters
     * show the long hint and a red cursor, while 0 to 30 show the neutral format hint and a blue
     * cursor. The fuller rules wait for blur or submit.
     */
    private void checkNewPwdWhenHasFocus(String password) {
        final int pwdLength = password.length();

        if (pwdLength > 30) {
            showNewPwdError(R.string.new_pwd_long_hint);
            if (mNewPwdCursorDrawable != null) {
                mNewPwdCursorDrawable.setColor(ContextCompat.getColor(mContext, R.color.color_FF311C));
            }
        } else {
            showNewPwdNormalTip();
            if (mNewPwdCursorDrawable != null) {
                mNewPwdCursorDrawable.setColor(ContextCompat.getColor(mContext, R.color.color_2286F0));
            }
        }
    }

    /**
     * Reuses the error text view as a grey format hint, so the same view serves as tip or error
     * depending on the color set.
     */
    private void showNewPwdNormalTip() {
        mNewPwdErrorTextView.setText(R.string.password_format_hint);
        mNewPwdErrorTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_979CA2));
        mNewPwdErrorTextView.setVisibility(View.VISIBLE);
        mNewPwdLayout.setBackgroundResource(R.drawable.chang_pwd_edit_focus_shape);
    }

    /**
     * @return 新密码是否合法
     */
    private boolean checkNewPwdLegal() {
        // Checks run in a fixed order and stop at the first failure, so only one message appears:
        // under 8 characters, over 30, same as the stored current password, any character
        // PasswordUtil.hasIllegalChar rejects, then the PasswordUtil.isMatchPwd pattern. For
        // example, a 7-character value reports too short even if it also reuses the old password.
        String newPwd = mNewPwd.getText().toString();

        if (newPwd.length() < 8) {
            showNewPwdError(R.string.new_pwd_short_hint);
            return false;
        }

        if (newPwd.length() > 30) {
            showNewPwdError(R.string.new_pwd_long_hint);
            // Only the too-long case recolors the cursor, matching the live check in
            // checkNewPwdWhenHasFocus.
            if (mNewPwdCursorDrawable != null) {
                mNewPwdCursorDrawable.setColor(ContextCompat.getColor(mContext, R.color.color_FF311C));
            }
            return false;
        }

        if (TextUtils.equals(newPwd, UcmPwdUtils.getPwd(mContext))) {
            showNewPwdError(R.string.new_pwd_same_as_old_pwd);

            return false;
        }

        if (PasswordUtil.hasIllegalChar(newPwd)) {
            showNewPwdError(R.string.new_pwd_not_contain_tip);
            return false;
        }

        if (!PasswordUtil.isMatchPwd(newPwd)) {
            showNewPwdError(R.string.new_pwd_need_contain_tip);
            return false;
        }

        return true;
    }

    /**
     * Takes a string resource id and sets red text plus the error frame.
     */
    private void showNewPwdError(int string) {
        mNewPwdErrorTextView.setVisibility(View.VISIBLE);
        mNewPwdErrorTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_F01F00));
        mNewPwdErrorTextView.setText(string);
        mNewPwdLayout.setBackgroundResource(R.drawable.chang_pwd_edit_error_shape);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The success path with code 0 leaves the loading dialog showing, so it is dismissed here
        // when the fragment goes away. The unregister call pairs with the registration in
        // initScrollView.
        dismissLoadingDialog();

        unregisterSoftInputReviseLayout();
    }

    public void submit() {
        // Clearing focus fires each field's blur listener first, so their frames and error texts
        // are updated before the checks below run.
        mOldPwd.clearFocus();
        mNewPwd.clearFocus();
        mNewPwdRepeat.clearFocus();
        final String oldPwdStr = mOldPwd.getText().toString();
        final String newPwdStr = mNewPwd.getText().toString();
        final String newPwdRepeatStr = mNewPwdRepeat.getText().toString();

        // The current password is compared with the locally stored one before anything is sent; a
        // mismatch shows the old-password error and the request is skipped.
        if (!TextUtils.equals(oldPwdStr, UcmPwdUtils.getPwd(mContext))) {
            mOldPwdErrorTextView.setVisibility(View.VISIBLE);
            return;
        }
        if (!checkNewPwdLegal()) {
            return;
        }
        // Reached only when the new password passed every rule. Values that differ only in case
        // fail here, because equals is case-sensitive.
        if (!newPwdStr.equals(newPwdRepeatStr)) {
            mNewPwdRepeatErrorTextView.setVisibility(View.VISIBLE);
            return;
        }

        Common.hiddenInputSoft(mContext, mOldPwd);
        Common.hiddenInputSoft(mContext, mNewPwd);
        Common.hiddenInputSoft(mContext, mNewPwdRepeat);
        showLoadingDialog();

        HttpManager.instance(mContext).modifyPassword(0, UCMConfig.getAccount(0), oldPwdStr, newPwdStr,
                new HttpManager.ObjectRequestResult() {
                    @Override
                    public void onRequestError(String s) {
                        // Both failure callbacks dismiss the loading dialog before reporting, so
                        // the screen is usable again.
                        dismissLoadingDialog();
                        ErrorCode.error(mContext);
                    }

                    @Override
                    public void onRequestSuccess(Object o, int code) {
                        Log.d(TAG, "onRequestSuccess code :" + code);
                        // A non-zero code is mapped to a message by ErrorCode.getError. Only code
                        // 0 counts as success; it triggers sendLogout and keeps the loading dialog
                        // up.
                        if (code != 0) {
                            dismissLoadingDialog();
                            Toast.makeText(mContext, ErrorCode.getError(mContext, code), Toast.LENGTH_LONG).show();
                        } else {
                            HttpManager.instance(mContext).sendLogout(0, 0x1d7);
                        }
                    }
                });
    }
}
