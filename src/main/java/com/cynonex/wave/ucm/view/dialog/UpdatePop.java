/*
 * Shows a full-screen, dimmed popup telling the user a new app version exists, using the
 * VersionInfo it is given. The constructor switches to forced mode when the installed version
 * compares lower than the earliest version the server allows. In forced mode the cancel button and
 * divider are hidden, outside touches do not dismiss, and doCancel does nothing, so opening the
 * download URL is the only action. Otherwise, cancelling with the button on the home variant saves
 * the skipped version and server through UCMConfig.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynonex.wave.ucm.bean.LocalVersionUpdate;
import com.cynonex.wave.ucm.bean.json.VersionInfo;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;

public class UpdatePop extends PopupWindow {
    private final Context mContext;
    private final TextView mTitleView;
    private final boolean isForce;
    private final TextView mReleaseView;
    private boolean mIsHome = false;

    public UpdatePop(Context context, VersionInfo versionInfo) {
        super(context);
        mContext = context;
        // Forced when compareVersion returns a negative value for the installed version name
        // against the earliest allowed version.
        isForce = Common.compareVersion(Common.getVersionName(context), versionInfo.getAndroid_earliest()) < 0;
        if (isForce) {
            // In forced mode a new, default LocalVersionUpdate is stored through UCMConfig.
            LocalVersionUpdate localVersionUpdate = new LocalVersionUpdate();
            UCMConfig.instance().setLocalVersionUpdate(context, localVersionUpdate);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.ucm_update_dialog, null);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setOutsideTouchable(!isForce);

        Common.fitPopupWindowOverStatusBar(this, true);
        // Alpha 51 out of 255 gives roughly a 20% black dim over the whole screen.
        ColorDrawable dw = new ColorDrawable(Color.argb(51, 0, 0, 0));

        setBackgroundDrawable(dw);

        mTitleView = view.findViewById(R.id.dialog_title);
        Button bt_ok = view.findViewById(R.id.dialog_bt_ok);
        Button bt_cancel = view.findViewById(R.id.dialog_bt_cancel);
        mReleaseView = view.findViewById(R.id.dialog_release);
        // Tapping the top area passes isOperation false, so it dismisses without saving the
        // skipped version.
        view.findViewById(R.id.dialog_layout_top).setOnClickListener(v -> doCancel(versionInfo.getAndroid_latest(), false));

        View v_line = view.findViewById(R.id.dialog_line);
        v_line.setVisibility(isForce ? View.GONE : View.VISIBLE);
        bt_cancel.setVisibility(isForce ? View.GONE : View.VISIBLE);
        // Opens the download URL but leaves the popup open.
        bt_ok.setOnClickListener(v -> {
            String url = versionInfo.getAndroid_url();
            Common.openBrowser(mContext, url);
        });

        bt_cancel.setOnClickListener(v -> doCancel(versionInfo.getAndroid_latest(), true));

        setNewVersion(versionInfo.getAndroid_latest());
        setRelease(versionInfo.getAndroid_release_en());
    }

    /**
     * mIsHome is set after the main constructor finishes, which still takes effect because only
     * doCancel reads it, on a click.
     */
    public UpdatePop(Context context, VersionInfo versionInfo, boolean isHome) {
        this(context, versionInfo);
        mIsHome = isHome;
    }

    private void doCancel(String version, boolean isOperation) {
        if (isForce) {
            return;
        }
        UCMLog.d("cancel ");

        // The skipped version is saved only for the home variant and only from the cancel button.
        if (mIsHome && isOperation) {
            LocalVersionUpdate localVersionUpdate = UCMConfig.instance().getLocalVersionUpdate(mContext);
            localVersionUpdate.setVersion(version);
            localVersionUpdate.setServer(SharePreferenceUtil.getUCMServer(mContext));
            UCMConfig.instance().setLocalVersionUpdate(mContext, localVersionUpdate);
        }
        dismiss();
    }

    public boolean isForce() {
        return isForce;
    }

    private void setNewVersion(String newVersion) {
        mTitleView.setText(String.format(mContext.getString(R.string.new_version_tip), newVersion));
    }

    private void setRelease(String release) {
        mReleaseView.setText(release);
    }
}
