package com.cynonex.wave.ucm.ui.call;

import android.content.Context;
import android.util.AttributeSet;

import com.cynonex.wave.ucm.view.UCMTabView;
import com.cynonex.wavesdk.R;

/**
 * The dialer's header: the call history on the left tab, voicemail on the right.
 */
public class DialerTabView extends UCMTabView {

    public DialerTabView(Context context) {
        this(context, null);
    }

    public DialerTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLeftTitle(R.string.calls);
        setRightTitle(R.string.voice_mail);
    }

    /**
     * Selects the voicemail tab as a tap on it would.
     */
    public void showVoiceMail() {
        if (!isCurrentRight()) {
            mCallMissedView.performClick();
        }
    }

    /**
     * Selects the call-history tab as a tap on it would.
     */
    public void showCalls() {
        if (isCurrentRight()) {
            mCallAllView.performClick();
        }
    }
}
