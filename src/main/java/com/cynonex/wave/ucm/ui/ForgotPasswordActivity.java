package com.cynonex.wave.ucm.ui;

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
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.garnelio.common.Utils;

public class ForgotPasswordActivity extends BaseActivity {


    private static final String TAG = "ForgotPasswordActivity";
    private UCMActionBar mActionBar;
    private EditText mServer;
    private Button mSendMailBtn;
    private UCMLoading mLoading;
    private Context mContext;
    private EditText mAccount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        mContext = this;
        Common.setStatusBar(this, false);
        setSpace();
        initView();
        // This sets the button's first state. The prefilled text is set before the watcher is
        // attached, so no watcher callback runs for it.
        updateLoginBtn();
    }

    private void switchLoginView() {
    }

    private void updateLoginBtn() {
        if (TextUtils.isEmpty(getEditString(mAccount)) || TextUtils.isEmpty(getEditString(mServer))) {
            mSendMailBtn.setEnabled(false);
        } else {
            mSendMailBtn.setEnabled(true);
        }
    }

    private void initView() {
        // Cancelling this dialog runs mLoadingCancelListener, which cancels the pending request
        // through HttpManager.cancelForgot.
        mLoading = new UCMLoading(mContext, mLoadingCancelListener);
        mActionBar = (UCMActionBar) findViewById(R.id.forgot_action_bar);
        mServer = (EditText) findViewById(R.id.forgot_server);
        mAccount = (EditText) findViewById(R.id.forgot_account);
        mSendMailBtn = (Button) findViewById(R.id.forgot_bt_send);

        Intent intent = getIntent();
        mServer.setText(intent.getStringExtra("server"));
        mAccount.setText(intent.getStringExtra("account"));
        mActionBar.setBrightTheme();
        mActionBar.setLeftOption(R.mipmap.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mActionBar.setTitle(R.string.forgot_password);
        mServer.addTextChangedListener(mTextWatcher);
        mAccount.addTextChangedListener(mTextWatcher);

        mSendMailBtn.setOnClickListener(mSendMailListener);
        switchLoginView();
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateLoginBtn();
        }
    };

    private DialogInterface.OnCancelListener mLoadingCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            UCMLog.d(TAG, "mLoadingCancelListener");
            HttpManager.instance(mContext).cancelForgot();
        }
    };

    private String getEditString(EditText editText) {
        // Whitespace is trimmed, so a field holding only spaces counts as empty and keeps the
        // button disabled.
        return editText.getText().toString().trim();
    }


    private View.OnClickListener mSendMailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap that the helper reports as a fast repeat, with 1000 as its argument, is
            // dropped before any request starts.
            if (Utils.isFastDoubleClick(1000)) {
                return;
            }
            sendMail();
        }
    };

    private void sendMail() {
        String server = getEditString(mServer);
        // Plain http is refused with the uri_error toast; only an https value or one with no
        // scheme goes on.
        if (server.startsWith("http://")) {
            Toast.makeText(mContext, R.string.uri_error, 0).show();
            return;
        }
        String tempServer = server;
        if (server.startsWith("https://")) {
            tempServer = server.replaceFirst("https://", "");
        }
        UCMLog.d(TAG, "tempServer :" + tempServer);
        UCMLog.d(TAG, "server :" + server);
        if (Utils.isIPv4Address(tempServer) || Utils.isIPv6Address(tempServer)) {
            Toast.makeText(mContext, R.string.addr_empty_port, 0).show();
            return;
        } else if (tempServer.startsWith("[") && tempServer.endsWith("]")) {
            String tempUrl = tempServer.substring(1, tempServer.length() - 1);
            UCMLog.d(TAG, "tempServer :" + tempUrl);
            if (Utils.isIPv6Address(tempUrl)) {
                Toast.makeText(mContext, R.string.addr_empty_port, 0).show();
                return;
            }
        }
        if (!server.startsWith("https://")) {
            server = "https://" + server;
        }
        mLoading.show();
        String account = getEditString(mAccount);
        final String finalServer = server;
        HttpManager.instance(mContext).sendVerifyEmail(server, account, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String msg) {
                // On a request error the shared error handler reports it and the loading dialog is
                // closed.
                ErrorCode.error(mContext);
                mLoading.dismiss();
            }

            @Override
            public void onRequestSuccess(Object data, int errorCode) {
                mLoading.dismiss();
                // Error code 0 is the only success path. data is passed on as its String.valueOf
                // text under the extra named code.
                if (errorCode == 0) {
                    Intent intent = new Intent(mContext, PasswordVerifyActivity.class);
                    intent.putExtra("server", finalServer);
                    intent.putExtra("account", account);
                    intent.putExtra("code", String.valueOf(data));
                    startActivity(intent);
                    finish();
                } else {
                    // Any other code shows the message ErrorCode.getError gives for it, and the
                    // screen stays open for another try.
                    Toast toast = Toast.makeText(mContext, ErrorCode.getError(mContext, errorCode), 1);
                    toast.show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
