/*
 * Walks through start-up and the work tab under Robolectric. The splash screen must route to login
 * when nobody is logged in and to the main screen once someone is. A wrong password is refused,
 * and the right one stores driver 1. The work tab lists the new orders. Further tests accept a new
 * order from the work tab, cycle through all four tabs, and grab an order from the grab list, each
 * time checking both the server's state and the order stored locally.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.AppTestCase;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartAndWorkTabTest extends AppTestCase {

    @Test
    public void startShowsLoginAndLoginReachesTheWorkTab() {
        // With nobody logged in, the splash screen starts the login screen.
        assertEquals(LoginActivity.class.getName(), started(open(SplashActivity.class, null)).getComponent().getClassName());

        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_account)).setText("1001");
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong");
        login.findViewById(R.id.login_login).performClick();
        // A refused login shows the error toast and leaves the stored driver id at 0.
        waitFor("refusal", () -> "工号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, app().getDriverId());

        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_login).performClick();
        waitFor("main screen", () -> {
            // Peek leaves the started intent in place, so the wait can poll it again and again.
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        });
        assertEquals(1, app().getDriverId());
        // Once logged in, the splash screen goes straight to the main screen.
        assertEquals(MainActivity.class.getName(), started(open(SplashActivity.class, null)).getComponent().getClassName());

        MainActivity main = open(MainActivity.class, null);
        waitFor("work tab", () -> ((TextView) main.findViewById(R.id.work_frame_name)).getText().toString().contains("张师傅"));
        assertEquals(2, ((ListView) main.findViewById(R.id.new_work_list)).getAdapter().getCount());
        // The work tab's badge shows the number of new orders, here 2.
        assertEquals("2", main.workWarning.getText().toString());
    }

    @Test
    public void eachTabOpensAndANewOrderIsAcceptedFromTheWorkTab() {
        loginAs(1);
        MainActivity main = open(MainActivity.class, null);
        ListView newOrders = (ListView) main.findViewById(R.id.new_work_list);
        waitFor("new orders", () -> newOrders.getAdapter().getCount() == 2);

        // The row is built straight from the adapter so that its accept button can be clicked.
        View row = newOrders.getAdapter().getView(0, null, newOrders);
        row.findViewById(R.id.order_new_accept).performClick();
        waitFor("accept screen", () -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(OrderAcceptActivity.class.getName());
        });
        // Accepting order 101 must set its status to 2 both on the server and in local storage.
        assertEquals(2, stateItem("orders", "id", 101).get("status").getAsInt());
        assertEquals(2, OrderInfo.findByID(101L).status);

        // The work tab is fragment 0, so clicking the tabs in this order must give 1, 2 and 3, and
        // then wrap back to 0 on the last click: (3 + 1) % 4 = 0.
        int[] tabs = {R.id.notify_lay, R.id.statistics_lay, R.id.more_lay, R.id.work_space_lay};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Idling runs the fragment change before the current fragment is checked.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals((i + 1) % 4, main.currentFragment);
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame).isResumed());
        }
    }

    @Test
    public void anOrderIsGrabbedFromTheGrabList() {
        loginAs(1);
        GrabOneActivity grab = open(GrabOneActivity.class, null);
        XListView list = (XListView) grab.findViewById(R.id.grab_one_list);
        waitFor("grab list", () -> grab.adapter.getCount() == 1);

        grab.adapter.getView(0, null, list).findViewById(R.id.grab_item_btn).performClick();
        // The grabbed order 103 must be stored locally, and on the server it must be given to
        // driver 1.
        waitFor("grabbed", () -> OrderInfo.exists(103L));
        assertEquals(1, stateItem("orders", "id", 103).get("driverId").getAsInt());
        // The accept screen is started through the application context, so the intent is read from
        // the application's shadow, not the activity's.
        assertEquals(OrderAcceptActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
