/*
 * Handles a click on a link or phone number found in a message. Web links open through ACTION_VIEW
 * for any user. Other text is acted on only for account users, and only when it fully matches the
 * phone number pattern, in which case it goes to the message click listener.
 */
package com.cynonex.chat.span;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.cynonex.chat.listener.OnChatMessageClickListener;
import com.cynonex.chat.util.EmojiUtil;
import com.cynonex.chat.util.L;

public class PhoneNumberClickSpan extends ClickableSpan {

    private static final String TAG = PhoneNumberClickSpan.class.getSimpleName();

    public OnChatMessageClickListener onChatMessageClickListener;
    public Context mContext;
    public String span;
    public boolean isAccountUser;

    public PhoneNumberClickSpan(@NonNull Context mContext, @NonNull String span, boolean isAccountUser,
                                OnChatMessageClickListener onChatMessageClickListener) {
        this.mContext = mContext;
        this.span = span;
        this.isAccountUser = isAccountUser;
        this.onChatMessageClickListener = onChatMessageClickListener;
    }

    @Override
    public void onClick(@NonNull View view) {
        L.i(TAG, "ClickSpanImpl span " + span);
        if (span.startsWith("http://") || span.startsWith("https://")) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(span));
            mContext.startActivity(intent);
        } else if (!isAccountUser) {
            L.w(TAG, "this is anonymous account");
        } else if (EmojiUtil.patternPhoneNumbers.matcher(span).matches()) {
            if (onChatMessageClickListener != null) {
                onChatMessageClickListener.onChatMessageClick(span);
            }
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Keeps the default link color from super but removes the underline and shadow.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }
}
