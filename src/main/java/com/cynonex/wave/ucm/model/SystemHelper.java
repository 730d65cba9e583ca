/*
 * Implements ISystemListener by forwarding app lifecycle events to UCMPushManager and
 * ForegroundService, each call using the application context from UCMConfig.
 */
package com.cynonex.wave.ucm.model;

import android.app.Application;

import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.listener.ISystemListener;
import com.cynonex.wave.ucm.push.UCMPushManager;
import com.garnelio.phone.manager.ForegroundService;
import com.garnelio.phone.manager.SystemManager;

public class SystemHelper implements ISystemListener {
    @Override
    public void onRing() {
        Application application = UCMConfig.instance().getAppContext();
        // Clears both call-related notifications kept by UCMPushManager.
        UCMPushManager.cleanRingNotification(application);
        UCMPushManager.clearOppoCallNotification(application);
    }

    @Override
    public void onLogin() {
        UCMPushManager.register(UCMConfig.instance().getAppContext());
    }

    @Override
    public void onLogout() {
        UCMPushManager.logout(UCMConfig.instance().getAppContext());
    }

    @Override
    public void onStartService() {
        Application application = UCMConfig.instance().getAppContext();
        // Binds to the foreground service and then starts its client service; onStopService
        // unbinds and then stops it.
        ForegroundService.bindService(application);
        ForegroundService.startJWebSClientService(application);
    }

    @Override
    public void onStopService() {
        Application application = UCMConfig.instance().getAppContext();
        ForegroundService.unBindService(application);
        ForegroundService.stop(application);
    }

    @Override
    public void onExitApp() {
        SystemManager.instance(UCMConfig.instance().getAppContext()).exitSystem();
    }

    @Override
    public void onMoveToFront() {
        // Retries starting the client service only when an earlier start failed and the app runs
        // in background mode; otherwise nothing happens here.
        if (ForegroundService.mStartServiceError && UCMConfig.instance().isBackGroundMode()) {
            ForegroundService.startJWebSClientService(UCMConfig.instance().getAppContext());
        }
    }

    @Override
    public void register(boolean isTrunk) {
        // Same registration as onLogin, but passes the isTrunk flag through.
        UCMPushManager.register(UCMConfig.instance().getAppContext(), isTrunk);
    }
}
