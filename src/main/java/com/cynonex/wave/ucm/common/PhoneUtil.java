/*
 * Utility calls that add, configure and remove SIP accounts in native nvram storage.
 * registerAccount turns a login response into a SIP server address, a transport and a set of
 * per-account nvram flags and codec slots. It then builds an Account and hands it to
 * AccountManager, restarting the stack now or queuing the restart. Every per-account array in
 * AccountService is indexed by the account slot, so an out-of-range index throws before anything
 * is stored for that key.
 */
package com.cynonex.wave.ucm.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cynonex.wave.ucm.account.Account;
import com.cynonex.wave.ucm.account.AccountManager;
import com.cynonex.wave.ucm.account.AccountService;
import com.cynonex.wave.ucm.bean.json.LoginEntity;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.jni.NvramJNI;
import com.cynonex.wave.ucm.jni.PhoneJNI;
import com.cynonex.wave.ucm.network.HttpManager;
import com.garnelio.common.Utils;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.event.PhoneEventHandler;
import com.garnelio.phone.manager.PhoneService;
import com.garnelio.settings.Settings;

public class PhoneUtil {
    private static final String TAG = "PhoneUtil";

    private static final String PCMU_VALUE = "0";

    private static final String PCMA_VALUE = "8";
    private static final String G722_VALUE = "9";

    private static final String G726_VALUE = "2";

    private static final String G729_VALUE = "18";

    private static final String ILBC_VALUE = "97";

    private static final String GSM_VALUE = "3";
    private static final String OPUS_VALUE = "123";

    /**
     * Order matters: registerAccount writes these entries to consecutive nvram keys, so the first
     * entry lands on the account's audio_settings key itself and the rest follow one per key.
     */
    private static final String[] AUDIO_ARRAY = new String[]{OPUS_VALUE, PCMU_VALUE, PCMA_VALUE,
            G722_VALUE, G726_VALUE, G729_VALUE, ILBC_VALUE, GSM_VALUE};


    /**
     * Within this class only the first entry is read, as the video image size stored at
     * registration.
     */
    private static final String[] VIDEO_IMAGE_SIZE_VALUES = new String[]{"9", "1", "5", "0", "6",
            "4"};


    /**
     * Removes the account in the given slot, where -1 stands for no slot. Slot 0 also stops the
     * foreground phone service, even when that slot held no account.
     */
    public static void removeAccount(int accountIndex, Context context) {
        UCMLog.d(TAG, "removeAccount ++++" + accountIndex);
        AccountManager manager = AccountManager.instance();
        // The -1 check guards the array lookup, which would otherwise throw
        // ArrayIndexOutOfBoundsException.
        Account account = accountIndex != -1 ? manager.getAccounts()[accountIndex] : null;
        if (account != null && accountIndex != -1) {
            manager.removeAccount(context, accountIndex, account);
        }
        if (accountIndex == 0) {
            PhoneService.stopForegroundService(context);
        }
    }

    /**
     * Registration runs in a fixed order: clear cached identity, store the push token, resolve
     * name, server and transport, write nvram settings, build and save the Account, then set the
     * ringtone and broadcast the change. The transport starts as TLS and switches to TCP only when
     * a TCP address or port is what gets used.
     */
    public static void registerAccount(
            int accountIndex, Context context, LoginEntity loginEntity, boolean addAccessKey) {
        UCMLog.d(TAG, "registerAccount accountIndex : " + accountIndex);
        // Slot 0 is the user's own account, so the contact cache's me-account entry is cleared
        // before it is rebuilt.
        if (accountIndex == 0) {
            ContactCache.newCache().clearMeAccount();
        }

        String pushToken = SharePreferenceUtil.getPushToken(context);

        UCMLog.d(TAG, "registerAccount push token: " + (TextUtils.isEmpty(pushToken) ? "empty" : "set"));

        // The push token and the pushkit flag are written only when a token exists, so any earlier
        // values stay in place when the token is empty.
        if (!TextUtils.isEmpty(pushToken)) {
            NvramJNI.nvramSet("gs_appid", pushToken);
            NvramJNI.nvramSet("pushkit", "1");
        }

        UCMLog.d(TAG, "registerAccount :" + loginEntity);
        String sip = "";
        String transportType = TRANS_TLS;
        String password = loginEntity.getSecret();

        // Falls back from first plus last name, ordered by Common.isChinese(), to the full name,
        // and later to the extension if both are empty.
        String displayName =
                Common.getFullName(
                        Common.isChinese(),
                        loginEntity.getFirst_name(),
                        loginEntity.getLast_name());

        if (TextUtils.isEmpty(displayName)) {
            displayName = loginEntity.getFullname();
        }

        String sipUserID = loginEntity.getExtension();
        String sipAuthID = loginEntity.getAuthid();

        String rootAddresses = HttpManager.instance(context).getRootAddr(accountIndex);
        Uri uri = Uri.parse(rootAddresses);
        // Explicit addresses from the login response win, and a TLS address is preferred over a
        // TCP one. The final else cannot be reached, because the outer check already requires one
        // of the two addresses.
        if (!TextUtils.isEmpty(loginEntity.getTls_addr()) || !TextUtils.isEmpty(
                loginEntity.getTcp_addr())) {
            if (!TextUtils.isEmpty(loginEntity.getTls_addr())) {
                sip = loginEntity.getTls_addr();
            } else if (!TextUtils.isEmpty(loginEntity.getTcp_addr())) {
                sip = loginEntity.getTcp_addr();
                transportType = TRANS_TCP;
            } else {
                sip = uri.getHost() + ":5061";
            }
        } else {
            String sipServer = uri.getHost();
            boolean isIPV6 = Utils.isIPv6Address(sipServer);


            rootAddresses = HttpManager.instance(context).getRootAddr(accountIndex);
            if (rootAddresses.contains("]") && (rootAddresses.startsWith("https://[")
                                                || rootAddresses.startsWith("http://["))) {
                sipServer = rootAddresses.replaceFirst("https://", "").replaceFirst(
                        "http://", "").split("]")[0] + "]";
                isIPV6 = true;
            }
            UCMLog.d(TAG, "registerAccount  isIPV6 : " + isIPV6);
            UCMLog.d(TAG, "registerAccount  sipServer : " + sipServer);
            // IPv6 hosts use the tls6/tcp6 ports and IPv4 hosts the tls/tcp ports. In both cases
            // an empty TLS port falls to TCP, and with neither port set the address gets port 5061
            // and keeps TLS.
            if (isIPV6) {
                if (!TextUtils.isEmpty(loginEntity.getTls6_port())) {
                    sip = sipServer + ":" + loginEntity.getTls6_port();
                } else if (!TextUtils.isEmpty(loginEntity.getTcp6_port())) {
                    sip = sipServer + ":" + loginEntity.getTcp6_port();
                    transportType = TRANS_TCP;
                } else {
                    sip = sipServer + ":5061";
                }
            } else {
                if (!TextUtils.isEmpty(loginEntity.getTls_port())) {
                    sip = sipServer + ":" + loginEntity.getTls_port();
                } else if (!TextUtils.isEmpty(loginEntity.getTcp_port())) {
                    sip = sipServer + ":" + loginEntity.getTcp_port();
                    transportType = TRANS_TCP;
                } else {
                    sip = sipServer + ":5061";
                }
            }
        }

        UCMLog.d(TAG, "sip       :" + sip);
        UCMLog.d(TAG, "transType       :" + transportType);

        if (TextUtils.isEmpty(displayName)) {
            displayName = sipUserID;
        }

        // An empty auth ID is replaced by the extension, because registration needs both.
        if (sipUserID != null && !sipUserID.isEmpty() && (sipAuthID == null || sipAuthID.isEmpty())) {
            sipAuthID = sipUserID;
        }

        AccountManager manager = AccountManager.instance();


        // These per-slot feature flags are forced on at every registration, overwriting any
        // earlier user choice for this slot.
        Settings.setNvram(AccountService.ENABLE_100REL[accountIndex], "1");

        Settings.setNvram(AccountService.GS_FEC[accountIndex], "1");
        Settings.setNvram(AccountService.VIDEO_FEC_PAYLOAD[accountIndex], "120");

        Settings.setNvram(AccountService.DTMF_SETTINGS_IN_AUDIO_NVRAM[accountIndex], "1");
        Settings.setNvram(AccountService.DTMF_SETTINGS_RFC2833_NVRAM[accountIndex], "1");
        Settings.setNvram(AccountService.DTMF_SETTINGS_SIP_INFO_NVRAM[accountIndex], "1");

        Settings.setNvram(AccountService.ENCRYPTION_SETTINGS_NVRAM[accountIndex], "1");

        Settings.setNvram(AccountService.SILENCE_SUPPRESSION[accountIndex], "1");

        Settings.setNvram("fec_version", "1");

        String index = AccountManager.instance().getKey("audio_settings", accountIndex);
        UCMLog.d(TAG, "audioKey :" + index);
        // The audio_settings key is a numeric nvram id; if it were 100, keys 100 to 107 would
        // receive the eight AUDIO_ARRAY values in order. A non-numeric key makes parseInt throw
        // NumberFormatException partway through the settings.
        for (int i = 0; i < AUDIO_ARRAY.length; i++) {
            Settings.setNvram(String.valueOf(Integer.parseInt(index) + i), AUDIO_ARRAY[i]);
        }


        Settings.setNvram(manager.getKey("transport_protocol", accountIndex), transportType);
        UCMLog.d(TAG, "aaaaaaaaaaaaaaaaaaa :" + accountIndex);

        Settings.setNvram(AccountService.DEMO_IMAGE_SIZE[accountIndex], "10");
        Settings.setNvram(AccountService.VIDEO_IMAGE_SIZE[accountIndex], VIDEO_IMAGE_SIZE_VALUES[0]);

        // The session name is stored as the instance only for servers that isUCMFp14 accepts;
        // otherwise an empty instance clears any previous value.
        String instance =
                HttpManager.instance(context).isUCMFp14(accountIndex) ?
                        loginEntity.getSession_name() :
                        "";
        PhoneUtil.setInstance(accountIndex, instance);

        Account account = new Account(accountIndex, displayName);
        account.setSipUserID(sipUserID);
        account.setSipAuthID(sipAuthID);
        account.setSipServer(sip);
        account.setSipAuthPassword(password);
        account.setActive(true);

        account.setVoiceMailUserID("");
        account.setDisplayName(displayName);

        Settings.setNvram(AccountService.RFC_SUPPORT[accountIndex], "1");

        Settings.setNvram(AccountService.VIDEO_PROFILE_TYPE[accountIndex], "3");

        // If the stack cannot restart now, updateAccount is told so and the slot is queued in
        // UCMConfig for a later restart instead.
        boolean canRestartStack = LineStatusBase.instance().canRestartStack(accountIndex);

        manager.updateAccount(accountIndex, account, true, context, canRestartStack);

        if (!canRestartStack) {
            UCMConfig.instance().addAccountRestartStack(accountIndex);
        }

        manager.setRingtone(
                accountIndex, android.provider.Settings.System.DEFAULT_RINGTONE_URI.toString());

        // setPackage keeps the account-changed broadcast inside this app.
        Intent intent = new Intent("com.cynonex.wave.sdk.action.account.changed");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Values stored under the transport_protocol key; registerAccount itself only produces TLS or
     * TCP.
     */
    public static final String TRANS_UDP = "0";
    public static final String TRANS_TCP = "1";
    public static final String TRANS_TLS = "2";

    /**
     * Sends the config-updated event before the per-account restart, so the native side sees the
     * new settings when the stack comes back up.
     */
    public static void restartStack(int accountIndex) {
        UCMLog.d(TAG, "restart_stackvvv " + accountIndex);
        PhoneJNI.instance().handleGuiEvent("cfupdated");
        PhoneJNI.instance().handleGuiEvent("restart_stack", accountIndex);
    }

    /**
     * Reads the nvram key held in column 2 of this slot's row in ACCOUNT_NVRAM.
     */
    public static String getServer(int accountIndex) {
        return NvramJNI.nvramGet(AccountService.ACCOUNT_NVRAM[accountIndex][2]);
    }

    /**
     * Unlike registerAccount, this writes the token unconditionally and then raises phone event
     * 61.
     */
    public static void setPush(String token) {

        Settings.setNvram("gs_appid", token);
        Settings.setNvram("pushkit", "1");
        PhoneEventHandler.handleEvent(61);

        UCMLog.i(TAG, " restart sip stack");
    }

    public static final String SIP_LOG_NVRAM = "1387";
    public static final String SIP_LOG_SAVE_PERIOD_NVRAM = "sip_log_retention_period";
    public static final String PERIOD_MODE2 = "7";
    private static final String PERIOD_MODE1 = "3";

    /**
     * The value is stored under the key gs_instance_ followed by the slot number; an empty string
     * blanks it.
     */
    public static void setInstance(int accountIndex, String instance) {
        UCMLog.d(TAG, "setInstance index:" + accountIndex + ", instance : " + instance);
        Settings.setNvram("gs_instance_" + accountIndex, instance);
    }
}
