/*
 * Source-only int constants naming where a forward began; ForwardHelper and ForwardTask compare
 * them with ForwardExtra.getForwardedSource().
 */
package com.cynonex.wave.ucm.ui.chat.forward;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ForwardedSources {
    int SOURCES_CHAT_MESSAGE = 0;

    int SOURCES_CHAT_FAV_MESSAGE = 1;

    int SOURCE_CHAT_DOWNLOAD_FILE = 3;


    int SOURCE_HISTORY_CONF_CHAT_MESSAGES = 4;

    int SOURCE_LIVE_CHAT_TRANSFER = 5;

    int SOURCE_SHARE = 6;

    int SOURCE_CHAT_IMAGE_VIEWER = 7;

    int SOURCE_CHAT_VOTE_QUESTIONNAIRE = 8;
}
