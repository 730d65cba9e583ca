/*
 * Shows one contact's detail fragment, built from the "account", "contact" and "livechatVisitor"
 * extras. showLiveChat fetches a live-chat visitor's info and turns it into an account before
 * launching. The startContactDetail overloads check config, contact flags and overlay permission
 * before launching, except the UCMContactInfo one. ContactController calls addFragment to stack
 * further detail or department fragments in the same container.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.LivechatVisitorInfo;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.util.CheckOverlayWindowPermission;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wavesdk.R;

public class ContactDetailActivity extends BaseActivity {

    public static final String TAG = "ContactDetailActivity";

    public static void showLiveChat(Context context, String visitorId) {
        // The response is turned into a UCMContactAccount flagged as a live-chat visitor and
        // passed to this activity.
        new IMRequest.Builder<LivechatVisitorInfo>()
                .with(context)
                .account(0)
                .action("getVisitorInfo")
                .response(LivechatVisitorInfo.class)
                .showFailedToast(true)
                .showErrorToast(true)
                .onRequestCallback(() -> IMSDK.instance(context).liveChatVisitorInfo(0, 0L, visitorId, 1))
                .onResponseCallback((success, response) -> {
                    L.d(TAG, "toLivechat response: %b", success);
                    // A failed request or a null result ends here without opening anything.
                    if (!success) return;
                    LivechatVisitorInfo visitorInfo = response.getResult();
                    if (visitorInfo == null) return;
                    UCMContactAccount account = new UCMContactAccount();
                    String name;
                    // TextUtils.isEmpty is true for both null and "", so either falls back to the
                    // user name.
                    if (TextUtils.isEmpty(visitorInfo.getFullName())) {
                        name = visitorInfo.getUserName();
                    } else {
                        name = visitorInfo.getFullName();
                    }
                    account.setPhoneNumber(visitorInfo.getPhoneNumber());
                    account.setFirstName(name);
                    account.setEmail(visitorInfo.getEmail());
                    account.setLivechatName(visitorInfo.getLiveChatName());
                    // This account type and the livechatVisitor extra are both passed on to the
                    // fragment in onCreate.
                    account.setAccount_type("account_livechat_visitor");
                    Intent intent = new Intent(context, ContactDetailActivity.class);
                    intent.putExtra("account", account);
                    intent.putExtra("livechatVisitor",  true);
                    context.startActivity(intent);
                })
                .build()
                .send();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would show a duplicate.
        if (savedInstanceState != null) return;
        UCMContactAccount account = getIntent().getParcelableExtra("account");
        UCMContactInfo contact = getIntent().getParcelableExtra("contact");
        boolean livechatVisitor = getIntent().getBooleanExtra("livechatVisitor", false);
        // Any extra may be missing: the account and contact then arrive as null and the flag as
        // false.
        UCMContactDetailFragment fragment = UCMContactDetailFragment.newInstance(account, contact, livechatVisitor);
        addFragment(fragment, false);
    }

    /**
     * The fragment is added over the container's current content, not in place of it. With
     * isPushBackStack, Back removes it again. commitAllowingStateLoss avoids an exception when
     * called after state is saved.
     */
    public void addFragment(Fragment fragment, boolean isPushBackStack) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.container, fragment);
        if (isPushBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    public static void startContactDetail(Context context, UCMContactAccount account) {
        startContactDetail(context, 0, account);
    }

    /**
     * The checks run in order. Under the WaveSDK config it returns silently. A null account while
     * the chat account is 0 shows the deactivated toast. An enabled contact with enableContact ==
     * 1, or the user's own account, passes. If the overlay permission request returns true, it
     * returns without launching. Every other case shows the "no detail" toast.
     */
    public static void startContactDetail(Context context, int requestPermissionCode, UCMContactAccount account) {
        if (UCMConfig.instance().isWaveSDK()) return;
        if (account == null && ChatManager.newInstance().getChatAccount() == 0) {
            Toast.makeText(context, context.getString(R.string.chat_user_deactivate), Toast.LENGTH_SHORT).show();
            return;
        }
        if ((ContactHelper.isEnabled(account) && account.getEnableContact() == 1) || ContactHelper.isMe(account)) {
            if (CheckOverlayWindowPermission.requestOverlayWindowPermission(context, requestPermissionCode)) {
                L.d(TAG, "startContactDetail request overlay window permission ");
                return;
            }

            Intent intent = new Intent(context, ContactDetailActivity.class);
            intent.putExtra("account", account);
            context.startActivity(intent);
            return;
        }
        Toast.makeText(context, context.getString(R.string.chat_user_no_detail), Toast.LENGTH_SHORT).show();
    }

    /**
     * This overload skips every check in the account overload and launches directly.
     */
    public static void startContactDetail(Context context, UCMContactInfo contact) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("contact", contact);
        context.startActivity(intent);
    }
}
