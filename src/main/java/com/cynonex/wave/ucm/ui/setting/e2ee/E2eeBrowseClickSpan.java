/*
 * Makes a span of text clickable so that a tap opens its stored link in a browser, and draws that
 * text in a fixed colour resource with no underline or shadow.
 */
package com.cynonex.wave.ucm.ui.setting.e2ee;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

public class E2eeBrowseClickSpan extends ClickableSpan {

    public static final String TAG = "E2eeBrowseClickSpan";
    Context mContext;
    String browseLink;

    public E2eeBrowseClickSpan(Context ctx, String link) {
        mContext = ctx;
        browseLink = link;
    }

    @Override
    public void onClick(View widget) {
        L.d(TAG, "e2ee learn more");
        Common.openBrowser(mContext, browseLink);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        // The base ClickableSpan draw state turns the underline on, so this must run after
        // super.updateDrawState or the underline would come back.
        ds.setUnderlineText(false);
        ds.setColor(ActivityCompat.getColor(mContext, R.color.color_2286F0));
        ds.clearShadowLayer();
    }
}
