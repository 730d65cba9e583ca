/*
 * Holds cache-key string constants plus package-visible drawing settings: a radius, a divider
 * width and colour, three text sizes, background and default colours, and a circle flag.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.combined;

public class CombinedAttrs {

    public static final String KEY_CACHE_UNKNOWN = "cache_unknown";
    public static final String KEY_CACHE_ASSISTANT = "cache_meeting_assistant";
    public static final String KEY_CACHE_OLD_GROUP = "cache_old_group";
    public static final String KEY_CACHE_BROADCAST_ASSISTANT = "cache_broadcast_assistant";
    public static final String KEY_CACHE_LIVE_CHAT = "cache_live_chat";
    public static final String KEY_CACHE_USER_LIVE_CHAT = "cache_user_live_chat";
    public static final String KEY_CACHE_DISABLED_ACCOUNT = "cache_disabled_account";

    /**
     * No initial values are set here, so fields stay 0, 0f or false until assigned.
     */
    float radius;
    float dividerWidth;
    float bigTextSize;
    float normalTextSize;
    float smallTextSize;
    int backgroundColor;
    int defaultColor;
    int dividerColor;
    boolean isCircle;
}
