/*
 * Stand-in for lite-http's Request: a URL, a method, and a param map or a form body.
 */
package com.litesuits.http.request;

import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Request {
    private final String url;
    private HttpMethod method = HttpMethod.Get;
    private Map<String, String> paramMap;
    private UrlEncodedFormBody body;

    public Request(String url) {
        this.url = url;
    }

    public Request setMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    public Request setParamMap(Map<String, String> paramMap) {
        this.paramMap = paramMap;
        return this;
    }

    public Request setHttpBody(UrlEncodedFormBody body) {
        this.body = body;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    /** The form-encoded body, or null when there is nothing to send. */
    public String getBodyString() {
        if (body != null) {
            return body.getContent();
        }
        if (paramMap == null || method != HttpMethod.Post) {
            return null;
        }
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> e : paramMap.entrySet()) {
            list.add(new NameValuePair(e.getKey(), e.getValue()));
        }
        return new UrlEncodedFormBody(list).getContent();
    }
}
