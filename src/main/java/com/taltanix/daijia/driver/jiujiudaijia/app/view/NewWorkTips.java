package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;

/**
 * 通知弹窗：标题与内容由intent给出
 */
public class NewWorkTips extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_newwork_tips);
        ((TextView) findViewById(R.id.em_tips_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.em_tips_content)).setText(getIntent().getStringExtra("content"));
        findViewById(R.id.em_tips_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
