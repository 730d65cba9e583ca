/*
 * Lets the user add, view or edit a GDS device record made of a name, a number and up to two
 * entrance-guard members, each a display name plus password. parseArgs picks the mode from the
 * "gds_id" argument. initRes then builds the action bar and fields, and loadData fills them from
 * the stored GdsModel. In VIEW mode the fields are disabled and the right action-bar button
 * switches the screen to EDIT in place. In ADD or EDIT mode that button runs checkAndSubmit:
 * device checks, then member checks, then doSubmit sends the model through HttpManager. mMode and
 * mModel are shared by every step and decide titles, enabled state, duplicate checks and whether
 * the request is an add or an update.
 */
package com.cynonex.gds.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.chat.ui.widget.TouchNestedScrollView;
import com.cynonex.wave.ucm.ui.setting.gds.base.AbstractTextWatcher;
import com.cynonex.gds.bean.GdsMemberModel;
import com.cynonex.gds.bean.GdsModel;
import com.cynonex.gds.enumeration.GdsDetailMode;
import com.cynonex.gds.impl.OnScrollChangedListenerImpl;
import com.cynonex.gds.listener.GdsPwdKeyListener;
import com.cynonex.gds.util.GdsHelper;
import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.garnelio.common.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * GDS添加或编辑
 */
public class GdsAddFragment extends AbstractGdsFragment {

    private static final String TAG = "GdsAddFragment";

    /**
     * Set once by parseArgs; the edit button can later change VIEW to EDIT, and nothing here
     * changes it back to VIEW or to ADD.
     */
    private GdsDetailMode mMode;
    /**
     * Null in ADD mode, whether the id was empty or GdsHelper found no record; non-null in VIEW
     * and EDIT, which the getGdsId calls in checkDeviceIsIncorrect and doSubmit rely on.
     */
    private GdsModel mModel;

    private UCMActionBar mActionBar;

    private EditText mDeviceNameEditText;
    private View mDeviceNameStarView;
    private TextView mDeviceNameErrorTextView;

    private EditText mDeviceNumberEditText;
    private TextView mDeviceNumberStarView;
    private TextView mDeviceNumberErrorTextView;

    /**
     * Each guard has a label and two rows (name, password) that loadData and the edit button
     * always show or hide together as a block.
     */
    private TextView mEntranceGuard1LabelTextView;
    private View mEntranceGuard1NameRowLayout;
    private EditText mDisplayName1EditText;
    private TextView mDisplayName1ErrorTextView;
    private View mEntranceGuard1PwdRowLayout;
    private EditText mPwd1EditText;
    private TextView mPwd1ErrorTextView;
    private TextView mEntranceGuard2LabelTextView;
    private View mEntranceGuard2NameRowLayout;
    private EditText mDisplayName2EditText;
    private TextView mDisplayName2ErrorTextView;
    private View mEntranceGuard2PwdRowLayout;
    private EditText mPwd2EditText;
    private TextView mPwd2ErrorTextView;

    /**
     * A null or empty id opens the screen in ADD mode; a non-empty id opens VIEW mode only if
     * GdsHelper.getById finds a record, otherwise it also falls back to ADD.
     */
    public static GdsAddFragment newInstance(String gdsId) {
        UCMLog.i(TAG, "newInstance: ");
        Bundle args = new Bundle();
        GdsAddFragment fragment = new GdsAddFragment();
        args.putString("gds_id", gdsId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_gds_add;
    }

    @Override
    public void initRes() {
        // Must run first, because setupActionBar and initEditText both read mMode.
        parseArgs();

        setSpace(mRootView, false);
        setupActionBar();

        mEntranceGuard1LabelTextView = findViewById(R.id.entrance_guard_1_label_text_view);
        mEntranceGuard1NameRowLayout = findViewById(R.id.entrance_guard_1_name_row_layout);
        mEntranceGuard1PwdRowLayout = findViewById(R.id.entrance_guard_1_pwd_row_layout);
        mEntranceGuard2LabelTextView = findViewById(R.id.entrance_guard_2_label_text_view);
        mEntranceGuard2NameRowLayout = findViewById(R.id.entrance_guard_2_name_row_layout);
        mEntranceGuard2PwdRowLayout = findViewById(R.id.entrance_guard_2_pwd_row_layout);
        mEntranceGuard1LabelTextView.setText(mContext.getString(R.string.entrance_guard_d, 1));
        mEntranceGuard2LabelTextView.setText(mContext.getString(R.string.entrance_guard_d, 2));
        // initErrorTip has to come before initEditText, since initEditText calls hideErrorTip on
        // the error views and would hit null views otherwise; loadData comes last because it
        // writes into the fields initEditText looks up.
        initErrorTip();
        initEditText();
        initScrollView();
        registerSoftInputReviseLayout();
        loadData();

    }

    private void setupActionBar() {
        UCMLog.i(TAG, "setupActionBar: ");
        mActionBar = findViewById(R.id.action_bar);
        setupActionBarTitle();
        // Backing out reports RESULT_CANCELED so the caller can tell it apart from a successful
        // save.
        mActionBar.setLeftOption(R.mipmap.icon_back_black, v -> {
            UCMLog.i(TAG, "action bar left button click");
            setFragmentResult(Activity.RESULT_CANCELED, null);
            mContext.onBackPressed();
        });

        mActionBar.setBrightTheme();

        TextView titleView = mActionBar.getTitleText();
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Same size_60 padding on both sides plus single-line end ellipsis, so a long title is cut
        // off instead of wrapping under the side buttons.
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.size_60);
        titleView.setPadding(padding, 0, padding, 0);

        setupActionBarRightButton();
    }

    private void setupActionBarTitle() {
        UCMLog.i(TAG, "setupActionBarTitle: ");
        switch (mMode) {
            case ADD:
                mActionBar.setTitle(R.string.add_gds);
                break;

            case EDIT:
                mActionBar.setTitle(R.string.edit_gds);
                break;

            case VIEW:
                mActionBar.setTitle(R.string.gds_detail);
                break;

            default:
                break;
        }
    }

    private void setupActionBarRightButton() {
        UCMLog.i(TAG, "setupActionBarRightButton: ");
        // In VIEW mode the right button is an edit icon. Clicking it enables all six fields, shows
        // the required stars and re-runs this method so the button becomes OK. It also shows both
        // guard blocks, including ones loadData hid for having no stored member, so a new member
        // can be added.
        if (mMode == GdsDetailMode.VIEW) {
            mActionBar.setRightOption(R.mipmap.gds_edit, v -> {

                mMode = GdsDetailMode.EDIT;

                mDeviceNameEditText.setEnabled(true);
                mDeviceNameStarView.setVisibility(View.VISIBLE);

                mDeviceNumberEditText.setEnabled(true);
                mDeviceNumberStarView.setVisibility(View.VISIBLE);

                mDisplayName1EditText.setEnabled(true);
                mPwd1EditText.setEnabled(true);
                mDisplayName2EditText.setEnabled(true);
                mPwd2EditText.setEnabled(true);

                // mMode must already be EDIT here, or this call would take the VIEW branch again
                // and reinstall the edit icon.
                setupActionBarRightButton();
                setupActionBarTitle();

                mEntranceGuard1LabelTextView.setVisibility(View.VISIBLE);
                mEntranceGuard1NameRowLayout.setVisibility(View.VISIBLE);
                mEntranceGuard1PwdRowLayout.setVisibility(View.VISIBLE);
                mEntranceGuard2LabelTextView.setVisibility(View.VISIBLE);
                mEntranceGuard2NameRowLayout.setVisibility(View.VISIBLE);
                mEntranceGuard2PwdRowLayout.setVisibility(View.VISIBLE);

            });
        } else {
            mActionBar.setRightOption(mContext.getString(R.string.ok), v -> {
                checkAndSubmit();
            });
        }

    }

    private void parseArgs() {
        UCMLog.i(TAG, "parseArgs: ");
        Bundle args = getArguments();
        String gdsId = args.getString("gds_id");
        // getArguments is used without a null check, so the fragment is expected to be created
        // through newInstance.
        if (TextUtils.isEmpty(gdsId)) {
            mMode = GdsDetailMode.ADD;
        } else {
            mModel = GdsHelper.getById(gdsId);
            if (mModel == null) {
                mMode = GdsDetailMode.ADD;
            } else {
                mMode = GdsDetailMode.VIEW;
            }
        }
    }

    private void initEditText() {
        UCMLog.i(TAG, "initEditText: ");
        // Consumes Enter key events so pressing Enter on a hardware key does not act on the field;
        // IME action callbacks arrive with a null event and get default handling. Only the name
        // fields get this listener.
        TextView.OnEditorActionListener actionListener = (v, actionId, event) -> {
            if (event == null) {
                return false;
            }
            return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        };

        // Fields are read-only only in VIEW mode. The required-field stars are hidden in VIEW mode
        // and shown when the user switches to edit.
        boolean enable = mMode != GdsDetailMode.VIEW;

        // device name
        mDeviceNameEditText = findViewById(R.id.device_name_edit_text);
        // Any edit hides the error shown by the last submit, so a stale message never stays next
        // to corrected text.
        mDeviceNameEditText.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                hideErrorTip(mDeviceNameEditText, mDeviceNameErrorTextView);
            }
        });
        hideErrorTip(mDeviceNameEditText, mDeviceNameErrorTextView);
        mDeviceNameEditText.setEnabled(enable);
        mDeviceNameEditText.setOnEditorActionListener(actionListener);
        mDeviceNameStarView = findViewById(R.id.device_name_star_view);
        mDeviceNameStarView.setVisibility(enable ? View.VISIBLE : View.GONE);

        // device number
        mDeviceNumberEditText = findViewById(R.id.device_number_edit_text);
        mDeviceNumberEditText.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                hideErrorTip(mDeviceNumberEditText, mDeviceNumberErrorTextView);
            }
        });
        hideErrorTip(mDeviceNumberEditText, mDeviceNumberErrorTextView);
        mDeviceNumberEditText.setEnabled(enable);
        mDeviceNumberStarView = findViewById(R.id.device_number_star_view);
        mDeviceNumberStarView.setVisibility(enable ? View.VISIBLE : View.GONE);

        // display name 1
        mDisplayName1EditText = findViewById(R.id.display_name_1_edit_text);
        // Both display-name errors are cleared because the duplicate-name error is shown under
        // field 2 but can be fixed by editing either field.
        mDisplayName1EditText.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                hideErrorTip(mDisplayName1EditText, mDisplayName1ErrorTextView);
                hideErrorTip(mDisplayName2EditText, mDisplayName2ErrorTextView);
            }
        });
        hideErrorTip(mDisplayName1EditText, mDisplayName1ErrorTextView);
        mDisplayName1EditText.setEnabled(enable);
        mDisplayName1EditText.setOnEditorActionListener(actionListener);

        // pwd 1
        mPwd1EditText = findViewById(R.id.pwd_1_edit_text);
        mPwd1EditText.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                hideErrorTip(mPwd1EditText, mPwd1ErrorTextView);
            }
        });
        hideErrorTip(mPwd1EditText, mPwd1ErrorTextView);
        mPwd1EditText.setEnabled(enable);
        // Limits what can be typed into the password; isPwdIllegal repeats the same
        // GdsPwdKeyListener.isLegal rule over the whole string at submit.
        mPwd1EditText.setKeyListener(new GdsPwdKeyListener(mContext));

        // display name 2
        mDisplayName2EditText = findViewById(R.id.display_name_2_edit_text);
        mDisplayName2EditText.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                hideErrorTip(mDisplayName1EditText, mDisplayName1ErrorTextView);
                hideErrorTip(mDisplayName2EditText, mDisplayName2ErrorTextView);
            }
        });
        hideErrorTip(mDisplayName2EditText, mDisplayName2ErrorTextView);
        mDisplayName2EditText.setEnabled(enable);
        mDisplayName2EditText.setOnEditorActionListener(actionListener);

        // pwd 2
        mPwd2EditText = findViewById(R.id.pwd_2_edit_text);
        mPwd2EditText.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                hideErrorTip(mPwd2EditText, mPwd2ErrorTextView);
            }
        });
        hideErrorTip(mPwd2EditText, mPwd2ErrorTextView);
        mPwd2EditText.setEnabled(enable);
        mPwd2EditText.setKeyListener(new GdsPwdKeyListener(mContext));

    }

    /**
     * Drops the field's bottom padding to zero so the error text sits right under it; hideErrorTip
     * puts back a size_16 bottom padding. Left, top and right padding are kept.
     */
    private void showErrorTip(EditText editText, View errorView) {
        editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(),
                editText.getPaddingRight(), 0);
        errorView.setVisibility(View.VISIBLE);
    }

    private void hideErrorTip(EditText editText, View errorView) {
        editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(),
                editText.getPaddingRight(),
                mContext.getResources().getDimensionPixelSize(R.dimen.size_16));
        errorView.setVisibility(View.GONE);
    }

    private void initScrollView() {
        TouchNestedScrollView scrollView = findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangedListener(new OnScrollChangedListenerImpl(mContext));
    }

    private void initErrorTip() {
        UCMLog.i(TAG, "initErrorTip: ");

        mDeviceNameErrorTextView = findViewById(R.id.device_name_error_text_view);
        mDeviceNumberErrorTextView = findViewById(R.id.device_number_error_text_view);

        mDisplayName1ErrorTextView = findViewById(R.id.display_name_1_error_text_view);
        mPwd1ErrorTextView = findViewById(R.id.pwd_1_error_text_view);
        mDisplayName2ErrorTextView = findViewById(R.id.display_name_2_error_text_view);
        mPwd2ErrorTextView = findViewById(R.id.pwd_2_error_text_view);
    }

    private void loadData() {
        UCMLog.i(TAG, "loadData: ");
        // Returns before touching mModel, which is null in ADD mode, leaving every field empty.
        if (mMode == GdsDetailMode.ADD) {
            return;
        }

        mDeviceNameEditText.setText(mModel.getGdsName());
        mDeviceNumberEditText.setText(mModel.getGdsNumber());

        boolean e1 = false, e2 = false;
        if (mModel.getGdsMember() != null) {
            for (GdsMemberModel m : mModel.getGdsMember()) {
                if (m == null) {
                    continue;
                }

                // Members are matched only by memberId "1" or "2"; other ids and null entries are
                // skipped, and a later member with the same id overwrites the earlier one's text.
                if ("1".equals(m.getMemberId())) {
                    mDisplayName1EditText.setText(m.getMemberName());
                    mPwd1EditText.setText(m.getSecret());
                    e1 = true;
                } else if ("2".equals(m.getMemberId())) {
                    mDisplayName2EditText.setText(m.getMemberName());
                    mPwd2EditText.setText(m.getSecret());
                    e2 = true;
                }
            }
        }

        // A guard with no stored member is hidden, so in VIEW mode only configured guards appear.
        // With a null member list both guards are hidden until the edit button shows them again.
        if (e1) {
            mEntranceGuard1LabelTextView.setVisibility(View.VISIBLE);
            mEntranceGuard1NameRowLayout.setVisibility(View.VISIBLE);
            mEntranceGuard1PwdRowLayout.setVisibility(View.VISIBLE);
        } else {
            mEntranceGuard1LabelTextView.setVisibility(View.GONE);
            mEntranceGuard1NameRowLayout.setVisibility(View.GONE);
            mEntranceGuard1PwdRowLayout.setVisibility(View.GONE);
        }

        if (e2) {
            mEntranceGuard2LabelTextView.setVisibility(View.VISIBLE);
            mEntranceGuard2NameRowLayout.setVisibility(View.VISIBLE);
            mEntranceGuard2PwdRowLayout.setVisibility(View.VISIBLE);
        } else {
            mEntranceGuard2LabelTextView.setVisibility(View.GONE);
            mEntranceGuard2NameRowLayout.setVisibility(View.GONE);
            mEntranceGuard2PwdRowLayout.setVisibility(View.GONE);
        }

    }

    // --------------------------------- 空数据检查 ---------------------------------

    private void checkAndSubmit() {
        UCMLog.i(TAG, "check and submit");
        // Hides the keyboard first so the error tip is not covered. Checks stop at the first
        // failure, so at most one error tip is newly shown per submit.
        Common.hideSoft(mContext);

        if (checkDeviceIsIncorrect()) {
            return;
        }

        if (checkMembersIsIncorrect()) {
            return;
        }

        doSubmit();
    }

    private boolean checkDeviceIsIncorrect() {
        UCMLog.i(TAG, "checkDeviceIsIncorrect: ");

        // device name
        if (TextUtils.isEmpty(mDeviceNameEditText.getText().toString())) {
            mDeviceNameErrorTextView.setText(R.string.the_device_name_cannot_be_empty);
            showErrorTip(mDeviceNameEditText, mDeviceNameErrorTextView);
            return true;
        }

        // device number
        String deviceNumber = mDeviceNumberEditText.getText().toString();
        if (TextUtils.isEmpty(deviceNumber)) {
            mDeviceNumberErrorTextView.setText(R.string.the_device_number_cannot_be_empty);
            showErrorTip(mDeviceNumberEditText, mDeviceNumberErrorTextView);
            return true;
        }

        // same number exists
        String gdsId = null;
        // When editing, the record's own id is skipped so its unchanged number is not reported as
        // a duplicate; in ADD mode gdsId stays null and every stored record is compared.
        if (mMode != GdsDetailMode.ADD) {
            gdsId = mModel.getGdsId();
        }

        List<GdsModel> list = GdsHelper.getList();
        for (GdsModel model : list) {

            if (gdsId != null && gdsId.equals(model.getGdsId())) {
                continue;
            }

            if (deviceNumber.equals(model.getGdsNumber())) {
                mDeviceNumberErrorTextView.setText(R.string.the_same_entrance_guard_number_already_exists);
                showErrorTip(mDeviceNumberEditText, mDeviceNumberErrorTextView);

                return true;
            }

        }

        return false;
    }

    private boolean checkMembersIsIncorrect() {
        UCMLog.i(TAG, "checkMembersIsIncorrect: ");

        String displayName1 = mDisplayName1EditText.getText().toString();
        String pwd1 = mPwd1EditText.getText().toString();
        String displayName2 = mDisplayName2EditText.getText().toString();
        String pwd2 = mPwd2EditText.getText().toString();
        // A guard counts as empty only when both its name and password are empty; e1 and e2 are
        // true for empty guards.
        boolean e1 = TextUtils.isEmpty(displayName1) && TextUtils.isEmpty(pwd1);
        boolean e2 = TextUtils.isEmpty(displayName2) && TextUtils.isEmpty(pwd2);

        // 都为空
        if (e1 && e2) {
            return false;
        }

        // 只有一个被填写
        if (!e1) {
            if (TextUtils.isEmpty(displayName1)) {
                mDisplayName1ErrorTextView.setText(R.string.the_display_name_and_password_must_be_filled_in_together);
                showErrorTip(mDisplayName1EditText, mDisplayName1ErrorTextView);
                return true;
            }

            if (TextUtils.isEmpty(pwd1)) {
                mPwd1ErrorTextView.setText(R.string.the_display_name_and_password_must_be_filled_in_together);
                showErrorTip(mPwd1EditText, mPwd1ErrorTextView);
                return true;
            }

            if (isPwdIllegal(pwd1)) {
                mPwd1ErrorTextView.setText(R.string.only_numbers_and_characters_can_be_entered);
                showErrorTip(mPwd1EditText, mPwd1ErrorTextView);
                return true;
            }
        }

        if (!e2) {
            if (TextUtils.isEmpty(displayName2)) {
                mDisplayName2ErrorTextView.setText(R.string.the_display_name_and_password_must_be_filled_in_together);
                showErrorTip(mDisplayName2EditText, mDisplayName2ErrorTextView);
                return true;
            }

            if (TextUtils.isEmpty(pwd2)) {
                mPwd2ErrorTextView.setText(R.string.the_display_name_and_password_must_be_filled_in_together);
                showErrorTip(mPwd2EditText, mPwd2ErrorTextView);
                return true;
            }

            if (isPwdIllegal(pwd2)) {
                mPwd2ErrorTextView.setText(R.string.only_numbers_and_characters_can_be_entered);
                showErrorTip(mPwd2EditText, mPwd2ErrorTextView);
                return true;
            }
        }

        // 名称相同
        if (displayName1.equals(displayName2)) {
            mDisplayName2ErrorTextView.setText(R.string.the_same_entrance_guard_display_name_already_exists);
            showErrorTip(mDisplayName2EditText, mDisplayName2ErrorTextView);
            return true;
        }

        return false;
    }

    /**
     * Returns true at the first character isLegal rejects; an empty string returns false, but
     * callers only pass non-empty passwords.
     */
    private boolean isPwdIllegal(String pwd) {
        int len = pwd.length();
        for (int i = 0; i < len; i ++) {
            if (!GdsPwdKeyListener.isLegal(pwd.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private void doSubmit() {
        UCMLog.i(TAG, "do submit");
        // dn1 is the device name and dn2 the device number.
        String dn1 = mDeviceNameEditText.getText().toString();
        String dn2 = mDeviceNumberEditText.getText().toString();
        String dsn1 = mDisplayName1EditText.getText().toString();
        String pwd1 = mPwd1EditText.getText().toString();
        String dsn2 = mDisplayName2EditText.getText().toString();
        String pwd2 = mPwd2EditText.getText().toString();

        showLoadingDialog();

        List<GdsMemberModel> members = new ArrayList<>();

        // A member is added only when its display name is non-empty; checkMembersIsIncorrect has
        // already made sure its password is non-empty too.
        if (!TextUtils.isEmpty(dsn1)) {
            UCMLog.i(TAG, "doSubmit: has display name1");
            members.add(GdsMemberModel.newBuilder()
                    .memberId("1")
                    .memberName(dsn1)
                    .secret(pwd1)
                    .build());
        }

        if (!TextUtils.isEmpty(dsn2)) {
            UCMLog.i(TAG, "doSubmit: has display name2");
            members.add(GdsMemberModel.newBuilder()
                    .memberId("2")
                    .memberName(dsn2)
                    .secret(pwd2)
                    .build());
        }

        // Submit is reachable only in ADD or EDIT mode, so true here means EDIT and the request
        // carries the existing id; in ADD mode the id is null.
        boolean isUpdate = mMode != GdsDetailMode.ADD;

        GdsModel gds = GdsModel.newBuilder()
                .gdsId(isUpdate ? mModel.getGdsId() : null)
                .gdsName(dn1)
                .gdsNumber(dn2)
                .gdsMember(members)
                .build();

        // On request error a generic error is shown and the dialog closed, keeping the user's
        // input. On success with code 0 the caller gets RESULT_OK and the screen closes. Any other
        // code shows the ErrorCode message and stays on the screen.
        HttpManager.instance(mContext).addOrUpdateGds(0, isUpdate, gds, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String status) {
                UCMLog.i(TAG, "save error: " + status);
                ErrorCode.error(mContext);
                dismissLoadingDialog();
            }

            @Override
            public void onRequestSuccess(Object o, int code) {
                dismissLoadingDialog();
                if (code == 0) {
                    UCMLog.i(TAG, "save success");
                    setFragmentResult(Activity.RESULT_OK, null);
                    mContext.onBackPressed();

                    // The toast is shown only for an add; a successful update just closes the
                    // screen.
                    if (!isUpdate) {
                        Utils.showToast(mContext, R.string.add_successfully);
                    }
                } else {
                    UCMLog.i(TAG, "save error code=" + code);
                    Utils.showToast(mContext, ErrorCode.getError(mContext, code));
                }
            }
        });
    }

}
