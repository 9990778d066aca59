/*
 * Robolectric tests that drive a chauffeur order through the app's screens and check both the
 * local OrderInfo row and the server's JSON state. The screens covered are accept, start, wait,
 * destination, meter, settle and reimbursement report, along with cancel, hand-over, make-up
 * orders, the fare formula, wait-time persistence and settle-screen rounding. Each test logs in as
 * driver 1, seeds local orders with store and opens activities with a forOrder intent.
 * Asynchronous replies are awaited with waitFor. Location fixes arrive as broadcasts, and the main
 * looper is drained after each one so receivers have run before anything is read.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.AppTestCase;
import com.taltanix.daijia.driver.jiujiudaijia.app.adapter.OrderTurnAdapter;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderExtInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.presenters.IOrderWaitView;
import com.taltanix.daijia.driver.jiujiudaijia.app.presenters.OrderWaitPresenter;
import com.taltanix.daijia.driver.jiujiudaijia.app.service.LocationService;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.JavaScriptBridge;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class DrivingOrderTest extends AppTestCase {

    /** The order as the work tab stores it: the stand-in's order with its price rule. */
    private OrderInfo store(long id) {
        // Deep-copied so that adding the price rule and company below leaves the server's own
        // order entry unchanged.
        JsonObject o = stateItem("orders", "id", id).deepCopy();
        // The price rule's keys are copied onto the order's top level, so a key present in both
        // takes the price rule's value.
        server.state().getAsJsonObject("priceRule").entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        o.add("company", server.state().get("company"));
        OrderInfo.saveJson(o);
        // Returns the row read back by id after saving, not the JSON object.
        return OrderInfo.findByID(id);
    }

    private static Intent forOrder(long id) {
        // Activities read the id as the long extra "orderID", so the parameter stays a long to
        // keep the extra's type.
        return new Intent().putExtra("orderID", id);
    }

    private static String next(Activity a) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one start; null means no activity was started.
        Intent i = shadowOf(a).getNextStartedActivity();
        // Strips everything up to the last dot, so a started OrderStartActivity compares as the
        // plain name "OrderStartActivity".
        return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    private void fix(double lat, double lng) {
        Intent i = new Intent(LocationService.ACTION_ON_GET_LOCATION);
        i.putExtra("params_location", location(lat, lng));
        // Delivered as the app's location broadcast, the same path the location service would use.
        app().sendBroadcast(i);
        // Draining the main looper runs the receivers, so mileage and fee are updated before the
        // caller reads the order.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void anOrderRunsFromAcceptanceToItsReport() {
        loginAs(1);
        store(101);
        OrderAcceptActivity accept = open(OrderAcceptActivity.class, forOrder(101));
        waitFor("member type", () -> "个人用户".equals(((TextView) accept.findViewById(R.id.order_accept_customer)).getText().toString()));
        accept.findViewById(R.id.order_accept_address).performClick();
        assertEquals("OrderStartActivity", next(accept));

        OrderStartActivity start = open(OrderStartActivity.class, forOrder(101));
        start.findViewById(R.id.start_btn).performClick();
        assertEquals("OrderWaitActivity", next(start));
        // Starting the order finishes the accept screen and moves the local subStatus to 2.
        assertTrue(accept.isFinishing());
        assertEquals(2, OrderInfo.findByID(101L).subStatus);

        OrderWaitActivity wait = open(OrderWaitActivity.class, forOrder(101));
        waitFor("wait timer", () -> !"00:00".equals(((TextView) wait.findViewById(R.id.order_wait_time)).getText().toString()));
        waitFor("arrival", () -> stateItem("orders", "id", 101).has("arriveTime"));
        // The local timer tap time must equal the arrival time the server recorded, not a separate
        // local clock value.
        assertEquals(stateItem("orders", "id", 101).get("arriveTime").getAsLong(), OrderInfo.findByID(101L).timerTapTime);
        wait.findViewById(R.id.wait_bottom_btn).performClick();
        assertEquals("OrderTargetActivity", next(wait));
        // The server order reaches subStatus 3 only after the wait screen's bottom button is
        // pressed.
        waitFor("start reported", () -> stateItem("orders", "id", 101).get("subStatus").getAsInt() == 3);

        OrderTargetActivity target = open(OrderTargetActivity.class, forOrder(101));
        waitFor("route time", () -> ((EditText) target.findViewById(R.id.recar_time_edt)).getText().length() > 0);
        assertEquals("国际机场", ((TextView) target.findViewById(R.id.recar_add_edt)).getText().toString());
        ((TextView) target.findViewById(R.id.recar_add_edt)).setText("金融街");
        target.findViewById(R.id.recar_commit_btn).performClick();
        // Committing asks for confirmation, and the reported destination is sent only after the
        // positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("OrderTheMeterActivity", next(target));
        waitFor("destination", () -> stateItem("orders", "id", 101).has("toPlaceLatitude"));
        assertEquals("金融街", stateItem("orders", "id", 101).get("toPlace").getAsString());
        assertEquals(-1, stateItem("orders", "id", 101).get("toPlaceLatitude").getAsDouble(), 0);

        OrderTheMeterActivity meter = open(OrderTheMeterActivity.class, forOrder(101));
        assertTrue(app().isOrderExecuting());
        // The two fixes are 0.09 degrees of latitude apart, about 10 km at roughly 111 km per
        // degree.
        fix(39.90, 116.40);
        fix(39.99, 116.40);
        OrderInfo metered = OrderInfo.findByID(101L);
        assertEquals(10.0, metered.mileage, 0.1);
        // Start fee 38 covers 5 km, then 5 per km, so about 10 km gives 38 + 5 × 5 = 63.
        assertEquals(38 + (metered.mileage - 5) * 5, metered.shouldCash, 0.001);
        meter.findViewById(R.id.meter_settle_btn).performClick();
        assertEquals("OrderSettleActivity", next(meter));

        OrderSettleActivity settle = open(OrderSettleActivity.class, forOrder(101));
        // The settle screen prefills the amount rounded to a whole number, e.g. 63.0 shows as
        // "63".
        assertEquals(String.valueOf(Math.round(metered.shouldCash)), ((EditText) settle.findViewById(R.id.real_sum)).getText().toString());
        settle.findViewById(R.id.pay_type_02).performClick();
        settle.findViewById(R.id.settle_btn).performClick();
        // Settling sets status 3 both locally and on the server, and the app no longer counts an
        // order as executing.
        waitFor("settled", () -> OrderInfo.findByID(101L).status == 3);
        assertEquals(3, stateItem("orders", "id", 101).get("status").getAsInt());
        assertFalse(app().isOrderExecuting());

        OrderReportListActivity reports = open(OrderReportListActivity.class, null);
        assertEquals(1, reports.adapter.getCount());
        XListView list = (XListView) reports.findViewById(R.id.un_work_list);
        // The row is built through the adapter, and its create button opens the report screen for
        // that order.
        reports.adapter.getView(0, null, list).findViewById(R.id.un_work_item_create_btn).performClick();
        assertEquals("OrderReportActivity", next(reports));

        OrderReportActivity report = open(OrderReportActivity.class, forOrder(101));
        assertEquals("金融街", ((TextView) report.findViewById(R.id.post_end_add)).getText().toString());
        // The pay type shown here follows the pay_type_02 choice made on the settle screen.
        assertEquals("余额", ((TextView) report.findViewById(R.id.post_pay_type)).getText().toString());
        ((EditText) report.findViewById(R.id.post_cost_edt)).setText("20");
        report.findViewById(R.id.post).performClick();
        // A cost alone is refused until a reimbursement description has been chosen.
        assertEquals("请输入报销说明", toast());
        report.findViewById(R.id.report_order_explain_btn).performClick();
        android.view.Window dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow();
        // Picking row 04 of the explanation dialog and typing into its field, then confirming,
        // fills in the description.
        dialog.findViewById(R.id.report_linearlayout_row_04).performClick();
        ((EditText) dialog.findViewById(R.id.report_text_04)).setText("停车费");
        dialog.findViewById(R.id.rerport_sure_btn).performClick();
        report.findViewById(R.id.report_order_explain_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.rerport_sure_btn).performClick();
        // Reopening the dialog and confirming again must close it.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((EditText) report.findViewById(R.id.post_cost_edt)).setText(".");
        report.findViewById(R.id.post).performClick();
        // A cost of "." is refused as not a valid amount.
        assertEquals("请输入正确的报销费用", toast());
        ((EditText) report.findViewById(R.id.post_cost_edt)).setText("20");
        report.findViewById(R.id.post).performClick();
        // A successful report moves the server order to status 6, and the local row follows.
        waitFor("reported", () -> stateItem("orders", "id", 101).get("status").getAsInt() == 6);
        assertEquals("打车费用", stateItem("orders", "id", 101).get("reportDesc").getAsString());
        assertEquals(6, OrderInfo.findByID(101L).status);
    }

    @Test
    public void aNonMembersOrderOpensTheAcceptAndDestinationScreens() {
        loginAs(1);
        store(101);
        store(102);
        OrderAcceptActivity member = open(OrderAcceptActivity.class, forOrder(101));
        waitFor("member type", () -> "个人用户".equals(((TextView) member.findViewById(R.id.order_accept_customer)).getText().toString()));
        // For order 102 both screens must finish the member lookup, leaving no "SHOW" fragment,
        // and stay open.
        for (Class<? extends FragmentActivity> screen : List.of(OrderAcceptActivity.class, OrderTargetActivity.class)) {
            FragmentActivity a = open(screen, forOrder(102));
            waitFor("member info", () -> a.getSupportFragmentManager().findFragmentByTag("SHOW") == null);
            assertFalse(a.isFinishing());
        }
        OrderSettleActivity settle = open(OrderSettleActivity.class, forOrder(102));
        // For this order the settle screen leaves the customer type blank.
        assertEquals("", ((TextView) settle.findViewById(R.id.em_settle_customer_type)).getText().toString());

        OrderTargetActivity target = open(OrderTargetActivity.class, forOrder(102));
        AutoCompleteTextView destination = (AutoCompleteTextView) target.findViewById(R.id.recar_add_edt);
        destination.setText("人民");
        // Typing a prefix fetches two place suggestions from the server, and filtering the adapter
        // with a longer prefix narrows them to one.
        waitFor("places", () -> destination.getAdapter().getCount() == 2);
        ((ArrayAdapter<?>) destination.getAdapter()).getFilter().filter("人民医");
        waitFor("filtered", () -> destination.getAdapter().getCount() == 1);
        destination.showDropDown();
        // The dropdown list is reached through the AutoCompleteTextView's private mPopup field,
        // since the widget exposes no getter for it.
        ListView dropDown = ((android.widget.ListPopupWindow) ReflectionHelpers.getField(destination, "mPopup")).getListView();
        // Picking the suggestion supplies real coordinates, so the stored latitude is about 39.934
        // instead of the -1 a typed name gives.
        dropDown.performItemClick(dropDown.getAdapter().getView(0, null, dropDown), 0, 0);
        waitFor("trip time", () -> ((EditText) target.findViewById(R.id.recar_time_edt)).getText().length() > 0);
        target.findViewById(R.id.recar_commit_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("destination", () -> stateItem("orders", "id", 102).has("toPlaceLatitude"));
        assertEquals(39.9340, stateItem("orders", "id", 102).get("toPlaceLatitude").getAsDouble(), 0.0001);

        // Order 199 is a copy of 101 with an empty client phone, saved only locally.
        JsonObject noPhone = stateItem("orders", "id", 101).deepCopy();
        noPhone.addProperty("id", 199);
        noPhone.addProperty("clientPhone", "");
        OrderInfo.saveJson(noPhone);
        OrderAcceptActivity unknown;
        synchronized (server) { // the stand-in answers once the local order is gone
            // The local row is deleted while the server lock is held, so the lookup reply is
            // handled after the order is gone.
            unknown = open(OrderAcceptActivity.class, forOrder(199));
            OrderInfo.findByID(199L).delete();
        }
        // With the lookup refused and no local order left, the accept screen finishes itself.
        waitFor("refused lookup", unknown::isFinishing);
    }

    @Test
    public void aReopenedMeterCountsOnFromTheLastStoredPoint() {
        loginAs(1);
        store(101);
        // The controller is kept so that this first meter screen can be destroyed later.
        ActivityController<OrderTheMeterActivity> first = Robolectric.buildActivity(OrderTheMeterActivity.class, forOrder(101)).setup();
        fix(39.90, 116.40);
        fix(39.95, 116.40);
        // At this point 39.90 to 39.95 has been counted, about 5.6 km.
        first.pause().stop().destroy();
        open(OrderTheMeterActivity.class, forOrder(101));
        fix(39.99, 116.40);
        // About 10 km total holds only if the reopened meter counts from 39.95: restarting from
        // 39.90 would give about 15.6, and starting with no point would give about 5.6.
        assertEquals(10.0, OrderInfo.findByID(101L).mileage, 0.1);
    }

    @Test
    public void theWebSettlePageShowsTheAmountsAndCompletesThroughTheBridge() {
        loginAs(1);
        OrderInfo order = store(101);
        // With 7 km the fee is 38 + (7 − 5) × 5 = 48, which the bridge must report.
        order.mileage = 7;
        order.computeFee();
        order.update();
        OrderSettleWebActivity web = open(OrderSettleWebActivity.class, forOrder(101));
        android.app.Dialog firstLoad = ShadowDialog.getLatestDialog();
        // Refreshing must close the loading dialog shown by the first load.
        web.findViewById(R.id.refresh_btn).performClick();
        assertFalse(firstLoad.isShowing());
        // The settle page reaches the app through the JavaScript interface registered under the
        // name "app".
        JavaScriptBridge bridge = (JavaScriptBridge) shadowOf((WebView) web.findViewById(R.id.order_settle_web)).getJavascriptInterface("app");
        assertEquals(48.0, json(bridge.getOrder()).get("shouldCash").getAsDouble(), 0.001);
        // Completing through the bridge with "48" and "cash" settles the order on the server with
        // realCash 48.
        bridge.complete("48", "cash");
        waitFor("completed", () -> stateItem("orders", "id", 101).get("status").getAsInt() == 3);
        assertEquals(48.0, stateItem("orders", "id", 101).get("realCash").getAsDouble(), 0.001);
    }

    @Test
    public void aCancelAndAHandOverEachEndTheOrderOnBothSides() {
        loginAs(1);
        store(101);
        store(102);
        OrderCancelActivity cancel = open(OrderCancelActivity.class, forOrder(101));
        cancel.findViewById(R.id.cancle_order_btn).performClick();
        // Cancelling is refused until a reason row has been selected.
        assertEquals("请选择销单原因", toast());
        cancel.findViewById(R.id.cancle_linearlayout_02).performClick();
        cancel.findViewById(R.id.cancle_order_btn).performClick();
        // A cancelled order is deleted locally, and the server keeps status 5 with the selected
        // reason as cause.
        waitFor("cancelled", () -> !OrderInfo.exists(101L));
        assertEquals(5, stateItem("orders", "id", 101).get("status").getAsInt());
        assertEquals("联系不上客户", stateItem("orders", "id", 101).get("cause").getAsString());

        stateItem("drivers", "id", 2).addProperty("photo", "2.png");
        OrderTurnActivity turn = open(OrderTurnActivity.class, forOrder(102));
        ListView drivers = (ListView) turn.findViewById(R.id.turn_order_list);
        waitFor("drivers", () -> drivers.getAdapter().getCount() == 2);
        // Opening a second turn screen must not add Volley NetworkDispatcher threads, so a new
        // request queue must not be started per screen.
        int queues = volleyThreads();
        open(OrderTurnActivity.class, forOrder(102));
        assertEquals(queues, volleyThreads());
        List<DriverInfo> both = List.of((DriverInfo) drivers.getAdapter().getItem(0), (DriverInfo) drivers.getAdapter().getItem(1));
        // Finds which of the two listed drivers is driver 2, the only one given a photo.
        int withPhoto = both.get(0).id == 2 ? 0 : 1;
        OrderTurnAdapter rows = new OrderTurnAdapter(turn);
        rows.setDriverInfos(both);
        View row = rows.getView(withPhoto, null, drivers);
        // The row first bound to driver 2 is recycled for the driver without a photo, while driver
        // 2's photo request may still be pending.
        rows.getView(1 - withPhoto, row, drivers);
        long later = System.currentTimeMillis() + 1000;
        // Idles in 100 ms steps for over a second of real time, so a photo reply that arrives late
        // is delivered.
        waitFor("a late photo reply", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return System.currentTimeMillis() > later;
        });
        ImageView photo = (ImageView) row.findViewById(R.id.turn_driver_photo);
        // The recycled row must keep the default customer photo and not take driver 2's late
        // image.
        assertEquals(R.drawable.photo_of_customer, shadowOf(photo.getDrawable()).getCreatedFromResId());
        drivers.getAdapter().getView(0, null, drivers).findViewById(R.id.turn_order_sure).performClick();
        // Handing over deletes the local order and sets the server order's driverId to 2.
        waitFor("handed over", () -> !OrderInfo.exists(102L));
        assertEquals(2, stateItem("orders", "id", 102).get("driverId").getAsInt());
    }

    @Test
    public void aMakeUpOrderLandsOnTheAcceptScreen() {
        loginAs(1);
        OrderMakeupActivity makeup = open(OrderMakeupActivity.class, null);
        makeup.findViewById(R.id.makeup_create_btn).performClick();
        // Creating is refused until a client phone number is entered.
        assertEquals("请输入客户联系电话", toast());
        makeup.phoneEditView.setText("13800000009");
        makeup.addressEditView.setText("人民医院");
        makeup.findViewById(R.id.makeup_create_btn).performClick();
        // peekNextStartedActivity leaves the intent queued, so the following
        // getNextStartedActivity still returns it.
        waitFor("accept screen", () -> shadowOf(makeup).peekNextStartedActivity() != null);
        long id = shadowOf(makeup).getNextStartedActivity().getLongExtra("orderID", 0);
        assertEquals("人民医院", OrderInfo.findByID(id).fromPlace);
        // The made-up order is stored locally and assigned to the logged-in driver 1 on the
        // server.
        assertEquals(1, stateItem("orders", "id", id).get("driverId").getAsInt());
    }

    @Test
    public void theFareCountsTheStartFeeDistancePastTheStartAndWaitPastTheFreeMinutes() {
        OrderInfo o = new OrderInfo();
        o.qbPrice = 38;
        o.qbDistance = 5;
        o.kmPrice = 5;
        o.freeWaitTime = 10;
        o.waitPrice = 1;
        o.mileage = 3;
        o.waitedTime = 4;
        o.computeFee();
        // 3 km is within the 5 km start distance and 4 minutes within the 10 free minutes, so only
        // the start fee of 38 is charged.
        assertEquals(38, o.shouldCash, 0.001);
        o.mileage = 8.5;
        o.waitedTime = 25;
        o.computeFee();
        // (8.5 − 5) × 5 = 17.5 for distance and (25 − 10) × 1 = 15 for waiting, so 38 + 17.5 + 15
        // = 70.5.
        assertEquals(17.5, o.disFee, 0.001);
        assertEquals(15, o.waitFee, 0.001);
        assertEquals(70.5, o.shouldCash, 0.001);
    }

    @Test
    public void theWaitTimeResumesAfterAPauseAndAStampBeforeArrivalStopsIt() {
        loginAs(1);
        OrderInfo order = store(101);
        // The booked arrival time is 10 minutes in the past.
        order.arriveBookTime = System.currentTimeMillis() - 600000;
        order.update();
        OrderExtInfo ext = new OrderExtInfo();
        ext.orderId = 101L;
        ext.save();
        // Stores 100 waited seconds stamped 60 seconds ago, so a resumed count adds the elapsed
        // minute: 100 + 60 = 160, and after one tick at least 161.
        OrderExtInfo.updateWaitSeconds(100, System.currentTimeMillis() - 60000, 101L);
        final long[] shown = {0};
        IOrderWaitView view = new WaitView() {
            @Override
            public void showWaitTime(long time) {
                shown[0] = time;
            }
        };
        OrderWaitPresenter presenter = new OrderWaitPresenter(view, app(), 101L);
        presenter.init();
        presenter.startWait();
        waitFor("tick", () -> shown[0] > 0);
        presenter.onPause();
        // Pausing saves the count, so both the last shown time and the stored waitSeconds are at
        // least 161.
        assertTrue(shown[0] >= 161);
        assertTrue(OrderExtInfo.findOne(101L).waitSeconds >= 161);

        // A stamp earlier than the booked arrival is taken as a wrong system clock: a toast is
        // shown and no wait time is ever shown.
        OrderExtInfo.updateWaitSeconds(5, order.arriveBookTime - 1000, 101L);
        shown[0] = 0;
        OrderWaitPresenter again = new OrderWaitPresenter(view, app(), 101L);
        again.init();
        again.startWait();
        assertEquals("系统时间有误，请前往设置中心设置时间", toast());
        assertEquals(0, shown[0]);
    }

    @Test
    public void theSettleScreenRoundsItsAmountsKeepsATypedCarNumberAndTakesOnlyWholeAmounts() {
        loginAs(1);
        OrderInfo order = store(101);
        order.mileage = 7.75;
        order.computeFee();
        order.update();
        ActivityController<OrderSettleActivity> screen = Robolectric.buildActivity(OrderSettleActivity.class, forOrder(101)).setup();
        OrderSettleActivity settle = screen.get();
        // 7.75 km gives 38 + 2.75 × 5 = 51.75, shown rounded as "52", with the distance shown as
        // "8公里".
        assertEquals("52", ((EditText) settle.findViewById(R.id.real_sum)).getText().toString());
        assertEquals("8公里", ((TextView) settle.findViewById(R.id.em_settle_kilo)).getText().toString());
        EditText car = (EditText) settle.findViewById(R.id.member_detail);
        waitFor("car number", () -> "京A12345".equals(car.getText().toString()));
        car.setText("京B67890");
        // Cycling through restart makes the screen fetch member info again.
        screen.pause().stop().restart().start().resume();
        long later = System.currentTimeMillis() + 500;
        // Waits half a second of real time so the repeated member-info reply can arrive, and the
        // typed car number must survive it.
        waitFor("member info again", () -> System.currentTimeMillis() > later);
        assertEquals("京B67890", car.getText().toString());
        ((EditText) settle.findViewById(R.id.real_sum)).setText("58.5");
        settle.findViewById(R.id.settle_btn).performClick();
        // A fractional amount like 58.5 is refused, and the server order stays at status 1.
        assertEquals("请输入实收金额", toast());
        assertEquals(1, stateItem("orders", "id", 101).get("status").getAsInt());
    }

    private static int volleyThreads() {
        // Counts live threads that are Volley NetworkDispatcher instances; each started Volley
        // request queue runs its own dispatchers, so a new queue raises the count.
        return (int) Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    /**
     * Empty implementations of the wait-view callbacks, so a test only needs to supply
     * showWaitTime in an anonymous subclass.
     */
    private abstract static class WaitView implements IOrderWaitView {
        public void initView() {
        }

        public void showInfo(com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiOrder o) {
        }

        public void showInfo(OrderInfo o) {
        }

        public void showWaitView() {
        }

        public void showOrderNotExists() {
        }
    }
}
