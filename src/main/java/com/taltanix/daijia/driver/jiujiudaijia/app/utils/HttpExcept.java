/*
 * Logs a failed request and shows a toast chosen by connectivity: with a network up the server is
 * blamed, and without one the user is asked to check the network.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.utils;

import android.content.Context;

import com.litesuits.http.exception.HttpException;
import com.litesuits.android.log.Log;

/**
 * 网络请求失败时提示
 */
public class HttpExcept {

    private final Context context;

    public HttpExcept(Context context) {
        this.context = context;
    }

    public void handleException(HttpException e) {
        Log.e("HttpExcept", String.valueOf(e));
        if (Utils.isConnected(context)) {
            ToastUtil.showMessage(context, "服务器连接失败，请稍后重试");
        } else {
            ToastUtil.showMessage(context, "网络不可用，请检查网络");
        }
    }
}
