/*
 * Groups the monitored numbers by account and sends each group to the engine, then prunes the
 * BLFManager cache to match. Event-list changes follow the same order: send first, then prune.
 */
package com.garnelio.blf;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.wave.ucm.jni.PhoneJNI;
import com.garnelio.blf.entity.BlfInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tells the phone engine which numbers and which event list to monitor: "blf_list"
 * (account, numbers separated by ',') and "blf_eventlist" (account, list uri; "" for none).
 */
public class BLFUtil {

    public static void updateBLfList(Context context, Set<BlfInfo> blfList) {
        Map<Integer, List<String>> byAccount = new HashMap<>();
        Set<String> numbers = new HashSet<>();
        for (BlfInfo info : blfList) {
            // Entries without a number are skipped and do not count as monitored.
            if (TextUtils.isEmpty(info.number)) {
                continue;
            }
            List<String> list = byAccount.get(info.accountId);
            if (list == null) {
                list = new ArrayList<>();
                byAccount.put(info.accountId, list);
            }
            list.add(info.number);
            numbers.add(info.number);
        }
        // Account 0 is always sent, with an empty list when it has no numbers.
        if (!byAccount.containsKey(0)) {
            byAccount.put(0, new ArrayList<>());
        }
        for (Map.Entry<Integer, List<String>> entry : byAccount.entrySet()) {
            // Each account's numbers are joined with ','. E.g. 101 and 102 for account 1 give
            // "101,102".
            PhoneJNI.instance().handleGuiEvent("blf_list", entry.getKey(), TextUtils.join(",", entry.getValue()));
        }
        // Numbers are pooled across all accounts here, so a number kept for any account keeps its
        // cached state.
        BLFManager.instance(context).retainNumbers(numbers);
    }

    public static void updateEventList(Context context, String uri) {
        // The event list always goes with account 0, and null is sent as the empty string.
        PhoneJNI.instance().handleGuiEvent("blf_eventlist", 0, uri == null ? "" : uri);
        BLFManager.instance(context).retainEventList(uri);
    }

    /**
     * Stops monitoring everything.
     */
    public static void disableBLF(Context context) {
        updateBLfList(context, new HashSet<>());
        updateEventList(context, "");
    }

    /**
     * The account has logged out: stop monitoring for it and forget its states.
     */
    public static void logout(Context context, int account) {
        PhoneJNI.instance().handleGuiEvent("blf_list", account, "");
        // The event list is only ever sent with account 0, so only that account's logout clears
        // it.
        if (account == 0) {
            PhoneJNI.instance().handleGuiEvent("blf_eventlist", 0, "");
        }
        BLFManager.instance(context).resetCacheStatus(account);
    }
}
