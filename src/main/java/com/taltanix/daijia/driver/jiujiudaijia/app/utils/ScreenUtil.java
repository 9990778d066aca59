/*
 * Converts dp to pixels rounded to nearest: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.utils;

import android.content.Context;

public class ScreenUtil {

    public static int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
