/*
 * Styles a user's name in chat as a link without underline. A click opens the contact details of
 * the user with chatId, found in the contact cache, for account users or when ChatHelper reports
 * the current account as cross-domain. Anyone else gets a short toast saying no details are
 * available, and a warning is logged.
 */
package com.cynonex.chat.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;

public class ChatUserClickSpan extends ClickableSpan {
    private static final String TAG = ChatUserClickSpan.class.getSimpleName();

    public Context mContext;
    public long chatId;
    public boolean isAccountUser;
    public ChatUserClickSpan(@NonNull Context mContext, long chatId, boolean isAccountUser) {
        this.mContext = mContext;
        this.chatId = chatId;
        this.isAccountUser = isAccountUser;
    }

    @Override
    public void onClick(@NonNull View view) {
        L.i(TAG, "chatId: %d", chatId);
        if (isAccountUser) {
            // There is no click switch here: account users get the details screen on every click.
            UCMContactAccount ucmContactAccount = ContactCache.newCache().getImAccounts().get(chatId);
            ContactDetailActivity.startContactDetail(mContext, ucmContactAccount);
        } else if (ChatHelper.isMeRealCrossDomainAccount(mContext)) {
            UCMContactAccount ucmContactAccount = ContactCache.newCache().getImAccounts().get(chatId);
            ContactDetailActivity.startContactDetail(mContext, ucmContactAccount);
        } else {
            L.w(TAG, "this is anonymous account");
            Toast.makeText(mContext, mContext.getString(R.string.chat_user_no_detail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint paint) {
        // super sets the link color and underline first; the lines after it replace the color,
        // drop the underline and clear any shadow.
        super.updateDrawState(paint);
        paint.setUnderlineText(false);
        paint.setColor(ActivityCompat.getColor(mContext, R.color.color_4C9BE6));
        paint.clearShadowLayer();
    }
}
