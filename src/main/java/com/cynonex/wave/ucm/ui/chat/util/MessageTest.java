/*
 * Standalone main that prints every match of a URL-like pattern in a sample string, then prints
 * the SHA-256 hex digest of a fixed UTF-8 string.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageTest {
    public static void main(String[] args) {
        // After an optional scheme there are three alternatives. The first is a dotted host-like
        // run whose last character comes from a narrower set; the second is an eight-group IPv6
        // address in optional brackets; the third is a compressed IPv6 form around "::". No class
        // includes a space, so a match never spans one.
        String urlPatternPartial = "(?:https?://|ftp://)?" +
                "(" +
                // domain
                "(([a-zA-Z0-9+&@#/%?=~_|!,;-]+\\.)+[a-zA-Z0-9+&@#/%?=~_|!.:,;-]*[a-zA-Z0-9+&@#/%=~_|-])"
                + "|"
                // IPv6
                + "(\\[?(?:[\\da-fA-F]{1,4}:){7}[\\da-fA-F]{1,4}]?)"
                + "|"
                // compressed IPv6
                + "(\\[?((?:[\\dA-Fa-f]{1,4}(?::[\\dA-Fa-f]{1,4})*)?)::((?:[\\dA-Fa-f]{1,4}(?::[\\dA-Fa-f]{1,4})*)?))]?"
                + ")";
        Matcher matcherStr = Pattern.compile(urlPatternPartial).matcher("www.baidu.com www.baidu.com+google.com,9224" +
                "44444444");

        String descript = "www.baidu.com www.baidu.com+google.com,922444444444";
        // reset reuses the compiled pattern on new input; this text equals the concatenated string
        // first given to matcher().
        matcherStr.reset(descript);
        while (matcherStr.find()) {
            String url = matcherStr.group();
            System.out.println("Found URL: " + url);
        }

        MessageDigest messageDigest;
        try {
            // Every Java platform must support SHA-256, so the catch only satisfies the checked
            // exception.
            messageDigest = MessageDigest.getInstance("SHA-256");
            String encrodeKey = "janedoe|910|120|话";
            byte[] digest = messageDigest.digest(encrodeKey.getBytes(StandardCharsets.UTF_8));
            String hexString = CombinedHelper.toHexString(digest);
            System.out.println("SHA-256: " + hexString);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }
}
