/*
 * Makes an @-mention in a chat message clickable and keeps the mention's data. A click opens the
 * contact detail page for the mentioned user, whose account is looked up by numeric id in the
 * contact cache. An "all" mention opens nothing. For an anonymous account, the page opens only if
 * the current user is a real cross-domain account; otherwise a toast is shown. The string getters
 * return "" in place of null.
 */
package com.cynonex.wave.ucm.ui.chat.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.IMAccountCache;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;
import com.cynonex.wavesdk.R;

public class AtUserClickableSpan extends ClickableSpan {

	private static final String TAG = AtUserClickableSpan.class.getSimpleName();

	Context mContext;
	HistoryMsg.MessageItem item;
	String atUserId;
	String username;
	String sendAt;
	String showAt;
	int account;

	public AtUserClickableSpan(Context context, int account, HistoryMsg.MessageItem item,
							   String atUserId, String username, String sendAt, String showAt) {
		mContext = context;
		this.item = item;
		this.atUserId = atUserId;
		this.username = username;
		this.sendAt = sendAt;
		this.showAt = showAt;
		this.account = account;
	}

	@Override
	public void onClick(View widget) {
		// 打开详情页面
		IMAccountCache imAccountCache = IMAccountCache.newCache();

		// Anonymous accounts need the extra cross-domain check. Other accounts go straight to the
		// lookup below.
		if(imAccountCache.isAnonymousAccount(account)) {
			if(ChatHelper.isMeRealCrossDomainAccount(mContext)) {
				// 当前是真实账号
				if(!"all".equalsIgnoreCase(atUserId)) {
					// The id is turned into a long and used as the key into the cached IM
					// accounts. The result is passed as-is to the detail page.
					long atUserIdLong = ContactHelper.safeLong(atUserId);
					UCMContactAccount xmAccount = ContactCache.newCache().getImAccounts().get(atUserIdLong);
					ContactDetailActivity.startContactDetail(mContext, account, xmAccount);
				}
			} else {
				// 当前是匿名账号，弹框提示
				L.w(TAG, "this is anonymous account");

				Toast.makeText(mContext, mContext.getString(R.string.chat_user_no_detail), Toast.LENGTH_SHORT).show();
			}
		} else {
			// Same lookup as the anonymous branch, without the cross-domain check. The match
			// against "all" ignores case.
			if(!"all".equalsIgnoreCase(atUserId)) {
				long atUserIdLong = ContactHelper.safeLong(atUserId);
				UCMContactAccount xmAccount = ContactCache.newCache().getImAccounts().get(atUserIdLong);
				ContactDetailActivity.startContactDetail(mContext, account, xmAccount);
			}
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Keeps the parent's link styling but drops the underline and the shadow.
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
		ds.clearShadowLayer();
	}

	public String getAtUserId() {

		// Returns "" rather than null, so callers can concatenate or compare without a null check.
		return atUserId == null ? "" : atUserId;
	}

	public String getUsername() {
		return username == null ? "" : username;
	}

	public String getSendAt() {
		return sendAt == null ? "" : sendAt;
	}

	public String getShowAt() {
		return showAt == null ? "" : showAt;
	}

	public Context getmContext() {
		return mContext;
	}

	public int getAccount() {
		return account;
	}

	public HistoryMsg.MessageItem getItem() {
		return item;
	}
}
