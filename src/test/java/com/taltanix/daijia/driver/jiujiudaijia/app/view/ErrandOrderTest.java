/*
 * Robolectric tests for errand (paotui) orders. One test follows an errand from acceptance in the
 * new-order popup through the current list, waiting and the meter fed by real location updates, to
 * finishing. Others check the metered fare to the cent and the static fee calculation of
 * OrderTheMeterActivity. The errand intent adds the paotui flag, so the shared wait and meter
 * screens load PaoTuiOrder rows rather than chauffeur orders. gps builds timed fixes with a speed,
 * so they look like moving GPS readings to the location service.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.AppTestCase;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiCheckPoint;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiOrder;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiOrderExtInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.PaoTuiPriceInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.service.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

public class ErrandOrderTest extends AppTestCase {

    private static Intent errand(long id) {
        return new Intent().putExtra("orderID", id).putExtra("paotui", true);
    }

    private static Location gps(double lat, long time) {
        Location loc = location(lat, 116.40);
        loc.setTime(time);
        loc.setSpeed(8);
        // Elapsed nanoseconds are derived from the same millisecond time, e.g. 60000 ms becomes
        // 60,000,000,000 ns, so both clocks on a fix agree.
        loc.setElapsedRealtimeNanos(time * 1000000);
        return loc;
    }

    @Test
    public void anErrandRunsFromThePopupThroughWaitingAndTheMeterToFinished() {
        loginAs(1);
        NewOrderActivity popup = open(NewOrderActivity.class, new Intent().putExtra("newPopupOrderId", 301L).putExtra("type", "paotui"));
        popup.findViewById(R.id.order_new_popup_accept).performClick();
        waitFor("stored errand", () -> PaoTuiOrder.findByID(301L) != null);
        // Accepting stores the errand locally together with exactly one price info row.
        assertEquals(1, PaoTuiPriceInfo.queryByOrderId(301).size());

        PaoTuiCurrentOrder current = open(PaoTuiCurrentOrder.class, null);
        ListView list = (ListView) current.findViewById(R.id.current_paotui_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(OrderWaitActivity.class.getName(), shadowOf(current).getNextStartedActivity().getComponent().getClassName());

        // Truncated to whole seconds, so fix times built from t0 are exact multiples of 1000 ms.
        long t0 = System.currentTimeMillis() / 1000 * 1000;
        // The last known fix is set before the wait screen opens, so it is available from the
        // start.
        app().setLastKnownLocation(gps(39.90, t0));
        ActivityController<OrderWaitActivity> waiting = Robolectric.buildActivity(OrderWaitActivity.class, errand(301)).setup();
        OrderWaitActivity wait = waiting.get();
        assertEquals("订单号：P0301", ((TextView) wait.findViewById(R.id.order_wait_ordernum)).getText().toString());
        TextView waitTime = (TextView) wait.findViewById(R.id.order_wait_time);
        waitFor("wait timer", () -> !"00:00".equals(waitTime.getText().toString()));
        // Pausing saves the waited seconds to PaoTuiOrderExtInfo.
        waiting.pause();
        long waited = PaoTuiOrderExtInfo.findOne(301L).waitSeconds;
        assertTrue(waited > 0);
        waitTime.setText("00:00");
        waiting.resume();
        // After resuming, the timer must pass the saved seconds rather than restart at zero; the
        // string comparison works because both strings share the "00:ss" width.
        waitFor("resumed timer", () -> waitTime.getText().toString().compareTo(String.format("00:%02d", waited)) > 0);
        wait.findViewById(R.id.wait_bottom_btn).performClick();
        // Leaving the wait screen moves the errand to status 3 and records one check point.
        assertEquals(3, PaoTuiOrder.findByID(301L).status);
        assertEquals(1, PaoTuiCheckPoint.findAll().size());

        OrderTheMeterActivity meter = open(OrderTheMeterActivity.class, errand(301));
        // Starting the service with the start action lets the simulated fixes below reach the
        // meter.
        Robolectric.buildService(LocationService.class, new Intent(LocationService.ACTION_START_LOCATION)).create().startCommand(0, 1);
        ShadowLocationManager locations = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        // Each step is 0.0045 degrees of latitude, about 0.5 km, one minute apart, so two steps
        // give about 1.0 km.
        locations.simulateLocation(gps(39.9045, t0 + 60000));
        locations.simulateLocation(gps(39.9090, t0 + 120000));
        waitFor("mileage", () -> ((TextView) meter.findViewById(R.id.arrive_kilo)).getText().toString().startsWith("1"));
        assertEquals(1.0, PaoTuiOrder.findByID(301L).mileage, 0.01);

        meter.findViewById(R.id.meter_settle_btn).performClick();
        waitFor("finished", () -> PaoTuiOrder.findByID(301L).status == 4);
        // Finishing sets status 4 and realCash 10 on the server, and clears the errand's price
        // info rows and check points locally.
        assertEquals(4, stateItem("errands", "orderId", 301).get("status").getAsInt());
        assertEquals(10.0, stateItem("errands", "orderId", 301).get("realCash").getAsDouble(), 0.001);
        assertTrue(PaoTuiPriceInfo.queryByOrderId(301).isEmpty());
        assertTrue(PaoTuiCheckPoint.findAll().isEmpty());
    }

    @Test
    public void theMeterShowsAndChargesTheFareOfThePassedMinutesToTheCent() {
        loginAs(1);
        com.google.gson.JsonObject e = stateItem("errands", "orderId", 301);
        e.addProperty("employId", 1);
        e.addProperty("status", 3);
        PaoTuiOrder.saveJson(e);
        // The errand is seeded directly in status 3 with 4.3333 km and, below, 600 travel seconds,
        // without going through the earlier screens.
        PaoTuiOrder.updateDistance(4.3333, 39.9, 116.4, 0, 301);
        PaoTuiOrderExtInfo ext = new PaoTuiOrderExtInfo();
        ext.orderId = 301L;
        ext.save();
        PaoTuiOrderExtInfo.updateTravelSeconds(600, 0, 301L);
        OrderTheMeterActivity meter = open(OrderTheMeterActivity.class, errand(301));
        assertEquals("14.67元", ((TextView) meter.findViewById(R.id.arrive_money)).getText().toString());
        meter.findViewById(R.id.meter_settle_btn).performClick();
        waitFor("finished", () -> PaoTuiOrder.findByID(301L).status == 4);
        // e is the server's own entry object, so it shows the realCash the server stored, which
        // must equal the shown fare.
        assertEquals(14.67, e.get("realCash").getAsDouble(), 1e-9);
    }

    @Test
    public void theErrandFareTakesThePeriodOfTheOutsetAndEachDistanceStep() {
        long id = PaoTuiOrder.saveJson(json("{orderId:7,employId:1,status:3,chargeStartTimes:["
                + "{startTime:'06:00',qbFee:10,qbDistance:3,freeWaitMinutes:5,waitFeePerMinute:0.5,travelTimeFeePerMinute:0.2,"
                + "chargeStartDistances:[{distance:3,price:2},{distance:10,price:3}]},"
                + "{startTime:'22:00',qbFee:15,qbDistance:3,chargeStartDistances:[{distance:3,price:4}]}]}"));
        PaoTuiOrder order = PaoTuiOrder.findByID(id);
        order.outsetTime = at(9);
        order.mileage = 12;
        order.waitedTime = 9;
        order.travelTime = 30;
        // At 09:00 the 06:00 period applies: start fee 10 covers 3 km, km 3 to 10 cost 7 × 2, km
        // 10 to 12 cost 2 × 3, waiting (9 − 5) × 0.5 = 2, travel 30 × 0.2 = 6, total 38.
        OrderTheMeterActivity.computeFee(order);
        assertEquals(10, order.qbFee, 0.001);
        assertEquals(7 * 2 + 2 * 3, order.disFee, 0.001);
        assertEquals(2, order.waitFee, 0.001);
        assertEquals(6, order.travalTimeCost, 0.001);
        assertEquals(38, OrderTheMeterActivity.amount(order), 0.001);

        order.outsetTime = at(23);
        // At 23:00 the 22:00 period applies: start fee 15 and all 9 km past the start at 4 each,
        // 36.
        OrderTheMeterActivity.computeFee(order);
        assertEquals(15, order.qbFee, 0.001);
        assertEquals(9 * 4, order.disFee, 0.001);
        order.outsetTime = at(3);
        // At 03:00 the 22:00 period still applies, since it runs past midnight until 06:00.
        OrderTheMeterActivity.computeFee(order);
        assertEquals(15, order.qbFee, 0.001);

        order.errandFixPrice = true;
        order.shouldPay = 20;
        // With a fixed price the amount is shouldPay, whatever the computed fees are.
        assertEquals(20, OrderTheMeterActivity.amount(order), 0.001);
    }

    private static long at(int hour) {
        // Today's date at the given hour; seconds and milliseconds keep their current values.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, hour);
        c.set(java.util.Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }
}
