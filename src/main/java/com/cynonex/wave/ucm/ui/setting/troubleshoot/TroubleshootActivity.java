/*
 * Runs a self-diagnosis screen that checks runtime permissions, notification and push settings,
 * and server connectivity, and shows each result as a row in a list with hints for fixing
 * failures. Pressing the detect button rebuilds the rows: the local checks finish at once, while
 * the server check starts an asynchronous tester whose callback fills in the network row, appends
 * a summary row and marks detection complete. Each check also writes its raw values into a summary
 * object, which is logged as JSON when detection finishes. Guide buttons on failed rows open the
 * matching setting, or re-run push registration through a helper that calls back to refresh the
 * push and summary rows. A single detection state gates back navigation, the detect button and
 * guide clicks.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.GsonUtils;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.PhoneUtil;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.common.permission.PermissionUtils;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.push.notify.NotificationUtils;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.ui.phone.model.RingNotificationManage;
import com.cynonex.wave.ucm.ui.setting.BackgroundModeFragment;
import com.cynonex.wave.ucm.ui.setting.FeedBackActivity;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.data.TroubleshootData;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.data.TroubleshootGuideData;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.data.summary.TroubleshootSummaryCgiNetworkData;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.data.summary.TroubleshootSummaryData;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.data.summary.TroubleshootSummaryNetworkData;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.data.summary.TroubleshootSummaryNotificationAppSettingsData;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.data.summary.TroubleshootSummaryNotificationData;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.data.summary.TroubleshootSummaryNotificationOnlineData;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.data.summary.TroubleshootSummaryNotificationPushData;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.data.summary.TroubleshootSummaryNotificationSystemSettingsData;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.data.summary.TroubleshootSummaryPermissionData;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.utils.CgiServerTester;
import com.cynonex.wave.ucm.ui.setting.troubleshoot.utils.PushRegisterHelper;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * Acts as listener for both the row adapter (guide buttons, feedback, manual) and the push
 * registration helper, so all row changes and callbacks meet in this one activity.
 */
public class TroubleshootActivity extends BaseActivity implements TroubleshootAdapter.InnerListener,
                                                                  PushRegisterHelper.InnerListener {

    private static final String TAG = "TroubleshootActivity";

    /**
     * Group a row belongs to; a title row and its child rows share the same value, and the network
     * refresh and push re-registration search for rows by this group together with the sub-type.
     */
    private static final int PERMISSION_TYPE_DETECT = 1;
    private static final int PERMISSION_TYPE_PUSH_NOTIFICATION = 2;
    private static final int PERMISSION_TYPE_CGI_NETWORK = 3;

    /**
     * Sub-types use distinct values across all three groups, which lets openPermission switch on
     * the sub-type alone without also checking the group.
     */
    private static final int PERMISSION_DETECT_TYPE_PERMISSION = 1;
    private static final int PERMISSION_PUSH_NOTIFICATION_TYPE_DESKTOP_NOTIFICATION = 2;
    private static final int PERMISSION_PUSH_NOTIFICATION_TYPE_PUSH_NOTIFICATION = 3;
    private static final int PERMISSION_PUSH_NOTIFICATION_TYPE_SYSTEM_NOTIFICATION = 4;
    private static final int PERMISSION_CGI_NETWORK_TYPE_CGI = 5;

    /**
     * Row kinds for the adapter: one header, one title per group, one child per check and one
     * summary row added only once the network check has reported.
     */
    private static final int ITEM_TYPE_HEAD = 1;
    private static final int ITEM_TYPE_TITLE = 2;
    private static final int ITEM_TYPE_CHILD = 3;
    private static final int ITEM_TYPE_SUMMARY = 4;

    /**
     * Per-row check state. A row is in STATUS_INIT before any run, STATUS_DETING while its result
     * is pending (the network row during the server test, the push row during re-registration),
     * then STATUS_COMPLETED.
     */
    private static final int STATUS_INIT = 1;
    private static final int STATUS_DETING = 2;
    private static final int STATUS_COMPLETED = 3;

    /**
     * Tells onClickGuideButton what a guide button does: GUIDE_ACTION_PERMISSION opens a setting
     * via openPermission, and any other value is routed to push registration.
     */
    private static final int GUIDE_ACTION_PERMISSION = 1;
    private static final int GUIDE_ACTION_REGISTER_PUSH = 2;

    /**
     * Fallback setting to open when openPermission finds every condition it re-checks already
     * satisfied; stored on the guide when the row is built. Values outside this set fall through
     * to the permission page.
     */
    private static final int DEF_ACTION_PERMISSION_PAGE = 1;
    private static final int DEF_ACTION_OVERLAYS_PERMISSION = 2;
    private static final int DEF_ACTION_BACKGROUND_MODE = 3;
    private static final int DEF_ACTION_BATTERY_OPTIMIZATION = 4;
    private static final int DEF_ACTION_BACKGROUND_DATA = 5;

    /**
     * Screen-wide detection state, separate from the per-row STATUS_ values. Guide clicks only
     * work in DETECT_STATUS_COMPLETED, and back navigation asks for confirmation only in
     * DETECT_STATUS_DOING.
     */
    private static final int DETECT_STATUS_INIT = 1;
    private static final int DETECT_STATUS_DOING = 2;
    private static final int DETECT_STATUS_COMPLETED = 3;

    /**
     * Request code passed when asking for the draw-over-other-apps permission.
     */
    private static final int REQUEST_CODE_DRAW_OVERLAPING = 10;

    /**
     * Maximum acceptable server request time, compared with the tester's request time in
     * milliseconds; a successful but slower request still counts as a failed check.
     */
    private static final long CGI_VALID_REQUEST_TIME = 2000L;
    /**
     * Only used to fill the timeout message shown when the server test timed out or never produced
     * a tester.
     */
    private static final int CGI_TIMEOUT_TIME = 10;

    /**
     * Push platform codes as returned by RingNotificationManage; only these six count as
     * registered, and any other code is shown with the generic unknown text.
     */
    private static final int PLATEFORM_GOOGLE = 0;
    private static final int PLATEFORM_BAIDU = 1;
    private static final int PLATEFORM_HUAWEI = 4;
    private static final int PLATEFORM_XIAOMI = 5;
    private static final int PLATEFORM_OPPO = 6;
    private static final int PLATEFORM_VIVO = 7;

    /**
     * Opened in a browser from the manual link in the list.
     */
    private static final String DOCUMENT_URL = "https://docs.example/manual/";

    /**
     * Banner shown while detection runs, telling the user that leaving will interrupt it.
     */
    private TextView mExitBannerTextView;
    private TextView mDetectButton;
    private RecyclerView mRecyclerView;
    protected UCMLoading mLoadingDialog;
    private LinearLayoutManager mLayoutManager;
    /**
     * Starts at DETECT_STATUS_INIT, so guide buttons on the initial placeholder rows do nothing
     * until a full run completes.
     */
    private int mDetectStatus = DETECT_STATUS_INIT;
    /**
     * Current server tester; kept so a new run or onDestroy can cancel the previous test, and read
     * by updateNetworkResult for the result values.
     */
    private CgiServerTester mCgiTester;
    private TroubleshootAdapter mAdapter;
    /**
     * Raw values of the current run, recreated on every detect press and filled piece by piece by
     * the check methods; null before the first run.
     */
    private TroubleshootSummaryData mSummaryData;
    /**
     * Created on each push re-registration; the previous instance is destroyed first so only one
     * registration runs at a time.
     */
    private PushRegisterHelper mPushRegisterHelper;

    /**
     * Entry point for other screens; starts this activity with no extras.
     */
    public static void toTroubleshoot(final Context context) {
        UCMLog.i(TAG, "toTroubleshoot: ");
        Intent intent = new Intent(context, TroubleshootActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.troubleshoot_activity);
        setSpace();
        final UCMActionBar actionBar = findViewById(R.id.action_bar);
        actionBar.setBrightTheme();
        actionBar.setDividerVisible(true);
        actionBar.setLeftOption(R.mipmap.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
        actionBar.setTitle(R.string.troubleshoot);

        mExitBannerTextView = findViewById(R.id.exit_banner_text_view);
        mDetectButton = findViewById(R.id.detect_button);
        // All detection begins here; nothing runs on its own when the screen opens.
        mDetectButton.setOnClickListener(v -> onClickDetectButton());

        mRecyclerView = findViewById(R.id.recycler_view);
        // Both the decoration and the adapter are bound to this activity, and the adapter's
        // listener is this activity, so guide clicks come back here.
        mRecyclerView.addItemDecoration(new TroubleshootItemDecoration(this));
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new TroubleshootAdapter(this);
        mAdapter.setListener(this);
        mRecyclerView.setAdapter(mAdapter);

        initDataList();
    }

    /**
     * Placeholder layout: header, then for each group a title followed by its child rows in
     * STATUS_INIT. The row order must match the one onClickDetectButton rebuilds, so the list
     * looks the same before and after a run starts.
     */
    private void initDataList() {
        mAdapter.addData(TroubleshootData.newBuilder().itemType(ITEM_TYPE_HEAD).build());

        // permission
        mAdapter.addData(TroubleshootData.newBuilder()
                                 .itemType(ITEM_TYPE_TITLE)
                                 .type(PERMISSION_TYPE_DETECT)
                                 .build());
        mAdapter.addData(TroubleshootData.newBuilder()
                                 .itemType(ITEM_TYPE_CHILD)
                                 .type(PERMISSION_TYPE_DETECT)
                                 .subType(PERMISSION_DETECT_TYPE_PERMISSION)
                                 .status(STATUS_INIT)
                                 .build());

        // push and notification
        mAdapter.addData(TroubleshootData.newBuilder()
                                 .itemType(ITEM_TYPE_TITLE)
                                 .type(PERMISSION_TYPE_PUSH_NOTIFICATION)
                                 .build());
        mAdapter.addData(TroubleshootData.newBuilder()
                                 .itemType(ITEM_TYPE_CHILD)
                                 .type(PERMISSION_TYPE_PUSH_NOTIFICATION)
                                 .subType(PERMISSION_PUSH_NOTIFICATION_TYPE_DESKTOP_NOTIFICATION)
                                 .status(STATUS_INIT)
                                 .build());
        mAdapter.addData(TroubleshootData.newBuilder()
                                 .itemType(ITEM_TYPE_CHILD)
                                 .type(PERMISSION_TYPE_PUSH_NOTIFICATION)
                                 .subType(PERMISSION_PUSH_NOTIFICATION_TYPE_PUSH_NOTIFICATION)
                                 .status(STATUS_INIT)
                                 .build());
        mAdapter.addData(TroubleshootData.newBuilder()
                                 .itemType(ITEM_TYPE_CHILD)
                                 .type(PERMISSION_TYPE_PUSH_NOTIFICATION)
                                 .subType(PERMISSION_PUSH_NOTIFICATION_TYPE_SYSTEM_NOTIFICATION)
                                 .status(STATUS_INIT)
                                 .build());

        // cgi and network
        mAdapter.addData(TroubleshootData.newBuilder()
                                 .itemType(ITEM_TYPE_TITLE)
                                 .type(PERMISSION_TYPE_CGI_NETWORK)
                                 .build());
        mAdapter.addData(TroubleshootData.newBuilder()
                                 .itemType(ITEM_TYPE_CHILD)
                                 .type(PERMISSION_TYPE_CGI_NETWORK)
                                 .subType(PERMISSION_CGI_NETWORK_TYPE_CGI)
                                 .status(STATUS_INIT)
                                 .build());
    }

    @Override
    public void onBackPressed() {
        UCMLog.i(TAG, "onBackPressed: mDetectStatus: " + mDetectStatus);
        if (mDetectStatus != DETECT_STATUS_DOING) {
            super.onBackPressed();
            return;
        }
        new DefaultDialog.Builder(this)
                .setMessage(getString(R.string.troubleshoot_exit_title))
                .setSubMessage(getString(R.string.troubleshoot_exit_subtitle))
                .setPositiveButtonText(getText(R.string.chat_ok), (dialog, which) -> {
                    super.onBackPressed();
                    UCMLog.i(TAG, "onBackPressed: ok");
                })
                .build()
                .show();
    }

    /**
     * Runs a full detection: rebuilds all rows with fresh results and starts the server test.
     * Repeated presses while a run is active are ignored. The local checks run synchronously here,
     * so only the network row remains pending when the list is redrawn.
     */
    private void onClickDetectButton() {
        UCMLog.i(TAG, "onClickDetectButton: mDetectStatus: " + mDetectStatus);

        if (mDetectStatus == DETECT_STATUS_DOING) {
            return;
        }

        // Switching to DOING first shows the exit banner and disables the button, and makes the
        // push row built below get a disabled guide button.
        changeDetectStatus(DETECT_STATUS_DOING);
        mAdapter.clearData();
        // A fresh summary per run, so values from an earlier run never mix into this one.
        mSummaryData = TroubleshootSummaryData.newBuilder().build();
        mAdapter.addData(TroubleshootData.newBuilder().itemType(ITEM_TYPE_HEAD).build());
        mAdapter.addData(TroubleshootData.newBuilder()
                                 .itemType(ITEM_TYPE_TITLE)
                                 .type(PERMISSION_TYPE_DETECT)
                                 .build());
        addPermissionResult();

        mAdapter.addData(TroubleshootData.newBuilder()
                                 .itemType(ITEM_TYPE_TITLE)
                                 .type(PERMISSION_TYPE_PUSH_NOTIFICATION)
                                 .build());
        // The notification part must exist before the three notification checks below, since each
        // of them writes into it and skips recording when it is null.
        if (mSummaryData != null) {
            mSummaryData.setNotification(TroubleshootSummaryNotificationData.newBuilder().build());
        }
        else {
            UCMLog.i(TAG, "changeDetectStatus: summary data is null");
        }
        addAppNotificationResult();
        // getPushResult returns the row instead of adding it, because onPushRegisterResult reuses
        // it to replace the push row in place.
        mAdapter.addData(getPushResult());
        addSystemNotificationResult();

        mAdapter.addData(TroubleshootData.newBuilder()
                                 .itemType(ITEM_TYPE_TITLE)
                                 .type(PERMISSION_TYPE_CGI_NETWORK)
                                 .build());
        // The network row starts in STATUS_DETING; startRequestCgi's callback fills it in later
        // through updateNetworkResult.
        mAdapter.addData(TroubleshootData.newBuilder()
                                 .itemType(ITEM_TYPE_CHILD)
                                 .type(PERMISSION_TYPE_CGI_NETWORK)
                                 .subType(PERMISSION_CGI_NETWORK_TYPE_CGI)
                                 .status(STATUS_DETING)
                                 .build());
        mAdapter.notifyDataSetChanged();
        // Scrolls to the last row, the pending network check, so the user sees the part still
        // running.
        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        startRequestCgi();
    }

    /**
     * Applies a new detection state and updates the banner, the detect button and, on completion,
     * all guide buttons. Setting the current state again does nothing, so the UI side effects run
     * once per change.
     */
    private void changeDetectStatus(final int detectStatus) {
        UCMLog.i(TAG, "changeDetectStatus: detectStatus: " + detectStatus);

        if (mDetectStatus == detectStatus) {
            return;
        }

        mDetectStatus = detectStatus;
        switch (detectStatus) {
            case DETECT_STATUS_DOING:
                mExitBannerTextView.setVisibility(View.VISIBLE);
                mDetectButton.setEnabled(false);
                break;
            case DETECT_STATUS_COMPLETED:
                mExitBannerTextView.setVisibility(View.GONE);
                // Turn on the in-page guide button after the detect is completed
                setGuideButtonEnabled(true);
                mAdapter.notifyDataSetChanged();
                mDetectButton.setEnabled(true);
                mDetectButton.setText(R.string.troubleshoot_restart_detect);
                // debug log
                logSummaryData();
                break;
            default:
                // Reached for DETECT_STATUS_INIT; shows the banner and enables the button.
                mExitBannerTextView.setVisibility(View.VISIBLE);
                mDetectButton.setEnabled(true);
                break;
        }
    }

    private void logSummaryData() {
        if (mSummaryData != null) {
            UCMLog.i(TAG, "logSummaryData: summary: " + GsonUtils.toJson(mSummaryData));
        }
        else {
            UCMLog.i(TAG, "logSummaryData: summary data is null");
        }
    }

    /**
     * Changes only child rows; the header, title and summary rows have no guide button. The caller
     * must refresh the adapter for the change to show.
     */
    private void setGuideButtonEnabled(final boolean enabled) {
        List<TroubleshootData> dataList = mAdapter.getDataList();
        for (TroubleshootData data : dataList) {
            if (data.getItemType() != ITEM_TYPE_CHILD) {
                continue;
            }
            data.setGuideButtonEnabled(enabled);
        }
    }

    /**
     * Counts child rows whose check did not succeed. For example, with five child rows of which
     * the push and network rows failed, problemCount is 2 and the summary is marked as not
     * successful; zero problems marks it successful. Rows still pending count as problems if their
     * success flag is not set.
     */
    private TroubleshootData getSummaryItem() {
        int problemCount = 0;

        List<TroubleshootData> dataList = mAdapter.getDataList();
        for (TroubleshootData data : dataList) {
            if (data.getItemType() != ITEM_TYPE_CHILD) {
                continue;
            }
            if (data.isSuccess()) {
                continue;
            }
            problemCount++;
        }

        return TroubleshootData.newBuilder()
                .itemType(ITEM_TYPE_SUMMARY)
                .success(problemCount <= 0)
                .problemCount(problemCount)
                .build();
    }

    /**
     * Checks microphone, camera, phone state, contacts and storage permissions plus the overlay
     * permission, records each one separately in the summary, and adds one row that passes only if
     * all of them are granted.
     */
    private void addPermissionResult() {
        List<String> detectPermission = new ArrayList<>(Arrays.asList(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS
        ));
        // The storage list comes from PermissionManage and is appended, so the combined check
        // covers whatever it returns; if it is empty, hasPermission treats storage as granted.
        detectPermission.addAll(PermissionManage.storagePermission());
        boolean hasAllPermission = hasPermission(detectPermission.toArray(new String[0]));
        final boolean overlaysPermission = Settings.canDrawOverlays(this);
        UCMLog.i(TAG, "addPermissionResult: hasAllPermission: " + hasAllPermission + ", overlaysPermission: " + overlaysPermission);
        boolean allPassed = hasAllPermission && overlaysPermission;

        final TroubleshootData.Builder builder = TroubleshootData.newBuilder()
                .itemType(ITEM_TYPE_CHILD)
                .type(PERMISSION_TYPE_DETECT)
                .subType(PERMISSION_DETECT_TYPE_PERMISSION)
                .status(STATUS_COMPLETED)
                .success(allPassed);
        // Storage permissions are checked as one group, both for the summary and for the failure
        // text.
        String[] storagePermission = PermissionManage.storagePermission().toArray(new String[0]);
        List<String> noPassDes = new ArrayList<>();

        if (mSummaryData != null) {
            mSummaryData.setPermission(TroubleshootSummaryPermissionData.newBuilder()
                                               .recordAudio(hasPermission(Manifest.permission.RECORD_AUDIO))
                                               .camera(hasPermission(Manifest.permission.CAMERA))
                                               .readContact(hasPermission(Manifest.permission.READ_CONTACTS))
                                               .readPhoneState(hasPermission(Manifest.permission.READ_PHONE_STATE))
                                               .storage(hasPermission(storagePermission))
                                               .overlays(overlaysPermission)
                                               .build());
        }
        else {
            UCMLog.i(TAG, "addPermissionResult: summary data is null");
        }

        // Each missing area adds one line of text. Microphone and camera share a line, and a
        // missing phone state permission or a missing overlay permission both produce the same
        // line, so fewer lines than missing permissions can appear.
        if (!allPassed) {
            if (!hasPermission(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)) {
                UCMLog.i(TAG, "addPermissionResult: no audio or camera permission");
                noPassDes.add(getString(R.string.troubleshoot_permission_no_mic_camera));
            }

            if (!hasPermission(Manifest.permission.READ_CONTACTS)) {
                UCMLog.i(TAG, "addPermissionResult: no read contact permission");
                noPassDes.add(getString(R.string.troubleshoot_permission_no_contact));
            }

            if (!hasPermission(Manifest.permission.READ_PHONE_STATE) || !overlaysPermission) {
                UCMLog.i(TAG, "addPermissionResult: no phone or overlays permission");
                noPassDes.add(getString(R.string.troubleshoot_permission_no_phone_float_win));
            }

            if (!hasPermission(storagePermission)) {
                UCMLog.i(TAG, "addPermissionResult: no storage permission");
                noPassDes.add(getString(R.string.troubleshoot_permission_no_file));
            }

            // The guide button's fallback: if any runtime permission is missing the app permission
            // page is opened, otherwise only the overlay permission can be missing, so that screen
            // is opened. For example, all runtime permissions granted but overlays denied gives
            // DEF_ACTION_OVERLAYS_PERMISSION.
            int defAction = !hasAllPermission ? DEF_ACTION_PERMISSION_PAGE : DEF_ACTION_OVERLAYS_PERMISSION;
            builder.addGuide(TroubleshootGuideData.newBuilder()
                                     .actionId(GUIDE_ACTION_PERMISSION)
                                     .detail(joinStr(noPassDes, "\n"))
                                     .buttonName(getString(R.string.troubleshoot_goto_open))
                                     .defAction(defAction)
                                     .build());
        }
        mAdapter.addData(builder.build());
    }

    /**
     * Passes only when the app's silent mode, its own notification switch and do-not-disturb are
     * all off. The three flags are read again for the summary and the text, so each reflects its
     * own setting.
     */
    private void addAppNotificationResult() {
        boolean enabled = !SharePreferenceUtil.isSilentMode(this)
                && !SharePreferenceUtil.getAppDisableNotifySettings(this)
                && !UCMConfig.instance().isDND();
        UCMLog.i(TAG, "addAppNotificationResult: success: " + enabled);

        TroubleshootData.Builder builder = TroubleshootData.newBuilder()
                .itemType(ITEM_TYPE_CHILD)
                .type(PERMISSION_TYPE_PUSH_NOTIFICATION)
                .subType(PERMISSION_PUSH_NOTIFICATION_TYPE_DESKTOP_NOTIFICATION)
                .status(STATUS_COMPLETED)
                .success(enabled);

        if (mSummaryData != null && mSummaryData.getNotification() != null) {
            TroubleshootSummaryNotificationAppSettingsData appSettingsData = TroubleshootSummaryNotificationAppSettingsData
                    .newBuilder()
                    .silentMode(SharePreferenceUtil.isSilentMode(this))
                    .appDisableNotifySettings(SharePreferenceUtil.getAppDisableNotifySettings(this))
                    .dnd(UCMConfig.instance().isDND())
                    .build();
            mSummaryData.getNotification().setAppSettings(appSettingsData);
        }
        else {
            UCMLog.i(TAG, "addAppNotificationResult: summary data is null");
        }

        if (!enabled) {
            List<String> noPassDes = new ArrayList<>();
            if (SharePreferenceUtil.isSilentMode(this)) {
                UCMLog.i(TAG, "addAppNotificationResult: google push silent mode");
                noPassDes.add(getString(R.string.silent_mode));
            }
            if (SharePreferenceUtil.getAppDisableNotifySettings(this)) {
                UCMLog.i(TAG, "addAppNotificationResult: AppDisableNotifySettings");
                noPassDes.add(getString(R.string.troubleshoot_notification_desktop_active));
            }
            if (UCMConfig.instance().isDND()) {
                UCMLog.i(TAG, "addAppNotificationResult: dnd");
                noPassDes.add(getString(R.string.troubleshoot_notification_dnd));
            }

            // This guide has no action id or button name, so it only shows text: a lead line
            // followed by one line for each setting that is on.
            builder.addGuide(TroubleshootGuideData.newBuilder()
                                     .detail(getString(R.string.troubleshoot_notification_open) + "\n" + joinStr(noPassDes, "\n"))
                                     .build());
        }
        mAdapter.addData(builder.build());
    }

    /**
     * Builds the push row without adding it, so both the full run and push re-registration can use
     * it; it also records push and background values into the summary. Push counts as registered
     * only when the stored push tag is 0 and the platform code is one of the six known ones.
     */
    private TroubleshootData getPushResult() {
        int noPushReasonCode = SharePreferenceUtil.getPushTag(this);
        int platform = RingNotificationManage.instance().getPlateForm();
        String platformName = getPushPlatformName(platform);
        UCMLog.i(TAG, "getPushResult: platform: " + platform + ", name: " + platformName + ", pushTag: " + noPushReasonCode);
        // A nonzero push tag fails the check even on a known platform; an unknown platform code
        // fails it even with tag 0.
        boolean registerPush = noPushReasonCode == 0 && hasRegisterPush(platform);

        if (mSummaryData != null && mSummaryData.getNotification() != null) {
            TroubleshootSummaryNotificationPushData pushData = TroubleshootSummaryNotificationPushData.newBuilder()
                    .platformName(platformName)
                    .platform(platform)
                    .register(registerPush)
                    .build();
            mSummaryData.getNotification().setPush(pushData);

            TroubleshootSummaryNotificationOnlineData onlineData = TroubleshootSummaryNotificationOnlineData.newBuilder()
                    .backgroundMode(SharePreferenceUtil.getForegroundSettingMode(getApplicationContext()))
                    .ignoreBattery(PermissionUtils.isIgnoreBattery())
                    .backgroundData(NotificationUtils.isBackgroundDataOn(getApplicationContext()))
                    .build();
            mSummaryData.getNotification().setOnline(onlineData);
        }
        else {
            UCMLog.i(TAG, "getPushResult: summary data is null");
        }
        UCMLog.i(TAG, "getPushResult: registerPush: " + registerPush);

        TroubleshootData.Builder builder = TroubleshootData.newBuilder()
                .itemType(ITEM_TYPE_CHILD)
                .type(PERMISSION_TYPE_PUSH_NOTIFICATION)
                .subType(PERMISSION_PUSH_NOTIFICATION_TYPE_PUSH_NOTIFICATION)
                .status(STATUS_COMPLETED)
                .guideButtonEnabled(mDetectStatus == DETECT_STATUS_COMPLETED)
                .success(registerPush);
        if (registerPush) {
            builder.addGuide(TroubleshootGuideData.newBuilder()
                                     .detail(getString(R.string.troubleshoot_push_register_success, platformName))
                                     .build());
        }
        else {
            // The first guide offers registering again and is routed to registerPush, since its
            // action id is not GUIDE_ACTION_PERMISSION.
            builder.addGuide(TroubleshootGuideData.newBuilder()
                                     .detail(getString(R.string.troubleshoot_push_register_failed))
                                     .buttonName(getString(R.string.troubleshoot_register_agian))
                                     .actionId(GUIDE_ACTION_REGISTER_PUSH)
                                     .build());

            // Collects background settings that can stop push, choosing the fallback action by
            // priority: background mode first, then battery optimization, then background data.
            // For example, with battery optimization active and background data off but background
            // mode on, newDefAction ends as DEF_ACTION_BATTERY_OPTIMIZATION. It stays -1 when
            // nothing is off, and then no second guide is added.
            List<String> noPassDes = new ArrayList<>();
            int newDefAction = -1;
            if (!SharePreferenceUtil.getForegroundSettingMode(this)) {
                UCMLog.i(TAG, "getPushResult: background mode disabled");
                noPassDes.add(getString(R.string.background_run_mode));
                newDefAction = DEF_ACTION_BACKGROUND_MODE;
            }
            if (!PermissionUtils.isIgnoreBattery()) {
                UCMLog.i(TAG, "getPushResult: ignore battery optimization disabled");
                noPassDes.add(getString(R.string.battery_optimization));
                if (newDefAction <= 0) {
                    newDefAction = DEF_ACTION_BATTERY_OPTIMIZATION;
                }
            }
            if (!NotificationUtils.isBackgroundDataOn(getApplicationContext())) {
                UCMLog.i(TAG, "getPushResult: background data disabled");
                noPassDes.add(getString(R.string.troubleshoot_network_background_data));
                if (newDefAction <= 0) {
                    newDefAction = DEF_ACTION_BACKGROUND_DATA;
                }
            }
            if (!noPassDes.isEmpty()) {
                builder.addGuide(TroubleshootGuideData.newBuilder()
                                         .detail(getString(R.string.troubleshoot_push_register_failed_settings) + "\n" + joinStr(
                                                 noPassDes, "\n"))
                                         .buttonName(getString(R.string.troubleshoot_goto_open))
                                         .actionId(GUIDE_ACTION_PERMISSION)
                                         .defAction(newDefAction)
                                         .build());
            }
        }
        return builder.build();
    }

    /**
     * Passes only with notification permission granted and the ringer not silent. The guide
     * prefers the permission problem: only a missing permission gets a button, while silent mode
     * alone gets a text hint.
     */
    private void addSystemNotificationResult() {
        boolean notificationPermission = PermissionManage.instance().checkNotificationPermission(this);
        boolean silenceMode = isSilenceMode();
        UCMLog.i(TAG, "addSystemNotificationResult: notificationPermission: " + notificationPermission + ", silenceMode: " + silenceMode);
        boolean enabled = notificationPermission && !silenceMode;

        if (mSummaryData != null && mSummaryData.getNotification() != null) {
            TroubleshootSummaryNotificationSystemSettingsData systemSettingsData =
                    TroubleshootSummaryNotificationSystemSettingsData.newBuilder()
                            .hasPermission(notificationPermission)
                            .silenceMode(silenceMode)
                            .build();
            mSummaryData.getNotification().setSystemSettings(systemSettingsData);
        }
        else {
            UCMLog.i(TAG, "addSystemNotificationResult: summary data is null");
        }

        TroubleshootData.Builder builder = TroubleshootData.newBuilder()
                .itemType(ITEM_TYPE_CHILD)
                .type(PERMISSION_TYPE_PUSH_NOTIFICATION)
                .subType(PERMISSION_PUSH_NOTIFICATION_TYPE_SYSTEM_NOTIFICATION)
                .status(STATUS_COMPLETED)
                .success(enabled);
        if (!notificationPermission) {
            builder.addGuide(TroubleshootGuideData.newBuilder()
                                     .detail(getString(R.string.troubleshoot_notification_system_disabled))
                                     .buttonName(getString(R.string.troubleshoot_goto_open))
                                     .actionId(GUIDE_ACTION_PERMISSION)
                                     .build());
        }
        else if (silenceMode) {
            builder.addGuide(TroubleshootGuideData.newBuilder()
                                     .detail(getString(R.string.troubleshoot_notification_silence))
                                     .build());
        }
        mAdapter.addData(builder.build());
    }

    /**
     * Fills in the network row once the server test has reported. The check passes only if the SIP
     * and IM connections are up and the server request succeeded within the time limit without
     * timing out. The row is changed in place; the later switch to DETECT_STATUS_COMPLETED redraws
     * the list.
     */
    private void updateNetworkResult() {
        TroubleshootData bodyData = null;
        List<TroubleshootData> dataList = mAdapter.getDataList();
        for (TroubleshootData data : dataList) {
            // Takes the first matching row; the rebuilt list contains exactly one network child
            // row.
            if (data.getItemType() == ITEM_TYPE_CHILD
                && data.getType() == PERMISSION_TYPE_CGI_NETWORK
                && data.getSubType() == PERMISSION_CGI_NETWORK_TYPE_CGI) {
                bodyData = data;
                break;
            }
        }
        // If no network row is in the list, a new item is built so the code below still has a row
        // to fill.
        if (bodyData == null) {
            UCMLog.i(TAG, "updateNetworkResult: new");
            bodyData = TroubleshootData.newBuilder()
                    .itemType(ITEM_TYPE_CHILD)
                    .type(PERMISSION_TYPE_CGI_NETWORK)
                    .subType(PERMISSION_CGI_NETWORK_TYPE_CGI)
                    .build();
        }

        boolean sipConnected = SipIMConnectManager.instance().isSipConnected();
        boolean imConnected = SipIMConnectManager.instance().isIMConnected();
        // A missing tester counts as failure. Example: a successful request that took 1500 ms
        // passes; one that took 3500 ms fails here and is later reported as high delay.
        boolean cgiSuccess = mCgiTester != null
                && mCgiTester.isSuccess()
                && mCgiTester.getRequestTime() <= CGI_VALID_REQUEST_TIME
                && !mCgiTester.isTimeout();
        UCMLog.i(TAG, "updateNetworkResult: sipConnected: " + sipConnected
                + ", imConnected: " + imConnected
                + ", cgiSuccess: " + cgiSuccess
                + ", cgiTester: " + (mCgiTester != null));
        boolean success = sipConnected && imConnected && cgiSuccess;
        bodyData.setSuccess(success);
        bodyData.setStatus(STATUS_COMPLETED);

        // Server addresses are reduced to host names for the summary and the failure text, so
        // ports and schemes do not affect the comparisons below.
        String ucmServer = SharePreferenceUtil.getUCMServer(this);
        String ucmDomain = getDomain(ucmServer);
        String cgiServer = HttpManager.instance(this).getServer(0);
        String cgiDomain = getDomain(cgiServer);
        String imServer = IMSDK.instance(this).getServer(0);
        String imDomain = getDomain(imServer);
        String sipServer = PhoneUtil.getServer(0);
        String sipDomain = getDomain(sipServer);
        UCMLog.i(TAG, "updateNetworkResult: ucmServer: " + ucmServer);
        UCMLog.i(TAG, "updateNetworkResult: cgiServer: " + cgiServer);
        UCMLog.i(TAG, "updateNetworkResult: imServer: " + imServer);
        UCMLog.i(TAG, "updateNetworkResult: sipServer: " + sipServer);

        if (mSummaryData != null) {
            // The server part of the summary stays null when no tester exists.
            TroubleshootSummaryCgiNetworkData cgiData = null;
            if (mCgiTester != null) {
                cgiData = TroubleshootSummaryCgiNetworkData.newBuilder()
                        .code(mCgiTester.getCode())
                        .timeout(mCgiTester.isTimeout())
                        .success(mCgiTester.isSuccess())
                        .requestTime(mCgiTester.getRequestTime())
                        .server(cgiDomain)
                        .build();
            }
            TroubleshootSummaryNetworkData networkData = TroubleshootSummaryNetworkData.newBuilder()
                    .ucmServer(ucmDomain)
                    .sipConnected(sipConnected)
                    .sipServer(sipDomain)
                    .imConnected(imConnected)
                    .imServer(imDomain)
                    .cgi(cgiData)
                    .build();
            mSummaryData.setNetwork(networkData);
        }
        else {
            UCMLog.i(TAG, "updateNetworkResult: summary data is null");
        }

        if (success) {
            return;
        }

        // Builds one line for each failed part. A server's host name is added in parentheses only
        // when it differs from the main server's host, so a setup where all share one host shows
        // no host names.
        List<String> noPassDes = new ArrayList<>();
        String autoRedirectToRegion = getString(R.string.troubleshoot_network_connect_error_action);
        if (!sipConnected) {
            String des = TextUtils.equals(ucmDomain, sipDomain) ? "" : " (" + sipDomain + ") ";
            noPassDes.add(getString(R.string.troubleshoot_network_connect_error_sip, des));
        }
        if (!imConnected) {
            String des = TextUtils.equals(ucmDomain, imDomain) ? "" : " (" + imDomain + ") ";
            noPassDes.add(getString(R.string.troubleshoot_network_connect_error_im, des));
        }
        if (!cgiSuccess) {
            String desResId;
            // Three cases: the tester ran without timing out and failed, so the connect error is
            // shown; it succeeded but was too slow, so the delay message is shown with whole
            // seconds from integer division (3500 ms shows as 3); or it timed out or is missing,
            // so the timeout message is shown.
            if (mCgiTester != null && !mCgiTester.isTimeout()) {
                if (!mCgiTester.isSuccess()) {
                    UCMLog.i(TAG, "updateNetworkResult: cgi failed");
                    String des = TextUtils.equals(ucmDomain, cgiDomain) ? "" : " (" + cgiDomain + ") ";
                    desResId = getString(R.string.troubleshoot_network_connect_error_cgi, des);
                }
                else {
                    UCMLog.i(TAG, "updateNetworkResult: cgi delay high");
                    desResId = getString(R.string.troubleshoot_network_cgi_deley_high, mCgiTester.getRequestTime() / 1000L);
                }
            }
            else {
                UCMLog.i(TAG, "updateNetworkResult: cgi timeout");
                desResId = getString(R.string.troubleshoot_network_cgi_timeout, CGI_TIMEOUT_TIME);
            }

            noPassDes.add(desResId);
        }
        // The action text is appended directly after the last line with no separator, so the
        // resource text must supply its own line break if one is wanted.
        String detail = joinStr(noPassDes, "\n") + autoRedirectToRegion;
        bodyData.getGuideList().add(TroubleshootGuideData.newBuilder().detail(detail).build());
    }

    private static String getDomain(final String server) {
        if (TextUtils.isEmpty(server)) {
            UCMLog.i(TAG, "getDomain: empty");
            return "";
        }

        String url;
        if (server.contains("://")) {
            url = server;
        }
        else {
            url = "http://" + server;
        }

        // malformed addresses cannot be parsed, show them as they are
        HttpUrl httpUrl = HttpUrl.parse(url);
        return httpUrl != null ? httpUrl.host() : server;
    }

    /**
     * An empty list gives an empty string, so callers still get a valid detail text.
     */
    private static String joinStr(List<String> strList, String delimiter) {
        return String.join(delimiter, strList.toArray(new String[0]));
    }

    /**
     * Starts the asynchronous server test for the current run, cancelling any earlier test first
     * so only one callback feeds the network row.
     */
    private void startRequestCgi() {
        UCMLog.i(TAG, "startRequestCgi: ");
        if (mCgiTester != null) {
            mCgiTester.cancelTest();
        }
        mCgiTester = new CgiServerTester();
        mCgiTester.setListener(new CgiServerTester.InnerListener() {
            @Override
            public void onCgiServerResult() {
                // Records whether the last row was fully visible before the summary row is added,
                // so the list follows the new row only if the user had not scrolled away.
                boolean needScroll = mLayoutManager.findLastCompletelyVisibleItemPosition() == mAdapter.getItemCount() - 1;
                // Order matters: the network row must be finished before getSummaryItem counts
                // failures, or the pending network row would be counted as it stood before the
                // result.
                updateNetworkResult();
                mAdapter.addData(getSummaryItem());
                setGuideButtonEnabled(true);
                changeDetectStatus(DETECT_STATUS_COMPLETED);
                if (needScroll) {
                    mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                }
            }
        });
        mCgiTester.startTest();
    }

    /**
     * True only when every given permission is granted; returns false at the first one that is
     * not. An empty argument list yields true.
     */
    private boolean hasPermission(String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A missing audio service is treated as silent, so the system notification check fails rather
     * than passing unchecked.
     */
    private boolean isSilenceMode() {
        AudioManager am = ContextCompat.getSystemService(getApplicationContext(), AudioManager.class);
        if (am == null) {
            UCMLog.i(TAG, "isSilenceMode: am is null");
            return true;
        }
        int ringerMode = am.getRingerMode();
        UCMLog.i(TAG, "isSilenceMode: ringerMode: " + ringerMode);
        return ringerMode == AudioManager.RINGER_MODE_SILENT;
    }

    /**
     * Maps a push platform code to a display name; any code outside the six known ones gives the
     * localized unknown text.
     */
    public String getPushPlatformName(int plateform) {
        if (plateform == PLATEFORM_HUAWEI) {
            return "Huawei";
        }
        else if (plateform == PLATEFORM_XIAOMI) {
            return "Xiaomi";
        }
        else if (plateform == PLATEFORM_OPPO) {
            return "OPPO";
        }
        else if (plateform == PLATEFORM_VIVO) {
            return "VIVO";
        }
        else if (plateform == PLATEFORM_GOOGLE) {
            return "Google";
        }
        else if (plateform == PLATEFORM_BAIDU) {
            return "Baidu";
        }
        return getString(R.string.chat_unknown);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UCMLog.i(TAG, "onDestroy: ");
        if (mCgiTester != null) {
            mCgiTester.cancelTest();
            mCgiTester = null;
        }
        if (mPushRegisterHelper != null) {
            mPushRegisterHelper.destroy();
            mPushRegisterHelper = null;
        }
    }

    @Override
    public void onClickGuideButton(TroubleshootData data, TroubleshootGuideData guideData) {
        // detect not completed
        UCMLog.i(TAG, "onClickGuideButton: mDetectStatus: " + mDetectStatus);
        if (mDetectStatus != DETECT_STATUS_COMPLETED) {
            return;
        }

        if (guideData.getActionId() != GUIDE_ACTION_PERMISSION) {
            registerPush();
        }
        else {
            openPermission(data, guideData);
        }
    }

    /**
     * Re-checks the current settings at click time instead of trusting the values seen when the
     * row was built, so the first setting still missing is opened. Only when the re-check finds
     * nothing missing does the guide's stored fallback action apply.
     */
    private void openPermission(TroubleshootData data, TroubleshootGuideData guideData) {
        UCMLog.i(TAG, "openPermission: sub type" + data.getSubType());
        switch ((data.getSubType())) {
            case PERMISSION_DETECT_TYPE_PERMISSION:
                List<String> detectPermission = new ArrayList<>(Arrays.asList(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS
                ));
                detectPermission.addAll(PermissionManage.storagePermission());
                boolean hasAllPermission = hasPermission(detectPermission.toArray(new String[0]));
                // can't get permission, should to setting permission
                if (!hasAllPermission) {
                    UCMLog.i(TAG, "openPermission: permission settings");
                    PermissionUtils.openPermissionPage(this);
                }
                else if (!Settings.canDrawOverlays(this)) {
                    UCMLog.i(TAG, "openPermission: overlays");
                    PermissionUtils.requestOverlayPermission(this, REQUEST_CODE_DRAW_OVERLAPING);
                }
                else {
                    openDefAction(guideData);
                }
                break;
            case PERMISSION_PUSH_NOTIFICATION_TYPE_SYSTEM_NOTIFICATION:
                UCMLog.i(TAG, "openPermission: notification");
                NotificationUtils.openNotificationSetting(this);
                break;
            // Same order as getPushResult: background mode, then battery optimization, then
            // background data.
            case PERMISSION_PUSH_NOTIFICATION_TYPE_PUSH_NOTIFICATION:
                if (!SharePreferenceUtil.getForegroundSettingMode(this)) {
                    UCMLog.i(TAG, "openPermission: background mode");
                    startFragment(new BackgroundModeFragment());
                }
                else if (!PermissionUtils.isIgnoreBattery()) {
                    UCMLog.i(TAG, "openPermission: ignore battery optimization");
                    NotificationUtils.openBatteryOptimization(this);
                }
                else if (!NotificationUtils.isBackgroundDataOn(getApplicationContext())) {
                    UCMLog.i(TAG, "openPermission: background data");
                    NotificationUtils.openDataSetting(this);
                }
                else {
                    openDefAction(guideData);
                }
                break;
            // Other sub-types, such as the app notification and network rows, open nothing from
            // here.
            default:
                break;
        }
    }

    /**
     * Re-runs push registration and marks only the push row as pending while the helper runs; the
     * result arrives in onPushRegisterResult. Guide buttons are disabled first so nothing else can
     * start meanwhile.
     */
    private void registerPush() {
        UCMLog.i(TAG, "registerPush: start");
        // Switching to DOING also makes back navigation ask for confirmation while registration is
        // in progress.
        changeDetectStatus(DETECT_STATUS_DOING);
        List<TroubleshootData> dataList = mAdapter.getDataList();
        int n = dataList.size();
        TroubleshootData pushBodyData = null;
        // No break, so the last matching row is used; the rebuilt list has a single push row.
        for (int i = 0; i < n; i++) {
            TroubleshootData data = dataList.get(i);
            if (data.getItemType() == ITEM_TYPE_CHILD
                    && data.getType() == PERMISSION_TYPE_PUSH_NOTIFICATION
                    && data.getSubType() == PERMISSION_PUSH_NOTIFICATION_TYPE_PUSH_NOTIFICATION) {
                pushBodyData = data;
            }
        }
        if (pushBodyData == null) {
            return;
        }
        pushBodyData.setStatus(STATUS_DETING);
        setGuideButtonEnabled(false);
        mAdapter.notifyDataSetChanged();

        if (mPushRegisterHelper != null) {
            mPushRegisterHelper.destroy();
        }

        mPushRegisterHelper = new PushRegisterHelper();
        mPushRegisterHelper.setListener(this);
        mPushRegisterHelper.startRegister();
    }

    /**
     * Opens the stored fallback setting. DEF_ACTION_PERMISSION_PAGE, an unset value or -1 all fall
     * through to the permission page.
     */
    private void openDefAction(final TroubleshootGuideData guideData) {
        UCMLog.i(TAG, "openDefAction: def action: " + guideData.getDefAction());
        switch (guideData.getDefAction()) {
            case DEF_ACTION_OVERLAYS_PERMISSION:
                PermissionUtils.requestOverlayPermission(this, REQUEST_CODE_DRAW_OVERLAPING);
                break;
            case DEF_ACTION_BATTERY_OPTIMIZATION:
                NotificationUtils.openBatteryOptimization(this);
                break;
            case DEF_ACTION_BACKGROUND_MODE:
                startFragment(new BackgroundModeFragment());
                break;
            case DEF_ACTION_BACKGROUND_DATA:
                NotificationUtils.openDataSetting(this);
                break;
            default:
                PermissionUtils.openPermissionPage(this);
                break;
        }
    }

    @Override
    public void onGotoFeedback() {
        UCMLog.i(TAG, "onGotoFeedback: ");
        FeedBackActivity.toFeedback(this);
    }

    @Override
    public void onOpenManual() {
        UCMLog.i(TAG, "onOpenManual: ");
        Common.openBrowser(this, DOCUMENT_URL);
    }

    /**
     * Shows a settings fragment over the screen in R.id.fragment_layout with slide animations and
     * a back stack entry, so back returns here. executePendingTransactions applies it at once; an
     * IllegalStateException from the fragment manager is logged and reported as false.
     */
    public boolean startFragment(Fragment fragment) {
        try {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.animator.slide_right_in,
                                            R.animator.slide_left_out,
                                            R.animator.slide_left_in,
                                            R.animator.slide_right_out);
            UCMLog.i(TAG, "startFragment: " + fragment);
            transaction.addToBackStack(null);
            // A fragment already added is only shown again, so it is not attached twice.
            if (!fragment.isAdded()) {
                transaction.add(R.id.fragment_layout, fragment, "TAG");
            }

            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "startFragment IllegalStateException : " + e);
            return false;
        }
    }

    /**
     * show loading dialog
     */
    public void showLoadingDialog() {
        // The dialog is created on first use and reused; a call while it is showing does nothing.
        UCMLog.i(TAG, "showLoadingDialog: ");
        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            return;
        }
        if (null == mLoadingDialog) {
            mLoadingDialog = new UCMLoading(this);
        }
        mLoadingDialog.show();
    }

    /**
     * hide loading dialog
     */
    public void dismissLoadingDialog() {
        UCMLog.i(TAG, "dismissLoadingDialog: ");
        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onPushRegisterResult() {
        UCMLog.i(TAG, "onPushRegisterResult: ");
        List<TroubleshootData> dataList = mAdapter.getDataList();
        int n = dataList.size();
        int pushBodyIndex = -1;
        int summaryIndex = -1;
        // Both searches keep the last match; the list holds at most one push row and one summary
        // row.
        for (int i = 0; i < n; i++) {
            TroubleshootData data = dataList.get(i);
            if (data.getItemType() == ITEM_TYPE_CHILD
                    && data.getType() == PERMISSION_TYPE_PUSH_NOTIFICATION
                    && data.getSubType() == PERMISSION_PUSH_NOTIFICATION_TYPE_PUSH_NOTIFICATION) {
                pushBodyIndex = i;
            }
            if (data.getItemType() == ITEM_TYPE_SUMMARY) {
                summaryIndex = i;
            }
        }
        if (pushBodyIndex >= 0) {
            TroubleshootData pushResult = getPushResult();
            mAdapter.setData(pushBodyIndex, pushResult);
        }

        // Built after the push row is replaced, so the new push result is included in the problem
        // count.
        TroubleshootData summaryItem = getSummaryItem();
        if (summaryIndex >= 0) {
            mAdapter.setData(summaryIndex, summaryItem);
        }
        else {
            mAdapter.addData(summaryItem);
        }

        changeDetectStatus(DETECT_STATUS_COMPLETED);
    }

    /**
     * True for the six known platform codes only; the codes absent from the constant list, 2 and
     * 3, and any other value return false.
     */
    public static boolean hasRegisterPush(int plateform) {
        return plateform == PLATEFORM_HUAWEI
                || plateform == PLATEFORM_XIAOMI
                || plateform == PLATEFORM_OPPO
                || plateform == PLATEFORM_VIVO
                || plateform == PLATEFORM_GOOGLE
                || plateform == PLATEFORM_BAIDU;
    }
}
