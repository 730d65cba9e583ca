/*
 * Chrome client for vote web views; it adds nothing to BaseWebChromeClient.
 */
package com.cynonex.wave.ucm.ui.vote;

import com.cynonex.wave.ucm.ui.base.BaseWebChromeClient;

public class VoteWebChromeClient extends BaseWebChromeClient {
}
