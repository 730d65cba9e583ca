/*
 * Drives the screen for joining a meeting from a link, with fields for the URL, display name and
 * optional password. The join button is enabled only while the trimmed URL and name are both
 * non-empty. A JoinMeetingController does the join work: it is given the launching intent from the
 * arguments, and any later intent from onNewIntent, and reports back through mCallBack, which
 * fills the URL and password fields or shows the login and update dialogs. A logout broadcast is
 * received from onCreate until onDestroyView and finishes the host activity. Back navigation first
 * closes an open login dialog, then either opens the home screen or finishes.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.cynonex.wave.ucm.bean.json.VersionInfo;
import com.cynonex.wave.ucm.common.ActivityManage;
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
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.setting.gds.base.AbstractTextWatcher;
import com.cynonex.wave.ucm.ui.welcome.scan.MipcaCaptureActivity;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.NeedLoginDialog;
import com.cynonex.wave.ucm.view.dialog.UpdateVersionDialog;
import com.cynonex.wavesdk.R;

import java.util.List;

public class LinkFragment extends UCMBaseFragment {
    private static final String TAG = "LinkFragment";
    private View mView;
    private Context mContext;
    public static final String IS_FROM_JOIN_MEETING = "isFromJoinMeeting";
    private EditText mURL;
    private EditText mFullName;
    private EditText mMeetingPsd;
    private Button mJoinBtn;
    private JoinMeetingController mModel;
    private NeedLoginDialog mNeedLoginDialog;
    private UpdateVersionDialog mUpdatePop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view hierarchy is built once in onCreate, so every call here returns that same
        // instance.
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UCMLog.d(TAG, "onCreate");
        mContext = getActivity();
        // Inflated with no parent because onCreateView hands this view back as it is.
        mView = LayoutInflater.from(mContext).inflate(R.layout.join_link, null);
        setSpace(mView);
        initView();
        // This registration is undone by unregisterReceiver in onDestroyView.
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cynonex.wave.sdk.action.logout");
        // RECEIVER_NOT_EXPORTED means only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(getActivity(), mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initView() {
        // The controller has to exist before onCreateIntent runs at the end of this method.
        // mCallBack is a field initialiser, so it is already set when the controller is built
        // here.
        mModel = new JoinMeetingController(mContext, new JoinMeetingByLinkImpl(new JoinMeetingByLinkCallBack()), mCallBack);
        UCMActionBar mActionBar = mView.findViewById(R.id.link_action_bar);
        mURL = mView.findViewById(R.id.link_url);
        mFullName = mView.findViewById(R.id.link_fullname);
        mMeetingPsd = mView.findViewById(R.id.link_password);
        mJoinBtn = mView.findViewById(R.id.link_bt_join);
        ImageView switchIv = mView.findViewById(R.id.psd_switch);
        switchIv.setOnClickListener(new EditPasswordSwitchListener(switchIv, mMeetingPsd));
        mActionBar.setTitle(R.string.join_meeting);
        mActionBar.setDividerVisible(true);
        mActionBar.setBrightTheme();
        mActionBar.setLeftOption(R.mipmap.icon_back_black, v -> onBackPressed());
        mActionBar.setRightOption(R.mipmap.top_scan, v -> {
            PermissionManage permissionManage = PermissionManage.instance();
            // hasCameraPermission returns true when the scanner can open at once. Otherwise this
            // click does nothing more, and the callback opens the scanner later, but only if it
            // receives a non-empty list.
            if (!permissionManage.hasCameraPermission(mContext, list -> {
                if (list.size() > 0) {
                    toScanQR();
                }
            })) {
                return;
            }
            toScanQR();
        });
        mJoinBtn.setOnClickListener(v -> doJoin());
        // Only the URL and name are watched, so the password never affects whether the button is
        // enabled.
        mURL.addTextChangedListener(mTextWatcher);
        mFullName.addTextChangedListener(mTextWatcher);
        // The name is set after the watcher is attached, so the button state is re-checked. With
        // an empty URL the button stays disabled.
        mFullName.setText(ContactHelper.fullName(mContext, ContactCache.newCache().getMeAccount()));
        // Runs last because the controller can write back into mURL and mMeetingPsd through
        // mCallBack, and those fields are looked up above.
        onCreateIntent();
    }

    public void onCreateIntent() {
        Bundle arguments = getArguments();
        // The link intent travels in the "data" argument.
        Intent intent = arguments.getParcelable("data");
        mModel.onclickLink(intent);
    }

    private void toScanQR() {
        Intent intent = new Intent(mContext, MipcaCaptureActivity.class);
        intent.putExtra("isFrom_meeting", true);
        startActivity(intent);
    }

    /**
     * A new link that arrives while this fragment exists goes through the same controller path as
     * the first one.
     */
    public void onNewIntent(Intent intent) {
        mModel.onclickLink(intent);
    }

    private final TextWatcher mTextWatcher = new AbstractTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

            // Values are trimmed, so a URL of "  " counts as empty and keeps the button disabled.
            boolean url = TextUtils.isEmpty(getEditString(mURL));
            boolean full = TextUtils.isEmpty(getEditString(mFullName));
            mJoinBtn.setEnabled(!(url || full));

        }
    };

    private String getEditString(EditText text) {
        return text.getText().toString().trim();
    }

    private void doJoin() {
        Common.hideSoft(getActivity());
        String fullNames = getEditString(mFullName);
        String meetingPsd = getEditString(mMeetingPsd);
        String url = getEditString(mURL);
        // All three values are passed trimmed. The password may be empty.
        mModel.joinMeeting(url, fullNames, meetingPsd, false, null);
    }

    private void doLoginClick() {
        // The dialog is closed before login starts, so it is not left showing.
        mNeedLoginDialog.dismiss();
        mModel.login();
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cynonex.wave.sdk.action.logout".equals(action)) {
                getActivity().finish();
            }
        }
    };

    public void onBackPressed() {
        // If the login dialog is open, back only closes it.
        if (mNeedLoginDialog != null && mNeedLoginDialog.isShowing()) {
            mNeedLoginDialog.dismiss();
            return;
        }
        List<Activity> ts = ActivityManage.getActivityStack();
        int size = ts.size();
        // When ActivityManage tracks exactly one activity, leaving would exit the app, so the home
        // screen is opened instead.
        if (size == 1) {
            toHome();
            return;
        } else if (size > 1) {
            // Only activities that are neither finishing nor destroyed are counted. For example, a
            // stack of two where the other activity is finishing gives num 1, so the home screen
            // opens.
            int num = 0;
            for (Activity activity : ts) {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    continue;
                }
                num++;
            }
            if (num == 1) {
                toHome();
                return;
            }
        }
        // Reached with an empty stack or with two or more live activities.
        getActivity().finish();
    }

    private void toHome() {
        Intent intent = new Intent(mContext, HomeActivity.class);
        // Tells HomeActivity that it was opened from the join-meeting screen.
        intent.putExtra(LinkFragment.IS_FROM_JOIN_MEETING, true);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mModel.onDestroy();
        UCMLog.d(TAG, "onDestroy");
        // Matches the registration made in onCreate.
        getActivity().unregisterReceiver(mReceiver);
    }

    private final IJoinMeetingView mCallBack = new IJoinMeetingView() {
        @Override
        public void updateJoinBtn() {
            boolean url = TextUtils.isEmpty(getEditString(mURL));
            boolean full = TextUtils.isEmpty(getEditString(mFullName));
            boolean enabled = !(url || full);
            // The log prints the negated flag, so true means the button is disabled.
            UCMLog.d(TAG, "updateJoinBtn :" + !enabled);
            mJoinBtn.setEnabled(enabled);
        }

        @Override
        public void showUpdate(VersionInfo versionInfo) {
            mUpdatePop = new UpdateVersionDialog.Builder(getActivity())
                    .setVersionInfo(versionInfo)
                    .setHome(false)
                    .build();
            mUpdatePop.show();
        }

        @Override
        public void showLoginDialog() {
            if (mNeedLoginDialog == null) {
                // Created on first use and reused after that, so showing it again keeps one
                // instance.
                mNeedLoginDialog = new NeedLoginDialog(mContext, v -> doLoginClick());
            }
            // Anchored to the join button's window and placed at the bottom.
            mNeedLoginDialog.showAtLocation(mJoinBtn, Gravity.BOTTOM, 0, 0);
        }

        @Override
        public void setPassword(String password) {
            mMeetingPsd.setText(password);
        }

        @Override
        public void setURL(String url) {
            mURL.setText(url);
        }

        @Override
        public boolean isFromJoin() {
            // Both this method and isLoginLink return the constant true to the controller.
            return true;
        }

        @Override
        public boolean isLoginLink() {
            return true;
        }
    };

}
