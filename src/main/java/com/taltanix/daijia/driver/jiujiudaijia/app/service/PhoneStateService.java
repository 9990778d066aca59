/*
 * Short-lived service: if a driver is logged in (driver ID not 0), it starts the location service,
 * then stops itself at once.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;

/**
 * 开机后重新开始后台工作：有登录的司机时启动定位服务
 */
public class PhoneStateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DriverApp.getInstance().getDriverId() != 0) {
            Intent location = new Intent(LocationService.ACTION_START_LOCATION);
            // Setting the package lets this action-based service intent resolve, since Android 5
            // and later reject implicit service intents.
            location.setPackage(getPackageName());
            startService(location);
        }
        stopSelf();
        // Not restarted if killed, because its work is a single step.
        return START_NOT_STICKY;
    }
}
