/*
 * NetWorkErrorView that also follows CPU load for account 0 and passes it, together with the
 * resume connection state, to updateCPUTip. It listens for CPU changes only while attached. Only
 * the single-argument constructor pulls the current state at once; views built with attributes
 * wait for the first callback or an explicit updateView call.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cynonex.wave.ucm.model.SipIMConnectManager;

public class CpuNetWorkErrorView extends NetWorkErrorView implements SipIMConnectManager.ICpuHighCallBack {

    public CpuNetWorkErrorView(Context context) {
        this(context, null);
        // Runs after the full constructor chain, so the parent view is set up before updateCPUTip
        // is called.
        updateView();
    }

    public CpuNetWorkErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CpuNetWorkErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateView() {
        boolean cpuHigh = SipIMConnectManager.instance().isCpuHigh(0);
        onCpuHigh(0, cpuHigh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SipIMConnectManager.instance().addCpuHighListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SipIMConnectManager.instance().removeCpuHighListener(this);
    }

    @Override
    public void onCpuHigh(int lineId, boolean isCpuHigh) {
        if (lineId == 0) {
            boolean[] connectedState = SipIMConnectManager.instance().getResumeConnectedState();
            updateCPUTip(connectedState, isCpuHigh);
        }
    }
}
