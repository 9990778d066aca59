/*
 * Follows one pick-up job from the main screen's car count, through the waiting-driver list, and
 * on to its route map. The list's button moves the pick-up with id 201 through states 0, 1 and 2.
 * After the third press the server holds state 3 and the job leaves the list. The server is then
 * reset so the job comes back, and its address button opens the map screen. That screen must draw
 * two overlays, the second a two-point line, and show the driver's own location.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.MapView;
import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.AppTestCase;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.WorkcarItemInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.XListView;

import org.junit.Test;

public class WorkCarTest extends AppTestCase {

    /**
     * Position 1 is the first job, after the XListView header row.
     */
    private static View row(XListView list) {
        return list.getAdapter().getView(1, null, list);
    }

    @Test
    public void aPickUpGoesFromWaitingToPickedUpToDoneAndTheMapShowsTheRoute() throws Exception {
        loginAs(1);
        MainActivity main = open(MainActivity.class, null);
        waitFor("work tab", () -> main.findViewById(R.id.work_car_num).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.work_car_num).performClick();
        assertEquals(WaitingDriverActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        WaitingDriverActivity waiting = open(WaitingDriverActivity.class, null);
        XListView list = (XListView) waiting.findViewById(R.id.waiting_driver_list);
        // These are the button labels for states 0, 1 and 2; each press must move the state on the
        // server forward before the next label is checked.
        String[] steps = {"去接", "已上车", "完成"};
        for (int i = 0; i < steps.length; i++) {
            final int state = i;
            // A count of 3 is one job plus the header and footer rows.
            waitFor("state " + i, () -> list.getAdapter().getCount() == 3
                    && ((WorkcarItemInfo) list.getAdapter().getItem(1)).state == state);
            assertEquals(state, stateItem("pickups", "id", 201).get("state").getAsInt());
            Button action = (Button) row(list).findViewById(R.id.waiting_driver_state_btn);
            assertEquals(steps[i], action.getText().toString());
            action.performClick();
        }
        // After the last press the job is finished (state 3) and drops out of the list, which
        // keeps only its header and footer.
        waitFor("done", () -> stateItem("pickups", "id", 201).get("state").getAsInt() == 3 && list.getAdapter().getCount() == 2);

        // Restoring the server's starting data brings pick-up 201 back for the map part of the
        // test.
        server.reset();
        list.refresh();
        waitFor("reloaded", () -> list.getAdapter().getCount() == 3);
        row(list).findViewById(R.id.waiting_driver_address_btn).performClick();
        Intent map = shadowOf(waiting).getNextStartedActivity();
        // The map intent carries the job's latitude as a double extra.
        assertEquals(39.9085, map.getDoubleExtra("latitude", 0), 0.0001);
        WaitDriverMapActivity route = open(WaitDriverMapActivity.class, map);
        // Idling lets the map screen finish adding its overlays before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        MapView mapView = (MapView) route.findViewById(R.id.wait_map);
        assertEquals(2, mapView.getMap().getOverlays().size());
        assertEquals(2, mapView.getMap().getOverlays().get(1).points.size());
        assertEquals(39.915, mapView.getMap().getLocationData().latitude, 0.0001);
    }
}
