/*
 * Formats a number with at most two decimals and no trailing zeros; for example, 3.14159 gives
 * "3.14".
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.utils;

import java.text.DecimalFormat;

public class NumberUtils {

    /**
     * 最多两位小数，如 35.5、36
     */
    public static String format(double number) {
        return new DecimalFormat("0.##").format(number);
    }
}
