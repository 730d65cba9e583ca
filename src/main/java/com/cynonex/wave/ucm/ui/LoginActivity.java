package com.cynonex.wave.ucm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.gds.base.AbstractTextWatcher;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.callback.ILoginView;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.EditPasswordSwitchListener;
import com.cynonex.wave.ucm.model.LoginModel;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.BaseTitleDialog;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wave.ucm.view.dialog.VersionHighDialog;
import com.garnelio.common.Utils;

public class LoginActivity extends BaseActivity implements ILoginView {
    public static final String HTTPS = "https://";
    private static final String HTTP = "http://";
    private UCMActionBar mActionBar;
    private Context mContext;
    private EditText mServer;
    private EditText mAccount;
    private EditText mPsd;
    private Button mLoginBtn;
    private TextView mForgotView;

    private LoginModel mModel;
    private UCMLoading mLoading;
    private BaseTitleDialog mAClDialog;
    private EditPasswordSwitchListener mEditPasswordSwitchListener;
    private BaseTitleDialog mLogoutDialog;

    /**
     * Attached to all three fields so the login button follows every edit.
     */
    private TextWatcher mTextWatcher = new AbstractTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateLoginBtn();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ucm_new_login);
        mContext = this;
        Common.setStatusBar(this, false);
        // The model is built before initView because the loading dialog's cancel action and the
        // clickLink call there both use it.
        mModel = new LoginModel(mContext, this);
        setSpace();
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mModel.clickLink(intent);
    }


    private void initView() {
        mLoading = new UCMLoading(mContext, dialog -> mModel.cancelLogin());
        mActionBar = (UCMActionBar) findViewById(R.id.login_action_bar);
        mServer = (EditText) findViewById(R.id.login_server);
        mAccount = (EditText) findViewById(R.id.login_account);
        mPsd = (EditText) findViewById(R.id.login_psd);
        ImageView imageView = findViewById(R.id.login_psd_switch);
        mEditPasswordSwitchListener = new EditPasswordSwitchListener(imageView, mPsd);
        imageView.setOnClickListener(mEditPasswordSwitchListener);
        mLoginBtn = (Button) findViewById(R.id.login_bt_login);


        mActionBar.setLeftOption(R.mipmap.icon_back_black, v -> onBackPressed());

        mServer.addTextChangedListener(mTextWatcher);
        mPsd.addTextChangedListener(mTextWatcher);
        mAccount.addTextChangedListener(mTextWatcher);

        mLoginBtn.setOnClickListener(v -> doLogin());
        mForgotView = findViewById(R.id.login_bt_forgot);
        mForgotView.setOnClickListener(v -> doForgot());

        Intent intent = getIntent();
        // Runs after the fields exist, since the model can push server, account and password back
        // through updateInput.
        mModel.clickLink(intent);

        mServer.setOnFocusChangeListener((v, hasFocus) -> onServerFocusChange(hasFocus));
    }

    private void onServerFocusChange(boolean hasFocus) {
        if (!hasFocus) {
            String url = getEditString(mServer);
            url = url.toLowerCase();
            if (url.startsWith(HTTP)) {
                url = (url.replaceFirst(HTTP, HTTPS));
                mServer.setText(url);
            } else if (!url.isEmpty() && !url.startsWith(HTTPS)) {
                mServer.setText(HTTPS + url);
            }
        }
    }


    @Override
    public void showLoading() {
        this.mLoading.show();
    }

    @Override
    public void dismissLoading() {
        this.mLoading.dismiss();
    }

    @Override
    public boolean isLoading() {
        // Reports false when the loading dialog has not been created yet.
        return mLoading != null && mLoading.isShowing();
    }

    @Override
    public void updateInput(String server, String account, String passWord) {
        // A null argument leaves its field as it is; the button state is recomputed afterwards in
        // every case.
        if (server != null) {
            this.mServer.setText(server);
        }
        if (account != null) {
            this.mAccount.setText(account);
        }
        if (passWord != null) {
            this.mPsd.setText(passWord);
        }
        updateLoginBtn();
    }

    @Override
    public Intent getFromIntent() {
        Intent intent = getIntent();
        return intent;
    }

    @Override
    public void hiddenPassword() {
        // Delegates to the switch listener's showPsd, and does nothing before initView has created
        // that listener.
        if (mEditPasswordSwitchListener != null) {
            mEditPasswordSwitchListener.showPsd();
        }
    }

    @Override
    public void showALC() {
        // A new dialog is built on each call; only the latest is kept in the field for the
        // back-button check.
        mAClDialog = new BaseTitleDialog(mContext);
        mAClDialog.setTitle(R.string.login_fail);
        mAClDialog.setContent(R.string.acl_tip, 1);
        mAClDialog.showAtLocation(mLoginBtn, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void showVersionHigh(String server) {
        VersionHighDialog dialog = new VersionHighDialog(mContext);
        dialog.setVersion(server);
        dialog.show();
    }


    @Override
    public void showLogout(int tips) {
        // A logout dialog still showing is dismissed before being replaced, so this method leaves
        // at most one on screen.
        if (mLogoutDialog != null && mLogoutDialog.isShowing()) {
            mLogoutDialog.dismiss();
        }
        mLogoutDialog = new BaseTitleDialog(this);
        mLogoutDialog.setContent(tips, 1);
        mLogoutDialog.showAtLocation(mLoginBtn, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void startHomeActivity(Intent intent) {
        startActivity(intent);
        // The password is cleared after launching the home screen, so coming back here shows an
        // empty password field.
        mPsd.setText("");
    }

    private void updateLoginBtn() {
        if (TextUtils.isEmpty(getEditString(mAccount)) || TextUtils.isEmpty(getEditString(mPsd)) || TextUtils.isEmpty(getEditString(mServer))) {
            mLoginBtn.setEnabled(false);
        } else {
            mLoginBtn.setEnabled(true);
        }
    }

    private void doForgot() {
        // The password is cleared before opening the recovery screen, which gets the trimmed
        // server and account as extras named server and account.
        mPsd.setText("");
        Intent intent = new Intent(mContext, ForgotPasswordActivity.class);
        intent.putExtra("server", getEditString(mServer));
        intent.putExtra("account", getEditString(mAccount));
        startActivity(intent);
    }

    private String getEditString(EditText editText) {
        return editText.getText().toString().trim();
    }

    private void doLogin() {
        // Taps within 1000 ms of the previous one, as judged by Utils.isFastDoubleClick, are
        // dropped so a double tap sends one login.
        if (Utils.isFastDoubleClick(1000)) {
            return;
        }

        mServer.clearFocus();
        Common.hideSoft(this);

        String server = getEditString(mServer);
        // Lowercased again here to cover text that never went through a focus change, such as text
        // set by updateInput.
        server = server.toLowerCase();

        mModel.loginAccount(server, getEditString(mAccount), getEditString(mPsd));
    }

    @Override
    public void onBackPressed() {
        // Back closes the logout dialog first, then the failure dialog, and only leaves the screen
        // when neither is showing.
        if (mLogoutDialog != null && mLogoutDialog.isShowing()) {
            mLogoutDialog.dismiss();
        } else if (mAClDialog != null && mAClDialog.isShowing()) {
            mAClDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The logout dialog is dismissed so it does not outlive the activity, then the model is
        // released.
        if (mLogoutDialog != null) {
            mLogoutDialog.dismiss();
        }
        mModel.onDestroy();
    }

}
