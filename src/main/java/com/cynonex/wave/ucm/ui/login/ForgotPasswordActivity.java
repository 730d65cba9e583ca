/*
 * Lets a user request a password-reset verification email for an account on a given server. The
 * server and account fields are prefilled from the launching intent's extras, and the send button
 * is enabled only while both trimmed fields are non-empty. sendMail normalizes the server address,
 * shows a loading dialog and hands off to sendVerifyEmail. For IP-type servers, sendVerifyEmail
 * first tries the server with ":8090" appended and can retry once using getPortServer(). An
 * errorCode of 0 opens PasswordVerifyActivity with the server, account and returned code, then
 * finishes this screen; cancelling the loading dialog asks HttpManager to cancel the request.
 */
package com.cynonex.wave.ucm.ui.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.model.LoginModel;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.PasswordVerifyActivity;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.common.Utils;

public class ForgotPasswordActivity extends BaseActivity {
    private static final String TAG = "ForgotPasswordActivity";

    private Button mSendMailBtn;
    private UCMLoading mLoading;
    private UCMActionBar mActionBar;
    private EditText mServer;
    private EditText mAccount;
    private Context mContext;

    /**
     * Runs when the loading dialog is cancelled and calls HttpManager's cancelForgot for the
     * request started by sendVerifyEmail.
     */
    private DialogInterface.OnCancelListener mLoadingCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            UCMLog.d(TAG, "mLoadingCancelListener");
            HttpManager.instance(mContext).cancelForgot();
        }
    };


    /**
     * Both input fields share this watcher, so an edit to either one re-evaluates the send button.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            updateLoginBtn();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Clicks that Utils.isFastDoubleClick(1000) reports as repeats are dropped, so a quick double
     * tap starts only one request.
     */
    private View.OnClickListener mSendMailListener = v -> {
        if (Utils.isFastDoubleClick(1000)) {
            return;
        }

        sendMail();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        mContext = this;
        Common.setStatusBar(this, false);
        setSpace();
        initView();
        // This call is needed because initView fills the fields before attaching the watcher, so
        // the prefilled values would not otherwise set the button's initial state.
        updateLoginBtn();
    }

    /**
     * Fields are trimmed first, so input made only of spaces counts as empty and keeps the button
     * disabled.
     */
    private void updateLoginBtn() {
        if (!TextUtils.isEmpty(getEditString(mAccount))&& !TextUtils.isEmpty(getEditString(mServer))) {
            mSendMailBtn.setEnabled(true);
        } else {
            mSendMailBtn.setEnabled(false);
        }
    }

    private void initView() {
        mLoading = new UCMLoading(mContext, mLoadingCancelListener);
        mActionBar = findViewById(R.id.forgot_action_bar);
        mServer = findViewById(R.id.forgot_server);
        mAccount = findViewById(R.id.forgot_account);
        mSendMailBtn = findViewById(R.id.forgot_bt_send);
        Intent intent = getIntent();
        // The extras are set before addTextChangedListener runs, so setting them does not trigger
        // the watcher.
        mServer.setText(intent.getStringExtra("server"));
        mAccount.setText(intent.getStringExtra("account"));
        mActionBar.setBrightTheme();
        mActionBar.setLeftOption(R.mipmap.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mActionBar.setTitle(R.string.forgot_password);
        mServer.addTextChangedListener(mTextWatcher);
        mAccount.addTextChangedListener(mTextWatcher);
        mSendMailBtn.setOnClickListener(mSendMailListener);
        switchLoginView();
    }

    private String getEditString(EditText editText) {
        return editText.getText().toString().trim();
    }



    private void sendMail() {
        String tempServer = getEditString(mServer);
        if (tempServer.startsWith("http://")){
            Toast.makeText(mContext, R.string.uri_error,Toast.LENGTH_SHORT).show();
            return;
        }
        UCMLog.d(TAG, "tempServer :"+  (tempServer.startsWith("https://") ? tempServer.replaceFirst("https://", "") : tempServer));
        String server = getEditString(mServer);
        UCMLog.d(TAG, "server :"+  server);
        if (!server.startsWith("https://")) {
            server = "https://" + server;
        }
        // The dialog stays up until a callback dismisses it or the user cancels it.
        mLoading.show();
        server = Utils.replaceUrlSlash(server);
        // Any non-DEFAULT IP type makes the first attempt use getPortServer() + ":8090". A DEFAULT
        // result sends the normalized server unchanged.
        final LoginModel.IPResult ipResult = Utils.isIPServerNoPort(server);
        sendVerifyEmail(ipResult,ipResult.ipTypeEnum != LoginModel.IPTypeEnum.DEFAULT?ipResult.getPortServer() + ":8090":server);
    }

    private void sendVerifyEmail(final LoginModel.IPResult ipResult,String server) {
        UCMLog.d(TAG, "sendVerifyEmail :"+  server + ", ipResult :" + ipResult.ipTypeEnum );
        final String account = getEditString(mAccount);
        HttpManager.instance(mContext).sendVerifyEmail(server, account, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String result) {
                // IP address without a port: if the :8090 attempt fails, retry without it
                if(result != null && result.startsWith("sendVerifyEmail")  && ipResult.ipTypeEnum != LoginModel.IPTypeEnum.DEFAULT) {
                    // Without a network connection the retry path stops here with a network toast
                    // instead of trying another address.
                    if(!NetWorkStatusHelper.isNetAvailable(mContext)){
                        Toast.makeText(mContext, R.string.tip_network_error, Toast.LENGTH_LONG).show();
                        mLoading.dismiss();
                        return;
                    }
                    // A failed ":8090" attempt is retried once with getPortServer(). A failure
                    // whose server does not end in ":8090" shows the server error instead of
                    // retrying again.
                    if (server.endsWith(":8090")) {
                        String portServer = ipResult.getPortServer();
                        sendVerifyEmail(ipResult,portServer);
                    } else {
                        Toast.makeText(mContext, R.string.forget_password_server_error, Toast.LENGTH_LONG).show();
                        mLoading.dismiss();
                    }
                } else {
                    // All other failures, including a null result or a DEFAULT-type server,
                    // dismiss the dialog and defer to ErrorCode.error.
                    mLoading.dismiss();
                    ErrorCode.error(mContext);
                }
            }

            @Override
            public void onRequestSuccess(Object object, int errorCode) {
                mLoading.dismiss();
                // The server passed on is the one this attempt used, which may include ":8090".
                // The response object goes in as the "code" string. finish() removes this screen
                // so back does not return to it.
                if (errorCode == 0) {
                    Intent intent = new Intent(mContext, PasswordVerifyActivity.class);
                    intent.putExtra("server", server);
                    intent.putExtra("account", account);
                    intent.putExtra("code", String.valueOf(object));
                    startActivity(intent);
                    finish();
                } else {
                    // A non-zero code shows its ErrorCode message and leaves the user here with
                    // the dialog dismissed, so they can edit the fields and send again.
                    Toast.makeText(mContext, ErrorCode.getError(mContext, errorCode), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void switchLoginView() {

    }
}
