/*
 * Holds process-wide driver state: the logged-in driver ID in shared preferences, the last known
 * and last queued locations, whether an order is running, and screen and foreground status.
 * onCreate registers a screen receiver and lifecycle callbacks that keep the visible-activity
 * count and the name of the last resumed activity up to date. uploadPosition sends the queued
 * location on a new thread with a signed parameter map. exit clears the login and restarts at the
 * login screen through AppManager.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.taltanix.daijia.driver.jiujiudaijia.app.adapter.AppManager;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.LoginActivity;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;

import java.util.LinkedHashMap;

/**
 * 司机端 Application：登录的司机、最近的定位、正在执行的订单
 */
public class DriverApp extends App {

    /**
     * This field is separate from App's own instance field, but both constructors run for the same
     * object, so both point to it.
     */
    private static DriverApp instance;

    /**
     * 播放提示音的播放器
     */
    public static MediaPlayer player;

    /**
     * 收到推送时应用是否在前台
     */
    public static boolean screenOpen = true;

    /**
     * 屏幕是否已解锁
     */
    public static boolean screenUnlocked = true;

    private Location lastKnownLocation;

    /**
     * 是否有订单正在计价行驶
     */
    private boolean orderExecute;

    /**
     * This location is kept apart from lastKnownLocation, and only this one is read by
     * uploadPosition.
     */
    private Location lastUploadLocation;

    /**
     * 已启动（可见）的界面数与最前面的界面
     */
    private int startedActivities;
    private String currentActivityName = "";

    /**
     * 实例在构造时记下，清单里的广播接收器在 onCreate 之前创建时也能取到
     */
    public DriverApp() {
        instance = this;
    }

    public static DriverApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen-off is in the filter so that the flag goes back to false when the screen turns
        // off, because any action other than USER_PRESENT yields false.
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                screenUnlocked = Intent.ACTION_USER_PRESENT.equals(intent.getAction());
            }
        }, filter);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
                // The count moves on start and stop, not on resume and pause, so an activity that
                // is paused but still visible keeps the app counted as in the foreground.
                startedActivities++;
            }

            public void onActivityResumed(Activity activity) {
                // Set on resume only and never cleared, so while the app is in the background this
                // still names the last activity shown.
                currentActivityName = activity.getClass().getName();
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 没有可见界面时应用在后台
     */
    public boolean isInBackground() {
        // Example: two activities started and two stopped give 0, which counts as background, and
        // any count below zero also counts as background.
        return startedActivities <= 0;
    }

    public String getCurrentActivityName() {
        return currentActivityName;
    }

    /**
     * 当前登录的司机ID，未登录为0
     */
    public long getDriverId() {
        // 0 is the not-logged-in value. uploadPosition checks for it, and after exit removes the
        // key this read falls back to it.
        return getSharedPreferences().getLong("driverId", 0);
    }

    public void setDriverId(long driverId) {
        // apply writes to disk later, but the in-memory preferences change at once, so a
        // getDriverId right after this already returns the new ID.
        getSharedPreferences().edit().putLong("driverId", driverId).apply();
    }

    public DriverInfo getDriverInfo() {
        // Reads the stored record from the local database on each call, and gives null when no row
        // has this ID.
        return DriverInfo.findByID(getDriverId());
    }

    /**
     * 是否有订单正在行驶中
     */
    public boolean isOrderExecuting() {
        return orderExecute;
    }

    public void setOrderExecute(boolean orderExecute) {
        this.orderExecute = orderExecute;
    }

    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    public void setLastKnownLocation(Location location) {
        lastKnownLocation = location;
    }

    public void setLastUploadLocation(Location location) {
        lastUploadLocation = location;
    }

    /**
     * 上传最近一次保存的位置
     */
    public void uploadPosition() {
        // Both values are copied into final locals before the thread starts, so a later
        // setLastUploadLocation or logout does not change what this request sends.
        final Location loc = lastUploadLocation;
        final long driverId = getDriverId();
        // Nothing is sent when no location has been queued or no driver is logged in.
        if (loc == null || driverId == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
                paramMap.put("appKey", "YOUR_APP_KEY");
                // The token is computed over the map as built so far, so every other parameter
                // must be put in before it, and LinkedHashMap keeps their insertion order fixed.
                paramMap.put("timestamp", TokenUtils.now());
                paramMap.put("driverID", String.valueOf(driverId));
                paramMap.put("latitude", String.valueOf(loc.getLatitude()));
                paramMap.put("longitude", String.valueOf(loc.getLongitude()));
                paramMap.put("locationTime", String.valueOf(loc.getTime()));
                paramMap.put("token", TokenUtils.getToken(paramMap));
                Request request = new Request(getApiV1("uploadPosition"));
                request.setMethod(HttpMethod.Post);
                request.setParamMap(paramMap);
                // The request runs synchronously on this worker thread, which is why the whole
                // upload is moved off the caller's thread.
                LiteHttpClient.newApacheHttpClient(DriverApp.this).execute(request);
            }
        }).start();
    }

    /**
     * 强制下线：清除登录的司机，关闭所有界面并回到登录
     */
    public void exit() {
        // Removing the key instead of writing 0 makes getDriverId fall back to its default of 0.
        getSharedPreferences().edit().remove("driverId").apply();
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
        // empties the task so the login screen is the only activity left in it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * 从后台唤起的弹窗返回时，关闭所有界面回到后台
     */
    public void onBackExit() {
        // Unlike exit, this leaves the stored login in place and starts no new screen.
        AppManager.getAppManager().finishAllActivity();
    }
}
