/*
 * Null-tolerant string helpers, plus the bracketed car-type label for an order.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.utils;

public class StringUtils {

    /**
     * True for null, "" and whitespace-only strings such as "  ".
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String trimToEmpty(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * 车型：1 小车，2 大车；其他不显示
     */
    public static String getOrderType(int orderCarType) {
        switch (orderCarType) {
            case 1:
                return "(小车)";
            case 2:
                return "(大车)";
            default:
                return "";
        }
    }
}
