/*
 * Shows a web page whose header comes from the intent's title extra and whose address comes from
 * its url extra. A plain WebViewClient is set so that links followed in the page load inside this
 * WebView instead of an external browser.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;

/**
 * 网页：标题与地址由intent的 title、url 给出
 */
public class WebBrowserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_browser_activity);
        ((TextView) findViewById(R.id.url_title)).setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
