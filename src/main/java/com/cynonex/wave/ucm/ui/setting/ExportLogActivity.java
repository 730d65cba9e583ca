/*
 * Settings screen that lets the user turn log saving on or off, export the saved logs, and open
 * the feedback, language, notification settings, release notes and user manual screens. The stored
 * log flag is the shared state. updateSwitchLog reads it at creation and on every resume to set
 * the switch, show the export row only while logging is on, and show the reminder only while it is
 * off. Toggling writes the flag and passes it to the file logger, the native phone layer and AVS
 * logging. Export shows a loading dialog, compresses on a worker thread and reports the outcome
 * through mHandler on the UI thread.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.LogToFile;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.common.ZIPUtil;
import com.cynonex.wave.ucm.jni.PhoneJNI;
import com.cynonex.wave.ucm.push.notify.NotificationUtils;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.URLLinkDialog;
import com.cynonex.wave.ucm.ui.phone.sfu2.AVSJsonUtil2;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.ExportLogPop;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;
import com.garnelio.common.ThreadManager;

import java.util.List;

public class ExportLogActivity extends BaseActivity {
    /**
     * The single %s is filled with the app function version in doNewFunction.
     */
    public static final String URI_NEW_FUNCTION = "https://cloud.vendor-portal.example/wave/release/version?version=%s&type=android";
    private static final String URI_USER_MANUAL = "https://docs.vendor-portal.example/article-categories/wave/";
    private static final String TAG = "ExportLogActivity";
    /**
     * Holds this same activity, assigned in onCreate before any listener can use it.
     */
    private Activity mContext;
    private TextView mLanguageTv;
    private Switch mSwitchLog;
    private UCMLoading mLoading;
    private View mExportView;
    private TextView tvVersion;
    private View mVersionView;
    private ExportLogPop mExportLogPop;
    private URLLinkDialog mLinkWindow;
    private TextView tvRemind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ucm_export_log);
        mContext = this;
        Common.setStatusBar(this, false);
        setSpace();
        mExportView = findViewById(R.id.export_layout);

        mSwitchLog = findViewById(R.id.switch_log);
        tvVersion = findViewById(R.id.tv_app_version);
        mVersionView = findViewById(R.id.layout_version);
        tvRemind = findViewById(R.id.tv_feedback_remind);
        // The extra defaults to false, so the version row stays hidden unless the caller asks for
        // it, although its text is still filled in.
        boolean showVersion = getIntent().getBooleanExtra("showVersion", false);
        mVersionView.setVisibility(showVersion ? View.VISIBLE : View.GONE);
        tvVersion.setText(Common.getVersionName(mContext));

        UCMActionBar actionBar = findViewById(R.id.export_log_action_bar);
        actionBar.setBrightTheme();
        actionBar.setDividerVisible(true);
        actionBar.setLeftOption(R.mipmap.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        String title = getIntent().getStringExtra("title");
        actionBar.setTitle(TextUtils.isEmpty(title) ? getString(R.string.settings) : title);

        // The language row appears only when no cookie is stored; an empty or missing cookie
        // counts as none.
        boolean hasCookies = !TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(mContext));
        findViewById(R.id.layout_language).setVisibility(hasCookies ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_settings_language).setOnClickListener(v -> startActivity(new Intent(this, LanguageActivity.class)));
        mExportView.setOnClickListener(view -> {
            // A null file id is passed straight through to ZIPUtil.compress.
            exportLogFile(null);
        });


        findViewById(R.id.item_layout_log).setOnClickListener(view -> {
            // Passes the current state, and switchOpen inverts it: with logging on, openLog(false)
            // runs, the switch unchecks, the export row hides and the reminder shows.
            switchOpen(isOpenLog());
        });
        findViewById(R.id.item_feedback).setOnClickListener(view -> {
            doFeedback();
        });

        findViewById(R.id.layout_system_settings).setOnClickListener(view -> {
            NotificationUtils.openSetting(this);
        });
        findViewById(R.id.item_new_function).setOnClickListener(view -> {
            doNewFunction();
        });
        findViewById(R.id.item_user_manual).setOnClickListener(view -> {
            Common.openBrowser(mContext, URI_USER_MANUAL);
        });
        updateSwitchLog();

    }



    /**
     * Toggles to the inverse of openLog only when the list holds at least one element; an empty
     * list leaves everything unchanged.
     */
    private void switchOpenIfAny(boolean openLog, List permissions) {
        if (permissions.size() > 0) {
            switchOpen(openLog);
        }
    }

    private void doNewFunction() {
        String title = getString(R.string.new_function);
        // The dialog is built once with the first title and reused, while the URL is rebuilt on
        // every call so it carries the current version.
        if (mLinkWindow == null) {
            mLinkWindow = URLLinkDialog.newInstance(title);
        }
        String ver = Common.getAppFunctionVersion(mContext);
        String url = String.format(URI_NEW_FUNCTION, ver);
        mLinkWindow.loadURLLink(this, url);
    }

    public void dismissWindow() {

        if (mLinkWindow != null && mLinkWindow.isShowing()) {
            mLinkWindow.dismiss();
        }
    }

    private void doFeedback() {
        FeedBackActivity.toFeedback(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSwitchLog();
    }

    /**
     * The argument is the current state, so the stored flag becomes its opposite, and the views
     * are then refreshed from the stored value.
     */
    private void switchOpen(boolean checked) {
        openLog(!checked);
        updateSwitchLog();
    }

    private void exportLogFile(Long fileId) {
        UCMLog.d(TAG, "export");
        // A new loading dialog is made on every export, and the handler dismisses whichever one
        // was created last.
        mLoading = new UCMLoading(mContext, null, true);
        mLoading.show();
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // The handler is passed in so the worker thread can post its result message back
                // to it.
                ZIPUtil.compress(mContext, mHandler, fileId);
            }
        });
    }

    // Result of ZIPUtil.compress: 0 and 1 are failures, 2 is success
    private Handler mHandler = new Handler() {
        // Built with the no-argument constructor in a field initializer, so the handler is bound
        // to the looper of the thread that created the activity and runs its messages there.
        @Override
        public void dispatchMessage(Message msg) {
            // Normal dispatch runs first, then the result code is checked; codes other than the
            // three listed are ignored and leave the loading dialog showing.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case ZIPUtil.MSG_FILE_NOT_EXIST:
                case ZIPUtil.MSG_FAIL:
                    mLoading.dismiss();
                    Toast.makeText(mContext, R.string.fail_export_log, Toast.LENGTH_SHORT).show();
                    break;
                case ZIPUtil.MSG_SUCCESS:
                    mLoading.dismiss();
                    // A fresh popup is created on each successful export.
                    mExportLogPop = new ExportLogPop(mContext);
                    mExportLogPop.show();
                    break;
            }
        }
    };

    private void updateSwitchLog() {
        boolean openLog = isOpenLog();
        mSwitchLog.setChecked(openLog);
        mExportView.setVisibility(openLog ? View.VISIBLE : View.GONE);
        updateRemindVisible();
    }

    private boolean isOpenLog() {
        return SharePreferenceUtil.isSaveLog(this);
    }

    /**
     * The flag is written to preferences first, so isOpenLog and updateSwitchLog see the new value
     * immediately afterwards.
     */
    private void openLog(boolean open) {
        SharePreferenceUtil.isSaveLog(this, open);
        LogToFile.instance().setSaveSystemLog(open);
        PhoneJNI.instance().saveLogEnable(open, true);
        AVSJsonUtil2.setAVSLog(this, open);
    }

    private void updateRemindVisible() {
        boolean open = isOpenLog();
        tvRemind.setVisibility(open ? View.GONE : View.VISIBLE);
    }
}
