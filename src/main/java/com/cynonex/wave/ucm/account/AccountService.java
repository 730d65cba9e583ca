/*
 * Maps up to six SIP account slots onto NVRAM keys and converts between those keys and Account
 * objects. Each per-slot key table holds one key per slot, indexed 0 to 5. getAccount reads a
 * slot's ACCOUNT_NVRAM row, its register status, its ringtone and a call-forward flag into a
 * positional array, and setAccountValue turns that array into an Account; the list getters run
 * this for every slot and filter the results. The writers (updateAccount, updateAccountActive and
 * both removeAccount forms) set keys through NvramJNI and then call nvramCommit, and
 * clearAccountSettings resets a slot's remaining settings to fixed defaults. Call-center data
 * lives in static arrays shared by all instances: updateBsCallCenter fills them, and
 * getBsCallCenter and getAccount read them back.
 */
package com.cynonex.wave.ucm.account;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.NvramJNI;
import com.garnelio.settings.CallForwardManager;
import com.garnelio.settings.CallSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Apart from mAudioCount, all state is either static or lives in NVRAM behind static NvramJNI
 * calls, so separate instances read and write the same data.
 */
public class AccountService {
    /**
     * Number of account slots. Every per-slot key table below has this many entries, and the
     * hard-coded range checks against 5 rely on it.
     */
    private static final int MAX_ACCOUNT = 6;
    /**
     * Size of the positional array built in getAccount. Only indexes 0 to 14 are filled there and
     * read by setAccountValue; the rest stay null.
     */
    private static final int LENGTH = 29;
    /**
     * Prefix of a per-slot key formed as SIP_INSTANCE + "_" + slot, for example gs_instance_2 for
     * slot 2. Only the three-argument removeAccount empties it.
     */
    public static final String SIP_INSTANCE = "gs_instance";

    //active account
    public static final String[] ACTIVE_NVRAM = {"271", "401", "501", "601", "1701", "1801"};

    //callcenter nvram key
    public static final String[] CALL_CENTER_NVRAM = {"2341", "2441", "2541", "2641", "2741", "2841"};
    //ringtone
    public static final String[] RINGTONE_NVRAM = {"104", "423", "523", "623", "1723", "1823"};

    //register status
    public static final String REGISTERED = "Registered";
    /**
     * Per-slot keys whose value is compared with REGISTERED by isRegister and setAccountValue;
     * nothing in this class writes them.
     */
    public static final String[] REGISTER_STATUS = {":4921", ":4922", ":4923", ":4924", ":4925",
            ":4926"};

    //dialing prefix
    public static final String[] DIALING_PREFIX_NVRAM = {"66", "419", "519", "619", "1719", "1819"};

    //enablepound dial
    public static final String[] ENABLEPOUND_DIAL_NVRAM = {"72", "492", "592", "692", "1792", "1892"};
    //dialplan
    public static final String[] DIALPLAN_NVRAM = {"290", "459", "559", "659", "1759", "1859"};

    ///sip port
    public static final String[] SIP_PORT_NVRAM = {"40", "413", "513", "613", "1713", "1813"};

    // Transport protocol
    public static final String[] TRANSPORT_PROTOCOL_NVRAM = {"130", "448", "548", "648", "1748", "1848"};

    //Encryption Settings
    public static final String[] ENCRYPTION_SETTINGS_NVRAM = {"183", "443", "543", "643", "1743", "1843"};

    //DTMF Settings in Audio
    public static final String[] DTMF_SETTINGS_IN_AUDIO_NVRAM = {"2301", "2401", "2501", "2601", "2701", "2801"};

    //DTMF SETTINGS RFC2833
    public static final String[] DTMF_SETTINGS_RFC2833_NVRAM = {"2302", "2402", "2502", "2602", "2702", "2802"};

    //DTMF SETTINGS SIP INFO
    public static final String[] DTMF_SETTINGS_SIP_INFO_NVRAM = {"2303", "2403", "2503", "2603", "2703", "2803"};

    //audio settings
    public static final String[] AUDIO_SETTINGS_NVRAM = {"57", "451", "551", "651", "1751", "1851"};

    //outbound proxy
    public static final String[] OUTBOUND_PROXY = {"48", "403", "503", "603", "1703", "1803"};

    //outbound proxy(sed service)
    public static final String[] SED_OUTBOUND_PROXY = {"2333", "2433", "2533", "2633", "2733", "2833"};

    //NAT Traversal
    public static final String[] NAT_TRAVERSAL = {"52", "414", "514", "614", "1714", "1814"};

    //DNS Mode
    public static final String[] DNS_MODE = {"103", "408", "508", "608", "1708", "1808"};

    //Unregister Mode
    public static final String[] UNREGISTER_MODE = {"81", "411", "511", "611", "1711", "1811"};

    //Proxy-Require
    public static final String[] PROXY_REQUIRE = {"197", "418", "518", "618", "1718", "1818"};

    //Auto Answer
    public static final String[] AUTO_ANSWER_MODE = {"90", "425", "525", "625", "1725", "1825"};

    //Register Expiration
    public static final String[] REGISTER_EXPITATION = {"32", "412", "512", "612", "1712", "1812"};

    //SIP session expiration
    public static final String[] SIP_SESSION_EXPIRATION = {"260", "434", "534", "634", "1734", "1834"};

    //sip 100REL and session-expires in OPTIONS
    public static final String[] SPECIAL_FEATURE = {"198", "424", "524", "624", "1724", "1824"};

    // Min- SE
    public static final String[] SIP_MIN_SESSION_EXPIRATION = {"261", "427", "527", "627", "1727", "1827"};

    //Force INVITE and SETTINGS
    public static final String[] SIP_FORCE_INVITE = {"265", "431", "531", "631", "1731", "1831"};

    //Caller Request timer and SETTINGS
    public static final String[] SIP_CALLER_REQUEST = {"262", "428", "528", "628", "1728", "1828"};

    //Callee Request timer and SETTINGS
    public static final String[] SIP_CALLEE_REQUEST = {"263", "429", "529", "629", "1729", "1829"};

    //Force Timer and SETTINGS
    public static final String[] SIP_FORCE_TIMER = {"264", "430", "530", "630", "1730", "1830"};

    //UAC Specifies and SETTINGS
    public static final String[] SIP_UAC_SPECIFY = {"266", "432", "532", "632", "1732", "1832"};

    //UAS Specifies and SETTINGS
    public static final String[] SIP_UAS_SPECIFY = {"267", "433", "533", "633", "1733", "1833"};

    /**
     * clearAccountSettings resets this key to "1", and the keys on the next two lines to "1" and
     * "0".
     */
    public static final String[] SRTP_LIFE_TIME = {"2363", "2463", "2563", "2663", "2763", "2863"};
    //SIP: Support for RFC_3262/RFC_3311
    public static final String[] RFC_SUPPORT = {"1331", "478", "578", "678", "1778", "1878"};
    public static final String[] ENABLE_100REL = {"272", "435", "535", "635", "1735", "1835"};

    // normal IMAGE SIZE
    public final static String[] VIDEO_IMAGE_SIZE = {"2307", "2407", "2507", "2607", "2707", "2807"};

    // demo IMAGE SIZE
    public final static String[] DEMO_IMAGE_SIZE = {"2376", "2476", "2576", "2676", "2776", "2876"};

    public final static String[] GS_FEC = {"2393", "2493", "2593", "2693", "2793", "2893"};
    public final static String[] VIDEO_FEC_PAYLOAD = {"2394", "2494", "2594", "2694", "2794", "2894"};

    // VIDEO BIT RATE
    public final static String[] VIDEO_BIT_RATE = {"2315", "2415", "2515", "2615", "2715", "2815"};

    // VIDEO PROFILE TYPE
    public final static String[] VIDEO_PROFILE_TYPE = {"2362", "2462", "2562", "2662", "2762", "2862"};
    /**
     * clearAccountSettings resets this key to "1" together with the other video keys.
     */
    public final static String[] VIDEO_SDP_BANDWIDTH_ATTRIBUTE = {"2360", "2460", "2560", "2660", "2760", "2860"};

    // Video Payload
    public final static String[] VIDEO_PAYLOAD = {"293", "462", "562", "662", "1762", "1862"};

    //Only Accept SIP Requests From Known Server
    public final static String[] SIP_ONLY_ACCEPT_KNOWN_SERVER = {"2347", "2447", "2547", "2647", "2747", "2847"};

    // Enable SIP request Check Before Processing
    public final static String[] CHECK_SIP_INCOMING = {"258", "449", "549", "649", "1749", "1849"};

    // Silence Suppression
    public final static String[] SILENCE_SUPPRESSION = {"50", "485", "585", "685", "1785", "1885"};


    // Per account: active, account name, sip server, secondary sip server,
    // user id, auth id, auth password, voicemail user id, display name,
    // SCA, barge-in

    public final static String[][] ACCOUNT_NVRAM = {
            {"271", "270", "47", "2312", "35", "36", "34", "33", "3", "1363", "2337"},
            {"401", "417", "402", "2412", "404", "405", "406", "426", "407", "1365", "2437"},
            {"501", "517", "502", "2512", "504", "505", "506", "526", "507", "1367", "2537"},
            {"601", "617", "602", "2612", "604", "605", "606", "626", "607", "1369", "2637"},
            {"1701", "1717", "1702", "2712", "1704", "1705", "1706", "1726", "1707", "1371",
             "2737"},
            {"1801", "1817", "1802", "2812", "1804", "1805", "1806", "1826", "1807", "1373",
             "2837"}
    };

    /**
     *
     * Call center start
     *
     */
    public static int mBsCCenterAgentStatus[] = new int[MAX_ACCOUNT];
    /**
     * Call-center fields are static, so every AccountService instance shares the same per-slot
     * values. Each array is indexed by slot 0 to 5, and entries stay null or 0 until
     * updateBsCallCenter writes them.
     */
    public static String mBsCCenterAgentCode[] = new String[MAX_ACCOUNT];
    public static String mBsCCenterHotelGuestAddr[] = new String[MAX_ACCOUNT];
    public static String mBsCCenterHotelNonce[] = new String[MAX_ACCOUNT];
    public static String mBsCCenterHotelResult[] = new String[MAX_ACCOUNT];
    public static int mBsCCenterHotelTime[] = new int[MAX_ACCOUNT];

    public static int mBsCCenterNumber[] = new int[MAX_ACCOUNT];
    /**
     * Each slot starts with a 20-entry row of nulls. updateBsCallCenter replaces the whole row
     * with the array that the BsCallCenter getter returns, so later rows need not have 20 entries.
     */
    public static String mBsCCenterName[][] = new String[MAX_ACCOUNT][20];
    public static String mBsCCenterStatus[][] = new String[MAX_ACCOUNT][20];

    public static String mBsCCenterCInfoWaitTime[] = new String[MAX_ACCOUNT];
    public static String mBsCCenterCInfoUsrName[] = new String[MAX_ACCOUNT];
    public static String mBsCCenterCInfoCenterName[] = new String[MAX_ACCOUNT];
    public static String mBsCCenterCInfoSessionNum[] = new String[MAX_ACCOUNT];
    public static String mBsCCenterCInfoMaxTime[] = new String[MAX_ACCOUNT];
    /**
     *
     * Call center end
     *
     */

    private int mAudioCount = 7;

    public AccountService() {};

    /**
     * Get all accounts from nvram
     *
     * @return
     */
    public Account[] getAccounts() {
        // getAccountByAccountID returns null only for an index outside 0 to 5, so this loop
        // includes all six slots in slot order. Each call re-reads NVRAM for every slot, 15 reads
        // per slot.
        List<Account> lists = new ArrayList<Account>();
        for (int i = 0; i < MAX_ACCOUNT; i++) {
            Account act = getAccountByAccountID(i);
            if (act != null) {
                lists.add(act);
            }
        }

        return listToArray(lists);

    }

    /**
     * Get all registered accounts from nvram
     *
     * @return
     */
    public Account[] getRegAccounts() {
        // A slot counts as registered when its register-status key held exactly REGISTERED at the
        // moment of this call; the result is not cached.
        List<Account> lists = new ArrayList<Account>();
        for (int i = 0; i < MAX_ACCOUNT; i++) {
            Account act = getAccountByAccountID(i);
            if (act != null && act.getRegistered()) {
                lists.add(act);
            }
        }

        return listToArray(lists);
    }

    /**
     * Get all active accounts from nvram
     *
     * @return
     */
    public Account[] getActiveAccounts() {
        // Active comes from the slot's first ACCOUNT_NVRAM key holding exactly "1".
        List<Account> lists = new ArrayList<Account>();

        for (int i = 0; i < MAX_ACCOUNT; i++) {
            Account act = getAccountByAccountID(i);
            if (act != null && act.getActive()) {
                lists.add(act);
            }
        }
        return listToArray(lists);
    }

    /**
     * Return accounts which accounts written
     *
     * @return
     */
    public Account[] getWrittenAccounts() {
        // The written flag is derived in setAccountValue: it requires both the SIP server and the
        // user ID to be non-empty.
        List<Account> lists = new ArrayList<Account>();

        for (int i = 0; i < MAX_ACCOUNT; i++) {
            Account act = getAccountByAccountID(i);
            if (act != null && act.getAccountWritten()) {
                lists.add(act);
            }
        }
        return listToArray(lists);
    }

    /**
     * Return accounts which account not written
     *
     * @return
     */
    public Account[] getNotWrittenAccounts() {
        // Complement of getWrittenAccounts; each slot lands in exactly one of the two results.
        List<Account> lists = new ArrayList<Account>();
        for (int i = 0; i < MAX_ACCOUNT; i++) {
            Account act = getAccountByAccountID(i);
            if (act != null && !act.getAccountWritten()) {
                lists.add(act);
            }
        }
        return listToArray(lists);
    }

    /**
     * Get the account which is actived and written
     *
     * @return account
     */
    public Account[] getActiveWithAccountWritten() {
        // Both conditions are evaluated on the same fresh read, so a slot qualifies only if both
        // held at that moment.
        List<Account> lists = new ArrayList<Account>();
        for (int i = 0; i < MAX_ACCOUNT; i++) {
            Account act = getAccountByAccountID(i);
            if (act != null && act.getActive() && act.getAccountWritten()) {
                lists.add(act);
            }
        }
        return listToArray(lists);
    }

    /**
     * @deprecated
     * @param account_id
     * @param values
     */
    @Deprecated
    public void insertAccount(long account_id, ContentValues values) {

    }

    /**
     * Get account by account ID
     *
     * @param i
     * @return
     */
    public Account getAccountByAccountID(int i) {
       // Delegates to getAccount, which builds a new Account from NVRAM on every call.
       return getAccount(i);
    }
    /**
     * Get account by account ID
     *
     * @param i
     * @return
     */
    public Account getAccountByOrderID(int i) {
       // Order ID and account ID are treated as the same slot index here.
       return getAccountByAccountID(i);
    }

    /**
     * Update call center
     *
     * @param i
     * @param bscall
     */
    public void updateBsCallCenter(int i, BsCallCenter bscall) {
        // Accepts slots 0 to 5 only and ignores other values without any signal to the caller. For
        // an index in range, bscall must be non-null.
        if (i < 0 || i > 5) {
            return;
        }
        mBsCCenterAgentStatus[i] = bscall.getAgentStatus();
        mBsCCenterAgentCode[i] = bscall.getAgentCode();
        mBsCCenterHotelGuestAddr[i] = bscall.getHotelGuestAddr();
        mBsCCenterHotelNonce[i] = bscall.getHotelNonce();
        mBsCCenterHotelResult[i] = bscall.getHotelResult();
        mBsCCenterHotelTime[i] = bscall.getHotelTime();

        mBsCCenterNumber[i] = bscall.getCCenterNumber();
        mBsCCenterName[i] = bscall.getCCenterName();
        mBsCCenterStatus[i] = bscall.getCCtenterStatus();

        mBsCCenterCInfoWaitTime[i] = bscall.getCInfoWaitTime();
        mBsCCenterCInfoUsrName[i] = bscall.getCInfoUsrName();
        mBsCCenterCInfoCenterName[i] = bscall.getCInfoCenterName();
        mBsCCenterCInfoSessionNum[i] = bscall.getCInfoSessionNumber();
        mBsCCenterCInfoMaxTime[i] = bscall.getCInfoMaxTime();
    }

    public BsCallCenter getBsCallCenter(int i) {

        // An out-of-range slot gives null rather than an empty BsCallCenter, so callers must check
        // the result.
        if (i < 0 || i > 5) {
            return null;
        }

        // Builds a fresh object from the shared static arrays. A slot that was never updated
        // yields nulls and zeros, the Java array defaults.
        BsCallCenter bsc = new BsCallCenter();

        bsc.setAgentStatus(mBsCCenterAgentStatus[i]);
        bsc.setAgentCode(mBsCCenterAgentCode[i]);
        bsc.setHotelGuestAddr(mBsCCenterHotelGuestAddr[i]);
        bsc.setHotelNonce(mBsCCenterHotelNonce[i]);
        bsc.setHotelResult(mBsCCenterHotelResult[i]);
        bsc.setHotelTime(mBsCCenterHotelTime[i]);

        bsc.setCCenterNumber(mBsCCenterNumber[i]);
        bsc.setCCenterName(mBsCCenterName[i]);
        bsc.setCCenterStatus(mBsCCenterStatus[i]);

        bsc.setCInfoWaitTime(mBsCCenterCInfoWaitTime[i]);
        bsc.setCInfoUsrName(mBsCCenterCInfoUsrName[i]);
        bsc.setCInfoCenterName(mBsCCenterCInfoCenterName[i]);
        bsc.setCInfoSessionNumber(mBsCCenterCInfoSessionNum[i]);
        bsc.setCInfoMaxTime(mBsCCenterCInfoMaxTime[i]);

        return bsc;
    }

    public void updateAccountActive(int i, boolean active) {
        if (i < 0 || i > 5) {
            return;
        }
        // Writes "1" or "0" through getStrValue to column 0, the active key, and commits at once.
        NvramJNI.nvramSet(ACCOUNT_NVRAM[i][0], getStrValue(active));
        NvramJNI.nvramCommit();
    }

    /**
     * Update the account settings
     *
     * @param account_id
     * @param act
     */
    public void updateAccount(int account_id,Account act,Context context) {
        // An out-of-range id returns before any write, so nothing is set and no commit happens.
        if(account_id<0||account_id>5){
            return;
        }
        // The column order of ACCOUNT_NVRAM must match both the getters used below and the
        // positional reads in setAccountValue.
        String nvramKey[] = ACCOUNT_NVRAM[account_id];

        NvramJNI.nvramSet(nvramKey[0], getStrValue(act.getActive()));
        NvramJNI.nvramSet(nvramKey[1], act.getAccountName());
        NvramJNI.nvramSet(nvramKey[2], act.getSipServer());
        NvramJNI.nvramSet(nvramKey[3], act.getSecSipServer());
        //user profile
        NvramJNI.nvramSet(nvramKey[4], act.getSipUserID());
        NvramJNI.nvramSet(nvramKey[5], act.getSipAuthID());
        NvramJNI.nvramSet(nvramKey[6], act.getSipAuthPassword());
        NvramJNI.nvramSet(nvramKey[7], act.getVoiceMailUserID());
        NvramJNI.nvramSet(nvramKey[8], act.getDisplayName());
        NvramJNI.nvramSet(nvramKey[9], getStrValue(act.getScaEnable()));
        NvramJNI.nvramSet(nvramKey[10], getStrValue(act.getBargeInEnable()));

        // Sets the in-memory flag from user ID and account name. A later getAccount derives the
        // flag from SIP server and user ID, which is the rule the list getters see.
        if (!TextUtils.isEmpty(act.getSipUserID())
                && !TextUtils.isEmpty(act.getAccountName())) {
            act.setAccountWritten(true);
        } else {
            act.setAccountWritten(false);
        }
        // One commit follows all eleven sets; the written flag above touches only the passed
        // object, not NVRAM.
        NvramJNI.nvramCommit();
    }

    public void setRingtone(int i, String nFileName) {
        // Has no bounds check, so i must be 0 to 5 or the array access throws. No nvramCommit call
        // follows in this method.
        NvramJNI.nvramSet(RINGTONE_NVRAM[i], nFileName);
    }

    public void setSedOutboundProxy(int id, String proxy) {
        // id must be 0 to 5; the value is set without a commit here.
        NvramJNI.nvramSet(SED_OUTBOUND_PROXY[id], proxy);
    }

    public void setOutboundProxy(int id, String proxy) {
        // id must be 0 to 5; the value is set without a commit here.
        NvramJNI.nvramSet(OUTBOUND_PROXY[id], proxy);
    }

    /**
     * Remove account
     *
     * @param context
     * @param account_id
     * @param act
     */
    public void removeAccount(Context context,int account_id, Account act) {
        // An out-of-range id returns before any write.
        if(account_id<0||account_id>5){
            return;
        }

        // Clears every column except 2, the SIP server. Because the user ID becomes empty,
        // setAccountValue reports the slot as not written on the next read.
        String nvramKey[] = ACCOUNT_NVRAM[account_id];
        // account active
        NvramJNI.nvramSet(nvramKey[0], "0");

         NvramJNI.nvramSet(nvramKey[1], "");// account name
        NvramJNI.nvramSet(nvramKey[3], "");// secondary
        NvramJNI.nvramSet(nvramKey[4], "");//sip user
        NvramJNI.nvramSet(nvramKey[5], "");//authenticate user
        NvramJNI.nvramSet(nvramKey[6], "");//authenticate password
        NvramJNI.nvramSet(nvramKey[7], "");//voice mail user id
        NvramJNI.nvramSet(nvramKey[8], "");// display name
        NvramJNI.nvramSet(nvramKey[9], "0");//sca
        NvramJNI.nvramSet(nvramKey[10], "0");//barge in

        // For account_id 3 this empties the key gs_instance_3.
        NvramJNI.nvramSet(SIP_INSTANCE+"_"+account_id, "");//gs_instance

        // Runs before the commit, so the default settings are committed together with the cleared
        // row.
        clearAccountSettings(context, account_id);
        // Update in memory
        act.setAccountWritten(false);
        NvramJNI.nvramCommit();
    }

    /**
     * Same as the three-argument form, except that it leaves the gs_instance key as it is and
     * updates no Account object.
     */
    public void removeAccount(Context context,int account_id) {
        if(account_id<0||account_id>5){
            return;
        }

        String nvramKey[] = ACCOUNT_NVRAM[account_id];
        // account active
        NvramJNI.nvramSet(nvramKey[0], "0");

         NvramJNI.nvramSet(nvramKey[1], "");// account name
        NvramJNI.nvramSet(nvramKey[3], "");// secondary
        NvramJNI.nvramSet(nvramKey[4], "");//sip user
        NvramJNI.nvramSet(nvramKey[5], "");//authenticate user
        NvramJNI.nvramSet(nvramKey[6], "");//authenticate password
        NvramJNI.nvramSet(nvramKey[7], "");//voice mail user id
        NvramJNI.nvramSet(nvramKey[8], "");// display name
        NvramJNI.nvramSet(nvramKey[9], "0");//sca
        NvramJNI.nvramSet(nvramKey[10], "0");//barge in

        clearAccountSettings(context, account_id);
        NvramJNI.nvramCommit();
    }

    /**
     * Has no range check, so i must be 0 to 5. It writes fixed defaults straight to the slot's
     * keys, then hands dialplan prefix, pound dial, call forward and the session-timer preference
     * to other components. It does not commit itself; both removeAccount forms commit after it
     * returns.
     */
    public void clearAccountSettings(Context context,int i) {

        NvramJNI.nvramSet(RINGTONE_NVRAM[i], "");//ringtone
        NvramJNI.nvramSet(DIALING_PREFIX_NVRAM[i], ""); //set dialing prefix string
        // Each slot gets a distinct default port two apart: slot 0 gives 5060 and slot 2 gives
        // 5064. The int sum is computed before + "" turns it into a string.
        NvramJNI.nvramSet(SIP_PORT_NVRAM[i], 5060 + 2 * i + "");
        NvramJNI.nvramSet(TRANSPORT_PROTOCOL_NVRAM[i], "0");
        NvramJNI.nvramSet(OUTBOUND_PROXY[i], "");
        NvramJNI.nvramSet(SED_OUTBOUND_PROXY[i], "");
        NvramJNI.nvramSet(NAT_TRAVERSAL[i], "2");
        // dns mode
        NvramJNI.nvramSet(DNS_MODE[i], "0");
        NvramJNI.nvramSet(PROXY_REQUIRE[i], "");// clear proxy

        NvramJNI.nvramSet(UNREGISTER_MODE[i], "2");
        NvramJNI.nvramSet(REGISTER_EXPITATION[i], "60");
        NvramJNI.nvramSet(SRTP_LIFE_TIME[i], "1");
        NvramJNI.nvramSet(RFC_SUPPORT[i], "1");
        NvramJNI.nvramSet(ENABLE_100REL[i], "0");
        NvramJNI.nvramSet(AUTO_ANSWER_MODE[i], "0");

        NvramJNI.nvramSet(DTMF_SETTINGS_IN_AUDIO_NVRAM[i], "0");
        NvramJNI.nvramSet(DTMF_SETTINGS_RFC2833_NVRAM[i], "1");
        NvramJNI.nvramSet(DTMF_SETTINGS_SIP_INFO_NVRAM[i], "0");

        NvramJNI.nvramSet(SIP_SESSION_EXPIRATION[i], "180");
        NvramJNI.nvramSet(SIP_CALLEE_REQUEST[i], "0");
        NvramJNI.nvramSet(SIP_CALLER_REQUEST[i], "0");
        NvramJNI.nvramSet(SIP_FORCE_INVITE[i], "0");
        NvramJNI.nvramSet(SIP_FORCE_TIMER[i], "0");
        NvramJNI.nvramSet(SIP_MIN_SESSION_EXPIRATION[i], "90");
        NvramJNI.nvramSet(SIP_UAC_SPECIFY[i], "0");
        NvramJNI.nvramSet(SIP_UAS_SPECIFY[i], "1");

        //video settings
        NvramJNI.nvramSet(VIDEO_IMAGE_SIZE[i], "1");
        NvramJNI.nvramSet(VIDEO_BIT_RATE[i], "512");
        NvramJNI.nvramSet(VIDEO_PROFILE_TYPE[i], "0");
        NvramJNI.nvramSet(VIDEO_SDP_BANDWIDTH_ATTRIBUTE[i], "1");
        NvramJNI.nvramSet(VIDEO_PAYLOAD[i], "105");// default video payload

        NvramJNI.nvramSet(SIP_ONLY_ACCEPT_KNOWN_SERVER[i], "0");
        NvramJNI.nvramSet(CHECK_SIP_INCOMING[i], "0");
        NvramJNI.nvramUnset(VIDEO_PAYLOAD[i]);

        // Silence Suppression
        NvramJNI.nvramSet(SILENCE_SUPPRESSION[i], "0");

        // audio codec keys follow each other starting at the audio settings key
        int index = Integer.parseInt(AUDIO_SETTINGS_NVRAM[i]);

        // Worked example for slot 1: AUDIO_SETTINGS_NVRAM[1] is "451", so key 451 gets "0" and key
        // 452 gets "8". The loop then empties 453 to 457, seven consecutive keys in all, which
        // matches mAudioCount.
        NvramJNI.nvramSet(String.valueOf(index), "0");
        index += 1;

        NvramJNI.nvramSet(String.valueOf(index), "8");

        // Starts at 2 because the first two keys were already written above. index advances before
        // each write, so it never rewrites key 452.
        for (int k = 2; k < mAudioCount; k++) {
            index += 1;
            NvramJNI.nvramSet(String.valueOf(index), "");
        }

        NvramJNI.nvramSet(ENCRYPTION_SETTINGS_NVRAM[i], "0");

        // Dialplan prefix and pound dial are reset through CallSettings for this slot instead of
        // through direct NVRAM writes here.
        CallSettings.instance().setDialplanPrefixDefault(i);
        CallSettings.instance().setEnablePoundDial(i, true);
        // Clear local call forword information
        CallForwardManager.instance(context, i).restoreDefault();
        
        // Removes the preference named SipSessionTimer plus the slot number, for example
        // SipSessionTimer4 for slot 4.
        SharePreferenceUtil.removeString(context, "SipSessionTimer"+i);	
    }

    /**
     * Static, so it can be called without an instance; orderId must be 0 to 5. Returns true only
     * on an exact, case-sensitive match with REGISTERED, and null or any other text gives false.
     */
    public static boolean isRegister(int orderId) {
        String status = NvramJNI.nvramGet(REGISTER_STATUS[orderId]);
        UCMLog.d("isRegister thod:" + status);
        if (REGISTERED.equals(status))
            return true;
        else
            return false;

    }

    /**
     * Builds the positional array that setAccountValue expects: indexes 0 to 10 hold the
     * ACCOUNT_NVRAM row in column order, 11 the register status, 12 the slot index, 13 the
     * ringtone and 14 the call-forward flag.
     */
    private Account getAccount(int i) {
        if(i>=MAX_ACCOUNT||i<0)
            return null;
        Object[] nvramValue = new Object[LENGTH];
        //get account info
        String[] nvram = ACCOUNT_NVRAM[i];
        int index = nvram.length;
        for (int k = 0; k < nvram.length; k++) {
            String val = NvramJNI.nvramGet(nvram[k]);
            // Null reads become empty strings, so the row fields reach setAccountValue as ""
            // rather than null.
            nvramValue[k] = (val == null) ? "" : val;
        }

        String iscallcenter = NvramJNI.nvramGet(CALL_CENTER_NVRAM[i]);

        // call center accounts take the hotel guest address as account name
        if ("1".equals(iscallcenter)) {
            // A call-center slot shows the hotel guest address in place of the stored account
            // name. This happens only after updateBsCallCenter has set a non-empty address and a
            // nonzero hotel time for the same slot.
            String callcenter = mBsCCenterHotelGuestAddr[i];
            if (callcenter != null && !callcenter.isEmpty() && mBsCCenterHotelTime[i] != 0) {
                nvramValue[1] = callcenter;
            }
        }

        //get register status
        nvramValue[index] = NvramJNI.nvramGet(REGISTER_STATUS[i]);
        // index equals 11 here, the row length, so these extra values sit directly after the row
        // fields. The slot index is boxed as an Integer for the cast in setAccountValue.
        nvramValue[index + 1] = i;

        //get ringtone
        nvramValue[index + 2] = NvramJNI.nvramGet(RINGTONE_NVRAM[i]);
        //set call forward status 0.false 1.true
        nvramValue[index + 3] = isActiveCallForward(i);
        // The Account is rebuilt on every call; nothing is cached between reads.
        return setAccountValue(nvramValue);
    }

    /**
     * Reads the array strictly by position, so any change to the layout built in getAccount must
     * be mirrored here.
     */
    private Account setAccountValue(Object[] value) {
        Account account = new Account();
        //active
        String temp = (String) value[0];
        // Only the exact string "1" counts as true; an empty string, null or any other digit gives
        // false.
        if (temp != null && temp.equals("1")) {
            account.setActive(true);
        } else {
            account.setActive(false);
        }
        //account name
        account.setAccountName((String) value[1]);
        //sip host
        account.setSipServer((String) value[2]);
        //secondary sip server
        account.setSecSipServer((String) value[3]);
        //user id
        account.setSipUserID((String) value[4]);
        //auth id
        account.setSipAuthID((String) value[5]);
        //auth password
        account.setSipAuthPassword((String) value[6]);
        //voice mail user id
        account.setVoiceMailUserID((String) value[7]);
        //display name
        account.setDisplayName((String) value[8]);

        //account status 
        if (!TextUtils.isEmpty((String) value[2]) && !TextUtils.isEmpty((String) value[4])) {
            // Reached only when both value[2] (SIP server) and value[4] (user ID) are non-empty;
            // an account name alone is not enough.
            account.setAccountWritten(true);
        } else {
            account.setAccountWritten(false);
        }
            

        //SCA
        temp = (String) value[9];
        if (temp != null && temp.equals("1")) {
            account.setScaEnable(true);
        } else {
            account.setScaEnable(false);
        }

        //Barge in
        temp = (String) value[10];
        if (temp != null && temp.equals("1")) {
            account.setBargeInEnable(true);
        } else {
            account.setBargeInEnable(false);
        }

        //register status
        temp = (String) value[11];
        // The register status is not null-filled like the row fields, which is why the null check
        // is needed here.
        if (temp != null && temp.equals(REGISTERED)) {
            account.setRegistered(true);
        } else {
            account.setRegistered(false);
        }
        //account order
        account.setAccountID((Integer) value[12]);
        //ring tone
        account.setRingtone((String) value[13]);
        //call forward
        temp = (String) value[14];
        // isActiveCallForward always supplies "0" or "1", so this comparison alone sets the flag.
        if (temp != null && temp.equals("1")) {
            account.setCallForward(true);
        } else {
            account.setCallForward(false);
        }
        return account;
    }

    /**
     * Copies the accounts in list order, which keeps the slot order from the callers' loops. An
     * empty list gives a zero-length array, never null.
     */
    private Account[] listToArray(List<Account> lists) {

        int len = lists.size();
        Account[] accounts = new Account[len];
        int i = 0;
        for (Account account : lists) {
            accounts[i++] = account;
        }
        return accounts;
    }

    private String isActiveCallForward(int i) {
        // Any non-empty value under display_ plus the slot counts as call forward on; for slot 0
        // the key read is display_0.
        String display = NvramJNI.nvramGet("display_" + i);
        if (TextUtils.isEmpty(display)) {
            return "0";
        } else {
            return "1";
        }
    }

    public String getValue(String[] keys, int id) {
        // Returns the raw read, null included. getSafeValue below maps null to "". id must be a
        // valid index into keys.
        return NvramJNI.nvramGet(keys[id]);
    }

    public String getSafeValue(String[] keys, int id) {
        // Same lookup as getValue, but callers get "" instead of null for an unset key.
        String value = NvramJNI.nvramGet(keys[id]);
        if (value == null)
            return "";
        return value;
    }

    private String getStrValue(boolean v) {
        // Encodes booleans in the "1"/"0" form that setAccountValue decodes when it reads them
        // back.
        return v ? "1" : "0";
    }

}
