package com.cynonex.wave.ucm.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonex.chat.util.L;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.entity.json.VersionInfo;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UCMBaseFragment;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.ExportLogPop;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wave.ucm.view.dialog.UpdatePop;
import com.garnelio.common.Utils;

import java.util.Calendar;

public class AboutFragment extends UCMBaseFragment implements View.OnClickListener {
    private static final String TAG = "AboutFragment";

    private static final String URI_SUPPORT = "http://www.vendor.example/support";
    private static final String URI_PRIVACY_POLICY = "http://www.vendor.example/privacy-statement";

    /**
     * Opened in the browser when the update row is tapped and HttpManager has no UCM version for
     * index 0.
     */
    public static final String URI_DOWNLOAD = "https://firmware.example/app/download/";

    private Context mContext;
    private View mView;
    private UCMActionBar mActionBar;
    private ExportLogPop mExportLogPop;
    private UpdatePop mUpdatePop;
    private UCMLoading mLoading;

    private View mHelpView;
    private View mPrivacyView;
    private View mUpdateView;
    private View mFeedbackView;
    private TextView mVersionView;
    private ImageView mVersionNew;
    private View mLogView;

    private String mAppVersion;
    TextView mCopyRight;

    /**
     * Returns the view already built in onCreate, so every call hands back the same view instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        // Inflated here rather than in onCreateView, with a null parent, so view lookups and the
        // first version check happen once per fragment instance.
        mView = LayoutInflater.from(mContext).inflate(R.layout.ucm_about, null);
        setSpace(mView);
        mActionBar = mView.findViewById(R.id.about_action_bar);
        mUpdateView = mView.findViewById(R.id.about_update);
        mHelpView = mView.findViewById(R.id.about_help);
        mPrivacyView = mView.findViewById(R.id.about_privacy);
        mLogView = mView.findViewById(R.id.about_log);
        mVersionView = mView.findViewById(R.id.about_tv_version);
        mVersionNew = mView.findViewById(R.id.about_iv_new);
        mAppVersion = Common.getVersionName(mContext);
        mProgressBar = mView.findViewById(R.id.progressBar);
        mFeedbackView = mView.findViewById(R.id.about_feedback);
        mVersionView.setText(getString(R.string.version)+" "+mAppVersion);
        mCopyRight = mView.findViewById(R.id.about_copyright);
        mCopyRight.setText(copyRight());

        mActionBar.setTitle(R.string.about);
        mActionBar.setLeftOption(R.mipmap.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mUpdateView.setOnClickListener(this);
        mLogView.setOnClickListener(this);
        mPrivacyView.setOnClickListener(this);
        mHelpView.setOnClickListener(this);
        mFeedbackView.setOnClickListener(this);
        // Automatic check: with isInit true, errors show no message, the progress bar stays hidden
        // and a result only shows or hides the new badge.
        checkVersion(true);
    }

    /**
     * Fills the format placeholder of the copy_right string with the current calendar year read
     * from the device clock.
     */
    private String copyRight(){
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return String.format(getResources().getString(R.string.copy_right),String.valueOf(year));
    }

    /**
     * Requires the host to be a HomeActivity, because mContext is cast to it here; passes false to
     * setTableBarVisibility when the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((HomeActivity) mContext).setTableBarVisibility(false);
    }

    /**
     * Shown only while a check started by a tap is running; see showProgressBar.
     */
    private ProgressBar mProgressBar;
    /**
     * True from the start of a version request until either callback runs; while true,
     * checkVersion returns without sending another request.
     */
    private boolean isRequesting;

    /**
     * isInit is true for the automatic check in onCreate and false for a tap on the update row.
     */
    private void checkVersion(boolean isInit) {
        // On a tap with no known UCM version (null or empty), the request is skipped and the
        // download page opens instead; the automatic check never takes this branch.
        if (!isInit && TextUtils.isEmpty(HttpManager.instance(mContext).getUcmVersion(0))) {
            Common.openBrowser(mContext, URI_DOWNLOAD);
            return;
        }
        if (isRequesting) {
            L.w(TAG, "the version is checking");
            return;
        }

        // Sets isRequesting before the asynchronous request, so a repeated tap is turned away by
        // the check above.
        showProgressBar(true, isInit);
        HttpManager.instance(mContext).getFWVersion(0, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String error) {
                showProgressBar(false, isInit);
                if (!isInit) {
                    ErrorCode.error(mContext);
                }
            }

            @Override
            public void onRequestSuccess(Object info, int responseStatus) {
                showProgressBar(false, isInit);
                // The reply can arrive after the screen has gone, so views are touched only while
                // the activity exists and is not destroyed.
                if (mContext == null || mVersionNew == null || ((Activity) mContext).isDestroyed()) {
                    return;
                }
                VersionInfo versionInfo = (VersionInfo) info;
                if (null != versionInfo) {
                    // versionEmpty is true when compareVersion returns a negative value for the
                    // installed version against android_latest, and that takes the update branch.
                    boolean versionEmpty = Common.compareVersion(mAppVersion, versionInfo.getAndroid_latest()) < 0;
                    if (versionEmpty) {
                        // The automatic check only sets the badge; a tap opens UpdatePop at the
                        // bottom of the update row's window.
                        if (isInit) {
                            mVersionNew.setVisibility(View.VISIBLE);
                        } else {
                            mUpdatePop = new UpdatePop(mContext, versionInfo);
                            mUpdatePop.showAtLocation(mUpdateView, Gravity.BOTTOM, 0, 0);
                        }
                    } else {
                        if (isInit) {
                            mVersionNew.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(mContext, R.string.latest_version, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });

    }

    /**
     * Sets the in-flight flag and shows the spinner only for a running check started by a tap; for
     * example (true, true) sets the flag but keeps the bar hidden.
     */
    private void showProgressBar(boolean isRequest, boolean isInit) {
        isRequesting = isRequest;
        if (mProgressBar != null) {
            mProgressBar.setVisibility((isRequest && !isInit) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns true when the back press is consumed. A forced UpdatePop takes the press without
     * closing, a non-forced one or the export-log popup is dismissed, and false leaves the press
     * to the host.
     */
    public boolean onBackPressed() {
        if (mUpdatePop != null && mUpdatePop.isShowing()) {
            if (mUpdatePop.isForce()) {
                return true;
            } else {
                mUpdatePop.dismiss();
                return true;
            }
        }

        if (mExportLogPop != null && mExportLogPop.isShowing()) {
            mExportLogPop.dismiss();
            return true;
        }

        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_update:
                checkVersion(false);
                break;

            case R.id.about_log:
                UCMLog.d(TAG, "export");
                // Log export opens ExportLogActivity and passes its title as the "title" extra.
                Intent intent = new Intent(getActivity(), ExportLogActivity.class);
                intent.putExtra("title",getString(R.string.export_log_title));
                startActivity(intent);
                break;

            case R.id.about_privacy:
                // A tap that Utils.isFastDoubleClick(1000) reports as a repeat is ignored, so the
                // page is not opened twice.
                if(!Utils.isFastDoubleClick(1000)){
                    Common.openBrowser(mContext, URI_PRIVACY_POLICY);
                }
                break;

            case R.id.about_help:
                if(!Utils.isFastDoubleClick(1000)){
                    Common.openBrowser(mContext, URI_SUPPORT);
                }
                break;
            case R.id.about_feedback:
                FeedBackActivity.toFeedback(mContext);

            default:
                break;

        }
    }
}
