/*
 * Stand-in for the Alipay payment SDK, a payment service that is not rebuilt here. Every payment
 * answers unpaid (resultStatus 6001); only a test's own call to setPaidForTest makes it answer paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only. */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    public String pay(String orderInfo, boolean showLoading) {
        // Nothing is sent or shown here; unlike Alipay's PayTask, the answer depends only on
        // setPaidForTest.
        return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
                : "resultStatus={6001};memo={未支付};result={}";
    }
}
