/*
 * A clickable text span that acts on the prefix of its span string. Phone numbers and web links
 * are posted as events on the shared MessageBus, carrying the account and the simple class name of
 * the screen that shows them. A mailto address opens a send-to activity, but only when one
 * resolves. The Context is held weakly; once it is gone, "from" becomes an empty string and mail
 * taps do nothing. Drawing keeps or drops the base link colour according to hasRichColor, and
 * isUnderLine sets the underline.
 */
package com.cynonex.wave.ucm.ui.chat.span;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.cynonex.bus.MessageBus;
import com.cynonex.bus.MessageExtra;
import com.cynonex.wave.ucm.ui.chat.util.IMAccountCache;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.lang.ref.WeakReference;
import java.util.List;

public class URLClickSpan extends URLSpan {

    private static final String TAG = "URLClickSpan";

    /**
     * onClick reads only this string, not the URL handed to the superclass, so the two can differ.
     */
    public String span;
    /**
     * A weak reference, so a span kept by the text does not hold the screen's Context; get() may
     * return null once it is collected.
     */
    public WeakReference<Context> mContextReference;
    public int account;
    public boolean isUnderLine;
    public boolean hasRichColor;

    /**
     * Same as the full constructor, but the underline is off.
     */
    public URLClickSpan(Context context,int account, String url, String span,boolean hasRichColor) {
        this(context,account, url, span,false,hasRichColor);
    }

    public URLClickSpan(Context context,int account, String url, String span,boolean isUnderLin,boolean hasRichColor) {
        super(url);
        mContextReference = new WeakReference<>(context);
        this.span = span;
        this.account = account;
        this.isUnderLine = isUnderLin;
        this.hasRichColor = hasRichColor;
    }

    @Override
    public void onClick(View widget) {
        L.i(TAG, "URLClickSpanImpl span " + this.span);
        if (this.span.startsWith("tel:")) {
            // Number taps from an anonymous account are ignored without posting anything.
            if (IMAccountCache.newCache().isAnonymousAccount(this.account)) {
                L.w(TAG, "this is anonymous account");
                return;
            } else {
                L.i(TAG, "number: " + this.span.split(":")[1]);
                Context context = this.mContextReference.get();
                String from = null;
                if (context != null) {
                    from = context.getClass().getSimpleName();
                } else {
                    from = "";
                }

                // The whole span, "tel:" prefix included, is sent as "number", so listeners must
                // strip the prefix themselves.
                MessageExtra number = MessageExtra.newExtra()
                        .put("from", from)
                        .put("account", this.account)
                        .put("number", this.span)
                        .build();
                MessageBus.getDefault().post("text_message_number_click", number);
                return;
            }
        } else if (this.span.startsWith("mailto:")) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(span));
            try {

                Context context = this.mContextReference.get();
                if (context != null) {
                    PackageManager packageManager = context.getPackageManager();
                    // Matching only default-category activities means startActivity runs only when
                    // something can take the send-to intent; with no match the tap does nothing.
                    List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    L.d(TAG, "onClick: resolveInfoList size %d", resolveInfoList.size());
                    if (!resolveInfoList.isEmpty()) {
                        context.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, "onClick: %s", e);
            }

            L.d(TAG, "onClick: open email address");
            return;
        } else if (this.span.startsWith("http://") || this.span.startsWith("https://")) {
            Context context = this.mContextReference.get();
            String from = null;
            if (context != null) {
                from = context.getClass().getSimpleName();
            } else {
                from = "";
            }

            // Same payload shape as the number case, except the key is "url".
            MessageExtra url = MessageExtra.newExtra()
                    .put("from", from)
                    .put("account", this.account)
                    .put("url", this.span)
                    .build();
            MessageBus.getDefault().post("text_message_link_click", url);
            return;
        }
    }

    /**
     * Returns null either when the reference was never set or when the Context has been collected.
     */
    public Context getContext() {
        if (this.mContextReference != null) {
            return this.mContextReference.get();
        }
        return null;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // URLSpan's default sets the link colour and the underline. Skipping it keeps the existing
        // rich colour, and the underline is set afterwards in both cases, so isUnderLine always
        // wins.
        if (!hasRichColor) super.updateDrawState(ds);
        ds.setUnderlineText(isUnderLine);
    }
}
