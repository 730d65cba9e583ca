package com.cynonex.wave.ucm.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonex.wave.ucm.bean.json.VersionInfo;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.ExportLogPop;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wave.ucm.view.dialog.UpdateVersionDialog;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;

import java.util.Calendar;

public class AboutFragment extends UCMBaseFragment implements View.OnClickListener {
    TextView mCopyRight;
    private static final String TAG = "AboutFragment";
    private static final String URI_PRIVACY_POLICY = "http://www.vendor.example/privacy-statement";
    public static final String URI_DOWNLOAD = "https://firmware.example/wave/download/";
    public static final String URI_KNOWLEDGE_WAVE = "https://knowledge.example/wave";
    private boolean isRequesting;
    private String mAppVersion;
    private View mView;
    private Context mContext;
    private UCMActionBar mActionBar;
    private View mPrivacyView, mUpdateView, mLogView, mFeedbackView;
    private View mAboutWaveView;
    private TextView mVersionView;
    private ImageView mVersionNew;
    private ProgressBar mProgressBar;
    private UCMLoading mLoading;
    private ExportLogPop mExportLogPop;
    private UpdateVersionDialog mUpdatePop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing is inflated here, so every view creation gets the same instance that onCreate
        // built.
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Inflating in onCreate, before any view callback, lets onCreateView simply hand back this
        // layout.
        mView = LayoutInflater.from(mContext).inflate(R.layout.ucm_about, null);
        setSpace(mView);
        mActionBar = mView.findViewById(R.id.about_action_bar);
        mUpdateView = mView.findViewById(R.id.about_update);
        mPrivacyView = mView.findViewById(R.id.about_privacy);
        mLogView = mView.findViewById(R.id.about_log);
        mAboutWaveView = mView.findViewById(R.id.about_wave);
        mVersionView = (TextView) mView.findViewById(R.id.about_tv_version);
        mVersionNew = (ImageView) mView.findViewById(R.id.about_iv_new);
        // The installed version name is used for the label and as the left side of the comparison
        // in getFWVersion.
        mAppVersion = Common.getVersionName(mContext);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        mFeedbackView = mView.findViewById(R.id.about_feedback);
        // The version button opens the download page directly and runs no version check.
        mView.findViewById(R.id.more_version_button).setOnClickListener(this);
        mVersionView.setText(getString(R.string.version) + " " + mAppVersion);
        mCopyRight = (TextView) mView.findViewById(R.id.about_copyright);
        mCopyRight.setText(copyRight());
        mActionBar.setTitle(R.string.about);
        mActionBar.setLeftOption((Integer) R.mipmap.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        mUpdateView.setOnClickListener(this);
        mLogView.setOnClickListener(this);
        mPrivacyView.setOnClickListener(this);
        mFeedbackView.setOnClickListener(this);
        mAboutWaveView.setOnClickListener(this);
        // Silent check: its outcome can only change the "new" badge, and its errors are not shown.
        checkVersion(true);
    }

    private String copyRight() {
        // The current calendar year becomes the single format argument of the copy_right string.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return String.format(getResources().getString(R.string.copy_right), String.valueOf(year));
    }

    @Override
    public void onDestroyView() {
        // The cast requires the host to be a HomeActivity; it is told to set its tab bar
        // visibility to false when this view goes away.
        super.onDestroyView();
        ((HomeActivity) mContext).setTableBarVisibility(false);
    }

    /**
     * Without a known UCM version a manual check opens the download page instead.
     */
    private void checkVersion(boolean isInit) {
        // The creation check always goes ahead; a manual check goes ahead only when HttpManager
        // has a non-empty UCM version for index 0.
        if (isInit || !TextUtils.isEmpty(HttpManager.instance(mContext).getUcmVersion(0))) {
            // Drops overlapping checks, since isRequesting stays true from showProgressBar(true)
            // until a callback clears it.
            if (isRequesting) {
                L.w(TAG, "the version is checking");
                return;
            }
            // Passing isInit keeps the spinner hidden on the silent check while still setting
            // isRequesting.
            showProgressBar(true, isInit);
            HttpManager.instance(mContext).getInfo(0, new HttpManager.ObjectRequestResult() {
                public void onRequestSuccess(Object result, int code) {
                    // The callback can arrive after the screen is gone; a null context or a
                    // destroyed activity stops the chain here and clears the requesting flag.
                    if (mContext != null && mVersionNew != null && !((Activity) mContext).isDestroyed()) {
                        // The flag stays set across this second request and is cleared only in
                        // getFWVersion's callbacks.
                        getFWVersion(isInit);
                    } else {
                        showProgressBar(false, isInit);
                    }
                }

                @Override
                public void onRequestError(String error) {
                    showProgressBar(false, isInit);
                    // Only a check the user tapped reports request errors.
                    if (!isInit) {
                        ErrorCode.error(mContext);
                    }
                }
            });
        } else {
            Common.openBrowser(mContext, "https://firmware.example/wave/download/");
        }
    }

    private void getFWVersion(boolean isInit) {
        HttpManager.instance(mContext).getFWVersion(0, new HttpManager.ObjectRequestResult() {
            public void onRequestSuccess(Object result, int code) {
                //直接根据后台的版本号是否有新释放来做判断
                showProgressBar(false, isInit);
                if (mContext != null && mVersionNew != null && !((Activity) mContext).isDestroyed()) {
                    VersionInfo info = (VersionInfo) result;
                    if (info != null) {
                        // A negative result from compareVersion against android_latest is taken to
                        // mean an update is available.
                        boolean isNew = Common.compareVersion(mAppVersion, info.getAndroid_latest()) < 0;
                        if (isNew) {
                            // The silent check only shows the badge, while a tapped check opens
                            // the update dialog built from the fetched info.
                            if (isInit) {
                                mVersionNew.setVisibility(View.VISIBLE);
                            } else {
                                mUpdatePop = new UpdateVersionDialog.Builder(getActivity())
                                    .setVersionInfo(info)
                                    .setHome(false)
                                    .build();
                                mUpdatePop.show();
                            }
                        } else {
                            // Hiding the badge clears one left over from an earlier check once the
                            // app is up to date.
                            if (isInit) {
                                mVersionNew.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(mContext, R.string.latest_version, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }

            @Override
            public void onRequestError(String error) {
                showProgressBar(false, isInit);
                if (!isInit) {
                    ErrorCode.error(mContext);
                }
            }
        });
    }

    private void showProgressBar(boolean show, boolean isInit) {
        // The flag follows show regardless of isInit, so the silent check also blocks a manual one
        // while it runs.
        this.isRequesting = show;
        if (mProgressBar != null) {
            // Visible only for show && !isInit: show=true, isInit=false gives VISIBLE, and
            // show=true, isInit=true gives GONE.
            mProgressBar.setVisibility(show && !isInit ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Consumes the back press only while the export-log popup is showing; false lets the host
     * handle it.
     */
    public boolean onBackPressed() {
        if (mExportLogPop != null && mExportLogPop.isShowing()) {
            mExportLogPop.dismiss();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.about_privacy) {
            // Taps repeated within the 1000 window of isFastDoubleClick are ignored, so one tap
            // opens one browser page.
            if (!Utils.isFastDoubleClick(1000)) {
                Common.openBrowser(mContext, URI_PRIVACY_POLICY);
            }
        } else if (view.getId() == R.id.more_version_button) {
            if (!Utils.isFastDoubleClick(1000)) {
                Common.openBrowser(mContext, URI_DOWNLOAD);
            }
        } else if (view.getId() == R.id.about_log) {
            UCMLog.d(TAG, "export");
            // The export screen gets its title through the "title" extra.
            Intent intent = new Intent(getActivity(), ExportLogActivity.class);
            intent.putExtra("title", getString(R.string.export_log_title));
            startActivity(intent);
        } else if (view.getId() == R.id.about_update) {
            // Manual check: a spinner, a dialog or toast, and error reporting.
            checkVersion(false);
        } else if (view.getId() == R.id.about_feedback) {
            FeedBackActivity.toFeedback(mContext);
        } else if (view.getId() == R.id.about_wave) {
            if (!Utils.isFastDoubleClick(1000)) {
                Common.openBrowser(mContext, URI_KNOWLEDGE_WAVE);
            }
        }
    }
}
