/*
 * Compound view showing call network banners (no network, ICE failure, connecting, success) plus a
 * call-flip entry. The call screen's update methods pick the visible banner; each first checks
 * network availability and hides banners that would conflict. A success banner is hidden one
 * second later by a handler message, which is removed whenever a new status arrives or the view is
 * detached. For call flip, updateCallFlipView stores the line id and shows the entry; a tap ends
 * the other lines, after a confirmation dialog if more than one line exists, then dials the
 * conference link stored on that line.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cynonex.wave.ucm.bean.xml.CallStateEntity;
import com.cynonex.wave.ucm.common.Base64Util;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.view.dialog.BottomAlertDialog;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.common.Utils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.Collection;

public class CallNetView extends LinearLayout {

    private static final String TAG = "CallNetView";


    private View mNoNetworkView, mIceFailView, mConnectingView, mSuccessView, mCallFlipView;

    public CallNetView(Context context) {
        this(context, null);
    }

    public CallNetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Created anew on each confirmation tap and kept so onDetachedFromWindow can dismiss it.
     */
    private BottomAlertDialog mCrossCallFlipDialog;

    public CallNetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.call_network, this, true);

        mNoNetworkView = findViewById(R.id.call_net_tv_no_network);
        mIceFailView   = findViewById(R.id.call_net_tv_ice_ip_fail);
        mConnectingView = findViewById(R.id.call_net_layout_connect);
        mSuccessView = findViewById(R.id.call_net_tv_success);
        mCallFlipView = findViewById(R.id.call_net_layout_call_flip);

        TextView view = findViewById(R.id.call_net_tv_call_flip);
        // getAllLine includes this call's line, so a size above one means another call would be
        // ended and the user is asked first.
        view.setOnClickListener(view1 -> {
            Collection<LineObj> lineObjs = LineStatusBase.instance().getAllLine();
            if (lineObjs.size() > 1) {
                showEndOtherCall();
            } else {
                doCallFlip();
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending hide so the handler does not touch banners after detach, and closes the
        // dialog so it does not outlive the view's window.
        mHandler.removeMessages(MSG_CONNECT_SUCCESS);
        if (mCrossCallFlipDialog != null && mCrossCallFlipDialog.isShowing()) {
            mCrossCallFlipDialog.dismiss();
        }
    }

    private static final int MSG_CONNECT_SUCCESS = 0;
    /**
     * The handler acts only on MSG_CONNECT_SUCCESS, hiding all four status banners while leaving
     * the call-flip entry as it is.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == MSG_CONNECT_SUCCESS) {
                UCMLog.d(TAG, "sssssssssssssssssssssssss");
                mSuccessView.setVisibility(GONE);
                mNoNetworkView.setVisibility(GONE);
                mIceFailView.setVisibility(GONE);
                mConnectingView.setVisibility(GONE);
            }
        }
    };

    /**
     * Shows the connecting banner only when the network is available, ICE is connected and no RTP
     * has arrived yet; for example available, ICE connected and mRecvRTP false gives connecting
     * visible. getLineObj must return a line for lineId.
     */
    public synchronized void updateNetwork(int lineId) {
        boolean availableNetwork = NetWorkStatusHelper.isNetAvailable(getContext());
        mIceFailView.setVisibility(GONE);
        mSuccessView.setVisibility(GONE);
        mNoNetworkView.setVisibility(availableNetwork ? GONE : VISIBLE);

        LineObj lineObj = LineStatusBase.instance().getLineObj(lineId);
        boolean show = availableNetwork && lineObj.mIsICEConnected && !lineObj.mRecvRTP;
        mConnectingView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * With iceStatus 0, the ICE failure banner appears only when the line's server is an IP
     * address; a hostname server hides it. Without network only the no-network banner is set, and
     * the others keep their state.
     */
    public synchronized void updateICEBeforeUpdate(int lineId, int iceStatus) {
        UCMLog.d(TAG, "updateICEBeforeUpdate +++++++++");
        boolean availableNetwork = NetWorkStatusHelper.isNetAvailable(getContext());
        if (availableNetwork) {
            mNoNetworkView.setVisibility(GONE);
            mConnectingView.setVisibility(GONE);
            mSuccessView.setVisibility(GONE);
            if (iceStatus == 0) {
                String server = HttpManager.instance(getContext()).getServer(lineId);
                UCMLog.d(TAG, "server :" + server);
                boolean ipServer = Utils.isIPServer(server);
                mSuccessView.setVisibility(GONE);
                if (ipServer) {
                    mIceFailView.setVisibility(VISIBLE);
                } else {
                    mIceFailView.setVisibility(GONE);
                }
            } else {
                mIceFailView.setVisibility(GONE);
            }
        } else {
            mNoNetworkView.setVisibility(VISIBLE);
        }
    }

    public synchronized void updateCallStatus(int lineId, int iceStatus, boolean recvRTP, boolean isIceFail) {
        UCMLog.d(TAG, "updateCallStatus iceStatus :" + iceStatus + " ,recvRtp :" + recvRTP);
        // Cancels an earlier success timer so it cannot hide the banner chosen by this update.
        mHandler.removeMessages(MSG_CONNECT_SUCCESS);
        if (NetWorkStatusHelper.isNetAvailable(getContext())) {
            mNoNetworkView.setVisibility(GONE);
            // Three cases: no RTP yet shows connecting; RTP with no ICE failure shows success and
            // hides it after 1000 ms; RTP with ICE failure hides every banner.
            if (!recvRTP) {
                mIceFailView.setVisibility(GONE);
                mSuccessView.setVisibility(GONE);
                mConnectingView.setVisibility(VISIBLE);
                UCMLog.d(TAG, "sigName loading");
            } else if (recvRTP && !isIceFail) { //如果通话连接成功，显示 success， 然后隐藏view
                UCMLog.d(TAG, "sigName loading over++++++++++++++++++++++++++");
                mIceFailView.setVisibility(GONE);
                mConnectingView.setVisibility(GONE);
                mSuccessView.setVisibility(VISIBLE);
                mHandler.sendEmptyMessageDelayed(MSG_CONNECT_SUCCESS, 1000);
            } else {
                mIceFailView.setVisibility(GONE);
                mConnectingView.setVisibility(GONE);
                mSuccessView.setVisibility(GONE);

            }
        } else {
            mNoNetworkView.setVisibility(VISIBLE);
            mIceFailView.setVisibility(GONE);
            mConnectingView.setVisibility(GONE);
            mSuccessView.setVisibility(GONE);
        }
    }


    /**
     * The confirm button uses R.string.create as its label; confirming closes the dialog before
     * flipping.
     */
    private void showEndOtherCall() {
        mCrossCallFlipDialog = new BottomAlertDialog(getContext());
        mCrossCallFlipDialog.setSureRes(R.string.create, true);
        mCrossCallFlipDialog.setTitles(R.string.call_hangup_other);
        mCrossCallFlipDialog.setSureListener(view -> {
            mCrossCallFlipDialog.dismiss();
            doCallFlip();
        });
        mCrossCallFlipDialog.show();
    }

    /**
     * Set only by updateCallFlipView and stays 0 until then; doCallFlip reads it to choose the
     * line to keep.
     */
    private int mLineId;
    public void updateCallFlipView(int  lineId) {
        this.mLineId = lineId;
        mCallFlipView.setVisibility(VISIBLE);
    }
    private void doCallFlip(){
        // Returns early without ending anything when the line carries no cross call flip data.
        CallStateEntity.CallFlip callFlip = LineStatusBase.instance().getLineObj(mLineId).mCrossCallFlip;
        if (callFlip == null) {
            UCMLog.d(TAG,"doCallFlip null !");
            return;
        }
        Collection<LineObj> lineObjs = LineStatusBase.instance().getAllLine();
        for (LineObj obj:lineObjs) {
            // Ends every line except mLineId, so the flipped call is the only one left.
            if (obj.getLineId() != mLineId) {
                DialUtils.endCall(obj.getLineId());
            }
        }
        String confLink = callFlip.getConfLink();
        if (!TextUtils.isEmpty(confLink)) {
            // The stored link is Base64-decoded before being dialed anonymously with the
            // replacement channel id.
            String s = Base64Util.decryptBASE64(confLink);
            UCMLog.d(TAG, "confLink :" + s);
            NetWorkErrorView.doCallAnonymous(getContext(), s, callFlip.getReplaceChannelID());
        }
    }


}
