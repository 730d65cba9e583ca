/*
 * Keeps, in a private preferences file, a JSON list of server and account pairs for which the
 * biometric tip has already been shown. isTipShowed and clearOtherAccount each build the pair for
 * the account and server currently stored by SharePreferenceUtil, compare it with the stored list,
 * and write the list back only when it changes. Every read goes through getTipShowedList, which
 * turns a missing or unparsable value into a new empty list. Writes use commit, so they finish on
 * the calling thread.
 */
package com.cynonex.wave.ucm.ui.setting.securecenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynonex.wave.ucm.common.GsonUtils;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BiometricSpUtils {

  /**
   * Name of the SharedPreferences file. It holds only the keys this class writes.
   */
  private static final String SP_NAME = "biometric";

  /**
   * Key under which the JSON array of UserAccountData entries is stored.
   */
  private static final String TIP_SHOWED_LIST = "showed_list";

  private static SharedPreferences getSp(Context context) {
    return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Keeps only entries equal to the current pair, comparing both fields. For example,
   * [{s1,a},{s2,b}] with current {s1,a} becomes [{s1,a}]. The list is rewritten only if something
   * was removed.
   */
  public static void clearOtherAccount(Context context) {
    List<UserAccountData> userAccountData = getTipShowedList(context);
    UserAccountData currentUserAccountData = UserAccountData.newBuilder()
        .account(SharePreferenceUtil.getUCMAccount(context))
        .server(SharePreferenceUtil.getUCMServer(context))
        .build();
    boolean remove = false;
    Iterator<UserAccountData> iterator = userAccountData.iterator();
    while (iterator.hasNext()) {
      UserAccountData next = iterator.next();
      if (!next.equals(currentUserAccountData)) {
        // Removing through the iterator lets entries be dropped during the loop without a
        // ConcurrentModificationException.
        iterator.remove();
        remove = true;
      }
    }
    if (remove) {
      setTipShowedList(context, userAccountData);
    }
  }

  /**
   * A test-and-set, not a pure query: the first call for a pair records it and returns false, and
   * later calls for the same pair return true.
   */
  public static boolean isTipShowed(Context context) {
    List<UserAccountData> userAccountData = getTipShowedList(context);
    UserAccountData currentUserAccountData = UserAccountData.newBuilder()
        .account(SharePreferenceUtil.getUCMAccount(context))
        .server(SharePreferenceUtil.getUCMServer(context))
        .build();
    if (userAccountData.contains(currentUserAccountData)) {
      return true;
    } else {
      userAccountData.add(currentUserAccountData);
      setTipShowedList(context, userAccountData);
      return false;
    }
  }

  public static void setTipShowedList(Context context, List<UserAccountData> showList) {
    setString(context, TIP_SHOWED_LIST, GsonUtils.toJson(showList));
  }

  public static List<UserAccountData> getTipShowedList(Context context) {
    String showList = getString(context, TIP_SHOWED_LIST, null);
    // A null value means nothing has been stored yet, or the context was null.
    if (showList == null) {
      return new ArrayList<>();
    }
    List<UserAccountData> userAccountDataList = GsonUtils.toList(showList, UserAccountData.class);
    if (userAccountDataList == null) {
      return new ArrayList<>();
    }
    return userAccountDataList;
  }

  /**
   * A null context makes the write a no-op.
   */
  private static void setString(Context context, String key, String value) {
    if (context == null) return;
    SharedPreferences.Editor edit = getSp(context).edit();
    edit.putString(key, value);
    edit.commit();
  }

  /**
   * A null context skips storage and returns defaultValue.
   */
  private static String getString(Context context, String key, String defaultValue) {
    if (context != null) {
      return getSp(context).getString(key, defaultValue);
    }
    return defaultValue;
  }

  /**
   * Boolean counterpart of setString, with the same null-context rule.
   */
  private static void setBool(Context context, String key, boolean disable) {
    if (context == null) return;
    SharedPreferences.Editor edit = getSp(context).edit();
    edit.putBoolean(key, disable);
    edit.commit();
  }

  /**
   * Boolean counterpart of getString, with the same null-context rule.
   */
  private static boolean getBool(Context context, String key, boolean defaultValue) {
    if (context != null) {
      return getSp(context).getBoolean(key, defaultValue);
    }
    return defaultValue;
  }

}
