/*
 * Reports join-by-link results. A non-zero result shows errorMsg as a long toast, and zero is only
 * logged.
 */
package com.cynonex.wave.ucm.model;

import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.listener.WaveJoinMeetingByLinkListener;

public class JoinMeetingByLinkCallBack implements WaveJoinMeetingByLinkListener {
    private static final String TAG = "JoinMeetingByLinkListenerImpl";
    @Override
    public void onJoinMeetingByLink(int success, String errorMsg) {
        UCMLog.d(TAG, "onJoinMeetingByLink :" + success);
        // Zero is treated as success; any other value shows the message exactly as received.
        if(success != 0){
            Toast.makeText(UCMConfig.instance().getAppContext(), errorMsg, Toast.LENGTH_LONG).show();
        }
    }
}
