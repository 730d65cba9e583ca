/*
 * Clickable text span that forwards taps to an end-to-end encryption key reset listener and draws
 * its text in a fixed colour with no underline or shadow.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter.impl;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.ui.chat.listener.OnChatE2eeSecretResetListener;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

public class E2eeRestKeyClickSpan extends ClickableSpan {

    public static final String TAG = "E2eeBrowseClickSpan";

    OnChatE2eeSecretResetListener listener;

    Context mContext;

    public E2eeRestKeyClickSpan(Context context, OnChatE2eeSecretResetListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        L.d(TAG, "e2ee learn more");
        // With a null listener, a tap only logs.
        if (listener != null)
            listener.onE2eeRestClick();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after super, which applies the link colour and underline, so these settings
        // override those defaults.
        ds.setUnderlineText(false);
        ds.setColor(ActivityCompat.getColor(mContext, R.color.color_2286F0));
        ds.clearShadowLayer();
    }
}
