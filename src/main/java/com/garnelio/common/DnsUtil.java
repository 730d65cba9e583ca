/*
 * Collects the device's DNS server addresses and returns them as one string with each address
 * followed by a semicolon. getDns tries ConnectivityManager link properties first and parses
 * getprop output only when that yields nothing. Both helpers return an empty array rather than
 * null and drop duplicates while keeping first-seen order.
 */
package com.garnelio.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.util.CloseableUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.util.LinkedList;

public class DnsUtil {

    public static String getDns(Context context) {

        String[] dns = DnsUtil.getDnsFromConnectionManager(context);
        if (dns == null || dns.length == 0) {
            dns = DnsUtil.getDnsFromCommand();
        }
        StringBuffer sb = new StringBuffer();
        if (dns != null) {
            for (int i = 0; i < dns.length; i++) {
                sb.append(dns[i]).append(";");
            }
        }

        return sb.toString();

    }

    private static String[] getDnsFromCommand() {
        LinkedList<String> serversList = new LinkedList<String>();

        java.lang.Process process = null;
        LineNumberReader lnr = null;
        try {
            // getprop prints one property per line as [name]: [value], which the loop parses.
            process = Runtime.getRuntime().exec("getprop");
            InputStream inputStream = process.getInputStream();
            lnr = new LineNumberReader(new InputStreamReader(inputStream));
            String line;
            while ((line = lnr.readLine()) != null) {
                int split = line.indexOf("]: [");
                if (split == -1) continue;
                String property = line.substring(1, split);
                String value = line.substring(split + 4, line.length() - 1);
                // Only names ending in .dns or .dns1 to .dns4 are taken; InetAddress.getByName
                // turns each value into address text, which for a host name rather than a literal
                // address means a name lookup.
                if (property.endsWith(".dns") || property.endsWith(".dns1") ||
                        property.endsWith(".dns2") || property.endsWith(".dns3") ||
                        property.endsWith(".dns4")) {
                    // normalize the address
                    InetAddress ip = InetAddress.getByName(value);
                    if (ip == null) continue;
                    value = ip.getHostAddress();
                    if (value == null || value.length() == 0) continue;
                    if (serversList.contains(value)) continue;
                    serversList.add(value);

                }
            }
        } catch (Exception e) {
            // An exception, such as a failed lookup, stops the parse; addresses already collected
            // are still returned.
            e.printStackTrace();
        } finally {
            // The reader and the process are released even after an exception.
            CloseableUtils.close(lnr);
            if (process != null) {
                process.destroy();
            }
        }
        return serversList.isEmpty() ? new String[0] : serversList.toArray(new String[serversList.size()]);
    }

    /**
     * get dns servers from Connection Manager
     */
    private static String[] getDnsFromConnectionManager(Context context) {
        LinkedList<String> dnsServers = new LinkedList<String>();

        // LinkProperties.getDnsServers needs API 21, so older devices or a null context yield an
        // empty array and getDns falls back to getprop.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && context != null) {

            ConnectivityManager connManager = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    // Every network whose type matches the active one contributes, e.g. each Wi-Fi
                    // network while Wi-Fi is active.
                    for (Network network : connManager.getAllNetworks()) {
                        NetworkInfo networkInfo = connManager
                                .getNetworkInfo(network);
                        if (networkInfo != null && networkInfo.getType() == activeNetworkInfo.getType()) {
                            LinkProperties linkProperties = connManager.getLinkProperties(network);

                            if (linkProperties != null) {
                                for (InetAddress inetAddress : linkProperties.getDnsServers()) {
                                    String dns = inetAddress.getHostAddress();
                                    if (!dnsServers.contains(dns))
                                        dnsServers.add(dns);
                                }

                            } else {
                                UCMLog.d("getDnsFromConnectionManager is null !");
                            }
                        }
                    }
                }

            }

        }

        return dnsServers.isEmpty() ? new String[0] : dnsServers.toArray(new String[dnsServers.size()]);
    }

}
