/*
 * Reads the server base address from the manifest meta-data once, builds versioned API URLs from
 * it, and hands out one private preferences file. The constructor records the instance, so me()
 * works as soon as the framework creates the application object. getServer keeps the first
 * successful lookup, so later URL builds skip the package manager.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 应用基类：服务器地址取自清单中 application 的 meta-data "server"
 */
public class App extends Application {

    private static App instance;

    private String server;

    public App() {
        instance = this;
    }

    public static App me() {
        return instance;
    }

    public String getServer() {
        // The lookup runs only while server is still null, so if the manifest has no "server"
        // entry the lookup is tried again on every call.
        if (server == null) {
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                server = info.metaData.getString("server");
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    public String getApiV1(String path) {
        // Plain concatenation with no slash trimmed or added: a server value S and path "login"
        // give S + "/api/v1/login".
        return getServer() + "/api/v1/" + path;
    }

    public String getApiV2(String path) {
        return getServer() + "/api/v2/" + path;
    }

    public String getApiV3(String path) {
        return getServer() + "/api/v3/" + path;
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences("driverPrefrence", Context.MODE_PRIVATE);
    }
}
