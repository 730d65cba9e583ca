/*
 * Runs a screen that joins a meeting from an address, a display name and an optional meeting
 * password, driven by a JoinMeetingController built with this activity's IJoinMeetingView
 * callback. The launch intent and each later intent go to the controller through onclickLink, and
 * the callback gives it ways to fill the URL and password fields, show update or login dialogs and
 * refresh the join button. The join button is enabled only while both the trimmed URL and the
 * trimmed name are non-empty, and this is rechecked on every edit of either field. When a UCM
 * cookie is stored, the name field is hidden and filled from the cached own account, and Back
 * opens HomeActivity instead of closing normally.
 */
package com.cynonex.wave.ucm.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.bean.json.VersionInfo;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.EditPasswordSwitchListener;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.listener.IJoinMeetingView;
import com.cynonex.wave.ucm.listener.JoinMeetingByLinkImpl;
import com.cynonex.wave.ucm.model.JoinMeetingByLinkCallBack;
import com.cynonex.wave.ucm.model.JoinMeetingController;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.ui.setting.gds.base.AbstractTextWatcher;
import com.cynonex.wave.ucm.ui.welcome.scan.MipcaCaptureActivity;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.NeedLoginDialog;
import com.cynonex.wave.ucm.view.dialog.UpdateVersionDialog;

import java.net.URLDecoder;

public class JoinActivity extends BaseActivity {
    private static final String TAG = "JoinActivity";
    private EditText mURL;
    private EditText mFullName;
    private EditText mMeetingPsd;
    private Button mJoinBtn;

    private JoinMeetingController mModel;
    private Context mContext;
    /**
     * Points at the most recent update dialog; each showUpdate call builds a new one and replaces
     * this reference.
     */
    private UpdateVersionDialog mUpdatePop;
    /**
     * Null until the first showLoginDialog call, then reused; onBackPressed relies on that null
     * check.
     */
    private NeedLoginDialog mNeedLoginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UCMLog.d(TAG, "onCreate");
        setContentView(R.layout.ucm_new_join);

        mContext = this;

        Common.setStatusBar(this, false);
        setSpace();
        initView();
    }


    private void initView() {
        // mCallBack is a field set when the activity object is constructed, so it is already
        // non-null here even though it is declared further down.
        mModel = new JoinMeetingController(mContext, new JoinMeetingByLinkImpl(new JoinMeetingByLinkCallBack()), mCallBack);
        UCMActionBar actionBar = findViewById(R.id.login_action_bar);
        mURL = findViewById(R.id.login_url);
        mFullName = findViewById(R.id.login_fullname);
        mMeetingPsd = findViewById(R.id.login_meeting_password);
        mJoinBtn = findViewById(R.id.login_bt_join);

        ImageView ivPsdSwitch = findViewById(R.id.psd_switch);
        ivPsdSwitch.setOnClickListener(new EditPasswordSwitchListener(ivPsdSwitch, mMeetingPsd));
        actionBar.setLeftOption(R.mipmap.icon_back_black, v -> onBackPressed());
        // The watchers are attached before the name is filled in, so the setText calls below
        // already run updateJoinBtn and the button starts in the right state.
        mURL.addTextChangedListener(mTextWatcher);
        mFullName.addTextChangedListener(mTextWatcher);
        mFullName.setText(SharePreferenceUtil.getUCMJoinName(mContext));

        mJoinBtn.setOnClickListener(v -> {
            doJoin();
        });

        // updateFullName runs after the intent is handled, so with a stored cookie the cached
        // account name replaces the saved join name set above.
        mModel.onclickLink(getIntent());

        updateFullName();

        actionBar.setRightOption(R.mipmap.top_scan, v -> {
            // If the permission is already held this returns true and the scan opens at once.
            // Otherwise the click ends here, and the scan opens later only if the listener reports
            // a non-empty permission list.
            if (!PermissionManage.instance().hasCameraPermission(this, (permissions) -> {
                if (permissions.size() > 0) {
                    toScanQR();
                }
            })) {
                return;
            }
            toScanQR();
        });
    }

    private void toScanQR() {
        Intent intent = new Intent(mContext, MipcaCaptureActivity.class);
        intent.putExtra("isFrom_meeting", true);
        // Unlike LinkActivity, this also marks the scan as started from the join screen.
        intent.putExtra("is_join", true);
        startActivity(intent);
    }

    private void updateFullName() {
        String ucmCookie = SharePreferenceUtil.getUCMCookie(mContext);
        // The name is taken from the contact cache only when a cookie is stored. Otherwise the
        // name field stays visible with the saved or typed name.
        if (!TextUtils.isEmpty(ucmCookie)) {
            mFullName.setVisibility(View.GONE);
            mFullName.setText(ContactHelper.fullName(this,
                    ContactCache.newCache().getMeAccount()));
        }
    }

    private void updateJoinBtn() {
        // The boolean is true when either field is empty, and the button gets its negation. For
        // example, a URL of "  " trims to "" and leaves the button disabled.
        boolean enable = TextUtils.isEmpty(getEditString(mURL)) || TextUtils.isEmpty(getEditString(mFullName));
        mJoinBtn.setEnabled(!enable);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance gets the new link here, and the name is refreshed in case the cookie
        // state changed.
        mModel.onclickLink(intent);
        updateFullName();
    }

    private final TextWatcher mTextWatcher = new AbstractTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            updateJoinBtn();
        }
    };

    /**
     * Created with the activity and handed to mModel, so the controller can drive this screen's
     * fields and dialogs.
     */
    private final IJoinMeetingView mCallBack = new IJoinMeetingView() {
        @Override
        public void updateJoinBtn() {
            boolean enable = TextUtils.isEmpty(getEditString(mURL)) || TextUtils.isEmpty(getEditString(mFullName));
            UCMLog.d(TAG, "updateJoinBtn :" + enable);
            mJoinBtn.setEnabled(!enable);
        }

        @Override
        public void showUpdate(VersionInfo versionInfo) {
            mUpdatePop = new UpdateVersionDialog.Builder(JoinActivity.this)
                    .setVersionInfo(versionInfo)
                    .setHome(false)
                    .build();
            mUpdatePop.show();
        }

        @Override
        public void showLoginDialog() {
            // The dialog is built once, and its button listener dismisses it before calling login.
            if (mNeedLoginDialog == null) {
                mNeedLoginDialog = new NeedLoginDialog(mContext,
                        v -> {
                            doLoginClick();
                        });

            }

            // Shown as a popup at the bottom of the window holding the join button, with no
            // offset.
            mNeedLoginDialog
                    .showAtLocation(mJoinBtn, Gravity.BOTTOM, 0, 0);
        }

        @Override
        public void setPassword(String password) {
            mMeetingPsd.setText(password);
        }

        @Override
        public void setURL(String url) {
            mURL.setText(getDecoderUrl(url));
        }

        private String getDecoderUrl(String url) {
            UCMLog.d(TAG, "getDecoderUrl :" + url);
            try {
                if (!TextUtils.isEmpty(url)) {
                    // Percent-decoding turns a value such as "a%20b" into "a b". A null or empty
                    // url skips decoding and is returned unchanged.
                    url = URLDecoder.decode(url, "UTF-8");
                }
            } catch (Exception e) {
                // On a decoding failure, such as a malformed % escape, the exception is printed
                // and the undecoded url is returned.
                e.printStackTrace();
            }
            return url;
        }

        @Override
        public boolean isLoginLink() {
            // Reports false here, where LinkActivity reports true for the same query.
            return false;
        }
    };

    private String getEditString(EditText editText) {
        // Trimming makes whitespace-only input count as empty everywhere this helper is used.
        return editText.getText().toString().trim();
    }

    private void doJoin() {
        Common.hideSoft(this);
        String fullname = getEditString(mFullName);
        String password = getEditString(mMeetingPsd);
        String uri = getEditString(mURL);

        // A numeric entry joins directly. Anything else joins only when isIdleLine returns true
        // for the entered values.
        if (Common.isNumeric(uri) || mModel.isIdleLine(uri, fullname, password, null)) {
            mModel.joinMeeting(uri, fullname, password, false);
        }
    }

    private void doLoginClick() {
        // The popup is dismissed first so it is not left over the screen while login proceeds.
        mNeedLoginDialog.dismiss();
        mModel.login();
    }

    @Override
    public void onBackPressed() {
        // An open login popup consumes the first Back press.
        if (mNeedLoginDialog != null && mNeedLoginDialog.isShowing()) {
            mNeedLoginDialog.dismiss();
            return;
        }
        String ucmCookie = SharePreferenceUtil.getUCMCookie(this);
        // With a stored cookie, Back opens HomeActivity and finishes this screen instead of using
        // the default back behaviour.
        if (!TextUtils.isEmpty(ucmCookie)) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is released after the activity's own teardown.
        mModel.onDestroy();
        UCMLog.d(TAG, "onDestroy");
    }
}
