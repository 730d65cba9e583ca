/*
 * Drives the phone-side confirmation screen for a desktop session tied to a scanned QR id, in
 * either login or logout mode, chosen by the "qrId" and "isLogin" intent extras. In login mode the
 * confirm button first fetches a temporary login token through HttpManager. It then hands the
 * token and QR id to ScanPCLoginUtils.sendInformationToIM and reads an errorCode from the reply's
 * "im" object. On success it stores a QrIdEntity and closes; otherwise it shows a toast or an
 * error dialog. In logout mode a confirmation dialog leads to logoutWebUser, and every
 * asynchronous callback checks mContext.isDestroyed() before touching the screen.
 */
package com.cynonex.wave.ucm.ui.welcome.scan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.wave.ucm.common.DBCommon;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.db.entity.QrIdEntity;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.base.BasicAppCompatActivity;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmLoginActivity extends BasicAppCompatActivity implements View.OnClickListener {

    private final static String TAG = "ConfirmLoginActivity";

    private Button mConfirmBtn;
    private ImageButton mBackBtn;
    private TextView mConfirmHint;
    /**
     * Read from the "qrId" extra and may be null when the extra is absent, in which case
     * confirmLogin never sends anything.
     */
    private String mQrId;
    /**
     * Created lazily by showErrorDialog and reused across calls, so at most one error dialog
     * instance exists per activity.
     */
    private Dialog mDialog;
    /**
     * Assigned only at the end of onCreate; callbacks test it for null and destruction before
     * showing UI or finishing.
     */
    private Activity mContext;
    /**
     * Overwritten from the "isLogin" extra, which also defaults to true, so a missing extra means
     * login mode; it selects both the labels and what the confirm and back buttons do.
     */
    private boolean mIsLogin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_login);
        Intent intent = getIntent();
        // Must run after setContentView, because setImmersionMode looks up the status_bar view and
        // would find nothing earlier.
        setImmersionMode();
        mQrId = intent.getStringExtra("qrId");
        mIsLogin = intent.getBooleanExtra("isLogin", true);
        mConfirmBtn = findViewById(R.id.confirm_login);
        mBackBtn = findViewById(R.id.actionbar_back);
        mConfirmHint = findViewById(R.id.confirm_hint);
        mConfirmBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mContext = this;
        // Only the hint and button text change here; the mode's behaviour is chosen again in
        // onClick.
        if (mIsLogin) {
            mConfirmHint.setText(R.string.wave_login_confirm);
            mConfirmBtn.setText(getText(R.string.login));
        } else {
            mConfirmHint.setText(R.string.already_login_desktop);
            mConfirmBtn.setText(getText(R.string.logout_desktop));
        }
    }

    /**
     * Pads the optional status_bar view by the status bar height so layout content sits below the
     * bar; layouts without that view are left untouched.
     */
    protected void setImmersionMode() {
        StatusBarUtil.setStatusBar(this, false);
        View statusBar = findViewById(R.id.status_bar);
        L.i(TAG, "statusBar " + statusBar);
        if (statusBar != null) {
            statusBar.setPadding(0, StatusBarUtil.statusBarHeight(this), 0, 0);
        }
    }

    /**
     * Two chained requests: the token request must succeed with code 0 before the token and QR id
     * are sent to the IM side.
     */
    public void confirmLogin() {
        HttpManager.instance(mContext).getTmpLoginToken(0, new HttpManager.ObjectRequestResult() {

            @Override
            public void onRequestError(String error) {
                UCMLog.d(TAG, "getTmpLoginToken error");
                if (mContext == null || mContext.isDestroyed()) {
                    UCMLog.d(TAG, "sendInformationToIM onRequestError context is error");
                    return;
                }
                ScanPCLoginUtils.error(mContext);
            }

            @Override
            public void onRequestSuccess(Object response, int code) {
                // The success payload is cast to String, so a code 0 response is expected to carry
                // the token text.
                String content = (String) response;
                UCMLog.d(TAG, "getTmpLoginToken success , code = " + code);
                if (code == 0) {
                    // If either the QR id or the token is empty, nothing further happens and the
                    // screen stays open with no message.
                    if (!TextUtils.isEmpty(mQrId) && !TextUtils.isEmpty(content)) {
                        ScanPCLoginUtils.sendInformationToIM(ConfirmLoginActivity.this, mQrId, content, false, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                UCMLog.d(TAG, "sendInformationToIM fail");
                                if (mContext == null || mContext.isDestroyed()) {
                                    UCMLog.d(TAG, "sendInformationToIM onFailure context is error");
                                    return;
                                }
                                // ScanPCLoginUtils.error runs before finish, so any feedback it
                                // raises is started while the activity is still active.
                                ScanPCLoginUtils.error(ConfirmLoginActivity.this);
                                finish();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Only a 200 reply is parsed; every other status takes the branch
                                // that closes the response and finishes with an error.
                                if (response.code() == 200) {
                                    UCMLog.d(TAG, "sendInformationToIM success");
                                    if (mContext == null || mContext.isDestroyed()) {
                                        UCMLog.d(TAG, "sendInformationToIM onResponse context is error");
                                        return;
                                    }
                                    try {
                                        // Only reached after an HTTP 200 and while the activity is
                                        // still alive. A body without an "im" object makes
                                        // getJSONObject throw a JSONException, which the catch
                                        // below handles.
                                        JSONObject responseJson = new JSONObject(response.body().string());
                                        // optInt yields 0 when "errorCode" is missing, so a reply
                                        // with an "im" object but no code is treated as success.
                                        int errorCode = responseJson.getJSONObject("im").optInt("errorCode");
                                        UCMLog.d(TAG, "sendInformationToIM errorCode :" + errorCode);
                                        if (errorCode == 0) {
                                            // The stored record pairs the signed-in user's id, the
                                            // IM server id from IMSDK info 0, and the QR id.
                                            String serverId = IMSDK.instance(mContext).getInfo(0).getServerId();
                                            DBCommon.insertQrId(new QrIdEntity(Long.valueOf(ContactCache.newCache().getMeAccount().getUserId()), serverId, mQrId));
                                            finish();
                                        } else if (426 == errorCode) {
                                            // 426: the scanned QR code is no longer valid
                                            mContext.runOnUiThread(() -> showErrorDialog(getString(R.string.qr_code_invalid)));
                                        } else {
                                            // Any code other than 0 or 426 is turned into text by
                                            // ErrorCode.getServerErrorCode, and the dialog's
                                            // cancel button then closes the screen.
                                            mContext.runOnUiThread(() -> showErrorDialog(ErrorCode.getServerErrorCode(mContext, errorCode)));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ScanPCLoginUtils.error(ConfirmLoginActivity.this);
                                        finish();
                                    }
                                } else {
                                    // The body is never read on this path, so the response is
                                    // closed explicitly to release it.
                                    response.close();
                                    if (mContext == null || mContext.isDestroyed()) {
                                        return;
                                    }
                                    ScanPCLoginUtils.error(ConfirmLoginActivity.this);
                                    finish();
                                }
                            }
                        });
                    }
                } else {
                    // A nonzero token code ends the flow with only a toast; the activity stays
                    // open so the user can retry.
                    Toast.makeText(mContext, ErrorCode.getError(mContext, code), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Tells the IM side the desktop login was declined by sending an empty token with the cancel
     * flag set; the outcome is only logged and never shown.
     */
    public void cancelLogin() {
        ScanPCLoginUtils.sendInformationToIM(this, mQrId, "", true, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UCMLog.d(TAG, "sendInformationToIM fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    UCMLog.d(TAG, "sendInformationToIM success");
                    try {
                        JSONObject responseJson = new JSONObject(response.body().string());
                        int errorCode = responseJson.getJSONObject("im").optInt("errorCode");
                        UCMLog.d(TAG, "sendInformationToIM errorCode :" + errorCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The confirm button's action depends on mIsLogin: login mode sends the token, logout mode
        // asks for confirmation first.
        if (v.getId() == R.id.confirm_login) {
            if (mIsLogin) {
                confirmLogin();
            } else {
                confirmLogout();
            }
        } else if (v.getId() == R.id.actionbar_back) {
            // The cancel request is fired and onBackPressed follows at once, without waiting for
            // the reply.
            if (mIsLogin) {
                cancelLogin();
            }
            onBackPressed();
        }
    }

    /**
     * Nothing is sent unless the positive button is pressed; dismissing the dialog leaves the
     * desktop session as it is.
     */
    private void confirmLogout() {

        new DefaultDialog.Builder(this)
                .setSubMessage(getString(R.string.logout_for_desktop_hint))
                .setMessage(getString(R.string.logout_desktop))
                .setPositiveButtonTextColor(ActivityCompat.getColor(this, R.color.color_FF311C))
                .setPositiveButtonText(getString(R.string.exit), (view, id) -> {
                    doLogout();
                })
                .build().show();
    }

    /**
     * Each call inflates a fresh view into the shared dialog, replacing any earlier message, and
     * outside touches cannot close it, so the cancel button is the exit.
     */
    public void showErrorDialog(String content) {
        if (mContext == null || mContext.isDestroyed()) {
            UCMLog.d(TAG, "showErrorDialog is error");
            return;
        }
        if (mDialog == null) {
            mDialog = new Dialog(this);
        }
        View scanDialog = LayoutInflater.from(this).inflate(R.layout.dialog_scan_error, null);
        TextView tvContent = scanDialog.findViewById(R.id.tv_dialog_sub_message);
        tvContent.setText(content);
        // Closing the dialog also finishes the activity, because an invalid or failed login leaves
        // nothing to retry here.
        scanDialog.findViewById(R.id.tv_dialog_cancel).setOnClickListener(v -> {
            this.dismissBottomDialog();
            this.finish();
        });
        scanDialog.setBackgroundResource(R.drawable.default_dialog_background);
        mDialog.setContentView(scanDialog);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Returns true only when a dialog exists and was showing, that is, when a dismiss actually
     * happened.
     */
    protected boolean dismissBottomDialog() {
        if (mDialog == null) {
            return false;
        }
        if (!mDialog.isShowing()) {
            return false;
        }
        mDialog.dismiss();
        return true;
    }


    /**
     * Ends the desktop session identified by mQrId; the screen closes only when the result code is
     * 0, and errors are only logged, leaving the user on this screen.
     */
    private void doLogout() {
        HttpManager.instance(mContext).logoutWebUser(mQrId, new HttpManager.ObjectRequestResult() {

            @Override
            public void onRequestError(String error) {
                UCMLog.d(TAG, "logoutWebUser onRequestError");
            }

            @Override
            public void onRequestSuccess(Object response, int code) {
                UCMLog.d(TAG, "logoutWebUser onRequestSuccess code :" + code);
                if (code == 0) {
                    finish();
                }
            }
        });
    }

    /**
     * Several callbacks and the dialog can each call finish; once finishing has begun, later calls
     * return here without repeating super.finish.
     */
    @Override
    public void finish() {
        if (isFinishing()) {
            return;
        }
        super.finish();
    }


}
