package com.cynonex.wave.ucm.bean.json;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

/**
 * One device logged in with the user's account: its kind ("web", "plugin", "app", ...), user
 * agent, address, session and login time (seconds since the epoch).
 */
public class RegisterDeviceInfoEntity {

    private String session_name;
    private String device_type;
    private String device_info;
    private String ip;
    private String login_time;

    public String getSession_name() {
        return session_name;
    }

    public String getDevice_type() {
        return device_type == null ? "" : device_type;
    }

    public String getDevice_info() {
        return device_info;
    }

    public String getIp() {
        return ip;
    }

    public String getLogin_time() {
        return login_time;
    }

    /**
     * The login time as a local date and time, or "" when it is missing or not a number.
     */
    public String getTimeResult(Context context) {
        if (TextUtils.isEmpty(login_time)) {
            return "";
        }
        try {
            long millis = Long.parseLong(login_time.trim()) * 1000L;
            return DateFormat.getDateFormat(context).format(millis) + " "
                    + DateFormat.getTimeFormat(context).format(millis);
        } catch (NumberFormatException e) {
            return login_time;
        }
    }
}
