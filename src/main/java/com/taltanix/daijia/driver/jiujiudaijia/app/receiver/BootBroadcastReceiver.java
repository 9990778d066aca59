/*
 * Brings the app's background parts back after the broadcast this receiver gets: it turns the push
 * service on if it is off, then starts PhoneStateService.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltanix.daijia.driver.jiujiudaijia.app.service.PhoneStateService;
import com.igexin.sdk.PushManager;

/**
 * 开机也重新开始服务
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 开机启动完成后,重启推送
        if (!PushManager.getInstance().isPushTurnedOn(context)) {
            PushManager.getInstance().turnOnPush(context);
        }
        // The intent names the service class and this app's package, so only PhoneStateService in
        // this app can receive it.
        Intent i = new Intent(context, PhoneStateService.class);
        i.setPackage(context.getPackageName());
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(i);
    }

}
