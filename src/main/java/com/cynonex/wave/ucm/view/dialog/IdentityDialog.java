/*
 * Shows a join dialog where the user picks host or member and may enter a password or host code,
 * then reports the choice through IdentitySureCallBack. The constructor binds views, applies the
 * flags for title, selector and error text, and calls updateView. Each host or member tap calls
 * updateView again to switch the selection, password field, tips and Join button state. Join reads
 * the role from the host panel's selected flag, so updateView must run before Join can work.
 * Dismissing always hides the soft keyboard first.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.ui.widget.NoAutoFillClearEditText;
import com.cynonex.wavesdk.R;

public class IdentityDialog extends Dialog {

    private View mHostBgView;
    private View mMemberBgView;

    private ImageView mHostImage;
    private ImageView mMemberImage;

    private TextView mHostTextView;
    private TextView mMemberTextView;

    private NoAutoFillClearEditText mEditText;
    private IdentitySureCallBack mCallBack;
    private View mSelectView;
    private ImageView mHostBox;
    private ImageView mMemberBox;
    private TextView mNeedPasswordTip;
    private TextView mErrorTip;

    private TextView mCancelBtn;
    private TextView mJoinBtn;
    /**
     * Whether a member must type a password; a host always gets the password field.
     */
    private boolean mIsNeedPassword;
    private Context mContext;
    private TextView mTitleView;

    /**
     * showType shows the host/member selector and its title, otherwise only the meeting-password
     * title; isHostDefault picks the first selection and the error text; isShowError shows that
     * error from the start.
     */
    public IdentityDialog(Context context, boolean showType, boolean isHostDefault, boolean isNeedPassword, boolean isShowError, IdentitySureCallBack callBack) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.ucm_identity_select_new);

        mContext = context;
        mCallBack = callBack;
        mIsNeedPassword = isNeedPassword;

        mSelectView = findViewById(R.id.instant_meeting_layout_type);
        mEditText = findViewById(R.id.identity_ed_password);

        mHostBgView = findViewById(R.id.identity_layout_host);
        mMemberBgView = findViewById(R.id.identity_layout_member);

        mHostImage = findViewById(R.id.identity_iv_host);
        mMemberImage = findViewById(R.id.identity_iv_member);


        mHostTextView = findViewById(R.id.identity_tv_host);
        mMemberTextView = findViewById(R.id.identity_tv_member);

        mTitleView = findViewById(R.id.identity_title);
        mHostBox = findViewById(R.id.identity_host_box);
        mMemberBox = findViewById(R.id.identity_member_box);
        mNeedPasswordTip = findViewById(R.id.identity_tv_no_password);
        mErrorTip = findViewById(R.id.identity_error_password);
        mCancelBtn = findViewById(R.id.identity_bt_cancel);
        mJoinBtn = findViewById(R.id.identity_bt_join);

        int visibility = showType ? View.VISIBLE : View.GONE;
        mSelectView.setVisibility(visibility);
        mTitleView.setText(showType ? R.string.identity_dialog_title : R.string.meeting_password);
        // The error text is fixed here from isHostDefault and is not changed when the user
        // switches role.
        mErrorTip.setText(isHostDefault ? R.string.error_host_code : R.string.meeting_password_error);
        mErrorTip.setVisibility(isShowError ? View.VISIBLE : View.GONE);
        // Sets the first selection; it must follow the view lookups because it touches all of
        // them.
        updateView(isHostDefault);


        mHostBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(true);
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mJoinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The role comes from the view selection state that updateView sets, not from a
                // separate field.
                boolean isHost = mHostBgView.isSelected();
                String password = mEditText.getText().toString().trim();
                // Checked on trimmed text because updateView enables Join on untrimmed text, so
                // spaces alone can reach this point.
                if(isHost && TextUtils.isEmpty(password)) {
                    Toast.makeText(context, R.string.schedule_meeting_hint_empty, android.widget.Toast.LENGTH_LONG, true).show();
                    return;
                }
                // Text typed earlier is dropped, so a member who needs no password always reports
                // (false, "").
                if(!isHost && !mIsNeedPassword) { //如果不是主持人,且不需要密码
                    password = "";
                }
                // The callback runs before dismiss, so it sees the dialog still showing.
                mCallBack.callBack(isHost, password);
                dismiss();
            }
        });
        mMemberBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(false);
            }
        });



        // Width matches the parent so the dialog spans the screen, while height follows the
        // content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String password = editable.toString().trim();
                // Uses the trimmed length, so "  " disables Join while "a " enables it.
                boolean clickable = password.length() > 0;
                mJoinBtn.setTextColor (ActivityCompat.getColor(context, clickable ? R.color.color_4C9BE6 : R.color.color_D6D6D6));
                mJoinBtn.setEnabled(clickable);
                mJoinBtn.setClickable(clickable);
            }
        });


    }

    /**
     * A host always sees the password field; a member sees it only when mIsNeedPassword is set,
     * otherwise the no-password tip.
     */
    private void updateView(boolean isHost) {

        if(isHost) {
            mNeedPasswordTip.setVisibility(View.GONE);
            mEditText.setVisibility(View.VISIBLE);
        } else {
            mNeedPasswordTip.setVisibility(mIsNeedPassword ? View.GONE : View.VISIBLE);
            mEditText.setVisibility(mIsNeedPassword ? View.VISIBLE : View.GONE);

        }

        // Join follows the field's content only while the field is shown; a hidden field leaves
        // nothing to enter, so Join is enabled.
        if (mEditText.getVisibility() == View.VISIBLE) {
            boolean ok = !TextUtils.isEmpty(mEditText.getText().toString());
            mJoinBtn.setTextColor(ActivityCompat.getColor(mContext, ok ? R.color.color_4C9BE6 : R.color.color_D6D6D6));
            mJoinBtn.setEnabled(ok);
            mJoinBtn.setClickable(ok);
        } else {
            mJoinBtn.setTextColor(ActivityCompat.getColor(mContext, R.color.color_4C9BE6));
            mJoinBtn.setEnabled(true);
            mJoinBtn.setClickable(true);
        }
        UCMLog.d("updateView :" + isHost + "//" + mIsNeedPassword);

        mEditText.setHint(isHost ? R.string.hint_host : R.string.hint_member);


        // These selected flags drive the panels' look, and Join reads them as the role.
        mHostBgView.setSelected(isHost);
        mHostImage.setSelected(isHost);
        mHostTextView.setSelected(isHost);
        mHostBox.setVisibility(isHost ? View.VISIBLE : View.GONE);
        mMemberBgView.setSelected(!isHost);
        mMemberImage.setSelected(!isHost);
        mMemberTextView.setSelected(!isHost);
        mMemberBox.setVisibility(isHost ? View.GONE : View.VISIBLE);


        // Only a member who needs no password gets the error hidden; it does not reappear when
        // switching back to host.
        if(mIsNeedPassword || isHost) {

        } else {
            mErrorTip.setVisibility(View.GONE);
        }

    }

    /**
     * The keyboard is hidden before the window goes away so it does not stay open over the caller.
     */
    @Override
    public void dismiss() {
        Common.hiddenInputSoft(mContext, mEditText);
        super.dismiss();
    }

    public interface IdentitySureCallBack {
        void callBack(boolean isHost, String password);
    }
}
