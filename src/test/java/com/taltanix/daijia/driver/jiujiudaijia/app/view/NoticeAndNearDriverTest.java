/*
 * Drives the main screen under Robolectric to check the notice tab, the notice popup and the
 * nearby-driver tab against the test server's data. tab() logs in as driver 1, builds
 * MainActivity, clicks one tab and idles the main looper, so the tab's fragment is on screen
 * before any lookup. The controller is kept in a field so a test can later run the activity
 * through pause, stop, restart and resume. List counts add 2 because the XListView adapter carries
 * a header and a footer row, which is why the first real item sits at position 1.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.AppTestCase;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.NoticeInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.DriverResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NoticeAndNearDriverTest extends AppTestCase {

    private ActivityController<MainActivity> screen;

    private MainActivity tab(int id) {
        loginAs(1);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        main.findViewById(id).performClick();
        // Runs the work queued by the click, so the fragment for that tab exists before
        // findViewById looks inside it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void theNoticeListPagesKeepsReadFlagsAndOpensANotice() {
        MainActivity main = tab(R.id.notify_lay);
        XListView list = (XListView) main.findViewById(R.id.notify_list);
        // The first page is 10 notices plus the header and footer rows, and the notice with id 3
        // must come first.
        waitFor("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + 2);
        NoticeInfo newest = (NoticeInfo) list.getAdapter().getItem(1);
        assertEquals(3, newest.id);

        // Clicking the footer asks for the next page; 12 notices in all means the second page
        // added 2.
        list.findViewById(R.id.xlistview_footer_content).performClick();
        waitFor("second page", () -> list.getAdapter().getCount() == 12 + 2);

        // Keeps the last notice's object so the wait below can tell when the restart has rebuilt
        // the list from new data.
        Object last = list.getAdapter().getItem(12);
        list.performItemClick(null, 1, 0);
        // Going through restart must reload every page already shown, so the count stays at 12
        // notices rather than falling back to the first page.
        screen.pause().stop().restart().start().resume();
        waitFor("page reloaded", () -> list.getAdapter().getItem(12) != last);
        assertEquals(12 + 2, list.getAdapter().getCount());
        // The click on position 1 opened notice 3 in the web browser screen, titled as a notice,
        // and stored it as read.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(NoticeInfo.findOne(3, 1).isRead);
        WebBrowserActivity browser = open(WebBrowserActivity.class, page);
        assertEquals("通知", ((TextView) browser.findViewById(R.id.url_title)).getText().toString());
        assertTrue(shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/api/v1/viewNotice/3"));

        // A pull refresh returns to the first page only, and the read flag on notice 3 must
        // survive the reload from the server.
        list.refresh();
        waitFor("reload", () -> list.getAdapter().getCount() == 10 + 2);
        assertTrue(((NoticeInfo) list.getAdapter().getItem(1)).isRead);
        assertEquals(11, NoticeInfo.countNotice(1));
    }

    @Test
    public void theNoticePopupShowsTheNoticeAndMarksItRead() {
        loginAs(1);
        // The notice id goes in as a long extra named notice.
        NoticeDialogActivity dialog = open(NoticeDialogActivity.class, new Intent().putExtra("notice", 2L));
        assertTrue(shadowOf((WebView) dialog.findViewById(R.id.notice_web_view)).getLastLoadedUrl().endsWith("/viewNotice/2"));
        // Pressing the read button must store the notice as read, set the isFristUsed preference
        // to false and close the popup.
        dialog.findViewById(R.id.notice_read_btn).performClick();
        assertTrue(NoticeInfo.findOne(2, 1).isRead);
        assertFalse(App.me().getSharedPreferences().getBoolean("isFristUsed", true));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void nearbyDriversShowInTheListAndOnTheMapWhichZoomsAndSwitches() {
        MainActivity main = tab(R.id.statistics_lay);
        XListView list = (XListView) main.findViewById(R.id.driver_list);
        // Two nearby drivers come back, and each is also drawn as one map overlay.
        waitFor("drivers", () -> list.getAdapter().getCount() == 2 + 2);
        assertEquals("李师傅", ((DriverResult) list.getAdapter().getItem(1)).driverName);
        MapView map = (MapView) main.findViewById(R.id.driver_map);
        assertEquals(2, map.getMap().getOverlays().size());
        assertEquals(39.915, map.getMap().getLocationData().latitude, 0.0001);

        // Plus raises the zoom by one level and each prep click lowers it by one, so from a start
        // z the level goes to z + 1, then after two prep clicks to z - 1.
        float zoom = map.getMap().getMapStatus().zoom;
        main.findViewById(R.id.plus).performClick();
        assertEquals(zoom + 1, map.getMap().getMapStatus().zoom, 0.001);
        main.findViewById(R.id.prep).performClick();
        main.findViewById(R.id.prep).performClick();
        assertEquals(zoom - 1, map.getMap().getMapStatus().zoom, 0.001);

        list.refresh();
        TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
        // The header hint going back to its normal text marks the end of a refresh.
        waitFor("refreshed", () -> hint.getText().toString().equals(main.getString(R.string.xlistview_header_hint_normal)));
        // Removing every driver's latitude from the server's state leaves no driver with a
        // position, so the list must show only its header and footer and the map no overlays.
        server.state().getAsJsonArray("drivers").forEach(d -> d.getAsJsonObject().remove("latitude"));
        list.refresh();
        waitFor("none near", () -> list.getAdapter().getCount() == 2 && map.getMap().getOverlays().isEmpty());
        assertEquals(main.getString(R.string.xlistview_header_hint_normal), hint.getText().toString());
        // With the server stopped, a refresh must still end normally and report the connection
        // failure in a toast.
        server.stop();
        server = null;
        list.refresh();
        waitFor("failed", () -> hint.getText().toString().equals(main.getString(R.string.xlistview_header_hint_normal)));
        assertEquals("服务器连接失败，请稍后重试", toast());
        // With no known location the refresh has to wait for location updates; two refreshes in a
        // row must leave exactly one network-provider listener, not one for each refresh.
        app().setLastKnownLocation(null);
        list.refresh();
        list.refresh();
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

        // The list and map buttons switch which of the two detail views is visible.
        main.findViewById(R.id.near_driver_list).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.driver_list_detail).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.driver_map_detail).getVisibility());
        main.findViewById(R.id.near_driver_map).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.driver_map_detail).getVisibility());
    }
}
