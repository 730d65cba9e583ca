/*
 * Runs a join-meeting screen with the same URL, name and password form as the login-side join
 * screen, driven by a JoinMeetingController that receives this activity's IJoinMeetingView
 * callback. Its callback answers true to isLoginLink, and it sets the URL without
 * percent-decoding. The name field is always filled from the cached own account before the launch
 * intent goes to the controller, and each later intent goes there too. A receiver registered in
 * onCreate and removed in onDestroy finishes the screen when the logout action is broadcast.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cynonex.wave.ucm.bean.json.VersionInfo;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.EditPasswordSwitchListener;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.listener.IJoinMeetingView;
import com.cynonex.wave.ucm.listener.JoinMeetingByLinkImpl;
import com.cynonex.wave.ucm.model.JoinMeetingByLinkCallBack;
import com.cynonex.wave.ucm.model.JoinMeetingController;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.ui.setting.gds.base.AbstractTextWatcher;
import com.cynonex.wave.ucm.ui.welcome.scan.MipcaCaptureActivity;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.NeedLoginDialog;
import com.cynonex.wave.ucm.view.dialog.UpdateVersionDialog;
import com.cynonex.wavesdk.R;

public class LinkActivity extends BaseActivity {
    private static final String TAG = "LinkActivity";
    private EditText mURL;
    private EditText mFullName;
    private EditText mMeetingPsd;
    private Button mJoinBtn;

    private JoinMeetingController mModel;
    private Context mContext;
    private UpdateVersionDialog mUpdatePop;
    private NeedLoginDialog mNeedLoginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UCMLog.d(TAG ,"onCreate");
        setContentView(R.layout.join_link);
        mContext = this;

        Common.setStatusBar(this, false);
        setSpace();
        initView();
        // Registered after initView, and paired with unregisterReceiver in onDestroy; leaving out
        // either call breaks that pairing.
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cynonex.wave.sdk.action.logout");
        registerReceiver(mReceiver, filter);
    }

    private void initView() {
        mModel = new JoinMeetingController(mContext, new JoinMeetingByLinkImpl(new JoinMeetingByLinkCallBack()), mCallBack);

        UCMActionBar actionBar = findViewById(R.id.link_action_bar);
        mURL = findViewById(R.id.link_url);
        mFullName = findViewById(R.id.link_fullname);
        mMeetingPsd = findViewById(R.id.link_password);
        mJoinBtn = findViewById(R.id.link_bt_join);

        ImageView ivPsdSwitch = findViewById(R.id.psd_switch);
        ivPsdSwitch.setOnClickListener(new EditPasswordSwitchListener(ivPsdSwitch, mMeetingPsd));
        actionBar.setTitle(R.string.join_meeting);
        actionBar.setDividerVisible(true);
        actionBar.setBrightTheme();
        actionBar.setLeftOption(R.mipmap.icon_back_black, v -> onBackPressed());
        // If the permission is already held the scan opens at once. Otherwise the scan opens later
        // only if the listener reports a non-empty permission list.
        actionBar.setRightOption(R.mipmap.top_scan, v -> {
            if (!PermissionManage.instance().hasCameraPermission(this, (permissions) -> {
                if (permissions.size() > 0) {
                    toScanQR();
                }
            })) {
                return;
            }
            toScanQR();
        });

        mJoinBtn.setOnClickListener(v -> {
            doJoin();
        });
        mURL.addTextChangedListener(mTextWatcher);
        mFullName.addTextChangedListener(mTextWatcher);

        // The name is set after the watchers are attached, so the join button state is computed
        // straight away. It is set before onclickLink so the controller sees the filled name.
        mFullName.setText(ContactHelper.fullName(this, ContactCache.newCache().getMeAccount()));
        mModel.onclickLink(getIntent());
    }

    private void toScanQR() {
        Intent intent = new Intent(mContext, MipcaCaptureActivity.class);
        // Only the meeting-origin flag is passed here; JoinActivity also adds is_join.
        intent.putExtra("isFrom_meeting", true);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mModel.onclickLink(intent);
    }

    private final TextWatcher mTextWatcher = new AbstractTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // The boolean is true when either trimmed field is empty, and the button gets its
            // negation, so input such as "  " keeps it disabled.
            boolean enable = TextUtils.isEmpty(getEditString(mURL)) || TextUtils.isEmpty(getEditString(mFullName));
            mJoinBtn.setEnabled(!enable);
        }
    };

    private final IJoinMeetingView mCallBack = new IJoinMeetingView() {
        @Override
        public void updateJoinBtn() {
            boolean enable = TextUtils.isEmpty(getEditString(mURL)) || TextUtils.isEmpty(getEditString(mFullName));
            UCMLog.d(TAG ,"updateJoinBtn :" + enable);
            mJoinBtn.setEnabled(!enable);
        }

        @Override
        public void showUpdate(VersionInfo versionInfo) {
            mUpdatePop = new UpdateVersionDialog.Builder(LinkActivity.this)
                    .setVersionInfo(versionInfo)
                    .setHome(false)
                    .build();
            mUpdatePop.show();
        }

        @Override
        public void showLoginDialog() {
            // Built on the first request and reused after that. Its button dismisses it and then
            // calls login.
            if (mNeedLoginDialog == null) {
                mNeedLoginDialog = new NeedLoginDialog(mContext,
                        v -> {
                            doLoginClick();
                        });

            }
            mNeedLoginDialog
                    .showAtLocation(mJoinBtn, Gravity.BOTTOM, 0, 0);
        }

        @Override
        public void setPassword(String password) {
            mMeetingPsd.setText(password);
        }

        @Override
        public void setURL(String url) {
            // The URL is shown as received, with no percent-decoding.
            mURL.setText(url);
        }

        @Override
        public boolean isLoginLink() {
            // Reports true here, while JoinActivity reports false.
            return true;
        }

    };

    private String getEditString(EditText editText) {
        return editText.getText().toString().trim();
    }

    private void doJoin() {
        Common.hideSoft(this);
        String fullname = getEditString(mFullName);
        String password = getEditString(mMeetingPsd);
        String uri = getEditString(mURL);
        // A numeric entry joins directly. Otherwise the join goes ahead only when isIdleLine
        // approves the trimmed values.
        if (Common.isNumeric(getEditString(mURL)) || mModel.isIdleLine(uri, fullname, password, null)) {
            // This overload takes a fifth argument, passed as null here.
            mModel.joinMeeting(uri, fullname, password, false, null);
        }
    }

    private void doLoginClick() {
        mNeedLoginDialog.dismiss();
        mModel.login();
    }

    @Override
    public void onBackPressed() {
        // An open login popup consumes the first Back press. There is no cookie check here, so
        // Back then uses the default behaviour.
        if (mNeedLoginDialog != null && mNeedLoginDialog.isShowing()) {
            mNeedLoginDialog.dismiss();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mModel.onDestroy();
        UCMLog.d(TAG ,"onDestroy");
        // Removes the receiver added in onCreate so it is not left registered after the activity
        // is gone.
        unregisterReceiver(mReceiver);
    }

    /**
     * Closes this screen when the logout action is broadcast; any other action delivered here is
     * ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cynonex.wave.sdk.action.logout".equals(action)) {
                finish();
            }
        }
    };
}
