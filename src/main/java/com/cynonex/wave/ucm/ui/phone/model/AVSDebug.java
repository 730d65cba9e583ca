/*
 * Opens a debug input dialog after five taps within one second, but only while log saving is on.
 * The entered text is sent as a command to the media layer.
 */
package com.cynonex.wave.ucm.ui.phone.model;

import android.content.Context;
import android.os.SystemClock;

import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.MediaJNI;
import com.cynonex.wave.ucm.view.dialog.InputDialog;

import java.util.HashMap;
import java.util.Map;

public class AVSDebug {

    private static final String TAG = "AVSDebug";

    private static final int COUNTS = 5; // clicks needed to open the dialog

    private static final long DURATION = 1000; // time window for the clicks (ms)

    /**
     * Holds the uptime of the last five taps, oldest first.
     */
    private long[] mHits = new long[COUNTS];

    private Context mContext;

    public AVSDebug(Context context) {
        this.mContext = context;
    }

    public void continuousClick() {
        if (!SharePreferenceUtil.isSaveLog(mContext)) {
            return;
        }

        // Shifts the window left and appends this tap. With taps at 0, 200, 400, 600 and 800 ms,
        // the oldest is 0, which is at least 800 - 1000, so the dialog opens.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
            // Cleared so that opening the dialog again needs five new taps.
            mHits = new long[COUNTS];
            doAVSTest();
        }
    }

    /**
     * Kept as a field so the dialog's own callback can dismiss it.
     */
    private InputDialog mTestAVSDialog;

    private void doAVSTest() {
        mTestAVSDialog = new InputDialog(mContext, new InputDialog.IInputCallBack() {
            @Override
            public void onSure(String value) {
                avsCtr(value);

                mTestAVSDialog.dismiss();
            }
        });
        mTestAVSDialog.setTitleView("AVS Debug");
        mTestAVSDialog.show();
    }

    /**
     * Nests the command under "command" inside "debuginfo", serializes that map to JSON and hands
     * the string to MediaJNI.
     */
    private void avsCtr(String command) {
        Map<String, String> commandMap = new HashMap<String, String>();
        commandMap.put("command", command);
        Map<String, Map<String, String>> root = new HashMap<String, Map<String, String>>();
        root.put("debuginfo", commandMap);
        String cmd = IMJSONHelper.toJson(root);
        UCMLog.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>" + cmd);
        MediaJNI.instance().threadAvsCtr(cmd);
    }
}
