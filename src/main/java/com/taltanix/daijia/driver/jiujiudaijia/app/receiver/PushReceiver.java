/*
 * Receives push broadcasts and acts on them for the driver app, keyed by an integer "action"
 * extra. Action 10001 carries a JSON payload that becomes a PushMessage; handlePushMessage
 * dispatches on its type string. Depending on the type, it adds or removes local order records,
 * plays sounds or speech, shows a notification or popup activity, and broadcasts refresh or cancel
 * intents to the UI. Action 10002 carries a client id that bindDevice registers with the server
 * once, remembered through a shared-preferences flag. New-order types also call loadNewOrder,
 * which fetches the full order in the background, saves it and broadcasts ACTION_REFRESH_HOME.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.adapter.AppManager;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderExtInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiOrder;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiOrderExtInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.SettingInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.PushMessage;
import com.taltanix.daijia.driver.jiujiudaijia.app.phone.PhoneFunc;
import com.taltanix.daijia.driver.jiujiudaijia.app.service.UploadService;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TTSUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.Utils;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.GrabOrderActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.MainActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.NewOrderActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.NewWorkTips;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.PaoTuiCurrentOrder;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.fragment.WorkFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.litesuits.android.log.Log;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.data.Json;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds no per-message state beyond the app singleton, so the system can create a fresh instance
 * for each broadcast without losing anything.
 */
public class PushReceiver extends BroadcastReceiver {
    /**
     * App singleton captured when the receiver is constructed; read for the driver id in onReceive
     * and uploadDeviceInfo, while handlePushMessage uses a local of the same name and value
     * instead.
     */
    private DriverApp mApp;
    /**
     * Broadcast action sent after most state changes (rush orders, work-car changes, arrivals,
     * setting changes and loaded orders) so home screens can reload their data.
     */
    public static final String ACTION_REFRESH_HOME = "com.taltanix.daijia.driver.jiujiudaijia.app.view.ACTION_REFRESH_HOME";

    public PushReceiver() {
        this.mApp = DriverApp.getInstance();
    }

    /**
     * Synchronized together with handlePushMessage, so two broadcasts delivered to the same
     * instance are handled one at a time.
     */
    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Only two action codes are handled; every other value falls to the default case and is
        // ignored.
        switch (bundle.getInt("action")) {
            case 10001: {
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // The byte payload is decoded with the platform default charset before being
                    // parsed as JSON into a PushMessage.
                    String message = new String(payload);
                    PushMessage pushMessage = Json.get().toObject(message, PushMessage.class);
                    long driverId = mApp.getDriverId();
                    // Messages are dropped while getDriverId returns 0, so nothing is stored or
                    // shown before a driver is known.
                    if (driverId != 0) {
                        handlePushMessage(context, pushMessage);
                    }
                }
                break;
            }
            case 10002: {
                String clientId = bundle.getString("clientid");
                long driverId = mApp.getDriverId();
                // Binding needs both a nonzero driver id and a client id; if either is missing the
                // broadcast is ignored and a later 10002 broadcast can try again.
                if (driverId != 0 && clientId != null) {
                    bindDevice(context, driverId, clientId);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds an auto-cancelling notification that opens MainActivity and plays the given raw sound
     * resource. Every call uses notification id 1, so a new notification replaces the previous one
     * rather than stacking.
     */
    private void showNotify(Context context, String tips, String title, String content, int icon, int play) {
        NotificationManager mNotificationManager = (NotificationManager) DriverApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and flags 0 mean every call asks for the same PendingIntent for
        // MainActivity, so one pending intent serves all notifications from this class.
        PendingIntent contentIntent = PendingIntent.getActivity(DriverApp.getInstance(), 0, notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(DriverApp.getInstance());
        builder.setSmallIcon(icon);
        builder.setTicker(tips);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        // The sound is addressed by resource id through an android.resource URI; for R.raw.new_msg
        // this gives the package name followed by "/" and that id.
        builder.setSound(Uri.parse("android.resource://" + DriverApp.getInstance().getPackageName() + "/" + play));
        Notification notification = builder.build();
        // FLAG_AUTO_CANCEL removes the notification once the driver taps it to open MainActivity.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(1, notification);
    }

    /**
     * Same notification as showNotify but without a sound; its callers start the play service with
     * their own beep, so the notification stays silent.
     */
    private void newShowNotify(Context context, String tips, String title, String content, int icon) {
        NotificationManager mNotificationManager = (NotificationManager) DriverApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(DriverApp.getInstance(), 0, notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(DriverApp.getInstance());
        builder.setSmallIcon(icon);
        builder.setTicker(tips);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(1, notification);
    }

    /**
     * Compares the message type against each known string in turn; only the first match runs and
     * unknown types do nothing. Calling equals on the literal means a null type simply matches
     * nothing.
     */
    private synchronized void handlePushMessage(Context context, PushMessage pushMessage) {
        DriverApp mApp = DriverApp.getInstance();
        // Rush (grab) order: the payload object must carry id, orderNumber, serverTime, address
        // and distance. A missing key throws inside the try, so the whole branch, including the
        // refresh broadcast, is skipped and only a stack trace is printed.
        if ("NEW_RUSH_ORDER_TWO".equals(pushMessage.type)) {
            try {
                JsonObject data = pushMessage.data.getAsJsonObject();
                Long orderID = data.get("id").getAsLong();
                String orderNumber = data.get("orderNumber").getAsString();
                String serverTime = data.get("serverTime").getAsString();
                String address = data.get("address").getAsString();
                String distance = data.get("distance").getAsString();
                // While an order is executing, no popup or sound appears, but the home refresh
                // broadcast below is still sent.
                if (!mApp.isOrderExecuting()) {
                    Utils.vibrate(context, false);
                    // In the background the screen is woken and unlocked, beep_2 starts through
                    // the play service, a silent notification is posted and GrabOrderActivity
                    // opens. screenOpen is set false here and true in the foreground path,
                    // recording which path raised the popup.
                    if (Utils.isRunningInBackground(context)) {
                        DriverApp.screenOpen = false;
                        Utils.wakeUpAndUnlock(context);
                        Intent intent = new Intent();
                        intent.setPackage(context.getPackageName());
                        intent.setAction("com.taltanix.daijia.driver.jiujiudaijia.app.paly.ACTION_START_PLAY");
                        intent.putExtra("music", R.raw.beep_2);
                        context.startService(intent);
                        newShowNotify(context, "抢单", "温馨提示", "又有工单可以抢了，赶快去抢！", R.drawable.lg_launcher);
                        Intent localIntent = new Intent();
                        localIntent.putExtra("grabOrderID", orderID);
                        localIntent.putExtra("grabOrderNumber", orderNumber);
                        localIntent.putExtra("grabServerTime", serverTime);
                        localIntent.putExtra("grabAddress", address);
                        localIntent.putExtra("distance", distance);
                        localIntent.setClass(DriverApp.getInstance(), GrabOrderActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // the application context, not from an activity.
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DriverApp.getInstance().startActivity(localIntent);
                    } else {
                        //判断前台界面
                        String currentActivity = Utils.getCurrentActivityName(context);
                        Log.d("currentActivity", "-----" + currentActivity);
                        // If a grab screen is already on top, that instance is finished and its
                        // playback stopped first, so the new rush order replaces the old popup
                        // instead of layering over it.
                        if (currentActivity.equals("com.taltanix.daijia.driver.jiujiudaijia.app.view.GrabOrderActivity")) {
                            GrabOrderActivity.instance.finish();
                            Intent intent = new Intent();
                            intent.setPackage(context.getPackageName());
                            intent.setAction("com.taltanix.daijia.driver.jiujiudaijia.app.paly.ACTION_STOP_PLAY");
                            context.startService(intent);
                        }
                        DriverApp.screenOpen = true;
                        Intent intent = new Intent();
                        intent.setPackage(context.getPackageName());
                        intent.setAction("com.taltanix.daijia.driver.jiujiudaijia.app.paly.ACTION_START_PLAY");
                        intent.putExtra("music", R.raw.beep_2);
                        context.startService(intent);
                        Intent localIntent = new Intent();
                        localIntent.putExtra("grabOrderID", orderID);
                        localIntent.putExtra("grabOrderNumber", orderNumber);
                        localIntent.putExtra("grabServerTime", serverTime);
                        localIntent.putExtra("grabAddress", address);
                        localIntent.putExtra("distance", distance);
                        localIntent.setClass(DriverApp.getInstance(), GrabOrderActivity.class);
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DriverApp.getInstance().startActivity(localIntent);
                    }
                }
                // Sent whenever the payload parsed, even when no popup was shown, so the home list
                // reflects the new rush order.
                Intent intent = new Intent();
                intent.setAction(ACTION_REFRESH_HOME);
                context.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("NEW_ORDER_TWO".equals(pushMessage.type)) {
            // Regular new order: ignored completely while an order is executing. Unlike the rush
            // branch there is no try, so a missing payload key throws out of handlePushMessage.
            if (!DriverApp.getInstance().isOrderExecuting()) {
                JsonObject data = pushMessage.data.getAsJsonObject();
                Long orderID = data.get("id").getAsLong();
                String orderNumber = data.get("orderNumber").getAsString();
                String serverTime = data.get("serverTime").getAsString();
                String address = data.get("address").getAsString();
                // A push for an order already stored locally is treated as a duplicate and
                // ignored, so the popup and ringtone appear once per order id.
                if (!OrderInfo.exists(orderID)) {
                    // loadNewOrder only queues an asynchronous request and returns at once; the
                    // popup below is filled from the pushed fields, and the full record is saved
                    // later when the response arrives.
                    loadNewOrder(context, orderID);//请求订单，获取工单信息
                    if (!mApp.isOrderExecuting()) {
                        // Background: wake and unlock the screen, play beep_1 through the play
                        // service, post a silent notification and open NewOrderActivity in a new
                        // task.
                        if (Utils.isRunningInBackground(context)) {
                            DriverApp.screenOpen = false;
                            Utils.wakeUpAndUnlock(context);
                            Intent intent = new Intent();
                            intent.setPackage(context.getPackageName());
                            intent.setAction("com.taltanix.daijia.driver.jiujiudaijia.app.paly.ACTION_START_PLAY");
                            intent.putExtra("music", R.raw.beep_1);
                            context.startService(intent);
                            newShowNotify(context, "您有新订单", "温馨提示", "您有新订单了，快点去接受吧！", R.drawable.lg_launcher);
                            Intent localIntent = new Intent();
                            localIntent.putExtra("newPopupOrderId", orderID);
                            localIntent.putExtra("newPopupOrderNumber", orderNumber);
                            localIntent.putExtra("newPopupServerTime", serverTime);
                            localIntent.putExtra("newPopupAddress", address);
                            // "daijia" tells NewOrderActivity which order kind it is showing; the
                            // errand branch below passes "paotui" with the same extra keys.
                            localIntent.putExtra("type", "daijia");
                            localIntent.setClass(DriverApp.getInstance(), NewOrderActivity.class);
                            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            DriverApp.getInstance().startActivity(localIntent);
                        } else {
                            // Foreground: no wake-up or notification, just the ringtone and the
                            // popup activity.
                            DriverApp.screenOpen = true;
                            //自定义铃声逻辑
                            Intent intent = new Intent();
                            intent.setPackage(context.getPackageName());
                            intent.setAction("com.taltanix.daijia.driver.jiujiudaijia.app.paly.ACTION_START_PLAY");
                            intent.putExtra("music", R.raw.beep_1);
                            context.startService(intent);
                            Intent localIntent = new Intent();
                            localIntent.putExtra("newPopupOrderId", orderID);
                            localIntent.putExtra("newPopupOrderNumber", orderNumber);
                            localIntent.putExtra("newPopupServerTime", serverTime);
                            localIntent.putExtra("newPopupAddress", address);
                            localIntent.putExtra("type", "daijia");
                            localIntent.setClass(DriverApp.getInstance(), NewOrderActivity.class);
                            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            DriverApp.getInstance().startActivity(localIntent);
                        }
                    }
                }
            }
        } else if ("REVOKE_ORDER".equals(pushMessage.type)) {
            // The payload here is a bare numeric order id, not an object, so getAsLong reads it
            // directly.
            Long orderID = pushMessage.data.getAsLong();
            OrderInfo orderInfo = OrderInfo.findByID(orderID);
            // Everything in this branch, including the cancel broadcast, happens only when the
            // order exists locally; a revoke for an unknown id is ignored.
            if (orderInfo != null) {
                Utils.vibrate(context, false);
                // The order row is deleted first, then its extra-info row if one exists, so
                // neither record outlives the revoke.
                orderInfo.delete();
                OrderExtInfo orderExtInfo = OrderExtInfo.findOne(orderID);
                if (orderExtInfo != null) {
                    OrderExtInfo.delete(orderID);
                }
                TTSUtils.play("您有工单被回收");
                // Visible feedback is skipped while an order is executing, though the records
                // above are already gone.
                if (!mApp.isOrderExecuting()) {
                    if (Utils.isRunningInBackground(context)) {
                        showNotify(context, "收回通知！", "温馨提示", "您有工单被收回！", R.drawable.lg_launcher, R.raw.new_msg);
                        // Any open new-order popup is closed as well, since the order it shows may
                        // be the one just revoked.
                        AppManager.getAppManager().finishActivity(NewOrderActivity.class);
                    } else {
                        Intent localIntent = new Intent();
                        localIntent.putExtra("isNew", false);
                        localIntent.putExtra("title", "收回通知！");
                        // NewWorkTips is opened with isNew false and a title and body, so the
                        // driver sees the revoke even while the app is on screen.
                        localIntent.putExtra("content", "您有工单被收回\n特此通知！");
                        localIntent.setClass(DriverApp.getInstance(), NewWorkTips.class);
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(localIntent);
                        AppManager.getAppManager().finishActivity(NewOrderActivity.class);
                    }
                }
                Intent intent = new Intent("com.taltanix.daijia.driver.jiujiudaijia.app.view.ACTION_ORDER_CANCEL");
                // The "type" extra tells receivers why the order went away: 1 for revokes, 0 for
                // cancellations and 2 for admin completion.
                intent.putExtra("type", 1);
                context.sendBroadcast(intent);
            }
        } else if ("CALLBACK_ORDER_ERRAND".equals(pushMessage.type)) {
            // Errand revoke: the payload is an object with an id. Vibration, speech and the notice
            // run even if no local errand order exists, unlike the regular revoke branch.
            JsonObject data = pushMessage.data.getAsJsonObject();
            Long orderID = data.get("id").getAsLong();
            PaoTuiOrder orderInfo = PaoTuiOrder.findByID(orderID);
            Utils.vibrate(context, false);
            TTSUtils.play("您有跑腿工单被回收");
            // Feedback and popup closing are skipped only while an order is executing; local
            // cleanup below runs either way.
            if (!mApp.isOrderExecuting()) {
                if (Utils.isRunningInBackground(context)) {
                    showNotify(context, "收回通知！", "温馨提示", "您有跑腿工单被收回！", R.drawable.lg_launcher, R.raw.new_msg);
                    AppManager.getAppManager().finishActivity(NewOrderActivity.class);
                } else {
                    Intent localIntent = new Intent();
                    localIntent.putExtra("isNew", false);
                    localIntent.putExtra("title", "收回通知！");
                    localIntent.putExtra("content", "您有跑腿工单被收回\n特此通知！");
                    localIntent.setClass(DriverApp.getInstance(), NewWorkTips.class);
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(localIntent);
                    AppManager.getAppManager().finishActivity(NewOrderActivity.class);
                }
            }
            // Cleanup removes the extra info, the price/distance rows and the order itself, in
            // that order, only when the errand order is stored locally.
            if (orderInfo != null) {
                PaoTuiOrderExtInfo paoTuiOrderExtInfo = PaoTuiOrderExtInfo.findOne(orderID);
                if (paoTuiOrderExtInfo != null) {
                    PaoTuiOrderExtInfo.delete(orderID);
                }
                PaoTuiOrder.deletePaoTuiPriceDistancePrice(orderID);
                PaoTuiOrder.deleteByID(orderID);
            }
            // The errand cancel broadcast always goes out with the order id and type 1, whether or
            // not a local record was found.
            Intent intent = new Intent("com.taltanix.daijia.driver.jiujiudaijia.app.view.PAOTUI_ACTION_ORDER_CANCEL");
            intent.putExtra("orderID", orderID);
            intent.putExtra("type", 1);
            context.sendBroadcast(intent);
        } else if ("POWER_REVOKE_ORDER".equals(pushMessage.type)) {
            // Forced revoke follows REVOKE_ORDER but closes NewOrderActivity on both paths, and
            // sends the cancel broadcast with the order id even when no local order exists.
            Long orderID = pushMessage.data.getAsLong();
            OrderInfo orderInfo = OrderInfo.findByID(orderID);
            if (orderInfo != null) {
                Utils.vibrate(context, false);
                orderInfo.delete();
                OrderExtInfo orderExtInfo = OrderExtInfo.findOne(orderID);
                if (orderExtInfo != null) {
                    OrderExtInfo.delete(orderID);
                }
                TTSUtils.play("您有工单被强制回收");
                if (!mApp.isOrderExecuting()) {
                    if (Utils.isRunningInBackground(context)) {
                        showNotify(context, "收回通知！", "温馨提示", "您有工单被强制收回！", R.drawable.lg_launcher, R.raw.new_msg);
                    } else {
                        Intent localIntent = new Intent();
                        localIntent.putExtra("isNew", false);
                        localIntent.putExtra("title", "收回通知！");
                        localIntent.putExtra("content", "您有工单被强制收回\n特此通知！");
                        localIntent.setClass(DriverApp.getInstance(), NewWorkTips.class);
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(localIntent);
                    }
                    // Placed after the if/else so the popup is closed whether the app is in the
                    // background or foreground.
                    AppManager.getAppManager().finishActivity(NewOrderActivity.class);
                }
            }
            // Sent unconditionally, with orderID added, which the plain revoke branch never
            // includes.
            Intent intent = new Intent("com.taltanix.daijia.driver.jiujiudaijia.app.view.ACTION_ORDER_CANCEL");
            intent.putExtra("type", 1);
            intent.putExtra("orderID", orderID);
            context.sendBroadcast(intent);
        } else if ("NEW_NOTICE".equals(pushMessage.type)) {
            // A new notice always vibrates; the notification or the in-app broadcasts follow only
            // while no order is executing.
            Utils.vibrate(context, false);
            if (!mApp.isOrderExecuting()) {
                if (Utils.isRunningInBackground(context)) {
                    // In the background only a generic notification is shown; the notice id is
                    // never parsed on this path.
                    showNotify(context, "新通知！", "温馨提示", "您有新通知！", R.drawable.lg_launcher, R.raw.new_msg);
                } else {
                    // In the foreground the notice id is read from the bare numeric payload and
                    // broadcast, followed by a separate broadcast so counters can update.
                    Long noticeID = pushMessage.data.getAsLong();
                    Intent newNoticeIntent = new Intent("com.taltanix.daijia.driver.jiujiudaijia.app.view.activity.NEW_NOTICE_READ");
                    newNoticeIntent.putExtra("noticeId", noticeID);
                    context.sendBroadcast(newNoticeIntent);
                    Intent newNoticeNumberIntent = new Intent("com.taltanix.daijia.driver.jiujiudaijia.app.view.activity.NEW_NOTICE_NUMBER");
                    context.sendBroadcast(newNoticeNumberIntent);
                }
            }
        } else if ("CANCEL_ORDER".equals(pushMessage.type)) {
            // Cancellation: same local cleanup and feedback as a revoke, but the cancel broadcast
            // always goes out with type 0 and the order id.
            Long orderID = pushMessage.data.getAsLong();
            OrderInfo orderInfo = OrderInfo.findByID(orderID);
            if (orderInfo != null) {
                Utils.vibrate(context, false);
                orderInfo.delete();
                OrderExtInfo orderExtInfo = OrderExtInfo.findOne(orderID);
                if (orderExtInfo != null) {
                    OrderExtInfo.delete(orderID);
                }
                TTSUtils.play("您有工单被销除");
                if (!mApp.isOrderExecuting()) {
                    if (Utils.isRunningInBackground(context)) {
                        showNotify(context, "销单通知！", "温馨提示", "您有工单被销除！", R.drawable.lg_launcher, R.raw.new_msg);
                    } else {
                        Intent localIntent = new Intent();
                        localIntent.putExtra("isNew", false);
                        localIntent.putExtra("title", "销单通知！");
                        localIntent.putExtra("content", "您有工单被销除\n特此通知！");
                        localIntent.setClass(DriverApp.getInstance(), NewWorkTips.class);
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(localIntent);
                    }
                    // Closes the popup on both background and foreground paths, as in the forced
                    // branches.
                    AppManager.getAppManager().finishActivity(NewOrderActivity.class);
                }
            }
            // Sent even when no local order matched, so screens showing this id can react.
            Intent intent = new Intent("com.taltanix.daijia.driver.jiujiudaijia.app.view.ACTION_ORDER_CANCEL");
            intent.putExtra("type", 0);
            intent.putExtra("orderID", orderID);
            context.sendBroadcast(intent);
        } else if ("CANCEL_ORDER_ERRAND".equals(pushMessage.type)) {
            // Errand cancellation: object payload with an id; feedback does not depend on a local
            // record, and the broadcast uses type 0.
            JsonObject data = pushMessage.data.getAsJsonObject();
            Long orderID = data.get("id").getAsLong();
            // Logs the parsed order id under the "datadata" tag.
            Log.e("datadata", orderID + "");
            PaoTuiOrder orderInfo = PaoTuiOrder.findByID(orderID);
            Utils.vibrate(context, false);
            TTSUtils.play("您有跑腿工单被销除");
            if (!mApp.isOrderExecuting()) {
                if (Utils.isRunningInBackground(context)) {
                    showNotify(context, "销单通知！", "温馨提示", "您有跑腿工单被销除！", R.drawable.lg_launcher, R.raw.new_msg);
                } else {
                    Intent localIntent = new Intent();
                    localIntent.putExtra("isNew", false);
                    localIntent.putExtra("title", "销单通知！");
                    localIntent.putExtra("content", "您有跑腿工单被销除\n特此通知！");
                    localIntent.setClass(DriverApp.getInstance(), NewWorkTips.class);
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(localIntent);
                }
                // Closes NewOrderActivity on both paths, unlike the errand revoke branch, which
                // closes it inside each path.
                AppManager.getAppManager().finishActivity(NewOrderActivity.class);
            }
            // The same three-step errand cleanup as the errand revoke, again only when the order
            // is stored locally.
            if (orderInfo != null) {
                PaoTuiOrderExtInfo paoTuiOrderExtInfo = PaoTuiOrderExtInfo.findOne(orderID);
                if (paoTuiOrderExtInfo != null) {
                    PaoTuiOrderExtInfo.delete(orderID);
                }
                PaoTuiOrder.deletePaoTuiPriceDistancePrice(orderID);
                PaoTuiOrder.deleteByID(orderID);
            }
            Intent intent = new Intent("com.taltanix.daijia.driver.jiujiudaijia.app.view.PAOTUI_ACTION_ORDER_CANCEL");
            intent.putExtra("type", 0);
            intent.putExtra("orderID", orderID);
            context.sendBroadcast(intent);
        } else if ("POWER_CANCEL_ORDER".equals(pushMessage.type)) {
            // Forced cancellation: identical flow to CANCEL_ORDER with different spoken and
            // displayed wording.
            Long orderID = pushMessage.data.getAsLong();
            OrderInfo orderInfo = OrderInfo.findByID(orderID);
            if (orderInfo != null) {
                Utils.vibrate(context, false);
                orderInfo.delete();
                OrderExtInfo orderExtInfo = OrderExtInfo.findOne(orderID);
                if (orderExtInfo != null) {
                    OrderExtInfo.delete(orderID);
                }
                TTSUtils.play("您有工单被强制销除");
                if (!mApp.isOrderExecuting()) {
                    if (Utils.isRunningInBackground(context)) {
                        showNotify(context, "强制销单通知！", "温馨提示", "您有工单被强制销除!", R.drawable.lg_launcher, R.raw.new_msg);
                    } else {
                        Intent localIntent = new Intent();
                        localIntent.putExtra("isNew", false);
                        localIntent.putExtra("title", "强制销单通知！");
                        localIntent.putExtra("content", "您有工单被强制销除\n特此通知！");
                        localIntent.setClass(DriverApp.getInstance(), NewWorkTips.class);
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(localIntent);
                    }
                    AppManager.getAppManager().finishActivity(NewOrderActivity.class);
                }
            }
            Intent intent = new Intent("com.taltanix.daijia.driver.jiujiudaijia.app.view.ACTION_ORDER_CANCEL");
            intent.putExtra("type", 0);
            intent.putExtra("orderID", orderID);
            context.sendBroadcast(intent);
        } else if ("WORKCAR_CANCEL".equals(pushMessage.type)) {
            // Losing work-car status: the driver record is updated in place and persisted, then
            // the home screen is told to refresh and speech announces the change.
            Utils.vibrate(context, false);
            DriverInfo driverInfo = mApp.getDriverInfo();
            driverInfo.workCar = false;
            driverInfo.update();
            Log.d("driverInfo", getClass().getName() + "---" + driverInfo.driverJobType);
            Intent intent = new Intent();
            intent.setAction(ACTION_REFRESH_HOME);
            context.sendBroadcast(intent);
            TTSUtils.play("失去工作车权限");
        } else if ("BECOME_WORKCAR".equals(pushMessage.type)) {
            // Mirror of WORKCAR_CANCEL, setting workCar true before persisting and refreshing.
            Utils.vibrate(context, false);
            DriverInfo driverInfo = mApp.getDriverInfo();
            driverInfo.workCar = true;
            driverInfo.update();
            Log.d("driverInfo", getClass().getName() + "---" + driverInfo.driverJobType);
            Intent intent = new Intent();
            intent.setAction(ACTION_REFRESH_HOME);
            context.sendBroadcast(intent);
            TTSUtils.play("获得工作车权限");
        } else if ("GO_PICKUP".equals(pushMessage.type)) {
            // Only feedback: vibration and speech, with no stored state or broadcast.
            Utils.vibrate(context, false);
            TTSUtils.play("工作车已接受了您的请求");
        } else if ("DRIVER_OFFLINE".equals(pushMessage.type)) {
            // Only rebroadcasts an offline action; the receivers of that broadcast decide what
            // going offline means.
            Intent offLineIntent = new Intent("com.taltanix.daijia.driver.jiujiudaijia.app.view.activity.DRIVER_OFFLINE");
            context.sendBroadcast(offLineIntent);
        } else if ("DRIVER_ARRIVE".equals(pushMessage.type)) {
            // The spoken text comes from the message description rather than a fixed string, then
            // the home screen refreshes.
            TTSUtils.play(pushMessage.description);
            Intent intent = new Intent();
            intent.setAction(PushReceiver.ACTION_REFRESH_HOME);
            context.sendBroadcast(intent);
        } else if ("APPSETTING_CHANGE".equals(pushMessage.type)) {
            // The data element is converted to a SettingInfo and saved, replacing local settings
            // before the home refresh.
            pushMessage.getData(SettingInfo.class).save();
            Intent intent = new Intent();
            intent.setAction(ACTION_REFRESH_HOME);
            context.sendBroadcast(intent);
        } else if ("JOBTYPE_CHANGE".equals(pushMessage.type)) {
            // Job type change: the new jobType string from the payload object is stored on the
            // driver record and persisted before any screen reacts.
            DriverInfo driverInfo = mApp.getDriverInfo();
            JsonObject data = pushMessage.data.getAsJsonObject();
            String jobType = data.get("jobType").getAsString();
            Log.e("datadata", jobType);
            driverInfo.driverJobType = jobType;
            driverInfo.update();

            String currentActivity = Utils.getCurrentActivityName(context);
            // If MainActivity is on top and its currentFragment is 0, its static instance is
            // refreshed so the new job type shows at once.
            if (currentActivity.equals("com.taltanix.daijia.driver.jiujiudaijia.app.view.MainActivity")) {
                MainActivity activity = MainActivity.instance;
                // The static instance is wrapped in a WeakReference and read straight back through
                // get.
                WeakReference<MainActivity> outer = new WeakReference<MainActivity>(activity);
                if (outer.get().currentFragment == 0) {
                    outer.get().refresh();
                }
            }
            // An open errand current-order screen is finished, guarded by a null check on its
            // static instance.
            if (currentActivity.equals("com.taltanix.daijia.driver.jiujiudaijia.app.view.PaoTuiCurrentOrder")) {
                if (PaoTuiCurrentOrder.instance != null) {
                    PaoTuiCurrentOrder.instance.finish();
                }
            }
        } else if ("ADMIN_COMPLETE".equals(pushMessage.type)) {
            // Admin completion: a sounding notification in the background, otherwise the
            // description is spoken; the order is then removed locally.
            if (Utils.isRunningInBackground(context)) {
                showNotify(context, "完工通知！", "温馨提示", "您有工单被手动完工!", R.drawable.lg_launcher, R.raw.new_msg);
            } else {
                TTSUtils.play(pushMessage.description);
            }
            Long orderID = pushMessage.data.getAsLong();
            OrderInfo orderInfo = OrderInfo.findByID(orderID);
            // Only the order row is deleted here; extra-info rows are not touched in this branch.
            if (orderInfo != null) {
                orderInfo.delete();
            }
            Intent intent = new Intent("com.taltanix.daijia.driver.jiujiudaijia.app.view.ACTION_ORDER_CANCEL");
            // Type 2 marks completion by an administrator, distinct from revokes (1) and
            // cancellations (0).
            intent.putExtra("type", 2);
            intent.putExtra("orderID", orderID);
            context.sendBroadcast(intent);
        } else if ("DEVICE_INFO".equals(pushMessage.type)) {
            // Device information is collected and uploaded on a new thread; the broadcast uses the
            // WorkFragment class name as its action.
            uploadDeviceInfo(context);
            Intent phoneIntent = new Intent();
            phoneIntent.setAction(WorkFragment.class.getName());
            context.sendBroadcast(phoneIntent);
        } else if ("UPDATE_LOCATION".equals(pushMessage.type)) {
            // Starts UploadService explicitly by class with the upload-status action, so the
            // driver status is pushed at the server's request.
            Intent localIntent = new Intent();
            localIntent.setPackage(context.getPackageName());
            localIntent.setAction("com.taltanix.daijia.driver.jiujiudaijia.app.ACTION_UPLOAD_DRIVER_STATUS");
            localIntent.setClass(context, UploadService.class);
            context.startService(localIntent);
        } else if ("NEW_ORDER_PAOTUI".equals(pushMessage.type)) {
            // New errand order: parsed like NEW_ORDER_TWO but with deliverTime in place of
            // serverTime, and with no outer isOrderExecuting check before parsing.
            JsonObject data = pushMessage.data.getAsJsonObject();
            Long orderID = data.get("id").getAsLong();
            String orderNumber = data.get("orderNumber").getAsString();
            String deliverTime = data.get("deliverTime").getAsString();
            String address = data.get("address").getAsString();
            // Duplicate errand pushes are ignored by checking PaoTuiOrder, not OrderInfo.
            if (!PaoTuiOrder.exists(orderID)) {
                // Uses the same loadNewOrder as regular orders, which stores whatever the server
                // returns through OrderInfo.saveJson.
                loadNewOrder(context, orderID);//请求订单，获取工单信息
                if (!mApp.isOrderExecuting()) {
                    if (Utils.isRunningInBackground(context)) {
                        DriverApp.screenOpen = false;
                        Utils.wakeUpAndUnlock(context);
                        Intent intent = new Intent();
                        intent.setPackage(context.getPackageName());
                        intent.setAction("com.taltanix.daijia.driver.jiujiudaijia.app.paly.ACTION_START_PLAY");
                        intent.putExtra("music", R.raw.beep_1);
                        context.startService(intent);
                        newShowNotify(context, "您有新订单", "温馨提示", "您有新订单了，快点去接受吧！", R.drawable.lg_launcher);
                        Intent localIntent = new Intent();
                        localIntent.putExtra("newPopupOrderId", orderID);
                        localIntent.putExtra("newPopupOrderNumber", orderNumber);
                        // The delivery time travels under the newPopupServerTime key so
                        // NewOrderActivity reads both order kinds with the same keys, told apart
                        // by "type".
                        localIntent.putExtra("newPopupServerTime", deliverTime);
                        localIntent.putExtra("newPopupAddress", address);
                        localIntent.putExtra("type", "paotui");
                        localIntent.setClass(DriverApp.getInstance(), NewOrderActivity.class);
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DriverApp.getInstance().startActivity(localIntent);
                    } else {
                        //自定义铃声逻辑
                        DriverApp.screenOpen = true;
                        Intent intent = new Intent();
                        intent.setPackage(context.getPackageName());
                        intent.setAction("com.taltanix.daijia.driver.jiujiudaijia.app.paly.ACTION_START_PLAY");
                        intent.putExtra("music", R.raw.beep_1);
                        context.startService(intent);
                        Intent localIntent = new Intent();
                        localIntent.putExtra("newPopupOrderId", orderID);
                        localIntent.putExtra("newPopupOrderNumber", orderNumber);
                        localIntent.putExtra("newPopupServerTime", deliverTime);
                        localIntent.putExtra("newPopupAddress", address);
                        localIntent.putExtra("type", "paotui");
                        localIntent.setClass(DriverApp.getInstance(), NewOrderActivity.class);
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DriverApp.getInstance().startActivity(localIntent);
                    }
                }
            }
        }
    }

    /**
     * Registers the push client id with the server until one call succeeds. The "bindDevice"
     * preference is read first; once it is true, every later call returns at once. The network
     * work runs on a new thread with an asynchronous executor.
     */
    private void bindDevice(final Context context, final Long driverId, final String clientId) {
        SharedPreferences preferences = App.me().getSharedPreferences();
        boolean isBind = preferences.getBoolean("bindDevice", false);
        if (!isBind) {
            // Each attempt starts its own thread, so a retry also starts a new thread after
            // rechecking the flag.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LiteHttpClient client = LiteHttpClient.newApacheHttpClient(context);
                    LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
                    // The LinkedHashMap keeps the parameters in insertion order when
                    // TokenUtils.getToken reads them to compute the token.
                    paramMap.put("appKey", "YOUR_APP_KEY");
                    paramMap.put("timestamp", TokenUtils.now());
                    paramMap.put("driverID", driverId + "");
                    paramMap.put("deviceType", "3");
                    paramMap.put("channelID", "123");
                    paramMap.put("userID", clientId);
                    String token = TokenUtils.getToken(paramMap);
                    // The token is added only after getToken has run, so it is not part of its own
                    // input.
                    paramMap.put("token", token);
                    Request request = new Request(App.me().getApiV1("bindDevice"));
                    request.setMethod(HttpMethod.Post);
                    request.setParamMap(paramMap);
                    HttpAsyncExecutor asyncExecutor = HttpAsyncExecutor.newInstance(client);
                    asyncExecutor.execute(request, new HttpModelHandler<ApiResult>() {
                        @Override
                        protected void onSuccess(ApiResult data, Response res) {
                            // Only result code 0 marks the device as bound; apply writes the flag
                            // asynchronously.
                            if (data.code == 0) {
                                SharedPreferences preferences = App.me().getSharedPreferences();
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("bindDevice", true);
                                editor.apply();
                            } else {
                                try {
                                    // Any other code waits one second on the callback thread and
                                    // calls bindDevice again, so registration keeps repeating
                                    // until the server returns 0.
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                bindDevice(context, driverId, clientId);
                            }

                        }

                        @Override
                        protected void onFailure(HttpException e, Response res) {
                            try {
                                // Network failures use the same one-second wait and retry as a
                                // nonzero result code.
                                Thread.sleep(1000);
                            } catch (InterruptedException e1) {
                                e.printStackTrace();
                            }
                            bindDevice(context, driverId, clientId);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 加载新订单信息
     *
     * @param context
     * @param orderId
     */
    private void loadNewOrder(final Context context, Long orderId) {
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("appKey", "YOUR_APP_KEY");
        paramMap.put("timestamp", TokenUtils.now());
        paramMap.put("orderId", orderId + "");
        String token = TokenUtils.getToken(paramMap);
        paramMap.put("token", token);
        LiteHttpClient client = LiteHttpClient.newApacheHttpClient(context);
        Request request = new Request(App.me().getApiV1("getOrderInfo"));
        request.setMethod(HttpMethod.Post);
        request.setParamMap(paramMap);
        // The request runs on an asynchronous executor, so this method returns before the response
        // arrives; callers show their popup without waiting.
        HttpAsyncExecutor asyncExecutor = HttpAsyncExecutor.newInstance(client);
        asyncExecutor.execute(request, new HttpModelHandler<ApiResult>() {
            @Override
            protected void onSuccess(ApiResult result, Response res) {
                // On code 0 the data element is saved as an order and the home screen told to
                // refresh; other codes are ignored.
                if (result.code == 0) {
                    JsonElement jo = result.data;
                    OrderInfo.saveJson(jo);
                    Intent intent = new Intent();
                    intent.setAction(ACTION_REFRESH_HOME);
                    context.sendBroadcast(intent);
                }
            }

            // Failure leaves nothing stored, so only the pushed fields already shown in the popup
            // are available.
            @Override
            protected void onFailure(HttpException e, Response res) {

            }
        });
    }

    private void uploadDeviceInfo(final Context context) {
        // Runs on its own thread because it queries several system services before building the
        // request.
        new Thread() {
            @Override
            public void run() {
                // Model and OS release come straight from Build; wifi, GPS, background and root
                // state come from helper calls on the same context.
                String mobileVersion = Build.MODEL;// 手机型号
                String systemVersion = android.os.Build.VERSION.RELEASE;
                boolean wifi = isOpeningWifi(context);
                boolean gps = PhoneFunc.isGPSEnable(context);
                boolean runningBackground = Utils.isRunningInBackground(context);
                boolean root = Utils.isRooted();

                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int networkType = 0;
                // networkType is 0 only when wifi is both enabled and connected. Example: wifi
                // switched on but not connected gives the TelephonyManager network type instead.
                if (wifi && isWiFiActive(context)) {
                    networkType = 0;
                } else {
                    networkType = tm.getNetworkType();
                }
                /* 获取运营商名称 */
                String operatorName = "未知";
                // The SIM operator code is compared with fixed codes to choose a carrier name; a
                // null or unmatched code keeps the default name.
                String operator = tm.getSimOperator();
                if (operator != null) {
                    if (operator.equals("46000") || operator.equals("46002")) {
                        operatorName = "中国移动";
                    } else if (operator.equals("46001")) {
                        operatorName = "中国联通";
                    } else if (operator.equals("46003")) {
                        operatorName = "中国电信";
                    }
                }

                LiteHttpClient client = LiteHttpClient.newApacheHttpClient(context);
                Request request = new Request(App.me().getApiV1("getDeviceInfo"));
                request.setMethod(HttpMethod.Post);

                List<NameValuePair> list = new LinkedList<>();
                // Values are sent as a URL-encoded form built from name-value pairs; unlike
                // bindDevice and loadNewOrder, no app key, timestamp or token is added.
                list.add(new NameValuePair("driverId", mApp.getDriverId() + ""));
                list.add(new NameValuePair("mobileVersion", mobileVersion));
                list.add(new NameValuePair("systemVersion", systemVersion));
                list.add(new NameValuePair("wifi", String.valueOf(wifi)));
                list.add(new NameValuePair("gps", String.valueOf(gps)));
                list.add(new NameValuePair("runningBackground", String.valueOf(runningBackground)));
                list.add(new NameValuePair("root", String.valueOf(root)));
                list.add(new NameValuePair("operatorName", operatorName));
                list.add(new NameValuePair("networkType", String.valueOf(networkType)));
                request.setHttpBody(new UrlEncodedFormBody(list));
                HttpAsyncExecutor asyncExecutor = HttpAsyncExecutor.newInstance(client);
                asyncExecutor.execute(request, new HttpModelHandler<ApiResult>() {

                    // Upload failures go to HttpExcept for handling; a successful response is
                    // ignored.
                    @Override
                    protected void onFailure(HttpException e, Response res) {
                        new HttpExcept(context).handleException(e);
                    }

                    @Override
                    protected void onSuccess(ApiResult data, Response res) {

                    }
                });
            }
        }.start();
    }

    /**
     * Returns true as soon as any network reports the type name "WIFI" and is connected; returns
     * false when the connectivity service or its network list is null.
     */
    public boolean isWiFiActive(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo ni : info) {
                    if (ni.getTypeName().equals("WIFI") && ni.isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //判断是否打开WIFI
    public boolean isOpeningWifi(Context context) {
        WifiManager mWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        return mWifiManager.isWifiEnabled();
    }
}
