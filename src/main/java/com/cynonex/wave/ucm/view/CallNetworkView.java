/*
 * Status strip for one call line and account that shows at most one notice: no network, CPU too
 * high, ICE/IP failure, connecting, connected, or a call-quality warning for jitter, delay or bad
 * quality. updateConnectView makes the choice, and it is rerun by CPU callbacks from
 * SipIMConnectManager and by updateCallNetwork with quality stats. A main-thread handler hides the
 * connected notice one second after it appears. The view listens for CPU load only while attached,
 * and only if the line was not ringing when it was built. It also offers a call flip, which ends
 * the other lines and joins through a Base64-decoded conference link.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cynonex.wave.ucm.bean.xml.CallStateEntity;
import com.cynonex.wave.ucm.common.Base64Util;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.view.dialog.BottomAlertDialog;
import com.cynonex.wave.ucm.view.dialog.callnetworkstatus.CallNetworkStatusUtils;
import com.cynonex.wave.ucm.view.dialog.callnetworkstatus.CallNetworkViewListener;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.common.Utils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

public class CallNetworkView extends LinearLayout implements
    SipIMConnectManager.ICpuHighCallBack {

    private static final String TAG = "CallNetworkView";

    private CallNetworkViewListener mListener;

    // Connect
    private View mNoNetworkView;
    private View mIceFailView;
    private View mConnectingView;
    private View mSuccessView;

    // Call flip
    private View mCallFlipView;
    private TextView mCpuView;
    private BottomAlertDialog mCrossCallFlipDialog;

    // Call Network Status View
    private final View mNetworkStatusLayout;
    private final TextView mNetworkStatusTextView;

    /**
     * Starts true, so the connected notice appears only after an update has first seen the RTP
     * flag false and then true.
     */
    private boolean mIsReceiveRtp = true;// 是否收到了rtp流

    private boolean isCpuHigh; // cpu是否超标

    private int mLineId;
    private int mAccount;

    /**
     * Only 0 shows the bad-quality warning; any other value shows nothing.
     */
    private int mCallNetworkStatus = 3; // 通话质量,0->最差
    /**
     * Stays -1 until updateCallNetwork first stores a value; it is only shown in the high-delay
     * text.
     */
    private int mCallNetworkDelay = -1;
    private boolean mCallNetworkDelayHigh = false;
    /**
     * Only 0 shows the jitter warning, which outranks the delay and quality warnings.
     */
    private int mCallNetworkJitterStatus = 3;// 通话抖动,0->高
    /**
     * Fixed in the constructor from the line state at that time; attach and detach both read it,
     * so registration and removal stay paired.
     */
    private boolean mIsContainCpu;

    private static final int MSG_CONNECT_SUCCESS = 0;
    /**
     * Delays are in ms and compared with >=: 500 or 520 counts as high, 499 does not.
     */
    public static final int MAX_DELAY = 500;

    /**
     * Hides the four connect-state views after the delayed success message; the CPU view and the
     * quality layout are left as they are.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == MSG_CONNECT_SUCCESS) {
                UCMLog.d(TAG, "sssssssssssssssssssssssss");
                mSuccessView.setVisibility(View.GONE);
                mNoNetworkView.setVisibility(View.GONE);
                mIceFailView.setVisibility(View.GONE);
                mConnectingView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The line must already exist in LineStatusBase, because the constructor reads its state at
     * the end.
     */
    public CallNetworkView(Context context, int lineId, int account) {
        super(context);
        mLineId = lineId;
        mAccount = account;
        LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.call_network_1, this, true);
        mNoNetworkView = findViewById(R.id.call_net_tv_no_network);
        mIceFailView = findViewById(R.id.call_net_tv_ice_ip_fail);
        mConnectingView = findViewById(R.id.call_net_layout_connect);
        mSuccessView = findViewById(R.id.call_net_tv_success);

        // Call Flip
        mCallFlipView = findViewById(R.id.call_net_layout_call_flip);
        // CPU
        mCpuView = findViewById(R.id.tv_cpu_high);
        // With more than one active line, a confirm dialog comes first, because the flip ends
        // every other line.
        mCallFlipView.setOnClickListener((v) -> {
            // 有其他通话时先询问是否挂断
            if (LineStatusBase.instance().getAllLine().size() > 1) {
                showEndOtherCall();
            } else {
                doCallFlip();
            }
        });

        // Network Quality
        mNetworkStatusLayout = findViewById(R.id.call_network_status_layout);
        mNetworkStatusTextView = findViewById(R.id.call_network_status_text_view);
        mNetworkStatusLayout.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.showStatusDialog();
            }
        });

        // Starting CPU state, so updateConnectView is correct before the first callback.
        isCpuHigh = SipIMConnectManager.instance().isCpuHigh(mAccount);
        // 线路状态不为 2 时才监听 CPU 占用
        mIsContainCpu = getCurrentLine().mState != LineStatusBase.STATUS_RINGING;
    }

    public void setListener(CallNetworkViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIsContainCpu) {
            SipIMConnectManager.instance().addCpuHighListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending success-hide message so it cannot run after detach.
        mHandler.removeCallbacksAndMessages(null);
        if (mCrossCallFlipDialog != null && mCrossCallFlipDialog.isShowing()) {
            mCrossCallFlipDialog.dismiss();
        }
        if (mIsContainCpu) {
            SipIMConnectManager.instance().removeCpuHighListener(this);
        }
    }

    /**
     * Resets the strip to show only the no-network notice when there is no connection; the
     * call-flip view is not touched.
     */
    public void updateNetwork() {
        mIceFailView.setVisibility(View.GONE);
        mConnectingView.setVisibility(View.GONE);
        mSuccessView.setVisibility(View.GONE);
        mCpuView.setVisibility(View.GONE);
        mNetworkStatusLayout.setVisibility(View.GONE);

        boolean isAvailable = NetWorkStatusHelper.isNetAvailable(this.getContext());
        mNoNetworkView.setVisibility(isAvailable ? View.GONE : View.VISIBLE);
    }

    /**
     * Checks in priority order: no network, then CPU high, then ICE failure on an IP server, then
     * connecting or connected, then quality warnings. The first match shows its view and returns.
     */
    public void updateConnectView() {
        // Cancels any pending hide, so a new decision is not cleared by an older timer.
        mHandler.removeMessages(MSG_CONNECT_SUCCESS);
        boolean isAvailable = NetWorkStatusHelper.isNetAvailable(this.getContext());

        LineObj lineObj = getCurrentLine();

        UCMLog.d(TAG, "update available :" + isAvailable);
        // The quality layout is hidden up front and shown again only by the warning branches
        // below.
        mNetworkStatusLayout.setVisibility(View.GONE);
        if (!isAvailable) {
            mIceFailView.setVisibility(View.GONE);
            mConnectingView.setVisibility(View.GONE);
            mSuccessView.setVisibility(View.GONE);
            mCpuView.setVisibility(View.GONE);
            mNoNetworkView.setVisibility(View.VISIBLE);
            return;
        }
        mNoNetworkView.setVisibility(View.GONE);

        // CPU 占用过高
        if (isCpuHigh) {
            mIceFailView.setVisibility(View.GONE);
            mConnectingView.setVisibility(View.GONE);
            mSuccessView.setVisibility(View.GONE);
            mCpuView.setVisibility(View.VISIBLE);
            mCpuView.setText(R.string.tip_cpu_too_high);
            return;
        } else {
            mCpuView.setVisibility(View.GONE);
        }

        // Check IP
        boolean isConnect = lineObj.mIsICEConnected;
        UCMLog.d(TAG, "update ice :" + lineObj.mIceStatus + ", connect :" + isConnect);
        // ICE not connected with status 0 counts as a failure only when the account's server is a
        // plain IP address; otherwise the code falls through.
        if (!isConnect && lineObj.mIceStatus == 0) {
            String ip = HttpManager.instance(getContext()).getServer(mAccount);
            UCMLog.d(TAG, "server :" + ip);
            if (Utils.isIPServer(ip)) {
                mConnectingView.setVisibility(View.GONE);
                mSuccessView.setVisibility(View.GONE);
                mIceFailView.setVisibility(View.VISIBLE);
                return;
            }
        }
        mIceFailView.setVisibility(View.GONE);

        // An on-hold line shows neither connecting nor connected.
        if (isConnect && lineObj.mState != LineStatusBase.STATUS_ONHOLD) {
            boolean recRtp = lineObj.mRecvRTP;

            UCMLog.d(TAG, "update recvRTP :" + recRtp);
            if (!recRtp) {
                mSuccessView.setVisibility(View.GONE);
                mConnectingView.setVisibility(View.VISIBLE);
                UCMLog.d(TAG, "sigName loading");
                // Storing false here is what lets the next update with RTP show the connected
                // notice.
                mIsReceiveRtp = recRtp;
                return;
            } else {
                mConnectingView.setVisibility(View.GONE);
            }

            UCMLog.d(TAG, "update recvRTP :" + recRtp + ", mIsReceiveRtp :" + mIsReceiveRtp);
            if (!mIsReceiveRtp && recRtp) {
                mIsReceiveRtp = recRtp;
                UCMLog.d(TAG, "sigName loading over++++++++++++++++++++++++++");
                mSuccessView.setVisibility(View.VISIBLE);
                // Sends the message that hides the connected notice after 1000 ms.
                mHandler.sendEmptyMessageDelayed(MSG_CONNECT_SUCCESS, 1 * 1000);
            } else {
                mSuccessView.setVisibility(View.GONE);
                // While that hide is pending, quality warnings are held back so they do not
                // replace the connected notice too early.
                if (mHandler.hasMessages(MSG_CONNECT_SUCCESS)) {
                    return;
                }
                if (mCallNetworkJitterStatus == 0) {
                    // Jitter high
                    mIceFailView.setVisibility(View.GONE);
                    mConnectingView.setVisibility(View.GONE);
                    mSuccessView.setVisibility(View.GONE);
                    mCpuView.setVisibility(View.GONE);
                    mNetworkStatusLayout.setVisibility(View.VISIBLE);
                    mNetworkStatusTextView.setText(R.string.call_network_jitter_high);
                } else if (mCallNetworkDelayHigh) {
                    // Delay high
                    mIceFailView.setVisibility(View.GONE);
                    mConnectingView.setVisibility(View.GONE);
                    mSuccessView.setVisibility(View.GONE);
                    mCpuView.setVisibility(View.GONE);
                    mNetworkStatusLayout.setVisibility(View.VISIBLE);
                    String callNetworkDelayHigh =
                        getContext().getString(R.string.call_network_delay_high);
                    // The position of %s is found in the template before formatting, so the red
                    // span covers just the inserted delay; for example, with %s at index 6 and a
                    // delay of 620, "620ms" fills index 6 to 11.
                    int start = callNetworkDelayHigh.indexOf("%s");
                    String delay = mCallNetworkDelay + "ms";
                    callNetworkDelayHigh = String.format(callNetworkDelayHigh, delay);
                    final SpannableStringBuilder style =
                        new SpannableStringBuilder(callNetworkDelayHigh);
                    style.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(getContext(), R.color.color_F01F00)), start,
                        delay.length() + start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    mNetworkStatusTextView.setText(style);
                } else if (mCallNetworkStatus == 0) {
                    mIceFailView.setVisibility(View.GONE);
                    mConnectingView.setVisibility(View.GONE);
                    mSuccessView.setVisibility(View.GONE);
                    mCpuView.setVisibility(View.GONE);
                    mNetworkStatusLayout.setVisibility(View.VISIBLE);
                    mNetworkStatusTextView.setText(R.string.call_network_bad);
                }
            }
        } else {
            UCMLog.d(TAG, "mIsICEConnected not connect ===========");
            mSuccessView.setVisibility(View.GONE);
            mConnectingView.setVisibility(View.GONE);
        }
    }

    private LineObj getCurrentLine() {
        return LineStatusBase.instance().getLineObj(mLineId);
    }

    private void showEndOtherCall() {
        mCrossCallFlipDialog = new BottomAlertDialog(getContext());
        // The confirm button uses the R.string.create label; confirming dismisses the dialog and
        // then runs the flip.
        mCrossCallFlipDialog.setSureRes(R.string.create, true);
        mCrossCallFlipDialog.setTitles(R.string.call_hangup_other);
        mCrossCallFlipDialog.setSureListener(view -> {
            mCrossCallFlipDialog.dismiss();
            doCallFlip();
        });
        mCrossCallFlipDialog.show();
    }

    /**
     * Switching mLineId moves the line lookup, the delay query and the flip data onto the new
     * line.
     */
    public void updateCallFlipView(int newCallLineId) {
        mLineId = newCallLineId;
        mCallFlipView.setVisibility(View.VISIBLE);
    }

    /**
     * 主动接回切机
     */
    private void doCallFlip() {
        // Flip data comes from the line that mLineId now points to; without it nothing is ended.
        CallStateEntity.CallFlip callFlip =
            LineStatusBase.instance().getLineObj(mLineId).mCrossCallFlip;
        if (callFlip == null) {
            UCMLog.d(TAG, "doCallFlip null !");
            return;
        }
        // Every line except this one is ended before joining.
        for (LineObj lineObj : LineStatusBase.instance().getAllLine()) {
            if (lineObj.getLineId() != mLineId) {
                DialUtils.endCall(lineObj.getLineId());
            }
        }
        String confLink = callFlip.getConfLink();
        // With an empty link, the other calls are still ended but no join is made.
        if (!TextUtils.isEmpty(confLink)) {
            confLink = Base64Util.decryptBASE64(confLink);
            UCMLog.d(TAG, "confLink :" + confLink);
            NetWorkErrorView.doCallAnonymous(getContext(), true, confLink,
                callFlip.getReplaceChannelID());
        }
    }

    @Override
    public void onCpuHigh(int account, boolean isCpuHigh) {
        // Callbacks for other accounts are ignored.
        if (account == mAccount) {
            this.isCpuHigh = isCpuHigh;
            updateConnectView();
        }
    }

    public void updateCallNetwork(int networkStatus, int jitterStatus) {
        // The delay is read fresh from the line on each call instead of being passed in.
        int networkDelay = CallNetworkStatusUtils.getDelay(mLineId);
        boolean networkDelayHigh = networkDelay >= MAX_DELAY;

        // Only the high-delay flag is compared, not the raw delay, so a change from 600 to 700 ms
        // returns here and the shown delay stays at 600ms.
        if (mCallNetworkStatus == networkStatus && mCallNetworkDelayHigh == networkDelayHigh
            && mCallNetworkJitterStatus == jitterStatus) {
            return;
        }

        mCallNetworkStatus = networkStatus;
        mCallNetworkDelay = networkDelay;
        mCallNetworkDelayHigh = networkDelayHigh;
        mCallNetworkJitterStatus = jitterStatus;
        updateConnectView();
    }
}
