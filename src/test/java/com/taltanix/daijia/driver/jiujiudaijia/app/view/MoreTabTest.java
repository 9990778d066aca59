/*
 * Robolectric tests for the more tab of MainActivity and the screens it leads to: navigation rows,
 * account records and their paging, QR sharing, referrals, the rebate list with paging and
 * refresh, password change, quitting, recharge and the update download. moreTab opens the main
 * screen and switches to the tab before returning it. Failed server replies are produced by
 * removing driver 1 from the server state and adding it back for the retry. List counts include
 * two extra rows for the XListView header and footer.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.AppTestCase;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class MoreTabTest extends AppTestCase {

    private MainActivity moreTab() {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.more_lay).performClick();
        // The tab switch is handled on the main looper, so it is drained before rows are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void eachRowOfTheMoreTabOpensItsScreenWithTheDriversData() {
        loginAs(1);
        MainActivity main = moreTab();
        int[] rows = {R.id.my_account, R.id.recharge, R.id.my_two_code, R.id.my_referrer, R.id.my_memo, R.id.charges};
        Class<?>[] screens = {MyAccountActivity.class, RechargeActivity.class, TwoDimensionCodeActivity.class,
                MyReferrerCus.class, MemoActivity.class, WebBrowserActivity.class};
        Intent charges = null;
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // After the loop this holds the intent of the last row, the charges row opening the
            // web browser.
            charges = next;
        }
        assertTrue(charges.getStringExtra("url").endsWith("/api/v1/areaDetail/1"));

        MyAccountActivity account = open(MyAccountActivity.class, null);
        waitFor("records", () -> account.rechargeadapter.getCount() == 2);
        assertEquals("200元", ((TextView) account.findViewById(R.id.balance)).getText().toString());
        account.findViewById(R.id.status2).performClick();
        waitFor("consumed", () -> account.consumedadapter.getCount() == 1);

        // The QR screen is opened only after the share texts are stored in the "twocode"
        // preferences.
        waitFor("QR texts", () -> main.getSharedPreferences("twocode", Context.MODE_PRIVATE).contains("showContent"));
        TwoDimensionCodeActivity qr = open(TwoDimensionCodeActivity.class, null);
        assertEquals("扫码关注，司机张师傅为您服务", ((TextView) qr.findViewById(R.id.share_content)).getText().toString());
        qr.findViewById(R.id.share_erwm).performClick();
        // Sharing starts a chooser, and the real share intent is carried in its EXTRA_INTENT.
        Intent share = shadowOf(qr).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("找代驾，就找工号1001"));

        MyReferrerCus referrers = open(MyReferrerCus.class, null);
        ListView referred = (ListView) referrers.findViewById(R.id.my_referrer_list);
        waitFor("referrals", () -> referred.getAdapter() != null && referred.getAdapter().getCount() == 1);

        for (int i = 0; i < 11; i++) {
            // Eleven extra rebates of 2.25 for driver 1, enough that the list needs a second page.
            server.state().getAsJsonArray("rebates").add(json("{driverId: 1, date: 1764000000000, memo: '推荐客户（13700000000）下单', money: 2.25}"));
        }
        // Only the first rebate with that date gets its memo changed, so the list mixes both memo
        // forms.
        stateItem("rebates", "date", 1764000000000L).addProperty("memo", "系统返利");
        MemoActivity memo = open(MemoActivity.class, null);
        XListView memos = (XListView) memo.findViewById(R.id.my_memo_list);
        waitFor("rebates", () -> "43.25".equals(((TextView) memo.findViewById(R.id.memo_num)).getText().toString()));
        // The referred customer's phone number is shown masked in the middle.
        assertEquals("推荐客户（139****4321）下单",
                ((TextView) memos.getAdapter().getView(1, null, memos).findViewById(R.id.memo)).getText().toString());
        View footer = memos.findViewById(R.id.xlistview_footer_content);
        footer.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The second page brings the list to 13 items plus header and footer, and the footer hides
        // because no more pages remain.
        waitFor("next page", () -> memos.getAdapter().getCount() == 13 + 2 && footer.getVisibility() == View.GONE);
        assertEquals(View.GONE, memos.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
        for (int i = 1; i <= 13; i++) {
            // Binds every loaded row so each item's view can be built without error.
            memos.getAdapter().getView(i, null, memos);
        }
        memos.refresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Refreshing reloads only the first page of 10 and shows the footer again.
        waitFor("first page again", () -> memos.getAdapter().getCount() == 10 + 2 && footer.getVisibility() == View.VISIBLE);
        // With driver 1 gone the server refuses the refresh, and the header hint must return to
        // its normal text.
        server.state().getAsJsonArray("drivers").remove(stateItem("drivers", "id", 1));
        memos.refresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView hint = (TextView) memos.findViewById(R.id.xlistview_header_hint_textview);
        waitFor("refused", () -> hint.getText().toString().equals(memo.getString(R.string.xlistview_header_hint_normal)));
    }

    @Test
    public void aFailedLoadMoreOfEitherAccountListAsksForTheSamePageAgain() {
        loginAs(1);
        for (int i = 0; i < 19; i++) {
            // Adds 19 records of each kind, so each list has a second page after its first page of
            // 10.
            server.state().getAsJsonArray("recharges").add(json("{driverId: 1, rechargeType: 1, money: 10, orderId: 'R1', created: 1763000000000}"));
            server.state().getAsJsonArray("consumptions").add(json("{driverId: 1, money: 1, type: '信息费', created: 1763000000000}"));
        }
        MyAccountActivity account = open(MyAccountActivity.class, null);
        waitFor("recharges", () -> account.rechargeadapter.getCount() == 10);
        account.findViewById(R.id.status2).performClick();
        waitFor("consumed", () -> account.consumedadapter.getCount() == 10);
        com.google.gson.JsonArray drivers = server.state().getAsJsonArray("drivers");
        com.google.gson.JsonObject me = stateItem("drivers", "id", 1);
        for (int id : new int[]{R.id.record_left, R.id.record_right}) {
            ListView records = (ListView) account.findViewById(id);
            View more = records.findViewById(R.id.xlistview_footer_content);
            View progress = records.findViewById(R.id.xlistview_footer_progressbar);
            // While driver 1 is missing the load-more request fails and the progress bar hides.
            drivers.remove(me);
            more.performClick();
            waitFor("refused", () -> progress.getVisibility() == View.GONE);
            drivers.add(me);
            more.performClick();
            // The retry must ask for the same second page, giving 20 rows plus header and footer;
            // skipping a page would give fewer.
            waitFor("second page", () -> records.getAdapter().getCount() == 20 + 2);
        }
    }

    @Test
    public void aPasswordChangeTakesEffectOnTheServerAndAMismatchIsRefused() {
        loginAs(1);
        MainActivity main = moreTab();
        main.findViewById(R.id.change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.old_et)).setText("123456");
        ((EditText) d.findViewById(R.id.new_et)).setText("654321");
        ((EditText) d.findViewById(R.id.comfire_et)).setText("654320");
        d.findViewById(R.id.change_btn).performClick();
        // A mismatched confirmation is refused before any request is sent.
        assertEquals("两次输入的新密码不一致", toast());
        ((EditText) d.findViewById(R.id.comfire_et)).setText("654321");
        d.findViewById(R.id.change_btn).performClick();
        // A matching confirmation changes the password stored on the server.
        waitFor("changed", () -> "654321".equals(stateItem("drivers", "id", 1).get("password").getAsString()));
    }

    @Test
    public void quittingStopsLocationAndClosesTheScreens() {
        loginAs(1);
        MainActivity main = moreTab();
        main.findViewById(R.id.quit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        Intent stop = null;
        // Drains every service start queued by the application and keeps the last one.
        for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedService()) != null; ) {
            stop = i;
        }
        assertEquals("com.taltanix.daijia.driver.jiujiudaijia.app.location.ACTION_STOP_LOCATION", stop.getAction());
        // The last service start must be the stop-location action with the "exit" flag set.
        assertTrue(stop.getBooleanExtra("exit", false));
    }

    @Test
    public void aRechargeEndsUnpaid() {
        loginAs(1);
        RechargeActivity recharge = open(RechargeActivity.class, null);
        ((EditText) recharge.findViewById(R.id.recharge_money)).setText("50");
        recharge.findViewById(R.id.recharge_btn).performClick();
        waitFor("payment answer", () -> "未支付".equals(((TextView) recharge.findViewById(R.id.status_txt)).getText().toString()));
        // The recharge adds a third record on the server, but the account still lists 2, so an
        // unpaid recharge is not listed.
        assertEquals(3, server.state().getAsJsonArray("recharges").size());
        MyAccountActivity account = open(MyAccountActivity.class, null);
        waitFor("paid records", () -> account.rechargeadapter.getCount() == 2);
    }

    @Test
    public void anUpdateOfferLeadsToADownload() {
        loginAs(1);
        MainActivity screen = moreTab();
        screen.findViewById(R.id.version_upgrade).performClick();
        waitFor("offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the update offer queues a download and keeps its id in the app's preferences
        // under APK_DOWNLOAD_ID.
        assertTrue(App.me().getSharedPreferences().contains("APK_DOWNLOAD_ID"));
        long id = App.me().getSharedPreferences().getLong("APK_DOWNLOAD_ID", -1);
        DownloadManager dm = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        // The stored id must match a DownloadManager request for the offered package's address.
        assertEquals("http://127.0.0.1:8090/upload/driver-1.1.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
    }
}
