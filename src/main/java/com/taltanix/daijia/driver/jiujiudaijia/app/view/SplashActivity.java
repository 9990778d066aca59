/*
 * Routes the launch: if the app holds driver info the driver goes to MainActivity, otherwise to
 * LoginActivity, and the splash finishes itself so Back never returns to it.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;

/**
 * 启动页：已登录进入主界面，否则去登录
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_splash);
        boolean loggedIn = DriverApp.getInstance().getDriverInfo() != null;
        startActivity(new Intent(this, loggedIn ? MainActivity.class : LoginActivity.class));
        finish();
    }
}
