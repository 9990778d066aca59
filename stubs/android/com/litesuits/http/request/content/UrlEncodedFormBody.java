/*
 * Stand-in for lite-http's form body: the pairs, form-encoded.
 */
package com.litesuits.http.request.content;

import com.litesuits.http.data.NameValuePair;

import java.net.URLEncoder;
import java.util.List;

public class UrlEncodedFormBody {
    private final String content;

    public UrlEncodedFormBody(List<NameValuePair> list) {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair p : list) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        content = sb.toString();
    }

    public String getContent() {
        return content;
    }
}
