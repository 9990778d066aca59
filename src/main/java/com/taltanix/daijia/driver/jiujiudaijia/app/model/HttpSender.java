/*
 * Sends a URL-encoded form POST on a fresh background thread and delivers the outcome on the main
 * thread. httpPost captures a main-looper Handler, runs post() on the new thread, and posts either
 * onResponse or onException back, so callers may touch views in both callbacks. post() uses
 * HttpURLConnection but wraps the status and body into an Apache HttpResponse for callers. The
 * single shared instance from me() keeps no state between calls.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.model;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 表单POST请求：在后台线程发送，在主线程回调
 */
public class HttpSender {

    /**
     * Both methods run on the main thread, and exactly one of them is called per request.
     */
    public interface HttpCallback {
        void onResponse(HttpResponse response);

        void onException(Exception e);
    }

    private static final HttpSender instance = new HttpSender();

    public static HttpSender me() {
        return instance;
    }

    /**
     * Each call starts its own thread, so concurrent requests run in parallel and their callbacks
     * may arrive in any order; callback must not be null.
     */
    public void httpPost(final String url, final List<NameValuePair> params, final HttpCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final HttpResponse response = post(url, params);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onException(e);
                        }
                    });
                }
            }
        }).start();
    }

    private HttpResponse post(String url, List<NameValuePair> params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Pairs are joined in list order; for example (a, "x y") and (b, "1") give the body
        // a=x+y&b=1.
        for (NameValuePair p : params) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        int code = conn.getResponseCode();
        // For status 400 and above getInputStream throws, so the body is read from the error
        // stream instead. That stream may be null, which leaves the entity empty.
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
            in.close();
        }
        // The status line always says HTTP/1.1 whatever the server used, and the whole body is
        // buffered in memory.
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, conn.getResponseMessage());
        response.setEntity(new ByteArrayEntity(buf.toByteArray()));
        return response;
    }
}
