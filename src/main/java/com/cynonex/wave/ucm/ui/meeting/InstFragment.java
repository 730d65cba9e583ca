package com.cynonex.wave.ucm.ui.meeting;

import android.os.Bundle;

/**
 * The instant meeting screen opened from the meeting list, where audio or video is still to be
 * chosen: InstantFragment with type 2 (neither fixed).
 */
public class InstFragment extends InstantFragment {

    public InstFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        setArguments(bundle);
    }
}
