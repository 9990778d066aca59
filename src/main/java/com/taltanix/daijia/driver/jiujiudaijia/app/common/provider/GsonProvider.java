/*
 * Hands out one shared Gson, created when the class loads, which every caller reuses.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.common.provider;

import com.google.gson.Gson;

/**
 * 全局共用的Gson
 */
public class GsonProvider {

    private static final Gson gson = new Gson();

    public static Gson getInstance() {
        return gson;
    }
}
