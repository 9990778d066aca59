package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.NoticeInfo;

/**
 * 新公告弹窗：显示公告页面，点“我知道了”标为已读（未存的公告存为已读），不再弹出
 */
public class NoticeDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_dialog);
        final long noticeId = getIntent().getLongExtra("notice", 0);
        WebView webView = (WebView) findViewById(R.id.notice_web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(App.me().getApiV1("viewNotice/" + noticeId));
        findViewById(R.id.notice_read_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.me().getSharedPreferences().edit().putBoolean("isFristUsed", false).apply();
                long driverId = DriverApp.getInstance().getDriverId();
                NoticeInfo notice = NoticeInfo.findOne(noticeId, driverId);
                if (notice == null) {
                    notice = new NoticeInfo();
                    notice.id = noticeId;
                    notice.driverId = driverId;
                    notice.save();
                }
                notice.isRead = true;
                notice.update();
                sendBroadcast(new Intent(MainActivity.NEW_NOTICE_NUMBER));
                finish();
            }
        });
    }
}
