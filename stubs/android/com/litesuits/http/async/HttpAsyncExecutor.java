/*
 * Stand-in for lite-http's async executor: runs the request on a background thread and hands the
 * outcome to the handler on the main looper.
 */
package com.litesuits.http.async;

import android.os.Handler;
import android.os.Looper;

import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.request.Request;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;

public class HttpAsyncExecutor {
    private final LiteHttpClient client;
    private final Handler main = new Handler(Looper.getMainLooper());

    private HttpAsyncExecutor(LiteHttpClient client) {
        this.client = client;
    }

    public static HttpAsyncExecutor newInstance(LiteHttpClient client) {
        return new HttpAsyncExecutor(client);
    }

    public <T> void execute(final Request request, final HttpModelHandler<T> handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response res = client.execute(request);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.handle(res);
                    }
                });
            }
        }).start();
    }
}
