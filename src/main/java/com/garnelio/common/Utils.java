/*
 * Static helpers that share no state except the last-click time. The address checks build on each
 * other. isIPServer and isIPServerNoPort strip an http or https scheme, isIP adds an optional port
 * to isIPv4Address, and isIPv6Address reuses isIPv4Address for an embedded IPv4 tail.
 */
package com.garnelio.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.model.LoginModel;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: toasts, double-click guard, soft keyboard, address checks
 * and joined-string sets.
 */
public class Utils {

    /**
     * Each octet is 0-255 without leading zeros: 25[0-5], 2[0-4]\d and 1\d\d cover 100-255, and
     * [1-9]?\d covers 0-99, so "01" fails.
     */
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /**
     * Only a character screen; the group counts and the single :: are checked in isIPv6Address.
     */
    private static final Pattern IPV6 = Pattern.compile("^[0-9a-fA-F:.]+$");

    private static long sLastClickTime;

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(500L);
    }

    /**
     * True when the previous click came less than interval ms ago; such a click is ignored and
     * does not move the last-click time.
     */
    public static synchronized boolean isFastDoubleClick(long interval) {
        long now = System.currentTimeMillis();
        // The test now - last >= 0 lets a clock that was set back count as a fresh click rather
        // than a double one.
        if (now - sLastClickTime >= 0 && now - sLastClickTime < interval) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static synchronized void resetLastTime() {
        // Zero makes the next click count as a first click.
        sLastClickTime = 0;
    }

    public static void hideSoft(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the cast rounds to nearest. E.g. 3 dip at density 1.5 gives 4.5 + 0.5
        // = 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isIPv4Address(String address) {
        return address != null && IPV4.matcher(address).matches();
    }

    public static boolean isIPv6Address(String address) {
        // At least one colon is required, so a bare IPv4 address is never taken for IPv6.
        if (address == null || address.indexOf(':') < 0 || !IPV6.matcher(address).matches()) {
            return false;
        }
        int doubleColon = address.indexOf("::");
        // A second :: anywhere after the first is rejected, ":::" included.
        if (doubleColon >= 0 && address.indexOf("::", doubleColon + 1) >= 0) {
            return false;
        }
        // Limit -1 keeps trailing empty groups, so "1::" splits into "1", "" and "", and empty
        // groups are skipped below.
        String[] groups = address.split(":", -1);
        int count = 0;
        for (int i = 0; i < groups.length; i++) {
            String group = groups[i];
            if (group.isEmpty()) {
                continue;
            }
            if (i == groups.length - 1 && group.indexOf('.') >= 0) {
                if (!isIPv4Address(group)) {
                    return false;
                }
                count += 2;
            } else if (group.length() > 4 || group.indexOf('.') >= 0) {
                return false;
            } else {
                count++;
            }
        }
        // With :: present fewer than 8 groups are required, since it stands for at least one;
        // without it exactly 8 are. E.g. "1:2:3:4:5:6:7:8" passes and "1:2:3" fails.
        return doubleColon >= 0 ? count < 8 : count == 8;
    }

    /**
     * An IPv4 address with an optional port, e.g. "192.168.1.2" or "192.168.1.2:5060".
     */
    public static boolean isIP(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        int colon = address.indexOf(':');
        if (colon < 0) {
            return isIPv4Address(address);
        }
        // Splits at the first colon, so an address with a second colon fails the port check.
        return isIPv4Address(address.substring(0, colon)) && isPort(address.substring(colon + 1));
    }

    /**
     * True when the host of server (scheme, port and path aside) is an IPv4 or IPv6 address.
     */
    public static boolean isIPServer(String server) {
        String host = stripScheme(server);
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // Any path is cut off before the host is checked.
        int slash = host.indexOf('/');
        if (slash >= 0) {
            host = host.substring(0, slash);
        }
        // A bracketed IPv6 host such as "[::1]:5060" is checked between the brackets, and whatever
        // follows ']' is ignored.
        if (host.startsWith("[")) {
            int end = host.indexOf(']');
            return end > 0 && isIPv6Address(host.substring(1, end));
        }
        if (isIPv6Address(host)) {
            return true;
        }
        // A plain IPv6 host can carry no port; anything else must be IPv4 with an optional port.
        return isIP(host);
    }

    /**
     * Tells a bare IP address without a port apart from everything else. The result's server is the
     * address alone (no scheme, no brackets); for anything else the type is DEFAULT and the server
     * is what was given.
     */
    public static LoginModel.IPResult isIPServerNoPort(String server) {
        String host = stripScheme(server);
        if (isIPv4Address(host)) {
            return new LoginModel.IPResult(LoginModel.IPTypeEnum.IPV4, host);
        }
        if (isIPv6Address(host)) {
            return new LoginModel.IPResult(LoginModel.IPTypeEnum.IPV6, host);
        }
        if (host != null && host.startsWith("[") && host.endsWith("]")
                && isIPv6Address(host.substring(1, host.length() - 1))) {
            return new LoginModel.IPResult(LoginModel.IPTypeEnum.IPV6_1, host.substring(1, host.length() - 1));
        }
        // DEFAULT keeps the input untouched, untrimmed and with its scheme.
        return new LoginModel.IPResult(LoginModel.IPTypeEnum.DEFAULT, server);
    }

    /**
     * Trims the address and drops the slashes at its end, so "https://host/" becomes
     * "https://host".
     */
    public static String replaceUrlSlash(String url) {
        if (url == null) {
            return null;
        }
        String result = url.trim();
        // Loops so that several trailing slashes all go: "a//" becomes "a".
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    public static String join(Collection<?> values, String separator) {
        if (values == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        Iterator<?> iterator = values.iterator();
        while (iterator.hasNext()) {
            // append(Object) writes a null element as "null".
            builder.append(iterator.next());
            if (iterator.hasNext()) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /**
     * Splits value on the regex separator into a set that keeps the order of the parts; empty
     * parts are left out.
     */
    public static Set<String> parserSet(String value, String separatorRegex) {
        Set<String> set = new LinkedHashSet<>();
        if (TextUtils.isEmpty(value)) {
            return set;
        }
        // split already drops trailing empty parts; this check removes leading and inner ones.
        // E.g. ",a,,b" gives [a, b].
        for (String part : value.split(separatorRegex)) {
            if (!part.isEmpty()) {
                set.add(part);
            }
        }
        return set;
    }

    private static String stripScheme(String server) {
        if (server == null) {
            return null;
        }
        String host = server.trim();
        // Only lower-case schemes are stripped.
        if (host.startsWith("https://")) {
            host = host.substring("https://".length());
        } else if (host.startsWith("http://")) {
            host = host.substring("http://".length());
        }
        return host;
    }

    private static boolean isPort(String port) {
        // Five characters at most, so parseInt cannot overflow, and the digit loop rules out any
        // sign.
        if (TextUtils.isEmpty(port) || port.length() > 5) {
            return false;
        }
        for (int i = 0; i < port.length(); i++) {
            if (!Character.isDigit(port.charAt(i))) {
                return false;
            }
        }
        return Integer.parseInt(port) <= 65535;
    }
}
