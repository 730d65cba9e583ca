/*
 * Link-styled span whose click hands its target message to the re-edit listener, if one was given.
 */
package com.cynonex.chat.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.ui.chat.listener.OnChatMessageReEditListener;
import com.cynonex.chat.ui.R;
import com.cynonex.im.sdk.entity.HistoryMsg;

public class ReEditMessageSpan extends ClickableSpan {

    OnChatMessageReEditListener onChatMessageReEditListener;
    HistoryMsg.MessageItem targetMessage;
    Context mContext;
    public ReEditMessageSpan(Context mContext, HistoryMsg.MessageItem targetMessage, OnChatMessageReEditListener onChatMessageReEditListener) {
        super();
        this.mContext = mContext;
        this.targetMessage = targetMessage;
        this.onChatMessageReEditListener = onChatMessageReEditListener;
    }

    @Override
    public void onClick(@NonNull View view) {
        // Without a listener the click is ignored.
        if(onChatMessageReEditListener!=null) {
            onChatMessageReEditListener.onMessageReEdit(targetMessage);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super sets the link color and underline first; they are then replaced by the fixed
        // color, with no underline and no shadow.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(ActivityCompat.getColor(mContext, R.color.color_4C9BE6));
        ds.clearShadowLayer();
    }
}
