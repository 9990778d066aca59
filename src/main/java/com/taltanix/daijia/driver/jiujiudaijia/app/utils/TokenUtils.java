/*
 * Builds request signatures: the parameters, in their given order, are joined as name=value pairs
 * with & and hashed with MD5 into 32 lowercase hex characters. Callers put the timestamp from
 * now() into the map, sign it, and only then add token.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.utils;

import org.apache.http.NameValuePair;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 接口签名：按参数的先后顺序拼成 name=value&... 后取MD5
 */
public class TokenUtils {

    public static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Order comes from the LinkedHashMap's insertion order. Values are not URL-encoded, and a null
     * value is written as "null". Example: appKey=k then timestamp=1 gives the text
     * appKey=k&timestamp=1.
     */
    public static String getToken(LinkedHashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            append(sb, e.getKey(), e.getValue());
        }
        return md5(sb.toString());
    }

    public static String getToken(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : params) {
            append(sb, p.getName(), p.getValue());
        }
        return md5(sb.toString());
    }

    private static void append(StringBuilder sb, String name, String value) {
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(name).append('=').append(value);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, and %02x pads it to two digits:
                // byte 10 gives "0a", byte -1 gives "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Every Java platform must support MD5 and UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
