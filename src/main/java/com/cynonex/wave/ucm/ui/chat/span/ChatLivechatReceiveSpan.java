package com.cynonex.wave.ucm.ui.chat.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.wave.ucm.ui.chat.util.L;

/**
 * The "receive" link under a live chat nobody has taken yet: a tap takes the chat for the user.
 */
public class ChatLivechatReceiveSpan extends ClickableSpan {

    private static final String TAG = "ChatLivechatReceiveSpan";

    private final Context mContext;
    private final long mSessionId;

    public ChatLivechatReceiveSpan(Context context, long sessionId) {
        mContext = context.getApplicationContext();
        mSessionId = sessionId;
    }

    @Override
    public void onClick(@NonNull View widget) {
        L.d(TAG, "onClick sessionId: %d", mSessionId);
        IMSDK.instance(mContext).liveChatReceive(0, mSessionId);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The colour comes from the span set beside this one.
        ds.setUnderlineText(false);
    }
}
