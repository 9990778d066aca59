/*
 * Stand-in for lite-http's client: a small working replacement that sends a Request over
 * HttpURLConnection and returns the whole reply as a Response.
 */
package com.litesuits.http;

import android.content.Context;

import com.litesuits.http.request.Request;
import com.litesuits.http.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LiteHttpClient {

    public static LiteHttpClient newApacheHttpClient(Context context) {
        return new LiteHttpClient();
    }

    public Response execute(Request request) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(request.getMethod().name().toUpperCase());
            String body = request.getBodyString();
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) != -1; ) {
                    buf.write(b, 0, n);
                }
                in.close();
            }
            conn.disconnect();
            return new Response(code, buf.toString("UTF-8"), null);
        } catch (Exception e) {
            return new Response(0, null, e);
        }
    }
}
