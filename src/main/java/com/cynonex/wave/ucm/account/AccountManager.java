/*
 * Gives callers one shared access point to account data, with reads and writes delegated to an
 * AccountService and per-account settings looked up in NVRAM. instance() must be used to obtain
 * the object, since the constructor is private. Changes that affect the native phone stack are
 * followed by PhoneJNI gui events: "cfupdated", plus "restart_stack" with the account id when a
 * restart is wanted. Setting lookups turn a settings name into a key array from AccountService,
 * then index that array by account id. The default account id is kept in shared preferences. A
 * listener added by addAccountStatuslistner turns native register-status signals into broadcasts
 * limited to the app's own package, and sets a default account on the first signal that arrives
 * while none is stored.
 */
package com.cynonex.wave.ucm.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.NvramJNI;
import com.cynonex.wave.ucm.jni.PhoneJNI;
import com.garnelio.common.Log;

/**
 * AccountManager Help accessing to accounts' data
 *
 */
public class AccountManager {
    /**
     * registered
     */
    public static final int REGISTERED = 2;
    /**
     * unregistered
     */
    public static final int UNREGISTERED = 3;
    /**
     * accounts' status key
     */
    public static final String REGISTER_STATUS = "status";
    /**
     * register status change signal' key
     */
    public static final String SIG_REGISTER_STATUS = "status";

    /**
     * Intent extra key that carries the account id, both in the default-account broadcast and in
     * the account-changed broadcast.
     */
    public static final String ACCOUNT_ID = "account_id";

    /**
     * isAccountsFull compares the written-account count against this value.
     */
    public static final int ACCOUNTS_MAXIMUM = 6;

    /**
     * Shared-preference key under which setDefaultAccount stores the id and getDefaultAccountID
     * reads it.
     */
    public static final String PREFERENCE_DEFAULT_ACCOUNT = "default_account";
    private static final String TAG = "AccountManager";

    /**
     * Holds the single instance; it stays null until the first call to instance().
     */
    private static AccountManager mAccountManager = null;

    /**
     * Property names for an account's main record; besides the advance columns it also includes
     * the ringtone and call-forward names from AccountPreferenceColumn.
     */
    public static String[] AccountAdvanceProperties = {
            AccountAdvanceColumn.ACTIVE,
            AccountAdvanceColumn.ACCOUNT_NAME,
            AccountAdvanceColumn.SIP_SERVER,
            AccountAdvanceColumn.OUTBOUND_PROXY,
            AccountAdvanceColumn.SIP_USER_ID,
            AccountAdvanceColumn.SIP_AUTH_ID,
            AccountAdvanceColumn.SIP_AUTH_PASSWORD,
            AccountAdvanceColumn.VOICE_MAIL_USER_ID,
            AccountAdvanceColumn.DISPLAY_NAME,
            AccountAdvanceColumn.SCA_ENABLE,
            AccountAdvanceColumn.BARGEIN_ENABLE,
            AccountAdvanceColumn.REGISTERED,
            AccountAdvanceColumn.ID,
            AccountPreferenceColumn.RINGTONE, AccountPreferenceColumn.CALL_FORWARD
    };

    public static String[] AccountPreferenceProperties = {
            AccountPreferenceColumn.RINGTONE,
            AccountPreferenceColumn.AUTO_ANSWER,
            AccountPreferenceColumn.CALL_FORWARD,
            AccountPreferenceColumn.UNCONDITIONAL,
            AccountPreferenceColumn.UNCONDITIONAL_TO,
            AccountPreferenceColumn.BY_CONDITION,
            AccountPreferenceColumn.BUSY_TO,
            AccountPreferenceColumn.NO_ANSWER_TO,
            AccountPreferenceColumn.NO_ANSWER_TIMEOUT,
            AccountPreferenceColumn.BY_TIME,
            AccountPreferenceColumn.STARTING_TIME,
            AccountPreferenceColumn.ENDING_TIME,
            AccountPreferenceColumn.IN_TIME_TO,
            AccountPreferenceColumn.OUT_TIME_TO
    };

    public static String[] AccountBsCallCenterProperties = {
            AccountBsCallCenterColumn.AGENT_STATUS,
            AccountBsCallCenterColumn.AGENT_CODE,
            AccountBsCallCenterColumn.HOTEL_GUEST_ADDR,
            AccountBsCallCenterColumn.HOTEL_NONCE,
            AccountBsCallCenterColumn.HOTEL_RESULT,
            AccountBsCallCenterColumn.HOTEL_TIME,
            AccountBsCallCenterColumn.CALL_CENTER_NUMBER,
            AccountBsCallCenterColumn.CALL_CENTER_NAME,
            AccountBsCallCenterColumn.CALL_CENTER_STATUS,
            AccountBsCallCenterColumn.CALL_INFO_WAIT_TIME,
            AccountBsCallCenterColumn.CALL_INFO_USER_NAME,
            AccountBsCallCenterColumn.CALL_INFO_CENTER_NAME,
            AccountBsCallCenterColumn.CALL_INFO_SESSION_NUMBER,
            AccountBsCallCenterColumn.CALL_INFO_MAX_TIME
    };

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AccountManager instance() {
        if (mAccountManager == null) {
            mAccountManager = new AccountManager();
        }
        return mAccountManager;
    }

    /**
     * Every account read and write in this class goes through this one service object.
     */
    private AccountService mService = new AccountService();

    /**
     * Account ID maps index of handl
     */
    public interface AccountID {
        /**
         * Zero-based ids; they also serve as the index into each NVRAM key array returned by the
         * getXxxKeys methods.
         */
        int ACCOUNT_1 = 0;
        int ACCOUNT_2 = 1;
        int ACCOUNT_3 = 2;
        int ACCOUNT_4 = 3;
        int ACCOUNT_5 = 4;
        int ACCOUNT_6 = 5;
    }

    /**
     * Used for settings
     */
    public interface AccountSettingsName {
        String RINGTONE = "ringtone";
        String DIALING_PREFIX = "dialing_prefix";
        String DIALKEY = "dial_key";
        String DIALPLAN = "dialplan";
        String SIP_PORT = "sip_port";
        String TRANSPORT_PROTOCOL = "transport_protocol";
        String DTMF_SETTINGS_IN_AUDIO = "dtmf_settings_in_audio";
        String DTMF_SETTINGS_RFC2833 = "dtmf_settings_rfc2833";
        String DTMF_SETTINGS_SIP_INFO = "dtmf_settings_sip_info";
        String DTMF_SETTINGS = "dtmf_settings";
        String AUDIO_SETTINGS = "audio_settings";
        String VEDIO_SETTINGS = "vedio_settings";
        String ENCRYPTION_SETTINGS = "encryptioin_settings";
    }

    /**
     * accounts record interface
     */
    public interface AccountAdvanceColumn {
        String ACTIVE = "active";
        String ACCOUNT_NAME = "Account_Name";
        String SIP_SERVER = "SIP_Server";
        String OUTBOUND_PROXY = "Outbound_Proxy";
        String SIP_USER_ID = "SIP_User_ID";
        String SIP_AUTH_ID = "SIP_Auth_ID";
        String SIP_AUTH_PASSWORD = "SIP_Auth_Password";
        String VOICE_MAIL_USER_ID = "Voice_Mail_User_ID";
        String DISPLAY_NAME = "Display_Name";
        String SCA_ENABLE = "sca_enable";
        String BARGEIN_ENABLE = "bargein_enable";
        String REGISTERED = "registered";
        String ID = "id";

    }

    public interface AccountPreferenceColumn {
        String RINGTONE = "ringtone";
        String AUTO_ANSWER = "auto_answer";
        String CALL_FORWARD = "call_forward";
        String UNCONDITIONAL = "unconditional";
        String UNCONDITIONAL_TO = "allTo_";
        String BY_CONDITION = "by_condition";
        String BUSY_TO = "busyForward_";
        String NO_ANSWER_TO = "delayedForward_";
        String NO_ANSWER_TIMEOUT = "no_answer_timeout";
        String BY_TIME = "by_time";
        String STARTING_TIME = "starttime_";
        String ENDING_TIME = "finishtime_";
        String IN_TIME_TO = "inTimeForward_";
        String OUT_TIME_TO = "outTimeForward_";
    }

    public interface AccountBsCallCenterColumn {
        String AGENT_STATUS = "agent_status";
        String AGENT_CODE = "agent_code";
        String HOTEL_GUEST_ADDR = "hotel_guest_addr";
        String HOTEL_NONCE = "hotel_nonce";
        String HOTEL_RESULT = "hotel_result";
        String HOTEL_TIME = "hotel_time";
        String CALL_CENTER_NUMBER = "call_center_number";
        String CALL_CENTER_NAME = "call_center_name";
        String CALL_CENTER_STATUS = "call_center_status";
        String CALL_INFO_WAIT_TIME = "call_info_wait_time";
        String CALL_INFO_USER_NAME = "call_info_user_name";
        String CALL_INFO_CENTER_NAME = "call_info_center_name";
        String CALL_INFO_SESSION_NUMBER = "call_info_session_number";
        String CALL_INFO_MAX_TIME = "call_info_max_time";
    }

    /**
     * Helper function to set default account.
     * This default account in the most of times will use as default outgoing account.
     * @param context A valid android context
     * @param accountId
     */
    public void setDefaultAccount(Context context, int accountId) {
        // set as default account
        SharePreferenceUtil.setInt(context, PREFERENCE_DEFAULT_ACCOUNT, accountId);

        // set the new account as default account
        Intent intent = new Intent("com.cynonex.wave.sdk.action.set.default.account");
        // Receivers get the new default id from the ACCOUNT_ID extra, and setPackage limits
        // delivery to receivers in this app's own package.
        intent.putExtra(ACCOUNT_ID, accountId);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Get default account. If there is no active account, or no default account
     * has been stored, the given fallback id is returned.
     * @param context  A valid android context
     * @param defaultAccountId
     * @return  default account
     */
    public int getDefaultAccountID(Context context, int defaultAccountId) {
        // A stored default only counts while at least one account is active; for example, with 2
        // stored, no active accounts and a fallback of -1, the result is -1.
        Account[] accounts = getActiveAccounts();
        if (accounts == null || accounts.length == 0) {
            return defaultAccountId;
        }
        // If active accounts exist but nothing has been stored yet, the fallback argument is
        // returned from the preference read.
        return SharePreferenceUtil.getInt(context, PREFERENCE_DEFAULT_ACCOUNT, defaultAccountId);
    }

    /**
     * Get all accounts for UI displaying.
     * @return at max {@link #ACCOUNTS_MAXIMUM} accounts returned.
     */
    public Account[] getAccounts() {
        return mService.getAccounts();
    }


    public Account[] getRegAccounts() {
        return mService.getRegAccounts();
    }
    public Account[] getRegAccountsByOrder() {
        // Makes the same service call as getRegAccounts, so both methods return the same result.
        return mService.getRegAccounts();
    }

    /**
     * Get all accounts written in NVRAM.
     * @see #getAccounts()
     * @return  all written accounts  in NVRAM
     */
    public Account[] getWrittenAccounts() {
        return mService.getWrittenAccounts();
    }

    /**
     * Judging whether there is an account to write in.
     * @return
     */
    public boolean isAccountsFull() {
        // Full means exactly ACCOUNTS_MAXIMUM written accounts: 6 written gives true, 5 gives
        // false.
        return mService.getWrittenAccounts().length == ACCOUNTS_MAXIMUM;
    }

    /**
     * Get all accounts that have not beeb written to NVRAM for UI displaying.
     * @see #getAccounts()
     * @return
     */
    public Account[] getNotWrittenAccounts() {
        return mService.getNotWrittenAccounts();
    }

    /**
     * Get all active accounts.
     * @see #getAccounts()
     * @return  get all active accounts.
     */
    public Account[] getActiveAccounts() {
        return mService.getActiveAccounts();
    }

    /**
     * Get all active accounts  sorted by their index ,drop the account that not been written to NVRAM.
     * @return
     */
    public Account[] getActiveWithAccountWritten() {
        return mService.getActiveWithAccountWritten();
    }

    /**
     * Get one with ID.
     * @param accountID  index of account
     * @return
     */
    public Account getAccountByAccountID(int accountID) {
        return mService.getAccountByAccountID(accountID);
    }

    public String getSipServerByAccountID(int accountID) {
        Account account = mService.getAccountByAccountID(accountID);
        // An unknown id yields an empty string rather than null, and the same holds for
        // getAccountNameByAccountID below.
        return account == null ? "" : account.getSipServer();
    }

    public String getAccountNameByAccountID(int accountid) {
        Account account = mService.getAccountByAccountID(accountid);
        return account == null ? "" : account.getAccountName();
    }

    /**
     * Get one account by its position
     * @param order position
     * @return account in the position
     */
    public Account getAccountByOrderID(int order) {
        return mService.getAccountByOrderID(order);
    }

    /**
     * Update ringtone for one accounts.
     * @param accountId {@link AccountID#ACCOUNT_1} and others.
     * @param ringtone ringtone to set.
     */
    public void setRingtone(int accountId, String ringtone) {
        mService.setRingtone(accountId, ringtone);
    }

    public void setOutboundProxy(int accountId, String outboundProxy) {
        mService.setOutboundProxy(accountId, outboundProxy);
    }

    public void setSedOutboundProxy(int accountId, String outboundProxy) {
        mService.setSedOutboundProxy(accountId, outboundProxy);
    }

    /**
     * Update account according to its accountID.
     * @param account
     * @param restartAccount
     */
    public void updateAccount(int accountId, Account account, boolean restartAccount, Context context, boolean cfUpdate) {
        // The service writes the account first. Native events follow only when cfUpdate is true,
        // and restart_stack is sent only when both cfUpdate and restartAccount are true, so
        // restartAccount has no effect when cfUpdate is false.
        mService.updateAccount(accountId, account, context);
        UCMLog.d(TAG, "updateAccount :" + cfUpdate);
        if (cfUpdate) {
            PhoneJNI.instance().handleGuiEvent("cfupdated");
            if (restartAccount) {
                UCMLog.d(TAG, "updateAccount restart_stacksss");
                PhoneJNI.instance().handleGuiEvent("restart_stack", accountId);
            }
        }
    }

    public void updatePushKit(String token) {
        // The push token is stored under gs_appid and the pushkit flag is set to "1". The
        // cfupdated event is sent only after both NVRAM writes.
        NvramJNI.nvramSet("gs_appid", token);
        NvramJNI.nvramSet("pushkit", "1");
        PhoneJNI.instance().handleGuiEvent("cfupdated");
        UCMLog.d(TAG, "updatePushKit token updated");

    }

    /**
     * Remove account by its index.
     * @param context
     * @param accountId {@link AccountID#ACCOUNT_1}
     */
    public void removeAccount(Context context, int accountId, Account account) {
        // Unlike updateAccount, removal always sends cfupdated followed by restart_stack for the
        // removed id.
        mService.removeAccount(context, accountId, account);
        PhoneJNI.instance().handleGuiEvent("cfupdated");
        UCMLog.d(TAG, "removeAccount restart_stackmmm");
        PhoneJNI.instance().handleGuiEvent("restart_stack", accountId);
    }

    /**
     * Remove account without cfup
     *
     * @param context
     * @param accountId
     */
    public void removeAccountWithoutCfup(Context context, int accountId) {
        // Calls the service's two-argument removal and sends no native events, so the stack is not
        // told about the change.
        mService.removeAccount(context, accountId);
    }

    /**
     * Get NVRAM keys
     */
    public String getKey(String accountSettingsName, int accountId) {
        // The settings name must be non-null and the id must be from 0 to 6. Names that getKeys
        // does not map give "". For example, getKey("dialplan", 2) returns DIALPLAN_NVRAM[2],
        // while "vedio_settings" gives "" because its key array is null.
        if (null != accountSettingsName && accountId >= 0 && accountId <= 6) {
            String[] keys = getKeys(accountSettingsName);
            if (null != keys) {
                return getKey(keys, accountId);
            }
        }
        return "";
    }

    private String getKey(String[] keys, int accountId) {
        // The id must also be below the array length, so an id of 6 against a six-entry array
        // gives "".
        if (null != keys && keys.length > accountId && accountId >= 0 && accountId <= 6) {
            return keys[accountId];
        }
        return "";
    }

    /**
     * Get value from NVRAM by keys of NVRAM
     */
    public String getValue(String accountSettingsName, int accountId) {
        // Uses the same name and id gates as getKey, but returns the value the service reads for
        // that key instead of the key itself.
        if (null != accountSettingsName && accountId >= 0 && accountId <= 6) {
            String[] keys = getKeys(accountSettingsName);
            if (null != keys) {
                return getValue(keys, accountId);
            }
        }
        return "";
    }

    /**
     * Like {@link #getValue(String, int)}, but reads the value through
     * {@link AccountService#getSafeValue(String[], int)}.
     * @see #getValue(String, int)
     * @param accountSettingsName , one of {@link AccountSettingsName}.
     * @param accountId          , {@link AccountID#ACCOUNT_1} and other.
     * @return may be value from NVARM, default value.
     */
    public String getSafeValue(String accountSettingsName, int accountId) {
        // Same gates and key lookup as getValue; only the final read differs, going through the
        // service's getSafeValue.
        if (null != accountSettingsName && accountId >= 0 && accountId <= 6) {
            String[] keys = getKeys(accountSettingsName);
            if (null != keys) {
                return getSafeValue(keys, accountId);
            }
        }
        return "";
    }

    /**
     * Get value from NVRAM by parameter keys
     */
    private String getValue(String[] keys, int accountId) {
        if (null != keys && keys.length >= accountId && accountId >= 0 && accountId <= 6) {
            return mService.getValue(keys, accountId);
        }
        return "";
    }

    /**
     * Get NVRAM keys by settings name; ringtone, dialplan, etc.
     *
     * @param accountSettingsName
     * @return
     */
    private String[] getKeys(String accountSettingsName) {
        // Matching is exact and case-sensitive, so callers should pass AccountSettingsName
        // constants. The ENCRYPTION_SETTINGS value is spelled "encryptioin_settings", and
        // DTMF_SETTINGS has no branch here. An unmatched name leaves keys null, which the public
        // callers turn into "".
        String[] keys = null;
        if (accountSettingsName.equals(AccountSettingsName.RINGTONE)) {
            keys = getRingtoneNvramKeys();
        } else if (accountSettingsName.equals(AccountSettingsName.DIALING_PREFIX)) {
            keys = getDialingPrefixKeys();
        } else if (accountSettingsName.equals(AccountSettingsName.DIALPLAN)) {
            keys = getDiaPlanKeys();
        } else if (accountSettingsName.equals(AccountSettingsName.DIALKEY)) {
            keys = getDialKeyKeys();
        } else if (accountSettingsName.equals(AccountSettingsName.SIP_PORT)) {
            keys = getSipPortKeys();
        } else if (accountSettingsName.equals(AccountSettingsName.TRANSPORT_PROTOCOL)) {
            keys = getTransportProtocolNvram();
        } else if (accountSettingsName.equals(AccountSettingsName.DTMF_SETTINGS_IN_AUDIO)) {
            keys = getDtmfSettingsInAudioNvram();
        } else if (accountSettingsName.equals(AccountSettingsName.DTMF_SETTINGS_RFC2833)) {
            keys = getDtmfSettingsRfc2833Nvram();
        } else if (accountSettingsName.equals(AccountSettingsName.DTMF_SETTINGS_SIP_INFO)) {
            keys = getDtmfSettingsSipInfoNvram();
        } else if (accountSettingsName.equals(AccountSettingsName.AUDIO_SETTINGS)) {
            keys = getAudioSettingsNvram();
        } else if (accountSettingsName.equals(AccountSettingsName.VEDIO_SETTINGS)) {
            keys = getVedioSettingsNvram();
        } else if (accountSettingsName.equals(AccountSettingsName.ENCRYPTION_SETTINGS)) {
            keys = getEncryptionSettingsNvram();
        }
        return keys;
    }

    private String[] getDtmfSettingsSipInfoNvram() {
        return AccountService.DTMF_SETTINGS_SIP_INFO_NVRAM;
    }

    private String[] getDtmfSettingsRfc2833Nvram() {
        return AccountService.DTMF_SETTINGS_RFC2833_NVRAM;
    }

    private String[] getDtmfSettingsInAudioNvram() {
        return AccountService.DTMF_SETTINGS_IN_AUDIO_NVRAM;
    }

    private String[] getEncryptionSettingsNvram() {
        return AccountService.ENCRYPTION_SETTINGS_NVRAM;
    }

    private String[] getAudioSettingsNvram() {
        return AccountService.AUDIO_SETTINGS_NVRAM;
    }

    /**
     * @see #getSafeValue(String, int)
     * @param keys
     * @param accountId
     * @return
     */
    public String getSafeValue(String[] keys, int accountId) {
        // Only null keys and ids greater than keys.length are rejected here; a negative id is
        // passed on to the service unchanged.
        if (null != keys && keys.length >= accountId) {
            return mService.getSafeValue(keys, accountId);
        }
        return "";
    }

    public String[] getRingtoneNvramKeys() {
        return AccountService.RINGTONE_NVRAM;
    }
    public String[] getDialingPrefixKeys() {
        return AccountService.DIALING_PREFIX_NVRAM;
    }

    public String[] getDiaPlanKeys() {
        return AccountService.DIALPLAN_NVRAM;
    }

    public String[] getDialKeyKeys() {
        return AccountService.ENABLEPOUND_DIAL_NVRAM;
    }

    /**
     * Reads NVRAM directly instead of going through the service. An id outside the key array, or a
     * null NVRAM result, yields "".
     */
    public String getDialingPrefix(int accountId) {
        String[] keys = getDialingPrefixKeys();
        String dialingPrefix = "";
        if (accountId >= 0 && accountId < keys.length) {
            dialingPrefix = NvramJNI.nvramGet(keys[accountId]);
        }
        return dialingPrefix != null ? dialingPrefix : "";
    }

    public String[] getSipPortKeys() {
        return AccountService.SIP_PORT_NVRAM;
    }

    public String[] getTransportProtocolNvram() {
        return AccountService.TRANSPORT_PROTOCOL_NVRAM;
    }


    /**
     * Always null, so VEDIO_SETTINGS lookups through getKey, getValue and getSafeValue all return
     * "".
     */
    private String[] getVedioSettingsNvram() {
        return null;
    }


    /**
     * Get Uri by index of its account.
     * @param context  A valid android context
     * @param accountId The index of account in the whole accounr list.
     * @return the ringtone Uri, or null if the account or its ringtone is missing.
     */
    public Uri getRintoneUri(Context context, int accountId) {
        // The account comes from the context overload, which ignores the context. The stored
        // ringtone string is parsed as is, and an empty or missing ringtone gives null instead of
        // an empty Uri.
        Account account = getAccountByAccountID(context, accountId);
        if (account == null) {
            return null;
        }
        String ringtone = account.getRingtone();
        // TextUtils.isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(ringtone)) {
            return null;
        }
        Log.i("getRintoneUri:" + ringtone);
        return Uri.parse(ringtone);
    }

    /**
     * Each Context overload from here on ignores its context and forwards to the matching
     * no-argument method.
     */
    public Account[] getAccounts(Context context) {
        return getAccounts();
    }
    public Account[] getRegAccounts(Context context) {
        return getRegAccounts();
    }
    public Account[] getRegAccountsByOrder(Context context) {
        return getRegAccountsByOrder();
    }

    public Account[] getActiveAccounts(Context context) {
        return getActiveAccounts();
    }

    public Account getAccountByAccountID(Context context, int accountID) {
        return getAccountByAccountID(accountID);
    }

    public Account getAccountByOrderID(Context context, int order) {
        return getAccountByOrderID(order);
    }

    public BsCallCenter getBsCallCenter(int accountID) {
        return mService.getBsCallCenter(accountID);
    }

    /**
     * Private, so instance() is the only way to get an AccountManager.
     */
    private AccountManager() {
    }

    /**
     * Handle account's change event
     */
    public static void addAccountStatuslistner(final Context context) {
        // Each call registers a new listener object. The given context is captured and used for
        // every later preference access and broadcast.
        PhoneJNI.instance().addPhoneEventListenerUnBlock(new PhoneJNI.PhoneEventListener() {

            @Override
            public PhoneJNI.PhoneEventListener.EventResult guiCallBack(String signal, Object[] arg2) {
                // Signals other than SIG_REGISTER_STATUS are ignored.
                if (signal.equals(SIG_REGISTER_STATUS)) {
                    String s = "";
                    // Joins all arguments into one string only for the log line; the loop has no
                    // effect on the broadcast.
                    for (int i = 0; i < arg2.length; i++) {
                        s += arg2[i] + "   ";
                    }
                    UCMLog.i("staus change s : " + s);
                    // arg2[0] is the register status, arg2[1] the account id
                    int accountId = (Integer) arg2[1];
                    // Relies on arg2 having at least two elements, with arg2[1] an Integer account
                    // id; otherwise the cast or the index throws inside the callback.
                    Intent intent = new Intent();
                    intent.setAction("com.cynonex.wave.sdk.action.account.changed");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra(ACCOUNT_ID, accountId);
                    // Only the value REGISTERED (2) gives true; UNREGISTERED (3) or any other
                    // value gives false.
                    if ((Integer)arg2[0] == REGISTERED) {
                        intent.putExtra(REGISTER_STATUS, true);
                    } else {
                        intent.putExtra(REGISTER_STATUS, false);
                    }
                    // A result of -1 means either no account is active or no default has been
                    // stored, because -1 is passed as the fallback.
                    int defaultAccountId = instance().getDefaultAccountID(context, -1);
                    // The firstInit flag defaults to true and is cleared here. As a result, only
                    // the first status signal that finds no default (for example, for account 1 on
                    // a fresh install) makes that account the default; later signals never do.
                    if (SharePreferenceUtil.getBoolean(context, "firstInit", true) && defaultAccountId == -1) {
                        SharePreferenceUtil.setBoolean(context, "firstInit", false);
                        instance().setDefaultAccount(context, accountId);
                    }
                    context.sendBroadcast(intent);
                }
                // Returns null for every signal, whether or not it was handled.
                return null;
            }

        });
    }

}
