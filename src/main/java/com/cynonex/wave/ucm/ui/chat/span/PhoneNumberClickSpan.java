package com.cynonex.wave.ucm.ui.chat.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.cynonex.bus.MessageBus;
import com.cynonex.bus.MessageExtra;
import com.cynonex.wave.ucm.ui.chat.model.MessageEvent;
import com.cynonex.wave.ucm.ui.chat.util.IMAccountCache;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.lang.ref.WeakReference;

/**
 * A phone number in a message. A tap is posted as "text_message_number_click" on both buses, for
 * the screen showing the message to offer the call.
 */
public class PhoneNumberClickSpan extends ClickableSpan {

    private static final String TAG = "PhoneNumberClickSpan";

    private final WeakReference<Context> mContextReference;
    private final int account;
    private final String number;
    private final boolean hasRichColor;

    public PhoneNumberClickSpan(Context context, int account, String number, boolean hasRichColor) {
        this.mContextReference = new WeakReference<>(context);
        this.account = account;
        this.number = number;
        this.hasRichColor = hasRichColor;
    }

    @Override
    public void onClick(@NonNull View widget) {
        L.i(TAG, "onClick number: %s", number);
        // Anonymous accounts may not dial, so the click is dropped.
        if (IMAccountCache.newCache().isAnonymousAccount(account)) {
            L.w(TAG, "this is anonymous account");
            return;
        }
        Context context = mContextReference.get();
        String from = context != null ? context.getClass().getSimpleName() : "";
        MessageExtra extra = MessageExtra.newExtra()
                .put("from", from)
                .put("account", account)
                .put("number", number)
                .build();
        MessageBus.getDefault().post("text_message_number_click", extra);

        MessageEvent event = new MessageEvent("text_message_number_click");
        event.setObj(number);
        event.getExtra().put("from", from);
        event.getExtra().put("account", account);
        com.cynonex.wave.ucm.ui.chat.model.MessageBus.getDefault().post(event);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // With rich color the text keeps its own color; no underline either way.
        if (!hasRichColor) {
            super.updateDrawState(ds);
        }
        ds.setUnderlineText(false);
    }
}
