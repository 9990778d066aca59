/*
 * Drives the app's push receiver, services, and boot and download receivers for a logged-in
 * driver. It checks their effects on local storage, opened screens, started services,
 * notifications and the server state. push sends messages through the same broadcast the push
 * service uses. The helpers drain what the app started, so each assertion sees only what happened
 * since the last drain. Most tests begin with loginAs(1), so driver 1 has a stored profile and
 * position.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.AppTestCase;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.LocationInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiOrder;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiPriceInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.SettingInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.service.LocationService;
import com.taltanix.daijia.driver.jiujiudaijia.app.service.PhoneStateService;
import com.taltanix.daijia.driver.jiujiudaijia.app.service.PlayService;
import com.taltanix.daijia.driver.jiujiudaijia.app.service.UploadService;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.GrabOrderActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.LoginActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.MainActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.NewOrderActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.NewWorkTips;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.OrderTheMeterActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.PaoTuiCurrentOrder;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.OrderWaitActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.NoticeDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class PushAndServicesTest extends AppTestCase {

    /** A message as the push service broadcasts it. */
    private void push(String type, String data) {
        // Action 10001 carries a payload message, unlike the 10002 client-id message used further
        // down.
        Intent intent = new Intent("com.igexin.sdk.action.PUSH_MESSAGE").setPackage(app().getPackageName());
        intent.putExtra("action", 10001);
        // The data argument is spliced in as raw JSON, so callers pass an object, a number or the
        // literal null. The other fields use single-quoted strings.
        intent.putExtra("payload", ("{type:'" + type + "',description:'请注意',data:" + data + "}").getBytes());
        app().sendBroadcast(intent);
        // Idling the main looper delivers the broadcast before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> startedActivities() {
        List<String> names = new ArrayList<>();
        // Drains every recorded activity start. Each name is cut after its last dot, so
        // .view.NewOrderActivity becomes NewOrderActivity.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        return names;
    }

    private List<String> startedServices() {
        List<String> actions = new ArrayList<>();
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            // Starts that carry an action are named by the action's last dotted segment; others
            // use the component's short class name.
            actions.add(i.getAction() == null ? i.getComponent().getShortClassName() : i.getAction().replaceAll(".*\\.", ""));
        }
        return actions;
    }

    @Test
    public void newOrderPushesStoreTheOrderAndOpenThePopupsWithSound() {
        loginAs(1);
        // Server order 102 is marked as driver 1's before the push. The order reaches local
        // storage only after background work, hence the waitFor.
        stateItem("orders", "id", 102).addProperty("driverId", 1);
        push("NEW_ORDER_TWO", "{id:102,orderNumber:'D0102',serverTime:'12-01 10:00',address:'火车站'}");
        waitFor("order loaded", () -> OrderInfo.exists(102L));
        push("NEW_ORDER_PAOTUI", "{id:301,orderNumber:'P0301',deliverTime:'12-01 10:00',address:'大学城'}");
        push("NEW_RUSH_ORDER_TWO", "{id:103,orderNumber:'D0103',serverTime:'12-01 10:00',address:'万达广场',distance:'1.2'}");
        // The three new-order pushes open three popups in all and start the sound service once
        // each.
        assertEquals(List.of("GrabOrderActivity", "NewOrderActivity", "NewOrderActivity"), startedActivities());
        assertEquals(List.of("ACTION_START_PLAY", "ACTION_START_PLAY", "ACTION_START_PLAY"), startedServices());
        // Once errand 301 is stored locally, a repeated push for it opens nothing.
        PaoTuiOrder.saveJson(stateItem("errands", "orderId", 301));
        push("NEW_ORDER_PAOTUI", "{id:301,orderNumber:'P0301',deliverTime:'12-01 10:00',address:'大学城'}");
        assertEquals(List.of(), startedActivities());
    }

    @Test
    public void revokeAndCancelPushesRemoveTheOrdersAndTellTheDriver() {
        loginAs(1);
        // Each order and errand is stored locally first, so each push has something to remove.
        OrderInfo.saveJson(stateItem("orders", "id", 101));
        OrderInfo.saveJson(stateItem("orders", "id", 102));
        PaoTuiOrder.saveJson(stateItem("errands", "orderId", 301));
        push("REVOKE_ORDER", "101");
        push("POWER_CANCEL_ORDER", "102");
        push("CANCEL_ORDER_ERRAND", "{id:301}");
        assertFalse(OrderInfo.exists(101L));
        assertFalse(OrderInfo.exists(102L));
        assertNull(PaoTuiOrder.findByID(301L));
        // Cancelling errand 301 also removes its price records.
        assertTrue(PaoTuiPriceInfo.queryByOrderId(301).isEmpty());
        // The driver is told through the notification with id 1.
        assertEquals("您有跑腿工单被销除！", shadowOf(shadowOf(app().getSystemService(android.app.NotificationManager.class))
                .getNotification(1)).getContentText().toString());
    }

    @Test
    public void overTheOpenScreenANoticePushOpensTheNoticeAndARevokeOpensTheTips() {
        loginAs(1);
        // With the main screen open, the notice push starts the notice dialog from that activity,
        // with notice id 3 as a long extra.
        MainActivity main = open(MainActivity.class, null);
        push("NEW_NOTICE", "3");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeDialogActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getLongExtra("notice", 0));

        OrderInfo.saveJson(stateItem("orders", "id", 101));
        OrderWaitActivity waiting = open(OrderWaitActivity.class, new Intent().putExtra("orderID", 101L));
        NewOrderActivity popup = open(NewOrderActivity.class, new Intent().putExtra("newPopupOrderId", 101L));
        // Revoking order 101 finishes both screens showing it and starts the tips screen from the
        // app context.
        push("REVOKE_ORDER", "101");
        assertTrue(waiting.isFinishing());
        assertTrue(popup.isFinishing());
        Intent tips = shadowOf(app()).getNextStartedActivity();
        assertEquals(NewWorkTips.class.getName(), tips.getComponent().getClassName());
        assertEquals("收回通知！", tips.getStringExtra("title"));
    }

    @Test
    public void everyWithdrawPushClosesTheOrdersPopupAndScreensAndNewOrdersComeAgain() {
        loginAs(1);
        open(MainActivity.class, null);
        String[][] pushes = {{"POWER_REVOKE_ORDER", "101"}, {"CANCEL_ORDER", "101"}, {"POWER_CANCEL_ORDER", "101"},
                {"CANCEL_ORDER_ERRAND", "{id:301}"}, {"CALLBACK_ORDER_ERRAND", "{id:301}"}};
        // For each push type, the local order and errand are stored again and a fresh popup is
        // opened. The push type labels any failing assertion.
        for (String[] p : pushes) {
            OrderInfo.saveJson(stateItem("orders", "id", 101));
            PaoTuiOrder.saveJson(stateItem("errands", "orderId", 301));
            NewOrderActivity popup = open(NewOrderActivity.class, new Intent().putExtra("newPopupOrderId", 101L));
            push(p[0], p[1]);
            assertTrue(p[0], popup.isFinishing());
        }
        OrderInfo.saveJson(stateItem("orders", "id", 101));
        OrderTheMeterActivity meter = open(OrderTheMeterActivity.class, new Intent().putExtra("orderID", 101L));
        // CANCEL_ORDER also finishes the meter screen for that order.
        push("CANCEL_ORDER", "101");
        assertTrue(meter.isFinishing());
        // After all the withdrawals, a new order still opens a popup and its data still reaches
        // local storage.
        push("NEW_ORDER_TWO", "{id:103,orderNumber:'D0103',serverTime:'12-01 10:00',address:'万达广场'}");
        assertEquals("NewOrderActivity", startedActivities().get(0));
        waitFor("order loaded", () -> OrderInfo.exists(103L));
    }

    @Test
    public void aCalledBackErrandLeavesTheOpenErrandList() {
        loginAs(1);
        JsonObject errand = stateItem("errands", "orderId", 301);
        // Assigning the errand to driver 1 with status 1 puts it in the current errand list.
        errand.addProperty("employId", 1);
        errand.addProperty("status", 1);
        PaoTuiOrder.saveJson(errand);
        ListView list = (ListView) open(PaoTuiCurrentOrder.class, null).findViewById(R.id.current_paotui_list);
        assertEquals(1, list.getAdapter().getCount());
        push("CALLBACK_ORDER_ERRAND", "{id:301}");
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void driverPushesChangeWorkCarJobTypeAndSettingsAndForceTheDriverOff() {
        loginAs(1);
        // These driver-state pushes carry null data; each effect is read back from the stored
        // DriverInfo or settings.
        push("WORKCAR_CANCEL", "null");
        assertFalse(app().getDriverInfo().workCar);
        push("BECOME_WORKCAR", "null");
        assertTrue(app().getDriverInfo().workCar);
        push("JOBTYPE_CHANGE", "{jobType:'paotui'}");
        assertEquals("paotui", app().getDriverInfo().driverJobType);
        push("APPSETTING_CHANGE", "{allowDriverCancel:false,mustMemberInfo:true}");
        assertTrue(SettingInfo.findOne().mustMemberInfo);
        OrderInfo.saveJson(stateItem("orders", "id", 101));
        // ADMIN_COMPLETE removes the order from local storage.
        push("ADMIN_COMPLETE", "101");
        assertFalse(OrderInfo.exists(101L));

        MainActivity main = open(MainActivity.class, null);
        // Going offline clears the driver id to 0, finishes the open main screen and opens the
        // log-in screen.
        push("DRIVER_OFFLINE", "null");
        assertEquals(0, app().getDriverId());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceAndLocationPushesAndTheClientIdReachTheServer() {
        loginAs(1);
        ((android.net.wifi.WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        push("DEVICE_INFO", "null");
        // The device report reaches the server in the background, so the test waits until the
        // driver's record has a device field.
        waitFor("device info", () -> stateItem("drivers", "id", 1).has("device"));
        push("UPDATE_LOCATION", "null");
        // UPDATE_LOCATION starts the upload service by component rather than by action.
        assertEquals(UploadService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        Intent clientId = new Intent("com.igexin.sdk.action.PUSH_MESSAGE").setPackage(app().getPackageName());
        // Action 10002 delivers the push client id. The app sends it to the server for the driver
        // and sets bindDevice in its preferences.
        clientId.putExtra("action", 10002).putExtra("clientid", "cid-42");
        app().sendBroadcast(clientId);
        waitFor("bound", () -> App.me().getSharedPreferences().getBoolean("bindDevice", false));
        assertEquals("cid-42", stateItem("drivers", "id", 1).get("clientId").getAsString());
    }

    @Test
    public void theSoundServicePlaysAndStops() {
        // Registers a 300 ms clip with no preparation delay for beep_1's resource URI; the shadow
        // player rejects data sources it has no media info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.beep_1),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        service.onStartCommand(new Intent(PlayService.ACTION_START_PLAY).putExtra("music", R.raw.beep_1), 0, 1);
        // Starting playback keeps the player in the static DriverApp.player, and stopping clears
        // it.
        assertNotNull(DriverApp.player);
        service.onStartCommand(new Intent(PlayService.ACTION_STOP_PLAY), 0, 2);
        assertNull(DriverApp.player);
    }

    @Test
    public void fixesAreStoredAndUploadedAndTheStoredOnesGoUpWithTheDriversState() {
        loginAs(1);
        Robolectric.buildService(LocationService.class, new Intent(LocationService.ACTION_START_LOCATION)).create().startCommand(0, 1);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports no mobile network and broadcasts the connectivity change before the first fix
        // arrives.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        android.location.Location fix = location(39.95, 116.45);
        fix.setElapsedRealtimeNanos(1);
        // The simulated fix is stored locally, becomes the app's last known location and is sent
        // to the server.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, LocationInfo.findByDriver(1).size());
        assertEquals(39.95, app().getLastKnownLocation().getLatitude(), 0.0001);
        waitFor("position uploaded", () -> stateItem("drivers", "id", 1).get("latitude").getAsDouble() == 39.95);

        // The upload service sends the stored fixes and deletes them locally, and the server
        // counts one uploaded location.
        Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
        waitFor("upload", () -> LocationInfo.findByDriver(1).isEmpty());
        assertEquals(1, stateItem("drivers", "id", 1).get("uploadedLocations").getAsInt());
    }

    @Test
    public void bootRestartsLocationAndAFinishedDownloadIsInstalled() {
        loginAs(1);
        // Boot completion starts the phone-state service, and starting that service in turn starts
        // location tracking.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PhoneStateService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(PhoneStateService.class).create().startCommand(0, 1);
        assertEquals(LocationService.ACTION_START_LOCATION, shadowOf(app()).getNextStartedService().getAction());

        // A download marked successful and recorded under APK_DOWNLOAD_ID is handled as the app
        // update. Its completion starts an install intent with the APK MIME type and removes the
        // stored id.
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(android.net.Uri.parse("http://127.0.0.1:8090/upload/driver-1.1.apk"));
        request.setDestinationUri(android.net.Uri.parse("file:///sdcard/driver-1.1.apk"));
        long id = dm.enqueue(request);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        App.me().getSharedPreferences().edit().putLong("APK_DOWNLOAD_ID", id).apply();
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(App.me().getSharedPreferences().contains("APK_DOWNLOAD_ID"));
    }
}
