/*
 * Listener told which User's video was long-pressed by OnVideoTouchListener.
 */
package com.cynonex.wave.ucm.ui.phone.sfu2;

import com.cynonex.wave.ucm.bean.xml.User;

public interface OnVideoLongClickListener {
    void onLongClick(User user);
}
