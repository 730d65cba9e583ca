/*
 * Shows one status strip above other content, choosing between a no-network or high-CPU message, a
 * voice-mail-not-enabled tip, a call-flip prompt, a do-not-disturb notice, a silent-mode notice, a
 * moving loading bar and a connection-state layout. Callers push state in through updateCPUTip,
 * updateStatus, updateNetwork and the voice-mail setters. The latest state array and CPU flag are
 * kept, so a voice-mail change can redraw the rest later. Each branch hides the other tip children
 * before it shows its own. Taps on the children open confirm dialogs or call into
 * SipIMConnectManager, IMSDK and the meeting-join code.
 */
package com.cynonex.wave.ucm.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.wave.ucm.bean.xml.CallStateEntity;
import com.cynonex.wave.ucm.common.Base64Util;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.listener.JoinMeetingByLinkImpl;
import com.cynonex.wave.ucm.listener.JoinMeetingViewImpl;
import com.cynonex.wave.ucm.model.JoinMeetingByLinkCallBack;
import com.cynonex.wave.ucm.model.JoinMeetingController;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.common.Utils;

public class NetWorkErrorView extends LinearLayout {
    private static final String TAG = "NetWorkErrorView";
    /**
     * Defaults to true, so the voice-mail tip stays hidden until a caller reports voice mail as
     * disabled; the tip also needs mVoiceMailShow to be true.
     */
    private boolean mVoiceMailEnabled = true;
    private boolean mVoiceMailShow;
    /**
     * The three mCanShow flags default to true and gate the call-flip, DND and silent branches of
     * updateCPUTip; setting one to false lets the next branch in priority win instead.
     */
    private boolean mCanShowDND = true;
    private boolean mCanShowSilent = true;
    private boolean mCanShowCallFlip = true;
    /**
     * Last state array and CPU flag passed to updateCPUTip, replayed by updateVoiceMailEnabledTip
     * when the voice-mail tip no longer applies; both are null until the first update, and a null
     * state makes updateCPUTip hide the view unless the network is down.
     */
    private boolean[] mState;
    private Boolean mIsCpuFull;
    private TextView mNetWorkErrorTv;
    private View mSocketConnectLayout;
    private View mCallFlipView;
    private View mDNDView;
    private View mSilentView;
    View mHorizontalLoading;
    /**
     * Created on the first showHorizontalLoading call and reused after that; it repeats without
     * end, so it has to be cancelled through hideHorizontalLoading, which onDetachedFromWindow
     * does.
     */
    ObjectAnimator mLoadingAnimator;
    /**
     * With no callback set, isHorizontalLoadingEnable returns false and the loading bar is never
     * chosen.
     */
    OnHorizontalLoadingCallback mCallback;
    /**
     * Non-null only while the call-flip dialog is open; its dismiss listener resets it to null.
     */
    private DefaultDialog mSwitchDialog;
    /**
     * Registered with SipIMConnectManager only while the switch dialog is up, so a call-flip event
     * from the manager closes the dialog; the null check makes a call with no dialog open do
     * nothing.
     */
    private SipIMConnectManager.ICallFlipCallBack mCallFlipCallBack = () -> {
        if (mSwitchDialog != null) {
            mSwitchDialog.dismiss();
        }
    };

    public NetWorkErrorView(Context context) {
        this(context, null);
    }

    public NetWorkErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the tip layout straight into this LinearLayout and caches its children; the three
     * click listeners route to the call-flip dialog, the DND cancel and the silent-mode dialog.
     */
    public NetWorkErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_no_network_tip, this, true);
        mNetWorkErrorTv = findViewById(R.id.tv_no_network);
        mSocketConnectLayout = findViewById(R.id.layout_socket_connect);
        mCallFlipView = findViewById(R.id.layout_call_flip);
        mDNDView = findViewById(R.id.layout_dnd);
        mSilentView = findViewById(R.id.layout_silent);
        mHorizontalLoading = findViewById(R.id.horizontal_loading_view);
        findViewById(R.id.layout_bt_call_flip).setOnClickListener(view -> showDefaultDialog());
        findViewById(R.id.tv_dnd).setOnClickListener(view -> cancelDND());
        findViewById(R.id.layout_bt_silent).setOnClickListener(view -> doSilent());
    }

    public void setShowDNDView(boolean canShowDND) {
        mCanShowDND = canShowDND;
    }

    public void setShowSilentView(boolean canShowSilent) {
        mCanShowSilent = canShowSilent;
    }

    public void setChatConnectBg() {
        if (mSocketConnectLayout != null) {
            mSocketConnectLayout.setBackgroundColor(ActivityCompat.getColor(getContext(), R.color.color_E3E4E6));
        }
    }

    public void setShowCallFlip(boolean canShowCallFlip) {
        mCanShowCallFlip = canShowCallFlip;
    }

    private void doSilent() {
        // getContext() is cast to Activity for the dialog builder, so this view has to be inflated
        // with an Activity context.
        DefaultDialog defaultDialog = new DefaultDialog.Builder((Activity) getContext())
                .setMessage(getContext().getString(R.string.close_silent_mode_title))
                .setSubMessage(getContext().getString(R.string.close_silent_mode_tip))
                .setPositiveButtonText(getContext().getString(R.string.chat_ok), (view, which) -> {
                    // Confirming turns silent mode off both in stored preferences and in the live
                    // SipIMConnectManager state; closing the dialog without confirming changes
                    // neither.
                    SharePreferenceUtil.setSilentMode(getContext(), false);
                    SipIMConnectManager.instance().setSilent(false);
                })
                .build();
        defaultDialog.show();
    }

    private void cancelDND() {
        UCMLog.d(TAG, "cancelDND");
        Context context = getContext();
        // 关闭勿扰同步
        UCMConfig.instance().updateDND(context, false);
        IMSDK imsdk = IMSDK.instance(context);
        if (!imsdk.modifyUserConfig(0, "1", SharePreferenceUtil.getMeWorkStatus(context),
                SharePreferenceUtil.getCustomWorkStatus(context)).isRequested) {
            Toast.makeText(context, getResources().getString(R.string.error_im_422), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless loading animation so it does not keep running after the view leaves
        // the window.
        hideHorizontalLoading();
    }

    private void showDefaultDialog() {
        // The positive button starts the call flip; the dismiss listener unregisters
        // mCallFlipCallBack and clears mSwitchDialog, pairing with the registration made right
        // after show().
        mSwitchDialog = new DefaultDialog.Builder((Activity) getContext())
                .setMessage(getContext().getString(R.string.switch_device))
                .setSubMessage(getContext().getString(R.string.switch_device_tip))
                .setPositiveButtonText(getContext().getString(R.string.call_flip), (view, which) -> doCallFlip())
                .setOnDismissListener(new DefaultDialog.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SipIMConnectManager.instance().removeCallFlipCallListener(mCallFlipCallBack);
                        mSwitchDialog = null;
                    }
                })
                .build();
        mSwitchDialog.show();
        SipIMConnectManager.instance().addCallFlipCallListener(mCallFlipCallBack);
    }

    private void doCallFlip() {
        // Each guard returns with no message to the user: no network, account 0 not registered, a
        // second tap within 2000 ms, or an empty call-flip code from getFeatureIdle(0).
        if (!UCMDialCommon.isNetAvailable(getContext())) {
            return;
        }

        if (!UCMDialCommon.isAccountRegistered(0, getContext())) {
            return;
        }
        if (Utils.isFastDoubleClick(2000)) {
            return;
        }
        final String number = SipIMConnectManager.instance().getFeatureIdle(0).getCallFlipCodec().getCode();
        if (TextUtils.isEmpty(number)) {
            UCMLog.d(TAG, "doCallFlip number is null ！");
            return;
        }
        // 查询是否有会议链接，有会议链接直接打开
        CallStateEntity.CallFlip callFlip = SipIMConnectManager.instance().getCallFlip();
        String confLink = callFlip.getConfLink();
        if (!TextUtils.isEmpty(confLink)) {
            // The stored link is Base64 text and is decoded before joining; the replace channel ID
            // from the same call-flip record is passed along to the join.
            confLink = Base64Util.decryptBASE64(confLink);
            UCMLog.d(TAG, "confLink :" + confLink);
            doCallAnonymous(getContext(), confLink, callFlip.getReplaceChannelID());
            return;
        }

        // Without a link, a conference is redialed as non-P2P and any other call as P2P, keeping
        // the video flag and dialing the call-flip code on account 0.
        boolean isP2p = !callFlip.isConf();
        boolean isVideo = callFlip.isVideo();
        UCMLog.d(TAG, "doCallFlip isP2p:" + isP2p + " ,isVideo : " + isVideo);
        DialUtils.directDial(isP2p, getContext(), number, 0, isVideo);
    }

    /**
     * Non-anonymous shortcut, used by doCallFlip.
     */
    public static void doCallAnonymous(Context context, String data, String channelID) {
        doCallAnonymous(context, false, data, channelID);
    }

    public static void doCallAnonymous(Context context, boolean isAnonymous, String data, String channelID) {
        UCMLog.d(TAG, "doCallAnonymous :" + isAnonymous);
        // An empty link ends the method here with only a log line, before any controller is built.
        if (TextUtils.isEmpty(data)) {
            UCMLog.d(TAG, "doCallAnonymous lin is null!");
            return;
        }
        JoinMeetingController joinMeetingController =
                new JoinMeetingController(context, new JoinMeetingByLinkImpl(new JoinMeetingByLinkCallBack()),
                        new JoinMeetingViewImpl());
        // The display name falls back from ContactHelper.fullName to the account's full-name
        // field, then to its extension; an account with neither name set joins under its
        // extension.
        UCMContactAccount meMsg = ContactCache.newCache().getMeAccount();
        String name = ContactHelper.fullName(context, meMsg);
        if (TextUtils.isEmpty(name)) {
            name = meMsg.getFullname();
        }
        if (TextUtils.isEmpty(name)) {
            name = meMsg.getExtension();
        }
        joinMeetingController.joinMeeting(data, name, "", false, channelID, isAnonymous);
    }

    public void updateVoiceMailStatus(boolean isEnabled) {
        mVoiceMailEnabled = isEnabled;
        updateVoiceMailEnabledTip();
    }

    public void setVoiceMailIsShow(boolean isShow) {
        mVoiceMailShow = isShow;
        updateVoiceMailEnabledTip();
    }

    /**
     * The voice-mail tip outranks every other tip; once it no longer applies, the cached state is
     * replayed through updateCPUTip so the normal tip returns.
     */
    private void updateVoiceMailEnabledTip() {
        if (isShowVoiceMailIsNotEnabledTip()) {
            mNetWorkErrorTv.setText(R.string.voice_mail_is_not_enabled);
            setupNetworkError(false);
        } else {
            updateCPUTip(mState, mIsCpuFull);
        }
    }

    /**
     * True only when voice mail is both shown and disabled: shown=true with enabled=false gives
     * the tip, and any other pair does not.
     */
    private boolean isShowVoiceMailIsNotEnabledTip() {
        return mVoiceMailShow && !mVoiceMailEnabled;
    }

    /**
     * Order of checks: hide the loading bar if its conditions fail, let the voice-mail tip block
     * all further changes, then no network, then CPU over the limit, then the state flags, and
     * hide the view when there is no state. The arguments are stored even when the voice-mail tip
     * returns early.
     */
    public void updateCPUTip(boolean[] state, Boolean isCpuFull) {
        UCMLog.d(TAG, "updateCPUTip");
        mState = state;
        mIsCpuFull = isCpuFull;
        if (!canShowHorizontalLoading()) {
            hideHorizontalLoading();
        }
        if (isShowVoiceMailIsNotEnabledTip()) {
            return;
        }
        if (!NetWorkStatusHelper.isNetAvailable(getContext())) {
            mNetWorkErrorTv.setText(getContext().getString(R.string.tip_network_error));
            setupNetworkError(true);
        } else if (isCpuFull != null && isCpuFull) {
            mNetWorkErrorTv.setText(R.string.tip_cpu_too_high);
            setupNetworkError(true);
        } else if (state != null) {
            // Only one tip is shown: call flip, then DND, then silent, then loading, then connection state
            if (mCanShowCallFlip && state[2]) {
                mDNDView.setVisibility(GONE);
                mNetWorkErrorTv.setVisibility(GONE);
                mCallFlipView.setVisibility(VISIBLE);
                mSocketConnectLayout.setVisibility(GONE);
                mSilentView.setVisibility(GONE);
                setVisibility(VISIBLE);
            } else if (mCanShowDND && state[3]) {
                mNetWorkErrorTv.setVisibility(GONE);
                mCallFlipView.setVisibility(GONE);
                mSocketConnectLayout.setVisibility(GONE);
                mDNDView.setVisibility(VISIBLE);
                mSilentView.setVisibility(GONE);
                setVisibility(VISIBLE);
            } else if (mCanShowSilent && state[4]) {
                mSilentView.setVisibility(VISIBLE);
                mNetWorkErrorTv.setVisibility(GONE);
                mCallFlipView.setVisibility(GONE);
                mSocketConnectLayout.setVisibility(GONE);
                mDNDView.setVisibility(GONE);
                setVisibility(VISIBLE);
            } else if (canShowHorizontalLoading()) {
                showHorizontalLoading();
                mDNDView.setVisibility(GONE);
                mNetWorkErrorTv.setVisibility(GONE);
                mCallFlipView.setVisibility(GONE);
                mSilentView.setVisibility(GONE);
                mSocketConnectLayout.setVisibility(GONE);
                setVisibility(VISIBLE);
            } else if (state[0] && state[1]) {
                setVisibility(GONE);
            } else {
                mDNDView.setVisibility(GONE);
                mNetWorkErrorTv.setVisibility(GONE);
                mCallFlipView.setVisibility(GONE);
                mSilentView.setVisibility(GONE);
                mSocketConnectLayout.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * true styles the text as an error with the error icon, and false uses the tip colors with the
     * tip icon; both paths then hide the other tip children and show the view.
     */
    private void setupNetworkError(boolean isError) {
        if (isError) {
            mNetWorkErrorTv.setBackgroundResource(R.color.color_FFEBEB);
            mNetWorkErrorTv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_F01F00));
            mNetWorkErrorTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_error, 0, 0, 0);
        } else {
            mNetWorkErrorTv.setBackgroundResource(R.color.color_FEEED6);
            mNetWorkErrorTv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_FF9A00));
            mNetWorkErrorTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_tip_origin, 0, 0, 0);
        }
        mCallFlipView.setVisibility(GONE);
        mSocketConnectLayout.setVisibility(GONE);
        mNetWorkErrorTv.setVisibility(VISIBLE);
        mDNDView.setVisibility(GONE);
        mSilentView.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void updateStatus(boolean[] state) {
        // Passing null here also overwrites any stored CPU flag, so a CPU warning is dropped at
        // the next status update.
        updateCPUTip(state, null);
    }

    /**
     * Sets the network error text and hides every other child when the network is down.
     */
    public void updateNetwork() {
        // Unlike updateCPUTip, this does not restyle the text, so it keeps whatever colors the
        // last setupNetworkError call set; it also leaves the cached state untouched.
        if (!NetWorkStatusHelper.isNetAvailable(getContext())) {
            mNetWorkErrorTv.setText(getContext().getString(R.string.tip_network_error));
            mDNDView.setVisibility(GONE);
            mCallFlipView.setVisibility(GONE);
            mNetWorkErrorTv.setVisibility(VISIBLE);
            mSocketConnectLayout.setVisibility(GONE);
            mSilentView.setVisibility(GONE);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    private boolean canShowHorizontalLoading() {
        boolean sipConnect = SipIMConnectManager.instance().isSipConnected();
        boolean imConnect = SipIMConnectManager.instance().isIMConnected();
        boolean isDelay = SipIMConnectManager.instance().isDelay();
        // All three conditions must hold: the callback enables the bar, at least one of SIP and IM
        // is disconnected, and the manager reports a delay; for example, SIP up, IM down, delay
        // set and callback enabled gives true.
        return isHorizontalLoadingEnable() && (!sipConnect || !imConnect) && isDelay;
    }

    /**
     * 水平加载条
     */
    public void showHorizontalLoading() {
        if (mLoadingAnimator == null) {
            // Slides the bar from half a screen width left of its origin to one and a half widths
            // right. On a 1080 px screen that is -540 to 1620 px every 2000 ms, linearly,
            // restarting forever. The width is read only when the animator is first built.
            mLoadingAnimator = ObjectAnimator
                    .ofFloat(mHorizontalLoading, "translationX", -0.5f * ScreenUtils.getScreenWidth(getContext()),
                            1.5f * ScreenUtils.getScreenWidth(getContext()));
            mLoadingAnimator.setDuration(2000);
            mLoadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mLoadingAnimator.setRepeatMode(ObjectAnimator.RESTART);
            mLoadingAnimator.setInterpolator(new LinearInterpolator());
        }
        mLoadingAnimator.start();
        mHorizontalLoading.setVisibility(View.VISIBLE);
        UCMLog.d(TAG, "showHorizontalLoading");
    }

    /**
     * 取消水平加载条
     */
    public void hideHorizontalLoading() {
        // Acts only while the bar is visible, so repeated calls do nothing and are not logged
        // again.
        if (mHorizontalLoading.getVisibility() == View.VISIBLE) {
            mHorizontalLoading.setVisibility(View.GONE);
            if (mLoadingAnimator != null) {
                mLoadingAnimator.cancel();
            }
            UCMLog.d(TAG, "hideHorizontalLoading");
        }
    }

    private boolean isHorizontalLoadingEnable() {
        return mCallback != null && mCallback.onHorizontalLoadingEnable();
    }

    public void setOnHorizontalLoadingCallback(OnHorizontalLoadingCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Lets the host decide whether the loading bar may appear; canShowHorizontalLoading consults
     * it on every updateCPUTip call.
     */
    public interface OnHorizontalLoadingCallback {

        boolean onHorizontalLoadingEnable();
    }
}
