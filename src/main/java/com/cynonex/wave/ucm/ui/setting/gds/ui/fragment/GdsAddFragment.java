/*
 * Presents the form for one GDS entry (device name, device number and two entrances, each with a
 * display name and password) in add, view or edit mode, and saves it to the server. The mode comes
 * from the "gds_id" argument: no id, or an id that GdsHelper cannot resolve, means ADD; a known id
 * means VIEW, and the action bar's edit icon switches VIEW to EDIT in place. Fields are checked
 * when they lose focus and again on Save. checkAndSubmit runs the device and member checks and
 * calls doSubmit only when both pass; doSubmit sends the model through HttpManager and closes the
 * fragment with RESULT_OK on code 0. mShowDisplayNameRepeat is shared between the validators and
 * the focus handler so the duplicate-name tip on display name 2 can be cleared from display name
 * 1.
 */
package com.cynonex.wave.ucm.ui.setting.gds.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.ui.widget.TouchNestedScrollView;
import com.cynonex.wave.ucm.ui.setting.gds.base.AbstractTextWatcher;
import com.cynonex.wave.ucm.ui.setting.gds.bean.GdsMemberModel;
import com.cynonex.wave.ucm.ui.setting.gds.bean.GdsModel;
import com.cynonex.wave.ucm.ui.setting.gds.enumeration.GdsDetailMode;
import com.cynonex.wave.ucm.ui.setting.gds.impl.EditTextWatcher;
import com.cynonex.wave.ucm.ui.setting.gds.impl.OnScrollChangedListenerImpl;
import com.cynonex.wave.ucm.ui.setting.gds.listener.GdsPwdKeyListener;
import com.cynonex.wave.ucm.ui.setting.gds.util.GdsHelper;
import com.cynonex.wave.ucm.ui.setting.gds.util.GdsLegalTextUtils;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: GDS 新增/编辑/详情
 */
public class GdsAddFragment extends AbstractGdsFragment implements View.OnFocusChangeListener {

    private static final String TAG = "GdsAddFragment";

    /**
     * Stores gdsId under the "gds_id" key that parseArgs reads back; passing null or an empty id
     * opens the form in ADD mode.
     */
    public static GdsAddFragment newInstance(String gdsId) {
        UCMLog.i(TAG, "newInstance: ");
        Bundle args = new Bundle();
        GdsAddFragment fragment = new GdsAddFragment();
        args.putString("gds_id", gdsId);
        fragment.setArguments(args);
        return fragment;
    }

    // 模式
    private GdsDetailMode mMode;

    // 模型（编辑、查看才有）
    private GdsModel mModel;
    // 是否显示出现相同显示名的提示
    private boolean mShowDisplayNameRepeat;

    /**
     * Holds either the edit icon (VIEW mode) or the Save text (ADD and EDIT) as its right option;
     * updateSaveButtonColor recolors that option.
     */
    private UCMActionBar mActionBar;

    // 名称edit
    private EditText mDeviceNameEditText;
    // 门禁编号 edit
    private EditText mDeviceNumberEditText;

    // 出入口1名称
    private TextView mEntranceGuard1LabelTextView;
    // 显示名1 edit
    private EditText mDisplayName1EditText;
    // 密码1 edit
    private EditText mPwd1EditText;
    // 显示名1 layout
    private View mEntranceGuard1NameRowLayout;
    // 密码1 layout
    private View mEntranceGuard1PwdRowLayout;

    // 出入口2名称
    private TextView mEntranceGuard2LabelTextView;
    // 显示名2 edit
    private EditText mDisplayName2EditText;
    // 密码2 edit
    private EditText mPwd2EditText;
    // 显示名2 layout
    private View mEntranceGuard2NameRowLayout;
    // 密码2 layout
    private View mEntranceGuard2PwdRowLayout;

    // 设备名check错误提示
    private TextView mDeviceNameErrorTextView;
    // 门禁编号check错误提示
    private TextView mDeviceNumberErrorTextView;
    // 显示名1check错误提示
    private TextView mDisplayName1ErrorTextView;
    // 密码1check错误提示
    private TextView mPwd1ErrorTextView;
    // 显示名2check错误提示
    private TextView mDisplayName2ErrorTextView;
    // 密码2检查错误提示
    private TextView mPwd2ErrorTextView;
    // 设备名text view星
    private View mDeviceNameStarView;

    // 门禁编号text view 星
    private TextView mDeviceNumberStarView;

    /**
     * Created in initRes and used only to defer focus handling; onDestroyView drops pending
     * callbacks so none of them touch views after the view is gone.
     */
    private Handler mHandler;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_gds_add;
    }

    /**
     * The order matters: parseArgs must run first because setupActionBar and initEditText branch
     * on mMode, and loadData must follow initEditText because it fills the edit texts created
     * there.
     */
    @Override
    public void initRes() {
        parseArgs();

        setSpace(mRootView, false);
        setupActionBar();

        // Must exist before any edit text can gain or lose focus, since onFocusChange posts to it.
        mHandler = new Handler();

        mEntranceGuard1LabelTextView = findViewById(R.id.entrance_guard_1_label_text_view);
        mEntranceGuard1NameRowLayout = findViewById(R.id.entrance_guard_1_name_row_layout);
        mEntranceGuard1PwdRowLayout = findViewById(R.id.entrance_guard_1_pwd_row_layout);

        mEntranceGuard2LabelTextView = findViewById(R.id.entrance_guard_2_label_text_view);
        mEntranceGuard2NameRowLayout = findViewById(R.id.entrance_guard_2_name_row_layout);
        mEntranceGuard2PwdRowLayout = findViewById(R.id.entrance_guard_2_pwd_row_layout);

        mEntranceGuard1LabelTextView.setText(mContext.getString(R.string.entrance_guard_d, 1));
        mEntranceGuard2LabelTextView.setText(mContext.getString(R.string.entrance_guard_d, 2));

        // Tip views are looked up before initEditText because hideErrorTip maps each field to its
        // tip through these fields; if they were still null, the tips would not be hidden at
        // start.
        initErrorTip();
        initEditText();
        initScrollView();

        // Paired with unregisterSoftInputReviseLayout in onDestroyView.
        registerSoftInputReviseLayout();
        loadData();
        // Needed for ADD mode, where no setText runs and the text watchers never fire, so Save
        // starts in its grey color.
        updateSaveButtonColor();
    }

    /**
     * The left button cancels: it sets RESULT_CANCELED before going back, so the caller can tell
     * the form was left unsaved.
     */
    private void setupActionBar() {
        UCMLog.i(TAG, "setupActionBar: ");
        mActionBar = findViewById(R.id.action_bar);
        setupActionBarTitle();
        mActionBar.setLeftOption(R.mipmap.icon_back_black, view -> {
            UCMLog.i(TAG, "action bar left button click");
            setFragmentResult(Activity.RESULT_CANCELED, null);
            mContext.onBackPressed();
        });
        mActionBar.setBrightTheme();

        // The title is kept to one line, truncated at the end and padded by size_60 on both sides,
        // so long titles shrink instead of wrapping.
        TextView titleText = mActionBar.getTitleText();
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.size_60);
        titleText.setPadding(margin, 0, margin,0);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.gds_action_bar_title_text_size_18));

        mActionBar.setRightTextSizePx(mContext.getResources().getDimensionPixelSize(R.dimen.gds_action_bar_text_button_text_size_16));
        // Must run after mMode is set, because the right button differs between VIEW and the other
        // modes.
        setupActionBarRightButton();
    }

    private void setupActionBarTitle() {
        UCMLog.i(TAG, "setupActionBarTitle: ");
        switch (mMode) {
            case ADD:
                mActionBar.setTitle(R.string.add_gds);
                break;
            case VIEW:
                mActionBar.setTitle(R.string.gds_detail);
                break;
            case EDIT:
                mActionBar.setTitle(R.string.edit_gds);
                break;
            default:
                break;
        }
    }

    /**
     * In VIEW mode, the edit icon converts the form to EDIT in place; in any other mode, the
     * button is Save, which validates and submits.
     */
    private void setupActionBarRightButton() {
        UCMLog.i(TAG, "setupActionBarRightButton: ");
        if (mMode == GdsDetailMode.VIEW) {
            mActionBar.setRightOption(R.mipmap.gds_edit, view -> {
                // mMode is changed first so the two setup calls below pick the EDIT branch: Save
                // instead of the edit icon, and the edit title.
                mMode = GdsDetailMode.EDIT;
                // 设备名可编辑
                mDeviceNameEditText.setEnabled(true);
                // 设备名添加星标识
                mDeviceNameStarView.setVisibility(View.VISIBLE);

                // 门禁编号可编辑
                mDeviceNumberEditText.setEnabled(true);
                // 添加星
                mDeviceNumberStarView.setVisibility(View.VISIBLE);

                // 显示名1可编辑
                mDisplayName1EditText.setEnabled(true);
                // 密码1可编辑
                mPwd1EditText.setEnabled(true);

                // 显示名2可编辑
                mDisplayName2EditText.setEnabled(true);
                // 密码2可编辑
                mPwd2EditText.setEnabled(true);

                // Because mMode is now EDIT, this call takes the else branch and replaces the edit
                // icon with the Save button.
                setupActionBarRightButton();
                setupActionBarTitle();

                // Both entrances are shown in edit mode, including those loadData hid because the
                // model had no member with that id, so the user can add them.
                mEntranceGuard1LabelTextView.setVisibility(View.VISIBLE);
                mEntranceGuard1NameRowLayout.setVisibility(View.VISIBLE);
                mEntranceGuard1PwdRowLayout.setVisibility(View.VISIBLE);

                mEntranceGuard2LabelTextView.setVisibility(View.VISIBLE);
                mEntranceGuard2NameRowLayout.setVisibility(View.VISIBLE);
                mEntranceGuard2PwdRowLayout.setVisibility(View.VISIBLE);
            });
        } else {
            mActionBar.setRightOption(mContext.getString(R.string.save), view -> checkAndSubmit());
        }
    }

    /**
     * An id that GdsHelper cannot resolve falls back to ADD and leaves mModel null; loadData,
     * checkDeviceIsIncorrect and doSubmit read mModel only when the mode is not ADD.
     */
    private void parseArgs() {
        UCMLog.i(TAG, "parseArgs: ");
        Bundle args = getArguments();
        String gdsId = args.getString("gds_id");
        if (TextUtils.isEmpty(gdsId)) {
            mMode = GdsDetailMode.ADD;
            return;
        }

        mModel = GdsHelper.getById(gdsId);
        if (mModel == null) {
            mMode = GdsDetailMode.ADD;
        } else {
            mMode = GdsDetailMode.VIEW;
        }
    }

    private void initEditText() {
        UCMLog.i(TAG, "initEditText: ");
        // Consumes Enter key events so they do nothing in these fields; editor actions without a
        // key event (event null) return false and get default handling.
        TextView.OnEditorActionListener listener = (v, actionId, event) -> {
            if (event == null) {
                return false;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                return true;
            }
            return false;
        };

        // Only VIEW mode starts read-only; the edit icon later enables each field one by one.
        final boolean editable = mMode != GdsDetailMode.VIEW;

        mDeviceNameEditText = findViewById(R.id.device_name_edit_text);
        // Only the device name and number fields have watchers, because those two alone decide the
        // Save color.
        mDeviceNameEditText.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateSaveButtonColor();
            }
        });
        hideErrorTip(mDeviceNameEditText);
        mDeviceNameEditText.setEnabled(editable);
        mDeviceNameEditText.setOnEditorActionListener(listener);
        mDeviceNameEditText.setOnFocusChangeListener(this);

        mDeviceNameStarView = findViewById(R.id.device_name_star_view);
        // The required-field stars show only in ADD at start; the edit-icon handler shows them
        // when VIEW turns into EDIT.
        mDeviceNameStarView.setVisibility(mMode == GdsDetailMode.ADD? View.VISIBLE : View.GONE);

        mDeviceNumberEditText = findViewById(R.id.device_number_edit_text);
        mDeviceNumberEditText.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateSaveButtonColor();
            }
        });
        mDeviceNumberEditText.setOnFocusChangeListener(this);
        hideErrorTip(mDeviceNumberEditText);
        mDeviceNumberEditText.setEnabled(editable);

        mDeviceNumberStarView = findViewById(R.id.device_number_star_view);
        mDeviceNumberStarView.setVisibility(mMode == GdsDetailMode.ADD? View.VISIBLE : View.GONE);

        mDisplayName1EditText = findViewById(R.id.display_name_1_edit_text);
        hideErrorTip(mDisplayName1EditText);
        mDisplayName1EditText.setEnabled(editable);
        mDisplayName1EditText.setOnEditorActionListener(listener);
        mDisplayName1EditText.setOnFocusChangeListener(this);

        mPwd1EditText = findViewById(R.id.pwd_1_edit_text);
        // One EditTextWatcher serves as the text watcher, the input filter and the focus listener
        // of the password field, and the fragment is handed to it as its focus listener.
        EditTextWatcher pwd1Watcher = new EditTextWatcher();
        pwd1Watcher.setFocusChangeListener(this);
        mPwd1EditText.addTextChangedListener(pwd1Watcher);
        // setFilters replaces any filters set on the field before, leaving the watcher as its only
        // filter.
        mPwd1EditText.setFilters(new InputFilter[] {pwd1Watcher});
        mPwd1EditText.setOnFocusChangeListener(pwd1Watcher);
        hideErrorTip(mPwd1EditText);
        mPwd1EditText.setEnabled(editable);
        mPwd1EditText.setKeyListener(new GdsPwdKeyListener(mContext));

        mDisplayName2EditText = findViewById(R.id.display_name_2_edit_text);
        hideErrorTip(mDisplayName2EditText);
        mDisplayName2EditText.setEnabled(editable);
        mDisplayName2EditText.setOnEditorActionListener(listener);
        mDisplayName2EditText.setOnFocusChangeListener(this);

        mPwd2EditText = findViewById(R.id.pwd_2_edit_text);
        EditTextWatcher pwd2Watcher = new EditTextWatcher();
        pwd2Watcher.setFocusChangeListener(this);
        mPwd2EditText.addTextChangedListener(pwd2Watcher);
        mPwd2EditText.setFilters(new InputFilter[] {pwd2Watcher});
        mPwd2EditText.setOnFocusChangeListener(pwd2Watcher);
        hideErrorTip(mPwd2EditText);
        mPwd2EditText.setEnabled(editable);
        mPwd2EditText.setKeyListener(new GdsPwdKeyListener(mContext));
    }

    /**
     * Sets the field's bottom padding to zero so the tip line sits under it; hideErrorTip puts
     * back size_16. A view with no mapped tip still gets the padding change but shows nothing.
     */
    private void showErrorTip(View view, String tip) {
        view.setPadding(
                view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                0
        );

        TextView tipTextView = getErrorTipTextView(view);
        if (tipTextView == null) {
            return;
        }
        tipTextView.setText(tip);
        tipTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the size_16 bottom padding that showErrorTip removed, then hides the tip if the
     * view has one.
     */
    private void hideErrorTip(View view) {
        view.setPadding(
                view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                mContext.getResources().getDimensionPixelSize(R.dimen.size_16)
        );

        // Hiding display name 2's tip also hides any duplicate-name tip on it, so the flag is
        // cleared to match.
        if (view == mDisplayName2EditText) {
            mShowDisplayNameRepeat = false;
        }

        TextView tipTextView = getErrorTipTextView(view);
        if (tipTextView == null) {
            return;
        }
        tipTextView.setVisibility(View.GONE);
    }

    /**
     * Matches by object identity against the six fields; any other view gives null, which both
     * callers treat as having no tip.
     */
    private TextView getErrorTipTextView(View view) {
        TextView tipTextView;
        if (view == mDeviceNameEditText) {
            tipTextView = mDeviceNameErrorTextView;
        } else if (view == mDeviceNumberEditText) {
            tipTextView = mDeviceNumberErrorTextView;
        } else if (view == mDisplayName1EditText) {
            tipTextView = mDisplayName1ErrorTextView;
        } else if (view == mDisplayName2EditText) {
            tipTextView = mDisplayName2ErrorTextView;
        } else if (view == mPwd1EditText) {
            tipTextView = mPwd1ErrorTextView;
        } else if (view == mPwd2EditText) {
            tipTextView = mPwd2ErrorTextView;
        } else {
            return null;
        }
        return tipTextView;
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

    /**
     * In ADD mode mModel may be null, so nothing is loaded. Members are matched by the ids "1" and
     * "2"; null members and other ids are skipped. If an id repeats, the later member's values
     * overwrite the earlier ones.
     */
    private void loadData() {
        UCMLog.i(TAG, "loadData: ");
        if (mMode == GdsDetailMode.ADD) {
            return;
        }
        mDeviceNameEditText.setText(mModel.getGdsName());
        mDeviceNumberEditText.setText(mModel.getGdsNumber());

        boolean hasMember1 = false;
        boolean hasMember2 = false;
        if (mModel.getGdsMember() != null) {
            for (GdsMemberModel member : mModel.getGdsMember()) {
                if (member == null) {
                    continue;
                }
                // Writing the literal first keeps a null member id from throwing.
                if ("1".equals(member.getMemberId())) {
                    mDisplayName1EditText.setText(member.getMemberName());
                    mPwd1EditText.setText(member.getSecret());
                    hasMember1 = true;
                } else if ("2".equals(member.getMemberId())) {
                    mDisplayName2EditText.setText(member.getMemberName());
                    mPwd2EditText.setText(member.getSecret());
                    hasMember2 = true;
                }
            }
        }
        // In VIEW mode an entrance with no stored member is hidden entirely; the edit-icon handler
        // shows it again.
        if (hasMember1) {
            mEntranceGuard1LabelTextView.setVisibility(View.VISIBLE);
            mEntranceGuard1NameRowLayout.setVisibility(View.VISIBLE);
            mEntranceGuard1PwdRowLayout.setVisibility(View.VISIBLE);
        } else {
            mEntranceGuard1LabelTextView.setVisibility(View.GONE);
            mEntranceGuard1NameRowLayout.setVisibility(View.GONE);
            mEntranceGuard1PwdRowLayout.setVisibility(View.GONE);
        }
        if (hasMember2) {
            mEntranceGuard2LabelTextView.setVisibility(View.VISIBLE);
            mEntranceGuard2NameRowLayout.setVisibility(View.VISIBLE);
            mEntranceGuard2PwdRowLayout.setVisibility(View.VISIBLE);
        } else  {
            mEntranceGuard2LabelTextView.setVisibility(View.GONE);
            mEntranceGuard2NameRowLayout.setVisibility(View.GONE);
            mEntranceGuard2PwdRowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the keyboard and clears focus first; the focused field then loses focus, so
     * onFocusChange posts its blur check as well.
     */
    private void checkAndSubmit() {
        UCMLog.i(TAG, "check and submit");
        Common.hideSoft(mContext);
        View currentFocused = mContext.getCurrentFocus();
        if (currentFocused != null) {
            currentFocused.clearFocus();
        }

        // Both checks are stored in variables before the test, so both always run and every
        // field's tips show, not just the first failing group's.
        boolean deviceIsInCorrect = checkDeviceIsIncorrect();
        boolean membersIsIncorrect = checkMembersIsIncorrect();
        if (deviceIsInCorrect || membersIsIncorrect) {
            return;
        }
        doSubmit();
    }

    /**
     * An empty name or number fails without a tip; the grey Save color is the only hint. An
     * illegal name stops the check before the number is read.
     */
    private boolean checkDeviceIsIncorrect() {
        UCMLog.i(TAG, "checkDeviceIsIncorrect: ");
        String deviceName = mDeviceNameEditText.getText().toString();
        if (TextUtils.isEmpty(deviceName)) {
            return true;
        }
        if (GdsLegalTextUtils.isNameIllegal(deviceName)) {
            showErrorTip(mDeviceNameEditText, getNameIllegalTip());
            return true;
        }
        String deviceNumber = mDeviceNumberEditText.getText().toString();
        if (TextUtils.isEmpty(deviceNumber)) {
            return true;
        }

        // When editing, the entry's own id is skipped so it can keep its own number. Example:
        // entry A with number "100" saved again passes, but if another entry B already has "100",
        // the number field shows the duplicate tip.
        String selfGdsId = null;
        if (mMode != GdsDetailMode.ADD) {
            selfGdsId = mModel.getGdsId();
        }
        for (GdsModel model : GdsHelper.getList()) {
            if (selfGdsId != null && selfGdsId.equals(model.getGdsId())) {
                continue;
            }
            // Exact string comparison, so "100" and "0100" count as different numbers.
            if (deviceNumber.equals(model.getGdsNumber())) {
                showErrorTip(mDeviceNumberEditText, mContext.getString(R.string.the_same_entrance_guard_number_already_exists));
                return true;
            }
        }

        return false;
    }

    /**
     * Fills the tip's placeholder with the characters that a name must not contain.
     */
    private String getNameIllegalTip() {
        return mContext.getString(R.string.can_not_include_the_chars, "\"'`=&$|,;\\");
    }

    /**
     * An entrance counts as unused when both its name and password are empty and is then not
     * checked. So a form with both entrances empty passes, and a half-filled entrance fails.
     */
    private boolean checkMembersIsIncorrect() {
        UCMLog.i(TAG, "checkMembersIsIncorrect: ");
        boolean isIncorrect = false;

        String name1 = mDisplayName1EditText.getText().toString();
        String pwd1 = mPwd1EditText.getText().toString();
        String name2 = mDisplayName2EditText.getText().toString();
        String pwd2 = mPwd2EditText.getText().toString();

        boolean singleSpace1 = TextUtils.isEmpty(name1) && TextUtils.isEmpty(pwd1);
        boolean singleSpace2 = TextUtils.isEmpty(name2) && TextUtils.isEmpty(pwd2);

        if (singleSpace1 && singleSpace2) {
            return false;
        }

        if (!singleSpace1) {
            // Example: name1 "" with pwd1 "12a" marks name1 as needing its pair, and adds a
            // password tip if isPwdIllegal rejects "12a". Name1 "Door" with pwd1 "" marks pwd1
            // instead.
            if (TextUtils.isEmpty(name1)) {
                showErrorTip(mDisplayName1EditText, mContext.getString(R.string.the_display_name_and_password_must_be_filled_in_together));
                if (GdsLegalTextUtils.isPwdIllegal(pwd1)) {
                    showErrorTip(mPwd1EditText, mContext.getString(R.string.only_numbers_and_characters_can_be_entered));
                }
                isIncorrect = true;
            } else {
                if (TextUtils.isEmpty(pwd1)) {
                    showErrorTip(mPwd1EditText, mContext.getString(R.string.the_display_name_and_password_must_be_filled_in_together));
                    isIncorrect = true;
                }
                if (GdsLegalTextUtils.isNameIllegal(name1)) {
                    showErrorTip(mDisplayName1EditText, getNameIllegalTip());
                    isIncorrect = true;
                }
            }
        }

        // Entrance 2 returns as soon as it finds a missing name, an illegal name or a duplicate.
        // The duplicate check is reached only when name2 is legal.
        if (!singleSpace2) {
            if (TextUtils.isEmpty(name2)) {
                showErrorTip(mDisplayName2EditText, mContext.getString(R.string.the_display_name_and_password_must_be_filled_in_together));
                if (GdsLegalTextUtils.isPwdIllegal(pwd2)) {
                    showErrorTip(mPwd2EditText, mContext.getString(R.string.only_numbers_and_characters_can_be_entered));
                }
                return true;
            }
            if (TextUtils.isEmpty(pwd2)) {
                showErrorTip(mPwd2EditText, mContext.getString(R.string.the_display_name_and_password_must_be_filled_in_together));
                isIncorrect = true;
            }
            if (GdsLegalTextUtils.isNameIllegal(name2)) {
                showErrorTip(mDisplayName2EditText, getNameIllegalTip());
                return true;
            }

            // The duplicate check needs both entrances in use. Example: name1 "Gate" and name2
            // "Gate" put the tip on display name 2 and set mShowDisplayNameRepeat, so focusing
            // display name 1 later also clears it.
            if (!singleSpace1) {
                if (name1.equals(name2)) {
                    mShowDisplayNameRepeat = true;
                    showErrorTip(mDisplayName2EditText, mContext.getString(R.string.the_same_entrance_guard_display_name_already_exists));
                    return true;
                }
            }

            if (isIncorrect) {
                return true;
            }
        }
        return isIncorrect;
    }

    /**
     * Reads the fields again instead of taking values from the validators, so it must only follow
     * a passing checkAndSubmit.
     */
    private void doSubmit() {
        UCMLog.i(TAG, "do submit");
        String deviceName = mDeviceNameEditText.getText().toString();
        String deviceNumber = mDeviceNumberEditText.getText().toString();

        String name1 = mDisplayName1EditText.getText().toString();
        String pwd1 = mPwd1EditText.getText().toString();
        String name2 = mDisplayName2EditText.getText().toString();
        String pwd2 = mPwd2EditText.getText().toString();

        showLoadingDialog();

        List<GdsMemberModel> memberModels = new ArrayList<>();
        // An entrance is sent only when its display name is non-empty; validation has already made
        // sure its password is also set. Ids "1" and "2" match the ones loadData looks for.
        if (!TextUtils.isEmpty(name1)) {
            UCMLog.i(TAG, "doSubmit: has display name1");
            memberModels.add(GdsMemberModel.newBuilder()
                    .memberId("1")
                    .memberName(name1)
                    .secret(pwd1)
                    .build());
        }
        if (!TextUtils.isEmpty(name2)) {
            UCMLog.i(TAG, "doSubmit: has display name2");
            memberModels.add(GdsMemberModel.newBuilder()
                    .memberId("2")
                    .memberName(name2)
                    .secret(pwd2)
                    .build());
        }

        // Any mode other than ADD, including VIEW changed to EDIT, updates the existing id; ADD
        // sends a null id.
        final boolean isEdit = mMode != GdsDetailMode.ADD;
        GdsModel addModel = GdsModel.newBuilder()
                .gdsId(isEdit? mModel.getGdsId() : null)
                .gdsName(deviceName)
                .gdsNumber(deviceNumber)
                .gdsMember(memberModels)
                .build();

        // The loading dialog shown above is dismissed in both callbacks, on error and on any
        // response code.
        HttpManager.instance(mContext).addOrUpdateGds(0, isEdit, addModel, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String s) {
                UCMLog.i(TAG, "save error: " + s);
                ErrorCode.error(mContext);
                dismissLoadingDialog();
            }

            @Override
            public void onRequestSuccess(Object o, int code) {
                dismissLoadingDialog();
                // Only code 0 counts as success: the result is set to RESULT_OK before going back,
                // then a toast is shown with the entrance_guard string put into the edit or add
                // message. Other codes keep the form open and show the mapped error text.
                if (code == 0) {
                    UCMLog.i(TAG, "save success");
                    setFragmentResult(Activity.RESULT_OK, null);
                    mContext.onBackPressed();
                    String tip = isEdit ? mContext.getString(R.string.s_edit_successful) : mContext.getString(R.string.s_add_successful);
                    tip = String.format(tip, mContext.getString(R.string.entrance_guard));
                    Utils.showToast(mContext, tip);
                } else {
                    UCMLog.i(TAG, "save error code=" + code);
                    Utils.showToast(mContext, ErrorCode.getError(mContext, code));
                }
            }
        });
    }

    /**
     * Clearing the handler here stops a posted focus callback from running on views that were
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterSoftInputReviseLayout();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Changes only the color: Save stays clickable when grey, and checkAndSubmit still rejects
     * empty fields. Called by both device text watchers and once at the end of initRes.
     */
    private void updateSaveButtonColor() {
        if (TextUtils.isEmpty(mDeviceNameEditText.getText().toString())
                || TextUtils.isEmpty(mDeviceNumberEditText.getText().toString())) {
            mActionBar.setRightOptionColor(ActivityCompat.getColor(getContext(), R.color.color_C4C7CC));
        } else {
            mActionBar.setRightOptionColor(ActivityCompat.getColor(getContext(), R.color.color_222222));
        }
    }

    /**
     * Work is posted to mHandler so it runs after the current focus dispatch. Gaining focus hides
     * the field's own tip; losing focus checks the device name and both display names for illegal
     * characters, then the display names for duplicates. Password fields reach here through their
     * EditTextWatcher.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        mHandler.post(() -> {
            if (hasFocus) {
                hideErrorTip(v);
                // When display name 1 gains focus while the duplicate tip is up, the tip on
                // display name 2 is hidden too, since changing name 1 can resolve it.
                if (v == mDisplayName1EditText) {
                    if (mShowDisplayNameRepeat) {
                        hideErrorTip(mDisplayName2EditText);
                    }
                }
            } else {
                if (v == mDeviceNameEditText
                        || v == mDisplayName1EditText
                        || v == mDisplayName2EditText) {

                    // 检查是否是非法
                    EditText editText = (EditText) v;
                    String nameText = editText.getText().toString();
                    if (!TextUtils.isEmpty(nameText)) {
                        boolean nameIsIllegal = GdsLegalTextUtils.isNameIllegal(nameText);
                        if (nameIsIllegal) {
                            // The illegal-characters tip replaces any duplicate tip on display
                            // name 2, so the flag is reset to match the visible tip.
                            if (v == mDisplayName2EditText) {
                                mShowDisplayNameRepeat = false;
                            }
                            showErrorTip(editText, getNameIllegalTip());
                            return;
                        }
                    }

                    // 检查是否名称是相同的
                    if (v == mDisplayName1EditText
                            || v == mDisplayName2EditText) {
                        String name1 = mDisplayName1EditText.getText().toString();
                        String name2 = mDisplayName2EditText.getText().toString();
                        // Duplicates are checked only when both names are non-empty; an empty name
                        // never counts as equal to the other.
                        if (TextUtils.isEmpty(name1)) {
                            return;
                        }
                        if (TextUtils.isEmpty(name2)) {
                            return;
                        }
                        if (TextUtils.equals(name1, name2)) {
                            mShowDisplayNameRepeat = true;
                            showErrorTip(mDisplayName2EditText, mContext.getString(R.string.the_same_entrance_guard_display_name_already_exists));
                        }
                    }

                }
            }
        });
    }
}
