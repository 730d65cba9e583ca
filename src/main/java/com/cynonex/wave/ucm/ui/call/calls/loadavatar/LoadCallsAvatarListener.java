/*
 * Called on the main thread after a batch of call avatars has been processed.
 */
package com.cynonex.wave.ucm.ui.call.calls.loadavatar;

public interface LoadCallsAvatarListener {

  void onAvatarLoaded();
}
