/*
 * Makes a mention clickable and styles it as a link without underline. A click on a single-user
 * mention opens that user's contact details, looked up by id in the contact cache, while the "all"
 * mention does nothing. Whether details open depends on isAccountUser, the isEnableClick switch
 * and, for other users, whether ChatHelper reports the current account as cross-domain. Otherwise
 * a toast says no details are available.
 */
package com.cynonex.chat.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.cynonex.chat.util.ChatHelper;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;

public class AtUserClickableSpan extends ClickableSpan {

    public Context mContext;
    public boolean isAccountUser;
    public String at;
    public String atMessage;
    public boolean isAtMe;
    public boolean isEnableClick;

    private static final String TAG = AtUserClickableSpan.class.getSimpleName();

    public AtUserClickableSpan(@NonNull Context mContext, @NonNull String at, @NonNull String atMessage, boolean isAtMe, boolean isAccountUser, boolean isEnableClick) {
        this.mContext = mContext;
        this.at = at;
        this.atMessage = atMessage;
        this.isAtMe = isAtMe;
        this.isAccountUser = isAccountUser;
        this.isEnableClick = isEnableClick;
    }

    @Override
    public void onClick(@NonNull View view) {
        // For account users the isEnableClick switch is checked first; the cross-domain branch
        // below opens details without checking it.
        if (isAccountUser) {
            if (!isEnableClick) {
                L.w(TAG, "the account is not look detail");
                return;
            }
            if (!"all".equalsIgnoreCase(at)) {
                // Here at must hold a decimal id; any text other than "all" makes Long.parseLong
                // throw NumberFormatException.
                final long chatId = Long.parseLong(at);
                UCMContactAccount ucmContactAccount = ContactCache.newCache().getImAccounts().get(chatId);
                ContactDetailActivity.startContactDetail(mContext, ucmContactAccount);
            }
        } else if (ChatHelper.isMeRealCrossDomainAccount(mContext)) {
            if (!"all".equalsIgnoreCase(at)) {
                final long chatId = Long.parseLong(at);
                UCMContactAccount ucmContactAccount = ContactCache.newCache().getImAccounts().get(chatId);
                ContactDetailActivity.startContactDetail(mContext, ucmContactAccount);
            }
        } else {
            L.w(TAG, "this is anonymous account");
            Toast.makeText(mContext, mContext.getString(R.string.chat_user_no_detail), 0).show();
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint paint) {
        // super applies the link color and underline first, so the calls after it override them.
        super.updateDrawState(paint);
        paint.setColor(ActivityCompat.getColor(mContext, R.color.color_4C9BE6));
        paint.setUnderlineText(false);
        paint.clearShadowLayer();
    }
}
