/*
 * Drives a login screen where the user enters a server address, an account and a password, with an
 * optional biometric path that logs in with a password read from UcmPwdUtils instead of the
 * password field. LoginModel is built with this activity as its ILoginView and with
 * waveLoginListener as its result callback. Field values and the login mode are set through
 * updateInput, which chooses a LoginMode. doLogin normalises the server to https and calls
 * loginAccount. Results come back to onMessage, which closes the loading dialog and shows a toast
 * or dialog. The shared mLoginMode decides which views show, when the login button is enabled and
 * whether the server drop-down arrow appears.
 */
package com.cynonex.wave.ucm.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.ActivityManage;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.DBCommon;
import com.cynonex.wave.ucm.common.EditPasswordSwitchListener;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.common.pwdenc.UcmPwdUtils;
import com.cynonex.wave.ucm.db.entity.Server;
import com.cynonex.wave.ucm.listener.ICallBack;
import com.cynonex.wave.ucm.listener.ILoginView;
import com.cynonex.wave.ucm.model.LoginModel;
import com.cynonex.wave.ucm.push.UCMPushManager;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.ui.setting.gds.base.AbstractTextWatcher;
import com.cynonex.wave.ucm.ui.welcome.WelcomeActivity;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.BaseTitleDialog;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wave.ucm.view.dialog.VersionHighDialog;
import com.cynonex.wave.ucm.view.popupWindow.ServerPopupWindow;
import com.garnelio.common.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;

/**
 * Implements ILoginView so LoginModel, given this activity in onCreate, can push field values,
 * dialogs and the next screen back into the UI.
 */
public class LoginActivity extends BaseActivity implements ILoginView {
    private static final String TAG = "LoginActivity";

    private Context mContext;//上下文
    private LoginModel mModel;//调用网络Model层

    private EditText mServer;//服务器EditText
    private EditText mPsd;//密码EditText
    private EditText mAccount;//账号EditText

    private EditPasswordSwitchListener mEditPasswordSwitchListener;//设置密码显示隐藏监听

    private ImageView mServerClear; // 服务器清除按钮
    private ImageView mShowWindow;

    private Button mLoginBtn; // 登录按钮
    private TextView mForgotView; // 忘记密码TextView
    private UCMLoading mLoading;//登录加载框

    private BaseTitleDialog mLogoutDialog;//退出登录Dialog
    private BaseTitleDialog mAClDialog;//登录失败Dialog

    private ServerPopupWindow mPopupWindow;//服务器记录下拉Window
    private List<Server> mServerList;//服务器列表

    /**
     * Holds a LoginMode value, but starts at Java's default 0, which matches none of them; until
     * switchLoginMode runs, every check treats it as the password path.
     */
    private int mLoginMode;
    private TextView mSwitchLoginButton;
    private View mPsdLayout;
    private BiometricManager mBiometricManager;
    /**
     * Set by doLogin just before the request, so onMessage knows whether a credential error came
     * from a biometric attempt and should offer password login instead of a toast.
     */
    private boolean mUseBiometricLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ucm_new_login);
        mContext = this;
        Common.setStatusBar(this, false);
        // The model must exist before initView, because initView calls mModel.clickLink.
        mModel = new LoginModel(mContext, waveLoginListener, this);
        // Loaded before initView because initPopupWindow and updateArrow read mServerList, and
        // updateArrow calls size() on it without a null check.
        mServerList = DBCommon.queryLocalServer();
        setSpace();
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getFromIntent return this new intent instead of the
        // one that first started the activity.
        setIntent(intent);
        mServerList = DBCommon.queryLocalServer();
        if (mPopupWindow != null) {
            mPopupWindow.setData(mServerList);
        }
        // Re-runs link handling for the new intent, which may refill the fields through
        // updateInput.
        mModel.clickLink(intent);
    }

    /**
     * 初始化
     */
    private void initView() {
        // Cancelling the loading dialog also cancels the login request that is in progress.
        mLoading = new UCMLoading(mContext, dialog -> mModel.cancelLogin());
        mBiometricManager = BiometricManager.from(mContext);
        UCMActionBar bar = findViewById(R.id.login_action_bar);
        mServer = findViewById(R.id.login_server);
        mAccount = findViewById(R.id.login_account);
        mPsd = findViewById(R.id.login_psd);
        ImageView psdSwitch = findViewById(R.id.login_psd_switch);
        mServerClear = findViewById(R.id.login_server_clear);
        mEditPasswordSwitchListener = new EditPasswordSwitchListener(psdSwitch, mPsd);
        psdSwitch.setOnClickListener(mEditPasswordSwitchListener);

        mServerClear.setOnClickListener(v -> doClear());
        mServerClear.setVisibility(View.GONE);

        mShowWindow = findViewById(R.id.show_window);
        mShowWindow.setOnClickListener(v -> showPopupWindow());

        mLoginBtn = findViewById(R.id.login_bt_login);
        mSwitchLoginButton = findViewById(R.id.swtich_login_button);
        // In PWD mode this button starts biometric auth only when the typed host and account match
        // the saved ones; otherwise it shows a toast. In any other mode it returns to password
        // login.
        mSwitchLoginButton.setOnClickListener(v -> {
            if (mLoginMode == LoginMode.PWD) {
                if (isEqualsSavedHostAccount()) {
                    startBiometricAuth();
                } else {
                    Utils.showToast(mContext, R.string.biometric_login_not_enabled);
                }
            } else {
                switchLoginMode(LoginMode.PWD);
            }
        });
        mPsdLayout = findViewById(R.id.psd_layout);

        bar.setLeftOption(R.mipmap.icon_back_black, v -> onBackPressed());
        mPsd.addTextChangedListener(mTextWatcher);
        mAccount.addTextChangedListener(mTextWatcher);
        mServer.addTextChangedListener(mServerTextWatcher);

        mLoginBtn.setOnClickListener(v -> {
            // Ignores a second tap within 1000 ms so one login is not sent twice.
            if (Utils.isFastDoubleClick(1000)) return;
            if (mLoginMode == LoginMode.BIOMETRIC) {
                startBiometricAuth();
            } else {
                // A password login to a different host or account turns the saved biometric flag
                // off before the request is sent.
                if (SharePreferenceUtil.isEnableBiometricLogin(mContext) && !isEqualsSavedHostAccount()) {
                    UCMLog.i(TAG, "clickLogin: disable biometric login");
                    SharePreferenceUtil.setEnableBiometricLogin(mContext, false);
                }
                doLogin(false);
            }
        });

        mForgotView = findViewById(R.id.login_bt_forgot);
        mForgotView.setOnClickListener(v -> doForgot());

        Intent intent = getIntent();
        // Passes the launch intent to the model, which may fill the fields and pick the mode
        // through updateInput.
        mModel.clickLink(intent);

        initPopupWindow();

        mServer.setOnFocusChangeListener((v, hasFocus) -> onServerFocusChange(hasFocus));

        View server = findViewById(R.id.login_server_layout);
        // At creation the popup width comes from mServer's measured width, which is usually still
        // 0. This listener resizes the popup to the server row after every layout pass.
        server.getViewTreeObserver().addOnGlobalLayoutListener(() -> mPopupWindow.setWidth(server.getMeasuredWidth()));
        // On a first login, the server field gets focus and the soft keyboard is forced open.
        if (SharePreferenceUtil.getFirstLogin(mContext)) {
            mServer.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // Registration lets the Subscribe method below receive bus events; onDestroy unregisters.
        MessageBus.getDefault().register(this);
    }

    /**
     * True only when the trimmed account equals the saved account exactly, case included, and
     * isEqualsSavedHost also holds.
     */
    private boolean isEqualsSavedHostAccount(){
        String inputAcc = getEditString(mAccount);
        String savedAcc = SharePreferenceUtil.getUCMAccount(mContext);
        if (!inputAcc.equals(savedAcc)) return false;
        return isEqualsSavedHost();
    }

    private boolean isEqualsSavedHost() {
        String inputServer = getEditString(mServer);
        if (TextUtils.isEmpty(inputServer)) return false;
        HttpUrl url = HttpUrl.parse(modifyServer(inputServer.toLowerCase()));
        if (url == null) return false;
        String inputHost = url.host();
        // The saved value is parsed without modifyServer, so it needs its own http or https
        // scheme; HttpUrl.parse returns null otherwise, and the result is false.
        HttpUrl savedServer = HttpUrl.parse(SharePreferenceUtil.getUCMServer(mContext));
        if (savedServer == null) return false;
        String savedHost = savedServer.host();
        return TextUtils.equals(inputHost, savedHost);
    }

    /**
     * BIOMETRIC hides the password row and locks the server and account fields. PWD shows the
     * switch button offering biometric login. Any other value, DEFAULT included, hides the switch
     * button. Both endings refresh the login button and the arrow, because both depend on the
     * mode.
     */
    private void switchLoginMode(@LoginMode int newMode) {
        UCMLog.i(TAG, "switchLoginMode: " + newMode);
        mLoginMode = newMode;
        if (mLoginMode == LoginMode.BIOMETRIC) {
            mPsdLayout.setVisibility(View.GONE);
            mSwitchLoginButton.setText(R.string.account_pwd_login);
            mSwitchLoginButton.setVisibility(View.VISIBLE);
            mServer.setEnabled(false);
            mAccount.setEnabled(false);
            mForgotView.setVisibility(View.GONE);
            mLoginBtn.setText(R.string.biometric_login);
        } else if (mLoginMode == LoginMode.PWD) {
            mPsdLayout.setVisibility(View.VISIBLE);
            mSwitchLoginButton.setText(R.string.biometric_login);
            mSwitchLoginButton.setVisibility(View.VISIBLE);
            mServer.setEnabled(true);
            mAccount.setEnabled(true);
            mForgotView.setVisibility(View.VISIBLE);
            mLoginBtn.setText(R.string.login);
        } else {
            // DEFAULT
            mPsdLayout.setVisibility(View.VISIBLE);
            mSwitchLoginButton.setVisibility(View.GONE);
            mServer.setEnabled(true);
            mAccount.setEnabled(true);
            mForgotView.setVisibility(View.VISIBLE);
            mLoginBtn.setText(R.string.login);
        }
        updateLoginBtn();
        updateArrow();
    }

    /**
     * Opens the biometric prompt only when BIOMETRIC_WEAK authentication is available. If it is
     * not, a dialog offers password login, which changes the mode only if it is currently
     * BIOMETRIC. Once the prompt opens, only a successful scan logs in; errors and rejected
     * attempts are just logged.
     */
    public void startBiometricAuth() {
        int canAuthenticate = mBiometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
        UCMLog.i(TAG, "startBiometricAuth: result: " + canAuthenticate);
        if (canAuthenticate != BiometricManager.BIOMETRIC_SUCCESS) {
            DefaultDialog dialog = new DefaultDialog.Builder(this)
                    .setMessage(getString(R.string.biometric_start_failed))
                    .setPositiveButtonText(getString(R.string.pwd_login),
                            (v, which) -> {
                                UCMLog.i(TAG, "startBiometricAuth: curr mode: " + mLoginMode);
                                if (mLoginMode == LoginMode.BIOMETRIC) {
                                    switchLoginMode(LoginMode.PWD);
                                }
                            })
                    .setNegativeButtonText(getString(R.string.cancel),
                            (v, which) -> {
                            })
                    .build();
            dialog.show();
            return;
        }
        BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(mContext.getString(R.string.biometric_auth_title))
                .setSubtitle("")
                .setDescription(mContext.getString(R.string.biometric_auth_subtitle))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                .setConfirmationRequired(false);
        // The androidx prompt builder needs a negative button text when device-credential
        // authentication is not among the allowed authenticators; build() throws without it.
        promptInfoBuilder.setNegativeButtonText(mContext.getString(R.string.cancel));
        BiometricPrompt.PromptInfo promptInfo = promptInfoBuilder.build();
        // The main executor runs the callbacks on the UI thread, where doLogin touches views.
        Executor executor = ContextCompat.getMainExecutor(mContext);
        // The cast holds because mContext is this activity, which extends BaseActivity down to
        // FragmentActivity.
        BiometricPrompt prompt = new BiometricPrompt(((FragmentActivity) mContext), executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                UCMLog.i(TAG, "onAuthenticationError: errorCode: " + errorCode + ", errString: " + errString);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                UCMLog.i(TAG, "onAuthenticationSucceeded: ");
                doLogin(true);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                UCMLog.i(TAG, "onAuthenticationFailed: ");
            }
        });
        prompt.authenticate(promptInfo);
    }

    /**
     * Closes the login screen when this bus action is posted.
     */
    @Subscribe(action = "clear_activity_for_chat_transition")
    public void onReceiveFinishLoginActivity() {
        finish();
    }

    /**
     * 服务器EditText焦点变化事件
     */
    private void onServerFocusChange(boolean hasFocus) {
        // Lowercases the server text when the field loses focus; the setText call fires
        // mServerTextWatcher again.
        if (!hasFocus) {
            String server = getEditString(mServer);
            String lowerServer = server.toLowerCase();
            mServer.setText(lowerServer);
        }
        updateClear();
    }

    /**
     * 返回键设置
     */
    @Override
    public void onBackPressed() {
        // Posts the bus event first. If WelcomeActivity is the last screen, back behaves normally;
        // otherwise Welcome is started and this screen finishes.
        MessageBus.getDefault().post("finish_chat_transition_activity");
        if (ActivityManage.isLastWelcome()) {
            super.onBackPressed();
        } else {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }
    }

    /**
     * 登录返回回调
     */
    private ICallBack waveLoginListener = new ICallBack() {
        @Override
        public void onMessage(int action, String msg) {
            // The loading dialog is closed first for every action code, success included.
            dismissLoading();
            switch (action) {
                case 0: {//登录成功
                    // hiddenPassword calls the listener's showPsd.
                    hiddenPassword();
                    // Push registration happens only after a login that reports action 0.
                    UCMPushManager.register(mContext);
                }
                break;

                // For these codes and 1208, a biometric attempt shows a single-button dialog that
                // switches to password mode, and return skips the toast; a password attempt just
                // shows the message as a toast.
                case -147:
                case -37: {
                    UCMLog.i(TAG, "onMessage: errorCode: " + action + ", useBiometricLogin: " + mUseBiometricLogin);
                    if (mUseBiometricLogin) {
                        DefaultDialog dialog = new DefaultDialog.Builder(LoginActivity.this)
                                .setMessage(getString(R.string.biometric_pwd_error))
                                .setPositiveButtonText(getText(R.string.pwd_login), (v, which) -> {
                                    if (mLoginMode != LoginMode.PWD) {
                                        switchLoginMode(LoginMode.PWD);
                                    }
                                })
                                .setSingle(true).build();
                        dialog.show();
                        return;
                    }
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
                break;

                // These codes show the message in a titled login-failed dialog instead of a toast.
                case 1204: {
                    showLoginError(msg);
                }
                break;

                case -235:
                case -234: {
                    showLoginError(msg);
                }
                break;

                case 1208: {
                    UCMLog.i(TAG, "onMessage: errorCode: " + action + ", useBiometricLogin: " + mUseBiometricLogin);
                    if (mUseBiometricLogin) {
                        DefaultDialog dialog = new DefaultDialog.Builder(LoginActivity.this)
                                .setMessage(getString(R.string.biometric_pwd_error))
                                .setPositiveButtonText(getText(R.string.pwd_login), (v, which) -> {
                                    if (mLoginMode != LoginMode.PWD) {
                                        switchLoginMode(LoginMode.PWD);
                                    }
                                })
                                .setSingle(true).build();
                        dialog.show();
                        return;
                    }
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
                break;

                // Any other code shows the message as a short toast.
                default: {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    };

    /**
     * 加载小加载框
     */
    public void showLoading() {
        mLoading.show();
    }

    /**
     * 关闭加载小框
     */
    public void dismissLoading() {
        mLoading.dismiss();
    }

    /**
     * Null arguments leave their fields untouched, and each setText fires the watchers. Biometric
     * flag off gives DEFAULT; flag on with disableBiometric gives PWD; otherwise BIOMETRIC if
     * hardware is ready, else PWD. Example: flag on, disableBiometric false, hardware ready,
     * autoBiometric true, fromIntent false gives BIOMETRIC and opens the prompt at once.
     */
    @Override
    public void updateInput(String server, String account, String pin, boolean disableBiometric, boolean fromIntent, boolean autoBiometric) {
        if (server != null) {
            mServer.setText(server);
        }
        if (account != null) {
            mAccount.setText(account);
        }
        if (pin != null) {
            mPsd.setText(pin);
        }
        if (SharePreferenceUtil.isEnableBiometricLogin(mContext)) {
            if (disableBiometric) {
                switchLoginMode(LoginMode.PWD);
            } else {
                int canAuthenticate = mBiometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
                if (canAuthenticate != BiometricManager.BIOMETRIC_SUCCESS) {
                    switchLoginMode(LoginMode.PWD);
                } else {
                    switchLoginMode(LoginMode.BIOMETRIC);
                }
            }
        } else {
            switchLoginMode(LoginMode.DEFAULT);
        }
        if (autoBiometric && mLoginMode == LoginMode.BIOMETRIC && !fromIntent) {
            startBiometricAuth();
        }
    }

    @Override
    public Intent getFromIntent() {
        // Returns the newest intent, because onNewIntent calls setIntent.
        return getIntent();
    }


    /**
     * 隐藏密码
     */
    public void hiddenPassword() {
        if (null != mEditPasswordSwitchListener) mEditPasswordSwitchListener.showPsd();
    }

    /**
     * 显示登录错误
     * @param msg 提示
     */
    private void showLoginError(String msg) {
        // A new dialog is built on each call; the field keeps the latest one, which onDestroy
        // dismisses if it is still showing.
        mAClDialog = new BaseTitleDialog(mContext);
        mAClDialog.setTitleRes(R.string.login_fail);
        mAClDialog.setContent(msg, 1);
        mAClDialog.show();
    }

    @Override
    public void showVersionHigh(String content) {
        VersionHighDialog versionHighDialog = new VersionHighDialog(mContext);
        versionHighDialog.setVersion(content);
        versionHighDialog.show();
    }

    /**
     * 显示登录被封弹框
     * @param textResId 提示
     */
    @Override
    public void showLogout(int textResId) {
        // Returns early while a logout dialog is already on screen, so repeated calls do not stack
        // dialogs.
        if (null != mLogoutDialog && mLogoutDialog.isShowing()) return;
        mLogoutDialog = new BaseTitleDialog(this);
        mLogoutDialog.setTitleRes(R.string.sb_login_title);
        mLogoutDialog.setContent(textResId, 1);
        mLogoutDialog.show();
    }

    @Override
    public void startHomeActivity(Intent intent) {
        // Marks the home intent as coming from this screen, then finishes so back does not return
        // to login.
        intent.putExtra("isInputLogin", true);
        startActivity(intent);
        finish();
    }


    /**
     * TextWatcher
     */
    private final TextWatcher mTextWatcher = new AbstractTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateLoginBtn();
        }
    };

    /**
     * 设置登录按钮的显示
     */
    private void updateLoginBtn() {
        // Enabled only when the trimmed account and server are non-empty, and the password too
        // unless in BIOMETRIC mode. Example: BIOMETRIC mode with an empty password field leaves
        // the button enabled.
        boolean enable = true;
        if (TextUtils.isEmpty(getEditString(mAccount)) || TextUtils.isEmpty(getEditString(mServer))) {
            enable = false;
        } else if (mLoginMode != LoginMode.BIOMETRIC && TextUtils.isEmpty(getEditString(mPsd))) {
            enable = false;
        }
        mLoginBtn.setEnabled(enable);
    }

    /**
     * TextWatcher
     */
    private final TextWatcher mServerTextWatcher = new AbstractTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Each server edit updates the clear icon, the text the popup uses, and the login
            // button.
            updateClear();
            if (mPopupWindow != null) {
                mPopupWindow.setServer(editable.toString());
            }
            updateLoginBtn();
        }
    };

    /**
     * 忘记密码点击事件
     */
    private void doForgot() {
        // The password is cleared before ForgotPasswordActivity opens; the server and account are
        // passed along as extras.
        mPsd.setText("");
        Intent intent = new Intent(mContext, ForgotPasswordActivity.class);
        intent.putExtra("server", getEditString(mServer));
        intent.putExtra("account", getEditString(mAccount));
        startActivity(intent);
    }

    /**
     * 服务器连接清空按钮显示隐藏
     */
    public void updateClear() {
        String server = getEditString(mServer);
        // The clear icon shows only while the field has focus and holds non-blank text.
        if (!TextUtils.isEmpty(server) && mServer.hasFocus()) {
            mServerClear.setVisibility(View.VISIBLE);
        } else {
            mServerClear.setVisibility(View.GONE);
        }
    }

    private String getEditString(EditText editText) {
        // Every field read goes through this trim, so leading and trailing spaces never reach the
        // model or the saved-value checks.
        return editText.getText().toString().trim();
    }


    /**
     * 清空服务器连接
     */
    private void doClear() {
        mServer.setText("");
    }

    private void doLogin(boolean fromBiometric) {
        UCMLog.d(TAG, "doLogin: biometric: " + fromBiometric);
        mPopupWindow.dismiss();
        mServer.clearFocus();
        Common.hideSoft(this);
        String server = modifyServer(getEditString(mServer).toLowerCase());
        showLoading();
        mUseBiometricLogin = fromBiometric;
        // A biometric login takes its password from UcmPwdUtils; the password field is not read.
        String pwd = fromBiometric ? UcmPwdUtils.getPwd(this) : getEditString(mPsd);
        mModel.loginAccount(server, getEditString(mAccount), pwd);
    }

    /**
     * The loading dialog is closed here when the activity goes away, e.g. on rotation: in
     * onDestroy the activity already counts as destroyed and UCMLoading skips the dismiss.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing() || isChangingConfigurations()) {
            dismissLoading();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the bus, dismisses the tracked dialogs that are still showing, releases
        // the model and drops the callback reference.
        super.onDestroy();
        MessageBus.getDefault().unregister(this);
        if (mLogoutDialog != null && mLogoutDialog.isShowing()) {
            mLogoutDialog.dismiss();
        }
        if (mAClDialog != null && mAClDialog.isShowing()) {
            mAClDialog.dismiss();
        }
        mModel.onDestroy();
        waveLoginListener = null;
    }

    /**
     * 服务器下拉列表Popup显示
     */
    public void showPopupWindow() {
        // Does nothing when there are no saved servers; otherwise each call toggles the popup open
        // or closed.
        if (mServerList == null || mServerList.isEmpty() || mPopupWindow == null) {
            return;
        }
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            mPopupWindow.showAsDropDown(mServer);
            // The close icon set here is switched back to the open icon by mDismissListener
            // whenever the popup closes.
            mShowWindow.setImageResource(R.mipmap.ic_window_close);
            mServer.clearFocus();
            mAccount.clearFocus();
            mPsd.clearFocus();
            Common.hiddenInputSoft(mContext, mServer);
        }
    }

    /**
     * The arrow hides in BIOMETRIC mode or when one server or none is saved, since there is
     * nothing else to pick.
     */
    public void updateArrow() {
        if (mLoginMode == LoginMode.BIOMETRIC){
            mShowWindow.setVisibility(View.GONE);
        } else if (mServerList.size() <= 1){
            mShowWindow.setVisibility(View.GONE);
        } else {
            mShowWindow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化服务器下拉列表Popup
     */
    public void initPopupWindow() {
        mPopupWindow = new ServerPopupWindow(mServer.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, mContext);
        mPopupWindow.setOnItemClickListener((view, position) -> {
            // The clicked position indexes mServerList directly, and the chosen address replaces
            // the server text.
            Server item = mServerList.get(position);
            mServer.setText(item.getServerAddress());
            mPopupWindow.dismiss();
        });
        mPopupWindow.setOnItemDeleteListener((view, position) -> {
            // Removes the entry from mServerList, closes the popup once the list is empty, and
            // hides the arrow when at most one entry is left.
            mServerList.remove(position);
            if (mServerList == null || mServerList.isEmpty()) {
                mPopupWindow.dismiss();
            }
            updateArrow();
        });
        mPopupWindow.setData(mServerList);
        mPopupWindow.setOnDismissListener(mDismissListener);
        // Seeds the popup with the current server text, as mServerTextWatcher does on each later
        // edit.
        mPopupWindow.setServer(mServer.getText().toString());
    }


    private final PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Restores the open icon however the popup closes, including an item pick or a tap
            // outside.
            mShowWindow.setImageResource(R.mipmap.ic_window_pop);
        }
    };

    public String modifyServer(String server) {
        if (TextUtils.isEmpty(server)) {
            return "";
        }
        server = server.toLowerCase();
        if (server.startsWith("http://")) {
            server = server.replaceFirst("http://", "https://");
        }
        if (!server.startsWith("https://")) {
            server = "https://" + server;
        }
        return server;
    }


    /**
     * Source-only IntDef constants for mLoginMode; 0, the field's default, is none of them.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LoginMode.BIOMETRIC, LoginMode.PWD, LoginMode.DEFAULT})
    public @interface LoginMode {
        int BIOMETRIC = 1;
        int PWD = 2;
        int DEFAULT = 3;
    }
}
