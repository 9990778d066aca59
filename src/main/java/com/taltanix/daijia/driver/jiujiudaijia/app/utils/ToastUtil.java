/*
 * Shows a toast by posting to a main-looper Handler. The call returns at once and the toast
 * appears when the main thread handles the message; the context is held until then.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示：任意线程都可调用，在主线程显示
 */
public class ToastUtil {

    public static void showMessage(Context context, String msg) {
        showMessage(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showMessage(final Context context, final String msg, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }
}
