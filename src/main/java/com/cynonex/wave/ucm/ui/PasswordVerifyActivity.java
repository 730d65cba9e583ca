/*
 * Screen that shows a verification code received by intent, lets the user copy it to the
 * clipboard, and offers a resend button held back by a 60-second countdown. The countdown lives in
 * mHandler: each message with what 0 decrements mRemainTime, relabels and disables the button, and
 * posts the next tick one second later until the count reaches zero. At zero the button is
 * re-enabled and the counter reset. Resending calls HttpManager.sendVerifyEmail with the server
 * and account from the intent; a success with code 0 shows the new code and restarts the
 * countdown, while other codes are shown as toasts.
 */
package com.cynonex.wave.ucm.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;

public class PasswordVerifyActivity extends BaseActivity {
    /**
     * Countdown length in seconds; one tick is posted per second.
     */
    private static final int TOTAL_REMAIN_SECONDS = 60;

    private UCMActionBar mActionBar;
    private Button mSendMailBtn;
    private TextView mValidView;
    private TextView mCodeView;
    private TextView mVerifyCodeTv;

    private Context mContext;

    private static final String TAG = "PasswordVerifyActivity";

    private UCMLoading mLoading;
    /**
     * Starts at the full count; the first tick shows 59 because it decrements before updating the
     * label.
     */
    private int mRemainTime = TOTAL_REMAIN_SECONDS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_verify);
        mContext = this;
        Common.setStatusBar(this, false);
        setSpace();
        initView();
    }

    private void setValidView() {
        String validText = mContext.getString(R.string.verify_password_valid);
        String showText = String.format(mContext.getString(R.string.verify_password_tip), validText);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(showText);
        // Colors only the first occurrence of the inserted text; start is where validText landed
        // after formatting.
        int start = showText.indexOf(validText);

        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#3890FF")), start, start + validText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mValidView.setText(spannableStringBuilder);
    }

    /**
     * Only touches the resend button, setting its label and enabled state together.
     */
    private void updateLoginBtn(String text, boolean enable) {
        mSendMailBtn.setEnabled(enable);
        mSendMailBtn.setText(text);
    }

    private void initView() {
        Intent intent = getIntent();
        String server = intent.getStringExtra("server");
        String account = intent.getStringExtra("account");
        String code = intent.getStringExtra("code");
        UCMLog.d(TAG, "server :" + server + " ,account :" + account);

        mLoading = new UCMLoading(mContext, mLoadingCancelListener);
        mActionBar = (UCMActionBar) findViewById(R.id.verify_action_bar);
        mSendMailBtn = (Button) findViewById(R.id.verify_bt_resend);


        mActionBar.setLeftOption(R.mipmap.icon_back_black, v -> onBackPressed());

        // server and account are captured from the launching intent, so every resend uses the same
        // values.
        mSendMailBtn.setOnClickListener(v -> loginAccount(server, account));
        mValidView = (TextView) findViewById(R.id.verify_tip_valid);
        mCodeView = (TextView) findViewById(R.id.verify_tv_code);

        mVerifyCodeTv = (TextView) findViewById(R.id.verify_code_tv);
        mVerifyCodeTv.setOnClickListener(v -> verifyCode(mCodeView.getText().toString()));

        setValidView();
        // Starts the countdown at once, so the resend button begins disabled with 59 seconds
        // shown.
        mHandler.sendEmptyMessage(0);

        setVerifyCode(code);
    }

    private void verifyCode(String code) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the code currently shown on screen, including any code returned by a later resend.
        cmb.setText(code);
        Toast.makeText(PasswordVerifyActivity.this, getResources().getString(R.string.verify_code_copy), Toast.LENGTH_LONG).show();
    }

    private void setVerifyCode(String code) {
        // A null or empty code leaves the code already on screen in place.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        mCodeView.setText(code);
    }

    private void loginAccount(String server, String account) {
        mLoading.show();
        HttpManager.instance(mContext).sendVerifyEmail(server, account, new HttpManager.ObjectRequestResult() {

            @Override
            public void onRequestSuccess(Object data, int code) {
                mLoading.dismiss();
                // Only result code 0 counts as success; data is then cast to String and shown.
                // Resend is clickable only after the count reached zero and was reset to 60, so
                // the restarted countdown runs the full 60 seconds again.
                if (code == 0) {
                    String verifyCode = (String) data;
                    setVerifyCode(verifyCode);
                    mHandler.sendEmptyMessage(0);
                } else {
                    Toast.makeText(mContext, ErrorCode.getError(mContext, code), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRequestError(String s) {
                // A failed request shows a generic error and hides the loading dialog without
                // restarting the countdown, so the button stays enabled.
                ErrorCode.error(mContext);
                mLoading.dismiss();
            }
        });
    }

    private DialogInterface.OnCancelListener mLoadingCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the loading dialog calls cancelForgot on the shared HttpManager instance.
            HttpManager.instance(mContext).cancelForgot();
        }
    };

    /**
     * Created with the no-argument constructor while the activity is built, so it uses that
     * thread's looper and ticks run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 0) {
                mRemainTime--;
                // At zero the button is re-enabled and the counter reset to 60 without posting
                // another tick, so the loop stops until a resend succeeds.
                if (mRemainTime <= 0) {
                    updateLoginBtn(mContext.getString(R.string.resent_mail), true);
                    mRemainTime = TOTAL_REMAIN_SECONDS;
                } else {
                    updateLoginBtn(String.format(mContext.getString(R.string.resent_mail_time), String.valueOf(mRemainTime)), false);
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending ticks stops the loop from updating views of a destroyed activity.
        mHandler.removeMessages(0);
    }
}
