/*
 * Computes a request signature as three chained HMACs, each result turned into lowercase hex. The
 * hex of one round becomes the key of the next. The timestamp keys the algorithm name plus secret,
 * that result keys the host, and the second result keys a sorted, '&'-joined list of name:value
 * header lines. Crypto failures propagate from the long form, while the short overload prints them
 * and returns null.
 */
package com.torritix.beethoven.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SignHelper {

    public static String getSignString(String userId, String accessKey, String secretKey, String url, String queryString, String signAlgorithm, String signTimestamp, String platform, String terminal, String terminalVersion) throws Exception {
        // getBytes() here uses the platform default charset, while the host and the final list are
        // encoded as UTF-8.
        String signingDataStr = signAlgorithm + secretKey;
        byte[] signingData = signingDataStr.getBytes();
        byte[] timestampKey = signTimestamp.getBytes();
        byte[] hmac = encode(signAlgorithm, signingData, timestampKey);

        // For HmacSHA256 the 32-byte result becomes 64 hex characters, and the bytes of those
        // characters are the next key.
        String roundKey = toHexString(hmac).toLowerCase();

        hmac = encode(signAlgorithm, url.getBytes("utf-8"), roundKey.getBytes());

        roundKey = toHexString(hmac).toLowerCase();
        List<String> params = new ArrayList<String>();
        params.add("x-bdf-request-user-id" + ":" + userId);
        params.add("x-bdf-platform" + ":" + platform);
        params.add("x-bdf-terminal" + ":" + terminal);
        params.add("x-bdf-terminal-version" + ":" + terminalVersion);

        params.add("x-bdf-request-access-timestamp" + ":" + signTimestamp);
        params.add("x-bdf-request-access-key" + ":" + accessKey);
        params.add("x-bdf-request-sign-algorithm" + ":" + signAlgorithm);
        params.add("x-bdf-request-host" + ":" + url);
        // Added only when non-blank after trim, so null and '  ' produce the same signature.
        if (queryString != null && !queryString.trim().equals("")) {
            params.add("x-bdf-request-query-string" + ":" + queryString.trim());
        }


        // Natural String order; all entries share the x-bdf- prefix, so e.g. x-bdf-platform sorts
        // before x-bdf-request-access-key because 'p' < 'r'.
        Collections.sort(params);
        String item = join(params, "&");

        hmac = encode(signAlgorithm, item.getBytes("utf-8"), roundKey.getBytes());
        return toHexString(hmac).toLowerCase();
    }

    /**
     * An unknown algorithm name makes Mac.getInstance throw, and an empty key makes SecretKeySpec
     * throw IllegalArgumentException.
     */
    public static byte[] encode(String algorithm, byte[] message, byte[] key) throws Exception {
        SecretKey keyInfo = new SecretKeySpec(key, algorithm);
        Mac mac = Mac.getInstance(keyInfo.getAlgorithm());
        mac.init(keyInfo);
        return mac.doFinal(message);
    }

    public static String toHexString(byte[] data) {
        if (data == null) {
            return null;
        } else {
            final char[] hexCode = "0123456789ABCDEF".toCharArray();

            final StringBuilder builder = new StringBuilder(data.length * 2);
            for (final byte b : data) {
                // >> binds before &, and the mask drops sign extension: byte -1 gives (-1 >> 4) &
                // 15 = 15 and -1 & 15 = 15, so 'FF'.
                builder.append(hexCode[b >> 4 & 15]).append(hexCode[b & 15]);
            }
            return builder.toString();
        }
    }


    /**
     * The separator goes only between items; an empty list yields an empty string.
     */
    private static String join(List<String> stringList, String link) {
        StringBuilder b = new StringBuilder();
        for (String item : stringList) {
            if (b.length() > 0) {
                b.append(link);
            }
            b.append(item);
        }
        return b.toString();
    }

    /**
     * Takes platform, terminal and version from HttpRequestHeader's fixed headers, which are null
     * before init.
     */
    public static String getSignString(String userId, String accessKey, String secretKey, String server, String query, String signAlgorithm, String time) {

        try {
            return getSignString(userId, accessKey, secretKey, server, query, signAlgorithm, time,
                    HttpRequestHeader.getHeader("x-bdf-platform"),
                    HttpRequestHeader.getHeader("x-bdf-terminal"),
                    HttpRequestHeader.getHeader("x-bdf-terminal-version"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
}
