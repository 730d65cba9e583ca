/*
 * Builds per-account preference key names for video size and bit-rate settings, split by whether
 * the device is on Wi-Fi or not. getCurrentSizeMode and getCurrentBitMode return a mode key chosen
 * from the network state, and getVideoSizeKeys and getVideoBiteKeys combine such a mode key with
 * an account index from 0 to 5 to give that account's own key. initAccountId stores default size
 * values for an account through ImageSizeHelper and SharePreferenceUtil. clearAccount removes the
 * account's four stored keys and sets its first-setting flag.
 */
package com.garnelio.settings;

import android.content.Context;

import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.garnelio.common.NetWorkStatusHelper;

public class VideoCodecManager {
    /**
     * Prefix for a per-account boolean flag; clearAccount appends the numeric account index, so
     * account index 2 uses isvideo_bite_setting_first_account2.
     */
    public final static String VIDEO_BITE_ISFIRST                  = "isvideo_bite_setting_first_account";
    /**
     * These four mode keys act as selectors: the size lookup accepts only the two size keys and
     * the bit-rate lookup only the two bit-rate keys, and mixing them returns null.
     */
    public final static String KEY_WIFI_VIDEO_SIZE_CODEC           = "wifi_video_size_codec";
    public final static String KEY_3G_VIDEO_SIZE_CODEC             = "3g_video_size_codec";
    public final static String KEY_WIFI_VIDEO_BITE_CODEC           = "wifi_video_bite_codec";
    public final static String KEY_3G_VIDEO_BITE_CODEC             = "3g_video_bite_codec";
    
    /**
     * Per-account size keys; account index 0 maps to the account1 names, on up to index 5 for
     * account6.
     */
    public final static String KEY_ACCOUNT1_VIDEO_SIZE_WIFI        = "wifi_video_size_account1";
    public final static String KEY_ACCOUNT1_VIDEO_SIZE_3G          = "3g_video_size_account1";
    public final static String KEY_ACCOUNT2_VIDEO_SIZE_WIFI        = "wifi_video_size_account2";
    public final static String KEY_ACCOUNT2_VIDEO_SIZE_3G          = "3g_video_size_account2";
    public final static String KEY_ACCOUNT3_VIDEO_SIZE_WIFI        = "wifi_video_size_account3";
    public final static String KEY_ACCOUNT3_VIDEO_SIZE_3G          = "3g_video_size_account3";
    public final static String KEY_ACCOUNT4_VIDEO_SIZE_WIFI        = "wifi_video_size_account4";
    public final static String KEY_ACCOUNT4_VIDEO_SIZE_3G          = "3g_video_size_account4";
    public final static String KEY_ACCOUNT5_VIDEO_SIZE_WIFI        = "wifi_video_size_account5";
    public final static String KEY_ACCOUNT5_VIDEO_SIZE_3G          = "3g_video_size_account5";
    public final static String KEY_ACCOUNT6_VIDEO_SIZE_WIFI        = "wifi_video_size_account6";
    public final static String KEY_ACCOUNT6_VIDEO_SIZE_3G          = "3g_video_size_account6";
    public final static String KEY_ACCOUNT7_VIDEO_SIZE_WIFI        = "wifi_video_size_account7";
    
    /**
     * Per-account bit-rate keys, indexed the same way as the size keys above.
     */
    public final static String KEY_ACCOUNT1_VIDEO_BITE_WIFI        = "wifi_video_bite_account1";
    public final static String KEY_ACCOUNT1_VIDEO_BITE_3G          = "3g_video_bite_account1";
    public final static String KEY_ACCOUNT2_VIDEO_BITE_WIFI        = "wifi_video_bite_account2";
    public final static String KEY_ACCOUNT2_VIDEO_BITE_3G          = "3g_video_bite_account2";
    public final static String KEY_ACCOUNT3_VIDEO_BITE_WIFI        = "wifi_video_bite_account3";
    public final static String KEY_ACCOUNT3_VIDEO_BITE_3G          = "3g_video_bite_account3";
    public final static String KEY_ACCOUNT4_VIDEO_BITE_WIFI        = "wifi_video_bite_account4";
    public final static String KEY_ACCOUNT4_VIDEO_BITE_3G          = "3g_video_bite_account4";
    public final static String KEY_ACCOUNT5_VIDEO_BITE_WIFI        = "wifi_video_bite_account5";
    public final static String KEY_ACCOUNT5_VIDEO_BITE_3G          = "3g_video_bite_account5";
    public final static String KEY_ACCOUNT6_VIDEO_BITE_WIFI        = "wifi_video_bite_account6";
    public final static String KEY_ACCOUNT6_VIDEO_BITE_3G          = "3g_video_bite_account6";
    
    /**
     * Whenever isWifiNetWork reports false the 3G size key is chosen, so every non-Wi-Fi state
     * shares the 3G setting.
     */
    public static String getCurrentSizeMode(Context context)
    {
        String key = "";
        if (NetWorkStatusHelper.isWifiNetWork(context))
        {
            key = KEY_WIFI_VIDEO_SIZE_CODEC;
        }
        else
        {
            key = KEY_3G_VIDEO_SIZE_CODEC;
        }
        return key;
    }
    
    /**
     * Same network choice as getCurrentSizeMode, but yields the bit-rate mode key.
     */
    public static String getCurrentBitMode(Context context)
    {
        String key = "";
        if (NetWorkStatusHelper.isWifiNetWork(context))
        {
            key = KEY_WIFI_VIDEO_BITE_CODEC;
        }
        else
        {
            key = KEY_3G_VIDEO_BITE_CODEC;
        }
        return key;
    }
    
    /**
     * Returns null for an account index outside 0..5 or a mode key other than the two size keys; a
     * null mode key throws NullPointerException. Example: KEY_3G_VIDEO_SIZE_CODEC with index 2
     * gives 3g_video_size_account3.
     */
    public static String getVideoSizeKeys(String typeNetWork, int accountId)
    {
        if (typeNetWork.equals(KEY_WIFI_VIDEO_SIZE_CODEC))
        {
            if (accountId == 0)
            {
                return KEY_ACCOUNT1_VIDEO_SIZE_WIFI;
            }
            else if (accountId == 1)
            {
                return KEY_ACCOUNT2_VIDEO_SIZE_WIFI;
            }
            else if (accountId == 2)
            {
                return KEY_ACCOUNT3_VIDEO_SIZE_WIFI;
            }
            else if (accountId == 3)
            {
                return KEY_ACCOUNT4_VIDEO_SIZE_WIFI;
            }
            else if (accountId == 4)
            {
                return KEY_ACCOUNT5_VIDEO_SIZE_WIFI;
            }
            else if (accountId == 5)
            {
                return KEY_ACCOUNT6_VIDEO_SIZE_WIFI;
            }
            else
                return null;
        }
        else if (typeNetWork.equals(KEY_3G_VIDEO_SIZE_CODEC))
        {
            if (accountId == 0)
            {
                return KEY_ACCOUNT1_VIDEO_SIZE_3G;
            }
            else if (accountId == 1)
            {
                return KEY_ACCOUNT2_VIDEO_SIZE_3G;
            }
            else if (accountId == 2)
            {
                return KEY_ACCOUNT3_VIDEO_SIZE_3G;
            }
            else if (accountId == 3)
            {
                return KEY_ACCOUNT4_VIDEO_SIZE_3G;
            }
            else if (accountId == 4)
            {
                return KEY_ACCOUNT5_VIDEO_SIZE_3G;
            }
            else if (accountId == 5)
            {
                return KEY_ACCOUNT6_VIDEO_SIZE_3G;
            }
            else
                return null;
            
        }
        
        // Reached when typeNetWork matches neither size mode, for example when a bit-rate mode key
        // is passed.
        return null;
        
    }
    
    /**
     * Mirrors getVideoSizeKeys for bit-rate keys: KEY_WIFI_VIDEO_BITE_CODEC with index 0 gives
     * wifi_video_bite_account1, and anything outside the two bit-rate modes or indices 0..5 gives
     * null.
     */
    public static String getVideoBiteKeys(String typeNetWork, int accountId)
    {
        if (typeNetWork.equals(KEY_WIFI_VIDEO_BITE_CODEC))
        {
            if (accountId == 0)
            {
                return KEY_ACCOUNT1_VIDEO_BITE_WIFI;
            }
            else if (accountId == 1)
            {
                return KEY_ACCOUNT2_VIDEO_BITE_WIFI;
            }
            else if (accountId == 2)
            {
                return KEY_ACCOUNT3_VIDEO_BITE_WIFI;
            }
            else if (accountId == 3)
            {
                return KEY_ACCOUNT4_VIDEO_BITE_WIFI;
            }
            else if (accountId == 4)
            {
                return KEY_ACCOUNT5_VIDEO_BITE_WIFI;
            }
            else if (accountId == 5)
            {
                return KEY_ACCOUNT6_VIDEO_BITE_WIFI;
            }
            else
                return null;
            
        }
        else if (typeNetWork.equals(KEY_3G_VIDEO_BITE_CODEC))
        {
            if (accountId == 0)
            {
                return KEY_ACCOUNT1_VIDEO_BITE_3G;
            }
            else if (accountId == 1)
            {
                return KEY_ACCOUNT2_VIDEO_BITE_3G;
            }
            else if (accountId == 2)
            {
                return KEY_ACCOUNT3_VIDEO_BITE_3G;
            }
            else if (accountId == 3)
            {
                return KEY_ACCOUNT4_VIDEO_BITE_3G;
            }
            else if (accountId == 4)
            {
                return KEY_ACCOUNT5_VIDEO_BITE_3G;
            }
            else if (accountId == 5)
            {
                return KEY_ACCOUNT6_VIDEO_BITE_3G;
            }
            else
                return null;
            
        }
        
        return null;
        
    }
    
    /**
     * Seeds both size preferences for the account and overwrites any value already stored: the 3G
     * key gets the table value at index 3, which getSizeByValue maps to 320x240, and the Wi-Fi key
     * gets index 1, mapped to 640x480.
     */
    public static void initAccountId(Context context, int accountId)
    {
        String key = "";
        String value = "";
        
        key = getVideoSizeKeys(KEY_3G_VIDEO_SIZE_CODEC, accountId);
        // Index 3 lies inside the table's 0..4 range, so getValueByIndex returns a non-null value
        // here; the same holds for index 1 below.
        value = ImageSizeHelper.getValueByIndex(3);
        SharePreferenceUtil.setString(context, key, value);
        
        key = getVideoSizeKeys(KEY_WIFI_VIDEO_SIZE_CODEC, accountId);
        value = ImageSizeHelper.getValueByIndex(1);
        SharePreferenceUtil.setString(context, key, value);
        
        key = getCurrentSizeMode(context);
        value = ImageSizeHelper.getValueByIndex(key.equals(KEY_3G_VIDEO_SIZE_CODEC) ? 3 : 1);
    }
    
    /**
     * Resets an account's video settings by setting its first-setting flag to true and removing
     * all four per-account keys, covering both networks and both setting kinds. The flag key is
     * built by appending the index directly, while the other keys come from the lookup methods,
     * which return null for indices outside 0..5.
     */
    public static void clearAccount(Context context, int accountId)
    {
        SharePreferenceUtil.setBoolean(context, VIDEO_BITE_ISFIRST + accountId, true);
        SharePreferenceUtil.removeString(context, getVideoSizeKeys(KEY_WIFI_VIDEO_SIZE_CODEC, accountId));
        SharePreferenceUtil.removeString(context, getVideoSizeKeys(KEY_3G_VIDEO_SIZE_CODEC, accountId));
        SharePreferenceUtil.removeString(context, getVideoBiteKeys(KEY_WIFI_VIDEO_BITE_CODEC, accountId));
        SharePreferenceUtil.removeString(context, getVideoBiteKeys(KEY_3G_VIDEO_BITE_CODEC, accountId));
    }
}
