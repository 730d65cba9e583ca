/*
 * Screen for joining a meeting: the user enters a meeting URL or number, a display name and an
 * optional password, and the join button is enabled only while the URL and name fields are
 * non-empty after trimming. A JoinMeetingModel does the work; it is created with the mCallBack
 * view object, through which it reads and fills the URL, sets the password, toggles the loading
 * dialog and asks for the login or update popups. Intents, both the launching one and later ones
 * through onNewIntent, are handed to the model's onclickLink. Afterwards the name field is hidden
 * and filled from the cached own account whenever a stored cookie exists.
 */
package com.cynonex.wave.ucm.ui;

import android.app.ProgressDialog;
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

import com.cynonex.gds.base.AbstractTextWatcher;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.callback.IJoinMeetingView;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.EditPasswordSwitchListener;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.entity.json.VersionInfo;
import com.cynonex.wave.ucm.model.JoinMeetingModel;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.NeedLoginDialog;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wave.ucm.view.dialog.UpdatePop;

import java.net.URLDecoder;

public class JoinActivity extends BaseActivity {
    private UCMActionBar mActionBar;
    private EditText mURL;
    private EditText mFullName;
    private EditText mMeetingPsd;
    private Button mJoinBtn;

    private Context mContext;
    private JoinMeetingModel mModel;
    private UCMLoading mLoading;
    private final static String TAG = "JoinActivity";

    private NeedLoginDialog mNeedLoginDialog;
    private UpdatePop mUpdatePop;

    /**
     * Shared by the URL and name fields, so an edit to either one re-evaluates whether joining is
     * allowed.
     */
    private TextWatcher mTextWatcher = new AbstractTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateJoinBtn();
        }
    };

    /**
     * View callbacks handed to JoinMeetingModel; the model changes loading state, field contents
     * and popups through these methods instead of holding the views itself.
     */
    private IJoinMeetingView mCallBack = new IJoinMeetingView() {
        @Override
        public void stopLoading() {
            mLoading.dismiss();
        }

        @Override
        public void showLoading() {
            mLoading.show();
        }

        @Override
        public void updateJoinBtn() {
            // Trimmed text is checked, so a field holding only spaces keeps the button disabled.
            boolean EMPTY = TextUtils.isEmpty(getEditString(mURL)) || TextUtils.isEmpty(getEditString(mFullName));
            UCMLog.d(TAG, "updateJoinBtn :" + EMPTY);
            if (TextUtils.isEmpty(getEditString(mURL)) || TextUtils.isEmpty(getEditString(mFullName))) {
                mJoinBtn.setEnabled(false);
            } else {
                mJoinBtn.setEnabled(true);
            }
        }

        @Override
        public void showUpdate(VersionInfo versionInfo) {
            // A new popup is built on each call and the field overwritten, so onBackPressed only
            // sees the most recent one.
            mUpdatePop = new UpdatePop(mContext, versionInfo);
            mUpdatePop.showAtLocation(mJoinBtn, Gravity.BOTTOM, 0, 0);
        }

        @Override
        public void showLoginDialog() {
            // The login dialog is created once and then reused; its button dismisses it and starts
            // the model's login through doLoginClick.
            if (mNeedLoginDialog == null) {
                mNeedLoginDialog = new NeedLoginDialog(mContext, v -> doLoginClick());
            }
            mNeedLoginDialog.showAtLocation(mJoinBtn, Gravity.BOTTOM, 0, 0);
        }

        @Override
        public void setPassword(String password) {
            mMeetingPsd.setText(password);
        }

        @Override
        public String getURL() {
            return getEditString(mURL);
        }

        @Override
        public void setURL(String url) {
            // The URL is percent-decoded before display, so for example room%2F12 is shown as
            // room/12.
            mURL.setText(getDecoderUrl(url));
        }

        private String getDecoderUrl(String url) {
            UCMLog.d(TAG, "getDecoderUrl :" + url);
            // Null or empty input is returned as is; a decoding failure such as a malformed
            // percent escape is printed and the raw URL is returned unchanged.
            try {
                if (!TextUtils.isEmpty(url)) {
                    new URLDecoder();
                    return URLDecoder.decode(url, "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return url;
        }

        @Override
        public ProgressDialog getLoading() {
            return mLoading;
        }

        @Override
        public boolean isLoginLink() {
            return false;
        }
    };

    private View.OnClickListener mJoinListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the keyboard before any loading indicator or dialog from the model appears.
            Common.hideSoft(JoinActivity.this);

            String fullName = getEditString(mFullName);
            String password = getEditString(mMeetingPsd);
            // When Common.isNumeric accepts the URL text, joining goes ahead without the
            // isIdleLine check.
            if (Common.isNumeric(getEditString(mURL))) {
                mModel.joinMeeting(fullName, password, false);
                return;
            }
            // For any other input the model's isIdleLine must return true first; otherwise the
            // click does nothing more here.
            if (!mModel.isIdleLine(fullName, password)) {
                return;
            }
            mModel.joinMeeting(fullName, password, false);
        }
    };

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
        // The model is created first because the loading dialog's cancel action and the link
        // handling at the end of this method both call it.
        mModel = new JoinMeetingModel(mContext, mCallBack);
        mLoading = new UCMLoading(mContext, dialog -> mModel.cancelLoading());
        mActionBar = (UCMActionBar) findViewById(R.id.login_action_bar);
        mURL = (EditText) findViewById(R.id.login_url);
        mFullName = (EditText) findViewById(R.id.login_fullname);
        mMeetingPsd = (EditText) findViewById(R.id.login_meeting_password);
        mJoinBtn = (Button) findViewById(R.id.login_bt_join);
        ImageView imageView = findViewById(R.id.psd_switch);
        imageView.setOnClickListener(new EditPasswordSwitchListener(imageView, mMeetingPsd));

        mActionBar.setLeftOption(R.mipmap.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Watchers are attached before the saved name is filled in, so that setText already runs
        // the button check.
        mURL.addTextChangedListener(mTextWatcher);
        mFullName.addTextChangedListener(mTextWatcher);

        mFullName.setText(SharePreferenceUtil.getUCMJoinName(mContext));

        mJoinBtn.setOnClickListener(mJoinListener);

        // Runs after all views exist, since the model can write the URL and password back through
        // mCallBack.
        mModel.onclickLink(getIntent());
        // Runs last so that, with a stored cookie, the account's full name replaces the saved join
        // name set above.
        updateFullName();
    }

    private void updateFullName() {
        // With a non-empty cookie the name field is hidden and its text replaced by the full name
        // of the own account taken from a new ContactCache.
        String cookie = SharePreferenceUtil.getUCMCookie(mContext);
        if (!TextUtils.isEmpty(cookie)) {
            mFullName.setVisibility(View.GONE);
            mFullName.setText(ContactHelper.fullName(this, ContactCache.newCache().getMeAccount()));
        }
    }

    /**
     * Both the URL and the name must be non-empty after trimming; the password is optional.
     */
    private void updateJoinBtn() {
        boolean EMPTY = TextUtils.isEmpty(getEditString(mURL)) || TextUtils.isEmpty(getEditString(mFullName));
        mJoinBtn.setEnabled(!EMPTY);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A link delivered to the running activity goes through the same steps as in initView,
        // including the name check.
        mModel.onclickLink(intent);
        updateFullName();
    }

    /**
     * Leading and trailing whitespace is dropped, so the empty checks and the values passed to the
     * model ignore it.
     */
    private String getEditString(EditText editText) {
        return editText.getText().toString().trim();
    }

    private void doLoginClick() {
        mNeedLoginDialog.dismiss();
        mModel.login();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open login dialog; while the update popup is showing, back is
        // consumed so the popup stays on screen.
        if (null != mNeedLoginDialog && mNeedLoginDialog.isShowing()) {
            mNeedLoginDialog.dismiss();
            return;
        }
        if (null != mUpdatePop && mUpdatePop.isShowing()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mModel.onDestroy();
        UCMLog.d(TAG, "onDestroy");
    }
}
