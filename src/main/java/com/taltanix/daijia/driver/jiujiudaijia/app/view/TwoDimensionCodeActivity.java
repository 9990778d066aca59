/*
 * Shows the driver's share image and text, both read from the "twocode" preferences. The share
 * button sends the stored title, text and image address through the system chooser. Nothing here
 * writes those preferences, so the screen shows whatever was stored there last.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.common.BitmapCache;

/**
 * 我的二维码：更多页存下的二维码图片与文字，可用系统分享发出
 */
public class TwoDimensionCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_dimension_code);
        final SharedPreferences sp = getSharedPreferences("twocode", MODE_PRIVATE);
        NetworkImageView image = (NetworkImageView) findViewById(R.id.share_image);
        // A missing image address is passed on as null, while the text fields below fall back to
        // empty strings.
        image.setImageUrl(sp.getString("urlpicture", null), new ImageLoader(Volley.newRequestQueue(this), new BitmapCache()));
        ((TextView) findViewById(R.id.share_content)).setText(sp.getString("showContent", ""));
        findViewById(R.id.share_erwm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, sp.getString("shareTitle", ""));
                // The image address is appended after a space to the share text, so receivers get
                // the address as text rather than an attached image.
                share.putExtra(Intent.EXTRA_TEXT, sp.getString("shareContent", "") + " " + sp.getString("urlpicture", ""));
                startActivity(Intent.createChooser(share, "分享"));
            }
        });
    }
}
