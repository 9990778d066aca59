/*
 * Shows settlement as a local HTML page in a WebView, bridged to native code by a JavaScriptBridge
 * registered under the name "app". onCreate resets the order's travel pause time to zero, keeps
 * the screen on and reads the driver id. loadOrder runs on every onStart and from the refresh
 * button: it shows a progress dialog, hands it with the order and driver ids to a new bridge, and
 * reloads the page.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.OrderExtInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.JavaScriptBridge;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.ProgressHUD;
import com.litesuits.android.log.Log;

@SuppressLint("SetJavaScriptEnabled")
public class OrderSettleWebActivity extends OrderBaseActivity implements View.OnClickListener {
    private Button refreshBtn;

    private WebView settleWebView;
    private long driverId;

    private ProgressHUD progressHUD;


    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_settle_web);
        //设置时间置0
        OrderExtInfo.updateTravelSecondsPauseTime(0L, orderID);

        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        refreshBtn = (Button) findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(this);
        mApp = DriverApp.getInstance();
        // driverId stays 0 when no app instance is available.
        if (mApp != null) {
            driverId = mApp.getDriverId();
        }
        settleWebView = (WebView) findViewById(R.id.order_settle_web);
        // JavaScript must be on for the page to run and call the "app" bridge.
        settleWebView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadOrder();
    }

    private void loadOrder() {
        // A dialog still showing from the last load is closed before the new one replaces it.
        if (progressHUD != null && progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
        progressHUD = ProgressHUD
                .show(OrderSettleWebActivity.this, "请稍后...", false, false,
                        null);
        Log.d("datadata", "ordersettle----orderId--" + orderID + "driverId--" + driverId);
        // Registering under the same name replaces the previous bridge before the page reloads, so
        // the page gets the dialog just created.
        settleWebView.addJavascriptInterface(
                new JavaScriptBridge(this, orderID, driverId, settleWebView, progressHUD, OrderSettleWebActivity.this),
                "app");
        settleWebView.loadUrl("file:///android_asset/completetask.html");
    }

    @Override
    public void onClick(View v) {
        if (v == refreshBtn) {
            loadOrder();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the activity goes away, so it does not outlive its window.
        if (progressHUD != null && progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
        super.onDestroy();
    }
}
